// Stand-in for the old Countly Android SDK (analytics, not served under this package): accepts
// the calls that the app makes and drops the data; it counts the started screens only, so a test
// can tell whether a session runs.
package org.OpenUDID.ly.count.android.api;

import android.content.Context;

import java.util.Map;

public class Countly {

	private static final Countly instance = new Countly();

	private int activityCount;

	public static Countly sharedInstance() {
		return instance;
	}

	public void init(Context context, String serverURL, String appKey) {
	}

	public synchronized void onStart() {
		activityCount++;
	}

	public synchronized void onStop() {
		if (activityCount > 0) {
			activityCount--;
		}
	}

	public synchronized int getActivityCount() {
		return activityCount;
	}

	public void recordEvent(String key, int count) {
	}

	public void recordEvent(String key, Map<String, String> segmentation, int count) {
	}
}
