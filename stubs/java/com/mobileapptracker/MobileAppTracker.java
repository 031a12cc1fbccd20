package com.mobileapptracker;

/**
 * Stand-in for the MobileAppTracker (MAT) analytics SDK, which can't be had here: it takes the
 * tracked purchase and drops it.
 */
public class MobileAppTracker {

	public void trackAction(String eventName, double revenue, String currency, String purchaseData, String signature) {
	}
}
