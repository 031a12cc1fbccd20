package com.drabeza.wp.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.ui.popup.PopupPassConnectActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NearbyPassesFinderServiceTest {

    @Test
    public void theAlarmFindsASavedPassInRangeAndTheConnectPopupOffersIt() throws Exception {
        WifiPass app = WifiPass.getInstance();
        Pass pass = new Pass();
        pass.setMac("00:11:22:33:44:55");
        pass.setSsid("Padaria");
        pass.setName("Padaria do Joao");
        pass.setOwner_id("owner-1");
        pass.setOwner_social_type(SocialType.WP);
        pass.setGroup_id("group-1");
        pass.setLast_update(1L);
        app.getLocalData().getCachedPasses().update(pass);
        ScanResult inRange = new ScanResult();
        inRange.BSSID = "00:11:22:33:44:55";
        inRange.SSID = "Padaria";
        inRange.capabilities = "[WPA2-PSK-CCMP]";
        inRange.level = -50;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(inRange));

        app.onBootAndAppOpening();
        Robolectric.buildService(ScreenOnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.setupAlarms(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NearbyPassesFinderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NearbyPassesFinderService.class, started).create().startCommand(0, 1);

        // the host answers each scan; ScreenOnService scans again on the broadcast of the found pass
        long deadline = System.currentTimeMillis() + 60000;
        Intent popup = null;
        while (popup == null && System.currentTimeMillis() < deadline) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            popup = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(popup);
        assertEquals(PopupPassConnectActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Padaria", ((ScanResult) popup.getParcelableExtra("scan_pass_popup")).SSID);

        // the next alarm, within the interval, finds the pass again and tells of it no more
        ServiceController<NearbyPassesFinderService> next = Robolectric.buildService(NearbyPassesFinderService.class, started).create().startCommand(0, 2);
        while (!shadowOf(next.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(next.get()).isStoppedBySelf());
        int found = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            found += ScreenOnService.NEARBY_PASSES_FOUND.equals(broadcast.getAction()) ? 1 : 0;
        }
        assertEquals(1, found);
    }

    @Test
    public void theScreenServiceListensOnceHoweverOftenItStartsAndStopsListeningWhenStopped() {
        ServiceController<ScreenOnService> screen = Robolectric.buildService(ScreenOnService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, screenReceivers());
        assertEquals(Service.START_STICKY, screen.get().onStartCommand(new Intent(), 0, 3));

        screen.destroy();
        assertEquals(0, screenReceivers());
    }

    private static int screenReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(WifiPass.getInstance()).getRegisteredReceivers()) {
            count += wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == ScreenOnService.class ? 1 : 0;
        }
        return count;
    }
}
