package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

/**
 * Sends the user's feedback, form-encoded.
 */
public class FeedbackController {

	/**
	 * When the server can't be reached the feedback is kept, and SyncBufferController sends it
	 * later.
	 *
	 * @return the server's answer, or null when there was none
	 */
	public static FeedbackResponse feedback(UserContext userContext, int like, int recommend, String email, String comment, String extraInfo) {
		FeedbackResponse feedbackResponse = null;
		String url = null;
		String body = null;
		try {
			UserContext.setUserContextVariables();
			url = UserContext.url + Config.URL_HERMES_FEEDBACK;
			StringBuilder bodyBuilder = new StringBuilder()
					.append("mid=").append(URLEncoder.encode(userContext.getMidJson(), "UTF-8"))
					.append("&application_id=").append(URLEncoder.encode(UserContext.applicationId, "UTF-8"))
					.append("&v=").append(URLEncoder.encode(Config.VERSION, "UTF-8"))
					.append("&like=").append(like)
					.append("&recommend=").append(recommend);
			if (email != null) {
				bodyBuilder.append("&email=").append(URLEncoder.encode(email, "UTF-8"));
			}
			if (comment != null) {
				bodyBuilder.append("&comment=").append(URLEncoder.encode(comment, "UTF-8"));
			}
			if (extraInfo != null) {
				bodyBuilder.append("&extra_info=").append(URLEncoder.encode(extraInfo, "UTF-8"));
			}
			body = bodyBuilder.toString();
			String response = RequestURL.doHttpPost(url, body, RequestURL.URL_ENCODED_HEADER);
			feedbackResponse = new Gson().fromJson(response, FeedbackResponse.class);
		} catch (HermesServerException e) {
			Log.e("Hermes", "Exception occurred during feedback event: " + e.getMessage());
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.FEEDBACK);
			eventInformation.setUrl(url);
			eventInformation.setJson(body);
			EventsDao.getEventsDao(UserContext.getContext()).insert(eventInformation);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during feedback event: " + e.getMessage());
		}
		return feedbackResponse;
	}
}
