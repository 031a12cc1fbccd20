package com.drabeza.wp.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.listeners.OnScannerListener;
import com.drabeza.wp.ui.hotspotList.DefaultFilterHotspot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void theNetworksInRangeAreScannedAndTestedInTurn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("FreeZone", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55, 2412),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("Guest WiFi", "00:00:00:00:00:04", "[ESS]", -65, 2412)));
        HotspotDAO.syncSave(new HotspotModel("00:00:00:00:00:02", "c2VjcmV0"));

        final List<Hotspot> tested = new ArrayList<Hotspot>();
        Scanner scanner = new Scanner(app, new DefaultFilterHotspot(DefaultFilterHotspot.MAX_DEFAULT, false, app));
        scanner.setScannerListener(new OnScannerListener() {
            public void onHotspotScanStart(Hotspot hotspot) { events.add("start " + hotspot.getSsid()); }
            public void onHotspotScanStop(Hotspot hotspot) { events.add("stop " + hotspot.getSsid()); tested.add(hotspot); }
            public void onStartScanner() { events.add("scanner"); }
            public void onStopScanner(Hotspot reconnected) { events.add("end " + reconnected); }
            public void onHotspotsFinished() { events.add("finished"); }
            public void onStartLastHotspotScan(Hotspot hotspot) { events.add("last"); }
            public void onStopLastHotspotScan(Hotspot hotspot) { events.add("last done"); }
            public void onScannerResultsAvailable(List<Hotspot> results) { events.add("results " + results.size()); }
        });
        scanner.start();
        long deadline = System.currentTimeMillis() + 60000;
        while (!events.contains("end null") && System.currentTimeMillis() < deadline) {
            // the host announces the scan's results
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("scanner", events.get(0));
        assertEquals("results 4", events.get(1));
        // the last hotspot's test is announced around it, then the end; nothing was connected before
        assertEquals(Arrays.asList("last", "start " + tested.get(3).getSsid(), "stop " + tested.get(3).getSsid(), "last done", "finished", "end null"),
                events.subList(events.size() - 6, events.size()));
        assertEquals(4, tested.size());
        for (Hotspot hotspot : tested) {
            assertTrue(events.indexOf("start " + hotspot.getSsid()) < events.indexOf("stop " + hotspot.getSsid()));
            HotspotType expected = "FreeZone".equals(hotspot.getSsid()) ? HotspotType.FREEZONE_WHITELIST
                    : "Home".equals(hotspot.getSsid()) ? HotspotType.FREEZONE
                    : "Office".equals(hotspot.getSsid()) ? HotspotType.SECURED : HotspotType.SIGN_IN;
            assertEquals(hotspot.getSsid(), expected, hotspot.getType());
        }
    }
}
