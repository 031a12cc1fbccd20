package com.drabeza.wp.wifiengine;

/**
 * This enumerator will be used to inform on the callback how the
 * cycle finished. 
 * 
 *
 */
public enum CycleResultCallback {
	/**
	 * The cycle was completed.
	 */
	CYCLE_COMPLETED_SUCCESSFULLY, 
	/**
	 * Other cycle outcomes: another cycle already running, or the scan did not finish in time.
	 */
	CYCLE_ALREADY_RUNNING, SCAN_TIMEOUT,
	/**
	 * The WI-FI radio was not turned on.
	 */
	WIFI_OFF, 
	/**
	 * There was already a valid Internet connection before start the cycle.
	 */
	INTERNET_VALID_BEFORE_START,
	/**
	 * There was already a Wi-Fi connection before start the cycle.
	 */
	WIFI_CONNECTION_BEFORE_START,
	/**
	 * There was already a configured Wi-Fi network before start the cycle.
	 */
	CONFIGURED_WIFI_BEFORE_START;
}
