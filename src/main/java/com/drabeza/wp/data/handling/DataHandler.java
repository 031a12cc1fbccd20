package com.drabeza.wp.data.handling;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.drabeza.wp.io.sql.DatabaseHelperSQL;

/**
 * The local data: settings kept as Gson JSON in a SharedPreferences file, and the SQLite database
 * with the modules of the networks, notifications and passes.
 */
public abstract class DataHandler {

	private static final Gson GSON = new Gson();

	private final SharedPreferences settings;
	private final DatabaseHelperSQL databaseSQL;
	private final Networks networks;
	private final Notification notifications;
	private final Passes passes;

	protected DataHandler(Context context, String prefsName, int dbVersion) {
		this.settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.databaseSQL = new DatabaseHelperSQL(context, dbVersion);
		NetworksPositions networksPositions = new NetworksPositions(databaseSQL);
		this.networks = new Networks(databaseSQL);
		this.notifications = new Notification(databaseSQL);
		this.passes = new Passes(databaseSQL);
		// network_pos first: the step to version 2 of networks copies its rows into it.
		databaseSQL.setModules(networksPositions, networks, notifications, passes);
	}

	public DatabaseHelperSQL getDatabaseSQL() {
		return databaseSQL;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	/**
	 * The stored value, or defaultValue when nothing is stored under the key.
	 */
	public <T> T peekField(String key, Class<T> clazz, T defaultValue) {
		String json = settings.getString(key, null);
		return json == null ? defaultValue : GSON.fromJson(json, clazz);
	}

	public void updateField(String key, Object value) {
		settings.edit().putString(key, GSON.toJson(value)).commit();
	}

	public Networks getNetworks() {
		return networks;
	}

	public Notification getNotifications() {
		return notifications;
	}

	public Passes getPasses() {
		return passes;
	}
}
