/*
 * All three methods use the same private preference file and the key "mid". saveMID writes the
 * object through ComplexPreferences and commits. getMID reads it back as an MID, and getMIDJson
 * reads that key through plain SharedPreferences as a string.
 */
package com.drabeza.admovilesdk.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.admovilesdk.bean.MID;
import com.drabeza.admovilesdk.util.Config;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;

/**
 * Stores and reads the device MID in the SDK's shared preferences.
 * 
 */
public class JsonParser {

	public void saveMID(Context context, MID mid) {
		ComplexPreferences pref = ComplexPreferences.getComplexPreferences(context, Config.SHARED_PREFERENCES_ADMOVILE, android.content.Context.MODE_PRIVATE);
		pref.putObject("mid", mid);
		pref.commit();
	}

	public MID getMID(Context context) {
		ComplexPreferences pref = ComplexPreferences.getComplexPreferences(context, Config.SHARED_PREFERENCES_ADMOVILE, android.content.Context.MODE_PRIVATE);
		// Gives null when no preferences object comes back.
		return (pref != null? pref.getObject("mid", MID.class): null);
	}
	
	public String getMIDJson(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Config.SHARED_PREFERENCES_ADMOVILE, 0);
		// Returns "none" when nothing is stored under the key. Mode 0 is the same value as
		// MODE_PRIVATE.
		return (settings != null? settings.getString("mid", "none"): null);
	}
}
