package com.drabeza.wp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class FreeZoneTest {

    @Test
    public void screenStartListensForAPositionUntilAGreatOneArrives() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        FreeZone.startDiscoverBestLocation(activity);
        waitForListeners(shadow, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadow.simulateLocation(fix);
        // a great fix ends the discovery long before its 20 s timeout
        waitForListeners(shadow, false);
    }

    private static void waitForListeners(ShadowLocationManager shadow, boolean present) throws InterruptedException {
        for (int i = 0; i < 500 && shadow.getLocationUpdateListeners().isEmpty() == present; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(present, !shadow.getLocationUpdateListeners().isEmpty());
    }
}
