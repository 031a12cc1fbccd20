package com.drabeza.wp.ui.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.drabeza.wp.R;

import java.util.ArrayList;

import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void withPlayServicesTheMapShowsThePinsOfTheAreaFromTheServer() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        MapActivity activity = start();
        View map = activity.getWindow().getDecorView();
        ArrayList<View> pins = new ArrayList<View>();
        for (int i = 0; i < 100 && pins.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            map.findViewsWithText(pins, "Praca Livre", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        assertTrue("the pin of a hotspot in the area is on the map", !pins.isEmpty());
        pins.clear();
        map.findViewsWithText(pins, "Quiosque Copacabana", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("a hotspot in another city is not", pins.isEmpty());
    }

    @Test
    public void withoutPlayServicesAStaticMapImageIsShown() throws Exception {
        MapActivity activity = start();
        ImageView image = (ImageView) activity.findViewById(R.id.static_map_image);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertNotNull("the static map of the hotspots around", image.getDrawable());
    }

    private static MapActivity start() {
        Intent intent = new Intent().putExtra(MapActivity.EXTRA_LAT, -23.5505).putExtra(MapActivity.EXTRA_LON, -46.6333);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().visible().get();
    }
}
