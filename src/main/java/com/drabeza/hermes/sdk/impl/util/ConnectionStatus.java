package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * This class holds the information about the current line status
 * 
 */
public class ConnectionStatus {

	/**
	 * Check WIFI/mobile connection
	 * 
	 * @param ctx
	 *            application's context
	 * @return TRUE - online | FALSE - offline
	 */
	public static Boolean checkConnectivity(Context ctx) {
		Log.d(Config.HERMES_TAG, "Checking connectivity");
		boolean onLine = false;
		try {

			// check WIFI/mobile connection
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((wifi != null && wifi.isConnected())
					|| (mobile != null && mobile.isConnected())) {

				onLine = true;

				Log.d(Config.HERMES_TAG, "Wifi/mobile Connection found");

			}

		} catch (Exception e) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while checking connectivity: "
							+ e.getMessage());
		}
		if (!onLine) {
			Log.d(Config.HERMES_TAG,
					"No connection found - working offline");
		}
		return onLine;
	}

}
