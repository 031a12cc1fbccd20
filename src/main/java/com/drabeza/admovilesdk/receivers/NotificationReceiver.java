/*
 * Handles a push-notification broadcast: it reports the open for the id extra on a new thread,
 * then picks an activity by the t extra. A t of "1" uses url as an intent action, a t of "2" shows
 * url in HermesWebView, and any other value or a launch exception falls back to the
 * com.drabeza.admovilesdk.intent.MAIN action.
 */
package com.drabeza.admovilesdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabeza.admovilesdk.api.Hermes;
import com.drabeza.hermes.sdk.activities.HermesWebView;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("Hermes", "OnReceive");
		
		// Runs outside the try, so an intent without extras fails here instead of reaching the
		// fallback.
		Bundle extras = intent.getExtras();
        String t      = extras.getString("t");
        String url    = extras.getString("url");
        final String id = extras.getString("id");
        
        final Hermes hermes = new Hermes(context);
        
        Runnable runnable = new Runnable() {
	        public void run() {
	        	hermes.pushOpen(id);
	        }
	    };
	    
	    Thread thread = new Thread(runnable);
	    thread.start();
        	     		
        Log.d("Hermes", "t = "+t);

        try {
        	// The literal comes first, so a null t falls through to the default branch.
        	if("1".equals(t) && url != null) {
        		Log.d("Hermes", "T == 1");
        		Intent i = new Intent();
           	 	i.setAction(url);
           	 	// Needed to start an activity from a receiver's context.
           	 	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	 	context.startActivity(i);
        	} else if("2".equals(t) && url != null) {
        		Log.d("Hermes", "T == 2 url="+url);
        		Intent hermesWebView = new Intent(context, HermesWebView.class);
        		hermesWebView.putExtra("url", url);
        		hermesWebView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(hermesWebView);
        	} else {
        		Intent i = new Intent();
          	 	i.setAction("com.drabeza.admovilesdk.intent.MAIN");
          	 	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	 	context.startActivity(i);

        	}
        	
        } catch (Exception e) {
        	// Start Main Activity by default
     		Intent i = new Intent();
     	 	// Reached, for example, when no activity handles the action from the t = 1 branch,
     	 	// because startActivity then throws ActivityNotFoundException.
     	 	i.setAction("com.drabeza.admovilesdk.intent.MAIN");
     	 	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	 	context.startActivity(i);
     		
        }
        
		
	}

}
