package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;
import com.drabeza.wp.R;
import com.drabeza.wp.receiver.AliveEventReceiver;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.HermesRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Hermes SDK's jobs as the app runs them: FreeZone's start inits the SDK against the local
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void firstInitInstallsAndGetUserReturnsThatUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = waitForUserId(app);
        assertTrue(HermesRoutes.RECEIVED.contains("install"));
        UserObject user = HermesSDKFactory.getHermesSDK().getUser(app);
        assertEquals(userId, user.getId());
        assertEquals(app.getString(R.string.HERMES_APPLICATION_ID), user.getApplicationId());
        assertNotNull(user.getPushToken());

        // a tablet with no mobile radio is online on its Wi-Fi
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(userId, HermesSDKFactory.getHermesSDK().getUser(app).getId());
    }

    @Test
    public void startSessionSendsNoOpenWithinFiveMinutesOfTheLast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final AtomicInteger sessions = new AtomicInteger();
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sessions.incrementAndGet();
            }
        }, new IntentFilter("com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED." + activity.getString(R.string.HERMES_APPLICATION_ID)));
        // an open was sent a minute ago
        activity.getSharedPreferences("mypref", 0).edit().putLong("lastOpenDate", System.currentTimeMillis() - 60000).commit();
        int opens = count("open");

        HermesSDKFactory.getHermesSDK().startSession(activity);
        waitFor(() -> sessions.get() == 1);
        assertEquals(opens, count("open"));
    }

    @Test
    public void aliveReschedulesAtTheFailIntervalWhenTheServerIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long fail = app.getResources().getInteger(R.integer.fail_alive_event_interval_hours) * 3600000L;

        LocalServer.stop();
        try {
            new AliveEventReceiver().onReceive(app, new Intent(app, AliveEventReceiver.class));
            waitFor(() -> interval(alarms) == fail);
        } finally {
            LocalServer.start();
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void feedbackIsKeptForReplayWhileTheServerIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IHermesSDK hermes = HermesSDKFactory.getHermesSDK();
        int kept = hermes.getUnregisteredEventsCount(app, EventsEnum.FEEDBACK);
        LocalServer.stop();
        RecordingListener unsent = new RecordingListener();
        try {
            hermes.feedback(app, 0, 0, null, "No signal", null, unsent);
            waitFor(() -> unsent.outcome != null);
            assertEquals("try", unsent.outcome);
            assertEquals(kept + 1, hermes.getUnregisteredEventsCount(app, EventsEnum.FEEDBACK));
        } finally {
            LocalServer.start();
        }

        // the SDK's start replays it too; either way the server takes it and nothing stays kept
        hermes.registerSyncBufferEvents(app, EventsEnum.FEEDBACK);
        assertEquals(0, hermes.getUnregisteredEventsCount(app, EventsEnum.FEEDBACK));
    }

    @Test
    public void pushPostsItsNotificationAndOpeningItReportsAndOpensTheWebView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("id", "push-7").putExtra("t", "2").putExtra("url", LocalServer.URL + "/generate_204")
                .putExtra("alert", "FreeZone").putExtra("message", "Free+Wi-Fi+nearby").putExtra("ticker", "Free+Wi-Fi");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!HermesSDKGCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(HermesSDKGCMIntentService.class, started).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("FreeZone", shadowOf(notification).getContentTitle().toString());
        assertEquals("Free Wi-Fi nearby", shadowOf(notification).getContentText().toString());
        waitFor(() -> HermesRoutes.RECEIVED.contains("event:ANDROID_PUSH_RECEIVED_EVENT"));

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HermesWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals(LocalServer.URL + "/generate_204", opened.getStringExtra("url"));
        waitFor(() -> HermesRoutes.RECEIVED.contains("push/open:push-7"));
    }

    @Test
    public void installReferrerIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dblog%26utm_campaign%3Dlaunch"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("mypref", 0);
        assertEquals("launch", prefs.getString("utm_campaign", null));
        assertEquals("blog", prefs.getString("utm_source", null));
        assertTrue(prefs.getString("referrer", "").contains("\"utm_campaign\":\"launch\""));
    }

    private static String waitForUserId(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
        // the install waits 10 s for the Play Store's campaign first
        waitFor(() -> prefs.getString("userId", null) != null && prefs.getInt("install", 0) == 1, 20000);
        return prefs.getString("userId", null);
    }

    private static long interval(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        return alarm == null ? -1 : alarm.getIntervalMs();
    }

    private static int count(String event) {
        int n = 0;
        for (String received : HermesRoutes.RECEIVED) {
            n += received.equals(event) ? 1 : 0;
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 5000);
    }

    private static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private static class RecordingListener implements EventListener {
        private static final long serialVersionUID = 1L;
        volatile String outcome;

        @Override
        public void handleSuccess() {
            outcome = "success";
        }

        @Override
        public int handleTry() {
            outcome = "try";
            return 0;
        }

        @Override
        public void handleError() {
            outcome = "error";
        }
    }
}
