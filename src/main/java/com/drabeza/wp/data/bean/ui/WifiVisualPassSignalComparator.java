/*
 * Orders visual passes strongest first by a weight: the signal level, plus 2 when connected or
 * plus 1 when only in range, so a connected network outranks an in-range one with the same signal.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.WifiConnectionState;

import java.util.Comparator;

public class WifiVisualPassSignalComparator implements Comparator<VisualPass> {
	@Override
	public int compare(VisualPass first, VisualPass second) {
		Float firstWeight = first.getSignalLevel();
		Float secondWeight = second.getSignalLevel();

		// connected?
		if (first.getWifiConnectionState() == WifiConnectionState.CONNECTED) {
			firstWeight += 2;
		}
		if (second.getWifiConnectionState() == WifiConnectionState.CONNECTED) {
			secondWeight += 2;
		}
		// in the range but not connected?
		if (first.getWifiConnectionState() == WifiConnectionState.IN_RANGE) {
			firstWeight++;
		}
		if (second.getWifiConnectionState() == WifiConnectionState.IN_RANGE) {
			secondWeight++;
		}
		
		// Negating the natural Float order sorts high weights first; for example a connected pass
		// at 0.5 weighs 2.5 and comes before an in-range pass at 0.8, which weighs 1.8.
		int result = - firstWeight.compareTo(secondWeight);
		// equal weights are never reported as equal
		if (result == 0) {
			result = -1;
		}
		return result;
	}
}
