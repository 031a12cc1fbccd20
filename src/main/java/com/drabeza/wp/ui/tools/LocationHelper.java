/*
 * Checks whether a network or GPS location provider is enabled and, if neither is, shows a
 * WPDialog that offers the location settings screen. The check result is returned at once while
 * the dialog stays up. Only the negative button reports back, through the callback; the positive
 * button opens settings without notifying the caller.
 */
package com.drabeza.wp.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.drabeza.wp.R;
import com.drabeza.wp.util.Callback;

public class LocationHelper {
	
	public boolean validAndShowIfGetLocationIsOn(final Activity activity, final Callback callback) {
		final boolean providerWifiIsEnabled = providerWifiIsEnabled(activity);
		
		if (!providerWifiIsEnabled) {
			final WPDialog wpDialog = new WPDialog(activity);
			wpDialog.setTitleText(activity.getString(R.string.dialog_power_on_get_location_title));
			wpDialog.setMessageText(activity.getString(R.string.dialog_power_on_get_location_message));
			wpDialog.setPositiveButton(activity.getString(R.string.dialog_power_on_get_location_positive_button), new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(intent);
				}
			});
			
			wpDialog.setNegativeButton(activity.getString(R.string.dialog_power_on_get_location_negative_button), new View.OnClickListener() {
				public void onClick(View v) {
					wpDialog.dismiss();
					// Both arguments are null, and this call is the only signal the caller gets
					// that the user declined.
					callback.callback(null, null);
				}
			});
			
			wpDialog.show();
		}
		
		return providerWifiIsEnabled;
	}
	
	public boolean providerWifiIsEnabled(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled is enough to return true.
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
