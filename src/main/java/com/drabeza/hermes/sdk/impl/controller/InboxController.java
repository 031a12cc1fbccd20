package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.factories.GenericResponseFactory;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.util.List;

/**
 * Keeps the local inbox in step with the user's messages on the server.
 */
public class InboxController {

	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();

	/**
	 * Stores the messages the server added since the latest one stored.
	 */
	public static void getInboxMessages(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
		String userId = prefs.getString(Config.SHARED_PREFERENCES_USER_ID, null);
		if (userId == null || !ConnectionStatus.checkConnectivity(context)) {
			return;
		}
		try {
			long latestInsertTime = prefs.getLong(Config.SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME, 0);
			String url = prefs.getString(Config.SHARED_PREFERENCES_URL, "") + Config.URL_HERMES_LIST_INBOX.replace(Config.USER_ID_PLACEHOLDER, userId)
					+ "?inserted_time=" + latestInsertTime;
			InboxMessage[] messages = GSON.fromJson(RequestURL.doHttpGet(url), InboxMessage[].class);
			if (messages != null) {
				InboxDao inboxDao = InboxDao.getInboxDao(context);
				for (InboxMessage message : messages) {
					if (message.getStatus() == null) {
						message.setStatus(InboxMessageStatusEnum.UNREAD);
					}
					inboxDao.insertMessage(message);
					latestInsertTime = Math.max(latestInsertTime, message.getInsertedTime());
				}
				prefs.edit().putLong(Config.SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME, latestInsertTime).commit();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting inbox messages: " + e.getMessage());
		}
	}

	/**
	 * Sends the statuses the user changed; once the server took them they are marked synchronized,
	 * and the deleted messages are removed.
	 */
	public static void synchronizeInbox(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
		String userId = prefs.getString(Config.SHARED_PREFERENCES_USER_ID, null);
		if (userId == null || !ConnectionStatus.checkConnectivity(context)) {
			return;
		}
		try {
			InboxDao inboxDao = InboxDao.getInboxDao(context);
			List<InboxMessage> messages = inboxDao.getMessages(null, InboxDao.UNSYNCHRONIZED);
			if (messages.isEmpty()) {
				return;
			}
			String url = prefs.getString(Config.SHARED_PREFERENCES_URL, "") + Config.URL_HERMES_SYNCHRONIZE_INBOX.replace(Config.USER_ID_PLACEHOLDER, userId);
			GenericResponse response = GenericResponseFactory.fromServerResponse(RequestURL.doHttpPut(url, GSON.toJson(messages), RequestURL.URL_JSON_HEADER));
			if (response != null && response.getStatusCode() != null && response.getStatusCode() == 0) {
				for (InboxMessage message : messages) {
					inboxDao.updateMessageStatus(message.getInboxMessageId(), null, InboxDao.SYNCHRONIZED);
				}
				inboxDao.deleteMessages();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while synchronizing inbox: " + e.getMessage());
		}
	}
}
