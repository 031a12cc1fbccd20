/*
 * Builds and launches intents between screens, carrying over the extras of the current activity's
 * intent so state passes from screen to screen. Every intent built here gets
 * FLAG_ACTIVITY_NO_ANIMATION and FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the target is
 * brought to the top and the activities above it are cleared. The extra name constants are shared
 * keys for those intents.
 */
package com.drabeza.wp.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class IntentHelper {
	
	public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
	public static final String EXTRA_NEW_STATE = "holder_activity_new_state";
	public static final String EXTRA_FRIEND_NAME = "friend_name";
	public static final String EXTRA_FRIEND_INFO_IN_LIST = "fb_id_to_open";
	
	private IntentHelper() {
		super();
	}
	
	public static void forwardIntent(Intent intentSource, Intent intentTarget){
		// Nothing is copied when either intent is null or the source has no extras; otherwise the
		// source extras are merged into the target, overwriting keys it already holds.
		if(intentSource != null && intentTarget != null && intentSource.getExtras() != null){			
			intentTarget.putExtras(intentSource);
		}
	}

	/**
	 * Does the same setup as goToActivity but returns the intent without starting it; activity
	 * must not be null.
	 */
	public static Intent getBasicIntent(Activity activity, Class<?> cls){
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		forwardIntent(activity.getIntent(), intent);
		
		return intent;
	}
	
	public static void goToActivity(SherlockFragmentActivity currentActivity, Class<?> goTo, Pair<String, String>... extras){
		if (currentActivity != null && goTo != null) {
			final Intent intent = new Intent(currentActivity, goTo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forwardIntent(currentActivity.getIntent(), intent);
			// Applied after forwarding, so a pair overrides a forwarded extra, and a pair with a
			// null second drops that key; for example ("friend_name", null) removes a forwarded
			// friend name.
			for (Pair<String, String> extra : extras) {
				if (extra.second == null) {
					intent.removeExtra(extra.first);
				} else {
					intent.putExtra(extra.first, extra.second);
				}
			}
			currentActivity.startActivity(intent);
		}
	}
	
	public static void goToActivity(SherlockPreferenceActivity currentActivity, Class<?> goTo){
		if (currentActivity != null && goTo != null) {
			final Intent intent = new Intent(currentActivity, goTo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forwardIntent(currentActivity.getIntent(), intent);
			currentActivity.startActivity(intent);
		}
	}
	
	public static void goToActivity(SherlockActivity currentActivity, Class<?> goTo){
		if (currentActivity != null && goTo != null) {
			final Intent intent = new Intent(currentActivity, goTo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forwardIntent(currentActivity.getIntent(), intent);
			currentActivity.startActivity(intent);
		}
	}
}
