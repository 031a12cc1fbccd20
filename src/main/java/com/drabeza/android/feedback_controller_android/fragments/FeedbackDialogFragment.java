package com.drabeza.android.feedback_controller_android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeza.android.feedback_lib.R;

/**
 * Dialog asking whether to go back and type an e-mail or to send the feedback without one.
 * Clicks go to the target fragment, which must implement FeedbackDialogListener.
 */
public class FeedbackDialogFragment extends DialogFragment {
	private FeedbackDialogListener mListener;
	private Context activity;

	public interface FeedbackDialogListener {
		void onDialogPositiveClick(DialogFragment dialog);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity != null)
			this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mListener = (FeedbackDialogListener) getTargetFragment();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.feedback_email_dialog_message)
				.setTitle(R.string.feedback_email_dialog_title);

		builder.setPositiveButton(R.string.feedback_email_dialog_type_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogPositiveClick(FeedbackDialogFragment.this);
					}
				});

		builder.setNegativeButton(R.string.feedback_email_dialog_send_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogNegativeClick(FeedbackDialogFragment.this);
					}
				});

		return builder.create();
	}
}
