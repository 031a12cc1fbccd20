/*
 * Asks the user to connect to a scanned Wi-Fi network: an open network gets a plain confirmation,
 * a secured one gets a password field, and a background task then connects and reports the result.
 * setData must supply the pass, the scan result and a bundle holding "networkName" before the
 * dialog is built, because setNetworkName reads that bundle. The three fields are saved in
 * onSaveInstanceState and restored in onCreateDialog, so they survive the fragment being
 * recreated. A connect click goes to onConnectIntent; a valid password opens the pass detail
 * screen in creating state, and anything else shows a failure alert.
 */
package com.drabeza.wp.ui.passlist.wifiscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.InternetState;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.internet.FakeValidator;
import com.drabeza.wp.ui.passdetail.PassDetailedFragment;
import com.drabeza.wp.ui.passlist.PassUtils;

import java.util.List;

public class ConnectionDialog extends SherlockDialogFragment
{

	private VisualPass visualPass;

	private ScanResult scanResult;

	/**
	 * Read for its "networkName" string, which fills the title text and the progress message and
	 * is matched against saved SSIDs.
	 */
	private Bundle wifiCharacteristics;

	private View view;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Each value is restored only when present in the saved state, so on first creation the
		// values given by setData are kept.
		if ((savedInstanceState != null) && (savedInstanceState.getSerializable("visualPass") != null))
		{
			visualPass = (VisualPass) savedInstanceState.getSerializable("visualPass");
		}

		if ((savedInstanceState != null) && (savedInstanceState.getParcelable("scanResult") != null))
		{
			scanResult = (ScanResult) savedInstanceState.getParcelable("scanResult");
		}

		if ((savedInstanceState != null) && (savedInstanceState.getParcelable("wifiCharacteristics") != null))
		{
			wifiCharacteristics = (Bundle) savedInstanceState.getParcelable("wifiCharacteristics");
		}

		// The security of the scan result picks both the layout and whether a password reaches
		// onConnectIntent; the open branch always passes null.
		if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN)
		{
			// Open network with no password case

			view = inflater.inflate(R.layout.dialog_open_network, null);
			setNetworkName(view);

			builder.setView(view).setTitle(R.string.dialog_connection_title).setCancelable(true)
					.setPositiveButton(R.string.dialog_connect, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CLICK_SAVE);
							// A null password also tells onConnectIntent to keep any existing
							// saved configuration for this SSID.
							onConnectIntent(null);
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CLICK_CANCEL);
							dismiss();
						}
					});
		}

		else
		{
			// Encrypted network case
			view = inflater.inflate(R.layout.dialog_input_password, null);
			setNetworkName(view);

			CheckBox showPassword = (CheckBox) view.findViewById(R.id.show_password);
			final EditText password = (EditText) view.findViewById(R.id.dialog_input_password);

			showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						// The visible-password variation shows the typed text; the password
						// variation masks it again.
						password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}

					else
					{
						password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}

					// Changing the input type moves the cursor, so it is put back at the end of
					// the text, e.g. after 8 characters at position 8.
					password.setSelection(password.getText().length());
				}
			});

			// The positive button is handled in the show listener so the dialog stays open on click
			builder.setView(view).setTitle(R.string.dialog_connection_title).setCancelable(true)
					.setPositiveButton(R.string.dialog_connect, new DialogInterface.OnClickListener()
					{
						// Even with an empty body, this listener makes the builder add the
						// positive button that onShow looks up.
						public void onClick(DialogInterface dialog, int id)
						{

						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CLICK_CANCEL);
							dismiss();
						}
					});
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{

				@Override
				public void onShow(DialogInterface dialog)
				{
					// AlertDialog creates its buttons only when shown, so the button can only be
					// fetched here.
					Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CLICK_SAVE);
							// Reads from the view field, which at this point holds the inflated
							// password layout.
							EditText pass = (EditText) view.findViewById(R.id.dialog_input_password);
							String passwordText = pass.getText().toString();
							onConnectIntent(passwordText);
						}
					});
				}
			});

			return alertDialog;
		}

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateDialog.
		outState.putSerializable("visualPass", visualPass);
		outState.putParcelable("scanResult", scanResult);
		outState.putParcelable("wifiCharacteristics", wifiCharacteristics);
	}

	public void setData(VisualPass visualPass, ScanResult scanResult, Bundle wifiCharacteristics)
	{
		this.wifiCharacteristics = wifiCharacteristics;
		this.visualPass = visualPass;
		this.scanResult = scanResult;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Marks the UI as visible for as long as the dialog is started; onStop clears it.
		WifiPass.setUIVisible(true);
		FlurryManager.logEvent(FlurryManager.Event.OPEN_SAVE_PASS_POPUP);
	}

	@Override
	public void onStop()
	{
		WifiPass.setUIVisible(false);
		super.onStop();
	}

	/**
	 * Method used to show the name of the network the user will try to connect to;
	 * 
	 * @param view
	 * 
	 */
	private void setNetworkName(View view)
	{
		TextView networkName = (TextView) view.findViewById(R.id.dialog_network_name);
		// A bundle without "networkName" gives null here, leaving the name empty.
		networkName.setText(wifiCharacteristics.getString("networkName"));
	}

	/**
	 * Method responsible for connecting the device to a network, this method is called after a click at
	 * the "connect" button to connect to the desired network;
	 * 
	 * 
	 * @param password
	 */
	private void onConnectIntent(final String password)
	{
		final SherlockFragmentActivity activity = getSherlockActivity();

		// If the fragment is no longer attached, the click does nothing.
		if (activity != null)
		{
			// The password is masked in the log; only the bundle's contents are printed.
			LogWifiPass.info(this, String.format("Saving and connect to network %s; pass: ****;", wifiCharacteristics));
			final ProgressDialog progressDialog = new ProgressDialog(activity);

			// No connection is attempted without a pass, because the success path writes the
			// password into it.
			if (visualPass != null)
			{
				new AsyncTask<Void, Void, NetworkState>()
				{

					@Override
					protected void onPreExecute()
					{
						progressDialog.setIndeterminate(true);
						// Not cancelable, so the user cannot dismiss the progress while the
						// connection runs.
						progressDialog.setCancelable(false);
						progressDialog.setTitle(R.string.please_wait);
						progressDialog.setMessage(getString(R.string.connecting, wifiCharacteristics.getString("networkName")));
						progressDialog.show();
					}

					@Override
					protected NetworkState doInBackground(Void... params)
					{
						final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
						List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
						if (configuredNetworks != null)
						{
							// If the SSID is already configured and a password was given we delete it,
							// then save the configuration
							Integer idToDelete = null;
							// Keeps the id of the last saved configuration whose filtered SSID
							// equals the network name; earlier matches are overwritten.
							for (WifiConfiguration wifiConfiguration : configuredNetworks)
							{
								if (WifiUtilities.filterSsid(wifiConfiguration).equals(wifiCharacteristics.getString("networkName")))
								{
									idToDelete = wifiConfiguration.networkId;
								}
							}
							if (idToDelete != null)
							{
								// The old entry is removed only when a password was typed, so an
								// open network keeps its saved entry, though the configuration is
								// still saved.
								if (password != null)
								{
									wifiManager.removeNetwork(idToDelete);
								}
								wifiManager.saveConfiguration();
							}
						}
						Connector connector = new Connector(activity, new FakeValidator());
						// Connects with the typed password (null for open networks), the app's
						// local data and the chosen scan result.
						NetworkState networkState = connector.connect(password, WifiPass.getInstance().getLocalData(), scanResult);
						if (networkState.getPasswordState() == PasswordState.VALID_PASSWORD)
						{
							LogWifiPass.info(
									this,
									String.format("Forced to connect to %s, %s, valid password!", networkState.getScanResult().SSID, networkState.getScanResult().BSSID));
						}

						else
						{
							LogWifiPass.warn(
									this,
									String.format("Forced to connect to %s, %s, but the Internet is not valid or not tested: %s", networkState.getScanResult().SSID, networkState
											.getScanResult().BSSID, networkState));
						}
						return networkState;
					}

					// Runs in place of onPostExecute when the task is cancelled: it closes the
					// progress and tells the user the connection was cancelled.
					@Override
					protected void onCancelled()
					{
						progressDialog.dismiss();
						FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CONNECTION_CANCELED_MSG);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.dialog_connection_canceled_title).setMessage(R.string.dialog_connection_canceled_message).setCancelable(true)
								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();
					}

					@Override
					protected void onPostExecute(NetworkState result)
					{
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);

						builder.setCancelable(true).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});

						// A valid password counts as success even when the Internet check fails;
						// that case only adds an alert before continuing.
						if (result.getPasswordState() == PasswordState.VALID_PASSWORD)
						{
							if (result.getInternetState() == InternetState.BAD_INTERNET)
							{
								FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_BAD_INTERNET);
								builder.setTitle(R.string.dialog_right_password_invalid_internet_title);
								builder.setMessage(activity.getString(R.string.dialog_right_password_invalid_internet_message, result.getScanResult().SSID));
								AlertDialog dialog = builder.create();
								dialog.show();
							}
							// Closes this dialog fragment; the alerts are built on the activity,
							// so they can stay on screen.
							dismiss();

							// Stores the password from the result, the one the connection actually
							// used, before the detail screen is opened for a new pass.
							visualPass.setPassword(result.getPassword());
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CONNECTED);
							// Let's create a new pass
							PassUtils.createPassDetailedActivityIntent(activity, visualPass, PassDetailedFragment.State.CREATING, scanResult);
						} // WRONG PASSWORD!
						else
						{
							FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_WRONG_PASSWORD_MSG);
							builder.setTitle(R.string.dialog_wrong_password_title);
							// An open network had no password to get wrong, so it gets a general
							// connection failure message instead.
							if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN)
							{
								builder.setMessage(activity.getString(R.string.dialog_failed_connection_message_open));
							}

							else
							{
								builder.setMessage(activity.getString(R.string.dialog_wrong_password_message));
							}

							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}.execute();
			}
		}
	}
}
