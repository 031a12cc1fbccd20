package com.drabeza.admovilesdk.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.drabeza.admovilesdk.api.Hermes;
import com.drabeza.admovilesdk.bean.InstallResponse;
import com.drabeza.admovilesdk.bean.MID;
import com.drabeza.admovilesdk.callback.PushCallback;
import com.drabeza.admovilesdk.dao.JsonParser;
import com.drabeza.admovilesdk.util.Config;
import com.drabeza.admovilesdk.util.DeviceInformation;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;

import java.util.Map;
import java.util.Properties;

public class AdDrabezaSDK {

	Hermes hermes;
	public static PushCallback userDefinedCallbacks;

	/**
	 * 
	 * @param activity
	 * @param properties
	 * @param hermesApplicationId
	 * @param senderId
	 * @param sandbox
	 * @param userDetails
	 */
	public void init(final Activity activity, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map userDetails) {
		// Runs first because the later steps take the preferences name and settings from Config.
		Config.init(activity, properties);		
		MID mid;
		DeviceInformation di = new DeviceInformation();
		mid = di.getData(activity, sandbox, userDetails);

		// The MID is saved before Hermes is built and before the install thread starts.
		JsonParser jasonParser = new JsonParser();
		jasonParser.saveMID(activity, mid);
		hermes = new Hermes(activity, hermesApplicationId, senderId, sandbox);

		
		// install() runs on its own thread, so its connectivity and server calls do not block the
		// caller's thread.
		Runnable runnable = new Runnable() {
	        public void run() {
	        	install(activity);
	        }
	    };
	    
	    Thread thread = new Thread(runnable);
	    thread.start();
	}
	
	/**
	 * 
	 * @param activity
	 * @param properties
	 * @param hermesApplicationId
	 * @param senderId
	 * @param sandbox
	 */
	public void init(final Activity activity, Properties properties, String hermesApplicationId, String senderId, boolean sandbox) {
		// Same as the full init, without user details.
		init(activity, properties, hermesApplicationId, senderId, sandbox, null);
	}
	
	/**
	 * Initialize the Ad Drabeza SDK with user-defined push callbacks
	 * @param {PushCallback} pushCallback : callbacks used instead of the default install handling
	 * @param {Activity} activity 
	 * @param {Properties} properties ~ General app configuration to be used by the SDK
	 * @param {String} hermesApplicationId ~ UUID used as relation 1-1 with the broker to identify the app
	 * @param {String} senderId ~ GCM sender ID
	 */
	public void init(PushCallback pushCallback, final Activity activity, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map userDetails) {
		// Static, so it is shared by every instance and never cleared. A later init without a
		// callback still uses this one.
		userDefinedCallbacks = pushCallback;
		init(activity, properties, hermesApplicationId, senderId, sandbox, userDetails);
	}
	
	private void install(Activity activity) {
		// A user callback takes over the whole step; the SDK then does neither install nor push
		// registration.
		if(userDefinedCallbacks != null) {
			userDefinedCallbacks.install();
		} else {

			ConnectionStatus conStatus = new ConnectionStatus();
			if(conStatus.checkConnectivity(activity)) {
				
				// install
				SharedPreferences settings = activity.getSharedPreferences(Config.SHARED_PREFERENCES_ADMOVILE, 0);
				// 0 until an install returns a user id. The flag is stored, so a failed install is
				// tried again on the next init.
				int flag = settings.getInt("install", 0);
				if(flag == 0) {
					InstallResponse installResponse = hermes.install("");
					if(installResponse != null && installResponse.getUserId() != null) {
						flag = 1;
						settings.edit().putInt("install", flag).commit();
						Log.d("Hermes", "install0");
					}
				}
				// push
				if(flag == 1) {
					// These throw if the device or manifest cannot use GCM, which ends this
					// thread.
					GCMRegistrar.checkDevice(activity);
					GCMRegistrar.checkManifest(activity);
					final String regId = GCMRegistrar.getRegistrationId(activity);
					// An empty id means not yet registered. Otherwise the existing id is sent
					// again.
					if (regId.equals("")) {
						GCMRegistrar.register(activity, Hermes.senderId);
						
					} else {
						hermes.update( regId, null);
						Log.v(Config.SDK_TAG, "Already registered");
						
					}
				}
			}
		}
	}
}
