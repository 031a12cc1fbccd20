// Stand-in for Crashlytics (crash reporting, not served): accepts the reports and drops them.
package com.crashlytics.android;

public final class Crashlytics {

	private Crashlytics() {
	}

	public static void logException(Throwable throwable) {
	}
}
