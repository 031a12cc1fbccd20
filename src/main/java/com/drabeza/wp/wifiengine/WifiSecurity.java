package com.drabeza.wp.wifiengine;

/**
 * Security of a Wi-Fi network, as read from the capabilities of its scan result.
 */
public enum WifiSecurity {
	UNKNOWN, OPEN, WPA, WEP;
}
