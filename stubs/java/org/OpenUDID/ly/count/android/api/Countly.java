// Stand-in for the old Countly Android SDK (analytics, not served under this package): accepts
// the calls that the app makes and drops them.
package org.OpenUDID.ly.count.android.api;

import android.content.Context;

import java.util.Map;

public class Countly {

	private static final Countly instance = new Countly();

	public static Countly sharedInstance() {
		return instance;
	}

	public void init(Context context, String serverURL, String appKey) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void recordEvent(String key, int count) {
	}

	public void recordEvent(String key, Map<String, String> segmentation, int count) {
	}
}
