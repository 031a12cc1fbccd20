package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.security.InvalidParameterException;

/**
 * Asks the server to validate a promocode for the user.
 */
public class PromocodeController {

	/**
	 * @return the server's answer as it came, or null when there was none
	 * @throws InvalidParameterException when the promocode is blank or the user id is missing
	 */
	public static String validatePromocode(String promocode, String userId) throws InvalidParameterException {
		if (promocode == null || promocode.trim().length() == 0 || userId == null) {
			throw new InvalidParameterException("Promocode and user id cannot be null");
		}
		String response = null;
		try {
			UserContext.setUserContextVariables();
			String path = Config.PATH_VALIDATE_PROMOCODE.replace(Config.USER_ID_PLACEHOLDER, userId)
					.replace("{promocode}", URLEncoder.encode(promocode.trim(), "UTF-8"));
			response = RequestURL.doHttpGet(UserContext.url + path);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during promocode validation: " + e.getMessage());
		}
		return response;
	}
}
