/*
 * Collects a feedback form with two rating groups, an email and a comment, checks it and sends it
 * through the SDK, then either leaves the screen or asks for a store review. The send button runs
 * tryToSendFeedback, which may first show a dialog about the email; the answer comes back through
 * onDialogPositiveClick or onDialogNegativeClick. sendFeedBack hands the form to the SDK with a
 * listener whose callbacks go through dismissDialogWithMessage. That method opens the review
 * dialog when the ratings are high enough and otherwise calls finishTransaction. The cancelled and
 * sent fields are shared between these callbacks and sendFeedbackInBackground. Typing the hidden
 * code into the email field opens HiddenActivity.
 */
package com.drabeza.android.feedback_controller_android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.drabeza.android.feedback_controller_android.activity.HiddenActivity;
import com.drabeza.android.feedback_controller_android.util.ValidationUtils;
import com.drabeza.android.feedback_lib.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.listener.EventListener;

public class FeedbackFragment extends Fragment implements FeedbackDialogFragment.FeedbackDialogListener,FeedbackDialogReviewFragment.FeedbackDialogReviewListener {
	/**
	 * Typing exactly this text into the email field opens HiddenActivity; see the watcher in
	 * onCreateView.
	 */
	private static String HiddenValue = "#GoDrabeza#";
	private RadioGroup radioGroupAbout;
	private RadioGroup radioGroupRecommend;
	private EditText email;
	private EditText comments;
	private Activity activity;
	private Button sendFeedBack;
	/**
	 * Set when the user cancels the progress dialog, after which the SDK callbacks skip all UI
	 * work. It is reset at the start of each send.
	 */
	private boolean cancelled=false;
	/**
	 * True once the SDK reports success. sendFeedbackInBackground reads it to avoid sending a
	 * second time, then clears it.
	 */
	private boolean sent=false;
	//Hermes
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the field values and flags, across configuration
		// changes.
		setRetainInstance(true);
    }
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback_fragment, null);
		radioGroupAbout = (RadioGroup) view.findViewById(R.id.feedback_about_group);
		radioGroupRecommend = (RadioGroup) view.findViewById(R.id.feedback_recommend_group);
		email = (EditText) view.findViewById(R.id.feedback_email);
		comments = (EditText) view.findViewById(R.id.feedback_comment);
		
		TextWatcher hiddenListener = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checked on every change, so the screen opens as soon as the full code is typed,
				// without pressing send.
				if(s.toString().equals(HiddenValue)){
					//Abrindo a tela escondida da Hermes
					Intent intHiddenActivity = new Intent(getActivity(), HiddenActivity.class);
				
					getActivity().startActivity(intHiddenActivity);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		email.addTextChangedListener(hiddenListener);
		
		sendFeedBack = (Button) view.findViewById(R.id.feedback_send_button);
		sendFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryToSendFeedback();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
        if (activity instanceof ActionBarActivity) {
            ActionBar actionBar = ActionBarActivity.class.cast(activity).getSupportActionBar();
			actionBar.setTitle(R.string.feedback_action_bar_title);
		}
        super.onStart();
        
        //Hermes
        hermesSDK.startSession(getActivity());
	}

    @Override
    public void onAttach(Activity activity) {
        this.activity=activity;
        super.onAttach(activity);
    }

	private boolean validateEmailFeedback(String email) {
		return !"".equals(email) && new ValidationUtils().validateEmail(email);
	}

	private void tryToSendFeedback() {
		if(hasValidField()){
			// An empty or malformed email opens FeedbackDialogFragment with request code 1 even
			// when both ratings are set. The rating checks below run only once the email is valid.
			if(!validateEmailFeedback(email.getText().toString())
					&& email!=null){
                FeedbackDialogFragment feedbackDialog = new FeedbackDialogFragment();
                feedbackDialog.setTargetFragment(FeedbackFragment.this, 1);
                FragmentManager fragmentManager = getFragmentManager();
                feedbackDialog.show(fragmentManager, "dialog");
			}else if(getIdx(radioGroupAbout)==0 && getIdx(radioGroupRecommend)==0){
				Toast.makeText(activity, R.string.feedback_both_missing, Toast.LENGTH_LONG).show();
			}else if(getIdx(radioGroupAbout)==0) {
				Toast.makeText(activity, R.string.feedback_about_missing, Toast.LENGTH_LONG).show();
			}else if(getIdx(radioGroupRecommend)==0) {
				Toast.makeText(activity, R.string.feedback_recommend_missing, Toast.LENGTH_LONG).show();
			}else{	
				sendFeedBack();
			}
		}else {
			Toast.makeText(activity, R.string.feedback_both_missing, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * True if at least one rating is chosen, the email is valid, or the comment is not empty; a
	 * form holding only an invalid email counts as blank.
	 */
	public boolean hasValidField() {
		return getIdx(radioGroupAbout) != 0
				|| getIdx(radioGroupRecommend) != 0
				|| validateEmailFeedback(email.getText().toString())
				|| !"".equals(comments.getText().toString());
	}

	private void sendFeedBack() {
	    cancelled=false;
	    // Cancelable progress dialog. Cancelling it does not stop the SDK call; it only sets
	    // cancelled so the callbacks leave the UI alone.
	    final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.feedback_sending_progress), true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
            	cancelled=true;
            }
        });	
		if (activity != null) {
			hermesSDK.feedback(activity, getIdx(radioGroupAbout), getIdx(radioGroupRecommend), email.getText().toString(), comments.getText().toString(),
			        null, new EventListener(){
						private static final long serialVersionUID = 1L;

						@Override
                        public void handleSuccess(){
							// Set even when cancelled, so a later sendFeedbackInBackground does
							// not send the form again.
							sent=true;
                            if(!cancelled)
                            	dismissDialogWithMessage(progressDialog, R.string.feedback_sent_message);
                        }
    
                        @Override
                        public void handleError() {
                        	if(!cancelled)
                                dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
                        }
    
                        @Override
                        public int handleTry() {
                        	if(!cancelled)
                                dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
                        	// Handled like an error, then returns 0 to the SDK.
                        	return 0;
                        }
                        
                    });
		} else {
			Toast.makeText(activity, R.string.feedback_error_sent_message, Toast.LENGTH_LONG).show();
		}
	}
	
	public void sendFeedbackInBackground(){
		if(hasValidField() 
				&& !sent)
			hermesSDK.feedback(activity, getIdx(radioGroupAbout), getIdx(radioGroupRecommend), email.getText().toString(), comments.getText().toString(),
			        null);
		// Cleared whether or not a send happened, so each success suppresses only one background
		// send.
		sent=false;
	}
	
	private void dismissDialogWithMessage(ProgressDialog progressDialog, int message) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (sendToRating()) {
			FeedbackDialogReviewFragment reviewFragment = new FeedbackDialogReviewFragment();
			reviewFragment.setTargetFragment(this, 2);
			FragmentManager fragmentManager = getFragmentManager();
			if(fragmentManager != null){
				// commitAllowingStateLoss lets the dialog be added even if the SDK callback
				// arrives after the activity has saved its state.
				fragmentManager.beginTransaction().add(reviewFragment, "dialogReview").commitAllowingStateLoss();
			}else{
				finishTransaction(message);
			}
		} else {
			finishTransaction(message);
		}
	}

	private void finishTransaction(final int message) {
		if(activity==null || this.isDetached())
			return;
		// Posted to the UI thread so the toast and the back navigation run there, whichever thread
		// the SDK callback used.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				activity.onBackPressed();
			}
		});
	}

	private boolean sendToRating() {
		// Each group scores from 1 for its first button upward, and 0 when nothing is checked. For
		// example, ratings of 5 and 4 (sum 9) ask for a review, while 5 and 3 do not.
		return getIdx(radioGroupAbout) + getIdx(radioGroupRecommend) >= 9;
	}

	private int getIdx(RadioGroup radioGroup) {
		int radioButtonID = radioGroup.getCheckedRadioButtonId();
		View radioButton = radioGroup.findViewById(radioButtonID);
		int idx = radioGroup.indexOfChild(radioButton);
		// With no button checked the id is -1, so no view is found, indexOfChild gives -1 and the
		// result is 0. A checked third button gives 2+1=3.
		return idx+1;
	}
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
		dialog.getDialog().cancel();
    	email.requestFocus();
    }

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		sendFeedBack();
	}

	@Override
	public void onDialogReviewClick(DialogFragment dialog) {
		// Opens the store page for the configured package id, then broadcasts a completion action
		// and leaves the screen.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+activity.getString(R.string.play_store_package_id))));
		activity.sendBroadcast(new Intent("com.drabeza.android.feedback_controller_android.FEEDBACK_COMPLETED"));
		activity.onBackPressed();
	}
	
	@Override
	public void onDialogNotReviewClick(DialogFragment dialog) {
		dialog.getDialog().cancel();
		finishTransaction(R.string.feedback_sent_message);
	}
	
	public boolean getSent(){
		return sent;
	}
	
	public void setSent(boolean a){
		sent = a;
	}
	
	
}
