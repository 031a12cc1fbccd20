package com.drabeza.hermes.sdk.impl.util.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * An open, app-kept device id: the ANDROID_ID where the device has a usable one, else a random
 * 64-bit hex id, stored on first sync and kept from then on.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";

	private static final String PREF_KEY = "openudid";

	/** The ANDROID_ID that many devices of one model share. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static String openUDID;

	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PREF_KEY, null);
		if (openUDID == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() >= 15 && !SHARED_ANDROID_ID.equals(androidId)) {
				openUDID = androidId;
			} else {
				openUDID = Long.toHexString(new SecureRandom().nextLong());
			}
			prefs.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
