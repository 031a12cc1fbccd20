/*
 * Asks the user in a dialog whether to turn Wi-Fi on and reports the answer through the callback.
 * Cancelling or choosing No dismisses the dialog and reports false at once. Yes shows a progress
 * dialog, turns Wi-Fi on through WifiUtilities in a background task, then dismisses the progress
 * and reports true. The callback's second argument is null in every case.
 */
package com.drabeza.wp.ui.passdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.R;
import com.drabeza.wp.util.Callback;

public class AskToWifiOnHelper {

	/**
	 * Every dialog and string this helper builds comes from this context.
	 */
	private final Context context;
	
	public AskToWifiOnHelper(final Context context) {
		this.context = context;
	}
	
	public void askToTurnWifiOn(final WifiManager wifiManager, final Callback<Boolean> callback) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
 		builder.setTitle(context.getString(R.string.wifi_scan_dialog_title_turn_on));
 		builder.setMessage(context.getString(R.string.wifi_scan_dialog_message_turn_on));
 		builder.setCancelable(true);
 		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				callback.callback(false, null);
			}
		});
 		builder.setPositiveButton(context.getString(R.string.pass_detailed_dialog_button_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog progress = new ProgressDialog(context);
		 		progress.setTitle(context.getString(R.string.wifi_scan_dialog_loading_turn_wifi));
				progress.setMessage(context.getString(R.string.wifi_scan_dialog_loading_turn_wifi_message));
				// The progress dialog cannot be cancelled, so the user cannot leave it while the
				// background step runs. It closes only in onPostExecute or onCancelled.
				progress.setCancelable(false);
				
				new AsyncTask<Void, Void, Void>() {

			 		@Override
					protected void onPreExecute() {
			 			// onPreExecute runs before the background step, so the progress dialog is
			 			// up before Wi-Fi is switched.
			 			progress.show();
					}
			 		
					@Override
					protected Void doInBackground(Void... params) {
						WifiUtilities.turnWifiOn(wifiManager);
						return null;
					}
					
					// If the task is cancelled this reports false, and onPostExecute does not run.
					@Override
					protected void onCancelled() {
						progress.dismiss();
						callback.callback(false, null);
					}
					
					@Override
					protected void onPostExecute(Void result) {
						progress.dismiss();
						callback.callback(true, null);
					}
				}.execute(new Void[0]);
			}
		});
 		builder.setNegativeButton(context.getString(R.string.pass_detailed_dialog_button_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.callback(false, null);
			}
		});
 		
 		AlertDialog dialog = builder.create();
 		dialog.show();
	}
}
