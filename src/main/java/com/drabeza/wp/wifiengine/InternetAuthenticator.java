/*
 * Authenticates on an open network by SSID, reporting the outcome's status.
 */
package com.drabeza.wp.wifiengine;

public interface InternetAuthenticator {

	AuthenticationInfo authenticate(final String ssid);
}
