package com.valdedex.emitter.dbmobileconnect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One row of the parameter table. Saving a row that is marked changed tells the listeners, so
 * the new value is sent to the server.
 */
public class R1PushDBParameter {

	public interface OnChangeListener {
		void onParameterChanged(long id, String name, String value);
	}

	private static final List<OnChangeListener> listeners = new CopyOnWriteArrayList<OnChangeListener>();

	private long id = -1;
	private String parameterName;
	private String parameterValue;
	private boolean changed;

	public static void addChangeListener(OnChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * The row at the given position of the matches (-1 is the last one), or null when there is
	 * none or no helper.
	 */
	public static R1PushDBParameter getMobileConnectDBParameter(R1PushDBHelper helper, String where,
			String[] whereArgs, int position) {
		if (helper == null) {
			return null;
		}
		Cursor cursor = helper.getReadableDatabase().query(R1PushDBHelper.TABLE, null, where, whereArgs, null,
				null, R1PushDBHelper.COLUMN_ID);
		try {
			if (!cursor.moveToPosition(position < 0 ? cursor.getCount() - 1 : position)) {
				return null;
			}
			R1PushDBParameter param = new R1PushDBParameter();
			param.id = cursor.getLong(cursor.getColumnIndex(R1PushDBHelper.COLUMN_ID));
			param.parameterName = cursor.getString(cursor.getColumnIndex(R1PushDBHelper.COLUMN_NAME));
			param.parameterValue = cursor.getString(cursor.getColumnIndex(R1PushDBHelper.COLUMN_VALUE));
			param.changed = cursor.getInt(cursor.getColumnIndex(R1PushDBHelper.COLUMN_CHANGED)) != 0;
			return param;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the row under its parameter name, replacing an earlier row of that name.
	 */
	public void insertOrUpdate(R1PushDBHelper helper) {
		if (helper == null || parameterName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(R1PushDBHelper.COLUMN_NAME, parameterName);
		values.put(R1PushDBHelper.COLUMN_VALUE, parameterValue);
		values.put(R1PushDBHelper.COLUMN_CHANGED, changed ? 1 : 0);
		id = helper.getWritableDatabase().insertWithOnConflict(R1PushDBHelper.TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		if (changed) {
			for (OnChangeListener listener : listeners) {
				listener.onParameterChanged(id, parameterName, parameterValue);
			}
		}
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
