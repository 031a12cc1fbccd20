package com.drabeza.wp.ui.hotspotList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotspotListActivityTest {

    @Before
    public void knowARecentPosition() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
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
