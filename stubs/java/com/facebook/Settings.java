package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 3.x Settings (the SDK is a sign-in and ads service, not rebuilt):
 * the app-install report is accepted and dropped.
 */
public final class Settings {

	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
