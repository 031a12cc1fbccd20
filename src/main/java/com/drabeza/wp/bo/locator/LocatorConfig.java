/*
 * Policy a location lookup consults: fix acceptance tests, comparison thresholds, GPS use,
 * stopping on a great fix, and the wait timeout.
 */
package com.drabeza.wp.bo.locator;

import android.location.Location;

public interface LocatorConfig {
	public boolean isGoodEnough(Location location);
	public boolean isGreat(Location location);
	public int getMinIntervalToBeNewerMs();
	public int getMinMetersToBeMoreAccurate();
	public boolean canUseGps();
	public boolean stopOnGreatLocation();
	public int getTimeoutInMillis();
}
