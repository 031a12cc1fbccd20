/*
 * Static helpers for pass lists: inserting separator rows into a list of passes, picking the
 * strongest scan result whose BSSID matches one of the given strings, rewriting an icon URL onto a
 * fixed base, and opening the screens or running the actions reached from a pass. The navigation
 * helpers build intents through IntentHelper and hand the work to PassActionManager or
 * PassCollectorHelper.
 */
package com.drabeza.wp.ui.passlist;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Pair;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passdetail.PassActionManager;
import com.drabeza.wp.ui.passdetail.PassCollectorHelper;
import com.drabeza.wp.ui.passdetail.PassDetailedActivity;
import com.drabeza.wp.ui.passdetail.PassDetailedFragment;
import com.drabeza.wp.ui.passlist.friends.friend.FriendActivity;
import com.drabeza.wp.ui.passlist.wifiscan.WifiListActivity;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.data.bean.ui.PassSeparator;
import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class PassUtils {

	private PassUtils() {
	}

	/**
	 * Appends a PassSeparator, which is itself a VisualPass, at the end of the collection, so
	 * separators sit in the same list as passes.
	 */
	public static void addSeparator(String text,
			Collection<VisualPass> newInfoList) {
		VisualPass visualPass = new PassSeparator(text);
		newInfoList.add(visualPass);
	}

	/**
	 * Inserts at the given position and shifts later rows down; the position must be 0..size or
	 * List.add throws.
	 */
	public static void addSeparator(int position, String text,
			List<VisualPass> newInfoList) {
		VisualPass visualPass = new PassSeparator(text);
		newInfoList.add(position, visualPass);
	}

	/**
	 * Only the trimmed scanResult.BSSID is compared with the given strings. Because of >=, ties go
	 * to the later result: two matches at 0.5 return the second. Since the best level starts at 0,
	 * a match below 0 is never picked. Returns null when nothing matches.
	 */
	public static ScanResult searchScanResult(List<ScanResult> scanResultList,
			String... nrBssidOrSsids) {
		ScanResult scanFounded = null;
		Set<String> nrBssidOrSsidsSet = new HashSet<String>(
				nrBssidOrSsids.length);
		float signalValue = 0;
		float tempSignalValue = 0;
		nrBssidOrSsidsSet.addAll(Arrays.asList(nrBssidOrSsids));

		for (ScanResult scanResult : scanResultList) {
			// The level is computed for every scan result, matched or not, before the BSSID check.
			tempSignalValue = WifiUtilities.calculateSignalLevel(scanResult);
			if (nrBssidOrSsidsSet.contains(StringUtils
					.trimToEmpty(scanResult.BSSID))
					&& tempSignalValue >= signalValue) {
				signalValue = tempSignalValue;
				scanFounded = scanResult;
			}

		}

		return scanFounded;
	}

	/**
	 * Keeps the last two path segments and places them under the fixed base. Example:
	 * a/b/c/d/e.png splits into 5 parts, giving base/d/e.png. A null URL, or one with three or
	 * fewer parts after splitting, is returned unchanged.
	 */
	public static String convert4SqrUrlToS3Url(String foursqUrl){
		String s3Url = foursqUrl;
		
		if (foursqUrl != null){
			String[] splitedUrl = foursqUrl.split("/");
			if (splitedUrl.length > 3){
				s3Url = String.format("%s/%s/%s","http://static.example/icons/v1", 
						 splitedUrl[splitedUrl.length - 2], splitedUrl[splitedUrl.length - 1]);
			}
		}
		
		return s3Url;
	}
	
	/**
	 * Opens the Wi-Fi list, to make a pass of a network around.
	 */
	public static void createPassbookWifiActivityIntent(SherlockFragmentActivity activity) {
		IntentHelper.goToActivity(activity, WifiListActivity.class);
	}

	/**
	 * Sends the pass, its display state and the scan result as extras, then starts the detail
	 * screen from the given activity.
	 */
	public static void createPassDetailedActivityIntent(SherlockFragmentActivity activity, VisualPass visualPass,
			PassDetailedFragment.State state, ScanResult scanResult) {
		Intent intent = IntentHelper.getBasicIntent(activity, PassDetailedActivity.class);
		intent.putExtra(PassDetailedActivity.PASS_INFO, visualPass);
		intent.putExtra(PassDetailedActivity.PASS_STATE, state);
		intent.putExtra(PassDetailedActivity.PASS_SCAN_RESULT, scanResult);
		activity.startActivity(intent);
	}

	/**
	 * Only the friend's getFbId value is sent, under EXTRA_FRIEND_INFO_IN_LIST; the suppression
	 * covers the generic Pair passed to the varargs.
	 */
	@SuppressWarnings("unchecked")
	public static void createFriendActivityIntent(SherlockFragmentActivity activity, FriendInfoInList friend) {
		IntentHelper.goToActivity(activity, FriendActivity.class,
				new Pair<String, String>(IntentHelper.EXTRA_FRIEND_INFO_IN_LIST, friend.getFbId()));
	}

	public static void executeConnectMethod(SherlockFragmentActivity activity, VisualPass visualPass, ScanResult scanResult) {
		// A new PassActionManager is made for each call; this class keeps no state.
		new PassActionManager().executeConnect(activity, visualPass, scanResult);
	}

	/**
	 * Keeps a friend's pass in the user's passbook and refreshes the list that shows it.
	 */
	public static void executeCollectMethod(SherlockFragmentActivity activity, PassbookCommonFragment fragment, VisualPass visualPass) {
		new PassCollectorHelper(activity).collectPass(FlurryManager.Action.COLLECT, visualPass, true, null);
		// The adapter is told to redraw right after collectPass returns.
		fragment.getListAdapter().notifyDataSetChanged();
	}
}
