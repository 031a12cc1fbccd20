package com.drabeza.wp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drabeza.wp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theSettingsShowAndStoreTheChoicesWithTheirSummaries() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivityForTablet.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // the screen stores its defaults and names them
        assertEquals(activity.getString(R.string.scan_interval_default_min), prefs.getString("PREF_UPDATE_INTERVAL", null));
        assertEquals(activity.getString(R.string.scan_interval_level2), fragment.findPreference("PREF_UPDATE_INTERVAL").getSummary());
        assertEquals(activity.getString(R.string.test_timeout_level2), fragment.findPreference("PREF_TIMEOUT_TEST_OPEN_HOTSPOT").getSummary());
        assertTrue(fragment.findPreference("PREF_VIBRATION").isEnabled());

        prefs.edit().putString("PREF_TIMEOUT_TEST_OPEN_HOTSPOT", activity.getString(R.string.test_timeout_level3_sec))
                .putString("PREF_UPDATE_INTERVAL", activity.getString(R.string.scan_interval_level1_min))
                .putBoolean("PREF_NOTIFICATION", false).commit();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.test_timeout_level3), fragment.findPreference("PREF_TIMEOUT_TEST_OPEN_HOTSPOT").getSummary());
        assertEquals(activity.getString(R.string.scan_interval_level1), fragment.findPreference("PREF_UPDATE_INTERVAL").getSummary());
        // vibration and sound follow the notification switch
        assertFalse(fragment.findPreference("PREF_VIBRATION").isEnabled());
        assertFalse(fragment.findPreference("PREF_SOUND_EFFECT").isEnabled());
    }
}
