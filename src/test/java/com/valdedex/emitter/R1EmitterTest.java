package com.valdedex.emitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.location.LocationService;
import com.valdedex.emitter.network.OnRequestFinishListener;
import com.valdedex.emitter.network.Request;
import com.valdedex.emitter.network.RequestQueryHandler;
import com.valdedex.emitter.push.R1ConnectService;
import com.valdedex.emitter.push.R1Push;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.utils.Utils;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.R1Routes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class R1EmitterTest {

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pushRegistrationSendsTheDeviceToTheServer() throws Exception {
        // connecting registers with GCM (sender_id of r1connect.properties); the stored id asks
        // R1ConnectService to send the parameters
        R1Push.getInstance(app).connect(app);
        waitFor(() -> !TextUtils.isEmpty(R1PushConfig.getInstance(app).getGCMRegistationId()));
        String pushId = R1PushConfig.getInstance(app).getGCMRegistationId();
        runService(R1ConnectService.SEND_PARAMETERS);

        JSONObject device = new JSONObject(received("PUT /r1/devices/", "\"push_id\":\"" + pushId + "\""));
        assertEquals("gcm", device.getString("ptype"));
        assertEquals("Android", device.getString("os"));
        assertEquals(false, device.getBoolean("disabled"));
        assertEquals(app.getPackageName(), device.getJSONObject("app").getString("bundle_id"));
        assertNotNull(device.getJSONObject("device").getString("os_ver"));
    }

    @Test
    public void locationAndTagUpdatesAreSent() throws Exception {
        R1Push push = R1Push.getInstance(app);
        push.connect(app);
        // the updates run on R1Push's own looper thread, which connect starts; wait until it loops
        AtomicBoolean looping = new AtomicBoolean();
        waitFor(() -> {
            try {
                push.delay(() -> looping.set(true), 0);
            } catch (NullPointerException e) {
                // its handler is not there yet
            }
            return looping.get();
        });
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class, new Intent("com.valdedex.mobileconnect.START_UPDATES"))
                .create().startCommand(0, 1);
        waitFor(() -> !shadow.getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadow.simulateLocation(fix);
        waitFor(() -> "-46.63,-23.55".equals(
                Utils.getParameter(R1PushDBHelper.getDBHelper(app), null, "location", null).getParameterValue()));
        String tag = "tag-" + System.nanoTime();
        push.addTag(tag);
        runService(R1ConnectService.SEND_PARAMETERS);

        JSONObject user = new JSONObject(received("PUT /r1/devices/", "\"loc\":")).getJSONObject("user");
        JSONArray loc = user.getJSONArray("loc");
        assertEquals(-46.63, loc.getDouble(0), 1e-9);
        assertEquals(-23.55, loc.getDouble(1), 1e-9);
        assertTrue(received("PUT /r1/devices/", "\"tags\":[").contains(tag));
        Robolectric.buildService(LocationService.class, new Intent("com.valdedex.mobileconnect.STOP_SERVICE"))
                .create().startCommand(0, 2);
    }

    @Test
    public void eventsStayQueuedUntilTheServerTakesThem() throws Exception {
        R1Emitter emitter = R1Emitter.getInstance();
        emitter.startWithEmitterId(app, "r1-app-id", true);
        R1PushConfig config = R1PushConfig.getInstance(app);
        String server = config.getApiServer();
        config.setApiServer("http://localhost:1");
        emitter.emitEvent("first");
        runService(R1ConnectService.SEND_EVENTS);
        // requests run one after another: once a later one ends, the refused send has ended
        CountDownLatch refused = new CountDownLatch(1);
        RequestQueryHandler.getRequestHandler().send(app, new Request(app, "NONE", server),
                new OnRequestFinishListener() {
                    @Override
                    public void onFinsihOk() {
                        refused.countDown();
                    }

                    @Override
                    public void onFinsihError() {
                        refused.countDown();
                    }
                });
        assertTrue(refused.await(5, TimeUnit.SECONDS));
        config.setApiServer(server);
        emitter.emitEvent("second");
        runService(R1ConnectService.SEND_EVENTS);

        String events = received("POST /r1/events", "\"second\"");
        assertTrue(events, events.contains("\"first\""));
    }

    private void runService(String action) {
        Robolectric.buildIntentService(R1ConnectService.class, new Intent(action)).create().handleIntent();
    }

    private static String received(String start, String part) throws InterruptedException {
        waitFor(() -> find(start, part) != null);
        String request = find(start, part);
        return request.substring(request.indexOf(' ', start.length()) + 1);
    }

    private static String find(String start, String part) {
        for (String request : R1Routes.RECEIVED) {
            if (request.startsWith(start) && request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }
}
