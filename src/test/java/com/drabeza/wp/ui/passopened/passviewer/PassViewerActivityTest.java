package com.drabeza.wp.ui.passopened.passviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.RequestBatch;
import com.facebook.HttpMethod;
import com.facebook.Session;

import java.util.Collections;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class PassViewerActivityTest {

    private static final String MAC = "00:aa:bb:cc:dd:21";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void namesANewPassByTheNearestVenueThenTheOwnerSharesAndRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanResult network = DeviceWifi.network("Cafe2", MAC, "[WPA2-PSK-CCMP][ESS]");
        DeviceWifi.inRange(network, "latte123");
        VisualPass pass = WifiPass.getInstance().getPassesController().createVisualPass(app, network);
        pass.setPassword("latte123");
        // the network was seen beside the venues of the Foursquare stand-in
        pass.setLat(-22.9050);
        pass.setLon(-47.0600);

        ActivityController<PassViewerActivity> viewer =
                Robolectric.buildActivity(PassViewerActivity.class, new Intent(app, PassViewerActivity.class).putExtra("VISUAL_PASS", pass)).setup();
        TextView name = (TextView) viewer.get().findViewById(R.id.pass_name);
        DeviceWifi.until(60, () -> "Cafe Central".equals(name.getText().toString()));
        viewer.get().findViewById(R.id.pass_detailed_button).performClick();
        assertEquals("Cafe Central", WifiPass.getInstance().getLocalData().getCachedPasses().getPass(MAC).getName());
        viewer.pause().stop().destroy();

        // opened again by its owner, who is signed in to Facebook
        Session session = Session.openActiveSession(Collections.emptyMap(), "publish_actions");
        VisualPass created = null;
        for (VisualPass mine : WifiPass.getInstance().getPassesController().getMyPasses()) {
            created = MAC.equals(mine.getMacs()[0]) ? mine : created;
        }
        viewer = Robolectric.buildActivity(PassViewerActivity.class, new Intent(app, PassViewerActivity.class).putExtra("VISUAL_PASS", created)).setup();
        shadowOf(viewer.get()).clickMenuItem(R.id.share);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons_positive_button).performClick();
        DeviceWifi.until(60, () -> app.getString(R.string.post_facebook_success).equals(ShadowToast.getTextOfLatestToast()));
        Response photos = new RequestBatch(new Request(session, "/me/photos", null, HttpMethod.GET)).executeAndWait().get(0);
        assertEquals(1, photos.getGraphObject().getInnerJSONObject().getJSONArray("data").length());

        shadowOf(viewer.get()).clickMenuItem(R.id.remove);
        assertTrue(viewer.get().isFinishing());
        // a removed pass is no longer among the saved ones
        assertNull(WifiPass.getInstance().getLocalData().getCachedPasses().getPass(MAC));
        viewer.pause().stop().destroy();
        session.closeAndClearTokenInformation();
    }
}
