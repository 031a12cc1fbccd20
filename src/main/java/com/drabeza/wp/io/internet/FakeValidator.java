/*
 * Internet validator that performs no check and reports NOT_TESTED for every ssid, including null.
 */
package com.drabeza.wp.io.internet;

import com.drabeza.wp.wifiengine.InternetState;
import com.drabeza.wp.wifiengine.InternetValidator;

public class FakeValidator implements InternetValidator {

	public InternetState checkInternet(String ssid) {
		return InternetState.NOT_TESTED;
	}

}
