/*
 * Shows the app's settings screen from an XML resource and keeps two kinds of derived state in
 * step with the default SharedPreferences. The first is the summaries of the update-interval and
 * hotspot-test-timeout entries. The second is the enabled state of the vibration and sound
 * entries, which follow the notification switch. onCreate fills both once. While the fragment is
 * resumed it listens for preference changes and reruns only the refresh that the changed key
 * affects, then unregisters in onPause.
 */
package com.drabeza.wp.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load the preferences from an XML resource
        activity = getActivity();
        // With no attached activity nothing is loaded, and the summary and enabled refreshes are
        // skipped along with it.
        if (activity != null) {
            addPreferencesFromResource(R.xml.preferences);
            updateSummaries();
            updateEnabled();
        }
    }

    private void updateEnabled() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset notification switch counts as on, so vibration and sound start out enabled.
        boolean enabled = preference.getBoolean("PREF_NOTIFICATION", true);
        updateEnabled(enabled, "PREF_VIBRATION");
        updateEnabled(enabled, "PREF_SOUND_EFFECT");
    }

    /**
     * Keys absent from the loaded XML are ignored, because findPreference then yields null.
     */
    private void updateEnabled(boolean isEnable, String preferenceKey) {
        Preference preference = findPreference(preferenceKey);
        if (preference != null) {
            preference.setEnabled(isEnable);
        }
    }

    /**
     * The stored value is matched exactly against the level value strings to pick a label. If no
     * level matches, the interval summary becomes empty.
     */
    private void updateSummaries() {
        Preference pref = findPreference("PREF_UPDATE_INTERVAL");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Used when the key has never been written.
        String updateInterval = sharedPref.getString("PREF_UPDATE_INTERVAL", "4");
        String news = "";
        if (getString(R.string.scan_interval_level1_min).equals(updateInterval)) {
            news = getString(R.string.scan_interval_level1);
        } else if (getString(R.string.scan_interval_level2_min).equals(updateInterval)) {
            news = getString(R.string.scan_interval_level2);
        } else if (getString(R.string.scan_interval_level3_min).equals(updateInterval)) {
            news = getString(R.string.scan_interval_level3);
        }

        if (pref != null) {
            pref.setSummary(news);
        }

        // The variable is reused for the timeout value, with "12" used when nothing is stored yet.
        updateInterval = sharedPref.getString("PREF_TIMEOUT_TEST_OPEN_HOTSPOT", "12");
        if (getString(R.string.test_timeout_level1_sec).equals(updateInterval)) {
            news = getString(R.string.test_timeout_level1);
        } else if (getString(R.string.test_timeout_level2_sec).equals(updateInterval)) {
            news = getString(R.string.test_timeout_level2);
        } else if (getString(R.string.test_timeout_level3_sec).equals(updateInterval)) {
            news = getString(R.string.test_timeout_level3);
        }

        pref = findPreference("PREF_TIMEOUT_TEST_OPEN_HOTSPOT");
        if (pref != null) {
            pref.setSummary(news);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("PREF_UPDATE_INTERVAL".equals(key)
                || "PREF_TIMEOUT_TEST_OPEN_HOTSPOT".equals(key)) {
            updateSummaries();
        } else if ("PREF_NOTIFICATION".equals(key)) {
            updateEnabled();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        EasyTracker.logEvent("settings_viewed");

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

}
