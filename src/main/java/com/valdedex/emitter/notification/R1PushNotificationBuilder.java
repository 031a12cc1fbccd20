/*
 * Turns a push intent into a NotificationCompat notification. Its text comes from the "alert" and
 * "title" extras named in R1PushNotificationManager, with the app's label as the title fallback.
 * The small icon comes from R1PushConfig, with the app's own icon as the fallback. A counter rises
 * once per built notification, and the manager reads it back as the notification id and the
 * PendingIntent request code. Any exception during building yields null.
 */
package com.valdedex.emitter.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valdedex.emitter.push.R1PushConfig;

public class R1PushNotificationBuilder implements R1NotificationBuilder {

  /**
   * Starts at 0, so the first notification built gets id 1. The counter is never reset.
   */
  private int lastId = 0;

  @Override
  public Notification createNotification(Context context, Intent intent) {
    if (context == null) {
      return null;
    }

    if (intent == null) {
      return null;
    }

    Notification mNotification = null;
    try {
      NotificationCompat.Builder mBuilder;

      String alert = intent.getStringExtra(R1PushNotificationManager.NOTIFICATION_KEY);

      String title = intent.getStringExtra(R1PushNotificationManager.NOTIFICATION_TITLE);

      // With no alert text there is no notification. A missing title only falls back.
      if (alert == null) {
        return null;
      }

      String appTitle = null;
      int appIcon = -1;
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      if (applicationInfo != null) {
        appIcon = applicationInfo.icon;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
          // The label is converted to a String, so styled or localized labels are kept as text.
          CharSequence label = pm.getApplicationLabel(applicationInfo);
          appTitle = label == null ? null : label.toString();
        }
      }

      mBuilder = new NotificationCompat.Builder(context)
          .setAutoCancel(true)
          .setTicker(alert)
          .setContentText(alert)
          .setWhen(System.currentTimeMillis());

      // Title order is the explicit non-empty title, then the app label, then a single space, so
      // the title is never empty.
      if (!TextUtils.isEmpty(title)) {
        mBuilder.setContentTitle(title);
      } else if (appTitle != null) {
        mBuilder.setContentTitle(appTitle);
      } else {
        mBuilder.setContentTitle(" ");
      }

      mBuilder.setDefaults(Notification.DEFAULT_ALL);

      int resId = R1PushConfig.getInstance(context)
          .getNotificationResourceId();
      // A value of -1 from the config means no icon resource is configured. An app icon of 0 means
      // the manifest sets none, and no small icon is set.
      if (resId != -1) {
        mBuilder.setSmallIcon(resId);
      } else if (appIcon != 0) {
        mBuilder.setSmallIcon(appIcon);
      }

      mNotification = mBuilder.build();
      // The counter moves only after build succeeds, so a failed build leaves the last id
      // unchanged and returns null.
      lastId++;
    } catch (Exception e) {
    }
    return mNotification;
  }

  @Override
  public int getLastNotificationId() {
    return lastId;
  }

}
