package com.drabeza.orwell.event;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Something that happened in the app, kept with its kind and time. Every kind is stored in this
 * one table; the subclasses only set the kind.
 */
@DatabaseTable(tableName = "orwell_event")
public class Event {

	public static final int INSTALL_EVENT = 1;
	public static final int OPEN_EVENT = 2;
	public static final int AVAILABLE_NOTIFICATION_EVENT = 3;
	public static final int FREEZONE_OPENED_AROUND_NOTIFICATION_EVENT = 4;
	public static final int UPDATE_PACKAGE_EVENT = 5;
	public static final int FREEZONE_BACKGROUND_EVENT = 6;
	public static final int CONNECT_EVENT = 7;

	@DatabaseField(columnName = "id", generatedId = true)
	private Long id;

	@DatabaseField(columnName = "event_id", canBeNull = false, index = true)
	private int eventId;

	@DatabaseField(columnName = "date", canBeNull = false)
	private Date date;

	public Event() {
	}

	protected Event(int eventId) {
		this.eventId = eventId;
		this.date = new Date();
	}

	/**
	 * Copies a row read through the Event DAO into a subclass.
	 */
	protected Event(Event event) {
		this.id = event.id;
		this.eventId = event.eventId;
		this.date = event.date;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
