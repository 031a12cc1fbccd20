package com.drabeza.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.main.RegularMainActivity;
import com.drabeza.wp.ui.map.MapActivity;
import com.drabeza.wp.ui.map.ScanMapActivity;
import com.drabeza.wp.ui.tutorial.TutorialActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstRunRemovesTheOldDatabaseAndShowsTheTutorialThenTheFirstScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.openOrCreateDatabase(app.getString(R.string.wp_database_name), Context.MODE_PRIVATE, null).close();
        setConnected(false);

        Intent first = start(new Intent().putExtra("OPEN_PANEL", true));
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());
        assertFalse(first.getBooleanExtra(TutorialActivity.EXTRA_HAS_ANY_CONNECTION, true));
        assertTrue("the launcher's extras are handed on", first.getBooleanExtra("OPEN_PANEL", false));
        assertFalse(Arrays.asList(app.databaseList()).contains(app.getString(R.string.wp_database_name)));
        assertFalse(PreferenceUtils.isVerifyDatabsesNeedExecute());
        assertNotNull(PreferenceUtils.getABTestCanShowFloatSpeedTest());

        assertEquals(RegularMainActivity.class.getName(), start(new Intent()).getComponent().getClassName());
        setConnected(true);
        assertEquals(MapActivity.class.getName(), start(new Intent()).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletOpensTheScanMap() {
        PreferenceUtils.setTutorialExecuted(true);
        assertEquals(ScanMapActivity.class.getName(), start(new Intent()).getComponent().getClassName());
    }

    private static Intent start(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    static void setConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
