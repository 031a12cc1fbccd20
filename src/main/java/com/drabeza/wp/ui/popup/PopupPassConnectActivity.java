/*
 * Shows a popup that offers to connect to a nearby network for which a pass is known. It builds
 * itself from a VisualPass and a ScanResult passed as intent extras. The user can connect, open
 * the full pass viewer, or dismiss. Dismissing records the network's SSID with a timestamp under
 * "networks_showed". The popup closes itself after 30 seconds unless the connect button was
 * pressed. The static isShowing flag tells other code whether the popup is on screen.
 */
package com.drabeza.wp.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.PassShowed;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.flurry.FlurryManager.Event;
import com.drabeza.wp.io.internet.SimpleInternetValidatorOverWifi;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupPassConnectActivity extends Activity {
	/**
	 * Intent extra keys that launchers use to pass in the VisualPass and the ScanResult.
	 */
	public static final String		VISUAL_PASS_POPUP	= "visual_pass_popup";
	public static final String		SCAN_PASS_POPUP	= "scan_pass_popup";
	private VisualPass				visualPass;
	private ScanResult				scanResult;
	/**
	 * Stays true until the connect button is pressed, and the auto-close timer checks it.
	 */
	private boolean					noInteraction;
	/**
	 * 30,000 milliseconds, the delay before the popup closes itself.
	 */
	public static final int			DELAY_TO_CLOSE	= 1000 * 30;
	/**
	 * True from onStart until onStop. It is static, so it is shared by every instance of this
	 * activity.
	 */
	public static final AtomicBoolean	isShowing		= new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_pass_connect);
		FlurryManager.logEvent(Event.PASS_AVAILABLE_POPUP_SHOW);
		noInteraction = true;
		if (getIntent() != null && getIntent().hasExtra(VISUAL_PASS_POPUP)) {
			visualPass = (VisualPass) getIntent().getExtras().get(VISUAL_PASS_POPUP);
		}
		if (getIntent() != null && getIntent().hasExtra(SCAN_PASS_POPUP)) {
			scanResult = (ScanResult) getIntent().getExtras().get(SCAN_PASS_POPUP);
		}

		// If either extra is missing, the layout stays unfilled and no buttons or timer are set
		// up.
		if (visualPass != null && scanResult != null) {
			((TextView) findViewById(R.id.popup_pass_connect_pass_name)).setText(visualPass.getName());
			((TextView) findViewById(R.id.popup_pass_connect_pass_name)).setText(visualPass.getName());
			((TextView) findViewById(R.id.popup_pass_connect_pass_ssid)).setText(extractSubtitle(visualPass));
			((ImageView) findViewById(R.id.popup_pass_connect_pass_image_level_privacy)).setImageDrawable(PassCaches.getPrivacySymbol(getResources(), visualPass.getSharedAs()));
			// The signal drawable below is built from visualPass, so the level from this scan is
			// stored first.
			visualPass.setSignalLevel(WifiUtilities.calculateSignalLevel(scanResult));
			((ImageView) findViewById(R.id.popup_pass_connect_pass_icon)).setImageDrawable(PassCaches.getWifiSignalDrawable(visualPass, getResources(), true));

			findViewById(R.id.popup_pass_connect_positive_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks that the user has acted, so the timer will not close the popup while
					// the connection runs.
					noInteraction = false;
					FlurryManager.logEvent(Event.PASS_AVAILABLE_POPUP_CONNECT);
					connect(visualPass, scanResult);
				}
			});
			findViewById(R.id.popup_pass_connect_negative_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryManager.logEvent(Event.PASS_AVAILABLE_POPUP_DISMISS);
					// Falls back to an empty array when nothing has been stored yet.
					final PassShowed[] passShoweds = WifiPass.getInstance().getLocalData().peekField("networks_showed", PassShowed[].class, new PassShowed[] {});
					// Existing entries go into a set, so a new entry equal to one of them is
					// stored only once.
					final Set<PassShowed> passShowedSet = new HashSet<PassShowed>(Arrays.asList(passShoweds));
					PassShowed passShowed = new PassShowed();
					passShowed.ssid = visualPass.getNetworkSSID();
					passShowed.time_showed = System.currentTimeMillis();
					passShowedSet.add(passShowed);
					final PassShowed[] distinctPassShoweds = passShowedSet.toArray(new PassShowed[passShowedSet.size()]);
					WifiPass.getInstance().getLocalData().updateField("networks_showed", distinctPassShoweds);
					finish();
				}
			});
			// Tapping the card body opens the full pass view and closes the popup without
			// connecting.
			findViewById(R.id.popup_pass_connect_container).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = IntentHelper.getBasicIntent(PopupPassConnectActivity.this, PassViewerActivity.class);
					intent.putExtra("VISUAL_PASS", visualPass);
					startActivity(intent);
					finish();
				}
			});
			// Fires once after DELAY_TO_CLOSE. Pressing only the negative button or the card body
			// does not clear noInteraction, but both of those finish the activity anyway.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (noInteraction) {
						finish();
						FlurryManager.logEvent(Event.PASS_AVAILABLE_POPUP_EXPIRED);
					}
				}
			}, DELAY_TO_CLOSE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryManager.onStartSession(this);
		isShowing.set(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryManager.onEndSession(this);
		isShowing.set(false);
	}

	private String extractSubtitle(VisualPass visualPass) {
		// Ownership is judged only on the first original pass, so the array must hold at least one
		// element.
		boolean ownThisPass = WifiPass.getInstance().getUserController().getLoggedUser().ownThisPass(visualPass.getOriginalPasses()[0]);
		// For an owned pass this yields the star string, a space, then the "by" text. Otherwise it
		// yields just the "by" text.
		return String.format("%s%s%s", ownThisPass ? getString(R.string.star) : "", ownThisPass ? " " : "", getString(R.string.by, visualPass.getNetworkSSID(), visualPass.getOwnerName()));
	}

	/**
	 * Tries the stored password of the pass on the scanned network, then closes the popup.
	 */
	public void connect(final VisualPass visualPass, final ScanResult scanResult) {
		new AsyncTask<Void, Void, NetworkState>() {
			@Override
			protected void onPreExecute() {
				findViewById(R.id.popup_pass_connect_positive_button).setEnabled(false);
				((TextView) findViewById(R.id.dialog_buttons_negative_button_text)).setTextColor(getResources().getColor(R.color.hyper_light_gray));
				findViewById(R.id.popup_pass_progress_bar_connect).setVisibility(View.VISIBLE);
			}

			@Override
			protected NetworkState doInBackground(Void... params) {
				Connector connector = new Connector(PopupPassConnectActivity.this, new SimpleInternetValidatorOverWifi(PopupPassConnectActivity.this));
				// Uses the stored password with no user input.
				return connector.connect(visualPass.getPassword(), WifiPass.getInstance().getLocalData(), scanResult);
			}

			@Override
			protected void onCancelled() {
				finish();
			}

			@Override
			protected void onPostExecute(NetworkState result) {
				try {
					findViewById(R.id.popup_pass_connect_positive_button).setEnabled(true);
					findViewById(R.id.popup_pass_progress_bar_connect).setVisibility(View.GONE);
					// On a wrong password or an out-of-range network, the toast is shown and the
					// pass viewer opens instead of the popup.
					if (result.getPasswordState() != PasswordState.VALID_PASSWORD) {
						Toast.makeText(PopupPassConnectActivity.this, PopupPassConnectActivity.this.getString(R.string.pass_detailed_wrong_pass_toast, visualPass.getName()), Toast.LENGTH_LONG).show();
						FlurryManager.logEvent(Event.CONNECTION_NOT_RANGE_OR_WRONG_PASSWORD);
						Intent intent = IntentHelper.getBasicIntent(PopupPassConnectActivity.this, PassViewerActivity.class);
						intent.putExtra("VISUAL_PASS", visualPass);
						// Tells the viewer to prompt for a new password.
						intent.putExtra("VISUAL_PASS_ASK_PASSWORD", true);
						startActivity(intent);
					} else {
						Toast.makeText(PopupPassConnectActivity.this, PopupPassConnectActivity.this.getString(R.string.connected_in, visualPass.getName()), Toast.LENGTH_SHORT).show();
					}
				} finally {
					// The popup closes whatever the result, even if something above throws.
					finish();
				}
			}
		}.execute();
	}
}
