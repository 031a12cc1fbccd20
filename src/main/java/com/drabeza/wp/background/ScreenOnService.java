/*
 * A long-lived service that registers one receiver for screen-on and NEARBY_PASSES_FOUND
 * broadcasts. For each such event, unless the active network is already Wi-Fi or WiMAX, it starts
 * a 20-second scan. The results are sorted, and the first access point with cached passes not
 * shown in the last 30 minutes is opened in PopupPassConnectActivity. The receiver is registered
 * once per service instance and unregistered in onDestroy.
 */
package com.drabeza.wp.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.IBinder;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.PassShowed;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.popup.PopupPassConnectActivity;
import com.drabeza.wp.util.ScanResultComparator;
import com.drabeza.wp.wifiengine.ScanResultCallback;
import com.drabeza.wp.wifiengine.Scanner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service created to identify if the screen goes on status. If the screen goes
 * on verify if is time to search network and check if there are some pass
 * nearby.
 * 
 */
@SuppressWarnings("deprecation")
public class ScreenOnService extends Service {

	/**
	 * NearbyPassesFinderService sends this action after it finds a pass; it is handled here
	 * exactly like a screen-on event.
	 */
	public static final String NEARBY_PASSES_FOUND = "NEARBY_PASSES_FOUND";
	
	private ScreenReceiver screenOnOffReceiver;

	private final class ScreenReceiver extends BroadcastReceiver {
		
		/**
		 * This field carries the latest results from a scan callback into findPassesToScan, and
		 * each scan overwrites it.
		 */
		List<ScanResult> lastScanResult;
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			boolean onReceive = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
			
			boolean passesFound = intent.getAction().equals(NEARBY_PASSES_FOUND);
			
			if (onReceive || passesFound) {
				
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				
				final NetworkInfo active = connectivityManager
						.getActiveNetworkInfo();

				// Ignore if it is already connected through wifi or wimax
				if (active != null && 
						(active.getType() == ConnectivityManager.TYPE_WIFI || active.getType() == ConnectivityManager.TYPE_WIMAX)) {
					return;
				}
				
				Scanner wifiEngine = WifiPass.getInstance().getWifiEngine();
				wifiEngine.startScan(20000, new ScanResultCallback() {
					
					@Override
					public void lastScanDone(List<ScanResult> scanResult) {
						// A finished scan and a timeout with partial results lead to the same
						// search; a timeout with no results, or an error, shows nothing.
						if (scanResult != null) {
							lastScanResult = scanResult;
							findPassesToScan();							
						}
					}
					
					@Override
					public void scanTimeout(List<ScanResult> lastScanResultIfAny) {
						if (lastScanResultIfAny != null) {
							lastScanResult = lastScanResultIfAny;
							findPassesToScan();
						}
					}
					
					@Override
					public void error(String message) {
						LogWifiPass.error(ScreenOnService.this, message);
					}
					
					private void findPassesToScan() {
						VisualPass visualPassToShow = null;
						ScanResult scanPassToShow = null;

						// The list is sorted in place, so the loop's first match follows
						// ScanResultComparator's order.
						Collections.sort(lastScanResult, new ScanResultComparator());
						
						for (ScanResult scanPass : lastScanResult) {
							List<Pass> passes = WifiPass.getInstance()
									.getLocalData().getCachedPasses()
									.getPasses(scanPass.BSSID);

							// Access points without cached passes are skipped before the history
							// is read.
							if (passes == null || passes.size()<=0) continue;
							
							// Check if the pass was already shown.
							PassShowed[] passesShowed = WifiPass.getInstance()
									.getLocalData().peekField("networks_showed", 
											PassShowed[].class, new PassShowed[] {});
							
							// peekField falls back to an empty array, so with no stored history
							// every pass counts as not yet shown.
							Set<PassShowed> passWifiList = new HashSet<PassShowed>(Arrays.asList(passesShowed));

							PassShowed passShowedElement = null;
							
							for (PassShowed passShowed : passWifiList) {
								// History is matched by SSID, not BSSID, so any access point
								// broadcasting that SSID is held back too.
								if (passShowed != null && passShowed.ssid.equals(scanPass.SSID)) {
									passShowedElement = passShowed;
									break;
								}
							}

							if (passShowedElement != null) {
								// 1,800,000 ms is 30 minutes; a gap of 1,799,999 ms still skips
								// this access point and moves on to the next.
								long diffTime = System.currentTimeMillis() - passShowedElement.time_showed;

								// Same pass is not shown again within 30 minutes
								if (diffTime < 1800000L) {
									continue;
								}
							}

							// If it isn't in the list of History, show
							scanPassToShow = scanPass;
							visualPassToShow = VisualPass
									.createFromPasses(passes
											.toArray(new Pass[0]));
							visualPassToShow.setCreated(true);

							break;
						}

						// The isShowing flag stops a second popup from opening over one already on
						// screen.
						if (!PopupPassConnectActivity.isShowing.get() && scanPassToShow != null && visualPassToShow != null) {
							
							Intent intentActivity = new Intent(context,
									PopupPassConnectActivity.class);
							// NEW_TASK is required because the activity is started from a service
							// context rather than from an activity.
							intentActivity
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentActivity.putExtra("visual_pass_popup",
									visualPassToShow);
							intentActivity.putExtra("scan_pass_popup",
									scanPassToShow);

							startActivity(intentActivity);							
						}
					}
					
				});
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Create the action on Screen Lock
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(NEARBY_PASSES_FOUND); 

		// Set receiver class to onReceive, once for all the starts
		if (screenOnOffReceiver == null) {
			screenOnOffReceiver = new ScreenReceiver();

			// Register receiver with your filter
			registerReceiver(screenOnOffReceiver, filter);
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered would throw IllegalArgumentException,
		// hence the null check.
		if (screenOnOffReceiver != null) {
			unregisterReceiver(screenOnOffReceiver);
		}
		super.onDestroy();
	}
}
