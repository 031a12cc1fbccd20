/*
 * Password prompt for a hotspot. It reuses GenericDialog's show guard but has its own layout,
 * listener and callbacks. The unlock button sends the typed text to onClickPositiveButton, and
 * cancel sends "" to onClickNegativeButton; both then dismiss. A back press, or a background tap
 * on API 14 and up, cancels the dialog and reports onDismiss.
 */
package com.drabeza.wp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.LogUtils;

public class InputDialog extends GenericDialog{

	private String ssid;
	/**
	 * Separate from GenericDialog's private listener, which stays null for this dialog.
	 */
	private DialogQuestionListener dialogQuestionListener;
	private Dialog dialog; 
	
	public static InputDialog show(CommonActionBarActivity activity, Hotspot hotspot, DialogQuestionListener dialogQuestionListener) {
		
		FragmentManager fm = activity.getSupportFragmentManager();
		
		InputDialog inputDialog = new InputDialog();
		
		// With a null hotspot, the dialog is returned without being shown or given any listener.
		if(hotspot != null)
		{
			inputDialog.ssid = hotspot.getSsidFilted();
			inputDialog.dialogQuestionListener = dialogQuestionListener;
			inputDialog.activity = activity;
			
			inputDialog.show(fm,"dialog");
		}
		
		return inputDialog;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View viewHolder = inflater.inflate(R.layout.fragment_input_dialog, container, false);
		this.viewHolder = viewHolder;
		
		// Always takes the hosting activity, even when show already set one.
		activity = (CommonActionBarActivity) getActivity(); 
		dialog = getDialog();
		
		if(dialog != null)
		{
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		final EditText edPassword =  (EditText)viewHolder.findViewById(R.id.unlock_hotspot_ed_password);
		
		// A focus failure is logged and does not abort building the view.
		try
		{
			edPassword.requestFocus();
		}
		catch (Throwable e) 
		{
			LogUtils.wtf(this, e);
		}
		
		TextView nameWifiText = (TextView)viewHolder.findViewById(R.id.name_wifi_text);
		// The null checks let the layout leave out any of these views without a crash.
		if(nameWifiText != null)
		{
			nameWifiText.setText(this.ssid);
			FontUtils.setRobotoFont(activity, nameWifiText, FontUtils.FontFamily.ROBOTO_LIGHT);
		}
		
		View btnUnlockInput = viewHolder.findViewById(R.id.btnUnlockInput);
		if(btnUnlockInput != null)
		{
			btnUnlockInput.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {

					if(dialogQuestionListener != null){
						String password = ""; 
						// An empty string is sent when the field is missing or has no text.
						if(edPassword != null && edPassword.getText() != null)
						{
							password = edPassword.getText().toString();
						}
						dialogQuestionListener.onClickPositiveButton(password);
					}
					
					InputDialog.this.dismiss();
				}
			});
		}
		
		View btnCancelInput = viewHolder.findViewById(R.id.btnCancelInput);
		
		if(btnCancelInput != null)
		{
			btnCancelInput.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					if(dialogQuestionListener != null)
					{
						dialogQuestionListener.onClickNegativeButton("");
					}
					
					InputDialog.this.dismiss();
				}
				
			});
		}
		
		// Uses the same API 14 split as GenericDialog: background and content listeners on newer
		// versions, non-modal window flags on older ones.
		if (Build.VERSION.SDK_INT >= 14) {
				
			View dialogBackground = viewHolder.findViewById(R.id.dialog_background);
			if(dialogBackground != null)
			{
				dialogBackground.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if(dialog != null){
							dialog.cancel();
						}
					}
				});
			}
			
			View dialogContent = viewHolder.findViewById(R.id.dialog_content);
			if(dialogContent != null)
			{
				dialogContent.setOnClickListener(new View.OnClickListener() {
				
						public void onClick(View view) {
						// Nothing to do here.
					}
				});
			}

		} else {
			if(dialog != null)
			{
				Window window = dialog.getWindow();
				if(window != null){
					window.setBackgroundDrawable(new ColorDrawable( 0));
					window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				}
			}
		}
		
		return viewHolder;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	    // super.onCancel finds GenericDialog's listener null, so onDismiss is reported only once,
	    // from here.
	    super.onCancel(dialog);
	    
	    if(dialogQuestionListener != null){ 
	    	dialogQuestionListener.onDismiss();
		}
	}

}
