package com.drabeza.hermes.sdk.impl.util.tracker;

import android.content.Context;

import com.drabeza.hermes.sdk.impl.controller.TrackEventController;

/**
 * Logs the screen that calls it as a track event.
 */
public class TrackerAgent {

	/**
	 * Sends the class name of the given context (the screen) on a new thread and returns at once.
	 */
	public static void logEvent(final Context context) {
		final String screen = context.getClass().getSimpleName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				TrackEventController.trackEvent(context, screen);
			}
		}).start();
	}
}
