/*
 * Builds the notification that suggests a test at the current place, with vibration and a blue
 * light but no sound; a tap goes through the trace broadcast. On a successful post it saves an
 * Orwell event and logs its own analytics event, leaving other notifications in place.
 */
package com.drabeza.wp.notification;

import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.FreezoneOpenedAroundNotificationEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;

/**
 * A notification suggesting a test at the current place.
 * 
 * 
 */
public class TestHereNotification extends AbstractNotification {

	public TestHereNotification() {
		super();

		builder.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(context.getString(R.string.notification_test_ticker))
				.setContentTitle(context.getString(R.string.notification_test_title))
				.setContentText(context.getString(R.string.notification_test_message))
                .setSmallIcon(R.drawable.icon_notification_app)
                .setLargeIcon(getLargeIcon(R.drawable.icon_notification_large));

		this.applyVibration(builder);
		this.applyLight(builder, Color.BLUE);

		builder.setContentIntent(this.createTracePendingIntent(null));
	}

	@Override
	public boolean notifyNow() {
		boolean success = super.notifyNow();

		if (success) {
			Orwell orwell = new Orwell();

			// The event is the same type that FreezoneOpenedAroundNotification saves; only the
			// analytics event name below differs.
			FreezoneOpenedAroundNotificationEvent evAroundNoti = new FreezoneOpenedAroundNotificationEvent(context);

			orwell.saveEvent(evAroundNoti);
			
			EasyTracker.logEvent("notification_test_received");
			
		}

		return success;
	}
}
