package com.drabeza.wp.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;

import java.util.Collections;

import localserver.LocalServer;
import localserver.WifiPassRoutes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    /** A public pass of the server's user Ana. */
    private static final String ANA = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
    private static final String CAFE = "00:1a:2b:3c:4d:5e";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void connectingWithAKnownPassRegistersItsUse() throws Exception {
        Pass pass = new Pass();
        pass.setMac(CAFE);
        pass.setSsid("CafeCentral");
        pass.setOwner_id(ANA);
        pass.setOwner_social_type(SocialType.WP);
        pass.setGroup_id(CAFE);
        pass.setLast_update(1L);
        WifiPass.getInstance().getLocalData().getCachedPasses().update(pass);
        int before = WifiPassRoutes.connections(CAFE, ANA);

        new NetworkStateReceiver().onReceive(WifiPass.getInstance(), connected(CAFE, null));

        long deadline = System.currentTimeMillis() + 60000;
        while (WifiPassRoutes.connections(CAFE, ANA) == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, WifiPassRoutes.connections(CAFE, ANA));
    }

    @Test
    public void connectingToAnUnknownSecuredNetworkOffersToCreateAPass() {
        Context app = WifiPass.getInstance();
        ScanResult office = new ScanResult();
        office.BSSID = "66:77:88:99:aa:bb";
        office.SSID = "Escritorio";
        office.capabilities = "[WPA2-PSK-CCMP]";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(office));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(office.BSSID);
        shadowOf(wifi).setConnectionInfo(info);

        new NetworkStateReceiver().onReceive(app, connected(office.BSSID, info));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification offer = shadowOf(notifications).getNotification(NetworkStateReceiver.ID_CREATED_OUTSIDE);
        assertNotNull(offer);
        assertEquals("Save the password of Escritorio", shadowOf(offer).getContentTitle().toString());
    }

    private static Intent connected(String bssid, WifiInfo info) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_BSSID, bssid);
        intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return intent;
    }
}
