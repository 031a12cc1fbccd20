/*
 * Keeps the push on/off switch in the "push_enabled" parameter row and mirrors it in a static
 * field; the location flag lives only in memory. getInstance captures the application context,
 * preferences and database helper on the first call and then returns the one shared instance.
 */
package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;
import com.valdedex.emitter.utils.Utils;

/**
 * Store logic for push and location
 */
public class R1PushPreferences {

	private static R1PushPreferences preferences = new R1PushPreferences();

	public static final String PREFS_NAME = "r1_mobile_connect_prefs";
	private static final String PUSH_ENABLED = "com.valdedex.mobileconnect.push_enabled";

	/**
	 * Static, shared by all callers, and true until a stored value or pushDisable says otherwise.
	 */
	private static boolean pushEnabled = true;
	private static SharedPreferences sharedPreferences;
	private static R1PushDBHelper helper;
	private static Context applicationContext;

	private String userId;
	private boolean locationEnable;

	public static R1PushPreferences getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context MUST BE not null");
		}
		if (applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}
		if (sharedPreferences == null) {
			sharedPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		if (helper == null) {
			helper = R1PushDBHelper.getDBHelper(context);
		}
		return preferences;
	}

	/**
	 * @return true - location is enabled
	 */
	public boolean isLocationEnable() {
		return locationEnable;
	}

	/**
	 * A missing row yields a new parameter with a null value, so the result is true and the static
	 * field is left as it was. A stored "FALSE" in any letter case gives false; any other text,
	 * such as "yes", gives true.
	 */
	public boolean isPushEnabled() {
		R1PushDBParameter pushParam = Utils.getParameter(helper, null, "push_enabled", null);
		if (pushParam != null) {
			String pushParamValue = pushParam.getParameterValue();
			if (pushParamValue == null) {
				return true;
			} else {
				if ("false".equalsIgnoreCase(pushParamValue)) {
					pushEnabled = false;
				} else {
					pushEnabled = true;
				}
			}
		}
		return pushEnabled;
	}

	/**
	 * The row is flagged changed only on a real switch-off, from a null value or "true". A stored
	 * "false" or unknown text is rewritten as "false" without the flag.
	 */
	public void pushDisable() {
		R1PushDBParameter pushParam = Utils.getParameter(helper, null, "push_enabled", null);
		if (pushParam != null) {
			String pushParamValue = pushParam.getParameterValue();
			if (pushParamValue == null || "true".equalsIgnoreCase(pushParamValue)) {
				pushParam.setChanged(true);
			}
			pushParam.setParameterValue("false");
			pushParam.insertOrUpdate(helper);
		}
		pushEnabled = false;
	}

	/**
	 * Mirror of pushDisable: the row is flagged only when it moves from null or "false" to "true".
	 */
	public void pushEnable() {
		R1PushDBParameter pushParam = Utils.getParameter(helper, null, "push_enabled", null);
		if (pushParam != null) {
			String pushParamValue = pushParam.getParameterValue();
			if (pushParamValue == null || "false".equalsIgnoreCase(pushParamValue)) {
				pushParam.setChanged(true);
			}
			pushParam.setParameterValue("true");
			pushParam.insertOrUpdate(helper);
		}
		pushEnabled = true;
	}

	public void setLocationEnable(boolean locationEnable) {
		this.locationEnable = locationEnable;
	}


}
