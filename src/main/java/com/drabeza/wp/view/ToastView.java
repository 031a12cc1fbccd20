/*
 * Wraps one Toast built from a string resource, and displays it only when its view exists and is
 * not already shown, so repeated calls do not queue duplicates.
 */
package com.drabeza.wp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastView {
	
	private Toast toast;

	@SuppressLint("ShowToast")
	public ToastView(Context context, int stringId, int duration){
		toast = Toast.makeText(context, context.getResources().getString(stringId), duration);
	}
	
	public void show() {
		
		View view = toast.getView();
		
		if(view != null && !view.isShown())
			toast.show();
	}
}
