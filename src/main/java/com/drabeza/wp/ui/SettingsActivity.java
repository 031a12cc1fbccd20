/*
 * Preferences screen backed by the default SharedPreferences. onCreate loads the XML preferences,
 * fills the update-interval summary, enables or disables the dependents of the service switch and
 * points the feedback entry at a help page carrying the app version. While resumed it listens for
 * preference changes, refreshing the summary or enabled states and logging notification toggles to
 * Flurry. Lifecycle calls are forwarded to HermesAPI and Flurry, and the home button returns to
 * the pass list.
 */
package com.drabeza.wp.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.passlist.passbook.PassbookActivity;

public class SettingsActivity extends SherlockPreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * @deprecated Unused preference
	 */
	@Deprecated
	public static final String PREF_NOTIFICATION = "PREF_NOTIFICATION";
	/**
	 * These keys are used in the preference XML and read through the default SharedPreferences;
	 * renaming one loses the stored value.
	 */
	public static final String PREF_UPDATE_INTERVAL = "PREF_UPDATE_INTERVAL";
	public static final String PREF_SERVICE_ON = "PREF_SERVICE_ON";
	public static final String PREF_NOTIFICATION_PASS_CREATED = "PREF_NOTIFICATION_PASS_CREATED";
	public static final String PREF_NOTIFICATION_PASSES_AROUND = "PREF_NOTIFICATION_PASSES_AROUND";
	public static final String PREF_FEEDBACK = "PREF_FEEDBACK";


	private HermesAPI hermesAPI = new HermesAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		updateSummaries();
		updateEnabled();

		final Preference feedback = findPreference(PREF_FEEDBACK);
		// The second element of the cached version pair fills the summary's format argument.
		feedback.setSummary(getString(R.string.pref_summ_feedback,
				WifiPass.getInstance().getVersionCached().second));

		final Uri uri =
				Uri.parse(String.format(
						"https://helpdesk.example/home?apk=%s",
						WifiPass.getInstance().getVersionCached().second));

		// An ACTION_VIEW intent on a web URI opens it in a browser when the entry is tapped.
		final Intent intent = new Intent();
		intent.setData(uri);
		intent.setAction(Intent.ACTION_VIEW);

		feedback.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are only handled while the screen is
		// in front.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

		hermesAPI.onResume(this);
		Settings.publishInstallAsync(this, Utility.getMetadataApplicationId(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		overridePendingTransition(0, 0);

		hermesAPI.onPause(this);
	}

	@Override
	protected void onStop() {
		FlurryManager.onEndSession(this);
		WifiPass.setUIVisible(false);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryManager.onStartSession(this);
		WifiPass.setUIVisible(true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Values are read from the default preferences rather than from the passed
		// sharedPreferences argument; keys other than these four are ignored.
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (PREF_UPDATE_INTERVAL.equals(key)) {
			updateSummaries();
		} else if (PREF_SERVICE_ON.equals(key)) {
			updateEnabled();
		} else if (PREF_NOTIFICATION_PASS_CREATED.equals(key)) {
			// A missing value counts as on, so the logged event reads True.
			final boolean on =
					sharedPref.getBoolean(PREF_NOTIFICATION_PASS_CREATED, true);
			FlurryManager
			.logEvent(
					FlurryManager.Event.NOTIFICATION_PASS_CREATED_INSIDE_SETTINGS,
					(on ? "True" : "False"));
		} else if (PREF_NOTIFICATION_PASSES_AROUND.equals(key)) {
			final boolean on =
					sharedPref.getBoolean(PREF_NOTIFICATION_PASSES_AROUND, true);
			FlurryManager
			.logEvent(
					FlurryManager.Event.NOTIFICATION_PASSES_AROUND_INSIDE_SETTINGS,
					(on ? "True" : "False"));
		}
	}

	/**
	 * Updates the dependency states of the preference determined by the
	 * dependencyKey. Mainly to disable the dependents.
	 * 
	 * @param on
	 *            The value of the dependency.
	 * @param dependencyKey
	 */
	private void updateEnabled(boolean on, String dependencyKey) {
		final Preference preference = findPreference(dependencyKey);
		// Disabling greys out the entry without changing its stored value.
		preference.setEnabled(on);
	}

	private void updateEnabled() {
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The service counts as on when never set, so its dependents start enabled; turning it off
		// disables the interval and passes-around entries.
		final boolean on = sharedPref.getBoolean(PREF_SERVICE_ON, true);
		FlurryManager.logEvent(
				FlurryManager.Event.USE_SERVICE_INSIDE_SETTINGS, (on ? "True"
						: "False"));
		updateEnabled(on, PREF_UPDATE_INTERVAL);
		updateEnabled(on, PREF_NOTIFICATION_PASSES_AROUND);
	}

	private void updateSummaries() {
		final Preference scanningPreference =
				findPreference(PREF_UPDATE_INTERVAL);
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The summary text is the "selected" value of the List Preference.
		final String level =
				sharedPref.getString(PREF_UPDATE_INTERVAL,
						getString(R.string.scan_interval_default_min));
		// The stored value is matched against the three level-minute strings, and a match picks
		// that level's label. For example, a value equal to scan_interval_level2_min shows
		// scan_interval_level2, while an unmatched value leaves an empty summary and an empty
		// logged label.
		String levelName = "";
		if (getString(R.string.scan_interval_level1_min).equals(level)) {
			levelName = getString(R.string.scan_interval_level1);
		} else if (getString(R.string.scan_interval_level2_min).equals(level)) {
			levelName = getString(R.string.scan_interval_level2);
		} else if (getString(R.string.scan_interval_level3_min).equals(level)) {
			levelName = getString(R.string.scan_interval_level3);
		}

		// Logged on every call, including the first fill in onCreate, not only on user changes.
		FlurryManager.logEvent(
				FlurryManager.Event.UPDATE_INTERVAL_INSIDE_SETTINGS, levelName);

		scanningPreference.setSummary(levelName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false; // false is default
		if (item != null) {			
			// Only the home button is handled here; anything else, including a null item, goes to
			// the superclass.
			switch (item.getItemId()) {
			case android.R.id.home:
				IntentHelper.goToActivity(this, PassbookActivity.class);
				result = true;
				break;
			}
		}
		if(result == false){
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hermesAPI.onDestroy((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE), this);
	}
}
