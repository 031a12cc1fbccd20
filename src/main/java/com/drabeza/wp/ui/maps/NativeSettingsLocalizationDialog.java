/*
 * Shows a dialog offering the system location settings when the device has the network or GPS
 * location provider and that provider is disabled. The positive button opens the settings screen
 * and the negative button dismisses the dialog. A null activity shows nothing.
 */
package com.drabeza.wp.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.tools.WPDialog;

import java.util.List;

public class NativeSettingsLocalizationDialog {

	public void checkIfWeCanRunLocalization(SherlockFragmentActivity _activity) {

		if (_activity != null) {
			final WPDialog dialog;
			LocationManager locationManager = (LocationManager) _activity
					.getSystemService(Context.LOCATION_SERVICE);
			final String nativeSettings = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			final SherlockFragmentActivity activity = _activity;
			// Nothing is shown when every present provider is enabled.
			if (localizationIsDisabled(locationManager)) {
				dialog = new WPDialog(_activity);
				dialog.setTitleText(
						activity.getString(R.string.native_localization_dialog_title)
				);
				dialog.setMessageText(activity.getString(R.string.native_localization_dialog_body));
				dialog.setPositiveButton(
						activity.getString(R.string.native_localization_dialog_ok),
						new View.OnClickListener() {
							public void onClick(View arg) {
								// Opens the system location settings.
								activity.startActivity(new Intent(nativeSettings));
							}
						}
				);
				dialog.setNegativeButton(activity.getString(R.string.dialog_cancel), new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	private boolean localizationIsDisabled(LocationManager locationManager) {
		boolean locationIsDisabled = false;
		// Passing false lists all providers, enabled or not, so a provider missing from the device
		// is never counted as disabled; e.g. a device with only GPS, and GPS on, gives false.
		List<String> pro = locationManager.getProviders(false);
		boolean providerNetworkIsDisabled = pro
				.contains(LocationManager.NETWORK_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean providerGpsIsDisabled = pro
				.contains(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// One disabled provider is enough, even if the other is enabled.
		if (providerNetworkIsDisabled || providerGpsIsDisabled) {
			locationIsDisabled = true;
		}
		return locationIsDisabled;
	}
}
