/*
 * Builds the notification for a newly found free zone nearby. Unlike the available and
 * auto-connect notifications, it has no sound or chronometer, only vibration and a blue light, and
 * it does not clear other notifications before posting. On a successful post it saves an Orwell
 * event and logs an analytics event.
 */
package com.drabeza.wp.notification;

import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.FreezoneOpenedAroundNotificationEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;

/**
 * A notification used when a new freezone is found around.
 * 
 * 
 */
public class FreezoneOpenedAroundNotification extends AbstractNotification {

	public FreezoneOpenedAroundNotification() {
		super();

		builder.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(context.getString(R.string.notification_new_ticker))
				.setContentTitle(context.getString(R.string.notification_new_title))
				.setContentText(context.getString(R.string.notification_new_message))
                .setSmallIcon(R.drawable.icon_notification_app)
                .setLargeIcon(getLargeIcon(R.drawable.icon_notification_large));

		this.applyVibration(builder);
		this.applyLight(builder, Color.BLUE);

		builder.setContentIntent(this.createTracePendingIntent(null));
	}

	@Override
	public boolean notifyNow() {
		// The side effects below run only when the notification preference allowed the post.
		boolean success = super.notifyNow();

		if (success) {
			Orwell orwell = new Orwell();
			
			FreezoneOpenedAroundNotificationEvent evAroundNoti = new FreezoneOpenedAroundNotificationEvent(
					context);
			
			orwell.saveEvent(evAroundNoti);
			
			EasyTracker.logEvent("notification_new_received");
		}

		return success;
	}
}
