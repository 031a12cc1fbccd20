package com.drabeza.wp.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.util.TextUtils;

/**
 * A helper class used with notifications.
 * It holds a set of static functions.
 *
 */
public class NotificationHelper {

    /**
     * Cancels some notification.
     * @param clazz The notification class.
     */
    public static final void cancel(Class<? extends AbstractNotification> clazz) {

        NotificationManager notificationManager = (NotificationManager) FreeZone.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(NotificationHelper.createHashCode(getNotificationName(clazz)));
    }
    
    /**
     * Returns the notification name of the class in the upper underscored format.
     * @param clazz Notification class.
     * @return The notification name in the upper underscored format.
     */
    public static String getNotificationName(Class<? extends AbstractNotification> clazz) {

        // Must produce the same string as AbstractNotification's name, or cancel will miss the
        // notification.
        return clazz.getName().replace(clazz.getSimpleName(),
                TextUtils.toUpperUnderscored(clazz.getSimpleName()));
    }

    /**
     * Creates a hash code given a notification name.
     * @param name The notification name.
     * @return The hash code.
     */
    public static int createHashCode(String name) {

        // String.hashCode is fixed by Java, so the id is the same across runs; different names
        // could in theory clash.
        return name.hashCode();
    }
}
