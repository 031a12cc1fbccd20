package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects in a SharedPreferences file as Gson JSON strings, one string a key.
 */
public class ComplexPreferences {

	private static final Gson GSON = new Gson();

	private final SharedPreferences preferences;

	private final SharedPreferences.Editor editor;

	private ComplexPreferences(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
		editor = preferences.edit();
	}

	public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
		return new ComplexPreferences(context, name, mode);
	}

	/**
	 * Takes effect on commit.
	 */
	public void putObject(String key, Object object) {
		editor.putString(key, GSON.toJson(object));
	}

	public void commit() {
		editor.commit();
	}

	/**
	 * @return the object stored under the key, or null when there is none
	 */
	public <T> T getObject(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		return json == null ? null : GSON.fromJson(json, type);
	}
}
