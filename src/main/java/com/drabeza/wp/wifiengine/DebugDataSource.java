/*
 * DataSource that stores nothing: blacklist counts are always zero, no password is known, the
 * failure limit is fixed at five, and the removal set is always empty, so nothing the connector
 * records is kept.
 */
package com.drabeza.wp.wifiengine;

import java.util.HashSet;
import java.util.Set;

public class DebugDataSource implements DataSource {

	@Override
	public int incBlacklist(final String bssid) {
		return 0;
	}

	@Override
	public int getCountBlacklist(final String bssid) {
		return 0;
	}

	@Override
	public String getWifiPassword(final String bssid) {
		return null;
	}

	@Override
	public void removeFromBlacklist(final String bssid) {
	}

	@Override
	public int getMaxFailedAttempts() {
		return 5;
	}

	@Override
	public void scheduleToRemove(final String ssid) {
	}

	@Override
	public Set<String> getSsidsToRemove() {
		return new HashSet<String>(0);
	}

	@Override
	public void updateSsidsToDelete(final Set<String> ssidsToDelete) {
	}
}
