/*
 * Runs one Wi-Fi scan per start. When a scanned access point matches a cached pass, it broadcasts
 * NEARBY_PASSES_FOUND for ScreenOnService's receiver to act on. onStartCommand first checks the
 * on/off preference and the current connection. It then holds a scan-only Wi-Fi lock while Scanner
 * runs for up to 20 seconds. Every scan callback releases that lock and stops the service.
 * findPassInScanResultAndNotify throttles the broadcast per SSID through a timestamp kept in the
 * "WIFIPASS" shared preferences.
 */
package com.drabeza.wp.background;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.ui.LauncherActivity;
import com.drabeza.wp.wifiengine.ScanResultCallback;
import com.drabeza.wp.wifiengine.Scanner;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

/**
 * Service created to find nearby passes. It scans the networks and checks if it
 * has a pass nearby. If it finds a pass that can be notified, it broadcasts
 * NEARBY_PASSES_FOUND. In any case it stops itself after the scan.
 * 
 */
public class NearbyPassesFinderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogWifiPass.debug(this, "WifiService onDestroy()...");
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogWifiPass.trace(this, "WifiService onCreate()...");
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		LogWifiPass.info(this, "Starting WifiService...");
		
		// The preference defaults to true, so scans run until the user turns it off.
		boolean serviceOn = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("PREF_SERVICE_ON", true);

		if (!serviceOn) {
			
			LogWifiPass.info(this, "Background: service is OFF");
			
			stopSelf();
		} else if (isConnected()) {
			
			LogWifiPass.info(this, "Background: it is already connected");
			
			stopSelf();
		} else {
			Scanner wifiEngine = WifiPass.getInstance().getWifiEngine();
			
			final WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			
			// This lock is paired with the release in releaseWifi, which each of the three
			// callbacks reaches.
			final WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY,
                    "WIFI_ENGINE_V49_LOCK");
			
			wifiLock.acquire();
			
			LogWifiPass.debug(this, "Background: Starting scan...");
			
			// startScan returns at once, and the service stays alive until a callback fires.
			wifiEngine.startScan(20000, new ScanResultCallback() {

				@Override
				public void lastScanDone(List<ScanResult> scanResult) {
					LogWifiPass.debug(this, String.format("Background: Scan done with %d results. Trying to find passes in this scan...", scanResult.size()));
					
					// Passes are looked up only after a completed scan; a timeout or an error
					// skips the lookup, even when partial results exist.
					findPassInScanResultAndNotify(scanResult);
					releaseWifi();
				}
				
				@Override
				public void scanTimeout(List<ScanResult> lastScanResultIfAny) {
					LogWifiPass.error(this, "scan timeout on nearby passes finder service");
					releaseWifi();
				}
				
				@Override
				public void error(String message) {
					LogWifiPass.error(this, message);
					releaseWifi();
				}
				
				// This is the shared exit for every callback: anything thrown by release is
				// logged, so stopSelf is still reached.
				private void releaseWifi() {
					try {
						wifiLock.release();
					} catch (Throwable ex) {
						LogWifiPass.error(NearbyPassesFinderService.this, ex);
					}
					stopSelf();
				}
				
			});
			
		}
		LogWifiPass.trace(this, "WifiService before return on onStartCommand(...)");
		// START_NOT_STICKY: a service killed mid-scan is not restarted, and the next explicit
		// start begins a fresh scan.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Check if can notify and verify if is time to publish the notification.
	 */
	private void findPassInScanResultAndNotify(List<ScanResult> scanResults) {

		String name = "";
		String ssid = "";
		boolean wifiNear = false;
		boolean found = false;
		// The loop stops at the first result whose BSSID maps to any cached pass; the first pass
		// of that list supplies the name and SSID used below.
		for (int i = 0; i < scanResults.size() && !found; i++) {
			ScanResult result = scanResults.get(i);
			List<Pass> pass = WifiPass.getInstance().getLocalData()
					.getCachedPasses().getPasses(result.BSSID);
			if (pass.size() > 0) {
				wifiNear = true;
				name = pass.get(0).getName();
				ssid = pass.get(0).getSsid();
				found = true;
			}
		}

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// getConfiguredNetworks can return null, for example while Wi-Fi is off; alreadyConfigured
		// then stays false.
		List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();

		boolean alreadyConfigured = false;
		// Checking if the wifi is already configured
		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				if (WifiUtilities.filterSsid(configuration) != null
						&& WifiUtilities.filterSsid(configuration).equals(ssid)) {
					alreadyConfigured = true;
					break;
				}
			}
		}
		// Checking the time since the last notification for the same pass
		SharedPreferences preferences = getSharedPreferences("WIFIPASS", 0);
		// There is one timestamp per SSID, so passes that share an SSID share a throttle.
		String key = String.format("%s.notify_last_update", ssid);
		long timeLastNotificationWifi = preferences.getLong(key, 0);
		// This counts whole hours, rounded down: 5,400,000 ms gives 1. A key never written
		// defaults to 0, which yields the hours since the epoch and clears any interval.
		int diffTimeHours = (int) ((System.currentTimeMillis() - timeLastNotificationWifi) / (1000 * 60 * 60));

		// The first true check wins, in this order: UI open, network already saved, no matching
		// pass, interval not elapsed. Only when all four fail is the broadcast sent.
		if (WifiPass.isUIVisible()) {
			LogWifiPass.debug(this, "Background: UI is visible, the app is open");
		} else if (alreadyConfigured) {
			LogWifiPass.debug(this, "Background: Wifi already configured and enabled");
		} else if (!wifiNear) {
			LogWifiPass.debug(this, "Background: No wifiscan nearby.");
		} else if (diffTimeHours <= getResources().getInteger(
				R.integer.interval_send_notification)) {
			// Because the test uses <=, the gap must exceed the interval: with an interval of 6, a
			// gap of 6 h 59 min (6 whole hours) is still too early.
			LogWifiPass.debug(this, String.format("Background: Too early to notify to %s", ssid));
		} else {

			LogWifiPass.info(this, String.format("Background: Will notify to %s", ssid));

			String tickerText = getString(
					R.string.service_find_near_pass_around_you_ticker, name);

			String textNotification = getString(
					R.string.service_find_near_pass_around_you_message, ssid);

			String title = getString(
					R.string.service_find_near_pass_around_you_title, name);

			Intent intent = new Intent(this, LauncherActivity.class);
			intent.putExtra("notification_type",
					NotificationType.NEARBY.toString());

			// The pending intent built here is not stored; the time of this notification is
			// recorded under key so later runs can check the interval.
			PendingIntent.getActivity(this, 0, intent, 0);
			// commit writes synchronously, so the timestamp is stored before the broadcast goes
			// out.
			preferences.edit().putLong(key, System.currentTimeMillis()).commit();

			Intent intentBroadCast = new Intent(
					ScreenOnService.NEARBY_PASSES_FOUND);
			// ScreenOnService's receiver handles this action like a screen-on event: it rescans
			// and may open the popup.
			sendBroadcast(intentBroadCast);
		}
	}

	private boolean isConnected() {
		return WifiUtilities.isConnected(this);
	}
}
