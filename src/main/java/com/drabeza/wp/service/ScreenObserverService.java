/*
 * Listens for the screen turning off and on, and uses these events to schedule or cancel a
 * repeating alarm that starts the background WiFi scanner. The receiver and its registration guard
 * are static. Because of this, at most one registration is made per process, however many start
 * commands arrive, until onDestroy unregisters it and resets the guard. When the screen turns off,
 * an inexact repeating alarm is set whose first run depends on the time since the last background
 * scan. When the screen turns on, that alarm is cancelled, a stop action is sent to the scanner
 * service, and a daily notification may be shown.
 */
package com.drabeza.wp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.drabeza.orwell.Orwell;
import com.drabeza.wp.R;
import com.drabeza.wp.notification.FreezoneOpenedAroundNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.NetworkUtils;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service that observer when screen goes ON and OFF. It is used to disable WiFi scan
 * when a new wake up occurs (user is enticed with screen).
 */
public class ScreenObserverService extends Service {

    /**
     * The same request code is used in both setup and cancel, so the PendingIntent built in cancel
     * matches the one scheduled in setup.
     */
    private static final int SCANNER_SERVICE_ID = 9987752;
    private static final Orwell ORWELL = new Orwell();
    /**
     * compareAndSet flips this from false to true only once, which keeps duplicate receivers from
     * being registered on repeated starts.
     */
    private static final AtomicBoolean RECEIVER_ALREADY_CONFIGURED = new AtomicBoolean(false);
    private static final ScreenReceiver SCREEN_RECEIVER = new ScreenReceiver();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //It ensures that it registers only one receiver
        if (RECEIVER_ALREADY_CONFIGURED.compareAndSet(false, true)) {
            final IntentFilter screenFilters = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenFilters.addAction(Intent.ACTION_SCREEN_ON);
            screenFilters.addAction(Intent.ACTION_SCREEN_OFF);
            try {
                registerReceiver(SCREEN_RECEIVER, screenFilters);
            } catch (Exception e) {
                LogUtils.error(this, e);
            }
        }
        // Sticky, so the system restarts the service after a kill; the static guard is cleared at
        // destroy, so a later start registers the receiver again.
        return START_STICKY;
    }

    public static void setupAlarmScannerWifi(Context context) {
        LogUtils.debug(ScreenObserverService.class, "setupAlarmScannerWifi");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The preference stores the interval in minutes as a string. parseInt throws if it is not
        // a whole number.
        int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
                "PREF_UPDATE_INTERVAL", context.getString(R.string.scan_interval_default_min)));

        // The package makes the action reach this app's WifiScannerService (implicit service
        // intents fail since API 21).
        Intent intent = new Intent("com.drabeza.wp.action.BACKGROUND_SCANNER_START_ACTION").setPackage(context.getPackageName());

        PendingIntent scannerServiceIntent = PendingIntent.getService(context, SCANNER_SERVICE_ID, intent, 0);

        long lastScanBackground = PreferenceUtils.getLastTimeScan();
        long deltaTime = System.currentTimeMillis() - lastScanBackground;
        // The first run is placed so that scans stay one interval apart. Example: with a 15-minute
        // interval (900000 ms) and the last scan 5 minutes ago (300000 ms), startTime is 600000
        // ms. If the last scan was 20 minutes ago, the result is negative and is raised to 3000
        // ms. If the stored time lies in the future, the result is cut back to 900000 ms.
        long startTime = (interval * 60 * 1000) - deltaTime;
        if (startTime < 3000) {
            startTime = 3000;
        } else if (startTime > (interval * 60 * 1000)) {
            startTime = interval * 60 * 1000;
        }

        // Schedule the intent
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + startTime,
                (interval * 60 * 1000), scannerServiceIntent);
    }

    public static void cancelAlarmScannerWifi(Context context) {
        LogUtils.debug(ScreenObserverService.class, "cancelAlarmScannerWifi");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.drabeza.wp.action.BACKGROUND_SCANNER_START_ACTION").setPackage(context.getPackageName());
        PendingIntent wifiService = PendingIntent.getService(context, SCANNER_SERVICE_ID, intent, 0);
        // This cancels the alarm whose action, package and request code match the one scheduled in
        // setupAlarmScannerWifi.
        am.cancel(wifiService);
        // Stop possible already started service
        Intent stopIntent = new Intent(context, WifiScannerService.class);
        stopIntent.setAction("com.drabeza.wp.action.BACKGROUND_SCANNER_STOP_ACTION");
        // An explicit intent carrying the stop action, so a scanner that is already running is
        // told to stop.
        context.startService(stopIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(SCREEN_RECEIVER);
        } catch (Exception e) {
            //Do nothing... Maybe receiver was already removed
        }
        // Reset after unregistering, so that the next start of the service registers the receiver
        // again.
        RECEIVER_ALREADY_CONFIGURED.set(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off starts periodic scanning. Screen on stops it.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                ScreenObserverService.setupAlarmScannerWifi(context);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                ScreenObserverService.cancelAlarmScannerWifi(context);
                verifyToNotifyUserNextDay();
            }
        }
    }

    /**
     * Shows the notification only when all of these hold: it is a new day according to Orwell,
     * today's notification has not been clicked, none is already shown, the device has a network
     * connection, and the local hour is 16 or later (16:00 onward).
     */
    private static void verifyToNotifyUserNextDay() {
        boolean isNextDay = ORWELL.isNextDay();
        boolean alreadyClickedNotificationToday = PreferenceUtils.getAlreadyClickedNotification();
        boolean hasConnection = NetworkUtils.hasAnyConnection();
        boolean alreadyNotificationVisisble = PreferenceUtils.getAlreadyNotifySomeone();
        boolean isAfterFourPm = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 16;
        if (!alreadyClickedNotificationToday && !alreadyNotificationVisisble && hasConnection && isNextDay
                && isAfterFourPm) {
            new FreezoneOpenedAroundNotification().notifyNow();
        }
    }
}
