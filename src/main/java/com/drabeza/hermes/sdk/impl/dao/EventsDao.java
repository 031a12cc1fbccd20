package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.util.EventInformationComparator;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * DAO for persisting and handling all events.
 * 
 */
public class EventsDao {

	/**
	 * Event type ids 1 to 9 below are the rows written by insertEventTypes and are stored in the
	 * event table; changing a value breaks rows already on disk.
	 */
	public static final String TABLE_EVENT_TYPE = "eventType";
	public static final String EVENT_TYPE_ID_COLUMN = "eventTypeId";
	public static final String EVENT_TYPE_NAME_COLUMN = "eventTypeName";

	public static final String TABLE_EVENT = "event";
	public static final String EVENT_ID_COLUMN = "eventId";
	public static final String DATE_COLUMN = "date";
	public static final String URL_COLUMN = "url";
	public static final String JSON_COLUMN = "json";

	public static final String TABLE_EVENT_DETAILS = "eventDetails";
	public static final String KEY_COLUMN = "key";
	public static final String VALUE_COLUMN = "value";

	public static final int INSTALL_VALUE = 1;
	public static final int UPDATE_VALUE = 2;
	public static final int OPEN_VALUE = 3;
	public static final int PUSH_RECEIVED_VALUE = 4;
	public static final int PUSH_OPEN_VALUE = 5;
	public static final int FEEDBACK_VALUE = 6;
	public static final int CARRIER_BILLING_VALUE = 7;
	public static final int GOOGLE_PLAY_BILLING_VALUE = 8;
	public static final int TRACK_EVENT_VALUE = 9;

	private static EventsDao instance;

	private HermesDao hermesDao;

	private EventsDao(Context context) {
		hermesDao = HermesDao.getHermesDao(context);
	}

	/**
	 * Returns or instances a new singleton EventsDao.
	 * @param context The context.
	 * @return The EventsDao instance.
	 */
	public static synchronized EventsDao getEventsDao(Context context) {
		if (instance == null) {
			instance = new EventsDao(context);
		}
		return instance;
	}

	/**
	 * Inserts the event types described in the EventsEnum class.
	 * @param hermesDB SQLiteDatabase database in which the event types will be inserted.
	 */
	public static void insertEventTypes(SQLiteDatabase hermesDB) {

		try {
			// endTransaction runs only on success, so an exception in the loop leaves the
			// transaction open on this database handle.
			hermesDB.beginTransaction();

			// The upper bound 9 must match the largest *_VALUE constant; a new type needs this
			// bound, getEventTypeId and getEventTypeEnum changed together.
			for (int i = 1; i <= 9; i++) {

				ContentValues eventTypeValues = new ContentValues();
				eventTypeValues.put(EVENT_TYPE_ID_COLUMN, i);
				// getEventTypeEnum returns null for an id it does not know, so toString here would
				// throw and abort every insert of the batch.
				eventTypeValues.put(EVENT_TYPE_NAME_COLUMN, getEventTypeEnum(i).toString());

				hermesDB.insert(TABLE_EVENT_TYPE, null, eventTypeValues);
			}

			hermesDB.setTransactionSuccessful();
			hermesDB.endTransaction();
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while inserting event types: " + e.getMessage());
		}
	}

	/** 
	 * Inserts the informed event and details (if any) in the database.
	 * @param eventInformation EventInformation object to be inserted in database.
	 */
	public synchronized void insert(EventInformation eventInformation) {

		try {
			SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();
			// Stays -1 when the database is null or the insert fails; detail rows are then written
			// with eventId -1 and point to no event.
			long eventId = -1;
			Date insertDate = new Date();
			int eventTypeId = getEventTypeId(eventInformation.getEventType());

			ContentValues eventValues = new ContentValues();
			eventValues.put(EVENT_TYPE_ID_COLUMN, eventTypeId);
			eventValues.put(URL_COLUMN, eventInformation.getUrl());
			eventValues.put(JSON_COLUMN, eventInformation.getJson());
			// Stored as epoch milliseconds; deleteOldEvents compares this column against a
			// millisecond cutoff.
			eventValues.put(DATE_COLUMN, insertDate.getTime());

			if (hermesDB != null) {

				eventId = hermesDB.insert(TABLE_EVENT, null, eventValues);
			}

			if (eventInformation.getExtraParameters() != null) {
				Gson gson = new Gson();

				for (Object entry : eventInformation.getExtraParameters().entrySet()) {
					// Unchecked cast: every key must be a String, or ContentValues.put receives a
					// ClassCastException that the catch below logs.
					Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) entry;
					ContentValues eventDetailsValues = new ContentValues();

					eventDetailsValues.put(EVENT_ID_COLUMN, eventId);
					eventDetailsValues.put(KEY_COLUMN, pairs.getKey());
					// Values are stored as JSON text, so a String value keeps its quotes;
					// getEventDetails strips them when reading back.
					eventDetailsValues.put(VALUE_COLUMN, gson.toJson(pairs.getValue()));

					if (hermesDB != null) {
						hermesDB.insert(TABLE_EVENT_DETAILS, null, eventDetailsValues);
					}
				}
			}

			if (eventId != -1) {
				Log.d("Hermes", "Event inserted.");
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while inserting event: " + e.getMessage());
		} finally {
			// Closes the shared HermesDao connection after each insert, so a caller holding a
			// database from it must reopen.
			hermesDao.close();
		}
	}

	/**
	 * Removes the informed event from the database.
	 * @param tableName Table where the event is stored.
	 * @param eventId Id of the event to be removed.
	 * @param closeConnection True if the connection with the database should be closed after removing the event. False otherwise.
	 */
	public synchronized void deleteEvent(String tableName, int eventId, boolean closeConnection) {

		try {
			SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();

			String whereClause = EVENT_ID_COLUMN + " = ?";
			String[] whereParameters = { String.valueOf(eventId) };

			if (hermesDB != null) {

				// tableName must have an eventId column; both event and eventDetails qualify.
				hermesDB.delete(tableName, whereClause, whereParameters);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while deleting event: " + e.getMessage());
		} finally {
			if (closeConnection) {
				hermesDao.close();
			}
		}
	}

	/**
	 * Removes the events of the informed type from the database.
	 * @param eventType Type of event to be removed.
	 */
	public synchronized void deleteFirstEvent(EventsEnum eventType) {

		SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();
		int eventTypeId = getEventTypeId(eventType);

		try {
			// verifies if the event is an INSTALL
			if(eventTypeId == INSTALL_VALUE) {

				// if it is, the event details will be deleted first
				int eventId = getFirstEventId(eventType);
				// false keeps the connection open because the event table delete below still uses
				// hermesDB; the finally block closes it.
				deleteEvent(TABLE_EVENT_DETAILS, eventId, false);
			}

			String whereClause = EVENT_TYPE_ID_COLUMN + " = ?";
			String[] whereParameters = { String.valueOf(eventTypeId) };

			// after the event details are deleted , the event can be deleted too
			if (hermesDB != null) {

				hermesDB.delete(TABLE_EVENT, whereClause, whereParameters);
			}

		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while deleting event: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Removes the oldest events (older then "numberOfDays") from the database.
	 * Installs are not deleted
	 * @param numberOfDays Number, in days, that the event will be removed from database.
	 */
	public void deleteOldEvents(int numberOfDays) {

		SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();
		// The 24L forces long arithmetic, so large day counts do not overflow int; 30 days gives
		// 2,592,000,000 ms.
		long daysToMs = numberOfDays * 24L * 60 * 60 * 1000;

		try {
			Date currentDate = new Date();
			// Events with a date before now minus numberOfDays are removed; 0 removes every
			// non-install event older than this instant.
			long difDate = currentDate.getTime() - daysToMs;

			// we should not delete installs
			String whereClause = DATE_COLUMN + " < ? AND " +
								EVENT_TYPE_ID_COLUMN + " != ?";
			// Event details rows are left in place when their event is removed here.
			String[] whereParameters = { String.valueOf(difDate), String.valueOf(INSTALL_VALUE) };

			if (hermesDB != null) {

				// Unlike the other methods this one does not close the connection.
				hermesDB.delete(TABLE_EVENT, whereClause, whereParameters);
			}

		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while deleting event: " + e.getMessage());
		}
	}

	/**
	 * Returns the informed event and its details (if any).
	 * @param eventId Id of the event to be returned.
	 * @return An EventInformation object with the event.
	 */
	public EventInformation getEvent(int eventId) {

		SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();

		EventInformation eventInformation = new EventInformation();
		Cursor cursor = null;

		// query to get the event selected by "eventId"
		String eventQuery = "SELECT " +
				EVENT_ID_COLUMN + ", " +
				EVENT_TYPE_ID_COLUMN + ", " +
				URL_COLUMN + ", " +
				JSON_COLUMN +
				" FROM " +
				TABLE_EVENT +
				" WHERE " +
				EVENT_ID_COLUMN + " = " + eventId;

		if (hermesDB != null) {

			cursor = hermesDB.rawQuery(eventQuery, null);
		}

		// if the event is found the information is set to the eventInformation object
		if (cursor != null && cursor.moveToFirst()) {

			// eventId is the key, so the loop runs at most once.
			do {
				eventInformation.setId(eventId);
				eventInformation.setEventType(getEventTypeEnum(cursor.getInt(1)));
				eventInformation.setUrl(cursor.getString(2));
				eventInformation.setJson(cursor.getString(3));
				// Opens a second read inside the loop; the cursor here is still open while the
				// details are read.
				eventInformation.setExtraParameters(getEventDetails(eventId));
			} while (cursor.moveToNext());

			cursor.close();
		}

		return eventInformation;
	}

	/**
	 * Returns the id of the first event found in the database with the informed type.
	 * @param eventType Type of the event to be returned.
	 * @return The id of the event found.
	 */
	public int getFirstEventId(EventsEnum eventType) {

		SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();

		int eventId = 0;
		Cursor cursor = null;

		int eventTypeId = getEventTypeId(eventType);

		String eventQuery = "SELECT " +
				EVENT_ID_COLUMN +
				" FROM " +
				TABLE_EVENT +
				" WHERE " +
				EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;

		if (hermesDB != null) {

			cursor = hermesDB.rawQuery(eventQuery, null);
		}

		if (cursor != null && cursor.moveToFirst()) {

			eventId = cursor.getInt(0);

			cursor.close();
		}

		return eventId;
	}

	/**
	 * Returns the informed event details (if any).
	 * @param eventId Id of the event details to be returned.
	 * @return Map with the event details.
	 */
	private Map<String, Object> getEventDetails(int eventId) {

		SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();
		Cursor cursor = null;

		// query to get the event details selected by "eventId"
		String eventDetailsQuery = "SELECT e." +
				EVENT_ID_COLUMN + ", e." +
				EVENT_TYPE_ID_COLUMN + ", ed." +
				KEY_COLUMN + ", ed." +
				VALUE_COLUMN +
				" FROM " +
				TABLE_EVENT +
				" e INNER JOIN " +
				TABLE_EVENT_DETAILS +
				" ed WHERE e." +
				EVENT_ID_COLUMN + " = ed." +
				EVENT_ID_COLUMN + " AND " +
				"e." +
				EVENT_ID_COLUMN + " = " + eventId;

		if (hermesDB != null) {

			cursor = hermesDB.rawQuery(eventDetailsQuery, null);
		}

		Map<String, Object> extraParameters = new HashMap<String, Object>(3);

		Gson gson = new Gson();
		// if there are details from the event, they are added to the map
		if (cursor != null && cursor.moveToFirst()) {

			do {
				String dataName = cursor.getString(2);

				// the fallback scenario is stored as json and parsed back into a ScenarioV2
				if ("FallbackScenario".equals(dataName)) {
					ScenarioV2 scenario = gson.fromJson(cursor.getString(3), ScenarioV2.class);
					extraParameters.put(dataName, scenario);
				} else {
					if (dataName != null && cursor.getString(3) != null) {					
						// Removing every double quote turns the stored JSON string "abc" back into
						// abc, but also strips quotes inside the value.
						extraParameters.put(dataName, cursor.getString(3).replace("\"", ""));
					}
				}
			} while (cursor.moveToNext());

			cursor.close();
		}

		return extraParameters;
	}

	/**
	 * Returns all the events available in the database that are not synchronized with the server yet.
	 * @param eventType Type of the event to be returned.
	 * @return Queue with all the events not synced in database.
	 */
	public synchronized Queue<EventInformation> getUnregisteredEvents(EventsEnum eventType) {

		Comparator<EventInformation> comparator = new EventInformationComparator();
		Queue<EventInformation> eventsQueue = new PriorityQueue<EventInformation>(10, comparator);

		try {
			SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();
			EventInformation eventInformation;
			String eventsQuery = "SELECT " +
					EVENT_ID_COLUMN + ", " +
					EVENT_TYPE_ID_COLUMN + ", " +
					URL_COLUMN + ", " +
					JSON_COLUMN +
					" FROM " +
					TABLE_EVENT;
			Cursor cursor = null;

			// if the event type is informed, it is added in the query to get only this type of event
			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				eventsQuery += " WHERE " + EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;
			}

			if (hermesDB != null) {

				cursor = hermesDB.rawQuery(eventsQuery, null);
			}

			if (cursor != null && cursor.moveToFirst()) {

				do {
					eventInformation = new EventInformation();
					eventInformation.setId(cursor.getInt(0));
					eventInformation.setEventType(getEventTypeEnum(cursor.getInt(1)));
					eventInformation.setUrl(cursor.getString(2));
					eventInformation.setJson(cursor.getString(3));

					// if the event is an INSTALL, the event details will be added
					if (cursor.getInt(1) == INSTALL_VALUE) {
						eventInformation.setExtraParameters(getEventDetails(cursor.getInt(0)));
					}

					eventsQueue.add(eventInformation);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while querying events: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		// An empty queue is returned when the query fails or nothing matches.
		return eventsQueue;
	}

	/**
	 * Returns the number of all the events available in database that are not synchronized with the server yet.
	 * @param eventType Type of the event to be counted.
	 * @return Number of events in the database.
	 */
	public synchronized int getUnregisteredEventsCount(EventsEnum eventType) {

		int count = 0;
		try {
			SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();
			Cursor cursor = null;
			String eventsQuery = "SELECT COUNT(*) FROM " + TABLE_EVENT;

			// if the event type is informed, it is added in the query to get only this type of event
			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				eventsQuery += " WHERE " + EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;
			}

			if (hermesDB != null) {

				cursor = hermesDB.rawQuery(eventsQuery, null);
			}

			if (cursor != null && cursor.moveToFirst()) {

				count = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while querying events: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		return count;
	}

	/**
	 * Helper method that converts EventsEnum into the given event id.
	 * @param eventEnum Enum event type.
	 * @return The id number of the event
	 */
	private static int getEventTypeId(EventsEnum eventEnum) {

		int eventTypeId = 0;
		switch (eventEnum) {

			case INSTALL:
				eventTypeId = INSTALL_VALUE;
				break;

			case UPDATE:
				eventTypeId = UPDATE_VALUE;
				break;

			case OPEN:
				eventTypeId = OPEN_VALUE;
				break;

			case PUSH_RECEIVED:
				eventTypeId = PUSH_RECEIVED_VALUE;
				break;

			case PUSH_OPEN:
				eventTypeId = PUSH_OPEN_VALUE;
				break;

			case FEEDBACK:
				eventTypeId = FEEDBACK_VALUE;
				break;

			case CARRIER_BILLING:
				eventTypeId = CARRIER_BILLING_VALUE;
				break;
				
			case GOOGLE_PLAY_BILLING:
				eventTypeId = GOOGLE_PLAY_BILLING_VALUE;
				break;
				
			case TRACK_EVENT:
				eventTypeId = TRACK_EVENT_VALUE;
				break;

			default:
				break;
		}

		return eventTypeId;
	}

	/**
	 * Helper method that converts the given event id into EventsEnum.
	 * @param eventTypeId Event id number.
	 * @return The EventsEnum.
	 */
	private static EventsEnum getEventTypeEnum(int eventTypeId) {

		EventsEnum eventType = null;

		if (eventTypeId == INSTALL_VALUE) {

			eventType = EventsEnum.INSTALL;

		} else if (eventTypeId == UPDATE_VALUE) {

			eventType = EventsEnum.UPDATE;

		} else if (eventTypeId == OPEN_VALUE) {

			eventType = EventsEnum.OPEN;

		} else if (eventTypeId == PUSH_RECEIVED_VALUE) {

			eventType = EventsEnum.PUSH_RECEIVED;

		} else if (eventTypeId == PUSH_OPEN_VALUE) {

			eventType = EventsEnum.PUSH_OPEN;

		} else if (eventTypeId == FEEDBACK_VALUE) {

			eventType = EventsEnum.FEEDBACK;

		} else if (eventTypeId == CARRIER_BILLING_VALUE) {

			eventType = EventsEnum.CARRIER_BILLING;

		} else if (eventTypeId == GOOGLE_PLAY_BILLING_VALUE) {
			
			eventType = EventsEnum.GOOGLE_PLAY_BILLING;
		
		} else if (eventTypeId == TRACK_EVENT_VALUE) {
			
			eventType = EventsEnum.TRACK_EVENT;
		}

		return eventType;
	}
}
