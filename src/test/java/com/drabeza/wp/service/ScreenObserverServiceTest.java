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
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.db.dao.OrwellEventDAO;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen observer as the app's start runs it: the host delivers SCREEN_OFF/SCREEN_ON and fires
 * the alarm it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenObserverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /** The app's start asks for the service; the host starts it, in a fresh process. */
    @Before
    public void startTheObserverAsTheAppStartAsksForIt() throws Exception {
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ScreenObserverService.class, "RECEIVER_ALREADY_CONFIGURED")).set(false);
        Intent started = null;
        boolean nearby = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            started = name.equals(ScreenObserverService.class.getName()) ? intent : started;
            nearby |= name.equals(DownloadHotspotNearbyService.class.getName());
        }
        assertTrue(nearby);
        Robolectric.buildService(ScreenObserverService.class, started).create().startCommand(0, 1);
        OrwellEventDAO.getDao().deleteBuilder().delete();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void screenOffSchedulesTheBackgroundScanAndScreenOnStopsIt() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_UPDATE_INTERVAL", "15").commit();

        screen(Intent.ACTION_SCREEN_OFF);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals("com.drabeza.wp.action.BACKGROUND_SCANNER_START_ACTION", scan.getAction());
        assertEquals(WifiScannerService.class.getName(), app.getPackageManager().resolveService(scan, 0).serviceInfo.name);

        screen(Intent.ACTION_SCREEN_ON);
        assertNull(alarms.peekNextScheduledAlarm());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.drabeza.wp.action.BACKGROUND_SCANNER_STOP_ACTION", stop.getAction());
        assertEquals(WifiScannerService.class.getName(), stop.getComponent().getClassName());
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
