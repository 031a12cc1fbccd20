package com.drabeza.wp.ui.passlist.wifiscan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.passbook.PassbookActivity;

/**
 * Lists the networks in range that have no pass yet, through WifiListFragment; choosing one opens
 * the pass creation.
 */
public class WifiListActivity extends CommonActivity {

	private final HermesAPI hermesAPI = new HermesAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_scan_list);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WifiListFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up goes back to the passbook; other items, such as refresh, go on to the fragment.
		if (item != null && item.getItemId() == android.R.id.home) {
			IntentHelper.goToActivity(this, PassbookActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		hermesAPI.onResume(this);
		Settings.publishInstallAsync(this, Utility.getMetadataApplicationId(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		hermesAPI.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hermesAPI.onDestroy((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE), this);
	}
}
