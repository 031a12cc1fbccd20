/*
 * Reads the r1connect.properties asset line by line and hands each recognised key to R1PushConfig,
 * R1Emitter, LocationPreferences or R1PushPreferences. The app id and client key are gathered and
 * applied together as temporary credentials after the last line. Any exception is printed and
 * swallowed, keeping whatever was applied before it, and the stream is closed in finally.
 */
package com.valdedex.emitter.utils;

import android.content.Context;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.location.LocationPreferences;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.push.R1PushPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads default values from the r1connect.properties asset.
 */
public class PropertiesLoader {
	private static final String SENDER_ID_PROPERY = "sender_id";
	private static final String APP_ID_PROPERY = "app_id";
	private static final String APP_KEY_PROPERY = "client_key";
	private static final String API_SERVER_PROPERY = "api_server";

	private static final String LOCATION_DISABLE = "disable_sdk_location";
	private static final String LOCATION_ENABLE_GPS = "enable_gps";
	private static final String LOCATION_IN_BACKGROUND = "location_in_background";
	private static final String LOCATION_UPDATE_TIME = "location_update_time";
	private static final String LOCATION_UPDATE_DISTANCE = "location_update_distance";

	private static final String ENABLE_PUSH = "enable_push";

	/**
	 * Null or any text other than "true" in any case gives false.
	 */
	private static boolean convertToBoolean(String param) {
		return param == null ? false : Boolean.parseBoolean(param);
	}

	/**
	 * Null gives 0, "30" gives 30, and text that does not parse, such as "abc", gives 100.
	 */
	private static int convertToInt(String param) {
		try {
			int i = param == null ? 0 : Integer.parseInt(param);
			return i;
		} catch (NumberFormatException e) {

		}
		return 100;
	}

	private static long convertToLong(String param) {
		try {
			long i = param == null ? 0 : Long.parseLong(param);
			return i;
		} catch (NumberFormatException e) {

		}
		return 10*60;
	}

	/**
	 * A null context skips loading entirely.
	 */
	public static void loadDefaultProperties(Context context) {
		if (context != null) {
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open("r1connect.properties");
				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					String key;
					String value;
					String appId = null;
					String appKey = null;
					while ((line = reader.readLine()) != null) {
						// Only lines starting with "#" are skipped here; blank lines fail the
						// length check below.
						if (line.startsWith("#")) {
							continue;
						}
						// Keys are not trimmed, so "app_id = x" gives the key "app_id " and is
						// ignored, while values are trimmed. "a=b=c" splits into three parts and
						// "a=" into one, so both are skipped.
						String[] keys = line.split("=");
						if (keys.length == 2) {
							key = keys[0];
							if (keys[1] != null) {
								value = keys[1].trim();
								if (SENDER_ID_PROPERY.equals(key)) {
									// Temporary, so the sender id stays in memory and no database
									// row changes.
									R1PushConfig.getInstance(context).setSenderId(value, true);
								} else if (APP_ID_PROPERY.equals(key)) {
									// The emitter starts as soon as the line is read; the value is
									// also kept for the combined credential call.
									R1Emitter.getInstance().startWithEmitterId(context, value, true);
									appId = value;
								} else if (APP_KEY_PROPERY.equals(key)) {
									appKey = value;
								} else if (API_SERVER_PROPERY.equals(key)) {
									R1PushConfig.getInstance(context).setApiServer(value);
								} else if (LOCATION_DISABLE.equals(key)) {
									// Only the exact lower-case "true" stops location; the push
									// switch below ignores case.
									if("true".equals(value)) {
										// disable sdk location
										LocationPreferences.getLocationPreferences(context).stopAll(context);
									}
								} else if (LOCATION_ENABLE_GPS.equals(key)) {
									// true if gps enable
									LocationPreferences.getLocationPreferences(context).setEnableGPSLocation(convertToBoolean(value));
								} else if (LOCATION_IN_BACKGROUND.equals(key)) {
									// true. Location will be get in background
									LocationPreferences.getLocationPreferences(context).setBackgroundEnabled(convertToBoolean(value));
								} else if (LOCATION_UPDATE_TIME.equals(key)) {
									LocationPreferences.getLocationPreferences(context).setUpdateLocationTimeout(convertToInt(value));
								} else if (LOCATION_UPDATE_DISTANCE.equals(key)) {
									LocationPreferences.getLocationPreferences(context).setUpdateLocationDistance(convertToInt(value));
								} else if (ENABLE_PUSH.equals(key)) {
									// Values other than true or false leave the stored push
									// setting untouched.
									if ("true".equalsIgnoreCase(value)) {
										R1PushPreferences.getInstance(context).pushEnable();
									} else if ("false".equalsIgnoreCase(value)) {
										R1PushPreferences.getInstance(context).pushDisable();
									}
								}
							}
						}
					}
					// Applied once after all lines so the app id and key reach setCredentials
					// together whatever their order in the file. Being temporary, this neither
					// writes rows nor starts the service.
					if (appId != null || appKey != null) {
						R1PushConfig.getInstance(context).setCredentials(context, appId, appKey, true);
					}
				}
			} catch (Exception e) {
				// A missing asset lands here too, because open throws an IOException.
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
