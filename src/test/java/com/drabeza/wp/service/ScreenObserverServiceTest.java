package com.drabeza.wp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.db.dao.OrwellEventDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen observer as the app's start runs it: the host delivers SCREEN_OFF/SCREEN_ON and fires
 * the alarm it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenObserverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /** Boot starts the observer (the host starts it in a fresh process). */
    @Before
    public void bootStartsTheObserver() throws Exception {
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ScreenObserverService.class, "RECEIVER_ALREADY_CONFIGURED")).set(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ScreenObserverService.class, startedService(ScreenObserverService.class.getName())).create().startCommand(0, 1);
        OrwellEventDAO.getDao().deleteBuilder().delete();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void screenOffScansForAFreeZoneInTheBackgroundAndScreenOnStopsIt() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_UPDATE_INTERVAL", "15").commit();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(ShadowScanResult.newInstance("FreeZone", "aa:00:00:00:09:41", "[ESS]", -50, 2412))));

        screen(Intent.ACTION_SCREEN_OFF);
        ShadowAlarmManager.ScheduledAlarm alarm = scanAlarm(alarms);
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = startedService("com.drabeza.wp.action.BACKGROUND_SCANNER_START_ACTION");
        assertEquals(app.getPackageName(), scan.getPackage());
        assertEquals(WifiScannerService.class.getName(), app.getPackageManager().resolveService(scan, 0).serviceInfo.name);
        ServiceController<WifiScannerService> scanner = Robolectric.buildService(WifiScannerService.class, new Intent(scan)).create().startCommand(0, 1);
        waitAsTheHost(wifi, R.string.notification_available_title);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_CONNECT_AUTOMATIC", true).commit();
        alarm.operation.send();
        scanner.withIntent(new Intent(startedService(scan.getAction()))).startCommand(0, 2);
        waitAsTheHost(wifi, R.string.notification_auto_title);
        assertEquals("\"FreeZone\"", wifi.getConnectionInfo().getSSID());

        screen(Intent.ACTION_SCREEN_ON);
        assertNull(scanAlarm(alarms));
        assertEquals(WifiScannerService.class.getName(), startedService("com.drabeza.wp.action.BACKGROUND_SCANNER_STOP_ACTION").getComponent().getClassName());
    }

    @Test
    public void theFreeZonesAroundReminderComesAfterFourPmOfTheNextDayOnce() throws Exception {
        installedDaysAgo(0);
        screenOnAt(17);
        assertEquals(0, notifications().getAllNotifications().size());

        installedDaysAgo(1);
        screenOnAt(15);
        assertEquals(0, notifications().getAllNotifications().size());
        screenOnAt(17);
        Notification reminder = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_new_title), shadowOf(reminder).getContentTitle().toString());

        app.getSystemService(NotificationManager.class).cancelAll();
        screenOnAt(18);
        assertEquals(0, notifications().getAllNotifications().size());
    }

    /**
     * Plays the host while the scan runs: it announces scan results, and joins the network that
     * is enabled, until the notification with this title is posted.
     */
    private void waitAsTheHost(WifiManager wifi, int title) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!posts(title) && System.currentTimeMillis() < deadline) {
            Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
            if (enabled != null && wifi.getConnectionInfo().getNetworkId() != enabled.first) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(shadowOf(wifi).getWifiConfiguration(enabled.first).SSID.replace("\"", ""));
                shadowOf(info).setBSSID("aa:00:00:00:09:41");
                shadowOf(info).setNetworkId(enabled.first);
                shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
                shadowOf(wifi).setConnectionInfo(info);
                NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
            }
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(posts(title));
    }

    private boolean posts(int title) {
        for (Notification notification : notifications().getAllNotifications()) {
            if (app.getString(title).equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
                return true;
            }
        }
        return false;
    }

    /** The scan's alarm (boot also sets the alive alarm, on the wall clock). */
    private static ShadowAlarmManager.ScheduledAlarm scanAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                return alarm;
            }
        }
        return null;
    }

    /** The next service started of this class, or with this action. */
    private Intent startedService(String classOrAction) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (classOrAction.equals(intent.getAction()) || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the screen on at the given local hour, by moving the default time zone. */
    private void screenOnAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        screen(Intent.ACTION_SCREEN_ON);
    }

    private static void installedDaysAgo(int days) throws Exception {
        OrwellEventDAO.getDao().deleteBuilder().delete();
        InstallEvent install = new InstallEvent(RuntimeEnvironment.getApplication());
        install.setDate(new DateTime().minusDays(days).minusMinutes(1).toDate());
        new Orwell().saveEvent(install);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }
}
