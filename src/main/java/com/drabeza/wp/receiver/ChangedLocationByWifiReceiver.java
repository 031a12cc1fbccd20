/*
 * Handles a broadcast that carries a LocatorBundle. In an unexplored place seen for at least one
 * cycle, it may post a TestHereNotification. When the bundle reports a different place, it
 * withdraws that notification and clears the "already notified" flag so a later notification can
 * be posted.
 */
package com.drabeza.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.drabeza.orwell.Orwell;
import com.drabeza.wp.locatoronwifi.LocatorBundle;
import com.drabeza.wp.notification.NotificationHelper;
import com.drabeza.wp.notification.TestHereNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import org.apache.commons.collections.CollectionUtils;

public class ChangedLocationByWifiReceiver extends BroadcastReceiver {

	private static final Orwell ORWELL = new Orwell();
	
    @Override
    public void onReceive(Context context, Intent intent) {    	
        if (intent != null && intent.hasExtra("EXTRA_BUNDLE_LOCATOR_BUNDLE")){

            // The extra must be a LocatorBundle. Any other serializable under this key makes the
            // cast throw.
            LocatorBundle bundle = (LocatorBundle) intent.getSerializableExtra("EXTRA_BUNDLE_LOCATOR_BUNDLE");
        	
            // Only unexplored locations with a cycle count of at least 1 are considered for
            // notifying.
            if (bundle != null && bundle.isUnexplored() && (bundle.getCicles() >= 1)){
                
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean isConnected = WifiUtilities.isConnected(context);
                boolean alreadyClickedNotification = PreferenceUtils.getAlreadyClickedNotification();
                boolean alreadyNotifySomeone = PreferenceUtils.getAlreadyNotifySomeone();
                boolean nextDay = ORWELL.isNextDay();
                // A null WifiManager or an empty scan list counts as no network nearby.
                boolean hasWifiNetwork = (wifiManager != null && CollectionUtils.isNotEmpty(wifiManager.getScanResults()));

                // All five conditions must hold: not connected, Orwell reports a new day, networks
                // are visible, the user never clicked a notification, and no notification is
                // outstanding.
                if (!isConnected && nextDay && hasWifiNetwork && !alreadyClickedNotification && !alreadyNotifySomeone){
                    new TestHereNotification().notifyNow();
                }

            } else if (bundle != null && !bundle.isSameLocal()){
                NotificationHelper.cancel(TestHereNotification.class);
                PreferenceUtils.setAlreadyNotifySomeone(false);
            }

        }
    }

}
