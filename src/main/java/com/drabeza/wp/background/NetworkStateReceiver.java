/*
 * Reacts to Wi-Fi network-state broadcasts. On disconnect it clears the create-pass notification.
 * On connect it reports the connection to the server when the BSSID has a cached pass. Unless
 * Connector reports a connection in progress, it then fetches the current network's scan result
 * asynchronously. notifyUserOnPassCreatedOutside uses that result to invite the user to create a
 * pass for a network missing from the database, at most once per SSID per configured interval.
 */
package com.drabeza.wp.background;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.ui.passlist.wifiscan.WifiListActivity;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.ScanResultFromConnectionCallback;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * This single fixed id means a new prompt replaces the previous one, and the disconnect branch
     * can cancel it.
     */
    public static final int ID_CREATED_OUTSIDE = 593432372;

    @Override
	public void onReceive(final Context context, Intent intent) {
		// get the result of the network state change from the broadcast event
		String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

		// get the WifiInfo from the broadcast event
		final WifiInfo connectionInfo = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

		// get the NetworkInfo from the broadcast event
		final NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		LogWifiPass.debug(this, String.format("Connection change: %s, mac: %s", networkInfo, bssid));
		
		if (networkInfo == null || networkInfo.getState() == null) {
			// Without a network state, ignore the change
			return;
		} 
		
		// Other states, such as CONNECTING, match neither branch and do nothing.
		if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
			Notification.clearNotification(context, ID_CREATED_OUTSIDE);
		} else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			
			if (bssid != null) {
				List<Pass> passes = WifiPass.getInstance().getLocalData().getCachedPasses().getPasses(bssid);
				
				if (passes.size() > 0) {
					LogWifiPass.info(this, String.format("Registering in server a connection using pass %s of %s", passes.get(0).getName(), passes.get(0).getOwner_name()));
					
					// Only the first cached pass for this BSSID supplies the owner id sent to the
					// server.
					WifiPass.getInstance().getServer().registerConnectionInThread(bssid, passes.get(0).getOwner_id());
				}
			}
			
			if (connectionInfo != null && !Connector.isConnecting()) {
				// if this is the current connection, retrieve its scan result to notify a pass creation outside, if necessary
				WifiUtilities.retrieveScanResultFromConnectionAsync(context, new ScanResultFromConnectionCallback() {

					@Override
					public void callback(ScanResult scanResult) {
						if (scanResult != null) {
							// Open networks are skipped when the Alouw check-in app is installed
							Intent intentForFreeZone = context.getPackageManager().getLaunchIntentForPackage("net.alouw.alouwCheckin");
							// getLaunchIntentForPackage returns null when the package is not
							// installed; in that case every network is considered. Otherwise open
							// networks are filtered out.
							if (intentForFreeZone == null || WifiUtilities.getNetworkSecurity(scanResult) != WifiSecurity.OPEN) {
								notifyUserOnPassCreatedOutside(context, scanResult);
							}
						}
					}

				});
			}
		}
	}
    
	private void notifyUserOnPassCreatedOutside(Context context, ScanResult scanResult) {
		// If the UI is visible, just ignore 
		if (WifiPass.isUIVisible()) {
			LogWifiPass.debug(this, "Network receiver: UI is visible, the app is open");
		} else {
			// Networks already in the pass database are never offered.
			boolean isPassPresentInDatabase = WifiPass.getInstance().getPassesController().isPassPresentInDatabase(scanResult);
			
			if (!isPassPresentInDatabase && scanResult != null) {
				SharedPreferences preferences = context.getSharedPreferences("WIFIPASS", 0);
				
				// Checking the time since the last notification for the same pass
				String ssid = WifiUtilities.filterSsid(scanResult);
				
				// This key is distinct from NearbyPassesFinderService's "notify_last_update", so
				// the two throttles run independently for the same SSID.
				String key = String.format("%s.sent_create_pass_notification", ssid);
				
				long timeLastPopupCreatePass = preferences.getLong(key, 0);
				// This counts whole hours since the last prompt; a key never written defaults to 0
				// and always passes. The test uses >=, so the prompt fires once the gap equals the
				// interval, e.g. 12 whole hours against an interval of 12.
				int diffTimeHours = (int) ((System.currentTimeMillis() - timeLastPopupCreatePass) / (1000 * 60 * 60));
				
				if (diffTimeHours >= context.getResources().getInteger(R.integer.interval_popup_create_dialog)) {
					
					Intent intent = new Intent(context, WifiListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("notification_type", NotificationType.ALWAYS.toString());
					
					String title = context.getResources().getString(R.string.wifi_pass_alert_notification_to_create_new_pass_title, ssid);
					String message = context.getResources().getString(R.string.wifi_pass_alert_notification_to_create_new_pass_message, ssid);
					String ticker = context.getResources().getString(R.string.wifi_pass_alert_notification_to_create_new_pass_ticker, ssid);
					
					// With request code 0 and no flags, a matching existing PendingIntent is
					// reused, and its earlier extras are kept.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
					
					// ALWAYS bypasses the notification preferences checked in
					// Notification.generateNotification.
					Notification.generateNotification(context, NotificationType.ALWAYS, ID_CREATED_OUTSIDE, title, message, ticker, R.drawable.notification_icon, pendingIntent);
					
					// The timestamp is stored only after posting, so an exception while posting
					// leaves the next prompt unthrottled.
					preferences.edit().putLong(key, System.currentTimeMillis()).commit();
				}
			}
		}
	}
}
