/*
 * Asks the user, through an AlertDialog with three buttons, whether to go and leave a review, and
 * reports the choice to the fragment set as its target. onAttach keeps the activity as the Context
 * the builder needs. onCreateDialog reads the target fragment at build time, so the caller must
 * call setTargetFragment with a fragment that implements the listener before showing the dialog.
 */
package com.drabeza.android.feedback_controller_android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeza.android.feedback_lib.R;

public class FeedbackDialogReviewFragment extends DialogFragment {
	private FeedbackDialogReviewListener mListener;
	private Context activity;

	/**
	 * The positive button maps to onDialogReviewClick; the neutral "later" button and the negative
	 * button both map to onDialogNotReviewClick, so the listener cannot tell those two apart.
	 */
	public interface FeedbackDialogReviewListener {
		void onDialogReviewClick(DialogFragment dialog);
		void onDialogNotReviewClick(DialogFragment dialog);
	}
	
	@Override
    public void onAttach(Activity activity) {
        if(activity!=null)
        	this.activity=activity;
        super.onAttach(activity);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mListener = (FeedbackDialogReviewListener)getTargetFragment();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.feedback_rating_dialog_message)
				.setTitle(R.string.feedback_rating_dialog_title);

		builder.setPositiveButton(R.string.feedback_go_to_review_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogReviewClick(FeedbackDialogReviewFragment.this);
					}
				});

		builder.setNeutralButton(R.string.feedback_go_to_review_later_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onDialogNotReviewClick(FeedbackDialogReviewFragment.this);
			}
		});
		
		builder.setNegativeButton(R.string.feedback_dont_go_to_review_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogNotReviewClick(FeedbackDialogReviewFragment.this);
					}
				});

		return builder.create();
	}
    
}
