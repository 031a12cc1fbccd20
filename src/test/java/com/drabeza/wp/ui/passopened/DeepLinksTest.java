package com.drabeza.wp.ui.passopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.passopened.passcreate.PassCreateActivity;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;
import com.drabeza.wp.util.PassEncoder;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class DeepLinksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void aViewLinkOpensTheViewerOnTheConnectedNetworkWithTheGivenPassword() throws Exception {
        DeviceWifi.inRange(DeviceWifi.network("HomeNet", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP][ESS]"), "secret123");
        DeviceWifi.connectedTo("HomeNet");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wifipass://pass/create?encoded_pass=" + Uri.encode(PassEncoder.encode("secret123"))));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());

        ActivityController<PassViewerActivity> controller = Robolectric.buildActivity(PassViewerActivity.class, link).setup();
        PassViewerActivity viewer = controller.get();
        assertFalse(viewer.isFinishing());
        assertEquals("HomeNet", viewer.getSupportActionBar().getTitle());
        // the password is shown masked, one asterisk a character
        DeviceWifi.until(60, () -> "*********".equals(((TextView) viewer.findViewById(R.id.wifi_password)).getText().toString()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewPassLinkOpensTheCreatorForTheNetworkOfTheGivenMac() throws Exception {
        DeviceWifi.inRange(DeviceWifi.network("Office", "00:aa:bb:cc:dd:02", "[WPA2-PSK-CCMP][ESS]"), "office42");
        Intent link = new Intent("com.drabeza.wp.intent.action.WIFIPASS_NEW_PASS_INTENT", Uri.parse("wifipass://pass/create?mac=00:aa:bb:cc:dd:02"));

        ActivityController<PassCreateActivity> controller = Robolectric.buildActivity(PassCreateActivity.class, link).setup();
        PassCreateActivity creator = controller.get();
        assertFalse(creator.isFinishing());
        assertEquals("Office", creator.getSupportActionBar().getTitle());
        controller.pause().stop().destroy();

        // a link to a network that is not in range opens nothing
        link = new Intent(link.getAction(), Uri.parse("wifipass://pass/create?mac=00:aa:bb:cc:dd:99"));
        controller = Robolectric.buildActivity(PassCreateActivity.class, link).setup();
        assertEquals(true, controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
