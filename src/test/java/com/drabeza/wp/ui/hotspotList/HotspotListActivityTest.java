package com.drabeza.wp.ui.hotspotList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabeza.wp.ui.DeviceWifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotspotListActivityTest {

    @Before
    public void knowARecentPosition() {
        DeviceWifi.knowPosition(0, 0);
    }

    @Test
    public void theListAsksTheScannerServiceToScan() {
        HotspotListActivity activity = Robolectric.buildActivity(HotspotListActivity.class).setup().get();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("com.drabeza.wp.action.SCANNER_START_ACTION", start.getAction());
        // explicit, as a service start must be since Android 5
        assertEquals(activity.getPackageName(), start.getPackage());
        // and the manifest's filter leads it to the scanner service
        assertEquals("com.drabeza.wp.service.WifiScannerService",
                activity.getPackageManager().resolveService(start, 0).serviceInfo.name);
    }
}
