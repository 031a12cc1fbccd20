package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

/**
 * The push token, and the push received and push open events.
 */
public class PushController {

	/**
	 * Registers with GCM for the sender id that init stored, once for each version of the app.
	 * Blocks, so it is called off the main thread.
	 *
	 * @return the registration id, or null when there is no sender id or GCM could not register
	 */
	public String getPushToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
		int appVersionCode = DeviceInformation.getAppVersionCode(context);
		String token = prefs.getString(Config.SHARED_PREFERENCES_GCM_REGISTRATION_ID, null);
		if (token != null && prefs.getInt(Config.SHARED_PREFERENCES_APPLICATION_VERSION_CODE, Integer.MIN_VALUE) == appVersionCode) {
			return token;
		}
		String senderId = prefs.getString("senderId", null);
		if (senderId == null || senderId.trim().length() == 0) {
			return null;
		}
		try {
			token = GoogleCloudMessaging.getInstance(context).register(senderId);
			if (token != null && token.length() > 0) {
				prefs.edit().putString(Config.SHARED_PREFERENCES_GCM_REGISTRATION_ID, token)
						.putInt(Config.SHARED_PREFERENCES_APPLICATION_VERSION_CODE, appVersionCode).commit();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during push registration: " + e.getMessage());
			token = null;
		}
		return token;
	}

	/**
	 * Reports a push as received. When the server can't be reached the request is kept for replay.
	 */
	public static PushReceivedResponse pushReceived(UserContext userContext, String eventType) {
		PushReceivedResponse pushReceivedResponse = null;
		StringBuilder url = new StringBuilder();
		try {
			UserContext.setUserContextVariables();
			url.append(UserContext.url).append("/event?")
					.append("mid=").append(URLEncoder.encode(userContext.getMidJson(), "UTF-8"))
					.append("&application_id=").append(URLEncoder.encode(UserContext.applicationId, "UTF-8"))
					.append("&event_type=").append(URLEncoder.encode(eventType, "UTF-8"))
					.append("&v=").append(URLEncoder.encode(Config.VERSION, "UTF-8"));
			String response = RequestURL.doHttpGet(url.toString());
			pushReceivedResponse = new Gson().fromJson(response, PushReceivedResponse.class);
		} catch (HermesServerException e) {
			Log.e("Hermes", "Exception occurred during push received event: " + e.getMessage());
			keepForReplay(EventsEnum.PUSH_RECEIVED, url.toString());
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during push received event: " + e.getMessage());
		}
		return pushReceivedResponse;
	}

	/**
	 * Reports that the user opened the push of the given id. When the server can't be reached the
	 * request is kept for replay.
	 */
	public static PushOpenResponse pushOpen(UserContext userContext, String pushId) {
		PushOpenResponse pushOpenResponse = null;
		StringBuilder url = new StringBuilder();
		try {
			UserContext.setUserContextVariables();
			url.append(UserContext.url).append("/push/open?")
					.append("mid=").append(URLEncoder.encode(userContext.getMidJson(), "UTF-8"))
					.append("&application_id=").append(URLEncoder.encode(UserContext.applicationId, "UTF-8"))
					.append("&push_id=").append(URLEncoder.encode(String.valueOf(pushId), "UTF-8"))
					.append("&v=").append(URLEncoder.encode(Config.VERSION, "UTF-8"));
			String response = RequestURL.doHttpGet(url.toString());
			pushOpenResponse = new Gson().fromJson(response, PushOpenResponse.class);
		} catch (HermesServerException e) {
			Log.e("Hermes", "Exception occurred during push open event: " + e.getMessage());
			keepForReplay(EventsEnum.PUSH_OPEN, url.toString());
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during push open event: " + e.getMessage());
		}
		return pushOpenResponse;
	}

	private static void keepForReplay(EventsEnum eventType, String url) {
		EventInformation eventInformation = new EventInformation();
		eventInformation.setEventType(eventType);
		eventInformation.setUrl(url);
		EventsDao.getEventsDao(UserContext.getContext()).insert(eventInformation);
	}
}
