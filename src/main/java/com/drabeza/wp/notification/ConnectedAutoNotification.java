/*
 * Builds the notification for an automatically made connection, with a chronometer, sound,
 * vibration and a blue light; a tap goes through the trace broadcast. Posting first clears all the
 * app's notifications, and the analytics event is logged only if the post succeeded.
 */
package com.drabeza.wp.notification;

import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;

/**
 * A notification used when a connection was made automatically.
 * 
 * 
 */
public class ConnectedAutoNotification extends AbstractNotification {

	public ConnectedAutoNotification() {
		super();

		builder.setAutoCancel(true)
				.setUsesChronometer(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(context.getString(R.string.notification_auto_ticker))
				.setContentTitle(context.getString(R.string.notification_auto_title))
				.setContentText(context.getString(R.string.notification_auto_message)).setSmallIcon(R.drawable.icon_notification_app)
                .setLargeIcon(getLargeIcon(R.drawable.icon_notification_large));

		this.applySound(builder);
		this.applyVibration(builder);
		this.applyLight(builder, Color.BLUE);

		builder.setContentIntent(this.createTracePendingIntent(null));
	}

	@Override
	public boolean notifyNow() {
		// Other notifications are cleared whether or not the preference lets this one post.
		notificationManager.cancelAll();

		boolean success = super.notifyNow();

		if (success) {
			EasyTracker.logEvent("notification_conn_auto_received");
			
		}

		return success;
	}
}
