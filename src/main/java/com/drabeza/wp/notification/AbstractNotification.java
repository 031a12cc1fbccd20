/*
 * Base for the app's notifications. The constructor prepares a NotificationCompat builder, the
 * notification manager and a per-class name; subclasses fill the builder, and notify or notifyNow
 * posts it. That name is both the notification id, via NotificationHelper.createHashCode, and the
 * action of the tap broadcast to NotificationReceiver. So each subclass has one slot: a new post
 * replaces the old one, and cancel removes it. Posting depends on the PREF_NOTIFICATION
 * preference.
 */
package com.drabeza.wp.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.receiver.NotificationReceiver;
import com.drabeza.wp.util.IntentUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.TextUtils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Basically, all notification will derivate from this class.
 * 
 * 
 */
public abstract class AbstractNotification {

	/**
	 * Value passed to notify to skip posting while the screen is on; ArrayUtils.contains checks
	 * for it, so its position among the flags does not matter.
	 */
	private static final int FLAG_NOT_WHEN_SCREEN_ON = 0;
	private static final String URI_SOUND_REPLACEMENT = "android.resource://{0}/{1}";

	private Map<Integer, Bitmap> largeIconMap = new HashMap<Integer, Bitmap>();

	protected FreeZone context;
	/**
	 * The builder used to create the notification.
	 */
	protected NotificationCompat.Builder builder;
	protected NotificationManager notificationManager;
	private String simpleName;
	private String simpleNameUnderscored;
	private String name;

	/**
	 * Uses the application singleton from FreeZone.getInstance, so subclasses need no Context
	 * argument; the name is built last because it needs both simpleName and its underscored form.
	 */
	protected AbstractNotification() {

		this.context = FreeZone.getInstance();
		this.builder = new NotificationCompat.Builder(context);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.simpleName = this.getClass().getSimpleName();		
		this.simpleNameUnderscored = TextUtils.toUpperUnderscored(simpleName);
		this.name = this.getClass().getName().replace(simpleName, simpleNameUnderscored);
	}

	protected Uri getUriSound(int id) {

		// The id is passed as a String because MessageFormat would format a number with locale
		// grouping separators, which would break the resource URI.
		return Uri.parse(MessageFormat.format(URI_SOUND_REPLACEMENT, context.getPackageName(), String.valueOf(id)));
	}

	protected void applyLight(NotificationCompat.Builder builder, int color) {
		int ledOnMs = context.getResources().getInteger(R.integer.notification_led_on_ms);
		int ledOffMs = context.getResources().getInteger(R.integer.notification_led_off_ms);
		builder.setLights(color, ledOnMs, ledOffMs);
	}

	protected void applyVibration(NotificationCompat.Builder builder) {

		Boolean vibratePref = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_VIBRATION", true);
		

		if (vibratePref) {
			// The resource gives an int[] but setVibrate takes a long[], hence the copy; when
			// PREF_VIBRATION (default true) is false, no pattern is set.
			int[] vibrationPatternArray = context.getResources().getIntArray(R.array.notification_vibration_array);
			long[] pattern = new long[vibrationPatternArray.length];
			for (int i = 0; i < vibrationPatternArray.length; i++) {
				pattern[i] = vibrationPatternArray[i];
			}
			builder.setVibrate(pattern);
		}
	}

	protected void applySound(NotificationCompat.Builder builder) {

		Boolean soundNotifyPref = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_SOUND_EFFECT", true);
		
		if (soundNotifyPref) {			
			builder.setSound(getUriSound(R.raw.ringtone));
		}
	}

	/**
	 * Creates a {@link PendingIntent} for the given parent activity.
	 * 
	 * @param parent
	 *            The parent {@link Activity} class.
	 * @param intents
	 *            A set of {@link Intent}s to put inside the stack built for the
	 *            activity.
	 * @return A {@link PendingIntent} created in the default way.
	 */
	protected final PendingIntent createPendingIntent(Class<? extends Activity> parent, Intent... intents) {

		return IntentUtils.createPendingIntent(parent, context, intents);
	}

	protected final PendingIntent createTracePendingIntent(Bundle extras) {

		Intent notYetIntent = new Intent(context, NotificationReceiver.class);
		notYetIntent.setAction(this.name);

		if (extras != null) {
			notYetIntent.putExtras(extras);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents match on action and component,
		// not extras. A later call from the same class reuses the existing one and replaces its
		// extras, while other subclasses, with other action names, get their own.
		return PendingIntent.getBroadcast(context, 0, notYetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void cancel() {

		// Hashes the same per-class name as notifyNow, so only this class's notification is
		// removed.
		notificationManager.cancel(NotificationHelper.createHashCode(this.name));
	}

	public boolean notifyNow() {
		boolean success = false;
		
		// Defaults to true; when the user has turned notifications off, nothing is posted and
		// false is returned.
		Boolean canNotifyPref = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_NOTIFICATION", true);

		if (canNotifyPref) {
			success = true;
			notificationManager.notify(NotificationHelper.createHashCode(this.name), builder.build());
			PreferenceUtils.setAlreadyNotifySomeone(true);
		}
		return success;
	}

	public boolean notify(int... flags) {
		boolean success = false;

		boolean notify = true;

		// Screen off?
		if (ArrayUtils.contains(flags, FLAG_NOT_WHEN_SCREEN_ON)) {
			// For example, with the screen on, notify(FLAG_NOT_WHEN_SCREEN_ON) logs and returns
			// false without posting; with other flags only, it goes on to notifyNow.
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				/*
				 * The screen is on, we do not notify in this case.
				 */
				notify = false;

				String message = String.format("Notification: '%s' will not be send because the screen is on!", simpleNameUnderscored);

				LogUtils.debug(this, message);
			}
		}

		if (notify) {
			success = this.notifyNow();
			String message = String.format("Notification: '%s' %s!", simpleNameUnderscored, success ? "sent" : "not sent");
			LogUtils.debug(this, message);
		}

		return success;
	}

	protected Bitmap getLargeIcon(int id) {
		// On a miss, the bitmap is decoded directly from the raw resource stream.
		Bitmap result = largeIconMap.get(id);

		if (result == null) {
			InputStream is = context.getResources().openRawResource(id);
			result = BitmapFactory.decodeStream(is);
		}

		return result;
	}
}
