/*
 * Orders scan results alphabetically by the SSID that WifiUtilities.filterSsid returns, using
 * String.compareTo, which is case-sensitive and puts uppercase before lowercase.
 */
package com.drabeza.wp.ui.hotspotList;

import android.net.wifi.ScanResult;

import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Comparator;

public class NameHotspotComparator implements Comparator<ScanResult> {

	@Override
	public int compare(ScanResult hotspot0, ScanResult hotspot1) {
		
		String ssidItem0 = WifiUtilities.filterSsid(hotspot0);
		String ssidItem1 = WifiUtilities.filterSsid(hotspot1);
		
		int comparatorAlphabetical = ssidItem0.compareTo(ssidItem1);
		return comparatorAlphabetical;
	}
}
