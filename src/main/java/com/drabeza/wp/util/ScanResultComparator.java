/*
 * Sorts scan results with the strongest first by negating the Float comparison of
 * WifiUtilities.calculateSignalLevel values.
 */
package com.drabeza.wp.util;

import android.net.wifi.ScanResult;

import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Comparator;

public class ScanResultComparator implements Comparator<ScanResult>{

	@Override
	public int compare(ScanResult sc1, ScanResult sc2) {
		Float signal1 = WifiUtilities.calculateSignalLevel(sc1);
		Float signal2 = WifiUtilities.calculateSignalLevel(sc2);
		return -(signal1.compareTo(signal2));
	}


}
