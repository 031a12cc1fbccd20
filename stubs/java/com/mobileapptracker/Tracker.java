package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MobileAppTracker install-referrer receiver, which can't be had here: it takes
 * the broadcast and drops it.
 */
public class Tracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
