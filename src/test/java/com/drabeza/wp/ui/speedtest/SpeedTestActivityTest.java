package com.drabeza.wp.ui.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void connectedAndLocated() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceWifi.knowPosition(0, 0);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe Free");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void theSpeedIsMeasuredAgainstTheServerAndTheInstalledAppsAreOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        shadowOf(app.getPackageManager()).installPackage(mail);
        shadowOf(app.getPackageManager()).setApplicationIcon(mail.packageName, new ColorDrawable(Color.BLUE));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = mail.packageName;
        launcher.activityInfo.name = "org.example.mail.Inbox";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent().putExtra("OPEN_PANEL", true)).setup().get();
        assertEquals("Cafe Free", ((TextView) activity.findViewById(R.id.fragment_speed_txt_name_hotspot)).getText().toString());

        // the favourite apps panel: one installed app, the other slots hidden
        waitFor(() -> activity.findViewById(R.id.icon_app_favorite_1).getVisibility() == View.GONE);
        assertNotNull(((ImageView) activity.findViewById(R.id.icon_app_favorite_0)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_app_favorite_3).getVisibility());

        activity.findViewById(R.id.speedometer_button).performClick();
        TextView speed = (TextView) activity.findViewById(R.id.speedometer_value);
        TextView state = (TextView) activity.findViewById(R.id.speedometer_text);
        waitFor(() -> activity.getString(R.string.speed_test_redo).equals(state.getText().toString()));
        assertTrue(speed.getText().toString(), Float.parseFloat(speed.getText().toString().replace(',', '.')) > 0);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.call());
    }
}
