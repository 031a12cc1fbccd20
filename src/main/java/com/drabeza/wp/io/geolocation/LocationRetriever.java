/*
 * Produces one device location for a callback by racing a timeout against the platform location
 * providers. The constructor must run on the main thread; it builds a timer and a listener.
 * startRetrievingPosition starts the timer, then tries recent last-known GPS and network fixes,
 * and otherwise registers the listener. A fix from either path goes through foundBestLocation,
 * while timer expiry goes straight to returnBestLocation. An AtomicBoolean in TimeoutThread lets
 * only the first of these deliver. bestLocation and oldBackupLocation are shared by the listener,
 * the timer thread and the caller.
 */
package com.drabeza.wp.io.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.util.Callback;
import com.drabeza.wp.util.Sleeper;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationRetriever {
	/**
	 * Divisor that turns SPEED_MAX_MOVING_KMH into the limit compared with Location.getSpeed: 5 /
	 * 1.6 gives 3.125.
	 */
	private static final float KMH_TO_MPS = 1.6f;
	private static final float SPEED_MAX_MOVING_KMH = 5f;
	private final TimeoutThread timeoutThread;
	/**
	 * Most accurate fix seen so far, or the fix passed to foundBestLocation; read when the result
	 * is delivered.
	 */
	private Location bestLocation;
	private final LocationListener locationListener;
	private final LocationManager locationManager;
	private final Context context;
	/**
	 * Fallback used by getLastBestLocation when bestLocation is null: the newer of the rejected
	 * last-known fixes, set only when a network last-known fix exists.
	 */
	private Location oldBackupLocation;
	private final Callback<Location> callback;

	public LocationRetriever(final Context context, final int maxTimeout,
			final Callback<Location> callback) {
		this.context = context;
		this.callback = callback;
		// Checked before anything is created, so a call from another thread throws without
		// creating a timer or touching the location service.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// This object must be created on main thread!
			final Class<LocationRetriever> locRetrieverClass = LocationRetriever.class;
			final String msg = "This function must be executed in main thread!";
			LogWifiPass.error(locRetrieverClass, msg);
			throw new RuntimeException(msg);
		}
		// Creates a time counter.
		timeoutThread = new TimeoutThread(maxTimeout, callback);
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		locationListener = new LocationListener() {

			public void onProviderDisabled(final String provider) {
				LogWifiPass.debug(this, String.format(
						"Provider is disabled: %s", provider));

			}

			public void onProviderEnabled(final String provider) {
				LogWifiPass.debug(this, String.format(
						"Provider is enabled: %s", provider));

			}

			public void onStatusChanged(final String provider,
					final int status, final Bundle extras) {
				LogWifiPass
						.debug(this,
								String.format("Provider %s changes its status"
										+ " to %d; extras: %s", provider,
										status, extras));

			}

			public void onLocationChanged(final Location location) {
				if (location == null) {
					return;
				}

				// Fixes without accuracy cannot be ranked, so they are dropped.
				if (!location.hasAccuracy()) {
					return;
				}

				// Only a fix strictly more accurate than the current best counts; with a 40 m
				// best, a 40 m fix is ignored and a 25 m fix passes.
				if (bestLocation == null
						|| location.getAccuracy() < bestLocation.getAccuracy()) {
					// At or under great_accur_accepted the search ends at once; above it the fix
					// is only kept as the candidate for a timeout.
					if (location.getAccuracy() <= context
							.getResources()
							.getInteger(R.integer.great_accur_accepted)) {
						// Nice accuracy, we're using it!
						foundBestLocation(location, timeoutThread, callback);
					} else {
						// We do not accept it, but maybe we can use it later!
						LogWifiPass.debug(this,
								String.format("Updating best position: %s",
										location));
						bestLocation = location;
					}
				}

			}

		};
	}

	/**
	 * Call at most once per instance: it starts the timer thread, and a Java thread cannot be
	 * started twice.
	 */
	public void startRetrievingPosition() {
		if (!WifiPass.isUIVisible()) {
			LogWifiPass
					.error(this,
							"The location retriever "
									+ "should never be called in background anymore.");
		}
		// The timer starts before any provider check, so the timeout covers the whole search.
		timeoutThread.startCountingTimeout();
		// Try to get GPS position first.
		final Location firstLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		final int goodAccurAccepted = context.getResources().getInteger(
				R.integer.good_accur_accepted);

		boolean found = false;
		final long now = System.currentTimeMillis();
		if (firstLocation != null) {
			// The GPS position exists.
			final long delta = now - firstLocation.getTime();
			long maxDeltaAccepted;

			// A fix reporting speed below 3.125 gets the max_delta_slow_ms age limit; a faster
			// fix, or one without speed, gets max_delta_fast_ms.
			if (firstLocation.hasSpeed()
					&& firstLocation.getSpeed() < SPEED_MAX_MOVING_KMH
							/ KMH_TO_MPS) {
				maxDeltaAccepted = context.getResources().getInteger(
						R.integer.max_delta_slow_ms);
			} else {
				maxDeltaAccepted = context.getResources().getInteger(
						R.integer.max_delta_fast_ms);
			}

			// Accepted only if younger than the chosen limit and within good_accur_accepted; a fix
			// 30000 ms old passes only if the limit exceeds 30000.
			if (delta < maxDeltaAccepted && firstLocation.hasAccuracy()
					&& firstLocation.getAccuracy() <= goodAccurAccepted) {
				// The GPS position is recent and accurate enough.
				LogWifiPass.debug(LocationRetriever.class, String.format(
						"The GPS position is recent and good enough: %s",
						firstLocation));
				foundBestLocation(firstLocation, timeoutThread, callback);
				found = true;
			} else {
				LogWifiPass.debug(LocationRetriever.class, String.format(
						"The GPS position is NOT good enough yet: %s."
								+ " max delta accepted: %d", firstLocation,
						maxDeltaAccepted));
			}
		}

		final Location secondLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (!found) {
			if (secondLocation != null) {
				// Check whether the Network position is good enough.
				final long delta = now - secondLocation.getTime();
				// The network fix has its own age limit, max_delta_wifi_ms, but the same accuracy
				// bar as GPS.
				if (delta < context.getResources().getInteger(
						R.integer.max_delta_wifi_ms)
						&& secondLocation.hasAccuracy()
						&& secondLocation.getAccuracy() <= goodAccurAccepted) {
					LogWifiPass.debug(LocationRetriever.class, String.format(
							"The Network position is recent and good enough: %s",
							secondLocation));
					foundBestLocation(secondLocation, timeoutThread, callback);
					found = true;
				} else {
					LogWifiPass.debug(LocationRetriever.class, String.format(
							"The Network position is NOT good enough yet: %s",
							secondLocation));
					// Keeps the newer rejected fix as fallback; on equal timestamps, or with no
					// GPS fix, the network one wins.
					if (firstLocation == null
							|| firstLocation.getTime() <= secondLocation
									.getTime()) {
						oldBackupLocation = secondLocation;
					} else {
						oldBackupLocation = firstLocation;
					}
				}
			}
		}

		if (!found) {
			LogWifiPass.debug(LocationRetriever.class, String.format(
					"Will listen for position... Best for now: %s",
					oldBackupLocation));
			// With network enabled it listens to network, and to GPS as well only while the UI is
			// visible; without network it falls back to GPS alone.
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// We will set up the network locator listener
				LogWifiPass.debug(LocationRetriever.class,
						"Requesting network provider position...");
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, context
								.getResources().getInteger(
										R.integer.position_min_time_ms),
						context.getResources().getInteger(
								R.integer.position_min_distance_meters),
						locationListener);
				if (WifiPass.isUIVisible()
						&& locationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					LogWifiPass
							.debug(LocationRetriever.class,
									"The app is visible, so getting the GPS position too...");
					locationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER,
									context.getResources().getInteger(
											R.integer.position_min_time_ms),
									context.getResources()
											.getInteger(
													R.integer.position_min_distance_meters),
									locationListener);
				} else {
					LogWifiPass
							.debug(LocationRetriever.class,
									"The app is not visible or not gps enabled"
											+ ", so we won't use GPS position...");
				}
			} else {
				// Network provider is not enable...
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					LogWifiPass
							.debug(LocationRetriever.class,
									"Network position is not available, "
											+ "getting gps position...");
					locationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER,
									context.getResources().getInteger(
											R.integer.position_min_time_ms),
									context.getResources()
											.getInteger(
													R.integer.position_min_distance_meters),
									locationListener);
				} else {
					// Really no providers...
					LogWifiPass.error(LocationRetriever.class,
							"There is no provider enabled.");
					// With no provider enabled the search ends now: bestLocation becomes null, so
					// the callback receives oldBackupLocation, which may also be null.
					foundBestLocation(null, timeoutThread, callback);
				}
			}
		}
	}

	/**
	 * Claims the timer flag first, so a timeout that has not yet fired will not deliver, then
	 * stops listener updates.
	 */
	public void abort() {
		timeoutThread.abort();
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Records the fix, then delivers it only if this call wins the flag in TimeoutThread.abort;
	 * after a timeout the fix is stored but not delivered.
	 */
	private void foundBestLocation(final Location location,
			final TimeoutThread timeoutThread,
			final Callback<Location> callback) {
		LogWifiPass.debug(LocationRetriever.this,
				String.format("Found best location: %s", location));
		bestLocation = location;
		if (timeoutThread.abort()) {
			returnBestLocation(callback);
		}
	}

	private void returnBestLocation(final Callback<Location> callback) {
		final Location lastBestLocation = getLastBestLocation();
		// Updates are removed before the callback, so the listener stops feeding fixes once a
		// result is out; the error argument is always null.
		locationManager.removeUpdates(locationListener);
		callback.callback(lastBestLocation, null);
	}

	/**
	 * Prefers bestLocation, else oldBackupLocation, so the result is null when neither was found.
	 */
	public Location getLastBestLocation() {
		Location bestLocation = this.bestLocation;
		if (bestLocation == null) {
			bestLocation = oldBackupLocation;
			LogWifiPass.warn(LocationRetriever.this, String
					.format("Returning this old location: %s", bestLocation));
		} else {
			LogWifiPass.debug(LocationRetriever.this, String.format(
					"Best location found: %s", bestLocation));
		}
		return bestLocation;
	}

	/**
	 * One-shot timer: whichever of expiry and abort flips timedOut first decides whether the timer
	 * thread delivers.
	 */
	private class TimeoutThread {
		private final AtomicBoolean timedOut = new AtomicBoolean(false);
		private final Thread thread;

		private TimeoutThread(final int maxTimeout,
				final Callback<Location> callback) {
			thread = new Thread(new Runnable() {

				public void run() {
					Sleeper.sleep(maxTimeout);
					// Winning the flag here means no fix was accepted in time, so the best
					// candidate so far is delivered from this thread.
					if (timedOut.compareAndSet(false, true)) {
						LogWifiPass.warn(LocationRetriever.this,
								"Location: timed out...");
						returnBestLocation(callback);
					}
				}
			});
		}

		public void startCountingTimeout() {
			thread.start();
		}

		/**
		 * True only for the first caller to flip timedOut; the timer thread is interrupted in
		 * every case.
		 */
		public boolean abort() {
			LogWifiPass.debug(LocationRetriever.this,
					"Location: aborting timeout control...");
			boolean result = true;
			result = timedOut.compareAndSet(false, result);
			thread.interrupt();
			return result;
		}
	}
}
