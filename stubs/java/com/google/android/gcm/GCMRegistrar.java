package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the old GCM client library's registrar (gcm.jar, not served) and for the push
 * service behind it: registering gives a new registration id, sent to the app the way the push
 * service answers (a REGISTRATION broadcast), and the id is kept in the library's preferences.
 */
public final class GCMRegistrar {

	public static final String INTENT_FROM_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check: this push service needs no Google services on the device. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the app's manifest declares the receiver that gets the answers. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION);
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		answer.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.sendBroadcast(answer);
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}
}
