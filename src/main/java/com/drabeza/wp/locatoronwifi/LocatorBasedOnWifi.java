package com.drabeza.wp.locatoronwifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.drabeza.wp.db.dao.LocationByMacDAO;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.hotspotList.LevelSignalHotspotComparator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides whether the device is still at the last known place by matching saved MACs against
 * current Wi-Fi scan results.
 */
public class LocatorBasedOnWifi {

	public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE_LOCATOR_BUNDLE";

	private int limitMacsToConsider;
	private boolean sendBroadcast;
	private Context context;

	/**
	 * 
	 * @param context
	 * @param limitMacsToConsider
	 *            The number of hotspot (by intensity) to consider in generating
	 *            the bundle locator
	 * @param sendBroadcast
	 *            If this instance should broadcast the result
	 */
	public LocatorBasedOnWifi(Context context, int limitMacsToConsider, boolean sendBroadcast) {

		this.context = context;
		this.limitMacsToConsider = limitMacsToConsider;
		this.sendBroadcast = sendBroadcast;
	}

	/**
	 * Set the limitMacsToConsider=3 automatically
	 * 
	 * @param context
	 * @param sendBroadcast
	 */
	public LocatorBasedOnWifi(Context context, boolean sendBroadcast) {

		// Three MACs are kept by default, matching the initial capacity of the set in
		// LocatorBundle.
		this(context, 3, sendBroadcast);
	}

	/**
	 * Executes this locator
	 * 
	 * @param scanResults
	 *            a list with Wifi search by android
	 * @throws IllegalArgumentException
	 *             in case the scanResults is null
	 */
	public LocatorBundle executeLocator(List<ScanResult> scanResults) throws IllegalArgumentException {

		/**
		 * scanResults cannot be null
		 */
		if (scanResults == null) {
			// A null list fails fast; an empty list is accepted and simply matches nothing.
			throw new IllegalArgumentException("scanResult cannot be null");
		}

		/*
		 * First step sort hotspots
		 */
		Collections.sort(scanResults, new LevelSignalHotspotComparator(scanResults));

		// The previous bundle is loaded from preferences so results carry over between calls.
		LocatorBundle locatorBundle = PreferenceUtils.getLocatorBundleOnWifi();

		/*
		 * Second step, comparing locatorBundle with the library hotspots by
		 * (android) scanResult.
		 */
		locatorBundle.setSameLocal(false);
		
		// The label lets a single match end both loops at once.
		loop:
		/*
		 * Checking inside of this foreach, if matchs some hotspot
		 */
		for (String macSaved : locatorBundle.getMacs()) {

			//Here we iterate over all the list of hotspot given by Android.
			for (ScanResult scanResult : scanResults) {

				// BSSIDs are compared case-insensitively because stored MACs are lowercased on
				// save but scan results may not be.
				if (scanResult.BSSID != null && macSaved.toLowerCase().equals(scanResult.BSSID.toLowerCase())) {

					/*
					 * Hey, it matchs some mac with at least on of our
					 * bundlelocators.macs
					 */
					locatorBundle.setSameLocal(true);

					Log.d(LocatorBasedOnWifi.class.getSimpleName(), "SameLocal = True , Hotspot in range " + scanResult.BSSID + " ssid = "
							+ scanResult.SSID);

					break loop;
				}
			}
		}

		/*
		 * Third step, continuing to set the locatorBundle used afterwards by
		 * whom dealing with the result of this locator
		 */
		if (locatorBundle.isSameLocal()) {

			// Cicles counts consecutive calls that stayed at the same place.
			locatorBundle.incrementCicles();

			// The MACs are saved only on the first repeat, so the DAO is not written on every
			// cycle.
			if (locatorBundle.getCicles() == 1) {
				// Save for future use
				LocationByMacDAO.save(locatorBundle.getMacs());
			}
		} else {

			/*
			 * Now, if it didn't match with nothing
			 */

			// Set the new macs from the Hotspots
			Set<String> macsNewPosition = new HashSet<String>(limitMacsToConsider);
			// Scan results were sorted by signal level first, so the first valid entries are the
			// strongest hotspots.
			Iterator<ScanResult> iterator = scanResults.iterator();
			int index = 0;
			
			// Index counts only accepted MACs, so invalid entries do not use up the limit; fewer
			// than the limit are kept if the scan runs out.
			while (index < limitMacsToConsider && iterator.hasNext()) {
				ScanResult scanResult = iterator.next();

				if (isValidMac(scanResult)) {
					macsNewPosition.add(scanResult.BSSID.toLowerCase());
					index++;
				}
			}

			// The set replaces the old MACs entirely; if no result is valid it is empty.
			locatorBundle.setMacs(macsNewPosition);

			/*
			 * Disclaiming the cycles and literally becoming unexplored
			 */
			locatorBundle.setCicles(0);
			// Starts as unexplored and is cleared below only if some MAC is already stored.
			locatorBundle.setUnexplored(true);

			boolean someOneOfMacExists = LocationByMacDAO.existsAtLeastOneElement(locatorBundle.getMacs());

			if (someOneOfMacExists) {
				locatorBundle.setUnexplored(false);
			}

		}

		Log.d(LocatorBasedOnWifi.class.getSimpleName(), "LocatorBundle = " + locatorBundle.toString());

		/*
		 * If to broadcast
		 */
		if (sendBroadcast) {
			// The broadcast goes out before the bundle is persisted, so receivers get the new
			// state first.
			sendBroadCast(context, locatorBundle);
		}

		/*
		 * Last step, persist in the preferences
		 */
		PreferenceUtils.setLocatorBundleOnWifi(locatorBundle);

		return locatorBundle;
	}

	/**
	 * Sends the broadcast when the location changed or is unexplored
	 * 
	 * @param context
	 * @param locatorBundle
	 */
	public static void sendBroadCast(Context context, LocatorBundle locatorBundle) {

		// Only a change of place or an unexplored place is broadcast; staying at a known place
		// sends nothing.
		if (locatorBundle.isSameLocal() == false || locatorBundle.isUnexplored() == true) {

			// The package lets the manifest's ChangedLocationByWifiReceiver take it (since API 26).
			final Intent intent = new Intent("com.drabeza.wp.locator.wifi.LOCATOR_BASED_ON_WIFI_CHANGED").setPackage(context.getPackageName());
			intent.putExtra(LocatorBasedOnWifi.EXTRA_BUNDLE, locatorBundle);

			context.sendBroadcast(intent);
		}
	}

	private boolean isValidMac(ScanResult scanResult) {

		boolean result = false;
		// A blank BSSID or the all-zero address is not used to identify a place.
		if (scanResult != null && StringUtils.isNotBlank(scanResult.BSSID) && !"00:00:00:00:00:00".equals(scanResult.BSSID)) {
			result = true;
		}
		return result;
	}
}
