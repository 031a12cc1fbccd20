/*
 * Builds the notification that suggests a speed test, with vibration and a blue light but no
 * sound; a tap goes through the trace broadcast receiver. It leaves other notifications in place
 * and logs one analytics event when the base class posts it.
 */
package com.drabeza.wp.notification;

import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;

/**
 * A notification suggesting a speed test.
 * 
 * 
 */
public class SpeedTestNotification extends AbstractNotification {

	public SpeedTestNotification() {
		super();

		builder.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setTicker(context.getString(R.string.notification_speed_test_ticker))
				.setContentTitle(context.getString(R.string.notification_speed_test_title))
				.setContentText(context.getString(R.string.notification_speed_test_message))
                .setSmallIcon(R.drawable.icon_notification_app)
                .setLargeIcon(getLargeIcon(R.drawable.icon_notification_large));

		this.applyVibration(builder);
		this.applyLight(builder, Color.BLUE);

		// Passing null adds no extras, so the broadcast carries only this class's notification
		// name as its action.
		builder.setContentIntent(this.createTracePendingIntent(null));
	}

	@Override
	public boolean notifyNow() {
		boolean success = super.notifyNow();

		if (success) {
			EasyTracker.logEvent("notification_speed_test_received");
			
		}

		return success;
	}
}
