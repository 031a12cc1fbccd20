/*
 * Message dialog with a title, body text, icon and optional icon animation. The static show fills
 * the fields directly and adds the fragment only while the activity is alive. The neutral button
 * reports onClickPositiveButton("") and dismisses. Cancelling, by back press or, when cancellable
 * on API 14 and up, by a background tap, reports onDismiss through onCancel. Below API 14 it uses
 * OutsideDialog and makes the window non-modal with outside-touch watching instead of using
 * background listeners.
 */
package com.drabeza.wp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;

public class GenericDialog extends DialogFragment{

	protected String title;
	protected String message;
	protected int icon;
	/**
	 * Null means the icon is not animated.
	 */
	protected Integer iconAnim; 
	/**
	 * Set by show. onCreateView falls back to the hosting activity when it is null.
	 */
	protected CommonActionBarActivity activity;
	private DialogQuestionListener dialogQuestionListener; 
	protected View viewHolder;
	private Dialog dialog; 
	/**
	 * Defaults to false when not set through show. False hides neutral_button, blocks cancelling,
	 * and leaves no background tap handler.
	 */
	private boolean cancellable;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = getActivity();
		// Below API 14, OutsideDialog is used when there is a host activity. Otherwise the default
		// dialog is used.
		return (Build.VERSION.SDK_INT < 14) ? 
					(activity != null ? new OutsideDialog(activity) : super.onCreateDialog(savedInstanceState)) : 
						super.onCreateDialog(savedInstanceState); 
		
	}
	
	public static GenericDialog show(CommonActionBarActivity activity, String title, String message, int icon, DialogQuestionListener dialogQuestionListener) {
		// Convenience overload: no icon animation and cancellable.
		return show(activity, title, message, icon, null, dialogQuestionListener, true); 
	}
	
	public static GenericDialog show(CommonActionBarActivity activity, String title, String message, int icon, Integer iconAnim, DialogQuestionListener dialogQuestionListener, boolean cancellable) {
		
		// activity must be non-null, because it is dereferenced here before show's liveness check.
		FragmentManager fm = activity.getSupportFragmentManager();
		
		GenericDialog genericDialog = new GenericDialog();
		genericDialog.title = title;
		genericDialog.message = message;
		genericDialog.icon = icon;
		genericDialog.iconAnim = iconAnim;
		genericDialog.dialogQuestionListener = dialogQuestionListener;
		genericDialog.activity = activity;
		genericDialog.cancellable = cancellable;
		
		genericDialog.show(fm,"dialog");
		
		return genericDialog; 
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View viewHolder = inflater.inflate(R.layout.fragment_message_dialog, container, false);
		this.viewHolder = viewHolder;
		
		activity = (activity != null ? activity : (CommonActionBarActivity) getActivity()); 
		dialog = getDialog();
		
		// The flag is applied to the fragment and also directly to the dialog below, once the
		// dialog exists.
		setCancelable(cancellable);
		
		if(dialog != null)
		{
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(cancellable);
		}
		
		if(!cancellable)
		{
			viewHolder.findViewById(R.id.neutral_button).setVisibility(View.GONE);
		}
		
		TextView txtBodyMessageDialog = (TextView)viewHolder.findViewById(R.id.txtBodyMessageDialog);
		txtBodyMessageDialog.setText(message);
		
		FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.txtBodyMessageDialog), FontUtils.FontFamily.ROBOTO_THIN);
		
		TextView nameWifiText = (TextView)viewHolder.findViewById(R.id.name_wifi_text);
		nameWifiText.setText(title);
		
		FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.name_wifi_text), FontUtils.FontFamily.ROBOTO_LIGHT);
		
		ImageView signalWifiImage = (ImageView)viewHolder.findViewById(R.id.signal_wifi_image);
		signalWifiImage.setImageResource(icon);
		
		if(iconAnim != null)
		{
			signalWifiImage.startAnimation(AnimationUtils.loadAnimation(activity, iconAnim));
		}
		
		// Reports a positive click with an empty string. dismiss() does not pass through onCancel,
		// so the listener's onDismiss is not called on this path.
		viewHolder.findViewById(R.id.btnNeutralMessageDialog).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {

				if(dialogQuestionListener != null){
					dialogQuestionListener.onClickPositiveButton("");
				}
				
				dismiss();
			}
		});
		
		if (Build.VERSION.SDK_INT >= 14) {
			
			if(cancellable)
			{
				// A background tap cancels rather than dismisses, so onCancel runs and the
				// listener gets onDismiss.
				viewHolder.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
	
						if(dialog != null){
							dialog.cancel();
						}
					}
				});
			}

			// Consumes taps on the content so they do not reach the background's cancel handler.
			viewHolder.findViewById(R.id.dialog_content).setOnClickListener(new View.OnClickListener() {
			
					public void onClick(View view) {
					// Nothing to do here
				}
			});

		} else {
			
		if(dialog != null)
		{
				Window window = dialog.getWindow();
				if(window != null){
					window.setBackgroundDrawable(new ColorDrawable( 0));
					// The window becomes non-touch-modal so touches outside it reach the windows
					// behind, and it asks to be told about outside touches.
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
	    // Runs for a back press or a background tap, but not for dismiss().
	    super.onCancel(dialog);
	    
	    if(dialogQuestionListener != null){ 
	    	dialogQuestionListener.onDismiss();
		}
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {

		// Shows nothing for a null, finishing or destroyed activity. commitAllowingStateLoss keeps
		// the add from throwing after the state has been saved.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			FragmentTransaction ft = manager.beginTransaction();

			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}
	}

}
