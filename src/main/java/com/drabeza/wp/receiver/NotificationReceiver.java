/*
 * Handles taps on the app's notifications. The last dot-separated segment of the intent action is
 * matched against each notification class name as converted by TextUtils.toUpperUnderscored. The
 * matched class decides which activities open, which EasyTracker event is logged, and which
 * intents are passed to IntentUtils.startActivities. After any non-blank action, the click and
 * notify flags in PreferenceUtils are updated. A missing or blank action just opens
 * LauncherActivity.
 */
package com.drabeza.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.orwell.Orwell;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.LauncherActivity;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.notification.AbstractNotification;
import com.drabeza.wp.notification.AvailableNotification;
import com.drabeza.wp.notification.ConnectedAutoNotification;
import com.drabeza.wp.notification.FreezoneOpenedAroundNotification;
import com.drabeza.wp.notification.SpeedTestNotification;
import com.drabeza.wp.notification.TestHereNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.map.MapActivity;
import com.drabeza.wp.ui.map.ScanMapActivity;
import com.drabeza.wp.ui.speedtest.SpeedTestActivity;
import com.drabeza.wp.util.IntentUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.TextUtils;

import org.apache.commons.lang3.StringUtils;

public class NotificationReceiver extends BroadcastReceiver {

	private static final Orwell ORWELL = new Orwell();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && !StringUtils.isBlank(intent.getAction())) {
			// For an action such as a.b.C the segment is C. An action with no dot gives an empty
			// string.
			final String className = StringUtils.substringAfterLast(intent.getAction(), ".");
			LogUtils.debug(this, String.format("NotificationReceiver: Action '%s'", className));
			
			if (isActionEquals(AvailableNotification.class, className)) {
				Intent launcherIntent = new Intent(context, LauncherActivity.class);
				// All extras carried by the notification intent are copied, so the launcher sees
				// the same payload.
				if (intent.getExtras() != null)
					launcherIntent.putExtras(intent.getExtras());
				EasyTracker.logEvent("notification_clicked");
				IntentUtils.startActivities(LauncherActivity.class, context, launcherIntent);
			} else if (isActionEquals(FreezoneOpenedAroundNotification.class, className)) {
				Intent launcherIntent = new Intent(context, LauncherActivity.class);
				if (intent.getExtras() != null)
					launcherIntent.putExtras(intent.getExtras());
				EasyTracker.logEvent("notification_new_clicked");
				IntentUtils.startActivities(LauncherActivity.class, context, launcherIntent);
			} else if (isActionEquals(TestHereNotification.class, className)) {
				Intent launcherIntent = new Intent(context, LauncherActivity.class);
				if (intent.getExtras() != null)
					launcherIntent.putExtras(intent.getExtras());
				EasyTracker.logEvent("notification_test_clicked");
				IntentUtils.startActivities(LauncherActivity.class, context, launcherIntent);
			} else if (isActionEquals(SpeedTestNotification.class, className)) {
				Intent baseIntent = null; 
				// The A/B flag chooses between the speed-test screen (ScanMapActivity on tablets,
				// SpeedTestActivity otherwise) and the plain launcher.
				if (PreferenceUtils.getABTestCanShowFloatSpeedTest()) {
					Class<?> activityClass = FreeZone.getInstance().isTablet() ? ScanMapActivity.class : SpeedTestActivity.class;
					baseIntent = new Intent(context, activityClass);
				} else
					baseIntent = new Intent(context, LauncherActivity.class);
				if (intent.getExtras() != null)
					baseIntent.putExtras(intent.getExtras());
				// OPEN_PANEL is put after the extras are copied, so it overrides any copied value
				// under the same key.
				baseIntent.putExtra("OPEN_PANEL", true);
				EasyTracker.logEvent("notification_speed_test_clicked");
				// An extra intent goes ahead of baseIntent: LauncherActivity on tablets and
				// MapActivity otherwise.
				if (FreeZone.getInstance().isTablet())
				    IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, LauncherActivity.class), baseIntent);
				else
				    IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, MapActivity.class), baseIntent);
			} else if (isActionEquals(ConnectedAutoNotification.class, className)) {
				// Unlike the speed-test branch, there is no A/B check here, so the speed-test
				// screen is always the target.
				Class<?> activityClass = FreeZone.getInstance().isTablet() ? ScanMapActivity.class : SpeedTestActivity.class;
				Intent baseIntent = new Intent(context, activityClass);
				if (intent.getExtras() != null)
					baseIntent.putExtras(intent.getExtras());
				baseIntent.putExtra("OPEN_PANEL", true);
				EasyTracker.logEvent("notification_conn_auto_clicked");
				if (FreeZone.getInstance().isTablet())
					IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, LauncherActivity.class), baseIntent);
				else
					IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, MapActivity.class), baseIntent);
				
			} else {
				// Unrecognised actions open the launcher with no extras copied and no event
				// logged.
				IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, LauncherActivity.class));
			}
			
			// This runs for every non-blank action, even an unmatched one. The clicked flag is set
			// unless Orwell's isD0 is true.
			if (!ORWELL.isD0()) {
				PreferenceUtils.setAlreadyClickedNotification(true);
			}
			// Clearing this flag lets ChangedLocationByWifiReceiver post another notification
			// later.
			PreferenceUtils.setAlreadyNotifySomeone(false);
		} else {
			LogUtils.debug(this, "NotificationReceiver: Intent Action is empty, executing default Intent");
			IntentUtils.startActivities(LauncherActivity.class, context, new Intent(context, LauncherActivity.class));
		}
	}
	
	/**
	 * StringUtils.equals is null-safe, so a null action simply does not match.
	 */
	private boolean isActionEquals(Class<? extends AbstractNotification> notificationClass, String action) {
		return StringUtils.equals(action, TextUtils.toUpperUnderscored(notificationClass.getSimpleName()));
	}
	
}
