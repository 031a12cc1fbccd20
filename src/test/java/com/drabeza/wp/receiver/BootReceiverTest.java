package com.drabeza.wp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drabeza.wp.R;

import java.util.function.BooleanSupplier;

import localserver.HermesRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Boot → the alive alarm → the Hermes alive ping at the local server, as the host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void bootSchedulesTheAliveAlarmWhosePingReachesTheServerAndReschedules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long interval = app.getResources().getInteger(R.integer.alive_event_interval_hours) * 3600000L;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm boot = alarms.peekNextScheduledAlarm();
        assertEquals(interval, boot.getIntervalMs());
        assertTrue(boot.getTriggerAtMs() <= System.currentTimeMillis() + 3000);

        int alives = aliveCount();
        boot.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + interval / 2);
        assertEquals(alives + 1, aliveCount());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(interval, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    private static int aliveCount() {
        int n = 0;
        for (String received : HermesRoutes.RECEIVED) {
            n += received.equals("event:ALIVE") ? 1 : 0;
        }
        return n;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
