/*
 * Builds the notification for a free zone that has become available, with a chronometer, sound,
 * vibration and a blue light; a tap goes through the trace broadcast. Posting first clears every
 * notification the app has shown. On success it sets the free-zone flag in preferences and saves
 * an Orwell event, in addition to the parent's analytics logging.
 */
package com.drabeza.wp.notification;

import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.AvailableNotificationEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.preference.PreferenceUtils;

/**
 * A notification used when a free zone is available.
 * 
 * 
 */
public class AvailableNotification extends AbstractPersistedNotification {

	public AvailableNotification() {
		super();

		builder.setAutoCancel(true)
				.setUsesChronometer(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(context.getString(R.string.notification_available_ticker))
				.setContentTitle(context.getString(R.string.notification_available_title))
				.setContentText(context.getString(R.string.notification_available_message))
                .setSmallIcon(R.drawable.icon_notification_app)
                .setLargeIcon(getLargeIcon(R.drawable.icon_notification_large));

		this.applySound(builder);
		this.applyVibration(builder);
		this.applyLight(builder, Color.BLUE);

		builder.setContentIntent(this.createTracePendingIntent(null));
	}

	@Override
	public boolean notifyNow() {
		// cancelAll runs even when the preference then blocks posting, so existing notifications
		// are cleared either way.
		notificationManager.cancelAll();

		boolean success = super.notifyNow();

		if (success) {
			PreferenceUtils.setAlreadyNotifyFreezone(true);
			
			AvailableNotificationEvent evAvailableNoti = new AvailableNotificationEvent(context);
			new Orwell().saveEvent(evAvailableNoti);
		}

		return success;
	}
}
