package com.drabeza.wp.bo.locator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drabeza.wp.util.LogUtils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets one location per instance: a blocking call on a worker thread, with provider updates
 * registered on the main looper.
 */
public class Locator implements LocationListener {
	private final LocatorConfig config;
	/**
	 * Context to use
	 */
	private final Context context;

	/**
	 * Location Manager registers to get position updates
	 */
	private final LocationManager locationManager;

	/**
	 * Semaphore to manage blocking call
	 */
	private final Semaphore gettingPosition;

	/**
	 * Best location found for now
	 */
	private Location bestLocationSoFar;

	/**
	 * Whether this Locator was used to find a location
	 */
	private final AtomicBoolean used;

	public Locator(Context context, LocatorConfig config) {
		this.used = new AtomicBoolean(false);
		// Starts with no permits; only onLocationChanged releases one, to wake the waiting call
		// early.
		this.gettingPosition = new Semaphore(0);
		this.context = context;
		this.config = config;

		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * By default use the background requirement
	 */
	public Locator(Context context) {
		this(context, new DefaultBackgroundConfig(context));
	}

	/**
	 * @return The current location, getting it from Network, GPS, or null if it
	 *         was unable to find
	 */
	public Location discoverCurrentLocation() {
		// Stop if called from UI Thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			String error = "Locator: This function cannot be executed in main thread!";
			LogUtils.error(this, error);
			throw new RuntimeException(error);
		} else {
			// avoid re-use!
			if (!used.compareAndSet(false, true)) {
				// stop now!
				Location lastKnownLocation = getLastKnownLocation();
				LogUtils.error(this, "Locator: Locator is not reusable! Please create a new instance.");
				return lastKnownLocation;
			} else {
				Location bestLastLocation = getLastKnownLocation();

				// A good enough cached fix returns at once, without subscribing to any provider.
				if (config.isGoodEnough(bestLastLocation)) {
					LogUtils.debug(this, String.format("Locator: The last position is good enough: %s",
							new LocationFormatter(bestLastLocation)));

					// go ahead, return last
					return bestLastLocation;
				} else {
					// the last location is not good enough

					bestLocationSoFar = bestLastLocation;

					LogUtils.debug(
							this,
							String.format("Locator: Will listen for position... Best for now: %s",
									new LocationFormatter(bestLastLocation)));

					// Updates are requested and removed on the main looper, so listener callbacks
					// arrive on that thread, not the blocked one.
					Handler handler = new Handler(context.getMainLooper());
					Runnable updatePosition = new Runnable() {
						@Override
						public void run() {
							// Network Provider
							if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
								LogUtils.debug(this, "Locator: Requesting network provider position...");
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f,
										Locator.this);
							}

							// GPS Provider
							if (config.canUseGps() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								LogUtils.debug(this, "Locator: Getting the GPS position too...");
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f,
										Locator.this);
							}

						}
					};

					handler.post(updatePosition);

					try {
						// stop blocking if:
						// 1) timed out;
						// 2) a great location was found
						if (gettingPosition.tryAcquire(config.getTimeoutInMillis(), TimeUnit.MILLISECONDS)) {
							LogUtils.debug(this, String.format("Locator: A great position was found: %s",
									new LocationFormatter(bestLocationSoFar)));

						} else {
							if (config.stopOnGreatLocation()) {
								LogUtils.debug(this, String.format(
										"Locator: Timed out when getting position. Best location so far: %s", bestLocationSoFar));
							} else {
								LogUtils.debug(this, String.format(
										"Locator: Found a location after max time waiting: %s",
										new LocationFormatter(bestLocationSoFar)));
							}
						}
						// May still be null if no cached fix existed and no update arrived in
						// time.
						return bestLocationSoFar;
					} catch (InterruptedException e) {
						LogUtils.debug(this, "Locator: Getting location was interrupted.");
						return bestLocationSoFar;
					} finally {
						// unsubscribe to updates by using orig thread
						handler.post(new Runnable() {

							@Override
							public void run() {
								locationManager.removeUpdates(Locator.this);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * @return Get the best last known location between NETWORK_PROVIDER and
	 *         GPS_PROVIDER
	 */
	public Location getLastKnownLocation() {
		Location result = null;
		// Looks up the service again instead of reusing the field; result is the same manager
		// type.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location locationNetwork = !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? null
					: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location locationGPS = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? null
					: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (locationNetwork == null && locationGPS == null) {
				result = null;
			} else if (locationNetwork == null) {
				result = locationGPS;
			} else if (locationGPS == null) {
				result = locationNetwork;
			} else {
				// When both providers have a fix, the GPS one wins only if it is better by the
				// shared rules.
				if (isBetterLocation(locationGPS, locationNetwork)) {
					result = locationGPS;
				} else {
					result = locationNetwork;
				}
			}
		} catch (Throwable t) {
			result = null;
			LogUtils.error(String.format("Locator: Error when getting last known location: %s", t), t);
		}

		return result;
	}

	/**
	 * Decides whether a location is better than the current best one, using
	 * timeliness, accuracy and provider.
	 * 
	 * @param newLocation
	 * @param currentBestLocation
	 * @return true if and only if newLocation is better than currentBestLocation
	 */
	protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
		boolean result = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			result = true;
		} else {
			if (newLocation == null) {
				result = false;
			} else {
				// Check whether the new location fix is newer or older
				long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
				// With a 120000 ms interval, a fix taken 130000 ms later wins outright and one
				// taken 130000 ms earlier loses outright.
				boolean isSignificantlyNewer = timeDelta > config.getMinIntervalToBeNewerMs();
				boolean isSignificantlyOlder = timeDelta < -config.getMinIntervalToBeNewerMs();
				boolean isNewer = timeDelta > 0;

				if (isSignificantlyNewer) {
					result = true;
				} else if (isSignificantlyOlder) {
					result = false;
				} else {

					// Check whether the new location fix is more or less accurate
					int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					boolean isSignificantlyLessAccurate = accuracyDelta > config.getMinMetersToBeMoreAccurate();

					// Check if the old and new location are from the same
					// provider
					boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
							currentBestLocation.getProvider());

					// Determine location quality using a combination of
					// timeliness
					// and accuracy
					result = isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate
							&& isFromSameProvider;
				}
			}
		}

		return result;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		boolean result;
		// Two null providers count as the same.
		if (provider1 == null) {
			result = provider2 == null;
		} else {
			result = provider1.equals(provider2);
		}
		return result;
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtils.debug(this, String.format("Locator: Location changed: %s", new LocationFormatter(location)));
		// save location
		if (isBetterLocation(location, bestLocationSoFar)) {
			bestLocationSoFar = location;
		}

		// test if it is good
		if (config.stopOnGreatLocation()) {
			// Each great fix releases a permit, but only the first one matters to the single
			// waiting call.
			if (config.isGreat(location)) {
				LogUtils.debug(this, "Locator: This location is great! Stopping...");
				gettingPosition.release();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogUtils.debug(this,
				String.format("Locator: Provider %s changes its status to %d; extras: %s", provider, status, extras));
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogUtils.debug(this, String.format("Locator: Provider is enabled: %s", provider));
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogUtils.debug(this, String.format("Locator: Provider is disabled: %s", provider));
	}

}
