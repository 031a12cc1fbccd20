package com.drabeza.wp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.drabeza.wp.WifiPass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void storesTheServiceIntervalAndNotificationChoicesAndLinksToTheHelp() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(activity);

        ListPreference interval = (ListPreference) activity.findPreference(SettingsActivity.PREF_UPDATE_INTERVAL);
        assertEquals("Every 30 minutes", interval.getSummary());
        interval.setValue("60");
        assertEquals("60", stored.getString(SettingsActivity.PREF_UPDATE_INTERVAL, null));
        assertEquals("Every hour", interval.getSummary());

        // turning the service off disables what depends on it
        ((CheckBoxPreference) activity.findPreference(SettingsActivity.PREF_SERVICE_ON)).setChecked(false);
        assertFalse(stored.getBoolean(SettingsActivity.PREF_SERVICE_ON, true));
        assertFalse(interval.isEnabled());
        assertFalse(activity.findPreference(SettingsActivity.PREF_NOTIFICATION_PASSES_AROUND).isEnabled());

        ((CheckBoxPreference) activity.findPreference(SettingsActivity.PREF_NOTIFICATION_PASS_CREATED)).setChecked(false);
        assertFalse(stored.getBoolean(SettingsActivity.PREF_NOTIFICATION_PASS_CREATED, true));

        Preference feedback = activity.findPreference(SettingsActivity.PREF_FEEDBACK);
        Intent help = feedback.getIntent();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://helpdesk.example/home?apk=" + WifiPass.getInstance().getVersionCached().second, help.getDataString());
        controller.pause().stop().destroy();
    }
}
