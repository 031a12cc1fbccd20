/*
 * Checks whether the legacy database named by a string resource exists and stores that answer in
 * preferences. It then tries to delete the database whether or not it was listed. Finally it
 * clears related preferences and marks the check as executed.
 */
package com.drabeza.wp.bo;

import android.content.Context;

import com.drabeza.wp.R;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Looks for the old WifiPass database on the device and removes it.
 */
public class VerifyDatabases {

	private Context context;

	public VerifyDatabases(Context context) {
		this.context = context;
	}

	/**
	 * Scans context.databaseList() by exact name. Any exception is logged and leaves the result
	 * false, so a failed lookup reads as "absent".
	 */
	public boolean containsDatabase(String databaseName) {
		boolean containsDatabase = false;
		try {

			String[] databases = context.databaseList();

			for (String database : databases) {
				if (StringUtils.equals(databaseName, database)) {
					containsDatabase = true;
					break;
				}
			}

		} catch (Exception e) {
			LogUtils.error(this, String.format("Error looking for %s database", databaseName), e);
		}

		return containsDatabase;
	}


	public void removeWifiPassDatabase() {

		String databaseWifiPass = context.getString(R.string.wp_database_name);
		boolean containsDatabaseWifiPass = containsDatabase(databaseWifiPass);

		// Recorded before deletion, so the flag reflects whether the database existed, not whether
		// the drop succeeded.
		PreferenceUtils.setUpdatedUserFromWifiPass(containsDatabaseWifiPass);
		
		try {
			if (containsDatabaseWifiPass) {
				LogUtils.debug(this, "WifiPass exists!");
			} else {
				LogUtils.debug(this, "WifiPass doesn't exist, but it will try to drop anyway!");
			}

			// Deletion is attempted even when the name was not listed. A false return or a thrown
			// exception is only logged.
			boolean deletedDatabase = context.deleteDatabase(databaseWifiPass);
			if(deletedDatabase) {
				LogUtils.debug(this, "WifiPass deleted, Android returned false!");
			} else {
				LogUtils.debug(this, "WifiPass didn't deleted, Android returned false!");
			}
		} catch (Exception e) {
			LogUtils.error(this, "Error dropping WifiPass database", e);
		} finally {
			// Runs even if deletion throws, so the preferences are cleared and the executed flag
			// is set on every path.
			PreferenceUtils.clearWifiPass(context);
			PreferenceUtils.setVerifyDatabasesExecuted(true);
		}
	}
}
