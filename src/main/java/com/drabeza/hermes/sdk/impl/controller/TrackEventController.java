package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.TrackEventResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

/**
 * Sends an event of the app's own, as a TRACK_EVENT with the app's event data.
 */
public class TrackEventController {

	/**
	 * When the server can't be reached the event is kept for replay.
	 */
	public static void trackEvent(Context context, String eventData) {
		StringBuilder url = new StringBuilder();
		try {
			UserContext userContext = new UserContext(context);
			UserContext.setUserContextVariables();
			url.append(UserContext.url).append(Config.URL_HERMES_EVENT)
					.append("mid=").append(URLEncoder.encode(userContext.getMidJson(), "UTF-8"))
					.append("&application_id=").append(URLEncoder.encode(UserContext.applicationId, "UTF-8"))
					.append("&event_type=").append(EventsEnum.TRACK_EVENT)
					.append("&event_data=").append(URLEncoder.encode(String.valueOf(eventData), "UTF-8"))
					.append("&v=").append(URLEncoder.encode(Config.VERSION, "UTF-8"));
			String response = RequestURL.doHttpGet(url.toString());
			TrackEventResponse trackEventResponse = new Gson().fromJson(response, TrackEventResponse.class);
			Log.d("Hermes", "Track Event success = " + (trackEventResponse != null && trackEventResponse.isSuccess()));
		} catch (HermesServerException e) {
			Log.e("Hermes", "Exception occurred during track event: " + e.getMessage());
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.TRACK_EVENT);
			eventInformation.setUrl(url.toString());
			EventsDao.getEventsDao(context).insert(eventInformation);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during track event: " + e.getMessage());
		}
	}
}
