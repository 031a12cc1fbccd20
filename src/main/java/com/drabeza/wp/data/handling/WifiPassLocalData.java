package com.drabeza.wp.data.handling;

import android.content.Context;

import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.user.UserId;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.io.wpserver.UserLocalIdentification;
import com.drabeza.wp.util.PassEncoder;
import com.drabeza.wp.wifiengine.DataSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings and the pass cache behind the wifi engine's data source; blacklisting always reports
 * zero.
 */
public class WifiPassLocalData extends DataHandler implements DataSource {
	
	/**
	 * CachedPasses creates its table only when migrating to version 4.
	 */
	public static final int DB_VERSION = 4;
	public static final String PREFS_NAME = "WIFIPASS";
	/** Where user data is stored */
	public static final String LOGGED_USER = "LOGGED_USER_WP";
	public static final String SENT_GCM_REGID = "GCM_REGID";
	public static final String FIRST_APP_LAUNCH = "FIRST_APP_LAUNCH";
	public static final String LAST_GOOD_POSITION_LAT = "LAST_GOOD_POSITION_LAT";
	public static final String LAST_GOOD_POSITION_LON = "LAST_GOOD_POSITION_LON";
	public static final String PASSES_FILTER_SELECTED = "PASSES_FILTER_SELECTED";
	public static final String CLOCK_DELTA = "CLOCK_DELTA";

    private final CachedPasses cachedPasses;
	private final Context context;
	private UserProfile loggedUser;

    public WifiPassLocalData(Context context) {
		super(context, PREFS_NAME, DB_VERSION);
		this.context = context;

        this.cachedPasses = new CachedPasses(getDatabaseSQL());

        // Registers the cache so it takes part in database creation and migration.
        getDatabaseSQL().setModules(cachedPasses);
	}

	public CachedPasses getCachedPasses() {
		return cachedPasses;
	}
	
	@Override
	public int getCountBlacklist(String bssid) {
		// blacklisting is not supported
		return 0;
	}

	@Override
	public int incBlacklist(String bssid) {
		// blacklisting is not supported
		return 0;
	}

	@Override
	public void removeFromBlacklist(String bssid) {
		// blacklisting is not supported
	}

	@Override
	public int getMaxFailedAttempts() {
		return context.getResources().getInteger(R.integer.blacklist_if_equals_or_more_than_x_attempts);
	}

	@Override
	public String getWifiPassword(String bssid) {
		// Looks up by BSSID through the mac column; null when no pass is cached for it.
		Pass pass = getCachedPasses().getPass(bssid);

		if (pass != null) {
			return PassEncoder.decode(pass.getEncoded_password());
		}

		return null;
	}

	@Override
	public void scheduleToRemove(String ssid) {
		// removing networks after use is not supported
	}

	@Override
	public Set<String> getSsidsToRemove() {
		return new HashSet<String>(0);
	}

	@Override
	public void updateSsidsToDelete(Set<String> ssidsToDelete) {
	}


	public void updateSentGCMRegID(boolean sentRegId) {
		// commit writes synchronously; calling it on the main thread blocks until the write
		// finishes.
		getSettings().edit().putBoolean(SENT_GCM_REGID, sentRegId).commit();
	}
	
	public boolean isSentGCMRegId() {
		return getSettings().getBoolean(SENT_GCM_REGID, false);
	}

	/**
	 * The logged user's profile, one object that callers change in place; on first use it gets the
	 * device's id (ANDROID) and is stored.
	 */
	public synchronized UserProfile getLoggedUser() {
		if (loggedUser == null) {
			loggedUser = getLoggedUserWithoutCreate();
		}
		if (loggedUser.id == null) {
			loggedUser.id = new UserId(UserLocalIdentification.getUserId(context), SocialType.ANDROID);
			updateLoggedUser(loggedUser);
		}
		return loggedUser;
	}

	/**
	 * The stored profile, or a blank one (no id) that is not stored.
	 */
	public UserProfile getLoggedUserWithoutCreate() {
		return peekField(LOGGED_USER, UserProfile.class, new UserProfile());
	}

	public synchronized void updateLoggedUser(UserProfile user) {
		loggedUser = user;
		updateField(LOGGED_USER, user);
	}

	/**
	 * How far the server's clock is ahead of this device's, in milliseconds.
	 */
	public long getClockDelta() {
		return peekField(CLOCK_DELTA, Long.class, 0L);
	}
}
