/*
 * Keeps one shared manager whose notification builder turns push intents into notifications.
 * getNotificationManager puts a default R1PushNotificationBuilder in place whenever no builder is
 * set. createNotification asks the builder for a notification and copies the push extras into an
 * internal broadcast aimed at R1PushBroadcastReceiver. That broadcast is attached as the tap
 * action, and the notification is posted under the builder's latest id. The two key constants name
 * the extras the builder reads.
 */
package com.valdedex.emitter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valdedex.emitter.push.R1Push;
import com.valdedex.emitter.push.R1PushBroadcastReceiver;

public class R1PushNotificationManager {

  public final static String NOTIFICATION_KEY = "alert";

  public final static String NOTIFICATION_TITLE = "title";

  /**
   * Created eagerly, while its builder is filled in lazily by getNotificationManager.
   */
  private static R1PushNotificationManager instance = new R1PushNotificationManager();

  private R1NotificationBuilder builder;

  public static R1PushNotificationManager getNotificationManager() {
    if (instance != null) {
      if (instance.builder == null) {
        instance.builder = new R1PushNotificationBuilder();
      }
    }
    return instance;
  }

  public void createNotification(Context context, Intent intent) {
    if (builder == null) {
      return;
    }

    if (context == null) {
      return;
    }

    NotificationManager mNotificationManager;

    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Calling the builder first increments its counter, so the getLastNotificationId calls below
    // return this notification's id.
    Notification notification = builder.createNotification(context, intent);
    if (notification != null) {
      Intent bIntent = getNotificationManager().getPendingIntent(context, intent);
      if (context != null) {
        // Request code follows the notification id, so each notification keeps its own
        // PendingIntent slot with current extras, and each can fire once.
        PendingIntent pIntent = PendingIntent.getBroadcast(R1Push
                .getInstance(context)
                .getApplicationContext(),
            builder.getLastNotificationId(),
            bIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
          notification.contentIntent = pIntent;
        }
      }

      // Each posted notification takes a new id from the builder, so earlier notifications stay
      // instead of being replaced.
      mNotificationManager.notify(builder.getLastNotificationId(), notification);
    }
  }

  public Intent getPendingIntent(Context context, Intent intent) {

    // The explicit class means only this app's R1PushBroadcastReceiver gets the broadcast. Copying
    // the extras gives it the same alert, title and any other push data.
    Intent i = new Intent("com.valdedex.r1push.OPENED_INTERNAL");

    i.setClass(context.getApplicationContext(), R1PushBroadcastReceiver.class);

    if (intent.getExtras() != null) {
      i.putExtras(intent.getExtras());
    }

    return i;
  }

  public void messageDeleted(Context context, Intent intent) {

  }

  public void messageError(Context context, Intent intent) {

  }

  /**
   * Passing null makes createNotification do nothing until getNotificationManager is next called,
   * which puts the default builder back.
   */
  public void setNotificationBuilder(R1NotificationBuilder builder) {
    this.builder = builder;
  }
}
