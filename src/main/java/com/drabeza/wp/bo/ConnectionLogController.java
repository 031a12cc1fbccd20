/*
 * Uploads stored connection attempts to the server in batches. sendConnectionLog proceeds only
 * when there is a connection, at least one stored attempt, a saved user id in the "mypref"
 * preferences and enough time since the last send. It then maps the DAO's batch into request beans
 * through uploadConnectionAttempts and deletes that batch only when the server reports success.
 */
package com.drabeza.wp.bo;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.connlog.ConnectionAttempt;
import com.drabeza.wp.api.fz.connlog.ConnectionAttempts;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConnectionLogController {
	
	/**
	 * Minimal interval time to send logs to server
	 */
	public static final long INTERVAL_TO_SEND = 1000*60*60*4; //4 hours
	
	public static void sendConnectionLog(Context context){
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		final String uuid = pref.getString("userId", null);
		if(WifiUtilities.isConnected(context) && AttemptConnectionDAO.count() > 0 && StringUtils.isNotBlank(uuid)){
			long lastSent = PreferenceUtils.getLastTimeConnLogSent();
			if(System.currentTimeMillis() - lastSent > INTERVAL_TO_SEND){
				List<AttemptConnectionModel> attempts = AttemptConnectionDAO.getMaxPossible();
				CommonBean commonBean = uploadConnectionAttempts(uuid, attempts);
				if(commonBean != null && commonBean.isSuccess()){
					AttemptConnectionDAO.getInstance().delete(attempts);
					LogUtils.debug("ConnectionLog", String.format("Sent %d attempts to server!", attempts.size()));
				}
				// The timestamp advances even when the upload fails, so a failed batch waits
				// another full interval before it is retried.
				PreferenceUtils.setLastTimeConnLogSent(System.currentTimeMillis());
			}
		}
	}
	
	public static CommonBean uploadConnectionAttempts(final String userUUID, final List<AttemptConnectionModel> attempts) {
		CommonBean commonBean = new CommonBean();
		// Null or empty input returns a new CommonBean without any network call.
		if (attempts == null || attempts.size() == 0) {
			LogUtils.debug("ConnectionLog", "attempt list is empty");
			return commonBean;
		}
		try {
			ConnectionAttempts connectionAttempts = new ConnectionAttempts();
			connectionAttempts.setUser_uuid(userUUID);
			List<ConnectionAttempt> connectionAttemptsList = new ArrayList<ConnectionAttempt>(attempts.size());
			for (AttemptConnectionModel attempt : attempts) {
				ConnectionAttempt connectionAttempt = new ConnectionAttempt();
				connectionAttempt.setMac(attempt.getMac());
				// Age in whole seconds at upload time, truncated; for example, a timestamp 90,500
				// ms old gives 90.
				connectionAttempt.setSeconds_ago((int) ((System.currentTimeMillis() - attempt.getTime_stamp()) / 1000));
				connectionAttempt.setSignal_strength(attempt.getSignal_strength());
				connectionAttempt.setSsid(attempt.getSsid());
				connectionAttempt.setSuccess(attempt.isSuccess());
				connectionAttempt.setSignal_strength(attempt.getSignal_strength());
				connectionAttemptsList.add(connectionAttempt);
			}
			connectionAttempts.setAttempts(connectionAttemptsList.toArray(new ConnectionAttempt[connectionAttemptsList.size()]));
			// Any exception or error during mapping or upload is logged, and the CommonBean
			// created at the top is returned instead.
			commonBean = HotspotAPI.connLog(connectionAttempts);
		} catch (Exception e) {
			LogUtils.error("ConnectionLog", "Error uploading connection attempts...", e);
		} catch (Throwable th) {
			LogUtils.error("ConnectionLog", "Error uploading connection attempts...", th);
		}
		return commonBean;
	}
}
