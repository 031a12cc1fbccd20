/*
 * Handles Google push callbacks. On registration, the token is sent to Hermes on a new thread. On
 * a message that carries a "t" extra, a push-received event is reported on a new thread, and a
 * notification is posted whose tap broadcasts a custom action carrying all of the push's extras.
 * Errors and unregistration are ignored.
 */
package com.drabeza.admovilesdk.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.drabeza.admovilesdk.api.Hermes;
import com.drabeza.admovilesdk.util.Config;
import com.drabeza.admovilesdk.util.NotificationMessage;

/**
 * Serviço de controle do evento PUSH do Google.
 */
public class AdDrabezaGCMIntentService extends GCMBaseIntentService {
	
	public AdDrabezaGCMIntentService() {

	}
			
	@Override
	protected void onError(Context arg0, String arg1) {

	}

	@Override
	public void onMessage(Context context, Intent intent) {
        Log.d("Hermes", "onMessage!");

        final String t = intent.getStringExtra("t");
        final Hermes hermes = new Hermes(context);

        // Pushes without a "t" extra are dropped entirely: no event is reported and no
        // notification is shown.
        if (t != null) {
	        Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					hermes.pushReceived("ANDROID_PUSH_RECEIVED_EVENT");
				}
			};
			// The report runs on its own thread, so the notification is posted without waiting for
			// it to finish.
			Thread thread = new Thread(runnable);
			thread.start();
					
	        Intent intent2 = new Intent();
	    	intent2.setAction("com.drabeza.admovilesdk.intent.NOTIFICATION");
	        
	        String title = intent.getStringExtra("alert");
	        String msg = intent.getStringExtra("message");
	        String ticker = intent.getStringExtra("ticker");
	        
	        // All push extras are copied so the broadcast receiver sees the same fields.
	        // getExtras() is non-null here because "t" was found.
	        intent2.putExtras(intent.getExtras());
	        
	        NotificationMessage notificationMessage = new NotificationMessage();
	        
	        // With request code 0, the system hands back an existing matching PendingIntent,
	        // whose extras are replaced with those of this push.
	        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // Because the id is always 0, each new push replaces the notification already shown.
	        // The icon is the launcher icon unless Config.init was given a NOTIFICATION_ICON
	        // property.
	        notificationMessage.generateNotification(context, 0, title, msg, ticker, Config.NOTIFICATION_ICON, pIntent);  
		}
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1){

	}

	@Override
	public void onRegistered(final Context context, String token) {
		
		Log.d("Hermes", "onRegister! Token: "+token);
		final Hermes hermes = new Hermes(context);
		
		// The token is held in a final local so the anonymous Runnable can capture it.
		final String hermesToken = token;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				hermes.update(hermesToken, null);
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}	
}
