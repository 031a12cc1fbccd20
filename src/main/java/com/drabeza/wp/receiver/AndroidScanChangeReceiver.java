/*
 * On a Wi-Fi scan broadcast, a background thread checks whether the network from the last
 * free-zone notification still shows up in the scan results. The AvailableNotification is
 * dismissed and its stored state cleared only when that notification is older than the minimum
 * time and its network is no longer visible.
 */
package com.drabeza.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.drabeza.wp.R;
import com.drabeza.wp.notification.AvailableNotification;
import com.drabeza.wp.notification.NotificationHelper;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

public class AndroidScanChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The work runs on a plain thread, so onReceive returns at once and the preference reads
		// stay off the main thread.
		new Thread() {
			@Override
			public void run() {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null){
                    return;
                }
				List<ScanResult> scanList = wifiManager.getScanResults();
				Long lastNotificationFreeZoneTime = PreferenceUtils.getLastNotificationFreeZoneTime();
				int notificationMinTime = context.getResources().getInteger(R.integer.notification_min_time_millis);
				
				boolean forgetAfterDisconnect = true;	
				
				// If nothing was ever notified (null time), or the notification is still within
				// notification_min_time_millis, nothing is cleared. For example, with a 60000 ms
				// minimum, a notification sent 30 s ago is kept.
				if (lastNotificationFreeZoneTime == null || (System.currentTimeMillis() - lastNotificationFreeZoneTime) <= notificationMinTime){
					forgetAfterDisconnect = false;
				} else if (scanList != null && scanList.size() > 0){
					String freeZoneString = PreferenceUtils.getLastNotificationFreeZone();
					for (ScanResult scan : scanList) {
						// The filtered SSID of each scan result is compared with the stored zone
						// string. If the stored value is null, equals returns false and the zone
						// counts as gone.
						if (WifiUtilities.filterSsid(scan).equals(freeZoneString)){
							forgetAfterDisconnect = false;
							break;
						}
					}
				}
				
				if (forgetAfterDisconnect){
					NotificationHelper.cancel(AvailableNotification.class);
					PreferenceUtils.setLastNotificationFreeZone(null);
					PreferenceUtils.setAlreadyNotifySomeone(false);
				}
				
			}
		}.start();
			
	}
}
