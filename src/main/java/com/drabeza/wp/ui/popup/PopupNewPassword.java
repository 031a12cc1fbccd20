/*
 * Shows a dialog that lets the user retype the password of a secured Wi-Fi pass, then tries it on
 * the network in the background. The dialog opens with the stored password already filled in.
 * Pressing the positive button hands the typed text to connectDialogNewPassword, which runs the
 * Connector off the main thread. Only a connection that reports a valid password updates the pass,
 * its cached copy and the calling screen. The dialog is dismissed once the attempt ends, whatever
 * the result.
 */
package com.drabeza.wp.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.flurry.FlurryManager.Event;
import com.drabeza.wp.io.internet.SimpleInternetValidatorOverWifi;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.ui.CommonFragment;

public class PopupNewPassword {

	/**
	 * Does nothing when there is no activity to attach to. The negative button only logs the
	 * dismissal and closes the dialog.
	 */
	public void showDialogNewPassword(final Activity activity, final CommonFragment commonFragment, final VisualPass visualPass, final ScanResult scanResult) {
		// Open networks need no password, so there is nothing to ask for.
		if (activity == null || visualPass.getWifiSecurity() == WifiSecurity.OPEN) {
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_new_password);

		((EditText) dialog.findViewById(R.id.dialog_password_text)).setText(visualPass.getPassword());
		dialog.setTitle(visualPass.getName());
		dialog.findViewById(R.id.dialog_positive_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field when the button is clicked, so the user's edits are used rather
				// than the prefilled value.
				connectDialogNewPassword(activity, commonFragment, dialog, visualPass, ((EditText) dialog.findViewById(R.id.dialog_password_text)).getText().toString(), scanResult);
			}
		});
		dialog.findViewById(R.id.dialog_negative_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.logEvent(Event.DISMISS_UPDATE_PASSWORD);
				dialog.dismiss();
			}
		});
		dialog.show();
		FlurryManager.logEvent(Event.ASK_PASSWORD_UPDATE);
	}

	/**
	 * The dialog must already be showing, because the task looks up its buttons and progress bar.
	 */
	public void connectDialogNewPassword(final Activity activity, final CommonFragment commonFragment, final Dialog dialog, final VisualPass visualPass, final String password, final ScanResult scanResult) {
		new AsyncTask<Void, Void, NetworkState>() {
			@Override
			protected void onPreExecute() {
				// Disabling the button keeps a second tap from starting another attempt while this
				// one runs.
				dialog.findViewById(R.id.dialog_positive_button).setEnabled(false);
				((TextView) dialog.findViewById(R.id.dialog_positive_button_text)).setTextColor(activity.getResources().getColor(R.color.hyper_light_gray));
				dialog.findViewById(R.id.dialog_progress_bar).setVisibility(View.VISIBLE);
			}

			@Override
			protected NetworkState doInBackground(Void... params) {
				Connector connector = new Connector(activity, new SimpleInternetValidatorOverWifi(activity));
				// Blocking work runs on the background thread, and its NetworkState comes back to
				// onPostExecute on the UI thread.
				return connector.connect(password, WifiPass.getInstance().getLocalData(), scanResult);
			}

			@Override
			protected void onCancelled() {
				FlurryManager.logEvent(Event.DISMISS_UPDATE_PASSWORD);
				dialog.dismiss();
			}

			@Override
			protected void onPostExecute(NetworkState result) {
				try {
					dialog.findViewById(R.id.dialog_positive_button).setEnabled(true);
					dialog.findViewById(R.id.dialog_progress_bar).setVisibility(View.GONE);
					// Every state other than VALID_PASSWORD counts as a failure and leaves the
					// stored pass as it was.
					if (result.getPasswordState() != PasswordState.VALID_PASSWORD) {
						Toast.makeText(activity, activity.getString(R.string.pass_detailed_wrong_pass_toast, visualPass.getName()), Toast.LENGTH_LONG).show();
						FlurryManager.logEvent(Event.WRONG_UPDATED_PASSWORD);
					} else {
						// Good password
						Toast.makeText(activity, activity.getString(R.string.connected_in, visualPass.getName()), Toast.LENGTH_SHORT).show();
						// Let's add and update on database
						visualPass.setPassword(result.getPassword());
						// The password saved is the one the Connector returns, not the raw text
						// from the field.
						visualPass.setNeedUpdate(true);
						try {
							// A database failure is only printed, so the toast, the screen refresh
							// and the event log still happen.
							WifiPass.getInstance().getLocalData().getCachedPasses().update(visualPass.getOriginalPasses());
						} catch (DBException e) {
							e.printStackTrace();
						}

						// The caller may pass a null fragment, in which case no screen is
						// refreshed.
						if (commonFragment != null) {
							commonFragment.updateScreen(true, false, null, null, null);
						}

						FlurryManager.logEvent(Event.CORRECT_UPDATED_PASSWORD);
					}
				} finally {
					// Runs on success, on failure and on an exception, so the dialog never stays
					// open after an attempt.
					dialog.dismiss();
				}
			}
		}.execute();
	}
}
