/*
 * A yes/no dialog fragment. `show()` stores the title, message, icon, button labels and listener,
 * then shows it; `onCreateView` binds these to the layout and sets fonts. Each button first calls
 * its listener method with an empty string and then dismisses. Because dismissing skips
 * `onCancel`, a button tap never also fires `onDismiss`. Cancelling by background tap or back key
 * reaches `onCancel`, which calls `onDismiss`.
 */
package com.drabeza.wp.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;

import org.apache.commons.lang3.StringUtils;

public class QuestionDialog extends GenericDialog {

	private DialogQuestionListener dialogQuestionListener;
	protected String buttonPositiveText;
	protected String buttonNegativeText;

	/**
	 * The title, message and icon go into fields inherited from `GenericDialog`. All fields must
	 * be set before `show()`, since `onCreateView` reads them.
	 */
	public static QuestionDialog show(CommonActionBarActivity activity, String title, String body, int icon, String buttonNegativeText, String buttonPositiveText, DialogQuestionListener dialogQuestionListener) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		QuestionDialog questionDialog = new QuestionDialog();
		questionDialog.title = title;
		questionDialog.message = body;
		questionDialog.icon = icon;
		questionDialog.buttonPositiveText = buttonPositiveText;
		questionDialog.buttonNegativeText = buttonNegativeText;
		questionDialog.dialogQuestionListener = dialogQuestionListener;
		questionDialog.activity = activity;
		questionDialog.show(fragmentManager, "dialog");
		return questionDialog;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.viewHolder = inflater.inflate(R.layout.fragment_question_dialog, container, false);
		this.activity = (CommonActionBarActivity) getActivity();

		if(getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		TextView txtBody = (TextView) viewHolder.findViewById(R.id.txtBodyMessageDialog);
		txtBody.setText(message);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.txtBodyMessageDialog), FontUtils.FontFamily.ROBOTO_THIN);
		
		TextView txtTitle = (TextView) viewHolder.findViewById(R.id.name_wifi_text);
		txtTitle.setText(title);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.name_wifi_text), FontUtils.FontFamily.ROBOTO_LIGHT);
		
		ImageView imgIcon = (ImageView) viewHolder.findViewById(R.id.signal_wifi_image);
		imgIcon.setImageResource(icon);
		
		// A null or blank label keeps the text defined in the layout.
		if (StringUtils.isNotBlank(buttonNegativeText))
			((TextView)viewHolder.findViewById(R.id.btnDialogNo)).setText(buttonNegativeText);
		if (StringUtils.isNotBlank(buttonPositiveText))
			((TextView)viewHolder.findViewById(R.id.btnDialogYes)).setText(buttonPositiveText);
		
		// The listener may be null; the dialog is dismissed regardless.
		viewHolder.findViewById(R.id.btnDialogNo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogQuestionListener!=null)
					dialogQuestionListener.onClickNegativeButton("");
				dismiss();
			}
		});
		
		viewHolder.findViewById(R.id.btnDialogYes).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogQuestionListener!=null)
					dialogQuestionListener.onClickPositiveButton("");
				dismiss();
			}
		});
		
		// On API 14 and later, the background view cancels the dialog and the content view
		// consumes clicks. Below that, the window is made transparent and outside touches are
		// passed through as outside events.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			viewHolder.findViewById(R.id.dialog_background).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().cancel();
				}
			});
			viewHolder.findViewById(R.id.dialog_content).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swallow clicks on the content so they don't cancel the dialog
				}
			});
		} else {
			Window window = getDialog().getWindow();
			if(window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					          | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			}
		}
		

		return viewHolder;
	}
	
	/**
	 * Runs only on cancel, not on button dismissal, so the listener learns that the user closed
	 * the dialog without choosing.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		if (dialogQuestionListener!=null)
			dialogQuestionListener.onDismiss();
	}
}
