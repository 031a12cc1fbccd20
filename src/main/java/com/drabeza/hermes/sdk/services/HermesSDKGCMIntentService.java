package com.drabeza.hermes.sdk.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.receivers.NotificationReceiver;

import java.net.URLDecoder;

/**
 * Handles GCM intents passed in by a WakefulBroadcastReceiver. Every path ends by releasing its
 * wake lock.
 */
public class HermesSDKGCMIntentService extends IntentService {

	/* Parameter that will be sent by the Intent that came
	 * from the App or Push when the unique flag is set to TRUE.
	 */
	public static final String INTENT_APP_NOTIFICATION_PARAMETER = "appNotification";
	public static final String INTENT_T_PARAMETER = "t";
	
	public HermesSDKGCMIntentService() {
		super("HermesSDKGCMIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Log.d("Hermes","onMessage!");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = null;
		if (gcm != null) {
			messageType = gcm.getMessageType(intent);
		}
		// Empty extras or an unknown message type skip straight to the wake-lock release.
		if (extras != null && !extras.isEmpty() && messageType != null) {
			/*
			 * Filters the Google message type.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				final UserContext userContext = new UserContext(this);
				String push_t = intent.getStringExtra(INTENT_T_PARAMETER);
				String intentApp = intent.getStringExtra(INTENT_APP_NOTIFICATION_PARAMETER);
				/* 
				 * Only reports the push as received when the t parameter is present.
				 */
				if (push_t != null) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							PushController.pushReceived(userContext,
									"ANDROID_PUSH_RECEIVED_EVENT");
						}
					};
					Thread thread = new Thread(runnable);
					thread.start();
					// A notification is built only when "t" is present and "appNotification" is
					// absent. With "appNotification", only the received event is reported.
					if(intentApp == null) {
						getNotificationParameters(intent);
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Builds the broadcast that NotificationReceiver handles on tap. The specific action uses the
	 * same hyphen-to-underscore rule as NotificationReceiver.getMainActivityAction. If
	 * "uniqueNotification" is set but applicationId is null, no notification is shown.
	 */
	public void getNotificationParameters(Intent msg) {
		try {
			// Get the notification intent that opens the activity
			String receivedIntentUniqueNotificationType =
									msg.getStringExtra(NotificationReceiver.INTENT_UNIQUE_NOTIFICATION_PARAMETER);
			
			Intent intentNotification = null;
			
			// Creates the Notification Intent for the App that will receive the Profile PUSH
			// ------------------------------------------------------------------------------
			if(receivedIntentUniqueNotificationType == null)
			{
				// Create the Push Notification Intent to be sent in 
				// the GENERIC WAY.
				
				// Redirect the Intent to NotificationReceiver to handle the Push Open Event
				intentNotification = new Intent("com.drabeza.hermes.sdk.intent.NOTIFICATION"); 
			}
			else
			{
				UserContext.setUserContextVariables();
				if (UserContext.applicationId != null){
					
					// Create the Push Notification Intent to be sent in 
					// the SPECIFIC WAY.
					
					// Redirect the Intent to NotificationReceiver to handle the Push Open Event
					String formatedAppId = UserContext.applicationId;
					formatedAppId = formatedAppId.replace('-', '_');
					
					String specificNotificationIntent =  "com.drabeza.hermes.sdk.intent.NOTIFICATION" + "." + formatedAppId;
					intentNotification = new Intent(specificNotificationIntent);					
				}
			}
			
			if(intentNotification != null){
				// "alert", "message" and "ticker" must all be present. Decoding null throws, the
				// catch below logs it, and no notification is shown. Decoding also turns '+' into
				// a space.
				String title = URLDecoder.decode(msg.getStringExtra("alert"), "UTF-8");
				String content = URLDecoder.decode(msg.getStringExtra("message"), "UTF-8");
				String message = URLDecoder.decode(msg.getStringExtra("ticker"), "UTF-8");
				
				if (msg.getExtras() != null) {
					// Copying every push extra lets the receiver see id, t, url and data_json.
					intentNotification.putExtras(msg.getExtras());
				}
				 
				// Request code 0 with FLAG_UPDATE_CURRENT means pushes with the same action share
				// one PendingIntent. Each new push replaces its extras.
				PendingIntent pintent =
						PendingIntent.getBroadcast(this, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// The "message" extra goes to the message parameter and becomes the content text.
				// The "ticker" extra goes to the content parameter and becomes the ticker.
				generateNotification(this, 0, title, content, message, pintent);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred on GCM Intent Service: " + e.getMessage());
		}
	}

	/**
	 * "type" is the notification id, so a new notification with the same id replaces the one
	 * shown. The icon falls back from Config.notificationIcon to the app icon, then to the system
	 * alert icon.
	 */
	public static void generateNotification(Context context, int type, String title, String message, String content, PendingIntent pintent) {
		int icon = Config.notificationIcon;
		if (icon == 0 && context != null) {
			ApplicationInfo ai = context.getApplicationInfo();
			if (ai != null) {
				icon = ai.icon;
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
											.setAutoCancel(true)
											.setUsesChronometer(false)
											.setDefaults(Notification.DEFAULT_ALL)
											.setPriority(Notification.PRIORITY_DEFAULT)
											.setTicker(content)
											.setContentTitle(title)
											.setContentText(message)
											.setSmallIcon(icon == 0 ? android.R.drawable.ic_dialog_alert : icon);

		builder.setContentIntent(pintent);		
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(type, builder.build());
		}
	}
}
