package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

/**
 * The server's look-up services: where an IP address is, and which carrier a phone number has.
 */
public class ServicesController {

	/**
	 * @return the location, or null when the server gave none
	 */
	public static Geolocation getGeolocationByIp(String ip) {
		return lookUp(Config.PATH_GEOLOCATION_SERVICE + "?ip=", ip, Geolocation.class);
	}

	/**
	 * @return the carrier of the number, or null when the server gave none
	 */
	public static ParsePhoneResponse findCarrier(String msisdn) {
		return lookUp(Config.PATH_FIND_CARRIER_SERVICE + "?msisdn=", msisdn, ParsePhoneResponse.class);
	}

	private static <T> T lookUp(String path, String value, Class<T> type) {
		try {
			UserContext.setUserContextVariables();
			String response = RequestURL.doHttpGet(UserContext.url + path + URLEncoder.encode(String.valueOf(value), "UTF-8"));
			return new Gson().fromJson(response, type);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during services request: " + e.getMessage());
			return null;
		}
	}
}
