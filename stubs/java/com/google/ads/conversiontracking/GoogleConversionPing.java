package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Google's AdWords remarketing ping, which can't be had here: it takes the ping and
 * drops it.
 */
public class GoogleConversionPing {

	public static void recordRemarketingPing(Context context, String conversionId, String label, String screenName, Map<String, Object> customParameters) {
	}
}
