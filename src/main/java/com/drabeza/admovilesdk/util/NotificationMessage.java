/*
 * Builds one system notification from the given texts, icon and tap intent, then posts it under
 * the caller's id through the NotificationManager.
 */
package com.drabeza.admovilesdk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationMessage {

	public static void generateNotification(Context context, int idNotification, String title, String msg, String ticker, int idIcon, PendingIntent pIntent) {  
		    	
    	// Auto-cancel dismisses the notification once it is tapped, and DEFAULT_ALL applies the
    	// default sound, vibration and lights.
    	NotificationCompat.Builder notBuilder =new NotificationCompat.Builder(context)
        .setAutoCancel(true)
        .setUsesChronometer(false)
        .setDefaults(Notification.DEFAULT_ALL)
        .setPriority(Notification.PRIORITY_DEFAULT)
        .setTicker(ticker)
        .setContentTitle(title)
        .setContentText(msg)
        .setSmallIcon(idIcon);
    
    	notBuilder.setContentIntent(pIntent);    	
    	
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notification = notBuilder.build();
    	
    	// Posting with an id that is already showing replaces that notification instead of adding
    	// another.
    	manager.notify(idNotification, notification);         
	}  
}
