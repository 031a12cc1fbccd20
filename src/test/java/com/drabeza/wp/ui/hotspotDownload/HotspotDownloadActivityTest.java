package com.drabeza.wp.ui.hotspotDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.service.DownloadHotspotPackageSilenceService;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.map.MapActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HotspotDownloadActivityTest {

    @Test
    public void downloadsThePackageOfThePositionWhileTheAnimationPlaysThenOpensTheMap() throws Exception {
        DeviceWifi.knowPosition(-23.5505, -46.6333);

        Intent intent = new Intent().putExtra(HotspotDownloadActivity.NUMBER_OF_HOTSPOTS_EXTRA, 2500);
        HotspotDownloadActivity activity = Robolectric.buildActivity(HotspotDownloadActivity.class, intent).setup().visible().get();

        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(50);
            service = shadowOf(activity).getNextStartedService();
        }
        assertNotNull("the download service is started", service);
        assertEquals(DownloadHotspotPackageSilenceService.class.getName(), service.getComponent().getClassName());
        assertEquals(-23.5505, service.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(-46.6333, service.getDoubleExtra("LON", 0), 1e-9);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("2500 passwords downloaded", ((TextView) activity.findViewById(R.id.message_1_download_text)).getText().toString());
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingJustAfterTheAnimationEndsOpensNothing() {
        Intent intent = new Intent().putExtra(HotspotDownloadActivity.NUMBER_OF_HOTSPOTS_EXTRA, 2500);
        ActivityController<HotspotDownloadActivity> controller = Robolectric.buildActivity(HotspotDownloadActivity.class, intent).setup().visible();
        View message = controller.get().findViewById(R.id.message_download);
        for (int i = 0; i < 200 && message.getVisibility() != View.INVISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.INVISIBLE, message.getVisibility());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
