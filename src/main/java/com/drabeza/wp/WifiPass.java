/*
 * Application subclass that publishes itself as a static singleton in onCreate and builds the
 * shared local data, WiFi scanner, server client, Foursquare API and controllers that other code
 * reaches through getInstance(). A counter of visible UI parts drives background location: the
 * first visible part restarts retrieval and the last hidden part aborts it. getBestLocation falls
 * back from the in-memory fix, to the retriever's last best fix, to coordinates persisted in
 * default shared preferences as microdegrees. setupAlarms and cancelAlarms manage one repeating
 * alarm that starts the nearby passes finder service.
 */
package com.drabeza.wp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.drabeza.wp.background.NearbyPassesFinderService;
import com.drabeza.wp.background.ScreenOnService;
import com.drabeza.wp.bo.NotificationController;
import com.drabeza.wp.bo.PassesController;
import com.drabeza.wp.bo.UserController;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.handling.WifiPassLocalData;
import com.drabeza.wp.io.fsqr.FoursquareAPI;
import com.drabeza.wp.io.geolocation.LocationRetriever;
import com.drabeza.wp.io.wpserver.Server;
import com.drabeza.wp.util.Callback;
import com.drabeza.wp.wifiengine.Scanner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiPass extends Application {

	/**
	 * Null until onCreate runs, so getInstance() returns null before the application is created.
	 */
	private static WifiPass instance;

	public static WifiPass getInstance() {
		return instance;
	}

	/**
	 * Request code shared by cancelAlarms and setupAlarms so both build a matching PendingIntent
	 * and the cancel hits the scheduled alarm.
	 */
	private static final int SCAN_SERVICE_ID = 234872348;
	/**
	 * Number of visible UI parts; setUIVisible(true) and setUIVisible(false) calls are expected to
	 * come in pairs.
	 */
	private static final AtomicInteger FRAGMENT_VISIBLE = new AtomicInteger(0);
	public static void setUIVisible(boolean isVisible) {
		if(isVisible) {
			/* UI visible again. Start again the location retrieving that was stopped in background */
			if(FRAGMENT_VISIBLE.incrementAndGet() == 1 && WifiPass.getInstance().locationRetriever != null) {
				WifiPass.getInstance().startRetrievingPosition();
			}
		}
		else {
			FRAGMENT_VISIBLE.decrementAndGet();
			if(FRAGMENT_VISIBLE.get() <= 0) {
				/* No UI visible. Stop retrieving the user location in background */
				LocationRetriever lr = WifiPass.getInstance().locationRetriever;
				
				if(lr != null) {
					LogWifiPass.info(WifiPass.getInstance(), "Stop to getting user location in background...");
					lr.abort();
				}
			}
		}
	}
	public static boolean isUIVisible() { return FRAGMENT_VISIBLE.get() > 0; }
	
	/**
	 * Set from the package's debuggable flag in createPackageInfoCache; stays false if the package
	 * lookup fails.
	 */
	private final AtomicBoolean isDebugMode = new AtomicBoolean(false);
	
	private Scanner wifiEngine;
	private WifiPassLocalData localData;
	private PassesController passesController;
	private UserController userController;
	private FoursquareAPI foursquare;

	/**
	 * Latest fix delivered to the retriever callback; the first source read by getBestLocation.
	 */
	private Location bestLocation;
	private LocationRetriever locationRetriever;

	public Pair<String, String> getVersionCached() {
		return versionCached;
	}
	/**
	 * Pair of (versionCode as text, versionName); stays null if the package lookup fails.
	 */
	private Pair<String, String> versionCached;

	public boolean isDebugMode() {
		return isDebugMode.get();
	}

	private Server server;
	public Server getServer() { return server; }

	@Override
	public void onCreate() {
		super.onCreate();

		WifiPass.instance = this;
		
		// Must run before the debug check below, since it sets isDebugMode; otherwise trace
		// logging would always be turned off.
		createPackageInfoCache();

		if(!this.isDebugMode()) {
			LogWifiPass.turnOffTrace();
		}

		LogWifiPass.info(this, "Starting WifiPass...");

		localData = new WifiPassLocalData(this);
		wifiEngine = new Scanner(this);
		server = new Server(this);
		foursquare = new FoursquareAPI(this);
		// Built after localData and server because both controllers receive them.
		passesController = new PassesController(localData);
		userController = new UserController(localData, server);
	}

	public void startRetrievingPosition() {
		/* Start obtaining user position in background */
		LocationRetriever oldRetriever = locationRetriever;
		// Aborts the previous retriever before a new one replaces it in the field.
		if(oldRetriever != null) {
			oldRetriever.abort();
		}

		LocationRetriever lr = new LocationRetriever(this, getResources().getInteger(R.integer.retrieve_location_timeout_background_first_time),
				new Callback<Location>() {
			@Override public void callback(Location best, Throwable t) {
				// With no fix from the retriever, uses the last known location of the provider
				// chosen by empty Criteria, enabled or not.
				if(best == null) {
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

					Criteria criteria = new Criteria();
					String provider = locationManager.getBestProvider(criteria, false);

					best = locationManager.getLastKnownLocation(provider);
				}
				if(best != null) {
					bestLocation = best;
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(WifiPass.this);
					// Stored as truncated microdegrees, e.g. latitude 40.4168 becomes 40416800.
					sharedPref.edit().putLong("LAST_GOOD_POSITION_LAT", (long) (best.getLatitude() * 1E6) ).
					putLong("LAST_GOOD_POSITION_LON", (long) (best.getLongitude() * 1E6) ).commit();
				}
			}
		});

		LogWifiPass.info(WifiPass.getInstance(), "Start to getting user location in background...");
		lr.startRetrievingPosition();
		// Assigned after starting; setUIVisible and getBestLocation read this field.
		this.locationRetriever = lr;
	}

	public Location getBestLocation() {
		Location result = bestLocation;
		
		if(result == null && this.locationRetriever != null) {
			result = this.locationRetriever.getLastBestLocation();
		}
		
		if(result == null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Pass.NO_LOCATION is the sentinel default, and both coordinates must differ from it
			// to build a location.
			long lat = sharedPref.getLong("LAST_GOOD_POSITION_LAT", Pass.NO_LOCATION.longValue());
			long lon = sharedPref.getLong("LAST_GOOD_POSITION_LON", Pass.NO_LOCATION.longValue());

			if(lat != Pass.NO_LOCATION.longValue() && lon != Pass.NO_LOCATION.longValue()) {
				// Converts microdegrees back to degrees, e.g. 40416800 becomes 40.4168, with fixed
				// accuracy 100 and bearing 45.
				GeoPoint newCurrent = new GeoPoint((int) lat, (int) lon);
				result = new Location("reverseGeocoded");
				result.setLatitude(newCurrent.getLatitudeE6()/1E6);
				result.setLongitude(newCurrent.getLongitudeE6()/1E6);
				result.setAccuracy(100);
				result.setBearing(45);
			}
		}
		
		return result;
	}

	@Override
	public void onTerminate() {
		getLocalData().getDatabaseSQL().close();
		super.onTerminate();
	}

	private void createPackageInfoCache() {
		try {
			// Looks up the package named after this class's Java package to read its flags and
			// version.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getClass().getPackage().getName(), 0);
			isDebugMode.set((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			versionCached = new Pair<String, String>(String.valueOf(packageInfo.versionCode), packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogWifiPass.wtf(this, e);
		}
	}

	public Scanner getWifiEngine() {
		return wifiEngine;
	}

	public WifiPassLocalData getLocalData() {
		return localData;
	}

	public PassesController getPassesController() {
		return passesController;
	}
	
	/**
	 * Unlike the other getters, returns a new controller on every call.
	 */
	public NotificationController getNotificationController() {
		return new NotificationController(localData, server);
	}

	public UserController getUserController() {
		return userController;
	}

	public FoursquareAPI getFoursquare() {
		return foursquare;
	}

	public void cancelAlarms(Context ctx) {
		LogWifiPass.debug(this, "Canceling alarms...");

		AlarmManager am = (AlarmManager) ctx.getSystemService( Context.ALARM_SERVICE);
		// Flags 0 and the same request code and intent as setupAlarms, so this PendingIntent
		// matches the scheduled one.
		PendingIntent wifiService = PendingIntent.getService(ctx, SCAN_SERVICE_ID,
				new Intent(ctx, NearbyPassesFinderService.class), 0);

		am.cancel(wifiService);
	}

	public void setupAlarms(Context ctx) {
		// Cancels first, so rescheduling replaces any earlier alarm instead of adding one.
		cancelAlarms(ctx);

		boolean canStart = true;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				
		// Service mode counts as on when the preference was never set.
		boolean serviceOn = sharedPref.getBoolean("PREF_SERVICE_ON", 
				true);

		if(!serviceOn) { canStart = false; LogWifiPass.info(this, "I will NOT register the WifiService & UploadNetworksService on Alarm because service mode is OFF"); }

		if(canStart) {
			try {
				// Preference holds minutes as text, e.g. "15" gives 15 * 60 * 1000 = 900000 ms; a
				// non-numeric value throws NumberFormatException and no alarm is set.
				long scanInterval = Integer.valueOf(sharedPref.getString(
						"PREF_UPDATE_INTERVAL", getString(R.string.scan_interval_default_min))).intValue();
				scanInterval *= 60;
				scanInterval *= 1000;

				LogWifiPass.info(this, String.format("Registering WifiService & UploadNetworksService on Alarm. Interval: %d", scanInterval));

				// Inexact repeating alarm that starts the nearby passes finder service

				AlarmManager am = (AlarmManager) ctx.getSystemService( Context.ALARM_SERVICE);
				PendingIntent wifiService = PendingIntent.getService(ctx, SCAN_SERVICE_ID,
						new Intent(ctx, NearbyPassesFinderService.class), 0);

				// First run comes half an interval from now (450000 ms for 15 minutes), then
				// repeats inexactly, waking the device.
				am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + scanInterval / 2, scanInterval, wifiService);

			} catch (NumberFormatException nfe) {
				LogWifiPass.wtf("Corrupted settings?", nfe);
			}
		}
	}
	
	/* Called when the device boots and when the application is opened */
	public void onBootAndAppOpening() {
		startService(new Intent(this, ScreenOnService.class));
	}
	
}
