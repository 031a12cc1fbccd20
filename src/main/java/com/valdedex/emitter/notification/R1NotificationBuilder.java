package com.valdedex.emitter.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the notification of a push message; R1PushNotificationManager shows it under
 * getLastNotificationId().
 */
public interface R1NotificationBuilder {

	Notification createNotification(Context context, Intent intent);

	int getLastNotificationId();
}
