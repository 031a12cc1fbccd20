package com.drabeza.wp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.wifiengine.WifiUtilities;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class NetworkUtils {

	/**
	 * True while any network (Wi-Fi or mobile) is connected.
	 */
	public static boolean hasAnyConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) FreeZone.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/**
	 * The id of the network already configured for this MAC, or else for this SSID; -1 if there is none.
	 */
	public static int lookForCurrentNetworkId(Context ctx, String mac, String ssid) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configurations = wifi.getConfiguredNetworks();
		if (configurations != null) {
			for (WifiConfiguration conf : configurations) {
				if (mac != null && mac.equalsIgnoreCase(conf.BSSID)) {
					return conf.networkId;
				}
			}
			String ssidFiltered = WifiUtilities.filterSsid(ssid);
			for (WifiConfiguration conf : configurations) {
				if (StringUtils.isNotBlank(ssidFiltered) && ssidFiltered.equals(WifiUtilities.filterSsid(conf))) {
					return conf.networkId;
				}
			}
		}
		return -1;
	}
}
