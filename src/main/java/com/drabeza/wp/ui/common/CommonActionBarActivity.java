/*
 * Base action-bar activity that opens a tracking session and starts location discovery in onStart,
 * and closes the session in onStop. On API 14 and up it registers an NFC Beam callback that sends
 * the stored hotspot for the connected Wi-Fi BSSID as Gson JSON. When the activity resumes with an
 * NDEF_DISCOVERED intent, processIntent parses the first record back into a hotspot, saves it and
 * shows a toast. onNewIntent replaces the current intent so that the next onResume sees the new
 * one.
 */
package com.drabeza.wp.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateNdefMessageCallback;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.preference.PreferenceUtils;

import org.apache.commons.lang3.StringUtils;

public class CommonActionBarActivity extends ActionBarActivity {
	
	/**
	 * Sender and receiver share this one instance, so JSON field names use lower case with
	 * underscores on both sides.
	 */
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	protected boolean destroyed;
	protected NfcAdapter mNfcAdapter;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking is initialised only when database verification is not pending.
		if(!PreferenceUtils.isVerifyDatabsesNeedExecute()){
			EasyTracker.init();
		}
		
		// NDEF push callbacks need API 14. Any setup exception is swallowed, which can leave
		// mNfcAdapter null.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				CreateNdefMessageCallback callback = new CreateNdefMessageCallback() {

					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.GINGERBREAD)
					@Override
					public NdefMessage createNdefMessage(NfcEvent event) {

						NdefMessage msg = null;
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo connWifiInfo = wifiManager.getConnectionInfo();
						// A null message is returned when there is no connection info or the BSSID
						// is blank.
						if (connWifiInfo != null && StringUtils.isNotBlank(connWifiInfo.getBSSID())) {
							HotspotModel hotspot = HotspotDAO.get(connWifiInfo.getBSSID());
							// When no stored hotspot matches the BSSID, an empty payload is
							// beamed, and the receiver shows not_shared_yet for it.
							String hotspotJson = "";
							if (hotspot != null) {
								hotspotJson = GSON.toJson(hotspot, HotspotModel.class);
							}

							msg = new NdefMessage(new NdefRecord[] { NdefRecord.createMime("application/vnd.com.ndef.android.beam", hotspotJson.getBytes()) });
						}
						return msg;
					}

				};
				mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
				if (mNfcAdapter != null) {
					mNfcAdapter.setNdefPushMessageCallback(callback, this);
				}
			} catch (Exception e) {
			}
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null && "android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
			processIntent(intent);
		}
	}

	/**
	 * Only the first message and its first record are read. A blank payload shows not_shared_yet,
	 * and a null parse result shows failed_receiving_password.
	 */
	void processIntent(Intent intent) {

		if (intent != null && Build.VERSION.SDK_INT >= 9) {

			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null && rawMsgs.length > 0) {
				NdefMessage msg = (NdefMessage) rawMsgs[0];
				// The payload is decoded with the platform default charset, the same one
				// String.getBytes uses on the sending side.
				String hotspotJson = new String(msg.getRecords()[0].getPayload());
				if (StringUtils.isNotBlank(hotspotJson)) {
					HotspotModel hotspot = GSON.fromJson(hotspotJson, HotspotModel.class);

					if (hotspot != null) {
						HotspotDAO.syncSave(hotspot);
						Toast.makeText(this, R.string.touch_to_connect, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.failed_receiving_password, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(this, R.string.not_shared_yet, Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Without setIntent, onResume would keep reading the launch intent, and a beam that
		// arrives while the activity is running would be ignored.
		setIntent(intent);
	}

	
	@Override
	public void finish() {
		super.finish();
		// Every finish fades out instead of using the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.onStartSession(this);
		FreeZone.startDiscoverBestLocation(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.onStopSession(this);
	}
	
	@Override
	public boolean isDestroyed() {
		// Below API 17 Activity.isDestroyed does not exist, so the flag set in onDestroy answers
		// instead.
		return (Build.VERSION.SDK_INT < 17) ? destroyed : super.isDestroyed();
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy, so checks made during teardown already see true.
		this.destroyed = true;
		super.onDestroy();
	}
	 
	
}
