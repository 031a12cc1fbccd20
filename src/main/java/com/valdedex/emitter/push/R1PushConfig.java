/*
 * Holds the push credentials and settings in one shared instance. The app id, client key, sender
 * id and push registration id are mirrored into parameter rows of the push database through
 * Utils.getParameter and insertOrUpdate. The first getInstance call captures the application
 * context and shared preferences, then loads the bundled defaults; these call back into this class
 * with temporary values that stay in memory only. The app id, client key and sender id getters
 * prefer a non-empty database value over the in-memory field. Non-temporary setters write the row
 * and flag it changed when the value differs, and setCredentials then starts R1ConnectService to
 * send the parameters.
 */
package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;
import com.valdedex.emitter.utils.PropertiesLoader;
import com.valdedex.emitter.utils.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class R1PushConfig {

	/**
	 * Starting value of apiServer; an api_server entry in the properties asset replaces it through
	 * setApiServer.
	 */
	public static final String API_SERVER = "https://api.pushservice.example";
	public static final String USER_AGENT = "Android R1Push";

	public static final String DEVICES = "/devices/";

	public static final int CONNECT_TIMEOUT = 20 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;

	public static final String PREFS_NAME = "r1_push_prefs";
	/**
	 * Shared-preferences key under which setIdentifier stores the identifier on the background
	 * executor.
	 */
	private static final String UNIQUE_IDENTIFIER = "com.valdedex.mobileconnect.android_id";

	private static Context applicationContext;
	private static SharedPreferences sharedPreferences;
	private static R1PushDBHelper helper;
	/**
	 * Static, so defaults load once per process whichever getInstance call comes first.
	 */
	private static boolean inited;

	private boolean defaultLoaded;
	private int resId = -1;
	private String appId;
	private String clientKey;
	private String gcmRegistrationId;
	private String senderId;

	private String  identifier;

	private String apiServer = API_SERVER;

	/**
	 * The single shared instance; every getInstance call returns it.
	 */
	private static R1PushConfig config = new R1PushConfig();
	/**
	 * One thread, so identifier writes run one at a time in the order setIdentifier was called.
	 */
	private static Executor preferenceSaver = Executors.newSingleThreadExecutor();

	public static R1PushConfig getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context MUST BE not null");
		}
		// The first caller's context wins; contexts passed later are not stored.
		if (applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}
		if (sharedPreferences == null && applicationContext != null) {
			sharedPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// inited is set before loading because PropertiesLoader calls getInstance again; without
		// it loading would recurse. During that first load, helper is assigned by the nested
		// getInstance calls, which reach the helper step themselves.
		if (!inited) {
			inited = true;
			config.loadDefaultIfNeed(context);
		}

		if (helper == null) {
			helper = R1PushDBHelper.getDBHelper(applicationContext);
		}
		return config;
	}

	/**
	 * The field is always updated. The row is written only for a non-null, non-temporary id:
	 * storing "B" over "A" flags the row changed, while storing "A" again saves it with the flag
	 * unchanged.
	 */
	private void setAppId(String appId, boolean temporary) {
		this.appId = appId;
		if (appId != null && !temporary) {
			R1PushDBParameter param = Utils.getParameter(helper, null, "app_id",  null);
			if (param != null) {
				String oldParam = param.getParameterValue();
				param.setParameterValue(appId);
				if (!appId.equals(oldParam)) {
					param.setChanged(true);
				}
				param.insertOrUpdate(helper);
			}
		}
	}

	private void setClientId(String clientId, boolean temporary) {
		this.clientKey = clientId;
		if (clientId != null && !temporary) {
			R1PushDBParameter param = Utils.getParameter(helper, null, "client_key",  null);
			if (param != null) {
				String oldParam = param.getParameterValue();
				param.setParameterValue(clientId);
				if (!clientId.equals(oldParam)) {
					param.setChanged(true);
				}
				param.insertOrUpdate(helper);
			}
		}
	}

	/**
	 * A non-empty database value overwrites the field. If the row is missing or empty, the
	 * in-memory value is returned, such as a temporary one from the properties asset.
	 */
	public String getAppId() {
		if (applicationContext != null) {
			R1PushDBParameter param = Utils.getParameter(helper, null, "app_id",  null);
			if (param != null && !TextUtils.isEmpty(param.getParameterValue())) {
				appId = param.getParameterValue();
			}
		}
		return appId;
	}

	public String getClientKey() {
		if (applicationContext != null) {
			R1PushDBParameter param = Utils.getParameter(helper, null, "client_key",  null);
			if (param != null && !TextUtils.isEmpty(param.getParameterValue())) {
				clientKey = param.getParameterValue();
			}
		}
		return clientKey;
	}

	/**
	 * The database is read only while the field is null. After setGCMRegistrationId("") the field
	 * is "", so "" is returned without a lookup.
	 */
	public String getGCMRegistationId() {
		if (applicationContext != null) {
			if(gcmRegistrationId == null) {
				R1PushDBParameter param = Utils.getParameter(helper, null, "push_id", null);
				if (param != null && !TextUtils.isEmpty(param.getParameterValue())) {
					gcmRegistrationId = param.getParameterValue();
				}
			}
		}
		return gcmRegistrationId;
	}

	/**
	 * Obtains the preferences again on each call. Because setIdentifier writes on another thread,
	 * a read right after it may still return the previous value.
	 */
	public synchronized String getIdentifier() {
		if(applicationContext != null){
			final SharedPreferences sharedPreferences =
					applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			if(sharedPreferences != null){
				identifier = sharedPreferences.getString(UNIQUE_IDENTIFIER, null);
			}
		}
		return identifier;
	}

	public String getApiServer() {
		return apiServer;
	}

	public void setApiServer(String apiServer) {
		this.apiServer = apiServer;
	}

	public int getNotificationResourceId() {
		return resId;
	}

	public String getSenderId() {
		R1PushDBParameter param = Utils.getParameter(helper, null, "sender_id", null);
		if (param != null && !TextUtils.isEmpty(param.getParameterValue())) {
			senderId = param.getParameterValue();
		}
		return senderId;
	}

	/**
	 * defaultLoaded belongs to the instance, so the properties asset is read at most once for it.
	 */
	public void loadDefaultIfNeed(Context context) {
		if (!defaultLoaded) {
			PropertiesLoader.loadDefaultProperties(context);
			defaultLoaded = true;
		}
	}

	/**
	 * The first argument is stored as the app id and also given to the emitter; the second is
	 * stored as the client key. Old values are read before the setters run so that the comparison
	 * below sees the previous state.
	 */
	public void setCredentials(Context context, String senderId, String appKey, boolean temporary) {
		final String oldAppId = getAppId();
		final String oldClientKey = getClientKey();
		setAppId(senderId, temporary);
		setClientId(appKey, temporary);
		R1Emitter.getInstance().startWithEmitterId(context, senderId, temporary);
		if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(appKey) && !temporary) {
			// The identifier is reset and the listed rows are re-flagged only when both the app id
			// and the key differ from before; changing just one keeps the identifier.
			if (!senderId.equals(oldAppId) && !appKey.equals(oldClientKey)) {
				R1PushConfig.getInstance(context).setIdentifier(null);
				Utils.setAllChanged(context);

			}
			// Runs for every non-temporary call with both values non-empty, even when nothing
			// changed.
			R1ConnectService.startService(context, "com.valdedex.r1connect.SEND_PARAMETERS");
		}
	}
	
	/**
	 * A null id leaves the row untouched but still clears the field. An empty string is stored and
	 * flagged like any other new value.
	 */
	public void setGCMRegistrationId(String gcmRegistrationId) {
		if (applicationContext != null) {
			if(gcmRegistrationId != null){
				R1PushDBParameter param = Utils.getParameter(helper, null, "push_id", null);
				if (param != null) {
					String oldParam = param.getParameterValue();
					param.setParameterValue(gcmRegistrationId);
					if (!gcmRegistrationId.equals(oldParam)) {
						param.setChanged(true);
					}
					param.insertOrUpdate(helper);
				}
			}
		}
		this.gcmRegistrationId = gcmRegistrationId;
	}

	 /**
	  * Writing null removes the key under Android preferences rules, so getIdentifier then returns
	  * null. If sharedPreferences is still null when the task runs, nothing is saved.
	  */
	 public synchronized void setIdentifier(final String identifier){
		preferenceSaver.execute(new Runnable() {
			@Override public void run() {

				if(sharedPreferences != null){
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					if(editor != null) {
						editor.putString(UNIQUE_IDENTIFIER, identifier);
						editor.commit();
					}
				}
			}
		});
	}

	public void setNotificationIconResourceId(int resId) {
		this.resId = resId;
	}

	/**
	 * When the stored sender id changes, the registration id is set to "", which makes
	 * R1PushManager.init register again.
	 */
	public void setSenderId(String senderId, boolean temporary) {
		this.senderId = senderId;
		if (senderId != null && !temporary) {
			R1PushDBParameter param = Utils.getParameter(helper, null, "sender_id", null);
			if (param != null) {
				String oldParam = param.getParameterValue();
				param.setParameterValue(senderId);
				if (!senderId.equals(oldParam)) {
					param.setChanged(true);
					// Flagged before insertOrUpdate so the new sender id is saved with its change
					// mark.
					R1PushConfig.getInstance(applicationContext).setGCMRegistrationId("");
				}
				param.insertOrUpdate(helper);
			}
		}
	}

}
