/*
 * Base for home-screen fragments that track Wi-Fi scanning and report it to analytics. onCreate
 * fetches the WifiManager and records startTime, and onCreateView logs home_viewed with the raw
 * scan count. onViewCreated marks the screen not ready and posts a 3-second fallback. onResume
 * turns Wi-Fi on if it is off, registers WifiReceiver and starts a scan; each scan result is
 * filtered and counted off the main thread. A nonzero count updates the subclass, marks it ready,
 * cancels the fallback and logs home_ready_to_scan once, while onPause unregisters the receiver
 * and clears startTime.
 */
package com.drabeza.wp.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.common.CommonFragment;
import com.drabeza.wp.ui.hotspotList.HotspotFilter;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.MapBuilder;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class MainCommonFragment extends CommonFragment {
	
    protected WifiManager myWiFiManager;
	protected CommonActionBarActivity activity;
	protected WifiReceiver wifiReceiver;
	/**
	 * Network count: the raw scan size at view creation, later replaced by the number of distinct
	 * SSIDs from each scan.
	 */
	protected int qtd;
	protected List<ScanResult> availableHotspots;
	/**
	 * Milliseconds when the fragment was created. A value of 0 means the ready event was already
	 * logged or the fragment paused, and logReadyToScanEvent then does nothing.
	 */
	protected long startTime;
	
	private Handler handler = new Handler();
	/**
	 * Fallback after 3000 ms: if no scan with results has arrived but Wi-Fi is on, the screen is
	 * marked ready with the last count anyway.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {			
			if(activity != null){
				if(myWiFiManager != null && myWiFiManager.isWifiEnabled()){
					setIsAlreadyScanNetworks(true);
					logReadyToScanEvent(qtd);
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a CommonActionBarActivity. onCreate reads this field,
		// so it relies on onAttach running first in the fragment lifecycle.
		this.activity = (CommonActionBarActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        myWiFiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        startTime = System.currentTimeMillis();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(activity != null && myWiFiManager != null){
			List<ScanResult> scanResults = myWiFiManager.getScanResults();
			qtd = scanResults == null ? 0 : scanResults.size();
			HashMap<String, String> parameters = new HashMap<String, String>();
			if(this instanceof MapMainFragment){
				parameters.put("mode", "map");
			}else{
				parameters.put("mode", "regular");
			}
			parameters.put("number of hotspots in range", String.valueOf(qtd));
			EasyTracker.logEvent("home_viewed", parameters);
		}
		// Returns no view; subclasses call this for the analytics event and inflate their own
		// layout.
		return null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setIsAlreadyScanNetworks(false);
		// Runs after the subclass built its views in onCreateView, so setIsAlreadyScanNetworks can
		// reach them.
		handler.postDelayed(runnable, 3000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (activity != null) {
			if (myWiFiManager != null && !myWiFiManager.isWifiEnabled()){
				EasyTracker.logEvent("wifi_is_turned_off");
				// Wi-Fi is switched back on so the startScan call below can produce results.
				myWiFiManager.setWifiEnabled(true);
			}
		}
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiReceiver = new WifiReceiver();
		// A new receiver is registered on every resume, and onPause unregisters it to keep
		// registrations paired.
		activity.registerReceiver(wifiReceiver, intentFilter);
		myWiFiManager.startScan();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wifiReceiver != null) {
			try {
				activity.unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
				startTime = 0;
			} catch (IllegalArgumentException e) {
				LogUtils.error(this, e);
			}
		}
	}
	
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			
			if (intent!= null && intent.getAction() != null) {
				final String action = intent.getAction();

				if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

					final int extraWifiState = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_UNKNOWN);

					switch (extraWifiState) {
					// Wi-Fi being switched off marks the screen not ready and immediately asks for
					// Wi-Fi to be enabled again.
					case WifiManager.WIFI_STATE_DISABLING:
						setIsAlreadyScanNetworks(false);
						myWiFiManager.setWifiEnabled(true);
						break;
					}

				} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

					final AsyncTask<Void, Void, Integer> scanResultsTask = 
							new AsyncTask<Void, Void, Integer>() {
								@Override
								protected Integer doInBackground(Void... params) {

									// use the app's class loader on this worker thread
									Thread.currentThread().setContextClassLoader(activity.getClassLoader());
									
									availableHotspots = myWiFiManager.getScanResults();

									if(availableHotspots != null){

										// removes hotspots whose filtered SSID is blank
										HotspotFilter hotspotFilter = new HotspotFilter() {
											@Override
											public List<ScanResult> filter(List<ScanResult> list, String ignore) {

												final Iterator<ScanResult> iterator = list
														.iterator();
												while (iterator.hasNext()) {
													final ScanResult scanResult = iterator.next();
													if (scanResult != null) {
														if (StringUtils
																.isBlank(WifiUtilities
																		.filterSsid(scanResult))) {
															iterator.remove();
														}
													}
												}
												
												return list;
											}
										};

										// This anonymous filter ignores its second argument.
										availableHotspots = hotspotFilter.filter(availableHotspots, "");
									}else{
										availableHotspots = new ArrayList<ScanResult>();
									}
									
									// Counts distinct raw SSIDs, so several access points sharing
									// a name count once. For example, SSIDs A, A and B give qtd 2.
									if (availableHotspots != null) {
										final HashSet<String> hashNamesSSID = new HashSet<String>();
										final Iterator<ScanResult> resultsIterator = availableHotspots.iterator();
										while (resultsIterator.hasNext()) {
											final ScanResult currentScanResult = resultsIterator.next();
											hashNamesSSID.add(currentScanResult.SSID);
										}
										qtd = hashNamesSSID.size();
									}

									return qtd;
								};
								
								@Override
								protected void onPostExecute(Integer result) {

									// A zero count leaves the screen not ready and the fallback
									// runnable pending. A finishing or destroyed activity is
									// skipped, so no view is touched after teardown.
									if(result != 0 && !activity.isFinishing() && !activity.isDestroyed()){
										updateQuantityNetworksInRange(result);
										setIsAlreadyScanNetworks(true);
										handler.removeCallbacks(runnable);
										logReadyToScanEvent(result);
									}
								};
							};
							// AsyncTask.execute must be called on the main thread, so a call from
							// any other thread is posted to it.
							if(Looper.myLooper() == Looper.getMainLooper()){
								scanResultsTask.execute();
							}else{
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scanResultsTask.execute();
									}
								});
							}

				}
			}
		}
	}
	
	/**
	 * Logs home_ready_to_scan at most once per startTime. The division happens on longs before
	 * conversion, so whole seconds are logged; for example, 3500 ms elapsed gives 3.0.
	 */
	private void logReadyToScanEvent(Integer networks){
		if(startTime != 0){
			final long endTime = System.currentTimeMillis();
			final double duration = (endTime - startTime) / 1000;
			EasyTracker.logEvent("home_ready_to_scan", new MapBuilder().put("time elapsed", String.valueOf(duration)).put("number of hotspots in range", networks.toString()).build());
			startTime = 0;
		}
	}
	
	/**
	 * Called from onPostExecute on the main thread with the distinct-SSID count from a scan.
	 */
	public abstract void updateQuantityNetworksInRange(Integer result);
	
	/**
	 * Receives true when scan results or the fallback timer mark the network list ready. Receives
	 * false on view creation or while Wi-Fi is disabling.
	 */
	public abstract void setIsAlreadyScanNetworks(boolean status);
}
