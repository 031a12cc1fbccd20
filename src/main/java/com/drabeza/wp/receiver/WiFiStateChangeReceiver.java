/*
 * Handles network state broadcasts on a background thread. On disconnect, it removes saved Wi-Fi
 * configurations whose filtered SSID is queued in WifiConfigurationToRemoveDAO, then empties the
 * queue. On connect, it may post a speed-test notification, records a successful attempt when
 * HotspotDAO holds a password for the current BSSID, and sends the connection log.
 */
package com.drabeza.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabeza.orwell.Orwell;
import com.drabeza.wp.bo.ConnectionLogController;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.WifiConfigurationToRemoveDAO;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.notification.SpeedTestNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class WiFiStateChangeReceiver extends BroadcastReceiver {

	private static final Orwell ORWELL = new Orwell();
	
	@Override
	public void onReceive(final Context context, final Intent intent) { 

	    // The NetworkInfo extra is read before the thread starts. A null value, or any state other
	    // than DISCONNECTED or CONNECTED, does nothing.
	    final NetworkInfo networkInfo= intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	    
	    new Thread(){
	        public void run() {
	            
	            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	            
	            
	            if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
	                // The queue is read even when the WifiManager turns out to be null, but it is
	                // only used below.
	                List<String> ssidsToDrop = WifiConfigurationToRemoveDAO.getAll();
	                
	                if(wifiManager != null){
	                    List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
	                    if(wifiConfigurations != null){
	                        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
	                            if (ssidsToDrop.contains(WifiUtilities.filterSsid(wifiConfiguration))){
	                                wifiManager.removeNetwork(wifiConfiguration.networkId);
	                            }
	                        }
	                        // The queue is cleared only after the configured networks were walked.
	                        // If that list is null, the queue stays for the next disconnect.
	                        WifiConfigurationToRemoveDAO.clear();
	                    }
	                }
	                
	            } else if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	                // daysBetween counts whole days, so a notification 30 hours ago gives 1 and
	                // one 20 hours ago gives 0. A positive value therefore means at least a full
	                // day has passed.
	                Days daysSinceLastNotification = Days.daysBetween(new DateTime(PreferenceUtils.getLastSpeedTestNotification()), new DateTime());
	                Integer installEventDaysOffset = ORWELL.getInstallEventDaysOffset();
	                // The install-day offset must be a positive multiple of 7. For example, 14
	                // passes, while 10 and 0 do not.
	                if ((installEventDaysOffset != null && installEventDaysOffset > 0 && ORWELL.getInstallEventDaysOffset() % 7 == 0) && daysSinceLastNotification.getDays() > 0){
	                    boolean speedNow = new SpeedTestNotification().notifyNow();
	                    // The time is stored only when notifyNow returns true, so a notification
	                    // that was not shown can be tried again on the next connect.
	                    if (speedNow) {
	                        PreferenceUtils.setLastSpeedTestNotification(System.currentTimeMillis());
	                    }
	                }
	                
	                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	                
	                if (connectionInfo != null && StringUtils.isNotBlank(connectionInfo.getBSSID())) {                          
	                    String password = HotspotDAO.getPassword(connectionInfo.getBSSID());
	                    if (StringUtils.isNotBlank(password)) {
	                        // An attempt is saved only when the BSSID is non-blank and HotspotDAO
	                        // returns a non-blank password for it.
	                        AttemptConnectionModel attempt = new AttemptConnectionModel(connectionInfo.getBSSID(), connectionInfo.getSSID(), true, 0.0F);
	                        AttemptConnectionDAO.getInstance();
							AttemptConnectionDAO.save(attempt);
	                    }
	                }
	                // The connection log is sent on every connected event, whatever the checks
	                // above decided.
	                ConnectionLogController.sendConnectionLog(context);
	            }
	        }
	    }.start();
	
    }

}
