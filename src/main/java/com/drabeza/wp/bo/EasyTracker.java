/*
 * Wraps several analytics services (hermesSDK, Flurry, Countly, R1Emitter) behind static methods
 * that share static state. init reads the enable flag and the Flurry key. When Countly is enabled
 * in preferences, init also picks the Countly key by whether the user was updated and initialises
 * Countly. Every other method goes through isEnable, which runs init lazily the first time, so
 * callers need not call init first.
 */
package com.drabeza.wp.bo;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.CrashlyticsUtils;
import com.drabeza.wp.util.LogUtils;
import com.valdedex.emitter.R1Emitter;

import java.util.Map;

import org.OpenUDID.ly.count.android.api.Countly;

public class EasyTracker {

	private static boolean enable;
	private static IHermesSDK hermesSDK;
	private static String flurryKey;
	private static String countlyKey;
	private static String countlyHost;
	private static FreeZone applicationContext;
	
	public static void init(){
		applicationContext = FreeZone.getInstance();
		enable = applicationContext.getResources().getBoolean(R.bool.analytics_tracking_on);
		
		hermesSDK = HermesSDKFactory.getHermesSDK();
		flurryKey = applicationContext.getString(R.string.flurry_key);
		
		if (PreferenceUtils.isCountlyEnabled()) {

			int iCountlyKey = PreferenceUtils.isUpdatedUserFromWifiPass() ? R.string.countly_updated_user_key
					: R.string.countly_new_user_key;
			
			countlyKey = applicationContext.getString(iCountlyKey);
			countlyHost = applicationContext.getString(R.string.countly_host);
			
			try {
				Countly.sharedInstance().init(applicationContext, countlyHost, countlyKey);
			} catch (Exception e) {
				CrashlyticsUtils.logException(e);
				LogUtils.error(EasyTracker.class, e);
			}
		}
		
	}
	
	public static void onStartSession(Activity activity){
		if(isEnable()){
			// Countly and R1Emitter start only once database verification no longer needs to run,
			// and R1Emitter also needs isUpdatedUserFromWifiPass to be false. hermesSDK and Flurry
			// start whenever tracking is enabled.
			if (!PreferenceUtils.isVerifyDatabsesNeedExecute()) {
				if (PreferenceUtils.isCountlyEnabled()) {
					Countly.sharedInstance().onStart();
				}
				if (!PreferenceUtils.isUpdatedUserFromWifiPass()) {
					R1Emitter.getInstance().onStart(activity);
				}
			}
			hermesSDK.startSession(activity);
			
			FlurryAgent.onStartSession(activity, flurryKey);
		}
	}

	public static void onStopSession(Activity activity){
		if(isEnable()){
			if (PreferenceUtils.isCountlyEnabled()) {
				Countly.sharedInstance().onStop();
			}
			
			// Unlike onStartSession, R1Emitter is stopped here with no preference check.
			R1Emitter.getInstance().onStop(activity);
			
			FlurryAgent.onEndSession(activity);
		}
	}
	
	public static void logEvent(String event) {
		if (isEnable() && PreferenceUtils.isCountlyEnabled()) {
			try {
				Countly.sharedInstance().recordEvent(event, 1);
			} catch (NullPointerException e) {
				LogUtils.error(EasyTracker.class, e);
				init();
			}
		}
	}

	public static void logEvent(String event, Map<String, String> segmentation) {
		if (isEnable() && PreferenceUtils.isCountlyEnabled()) {
			try {
			Countly.sharedInstance().recordEvent(event, segmentation, 1);
			} catch (NullPointerException e) {
				LogUtils.error(EasyTracker.class, e);
				init();
			}
		}
	}
	
	public static boolean isEnable() {
		// applicationContext serves as the marker that init has run.
		if(applicationContext == null){
			init();
		}
		return enable;
	}
	
}
