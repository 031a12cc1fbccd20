package com.drabeza.wp.wifiengine;

/**
 * Installed Wi-Fi network states.
 *
 */
public enum InstallationState {
	/**
	 * Network was previous installed when running the test.
	 */
	PREVIOUS_INSTALLED, 
	/**
	 * Newly installed and connected with the given password.
	 */
	NEW_INSTALLED, 
	/**
	 * Not installed: the password is missing or wrong.
	 */
	NOT_INSTALLED, 
	/**
	 * When Wifi is OFF.
	 */
	NOT_VERIFIED;
}
