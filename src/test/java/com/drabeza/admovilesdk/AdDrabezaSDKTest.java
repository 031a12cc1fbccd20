package com.drabeza.admovilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabeza.admovilesdk.api.VisibilityControl;
import com.drabeza.admovilesdk.main.AdDrabezaSDK;
import com.drabeza.admovilesdk.receivers.NotificationReceiver;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.wp.GCMIntentService;
import com.drabeza.wp.io.wpserver.UserLocalIdentification;
import com.drabeza.wp.R;
import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import localserver.AdDrabezaRoutes;
import localserver.LocalServer;
import localserver.WifiPassRoutes;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDrabezaSDKTest {

    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdDrabezaRoutes.REQUESTS.clear();
        VisibilityControl.setCurrentActivity(null);
    }

    @Test
    public void initInstallsOnceThenRegistersForGcm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdDrabezaSDK().init(activity, new Properties(), "app-1", "sender-1", false);
        await(() -> registrations() == 1);

        assertEquals(1, app.getSharedPreferences("admovilesdk", 0).getInt("install", 0));
        Map<String, String> install = AdDrabezaRoutes.requests("/install").get(0);
        assertEquals("app-1", install.get("application_id"));
        assertEquals("1", install.get("v"));
        assertTrue(install.get("mid").contains("\"homolog\":false"));

        // the push service's answer reaches GCMIntentService, which hands the id on to the SDK and the WifiPass server
        runGcmIntentService();
        await(() -> AdDrabezaRoutes.requests("/update").size() == 1);
        assertEquals(GCMRegistrar.getRegistrationId(app), AdDrabezaRoutes.requests("/update").get(0).get("push"));
        await(() -> GCMRegistrar.getRegistrationId(app).equals(WifiPassRoutes.gcmId(UserLocalIdentification.getUserId(app))));

        // a second start neither installs nor registers again: it sends the stored id
        new AdDrabezaSDK().init(activity, new Properties(), "app-1", "sender-1", false);
        await(() -> AdDrabezaRoutes.requests("/update").size() == 2);
        assertEquals(1, AdDrabezaRoutes.requests("/install").size());
        assertEquals(1, registrations());
    }

    @Test
    public void pushMessagePostsNotificationAndOpeningRoutesByType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Properties properties = new Properties();
        properties.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.ic_launcher));
        new AdDrabezaSDK().init(activity, properties, "app-1", "sender-1", false);
        runGcmIntentService();

        Intent push = new Intent(GCMRegistrar.INTENT_FROM_GCM_MESSAGE).setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra("t", "2").putExtra("url", "http://localhost:8089/addrabeza/page")
                .putExtra("id", "p-7").putExtra("alert", "Title").putExtra("message", "Body").putExtra("ticker", "Tick");
        app.sendBroadcast(push);
        runGcmIntentService();
        await(() -> AdDrabezaRoutes.requests("/event").size() == 1);
        assertEquals("ANDROID_PUSH_RECEIVED_EVENT", AdDrabezaRoutes.requests("/event").get(0).get("event_type"));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));

        // opening it: the broadcast reaches the SDK's receiver (manifest), which reports push-open
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> AdDrabezaRoutes.requests("/push/open").size() == 1);
        assertEquals("p-7", AdDrabezaRoutes.requests("/push/open").get(0).get("push_id"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, HermesWebView.class), started.getComponent());
        assertEquals("http://localhost:8089/addrabeza/page", started.getStringExtra("url"));

        // a deep link (t=1) is started as an action; any other type starts the app's MAIN action
        new NotificationReceiver().onReceive(app, new Intent().putExtra("t", "1").putExtra("url", "wifipass.deeplink").putExtra("id", "p-8"));
        assertEquals("wifipass.deeplink", shadowOf(app).getNextStartedActivity().getAction());
        new NotificationReceiver().onReceive(app, new Intent().putExtra("t", "3").putExtra("id", "p-9"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.drabeza.admovilesdk.intent.MAIN", main.getAction());
        assertEquals("com.drabeza.wp.ui.LauncherActivity", app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        await(() -> AdDrabezaRoutes.requests("/push/open").size() == 3);
    }

    @Test
    public void lifecycleSendsOpenWhenTheAppComesToTheFront() throws Exception {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        new AdDrabezaSDK().init(first, new Properties(), "app-1", "sender-1", false);
        await(() -> registrations() == 1);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        HermesAPI hermesAPI = new HermesAPI();

        hermesAPI.onResume(first);
        await(() -> AdDrabezaRoutes.requests("/open").size() == 1);
        assertEquals("app-1", AdDrabezaRoutes.requests("/open").get(0).get("application_id"));

        // moving to another screen of the app, or one of them closing while the app's task stays on top: no open
        hermesAPI.onPause(first);
        hermesAPI.onResume(second);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        hermesAPI.onDestroy(activityManager, first);
        hermesAPI.onPause(second);
        hermesAPI.onResume(second);

        // the app's task is gone: the next resume is a new open
        shadowOf(activityManager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        hermesAPI.onDestroy(activityManager, second);
        hermesAPI.onResume(first);
        await(() -> AdDrabezaRoutes.requests("/open").size() >= 2);
        Thread.sleep(300);
        assertEquals(2, AdDrabezaRoutes.requests("/open").size());
    }

    /** Runs GCMIntentService on the next thing the GCM library's receiver hands it, as the host would. */
    private void runGcmIntentService() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        Intent service = null;
        while (service == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(50);
            } else if (started.getComponent() != null && GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
                service = started;
            }
        }
        assertNotNull(service);
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }

    private int registrations() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (REGISTRATION.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
