/*
 * Keeps the logged-in user in local storage and syncs it with Facebook. getLoggedUser returns the
 * user stored under LOGGED_USER_WP, first creating and saving a WP id from a random UUID plus an
 * ANDROID device id when it has none. updateUserWithFacebookInfo refreshes that user from the
 * Graph /me request once the cached data is older than a configured age, saves it, then logs in to
 * the server again. notifyFriendsInThread asks the server, on a new thread, to push a pass action
 * to the user's Facebook friends.
 */
package com.drabeza.wp.bo;

import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.server.to.Action;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.data.handling.WifiPassLocalData;
import com.drabeza.wp.io.facebook.FacebookException;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.wpserver.Server;
import com.drabeza.wp.io.wpserver.UserLocalIdentification;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class UserController {

	private final WifiPassLocalData localData;
	private final Server server;

	public UserController(WifiPassLocalData localData, Server server) {
		super();
		this.localData = localData;
		this.server = server;
	}
	
	/**
	 * Returns at once; the result and any failure of the push are only logged, never reported to
	 * the caller.
	 */
	public void notifyFriendsInThread(final Context context, final String networkName, final Action action, final String ... macs) {
		new Thread(new Runnable() {
			public void run() {
				notifyFriends(context, networkName, action, macs);
			}
		}).start();
	}

	/**
	 * True only when the server call succeeds; false with no server call when macs is null, the
	 * user has no Facebook id, no session is open or the friend list is empty.
	 */
	private boolean notifyFriends(Context context, String networkName, Action action, String ... macs) {
		boolean ret = false;

		final User user = this.getLoggedUser();
		if ((macs != null) && (user.getFacebookId() != null)) {
			try {
				List<String> friends = null;

				Session session = Session.getActiveSession();
				if ((session != null) && (session.isOpened())) {
					friends = new FacebookHelper().getIdFriends(context, session).first;
				}

				if ( (friends != null) && (friends.size() > 0)) {

					try {
						ret = this.server.sendPushToFriendsNewPasses(friends, macs, networkName, user.getFacebookId(), action); 
					}
					catch (Exception e) {
						LogWifiPass.error(this, String.format("[Call Server] Send Push  Error: %s", e.getMessage()));
					}

				}
			} catch (FacebookException e) {
				LogWifiPass.error(this, e);
			}
		}
		
		return ret;
	}

	/**
	 * Synchronized so the check for missing social ids and the store that follows it are not
	 * interleaved between threads.
	 */
	public synchronized  User getLoggedUser() {
		User user = this.localData.peekField("LOGGED_USER_WP", User.class, new User());

		// An empty list marks a user not yet set up on this device; the names and email take the
		// Android id as placeholders until Facebook data replaces them.
		if (user.social_ids.size() == 0) {
			UserSocialId wpSocialId = new UserSocialId();
			wpSocialId.type = SocialType.WP;
			wpSocialId.id   = UUID.randomUUID().toString();

			UserSocialId androidSocialId = new UserSocialId();
			androidSocialId.type = SocialType.ANDROID;
			androidSocialId.id   = UserLocalIdentification.getUserId(WifiPass.getInstance());

			user.social_ids.add(wpSocialId);
			user.social_ids.add(androidSocialId);
			user.full_name = androidSocialId.id;
			user.first_name = androidSocialId.id;
			user.last_name = "";
			user.email = androidSocialId.id;
			// Saved at once so later calls reuse this random WP id instead of making a new one.
			this.localData.updateField("LOGGED_USER_WP", user);
		}

		return user;
	}
	
	/**
	 * Writes through WifiPass.getInstance().getLocalData(), not through the localData field given
	 * to the constructor.
	 */
	public void updateUser(User user) {
		WifiPass.getInstance().getLocalData().updateField("LOGGED_USER_WP", user);
	}
	
	public boolean isOwnerOfPass(VisualPass pass) {
		boolean ret = false;
		User user = this.getLoggedUser();
		if (pass.getOwnerId().equals(user.getId())) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Blocks on executeAndWait for up to the configured Facebook timeout; does nothing without an
	 * open session or while the cached data is still fresh.
	 */
	public void updateUserWithFacebookInfo(Context context) {
		final Session session = Session.getActiveSession();

		if ((session != null) && (session.isOpened())) {
			User user = getLoggedUser();

			boolean need2UpdateCache = false;

			// Age is in milliseconds: with now 5000, last_fb_update 1000 and a limit of 3000, the
			// age 4000 exceeds it and the refresh runs; an age equal to the limit does not.
			if ( (System.currentTimeMillis() - user.last_fb_update) > context.getResources().getInteger(R.integer.max_time_user_cache)) {
				need2UpdateCache = true;
			}

			if (need2UpdateCache) {
				String androidId = UserLocalIdentification.getUserId(context);

				final Bundle bundle = new Bundle();
				// Email is requested only when the session holds the email permission.
				StringBuilder fields = new StringBuilder("id,name,first_name,last_name,locale");
				if (session.getPermissions() != null && session.getPermissions().contains("email")) {
					fields.append(",email");
				}
				bundle.putString("fields", fields.toString());
				Request request = new Request(session, "/me", bundle, HttpMethod.GET);

				List<Response> responses = null;
				RequestBatch batch = new RequestBatch(request);
				batch.setTimeout(context.getResources().getInteger(R.integer.facebook_timeout));

				LogWifiPass.debug(this, "Calling Facebook...");
				responses = batch.executeAndWait();
				Response response;

				if ((responses == null) || (responses.size() == 0)) {
					LogWifiPass.error(this, "response is empty");
				}
				else {
					Iterator<Response> iteator = responses.iterator();
					response = iteator.next();

					if ((response != null) && (response.getError() != null)) {
						LogWifiPass.error(this, String.format("Facebook error: %s", response.getError()));
					}
					else if (((response != null) && (response.getGraphObject() != null))) {
						LogWifiPass.debug(this, "Facebook data retrieved successfully");
						final GraphObject graphObject = response.getGraphObject();
						Object fbId = graphObject.getProperty("id");
						if (fbId != null) {
							UserSocialId userSocialId = new UserSocialId();
							userSocialId.type = SocialType.FB;
							userSocialId.id   = String.valueOf(fbId);
							user.social_ids.add(userSocialId);

							// Falls back to the Android id when Facebook returns no email.
							Object email = graphObject.getProperty("email");
							if (email != null) {
								user.email = String.valueOf(email);
							}
							else {
								user.email = androidId;
							}

							user.full_name = (String) graphObject.getProperty("name");
							user.first_name = (String) graphObject.getProperty("first_name");
							user.last_name = (String) graphObject.getProperty("last_name");
							// Restarts the cache age, so the next refresh waits for the configured
							// limit again.
							user.last_fb_update = System.currentTimeMillis();
							user.locale = (String) graphObject.getProperty("locale");

							updateUser(user);

							//Updating server
							try {
								// Runs only after the user is saved; a ConnectionException is just
								// logged and the saved Facebook data stays.
								WifiPass.getInstance().getServer().makeLogin();
							} catch (ConnectionException e) {
								LogWifiPass.error(this, e);
							}
						}
					}
				}
			}
		}
	}
}
