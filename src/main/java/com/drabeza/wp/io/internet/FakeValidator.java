package com.drabeza.wp.io.internet;

import com.drabeza.wifienginev49.InternetState;
import com.drabeza.wifienginev49.InternetValidator;

/**
 * Validator that never tests and always reports NOT_TESTED.
 */
public class FakeValidator implements InternetValidator {

	public InternetState checkInternet(String ssid) {
		return InternetState.NOT_TESTED;
	}

}
