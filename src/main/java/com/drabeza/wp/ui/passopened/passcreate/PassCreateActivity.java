/*
 * Builds a VisualPass for a Wi-Fi network from an incoming intent and shows it in a
 * PassCreateFragment, or hands a pass already marked created to PassViewerActivity. onCreate and
 * onNewIntent both go through handleIntent. handleIntent takes the ScanResult either from an extra
 * or by matching a MAC from a wifipass link against the current scan results. If no pass can be
 * built, the activity logs the intent and closes. The lifecycle callbacks forward to HermesAPI and
 * publish the install through the Facebook SDK.
 */
package com.drabeza.wp.ui.passopened.passcreate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Pair;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passlist.wifiscan.WifiListActivity;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;
import com.drabeza.wp.util.PassEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class PassCreateActivity extends CommonActivity {

	/**
	 * Extras key for the ScanResult that this activity reads when it is not opened from a wifipass
	 * link.
	 */
	public static final String PASS_SCAN_RESULT = "pass_scan_result";
	/**
	 * This action, together with a wifipass-scheme URI, marks an intent as coming from an external
	 * link rather than from inside the app.
	 */
	private static final String WIFIPASS_NEW_PASS_INTENT = "com.drabeza.wp.intent.action.WIFIPASS_NEW_PASS_INTENT";
	private final HermesAPI hermesAPI = new HermesAPI();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		handleIntent(newIntent);
	}

	/**
	 * Both branches report failure by leaving visualPass null, and the single check after them
	 * decides between closing the activity and showing the create screen.
	 */
	private void handleIntent(final Intent intent) {
		VisualPass visualPass = null;
		ScanResult scanResult = null;

		if (intent != null) {
			String action = intent.getAction();
			String scheme = null;
			
			Uri intentData = intent.getData();
			if (intentData != null) {
				scheme = intentData.getScheme();
			}

			// An intent with this action but no data, or data with another scheme, is treated as
			// internal and must carry the PASS_SCAN_RESULT extra.
			boolean comingFromExternalSource = WIFIPASS_NEW_PASS_INTENT.equals(action) && intentData != null && "wifipass".equals(scheme);
			
			if (BooleanUtils.isFalse(comingFromExternalSource)) {
				scanResult = (ScanResult) intent.getParcelableExtra(PASS_SCAN_RESULT);
				
				visualPass = WifiPass.getInstance().getPassesController().createVisualPass(this, scanResult);
				
			} else {
				final String intentStr = intentData.toString();
				if (intentStr != null) {
					final Map<String, List<String>> queryParams = HttpHelper.getQueryParams(intentStr);
					
					String macParameter = HttpHelper.getParam(queryParams, "mac");
					String encodedMacParameter = HttpHelper.getParam(queryParams, "mac_encoded");
					
					// mac_encoded takes precedence: for a URI with mac=M and mac_encoded=E, the
					// MAC searched for is PassEncoder.decode(E).
					if (encodedMacParameter != null) {
						macParameter = PassEncoder.decode(encodedMacParameter);
					}
					
					// This is a substring test on the whole URI text, so create in the host, path
					// or any query value qualifies; without it, visualPass stays null and the
					// activity finishes.
					if (intentStr.contains("create")) {
						FlurryManager.logEvent(FlurryManager.Event.FROM_EXTERNAL, "create");
						
						final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						List<ScanResult> scanResults = wifiManager.getScanResults();
						// A null scan list is replaced by an empty one so that searchScanResult
						// always receives a list.
						if (scanResults == null) {
							scanResults = new ArrayList<ScanResult>(0);
						}
						scanResult = PassUtils.searchScanResult(scanResults, macParameter);
						if (scanResult != null) {
							visualPass = WifiPass.getInstance().getPassesController().createVisualPass(this, scanResult);
							
							// A pass already marked created opens in PassViewerActivity under the
							// VISUAL_PASS key that activity reads, and this activity is finished.
							if (visualPass != null) {
								if (visualPass.isCreated()) {
									final Intent passviewerIntent = IntentHelper.getBasicIntent(this, PassViewerActivity.class);
									passviewerIntent.putExtra("VISUAL_PASS", visualPass);
									
									startActivity(passviewerIntent);
									finish();
								}
							}
						}
					}
				}
			}
		}

		final ActionBar actionBar = getSupportActionBar();

		// This branch is reached when there was no intent, when the link lacked create or matched
		// no scanned network, or when createVisualPass returned null.
		if (visualPass == null) {
			LogWifiPass.error(
			        this,
			        String.format("Intent is mandatory to this activity. Intent is null or invalid: %s", intent));
			PassCreateActivity.this.finish();

		} else if (actionBar != null) {
			visualPass.setSignalLevel(WifiUtilities.calculateSignalLevel(scanResult));

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(visualPass.getNetworkSSID());

			PassCreateFragment passCreateFragment = (PassCreateFragment) getSupportFragmentManager().findFragmentById(
			        android.R.id.content);
			// On onCreate the intent is getIntent(), so a fragment restored after recreation is
			// kept; an intent arriving through onNewIntent is a different object, so the screen is
			// rebuilt for the new network.
			if (passCreateFragment == null || intent != getIntent()) {
				passCreateFragment = new PassCreateFragment(visualPass, scanResult);

				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, passCreateFragment).commit();
			}
		}
	}

	/**
	 * Home opens WifiListActivity with DO_NOT_GO_TO_PASSWORD_ACTIVITY set to true and reports the
	 * event handled; any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		// Se for o botão home prepara o retorno à lista de passes
		if (item != null && item.getItemId() == android.R.id.home) {
			IntentHelper.goToActivity(
			        this,
			        WifiListActivity.class,
			        new Pair<String, String>("DO_NOT_GO_TO_PASSWORD_ACTIVITY", "true"));
			result = true;
		}

		return result;
	}

	/**
	 * Each resume notifies HermesAPI and asks the Facebook SDK to publish the install, using the
	 * application id from the manifest metadata.
	 */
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
