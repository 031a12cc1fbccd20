/*
 * At boot, starts ScreenObserverService. When analytics tracking is enabled, it also arms a
 * repeating alarm that first fires AliveEventReceiver 3 seconds later and then repeats every
 * alive_event_interval_hours.
 */
package com.drabeza.wp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.wp.R;
import com.drabeza.wp.service.ScreenObserverService;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent arg1) {
		// The screen observer runs from boot on, as from the app's opening (LauncherActivity).
		context.startService(new Intent(context, ScreenObserverService.class));
		if (context.getResources().getBoolean(R.bool.analytics_tracking_on)){
			Intent intent = new Intent(context, AliveEventReceiver.class);
	        // This PendingIntent has the same identity as the one in AliveEventReceiver, so that
	        // receiver replaces this schedule with its own after the first report.
	        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        am.cancel(sender);
	        am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 3000L), 
	        		3600000L*context.getResources().getInteger(R.integer.alive_event_interval_hours), sender);
		}
	}
}
