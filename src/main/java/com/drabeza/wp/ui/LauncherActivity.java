/*
 * Splash screen. onCreate sets up the ad SDK, and onStart checks the wifi location provider,
 * asking the user first if it is off, before init runs startup work. init then starts a task that
 * waits out the rest of the splash time. When that task ends or is cancelled, go opens the pass
 * list and finishes this activity. The going field names the one task allowed to navigate.
 */
package com.drabeza.wp.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.admovilesdk.main.AdDrabezaSDK;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.passlist.passbook.PassbookActivity;
import com.drabeza.wp.ui.tools.LocationHelper;
import com.drabeza.wp.util.Callback;
import com.drabeza.wp.util.Sleeper;

import java.util.Properties;

public class LauncherActivity extends SherlockActivity {

	private AsyncTask<Void, Void, Void> going;

	private HermesAPI hermesAPI = new HermesAPI();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		final AdDrabezaSDK adDrabezaSDK = new AdDrabezaSDK();

		final Properties params = new Properties();
		// The icon resource id is passed as its decimal string because Properties holds only
		// strings.
		params.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.notification_icon));

		adDrabezaSDK.init(this,
				params,
				getString(R.string.HERMES_APPLICATION_ID),
				getString(R.string.SENDER_ID),
				WifiPass.getInstance().isDebugMode());
	}

	private void init() {
		final long time = System.currentTimeMillis();

		WifiPass.getInstance().setupAlarms(this);

		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			LogWifiPass.debug(this, "User is already logged!");
		} else {
			LogWifiPass.debug(this, "User is not logged yet!");
		}
		FlurryManager.extractAndSetUserId();

		WifiPass.getInstance().onBootAndAppOpening();

		// Startup work time counts against the splash delay. With splash_time 2000 ms and 300 ms
		// spent here, the task sleeps 1700 ms; if startup took 2500 ms, Math.max gives 0.
		final long diff = System.currentTimeMillis() - time;
		going = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				Sleeper.sleep(Math.max(0,
						getResources().getInteger(R.integer.splash_time) - diff));
				return null;
			};

			protected void onCancelled() {
				// Only the task still stored in going navigates; a task detached by onStop or
				// replaced by a later init does nothing.
				if (going == this) {
					go();
				}
			};

			protected void onPostExecute(Void aVoid) {
				if (going == this) {
					go();
				}
			};
		};
		going.execute();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it cancels the wait. Since going still holds the task,
		// onCancelled navigates at once and skips the remaining splash time.
		final AsyncTask<Void, Void, Void> going = this.going;
		if (going != null) {
			going.cancel(true);
		}
	};

	private void go() {
		IntentHelper.goToActivity(this, PassbookActivity.class);
		finish();
		// Zero animations, so the switch shows no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		WifiPass.setUIVisible(true);
		FlurryManager.onStartSession(this);

		// Check that location by wifi is on
		final LocationHelper locationHelper = new LocationHelper();
		final boolean providerIsEnabled =
				locationHelper.providerWifiIsEnabled(this);
		if (providerIsEnabled) {
			init();
		} else {
			// Warn the user
			locationHelper.validAndShowIfGetLocationIsOn(this, new Callback() {
				@Override
				public void callback(Object result, Throwable error) {
					LauncherActivity.this.init();
				}
			});
		}

		WifiPass.getInstance().startRetrievingPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WifiPass.setUIVisible(false);
		FlurryManager.onEndSession(this);
		final AsyncTask<Void, Void, Void> pending = going;
		// going is cleared before cancelling so that the cancelled task's onCancelled sees a
		// different value and does not open the next screen after the activity stopped.
		going = null;
		if (pending != null) {
			pending.cancel(true);
		}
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
