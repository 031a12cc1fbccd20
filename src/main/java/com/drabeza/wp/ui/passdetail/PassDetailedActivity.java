/*
 * Shows one Wi‑Fi pass in a PassDetailedFragment, built from either intent extras (pass, state,
 * scan result) or a "wifipass" VIEW link that creates a pass for the current connection.
 * handleIntent runs on creation and on every new intent, and it either installs the fragment or
 * finishes the activity. Back, up, menu and stop handling then depend on the fragment's state. The
 * Hermes SDK object is driven from resume, pause and destroy.
 */
package com.drabeza.wp.ui.passdetail;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.friends.friend.FriendActivity;
import com.drabeza.wp.ui.passlist.wifiscan.WifiListActivity;
import com.drabeza.wp.util.PassEncoder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PassDetailedActivity extends CommonActivity {

	public static final String PASS_INFO = "pass_info";

	public static final String PASS_STATE = "pass_state";

	public static final String PASS_SCAN_RESULT = "pass_scan_result";

	private PassDetailedFragment passDetailedFragment;

	/**
	 * Receives this activity's resume, pause and destroy callbacks.
	 */
	private HermesAPI hermesAPI = new HermesAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
		// Runs after handleIntent, so inside it the check intent == getIntent() is false for a new
		// intent, and a fresh fragment replaces the old one.
		setIntent(intent);
	}

	/**
	 * Leaves visualPass or state null whenever the intent does not fit a path, which sends control
	 * to the finish branch below.
	 */
	private void handleIntent(final Intent intent) {
		VisualPass visualPass = null;
		PassDetailedFragment.State state = null;
		ScanResult scanResult = null;

		if (intent != null) {

			if (intent.hasExtra(PASS_INFO)) {
				visualPass = (VisualPass) intent
						.getSerializableExtra(PASS_INFO);
				state = (PassDetailedFragment.State) intent
						.getSerializableExtra(PASS_STATE);
				scanResult = intent
						.getParcelableExtra(PASS_SCAN_RESULT);

				// A missing or whitespace-only type trims to empty, so no notification event is
				// logged.
				String type = StringUtils.trimToEmpty(intent
						.getStringExtra("notification_type"));

				if (!StringUtils.isEmpty(type)) {
					FlurryManager.logEvent(
							FlurryManager.Event.NOTIFICATION_OPENED, type);
				}
			} else {
				final String action = intent.getAction();
				final Uri intentUri = intent.getData();

				final String s = intentUri != null ? intentUri
						.getScheme() : null;

				// Only a VIEW action with the wifipass scheme is accepted; any other action or URI
				// finishes the activity.
				if (Intent.ACTION_VIEW.equals(action) && intentUri != null
						&& "wifipass".equals(s)) {
					final String url = intentUri.toString();

					if (url != null) {

						final Map<String, List<String>> params = HttpHelper
								.getQueryParams(url);

						String passParameter = HttpHelper.getParam(
								params, "pass");
						final String encodedPassParameter = HttpHelper.
                                getParam(params, "encoded_pass");

						// When both query parameters are present, the decoded encoded_pass
						// overrides the plain pass value.
						if (encodedPassParameter != null) {
							passParameter = PassEncoder
									.decode(encodedPassParameter);
						}

						// The check matches "create" anywhere in the full URL, not only in its
						// path; a wifipass link without it leaves visualPass null.
						if (url.contains("create")) {
							state = PassDetailedFragment.State.CREATING;
							// If there is no current connection to read, scanResult stays null, no
							// pass is built and the activity finishes.
							scanResult = WifiUtilities
									.retrieveScanResultFromConnection(this);

							if (scanResult != null) {
								final Pass pass = WifiPass
										.getInstance()
										.getPassesController()
										.createEmptyPass(scanResult);
								visualPass = VisualPass
										.createFromPasses(pass);
								visualPass
										.setPassword(passParameter);

								final UserProfile userProfile = WifiPass
										.getInstance().getLocalData()
										.getLoggedUser();

								// Looks up a saved pass for the same BSSID and the logged user's
								// id and type; finding one only switches the state to EDITING, and
								// the shown pass still comes from the empty pass plus the link's
								// password.
								final Pass passOld = WifiPass
										.getInstance()
										.getLocalData()
										.getPasses()
										.getPass(scanResult.BSSID,
												userProfile.id.id,
												userProfile.id.type);

								if (passOld != null) {
									state = PassDetailedFragment.State.EDITING;
								}
							}
						}
					}
				}
			}
		}

		final ActionBar actionBar = getSupportActionBar();

		// Both values are required: extras with a null PASS_STATE also end in finish.
		if (visualPass != null && state != null) {

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(visualPass.getName());

				final PassDetailedFragment oldFragment = (PassDetailedFragment) getSupportFragmentManager()
						.findFragmentById(android.R.id.content);

				// The fragment restored on recreation is kept; a new intent brings its own pass.
				if (oldFragment != null && intent == getIntent()) {
					passDetailedFragment = oldFragment;
				} else {
					passDetailedFragment = new PassDetailedFragment(
							visualPass, state, scanResult);

					getSupportFragmentManager()
							.beginTransaction()
							.replace(android.R.id.content, passDetailedFragment)
							.commit();
				}
			}
		} else {
			LogWifiPass.error(
					this,
					String.format(
							"Intent is mandatory to this activity. Intent is null or invalid: %s",
							intent));

			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.pass_detailed, menu);
		// The fragment keeps the menu and fills it through updateActionBar with null, the same
		// method that onOptionsItemSelected later calls with the chosen item.
		passDetailedFragment.setActionBarMenu(menu);
		passDetailedFragment.updateActionBar(null);

		return true;
	}

	@Override
	public void onBackPressed() {
		// In EDITING, back cancels the nearby-places lookup and returns to INSPECTING rather than
		// leaving the screen.
		if (passDetailedFragment
				.getState() == PassDetailedFragment.State.EDITING) {
			passDetailedFragment.cancelGetPlacesAround();
			passDetailedFragment.setStateAndUpdateScreen(PassDetailedFragment.State.INSPECTING);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;

		if (item != null) {
			// The fragment gets the first chance to handle any item.
			selected = passDetailedFragment.updateActionBar(item);
		}

		if (item != null && item.getItemId() == android.R.id.home) {

			// Up from CREATING opens the Wi‑Fi list and from COLLECTING opens the friend screen;
			// in other states up goes to the superclass unless the fragment already handled it.
			if (passDetailedFragment
					.getState() == PassDetailedFragment.State.CREATING) {
				IntentHelper.goToActivity(this, WifiListActivity.class);
				selected = true;
			} else if (passDetailedFragment
					.getState() == PassDetailedFragment.State.COLLECTING) {
				IntentHelper.goToActivity(this, FriendActivity.class);
				selected = true;
			}
		}

		if (!selected) {
			selected = super.onOptionsItemSelected(item);
		}

		return selected;
	}

	@Override
	protected void onStart() {
		super.onStart();

		WifiPass.setUIVisible(true);
		FlurryManager.onStartSession(this);
	}

	@Override
	protected void onStop() {
		WifiPass.setUIVisible(false);
		FlurryManager.onEndSession(this);

		// Leaving while still CREATING saves the pass, so a pass opened from a create link is
		// kept; this runs before super.onStop.
		if (passDetailedFragment
				.getState() == PassDetailedFragment.State.CREATING) {
			passDetailedFragment.savePassOnCreate();
		}

		super.onStop();
	}

    public void onResume() {
        super.onResume();
        hermesAPI.onResume( this );
    }

    public void onPause() {
        super.onPause();
        hermesAPI.onPause( this );
    }

    public void onDestroy(){
        super.onDestroy();
        // Gets the system ActivityManager for the SDK's destroy call.
        hermesAPI.onDestroy( (ActivityManager)getSystemService(this.ACTIVITY_SERVICE) , this );
    }
}
