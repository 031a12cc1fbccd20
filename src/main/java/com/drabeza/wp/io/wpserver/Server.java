/*
 * Talks to the app's HTTP server: each call builds its URL from string resources, sends form
 * parameters through HttpHelper with timeouts and retry counts read from integer resources, and
 * decodes the JSON reply with Gson. Most calls map the reply to a bean and report success only
 * when the bean is non-null and its success flag is set, logging the server's error otherwise.
 * makeLogin also rewrites the logged-in user's id and the cached passes when the server returns a
 * new UUID. registerConnectionInThread runs on its own thread and returns nothing.
 */
package com.drabeza.wp.io.wpserver;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.User;
import com.drabeza.wp.data.bean.common.CommonBean;
import com.drabeza.wp.data.bean.server.from.FriendsPassesResultBean;
import com.drabeza.wp.data.bean.server.from.LoginResultBean;
import com.drabeza.wp.data.bean.server.from.NearbyPassesResult;
import com.drabeza.wp.data.bean.server.from.PassesFromFriendsResultBean;
import com.drabeza.wp.data.bean.server.to.Action;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.io.http.HttpMethod;
import com.drabeza.wp.io.http.PairParam;
import com.drabeza.wp.io.sql.DBException;

import java.util.List;

public class Server {

	/**
	 * Source of every URL, timeout and retry resource used below.
	 */
	private final Context context;

	public Server(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * Return the base url + specified action.
	 * 
	 * @param id
	 *            int with the string identifier.
	 * @return String with base url + specified action.
	 */
	public String getUrl(int id) {
		// The action resource is a format pattern and the base URL resource is its single
		// argument, so the base appears only where the action string has a placeholder.
		return context.getString(id, context.getString(R.string.wp_api_base));
	}

	public boolean sendRegIDGCM(final String androidID, final String regid) throws ConnectionException, JsonParseException {
        Gson gson;
        boolean success = false;

        // A null or empty id or regid returns false before any network call is made.
        if ((androidID == null || "".equals(androidID))
            || (regid == null || "".equals(regid))) {
            return success;
        }

		gson = new Gson();
		LogWifiPass.info(this, String.format("[Call Server] upload regid_gcm %s", regid));

		// Uses GET with the sync timeout and attempt resources, while the other calls POST with
		// the default ones.
		String result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_put_gcm), HttpMethod.GET, context.getResources().getInteger(R.integer.conn_timeout_millis_sync),
				context.getResources().getInteger(R.integer.socket_timeout_millis_sync), context.getResources().getInteger(R.integer.max_attempts_sync), new PairParam("android_id", androidID),
				new PairParam("regid", regid));

		LogWifiPass.debug(this, String.format("[Call Server] upload regid_gcm result: %s", result));
        CommonBean bean;
        try {
            // A null or empty reply makes Gson return null, which is treated as failure.
            bean = gson.fromJson(result, CommonBean.class);
            success = bean != null && bean.isSuccess();
            if (!success) {
                LogWifiPass.error(this, String.format("[Call Server] upload regid_gcm Error: %s", bean == null ? "result is null" : bean.getError()));
            }
        } catch (JsonSyntaxException e){
            LogWifiPass.error(this, String.format("[Call Server] sendRegIDGCM gson.fromJson(result, CommonBean.class) - %s", e));
        } catch (JsonParseException e) {
            LogWifiPass.error(this, String.format("[Call Server] sendRegIDGCM gson.fromJson(result, CommonBean.class) - %s", e));
        }

		return success;
	}

	public void registerConnectionInThread(final String mac, final String ownerUuid) {
		// The user is read on the calling thread before the new thread starts, so the id sent is
		// the one logged in at call time; a user must be logged in.
		final User loggedUser = WifiPass.getInstance().getUserController().getLoggedUser();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_connect), HttpMethod.POST, context.getResources()
							.getInteger(R.integer.default_conn_timeout), context.getResources().getInteger(R.integer.default_socket_timeout), context.getResources()
							.getInteger(R.integer.default_max_attempts), new PairParam("mac", mac), new PairParam("owner_uuid", ownerUuid), new PairParam("user_uuid", loggedUser.getId()));
					// The reply is only logged; nothing parses it or reports success to the
					// caller.
					LogWifiPass.info(Server.this, String.format("[Call Server] Registering connection to network: %s, %s", mac, result));
				} catch (ConnectionException e) {
					LogWifiPass.warn(Server.this, "It was not possible to register connection...");
				}
			}
		}).start();
	}

	public boolean sendPushToFriendsNewPasses(List<String> friends, String[] macsNewPasses, String networkName, String fbid, Action action) throws ConnectionException {
		Gson gson = new Gson();
		
		// Both lists travel as JSON arrays, each inside a single form field.
		String friendsJson = gson.toJson(friends);
		String macsJson = gson.toJson(macsNewPasses);
		
		LogWifiPass.info(this, String.format("[Call Server] Send Push to friends... %s", friends));

		String result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_send_push), HttpMethod.POST, context.getResources().getInteger(R.integer.default_conn_timeout),
				context.getResources().getInteger(R.integer.default_socket_timeout), context.getResources().getInteger(R.integer.default_max_attempts), new PairParam("friends", friendsJson),
				new PairParam("macs_new_passes", macsJson), new PairParam("network_name", networkName), new PairParam("action", action.name()), new PairParam("fbid_user", fbid));
		
		LogWifiPass.debug(this, String.format("[Call Server] Send Push result: %s", result));
		
		// No try here: a malformed reply throws Gson's unchecked JsonSyntaxException to the
		// caller, while a null reply yields a null bean and false.
		CommonBean resultBean = gson.fromJson(result, CommonBean.class);
		
		boolean success;
		if (resultBean != null && resultBean.isSuccess()) {
			success = true;
		} else {
			LogWifiPass.error(this, String.format("[Call Server] Send Push  Error: %s", resultBean == null ? "result is null" : resultBean.getError()));
			success = false;
		}
		
		return success;
	}

	public boolean makeLogin() throws ConnectionException {
		Gson gson = new Gson();
		LogWifiPass.info(this, "[Call Server] Making user login...");

		// Requires a logged-in user; its social ids go up as one JSON field and the profile fields
		// as separate parameters.
		User user = WifiPass.getInstance().getUserController().getLoggedUser();
		String result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_login), HttpMethod.POST, context.getResources().getInteger(R.integer.default_conn_timeout),
				context.getResources().getInteger(R.integer.default_socket_timeout), context.getResources().getInteger(R.integer.default_max_attempts),
				new PairParam("user_social_id", gson.toJson(user.social_ids)), new PairParam("user_uuid", user.getId()), new PairParam("fb_full_name", user.full_name),
				new PairParam("fb_first_name", user.first_name), new PairParam("fb_last_name", user.last_name), new PairParam("fb_email", user.email), new PairParam("fb_locale", user.locale));

		LogWifiPass.debug(this, String.format("[Call Server] Login result: %s", result));

		boolean success;
		// A null reply counts as failure without any parsing.
		if (result == null) {
			success = false;
		} else {
			// Unlike sendRegIDGCM, parse errors here are not caught and reach the caller.
			LoginResultBean resultBean = gson.fromJson(result, LoginResultBean.class);
			
			if (resultBean != null && resultBean.isSuccess()) {
				success = true;
				// A successful reply without a UUID leaves the local id unchanged.
				if (resultBean.getUserUUID() != null) {
					User userAfterFacebook = WifiPass.getInstance().getUserController().getLoggedUser();
					// The old id must be captured before setId so the cached passes can be moved
					// from it to the server's UUID.
					String oldUuid = userAfterFacebook.getId();
					userAfterFacebook.setId(resultBean.getUserUUID().toString());
					WifiPass.getInstance().getUserController().updateUser(userAfterFacebook);
					try {
						WifiPass.getInstance().getLocalData().getCachedPasses().updateMyPassesWithNewUuid(oldUuid, userAfterFacebook.getId());
					} catch (DBException e) {
						LogWifiPass.error(this, e);
					}
				}
			} else {
				LogWifiPass.error(this, String.format("[Call Server] Login error: %s", resultBean == null ? "result is null" : resultBean.getError()));
				success = false;
			}
		}
		return success;
	}

	/**
	 * How many passes each of the friends (Facebook ids) shares; null when the server sends no
	 * body.
	 */
	public FriendsPassesResultBean getFriendsInfo(String fbId, List<String> friends) throws ConnectionException {
		return new Gson().fromJson(callFriends(R.string.wp_api_friends_info, fbId, friends), FriendsPassesResultBean.class);
	}

	/**
	 * The passes that the friends (Facebook ids) share; null when the server sends no body.
	 */
	public PassesFromFriendsResultBean getPassesFromFriends(String fbId, List<String> friends) throws ConnectionException {
		return new Gson().fromJson(callFriends(R.string.wp_api_passes_from_friends, fbId, friends), PassesFromFriendsResultBean.class);
	}

	/**
	 * Shared by both friend queries: sends the caller's id plus the friend list as one JSON array
	 * and returns the raw reply, which may be null.
	 */
	private String callFriends(int action, String fbId, List<String> friends) throws ConnectionException {
		return HttpHelper.makeAnHttpCallToString(getUrl(action), HttpMethod.POST, context.getResources().getInteger(R.integer.default_conn_timeout),
				context.getResources().getInteger(R.integer.default_socket_timeout), context.getResources().getInteger(R.integer.default_max_attempts),
				new PairParam("fbid", fbId), new PairParam("friends", new Gson().toJson(friends)));
	}

	public NearbyPassesResult getPassesNearby(String id, double lat, double lon) throws ConnectionException {
		NearbyPassesResult nearbyPassesResult = null;
		Gson gson = new Gson();
		LogWifiPass.info(this, "[Call Server] getPassesNearby...");

		// Coordinates go through String.valueOf, so -3.7 is sent as -3.7 but 0.0001 as 1.0E-4.
		String result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_passes_nearby), HttpMethod.POST, context.getResources().getInteger(R.integer.default_conn_timeout),
				context.getResources().getInteger(R.integer.default_socket_timeout), context.getResources().getInteger(R.integer.default_max_attempts), new PairParam("user_uuid", id),
				new PairParam("lat", String.valueOf(lat)), new PairParam("lon", String.valueOf(lon)));

		LogWifiPass.debug(this, String.format("[Call Server] getPassesNearby result: %s", result));

		// A null reply returns null instead of being parsed.
		if (result != null) {
			nearbyPassesResult = gson.fromJson(result, NearbyPassesResult.class);
		}

		return nearbyPassesResult;
	}

	public boolean uploadPasses(String passJsonList, String userUUID, String userFullName) {
		boolean success;
		Gson gson = new Gson();

		String result = null;

		LogWifiPass.info(this, String.format("[Call Server] Upload Passes... %s for userUUID %s and userFullName", passJsonList, userUUID, userFullName));

		// Every exception from the call is caught, ConnectionException included, so this method
		// declares none and result stays null on failure.
		try {
			result = HttpHelper.makeAnHttpCallToString(getUrl(R.string.wp_api_passes_create_or_update), HttpMethod.POST,
					context.getResources().getInteger(R.integer.default_conn_timeout), context.getResources().getInteger(R.integer.default_socket_timeout),
					context.getResources().getInteger(R.integer.default_max_attempts), new PairParam("passes", passJsonList), new PairParam("user_uuid", userUUID));
		} catch (Exception e) {

			LogWifiPass.error(this, e);

		}
		LogWifiPass.debug(this, String.format("[Call Server] Upload Passes result: %s", result));

		// Gson returns null for a null reply, so a failed call ends in the error branch and false;
		// a malformed reply still throws.
		CommonBean resultBean = gson.fromJson(result, CommonBean.class);

		if (resultBean != null && resultBean.isSuccess()) {
			success = true;
		} else {
			LogWifiPass.error(this, String.format("[Call Server] Upload Passes  Error: %s", resultBean == null ? "result is null" : resultBean.getError()));
			success = false;
		}
		return success;
	}
}
