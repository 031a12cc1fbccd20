package com.drabeza.wp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.admovilesdk.services.AdDrabezaGCMIntentService;
import com.drabeza.wp.background.Notification;
import com.drabeza.wp.background.NotificationType;
import com.drabeza.wp.data.bean.server.from.PushInfo;
import com.drabeza.wp.data.bean.server.from.PushInfoType;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.wpserver.Server;
import com.drabeza.wp.io.wpserver.UserLocalIdentification;
import com.drabeza.wp.ui.LauncherActivity;

/**
 * Intent Service responsible for handling GCM messages.
 */

public class GCMIntentService extends GCMBaseIntentService {

	private static final Gson GSON = new Gson();

	@Override
	protected void onMessage(Context applicationContext, Intent intent) {
		LogWifiPass.debug(this, "[GCM] Receiving message...");

		String json = intent.getStringExtra("json");
		Log.d("Hermes", "ON MESSAGE WIFI PASS");
		try {
			// A null or missing "json" extra yields a null push, so the message is skipped without
			// an error.
			PushInfo push = GSON.fromJson(json, PushInfo.class);
			if(push != null) {
				// Tickers, messages and titles are formatted with the owner name and the entity name
				String ticker, message, title;
				// Any type other than CREATE_PASS, including a null type, is treated as an update.
				if(push.getType() == PushInfoType.CREATE_PASS) {
					ticker = getString(R.string.ticker_created_pass, push.getOwner_full_name(), push.getEntity_name());
					message = getString(R.string.message_created_pass, push.getOwner_full_name(), push.getEntity_name());
					title = getString(R.string.title_created_pass, push.getOwner_full_name(), push.getEntity_name());
				} else {
					ticker = getString(R.string.ticker_updated_pass, push.getOwner_full_name(), push.getEntity_name());
					message = getString(R.string.message_updated_pass, push.getOwner_full_name(), push.getEntity_name());
					title = getString(R.string.title_updated_pass, push.getOwner_full_name(), push.getEntity_name());
				}

				Intent intentHolder = new Intent(this, LauncherActivity.class);

				NotificationType type;
				if(push.getType() == PushInfoType.CREATE_PASS)
					type = NotificationType.CREATED;
				else
					type = NotificationType.UPDATED;

				// The launcher activity reads the stored string back, so it must match the
				// NotificationType constant names.
				intentHolder.putExtra("notification_type", type.toString());

				// The request code follows the notification id and the extras are refreshed, so
				// each notification carries its own type.
				PendingIntent intentContent = PendingIntent.getActivity(this, message.hashCode(), intentHolder, PendingIntent.FLAG_UPDATE_CURRENT);
				// The message hash is the notification id, so an identical message replaces the
				// earlier notification rather than adding a new one.
				Notification.generateNotification(applicationContext, type, message.hashCode(), title, message, ticker, R.drawable.notification_icon, intentContent);
			}
		} catch(JsonParseException jpe) {
			LogWifiPass.error(this, jpe);
		}

        // AdDrabeza Push
        AdDrabezaGCMIntentService admovileGCMIntentService = new AdDrabezaGCMIntentService();
        // This runs even when parsing failed, so AdDrabeza push messages that carry no "json" extra
        // still reach their handler.
        admovileGCMIntentService.onMessage(applicationContext, intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		LogWifiPass.debug(this, String.format("[GCM] Error to register= %s", errorId));
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] {	context.getString(R.string.gcm_sender_id) };
	}

	@Override
	protected void onRegistered(Context context, final String regId) {
		LogWifiPass.debug(this, String.format("[GCM] Registered with success regid= %s", regId));

		// Send the registration id to the server in background
		final Server server = WifiPass.getInstance().getServer();
		// Sending the id needs network access, so it runs on its own thread rather than in the
		// callback.
		Thread t = new Thread(new Runnable() {			
			@Override
			public void run() {
				boolean success = false;
				try {
					String googleEmail = UserLocalIdentification.getUserId(GCMIntentService.this);
					success = server.sendRegIDGCM(googleEmail, regId);
					if(success) {
						// The sent flag is set only on success, so a failed or refused send leaves
						// it false.
						WifiPass.getInstance().getLocalData().updateSentGCMRegID(true);
					}
				} catch (ConnectionException ce) {
					LogWifiPass.warn(this, String.format("[GCM] Error to send regid to server = %s", regId));
				}					
			}
		});

		t.start();

        // AdDrabeza Push
        AdDrabezaGCMIntentService admovileGCMIntentService = new AdDrabezaGCMIntentService();
        // AdDrabeza is told about the same id at once, without waiting for the server send above.
        admovileGCMIntentService.onRegistered(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		LogWifiPass.warn(this, String.format("[GCM] Unregister= %s", regId));
	}
}
