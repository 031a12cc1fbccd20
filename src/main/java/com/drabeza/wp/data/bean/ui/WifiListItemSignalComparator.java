package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.WifiCharacteristics;
import com.drabeza.wp.data.bean.common.WifiConnectionState;

import java.util.Comparator;

/**
 * Sorts strongest first; a connected network gets +2 and an in-range one +1 on top of its signal
 * level, so a connected network at 0.5 (2.5) ranks above an in-range one at 1.2 (2.2).
 */
public class WifiListItemSignalComparator implements Comparator<WifiListItem> {
	@Override
	public int compare(WifiListItem first, WifiListItem second) {
		WifiCharacteristics firstWifi = first.getCharacteristics();
		WifiCharacteristics secondWifi = second.getCharacteristics();

		Float firstWeight = firstWifi.getSignalLevel();
		Float secondWeight = secondWifi.getSignalLevel();

		// connected?
		if (firstWifi.getWifiConnectionState() == WifiConnectionState.CONNECTED) {
			firstWeight += 2;
		}
		if (secondWifi.getWifiConnectionState() == WifiConnectionState.CONNECTED) {
			secondWeight += 2;
		}
		// in the range but not connected?
		if (firstWifi.getWifiConnectionState() == WifiConnectionState.IN_RANGE) {
			firstWeight++;
		}
		if (secondWifi.getWifiConnectionState() == WifiConnectionState.IN_RANGE) {
			secondWeight++;
		}
		
		// Negated so higher weights sort first.
		int result = - firstWeight.compareTo(secondWeight);
		// equal weights are reported as equal
		if (result == 0) {
			// Ties stay 0 whichever argument comes first, so the sort keeps their order.
			result = 0;
		}
		return result;
	}
}
