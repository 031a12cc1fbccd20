package com.drabeza.wp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import com.drabeza.wp.bo.VerifyDatabases;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.service.DownloadHotspotNearbyService;
import com.drabeza.wp.service.ScreenObserverService;
import com.drabeza.wp.ui.UtilFlowUI;
import com.drabeza.wp.ui.tutorial.TutorialActivity;
import com.drabeza.wp.util.ABTestUtils;
import com.drabeza.wp.util.NetworkUtils;

/**
 * The app's start: on the first run it removes the old WifiPass database and shows the tutorial;
 * afterwards it opens the first screen UtilFlowUI picks. The extras it was started with (those of a
 * notification) are handed on.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.isVerifyDatabsesNeedExecute()) {
			new VerifyDatabases(this).removeWifiPassDatabase();
		}
		// The map screens and the speed-test notification read this A/B flag unboxed, so every user
		// gets a side on the first start.
		if (PreferenceUtils.getABTestCanShowFloatSpeedTest() == null) {
			PreferenceUtils.setABTestCanShowFloatSpeedTest(ABTestUtils.percent(50));
		}

		// The background work starts with the app's opening, as the screen observer does with boot.
		startService(new Intent(this, ScreenObserverService.class));
		startService(new Intent(this, DownloadHotspotNearbyService.class));

		// The account SyncService's adapter runs for: once added, it syncs automatically and periodically.
		Account account = new Account(getString(R.string.app_name), AuthenticatorService.ACCOUNT_TYPE);
		if (AccountManager.get(this).addAccountExplicitly(account, null, null)) {
			ContentResolver.setIsSyncable(account, SyncProvider.AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(account, SyncProvider.AUTHORITY, true);
			ContentResolver.addPeriodicSync(account, SyncProvider.AUTHORITY, Bundle.EMPTY,
					getResources().getInteger(R.integer.sync_interval_seconds));
		}

		boolean hasAnyConnection = NetworkUtils.hasAnyConnection();
		Intent next;
		if (PreferenceUtils.isTutorialNeedExecute()) {
			PreferenceUtils.setTutorialExecuted(true);
			next = new Intent(this, TutorialActivity.class);
			next.putExtra(TutorialActivity.EXTRA_HAS_ANY_CONNECTION, hasAnyConnection);
		} else {
			next = UtilFlowUI.getFirstScreenIntent(this, hasAnyConnection);
		}
		if (getIntent() != null && getIntent().getExtras() != null) {
			next.putExtras(getIntent().getExtras());
		}
		startActivity(next);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
}
