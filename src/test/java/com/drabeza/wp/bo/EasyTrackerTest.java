package com.drabeza.wp.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.tutorial.TutorialActivity;
import com.valdedex.emitter.location.LocationService;

import localserver.HermesRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EasyTrackerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void knowARecentPosition() {
        // so that the screens' position discovery ends at once
        DeviceWifi.knowPosition(0, 0);
    }

    @Test
    public void aScreenStartAndStopRunTheAnalyticsSessions() throws InterruptedException {
        PreferenceUtils.setVerifyDatabasesExecuted(true);
        int opens = opens();

        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class).setup();
        // the R1 session starts the emitter's location updates
        assertTrue(startedLocationService("com.valdedex.mobileconnect.START_UPDATES"));
        for (int i = 0; i < 500 && opens() == opens; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(opens + 1, opens());

        screen.stop();
        assertTrue(startedLocationService("com.valdedex.mobileconnect.STOP_SERVICE"));
    }

    @Test
    public void aUserFromWifiPassStartsNoR1Session() {
        PreferenceUtils.setVerifyDatabasesExecuted(true);
        PreferenceUtils.setUpdatedUserFromWifiPass(true);

        Robolectric.buildActivity(TutorialActivity.class).setup();
        assertFalse(startedLocationService("com.valdedex.mobileconnect.START_UPDATES"));
    }

    private static int opens() {
        int opens = 0;
        for (String event : HermesRoutes.RECEIVED) {
            opens += "open".equals(event) ? 1 : 0;
        }
        return opens;
    }

    private static boolean startedLocationService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(intent.getComponent().getClassName())
                    && action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
