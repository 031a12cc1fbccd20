/*
 * Posts and cancels the app's status-bar notifications through NotificationManager.
 * generateNotification decides from the notification type and the default shared preferences
 * whether to show anything. If so, it logs an analytics event and posts an auto-cancelling
 * notification with default sound, vibration and lights under the caller's id. clearNotification
 * cancels by that same id.
 */
package com.drabeza.wp.background;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.drabeza.wp.io.flurry.FlurryManager;

public class Notification {

	/**
	 * The class holds static helpers only; the private constructor blocks instantiation.
	 */
	private Notification() {
		// avoid new Constructor
	}

	public static void clearNotification(Context context, int idNotification) {
		NotificationManager notificationManager = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(idNotification);
	}

	/**
	 * NEARBY, CREATED and UPDATED notifications are only created if the user
	 * enables the matching preference; ALWAYS notifications are always created.
	 */
	public static void generateNotification(Context context,
			NotificationType notificationType, int idNotification, String title,
			String message, String ticker, int idIcon,
			PendingIntent intent) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// A null or unlisted type leaves this false, so nothing is logged or posted.
		boolean showNotification = false;

		if (notificationType == NotificationType.NEARBY) {
			// Both preferences default to true, so notifications show until the user switches them
			// off.
			showNotification = sharedPref.getBoolean("PREF_NOTIFICATION_PASSES_AROUND", true);
		} else if ((notificationType == NotificationType.CREATED || notificationType == NotificationType.UPDATED)) {
			showNotification = sharedPref.getBoolean("PREF_NOTIFICATION_PASS_CREATED", true);
		} else if (notificationType == NotificationType.ALWAYS) {
			showNotification = true;
		}

		if (showNotification) {
			FlurryManager.logEvent(FlurryManager.Event.NOTIFICATION_RECEIVED, notificationType.toString());

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setAutoCancel(true).setUsesChronometer(false)
					.setDefaults(android.app.Notification.DEFAULT_ALL)
					.setPriority(android.app.Notification.PRIORITY_DEFAULT)
					.setTicker(ticker).setContentTitle(title)
					.setContentText(message).setSmallIcon(idIcon);

			builder.setContentIntent(intent);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			android.app.Notification notification = builder.build();

			// Posting under an id already in use replaces that notification instead of adding
			// another.
			notificationManager.notify(idNotification, notification);
		}
	}
}
