/*
 * Holds process-wide location settings in memory on one shared instance, read by LocationHelper
 * and LocationService. It supplies the update interval in seconds (default 600), the minimum
 * distance in meters (default 100), the GPS opt-in, and a permanent stop flag. stopAll sets that
 * flag and then sends the stop request to LocationService. After that, isSDKLocationOn reports
 * false, and both LocationHelper.startUpdates and the service's start action do nothing.
 */
package com.valdedex.emitter.location;

import android.content.Context;

public class LocationPreferences {

	/**
	 * Default update location timeout (Get location after every 600 seconds).
	 */
	public static final int DEFAULT_UPDATE_TIME_SEC = 600;

	/**
	 * One minute, in milliseconds.
	 */
	public static final int STOP_LOCATION_UPDATE_DELAY = 1000 * 60 * 1;

	/**
	 * Default update location distance (Get location after every minimum 100
	 * meters distance change).
	 */
	public static final int DEFAULT_UPDATE_DISTANCE = 100;

	/**
	 * Only stopAll changes this flag, and nothing here clears it, so it lasts for the life of the
	 * process.
	 */
	private boolean permanentStop = false;

	private static LocationPreferences locationPreferences = new LocationPreferences();

	private static Context applicationContext;

	private int updateLocationTimeout = DEFAULT_UPDATE_TIME_SEC;
	private int updateLocationDistance = DEFAULT_UPDATE_DISTANCE;
	/**
	 * False by default, so GPS is not used unless it is enabled here.
	 */
	private boolean enableGPS;

	private long stopLocationUpdatesDelay = STOP_LOCATION_UPDATE_DELAY;

	private boolean interruptIfUnavailable;
	private boolean backgroundEnabled;

	public static LocationPreferences getLocationPreferences(Context context) {
		if (context != null) {
			applicationContext = context.getApplicationContext();
		}

		return locationPreferences;
	}

	public long getStopLocationUpdatesDelay() {
		return stopLocationUpdatesDelay;
	}

	public int getUpdateLocationDistance() {
		return updateLocationDistance;
	}

	/**
	 * Returns the int as a long, so the multiplication by 1000 in LocationHelper is done in long
	 * arithmetic.
	 */
	public long getUpdateLocationTimeout() {
		return updateLocationTimeout;
	}

	public boolean isBackgroundEnabled() {
		return backgroundEnabled;
	}

	public boolean isEnableGPSLocation() {
		return enableGPS;
	}

	public boolean isInterruptIfUnavailable() {
		return interruptIfUnavailable;
	}

	public boolean isSDKLocationOn() {
		return !permanentStop;
	}

	public void setBackgroundEnabled(boolean backgroundEnabled) {
		this.backgroundEnabled = backgroundEnabled;
	}

	public void setEnableGPSLocation(boolean enabled) {
		enableGPS = enabled;
	}

	public void setInterruptIfUnavailable(boolean interruptIfUnavailable) {
		this.interruptIfUnavailable = interruptIfUnavailable;
	}

	public void setStopLocationUpdatesDelay(long stopLocationUpdatesDelay) {
		this.stopLocationUpdatesDelay = stopLocationUpdatesDelay;
	}

	public void setUpdateLocationDistance(int updateLocationDistance) {
		this.updateLocationDistance = updateLocationDistance;
	}

	public void setUpdateLocationTimeout(int updateLocationTimeout) {
		this.updateLocationTimeout = updateLocationTimeout;
	}

	/**
	 * The flag is set before the stop intent is sent, so any start request handled afterwards is
	 * refused.
	 */
	public void stopAll(Context context) {
		permanentStop = true;
		LocationService.stopService(context);
	}

}
