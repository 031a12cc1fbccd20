/*
 * Tracks, in static fields shared across the process, whether an activity is in the foreground and
 * which one resumed last.
 */
package com.drabeza.admovilesdk.api;

import android.app.Application;

public class VisibilityControl extends Application {
	
	private static boolean activityVisible = false;
	private static Object mCurrentActivity;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed(Object activity) {
		activityVisible = true;
		mCurrentActivity = activity;
	}

	/**
	 * A pause from any activity other than the last one resumed is ignored, so visibility stays
	 * true during a switch between activities.
	 */
	public static void activityPaused(Object activity) {
		if(activity == mCurrentActivity) {
			activityVisible = false;
		}
	}
	
	public static Object getCurrentActivity() {
		return mCurrentActivity;
	}
	
	public static void setCurrentActivity(Object activity) {
		mCurrentActivity = activity;
	}


}
