/*
 * Service that starts and stops location updates in response to two action intents. startService
 * sends the start action only while updates are not started. The start action calls
 * LocationHelper.startUpdates only when location is enabled in the push preferences and not
 * permanently stopped. The stop action removes both listeners and then stops the service. The
 * service cannot be bound and is not restarted after the system kills it.
 */
package com.valdedex.emitter.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valdedex.emitter.push.R1PushPreferences;

public class LocationService extends Service {

	private static final String LOCATION_UPDATES = "com.valdedex.mobileconnect.START_UPDATES";
	private static final String STOP_SERVICE = "com.valdedex.mobileconnect.STOP_SERVICE";

	public static void startService(final Context context) {
		if (context != null
				&& !LocationHelper.getLocationHelper(context).isLocationUpdateStarted()) {
			Intent intent = new Intent(context, LocationService.class);

			intent.setAction(LOCATION_UPDATES);

			context.startService(intent);
		}
	}

	/**
	 * Sends the stop action through startService, which creates the service if needed just to
	 * handle the stop.
	 */
	public static void stopService(final Context context) {
		if (context != null) {
			Intent intent = new Intent(context, LocationService.class);

			intent.setAction(STOP_SERVICE);

			context.startService(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing.
		if (intent != null) {
			String action = intent.getAction();

			if (STOP_SERVICE.equals(action)) {
				// Exceptions are swallowed so that stopSelf still runs.
				try {
					LocationHelper.getLocationHelper(LocationService.this).stopUpdates();
				} catch (Exception ex) {

				}
				stopSelf();
			} else if (LOCATION_UPDATES.equals(action)) {
				if(R1PushPreferences.getInstance(this).isLocationEnable()
						&& LocationPreferences.getLocationPreferences(this).isSDKLocationOn()){
				LocationHelper.getLocationHelper(LocationService.this).startUpdates(
						LocationService.this);
				}
			}
		}
		return START_NOT_STICKY;
	}
}
