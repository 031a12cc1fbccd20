/*
 * Chooses the first screen to open. Tablets always get the scan map. Phones with a connection get
 * the map, seeded with the last known position. Phones without a connection get the regular main
 * screen.
 */
package com.drabeza.wp.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.ui.main.RegularMainActivity;
import com.drabeza.wp.ui.map.MapActivity;
import com.drabeza.wp.ui.map.ScanMapActivity;

public class UtilFlowUI {

	public static Intent getFirstScreenIntent(Activity activity, boolean hasAnyConnection) {

		Intent intent = null;
		if (FreeZone.getInstance().isTablet()) {
			intent = new Intent(activity, ScanMapActivity.class);
		} else if (hasAnyConnection) {
			Location position = new Locator(activity).getLastKnownLocation();
			intent = new Intent(activity, MapActivity.class);
			// The "LAT" and "LON" extras are added only when a last known fix exists, so the map
			// intent can carry no position at all.
			if (position != null) {
				intent.putExtra("LAT", position.getLatitude());
				intent.putExtra("LON", position.getLongitude());
			}
		} else {
			intent = new Intent(activity, RegularMainActivity.class);
		}
		return intent;
	}

}
