/*
 * Storage the connector relies on: per-BSSID blacklist counts, saved passwords, a failure limit
 * and the set of SSIDs scheduled for removal.
 */
package com.drabeza.wp.wifiengine;

import java.util.Set;

public interface DataSource {

	public int incBlacklist(String bssid);

	public int getCountBlacklist(String bssid);

	public String getWifiPassword(String bssid);

	public void removeFromBlacklist(String bssid);
	
	public int getMaxFailedAttempts();
	
	public void scheduleToRemove(String ssid);
	
	public Set<String> getSsidsToRemove();
	
	public void updateSsidsToDelete(Set<String> ssidsToDelete);
	
}
