package com.drabeza.wp.bo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.drabeza.wp.R;
import com.drabeza.wp.preference.PreferenceKey;
import com.drabeza.wp.preference.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyDatabasesTest {

    @Test
    public void removingTheWifiPassDatabaseClearsItsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        context.openOrCreateDatabase(context.getString(R.string.wp_database_name), Context.MODE_PRIVATE, null).close();
        context.getSharedPreferences(PreferenceKey.WIFIPASS_APP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user", "x").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_SERVICE_ON", false).commit();

        new VerifyDatabases(context).removeWifiPassDatabase();

        assertTrue(PreferenceUtils.isUpdatedUserFromWifiPass());
        assertFalse(context.getSharedPreferences(PreferenceKey.WIFIPASS_APP_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .contains("user"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("PREF_SERVICE_ON"));
    }
}
