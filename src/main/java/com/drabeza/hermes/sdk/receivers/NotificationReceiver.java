package com.drabeza.hermes.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;

public class NotificationReceiver extends BroadcastReceiver {

	public static final String ID_KEY = "id";
	public static final String T_KEY = "t";
	public static final String URL_KEY = "url";
	public static final String DATA_JSON_KEY = "data_json";
	
	/* Parameter that will be sent by the Intent
	 * that came from the App when the unique flag is set to TRUE.
	 */
	public static final String INTENT_UNIQUE_NOTIFICATION_PARAMETER = "uniqueNotification";	
	
	/**
	 * Reports the push open, then routes on "t": "1" is a deep link, "2" opens the web view, and
	 * anything else, including null, opens the main action.
	 */
	@Override
	public void onReceive(Context context, Intent intentApp) {
		Log.d("Hermes", "OnReceive");
		Bundle extras = intentApp.getExtras();
		if (extras != null) {
			String id = extras.getString(ID_KEY);
			final UserContext userContext = new UserContext(context);
			// The thread is not joined, so the receiver goes on without waiting for the report.
			// The id may be null.
			Runnable runnable  =  new Runnable(){			
				public void run() { PushController.pushOpen(userContext, id); };
			};
			Thread thread = new Thread(runnable);
			thread.start();
			String t = extras.getString(T_KEY);
			String url = extras.getString(URL_KEY);
			String dataJSON = null;
			if (extras.containsKey(DATA_JSON_KEY)) {
				dataJSON = extras.getString(DATA_JSON_KEY);
			}
			Log.d("Hermes", "t = " + t);
			try {
				if ("1".equals(t) && url != null) {
					Log.d("Hermes", "T == 1");
					// Use deep link
					Intent intentActivity = new Intent();
					// The URL is used as the intent action, not as data, so it must match an
					// action an activity declares.
					intentActivity.setAction(url);
					// NEW_TASK is required because a receiver context has no activity task.
					intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (dataJSON != null) {
						intentActivity.putExtra(DATA_JSON_KEY, dataJSON);
					}					
					context.startActivity(intentActivity);
				} else if ("2".equals(t) && url != null) {
					// Open the URL in the web view
					Intent intent = new Intent(context, HermesWebView.class);
					intent.putExtra(URL_KEY, url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				} else {
					// Initialize configured app
					Intent intent = new Intent();
					intent.setAction(getMainActivityAction(intentApp));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Initialize configured app
				Intent intent = new Intent();
				intent.setAction(getMainActivityAction(intentApp));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(extras);
				context.startActivity(intent);
				Log.e("Hermes", "Exception occurred on Notification Receiver: " + e.getMessage());
			}
		}
	}

	
	/**
	 * Uses the generic action unless the intent carries "uniqueNotification" (any value) and
	 * applicationId is set. Hyphens become underscores, so "a-b" gives
	 * "com.drabeza.hermes.sdk.intent.MAIN.a_b".
	 */
	private static String getMainActivityAction(Intent intent) {
		// Gets the parameters in the intent that came from the App
		String receivedIntentUniqueNotificationType =
								intent.getStringExtra(INTENT_UNIQUE_NOTIFICATION_PARAMETER);
		
		if(receivedIntentUniqueNotificationType == null)
		{
			// Resume the code in the Generic way
			return "com.drabeza.hermes.sdk.intent.MAIN";
		}
		UserContext.setUserContextVariables();
		if (UserContext.applicationId != null){
			// Resume the code in the Specific way
			String formatedAppId = UserContext.applicationId;
			formatedAppId = formatedAppId.replace('-', '_');
			return "com.drabeza.hermes.sdk.intent.MAIN" + "." + formatedAppId;
		}
		// Resume the code in the Generic way
		return "com.drabeza.hermes.sdk.intent.MAIN";
	}	
}
