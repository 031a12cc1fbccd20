/*
 * Classifies a network name against a blacklist pattern and against two name lists from app
 * resources. Each check first passes the SSID through WifiUtilities.filterSsid and returns false
 * when the result is blank. The two name sets are static: they are loaded on first use from the
 * context's resources and then shared by all instances.
 */
package com.drabeza.wp.bo;

import android.content.Context;

import com.drabeza.wp.R;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CheckerSsidWifi {
	
	private Context context;
	
	/**
	 * Case-insensitive; it matches names that start with optional whitespace followed by
	 * "hp-print", for example "  HP-Print-3F Laser".
	 */
	private static final String BLACKLIST_REGEX = "(?i)^(\\s)*hp-print.*$";
	private static Set<String> openSignSsidSet = null;
	private static Set<String> openFreeSsidSet = null;
	
	public CheckerSsidWifi(Context context){
		this.context = context;
	}

	public boolean isBlacklisted(String ssid) {
		String ssidFiltered = WifiUtilities.filterSsid(ssid);
		boolean matchs = false;
		if(StringUtils.isNotBlank(ssidFiltered)) {
			matchs = ssidFiltered.matches(BLACKLIST_REGEX);
		}
		return matchs;
	}

	public boolean isSign(String ssid) {
		if(openSignSsidSet == null){
			String[] signOpenSsidWifi = context.getResources().getStringArray(R.array.sign_open_ssid_wifi);
			openSignSsidSet = new HashSet<String>(Arrays.asList(signOpenSsidWifi));
		}
		String ssidFiltered = WifiUtilities.filterSsid(ssid);
		boolean matchs = false;
		if(StringUtils.isNotBlank(ssidFiltered)) {
			// Only the filtered name is trimmed, so resource entries must be stored without
			// surrounding spaces to match.
			matchs = openSignSsidSet.contains(ssidFiltered.trim());
		}
		return matchs;
	}

	public boolean isFreeZone(String ssid) {
		if(openFreeSsidSet == null){
			String[] freeOpenSsidWifi = context.getResources().getStringArray(R.array.free_open_ssid_wifi);
			openFreeSsidSet = new HashSet<String>(Arrays.asList(freeOpenSsidWifi));
		}
		String ssidFiltered = WifiUtilities.filterSsid(ssid);
		boolean matchs = false;
		if(StringUtils.isNotBlank(ssidFiltered)) {
			matchs = openFreeSsidSet.contains(ssidFiltered.trim());
		}
		return matchs;
	}
	
}
