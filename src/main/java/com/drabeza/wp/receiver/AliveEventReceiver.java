/*
 * Each time this receiver fires, it reports an alive event through the SDK from HermesSDKFactory
 * and then re-arms a repeating AlarmManager alarm that targets this same receiver. The success
 * callback uses alive_event_interval_hours and the error callback uses
 * fail_alive_event_interval_hours, so each report schedules the next one.
 */
package com.drabeza.wp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;

public class AliveEventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The application id comes from a string resource and the debug flag from the FreeZone
		// singleton. Rescheduling happens only inside the listener callbacks.
		HermesSDKFactory.getHermesSDK().alive(context, context.getString(R.string.HERMES_APPLICATION_ID), FreeZone.getInstance().isDebugMode(), new EventListener() {
			
			private static final long serialVersionUID = -2839603080089971045L;

			@Override
			public void handleSuccess() {
				Intent intent = new Intent(context, AliveEventReceiver.class);
		        // Request code 0, an explicit intent for this class and FLAG_UPDATE_CURRENT match
		        // the PendingIntent built in BootReceiver, so the cancel below removes whichever
		        // alarm was set before.
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		        am.cancel(sender);
		        // The 3600000L literal forces long arithmetic for the hour-to-millisecond
		        // conversion, so 24 hours becomes 86,400,000 ms. The first trigger is one full
		        // interval from now.
		        am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + context.getResources().getInteger(R.integer.alive_event_interval_hours)*3600000L), 
		        		context.getResources().getInteger(R.integer.alive_event_interval_hours)*3600000L, sender);	
			}
			
			@Override
			public int handleTry() {
				return 0;
			}
	
			@Override
			public void handleError() {
				Intent intent = new Intent(context, AliveEventReceiver.class);
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		        am.cancel(sender);
		        // Same schedule as on success, but the first trigger and the repeat use the
		        // failure interval resource.
		        am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + context.getResources().getInteger(R.integer.fail_alive_event_interval_hours)*3600000L), 
		        		context.getResources().getInteger(R.integer.fail_alive_event_interval_hours)*3600000L, sender);
			}
		});
	}
	
}
