/*
 * Tracks the device location through one shared instance. getLocation registers listeners for the
 * GPS and network providers; network registration is deferred 10 seconds when GPS is also
 * registered. Each fix passes through checkNewLocation, and accepted fixes go to the last
 * LocationResult passed in. updateLocation passes an internal result that saves the fix to the
 * parameter database as "longitude,latitude". init records whether either location permission was
 * granted. isLocationAvailable and getLocation do nothing while neither permission is granted.
 */
package com.valdedex.emitter.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;
import com.valdedex.emitter.push.R1Push;

/**
 * Singleton for helping user determine his/her location.
 * 
 * 
 */
public class LocationHelper {

	/**
	 * Both provider listeners are instances of this class, so GPS and network fixes share one
	 * acceptance filter and one last location.
	 */
	private class LocationListenerImpl implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (checkNewLocation(location)) {
				// The timestamp advances only for fixes that checkNewLocation accepts.
				lastLocationUpdate = System.currentTimeMillis();
				if (locationListener != null && location != null)
					locationListener.gotLocation(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public static interface LocationResult {
		public void gotLocation(Location location);
	}

	/**
	 * Delay in milliseconds between GPS registration and network registration.
	 */
	public static final int NETWORK_LOCATION_UPDATE_DELAY = 10000;

	private static LocationHelper locationHelper = new LocationHelper();

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static final int DELAY_MILLIS = 1000 * 60 * 1;

	/**
	 * Every non-null context replaces the stored application context, while init runs only on the
	 * first call.
	 */
	public static LocationHelper getLocationHelper(Context context) {
		if (context != null && locationHelper != null) {
			locationHelper.applicationContext = context.getApplicationContext();
		}
		if (locationHelper != null && !locationHelper.isInited()) {
			locationHelper.init(locationHelper.applicationContext);
		}
		return locationHelper;
	}

	private LocationManager lm;

	private LocationResult locationResult;

	private boolean inited;
	private LocationHelper.LocationResult locationListener;

	private Location lastLocation;

	private Context applicationContext;

	private long lastLocationUpdate;

	private boolean locationUpdateStarted;

	private boolean locationDisabled;

	private final String PERMISSION_COARCE = "android.permission.ACCESS_COARSE_LOCATION";
	private final String PERMISSION_FINE = "android.permission.ACCESS_FINE_LOCATION";

	boolean gpsEnabled = false;
	boolean networkEnabled = false;

	private final LocationListener locationListenerNetwork = new LocationListenerImpl();

	LocationListener locationListenerGps = new LocationListenerImpl();

	private LocationHelper() {
		locationResult = new LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					try {
						setLastLocation(location);
					} catch (Exception e) {

					}
				}
			}
		};
	}

	/**
	 * Accepts a fix and stores it as lastLocation when it is more than two minutes newer, or
	 * within two minutes and either more accurate or newer and at most 200 m less accurate; fixes
	 * more than two minutes older are rejected. Example: last fix at t=0 with 50 m accuracy, new
	 * fix at t=60000 with 120 m accuracy; the time delta is not over 120000, the accuracy delta is
	 * 70, and the fix is newer, so it is accepted.
	 */
	private boolean checkNewLocation(Location location) {
		boolean res = false;
		if (lastLocation == null) {
			if (location != null) {
				res = true;
				lastLocation = location;
			}
		} else {
			long timeDelta = location.getTime() - lastLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				res = true;
				lastLocation = location;
			} else if (isSignificantlyOlder) {

			} else {
				// The int cast truncates, so an accuracy difference of 0.5 m counts as 0, and such
				// a fix is accepted only if it is newer.
				int accuracyDelta = (int) (location.getAccuracy() - lastLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				if (isMoreAccurate) {
					res = true;
					lastLocation = location;
				} else if (isNewer && !isLessAccurate) {
					res = true;
					lastLocation = location;
				} else if (isNewer && !isSignificantlyLessAccurate) {
					res = true;
					lastLocation = location;
				}
			}
		}
		return res;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Replaces the current result listener on every call. Returns false only when location is
	 * available but neither provider remains usable after the GPS preference is applied. Returns
	 * true without registering anything when location is unavailable.
	 */
	public boolean getLocation(final Context context, final LocationResult result) {
		locationListener = result;
		if (isLocationAvailable(context)) {
			if (lm == null) {
				lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			}

			// The GPS preference overrides the GPS state that isLocationAvailable just read, so
			// GPS is skipped unless it is explicitly enabled.
			if (LocationPreferences.getLocationPreferences(context)
					.isEnableGPSLocation()) {
				try {
					gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
			} else {
				gpsEnabled = false;
			}

			try {
				networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}

			if (!gpsEnabled && !networkEnabled) {
				return false;
			}

			int delay = 0;

			if (gpsEnabled) {
				// The timeout is in seconds and is converted to milliseconds; the defaults give
				// 600000 ms and a 100 m minimum distance.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationPreferences
						.getLocationPreferences(context).getUpdateLocationTimeout() * 1000,
						LocationPreferences.getLocationPreferences(context)
								.getUpdateLocationDistance(), locationListenerGps);
				delay = LocationHelper.NETWORK_LOCATION_UPDATE_DELAY;
			}
			if (networkEnabled) {
				// The network request runs later through R1Push, with a delay of 0 when GPS was
				// not registered.
				R1Push.getInstance(context).delay(new Runnable() {
					@Override
					public void run() {
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								LocationPreferences.getLocationPreferences(context)
										.getUpdateLocationTimeout() * 1000,
								LocationPreferences.getLocationPreferences(context)
										.getUpdateLocationDistance(),
								locationListenerNetwork);
					}
				}, delay);
			}

		}
		return true;
	}

	/**
	 * Once set, locationDisabled is never cleared, so a later grant of the permission takes effect
	 * only in a new process.
	 */
	public void init(Context context) {
		if (applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}

		int coarcePermission = context
				.checkCallingOrSelfPermission(PERMISSION_COARCE);
		int finePermission = context.checkCallingOrSelfPermission(PERMISSION_FINE);

		if (coarcePermission != PackageManager.PERMISSION_GRANTED
				&& finePermission != PackageManager.PERMISSION_GRANTED) {
			locationDisabled = true;
		}
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public boolean isLocationAvailable(final Context context) {
		boolean result = false;

		if (!locationDisabled) {
			if (lm == null) {
				lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			}

			try {
				gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
			}
			try {
				networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}

			if (gpsEnabled || networkEnabled) {
				result = true;
			}
		}
		return result;
	}

	public boolean isLocationUpdateStarted() {
		return locationUpdateStarted;
	}

	public void resetUpdateStarted() {
		locationUpdateStarted = false;
	}

	/**
	 * Saves the fix under the parameter name "location", reusing the existing row if one is found,
	 * with longitude first (for example "13.4,52.5"). Changed is set to true so the row is marked
	 * as changed.
	 */
	public synchronized void setLastLocation(Location location) {
		lastLocation = location;
		R1PushDBParameter db = R1PushDBParameter.getMobileConnectDBParameter(
				R1PushDBHelper.getDBHelper(applicationContext), "parameter_name=?",
				new String[] { "location" }, 0);
		if (null == db) {
			db = new R1PushDBParameter();
		}
		db.setParameterName("location");
		db.setParameterValue(location.getLongitude() + "," + location.getLatitude());
		db.setChanged(true);
		db.insertOrUpdate(R1PushDBHelper.getDBHelper(applicationContext));
	}

	public void startUpdates(Context context) {

		// After stopAll nothing restarts. The started flag blocks repeated starts until
		// stopUpdates or resetUpdateStarted clears it.
		if (LocationPreferences.getLocationPreferences(context).isSDKLocationOn()) {
			if (context != null && !locationUpdateStarted) {
				if (!isInited()) {
					init(context);
				}
				R1Push.getInstance(context).startUpdateLocations(context);
				locationUpdateStarted = true;
			}
		}
	}

	/**
	 * Removes only the GPS listener; network updates continue.
	 */
	public void stopGPS() {
		if (lm != null) {
			lm.removeUpdates(locationListenerGps);
		}
	}

	public void stopUpdates() {
		if (lm != null) {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		}
		locationUpdateStarted = false;
	}

	/**
	 * Uses the internal result, so accepted fixes are saved to the database; this needs
	 * applicationContext to have been set.
	 */
	public void updateLocation() {
		getLocation(applicationContext, locationResult);
	}
}
