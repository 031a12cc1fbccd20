/*
 * Shows a saved or newly built VisualPass in a PassViewerFragment and offers actions on it through
 * the options menu. handleIntent runs from onCreate and onNewIntent. It takes the pass from the
 * VISUAL_PASS extra, as PassCreateActivity sends it, or from a wifipass VIEW link. A create link
 * builds a pass for the access point currently connected to, with the password taken from the
 * link. Menu items go to the fragment held in passViewerFragment, and without a pass the activity
 * logs the intent and closes.
 */
package com.drabeza.wp.ui.passopened.passviewer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.UserController;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.passbook.PassbookActivity;
import com.drabeza.wp.util.PassEncoder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class PassViewerActivity extends CommonActivity {
	
	/**
	 * This points at the fragment shown in the content view; it stays null when handleIntent found
	 * no pass or no action bar.
	 */
	private PassViewerFragment passViewerFragment;
	private final HermesAPI hermesAPI = new HermesAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent(getIntent());

		// The keyboard is kept hidden whenever this window gets focus, so the viewer opens without
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		// The pass is read from getIntent(), not from handleIntent. A wifipass link carries no
		// VISUAL_PASS extra, so no items are inflated for it, and after onNewIntent this still
		// reads the first intent.
		final VisualPass visualPass = (VisualPass) getIntent().getSerializableExtra("VISUAL_PASS");

		if (visualPass != null && visualPass.isCreated()) {
			menuInflater.inflate(R.menu.pass_viewer, menu);

			UserController userController = new UserController(WifiPass.getInstance().getLocalData(), WifiPass.getInstance().getServer());

			// Remove is shown only to the owner of the pass, as judged by UserController from
			// local data and the server.
			if (!userController.isOwnerOfPass(visualPass)) {
				MenuItem menuItemRemove = menu.findItem(R.id.remove);

				menuItemRemove.setVisible(false);
			}
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		handleIntent(newIntent);
	}

	private void handleIntent(final Intent intent) {
		VisualPass visualPass = null;

		if (intent != null) {
			String action = intent.getAction();
			String scheme = null;
			Uri intentData = intent.getData();
			if (intentData != null) {
				scheme = intentData.getScheme();
			}

			// The link here uses the standard VIEW action; any other intent must carry the
			// VISUAL_PASS extra.
			boolean comingFromExternalSource = Intent.ACTION_VIEW.equals(action) && intentData != null && "wifipass".equals(scheme);
			
			if (BooleanUtils.isFalse(comingFromExternalSource)) {
				visualPass = (VisualPass) intent.getSerializableExtra("VISUAL_PASS");
			} else {
				final String intentStr = intentData.toString();
				if (intentStr != null) {
					final Map<String, List<String>> queryParams = HttpHelper.getQueryParams(intentStr);
					
					String passParameter = HttpHelper.getParam(queryParams, "pass");
					String encodedPassParameter = HttpHelper.getParam(queryParams, "encoded_pass");
					// encoded_pass overrides pass when both are present, and the result becomes
					// the password of the built pass.
					if (encodedPassParameter != null) {
						passParameter = PassEncoder.decode(encodedPassParameter);
					}
					
					// This is a substring test on the whole URI text, so create anywhere in it
					// qualifies; links without it leave visualPass null and close the activity.
					if (intentStr.contains("create")) {
						FlurryManager.logEvent(FlurryManager.Event.FROM_EXTERNAL, "create");
						
						// Requisição de criação de senha.
						// Devemos tentar localizar o AP que está conectado no momento. Caso não consigamos, não será
						// possível criar as senhas.
						final ScanResult scanResult = WifiUtilities.retrieveScanResultFromConnection(this);
						if (scanResult != null) {
							visualPass = WifiPass.getInstance().getPassesController().createVisualPass(this, scanResult);
							
							if (visualPass != null) {
								visualPass.setPassword(passParameter);
							}
						}
					}
				}
			}
		}

		ActionBar actionBar = getSupportActionBar();

		if (visualPass == null) {
			LogWifiPass.error(this, String.format("Intent is mandatory to this activity. Intent is null or invalid: %s", intent));
			PassViewerActivity.this.finish();

		} else if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(visualPass.getNetworkSSID());

			FragmentManager fragmentManager = getSupportFragmentManager();
			// A restored fragment is reused, so a recreation does not add a second one. A later
			// intent replaces it with a fragment for the new pass. The field is set again on each intent.
			passViewerFragment = (PassViewerFragment) fragmentManager.findFragmentById(android.R.id.content);
			if (passViewerFragment == null) {
				passViewerFragment = new PassViewerFragment(visualPass);
				fragmentManager.beginTransaction().add(android.R.id.content, passViewerFragment).commit();
			} else if (intent != getIntent()) {
				passViewerFragment = new PassViewerFragment(visualPass);
				fragmentManager.beginTransaction().replace(android.R.id.content, passViewerFragment).commit();
			}
		}
	}

	/**
	 * Home returns to PassbookActivity and is the only item reported as handled. Remove asks the
	 * fragment to delete the pass, and every other item asks it to confirm a Facebook post; both
	 * return false.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		// Se for o botão home prepara o retorno à lista de passes
		if (item != null && item.getItemId() == android.R.id.home)  {
			IntentHelper.goToActivity(this, PassbookActivity.class);

			result = true;
		} else if (item.getItemId() == R.id.remove) {
			passViewerFragment.removePass();

		} else {
			passViewerFragment.facebookPostConfirmation();
		}

		return result;
	}

	/**
	 * The lifecycle forwarding matches PassCreateActivity: HermesAPI on resume, pause and destroy,
	 * plus the Facebook install publish on each resume.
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
