package com.valdedex.emitter.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdedex.emitter.notification.R1PushNotificationManager;

/**
 * Receives the GCM push messages, which it shows as notifications, and the taps on those
 * notifications (OPENED_INTERNAL), which it reports and hands on to the app.
 */
public class R1PushBroadcastReceiver extends BroadcastReceiver {

	public static final String OPENED_INTERNAL = "com.valdedex.r1push.OPENED_INTERNAL"; //$NON-NLS-1$

	private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE"; //$NON-NLS-1$

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (GCM_RECEIVE.equals(action)) {
			String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				R1PushNotificationManager.getNotificationManager().createNotification(context, intent);
			}
		} else if (OPENED_INTERNAL.equals(action)) {
			R1Push.getInstance(context).notificationOpenedEvent(intent);
			Class<?> receiver = R1PushManager.getInstance().getIntentReceiver();
			Intent opened = receiver != null ? new Intent(context, receiver)
					: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (opened != null) {
				opened.setAction(R1Push.OPENED_NOTIFICATION);
				if (intent.getExtras() != null) {
					opened.putExtras(intent.getExtras());
				}
				opened.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(opened);
			}
		}
	}
}
