package com.drabeza.wp.bo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.preference.PreferenceUtils;

import localserver.FreeZoneRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Sending the connection-attempt log to the local server, as the app does when Wi-Fi connects.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLogControllerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void onWifiWithAHermesUser() {
        Context app = FreeZone.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("userId", "user-1").commit();
        PreferenceUtils.setLastTimeConnLogSent(0);
    }

    @Test
    public void aWifiConnectSendsTheStoredAttemptsAndEmptiesTheLog() throws InterruptedException {
        AttemptConnectionDAO.save(new AttemptConnectionModel("cc:00:00:00:00:01", "Cafe", true, -60f));
        AttemptConnectionDAO.save(new AttemptConnectionModel("cc:00:00:00:00:02", "Hotel", false, -80f));

        FreeZone.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();

        long deadline = System.currentTimeMillis() + 60000;
        while (AttemptConnectionDAO.count() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, AttemptConnectionDAO.count());
    }

    @Test
    public void attemptsStayWhenTheServerFails() throws Exception {
        AttemptConnectionDAO.save(new AttemptConnectionModel("cc:00:00:00:00:03", "Padaria", true, -55f));
        FreeZoneRoutes.setTemporarilyDown(true);
        try {
            ConnectionLogController.sendConnectionLog(FreeZone.getInstance());
        } finally {
            FreeZoneRoutes.setTemporarilyDown(false);
        }
        Thread.sleep(200);
        assertEquals(1, AttemptConnectionDAO.count());
        AttemptConnectionDAO.delete(AttemptConnectionDAO.getMaxPossible());
    }
}
