/*
 * Asks the user whether to turn Wi-Fi on and reports the answer through a Callback<Boolean>. A Yes
 * click shows a progress dialog, runs WifiUtilities.turnWifiOn on an AsyncTask and reports true
 * when the task finishes. A No click or a cancel dismisses the question and reports false. The
 * error argument is always null.
 */
package com.drabeza.wp.ui.passlist.wifiscan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;

import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.tools.WPDialog;
import com.drabeza.wp.util.Callback;

/**
 * Encapsulate the whole logic to ask the user to turn wifi on when needed.
 */
public class AskToWifiOnHelper
{
/**
 * Used both to build the dialogs and to look up their string resources, so it should be an
 * activity-backed context.
 */
private final Context context;

public AskToWifiOnHelper(final Context context)
	{
	this.context = context;
	}

/**
 * Ask and if the user agree, turn the wifi on.
 * @param callback <b>(using callback.result)</b> Will return true if user turned on, false otherwise.
 */
public void askToTurnWifiOn(final WifiManager wifiManager, final Callback<Boolean> callback)
	{
	final WPDialog dialog = new WPDialog(this.context);
	dialog.setTitleText(context.getString(R.string.wifi_scan_dialog_title_turn_on));
	dialog.setMessageText(context.getString(R.string.wifi_scan_dialog_message_turn_on));
	// Cancelable, so the back key reaches the cancel listener below and the caller still gets
	// false rather than no answer.
	dialog.setCancelable(true);

	dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
		@Override
		public void onCancel(DialogInterface dialog)
			{
			dialog.dismiss();
			callback.callback(false, null);
			}
		});

	dialog.setPositiveButton(context.getString(R.string.pass_detailed_dialog_button_yes), new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
			{
			// Show a loading dialog while we turn on the wifi
			final ProgressDialog progressDialog = new ProgressDialog(AskToWifiOnHelper.this.context);
			progressDialog.setTitle(AskToWifiOnHelper.this.context.getString(R.string.wifi_scan_dialog_loading_turn_wifi));
			progressDialog.setMessage(AskToWifiOnHelper.this.context
				.getString(R.string.wifi_scan_dialog_loading_turn_wifi_message));
			// Not cancelable, so the user cannot leave the progress dialog while turnWifiOn runs
			// in the background.
			progressDialog.setCancelable(false);

			// Turn wifi on
			new AsyncTask<Void, Void, Void>()
				{
				@Override
				protected void onPreExecute()
					{
					progressDialog.show();
					}

				@Override
				protected Void doInBackground(Void... params)
					{
					WifiUtilities.turnWifiOn(wifiManager);
					return null;
					}

				@Override
				protected void onCancelled()
					{
					progressDialog.dismiss();
					callback.callback(false, null);
					}

				@Override
				protected void onPostExecute(Void aVoid)
					{
					progressDialog.dismiss();
					// Reports true once turnWifiOn has returned; the Wi-Fi state is not read again
					// here.
					callback.callback(true, null);
					}
				}.execute();
			}
		});

	dialog.setNegativeButton(context.getString(R.string.pass_detailed_dialog_button_no), new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
			{
			dialog.dismiss();
			callback.callback(false, null);
			}
		});

	dialog.show();
	}
}
