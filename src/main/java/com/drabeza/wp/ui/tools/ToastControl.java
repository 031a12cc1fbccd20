/*
 * Shows a toast with the app's own layout, falling back to the toast's plain text when that layout
 * has no text view. It must be called on the main thread; from any other thread it only logs an
 * error and shows nothing.
 */
package com.drabeza.wp.ui.tools;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;

import de.keyboardsurfer.android.widget.crouton.Style;

public class ToastControl
{
	public static final boolean TOAST_DEFAULT = true;

	/**
	 * Private constructor. Avoid instancing.
	 */
	private ToastControl()
	{

	}

	public static void showToast(Context context, String message, Style style, int duration)
	{
		// The current thread is the main thread only when its looper is the main looper.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			LogWifiPass.error("ToastControl.showToastWithButton have to be called in main thread", null);
		}

		else
		{
			Toast toast = new Toast(context);
			toast.setDuration(duration);

			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.toast_wifipass, null);
			TextView text = (TextView) layout.findViewById(R.id.toastText);

			if (text != null)
			{
				text.setText(message);
				toast.setView(layout);
			}

			else
			{
				// Sets the message through the toast's own text instead of the custom layout.
				toast.setText(message);
			}
			toast.show();
		}

	}
}
