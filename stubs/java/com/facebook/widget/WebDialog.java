package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialog (see com.facebook.Session): a plain dialog; the
 * Facebook page it would show is not rebuilt, so closing it completes with nothing sent.
 */
public class WebDialog extends Dialog {

	private OnCompleteListener onCompleteListener;

	public WebDialog(Context context) {
		super(context);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onCompleteListener != null) {
					onCompleteListener.onComplete(null, new FacebookException("User canceled the dialog"));
				}
			}
		});
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {

		private final Context context;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
		}

		public WebDialog build() {
			return new WebDialog(context);
		}
	}
}
