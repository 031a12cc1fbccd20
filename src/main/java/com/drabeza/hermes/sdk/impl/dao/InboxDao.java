package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for persisting and handling all inbox messages.
 * 
 */
public class InboxDao {

	public static final String TABLE_INBOX_MESSAGE = "inboxMessage";

	public static final String INBOX_MESSAGE_ID_COLUMN = "inboxMessageId";
	public static final String INBOX_MESSAGE_ALERT_COLUMN = "inboxMessageAlert";
	public static final String INBOX_MESSAGE_STATUS_COLUMN = "inboxMessageStatus";
	public static final String INBOX_MESSAGE_SYNCHRONIZED_COLUMN = "inboxMessageSynchronized";
	public static final String INBOX_MESSAGE_INSERTED_TIME_COLUMN = "inboxMessageInsertedTime";
	public static final String INBOX_MESSAGE_EXPIRATION_TIME_COLUMN = "inboxMessageExpirationTime";
	public static final String INBOX_MESSAGE_READ_TIME_COLUMN = "inboxMessageReadTime";
	public static final String INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN = "inboxMessageExtraAttribute";

	/**
	 * Stored in the synchronized column; getMessages compares the read int with SYNCHRONIZED by
	 * value.
	 */
	public static final Integer UNSYNCHRONIZED = 0;
	public static final Integer SYNCHRONIZED = 1;

	private static InboxDao instance;

	private HermesDao hermesDao;

	private InboxDao(Context context) {
		hermesDao = HermesDao.getHermesDao(context);
	}

	/**
	 * Returns or instances a new singleton InboxDao.
	 * @param context The context.
	 * @return The InboxDao instance.
	 */
	public static synchronized InboxDao getInboxDao(Context context) {
		if (instance == null) {
			instance = new InboxDao(context);
		}
		return instance;
	}

	/**
	 * Inserts the informed message in the database.
	 * @param inboxMessage Message object to be inserted in the database.
	 */
	public void insertMessage(InboxMessage inboxMessage) {

		try {
			if (inboxMessage != null) {
				SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();
				long messageId = -1;

				ContentValues messageValues = new ContentValues();
				messageValues.put(INBOX_MESSAGE_ID_COLUMN, inboxMessage.getInboxMessageId());
				messageValues.put(INBOX_MESSAGE_ALERT_COLUMN, inboxMessage.getAlert());
				// Status is stored by enum name, which getStatus and the string comparisons in the
				// queries rely on; a null status throws and is logged.
				messageValues.put(INBOX_MESSAGE_STATUS_COLUMN, inboxMessage.getStatus().toString());
				messageValues.put(INBOX_MESSAGE_INSERTED_TIME_COLUMN, inboxMessage.getInsertedTime());

				if (inboxMessage.getExpirationTime() != null) {
					messageValues.put(INBOX_MESSAGE_EXPIRATION_TIME_COLUMN, inboxMessage.getExpirationTime());
				}

				if (inboxMessage.getExtraAttribute() != null) {
					messageValues.put(INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN, inboxMessage.getExtraAttribute());
				}
				// Messages are always stored as synchronized at insert, regardless of the message
				// object.
				messageValues.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, SYNCHRONIZED);

				if (hermesDB != null) {

					messageId = hermesDB.insert(TABLE_INBOX_MESSAGE, null, messageValues);
				}

				if (messageId != -1) {
					Log.d("Hermes", "Inbox Message inserted.");
				}
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while inserting message: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Updates the information of the given parameters in the database.
	 * @param messageId Id of the message to be updated.
	 * @param newStatus New status of the message.
	 * @param synchronizedMessage 1 if the message is synchronized with Server or 0 if it isn't.
	 */
	public void updateMessageStatus(String messageId, InboxMessageStatusEnum newStatus, Integer synchronizedMessage) {

		// At least one of status or sync flag must be given, else there is nothing to update; this
		// throws before the try, so callers see it.
		if (newStatus == null && synchronizedMessage == null) {
			throw new InvalidParameterException("Message status cannot be null");
		}

		try {
			SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();

			if (hermesDB != null) {
				String whereClause = null;
				String[] whereParameters = null;

				// A null messageId leaves the where clause null, so the update applies to every
				// message in the table.
				if (messageId != null) {

					whereClause = INBOX_MESSAGE_ID_COLUMN + " = ?";
					whereParameters = new String[] { String.valueOf(messageId) };
				}

				ContentValues messageValues = new ContentValues();

				if (newStatus != null) {
					messageValues.put(INBOX_MESSAGE_STATUS_COLUMN, newStatus.toString());
				}

				if (synchronizedMessage != null) {
					messageValues.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, synchronizedMessage);
				}

				hermesDB.update(TABLE_INBOX_MESSAGE, messageValues, whereClause, whereParameters);
			}

		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while updating message: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Removes all the messages marked as DELETED in the database.
	 */
	public void deleteMessages() {

		try {
			SQLiteDatabase hermesDB = hermesDao.getWritableDatabase();

			String whereClause = INBOX_MESSAGE_STATUS_COLUMN + " = ?";
			String[] whereParameters = { InboxMessageStatusEnum.DELETED.toString() };

			if (hermesDB != null) {

				hermesDB.delete(TABLE_INBOX_MESSAGE, whereClause, whereParameters);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while deleting message: " + e.getMessage());
		} finally {
			hermesDao.close();
		}
	}

	/**
	 * Returns all the inbox messages present in database.
	 * @param inboxMessageStatus Status of the messages to be returned.
	 * @param inboxMessageSync State of the messages to be returned (synchronized with the Server or not).
	 * @return The messages.
	 */
	public List<InboxMessage> getMessages(InboxMessageStatusEnum inboxMessageStatus, Integer inboxMessageSync) {

		List<InboxMessage> messageList = new ArrayList<InboxMessage>(10);
		try {
			SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();
			String messagesQuery = "SELECT " +
					INBOX_MESSAGE_ID_COLUMN + ", " +
					INBOX_MESSAGE_ALERT_COLUMN + ", " +
					INBOX_MESSAGE_STATUS_COLUMN + ", " +
					INBOX_MESSAGE_INSERTED_TIME_COLUMN + ", " +
					INBOX_MESSAGE_EXPIRATION_TIME_COLUMN + ", " +
					INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN + ", " +
					INBOX_MESSAGE_SYNCHRONIZED_COLUMN +
					" FROM " +
					TABLE_INBOX_MESSAGE;

			if (inboxMessageStatus != null || inboxMessageSync != null) {
				messagesQuery += " WHERE ";

				if (inboxMessageStatus != null) {
					// The status is embedded as its enum name in quotes, matching what
					// insertMessage stores.
					messagesQuery += INBOX_MESSAGE_STATUS_COLUMN + " = '" + inboxMessageStatus + "'";
					if (inboxMessageSync != null) {
						messagesQuery += " AND ";
					}
				}

				if (inboxMessageSync != null) {
					messagesQuery += INBOX_MESSAGE_SYNCHRONIZED_COLUMN + " = " + inboxMessageSync;
				}
			}

			// Messages come back oldest inserted first.
			messagesQuery += " ORDER BY " + INBOX_MESSAGE_INSERTED_TIME_COLUMN;

			Cursor cursor = null;
			if (hermesDB != null) {
				cursor = hermesDB.rawQuery(messagesQuery, null);
			}

			if (cursor != null && cursor.moveToFirst()) {

				do {
					InboxMessage inboxMessage = new InboxMessage();

					inboxMessage.setInboxMessageId(cursor.getString(0));
					inboxMessage.setAlert(cursor.getString(1));

					String messageStatus = cursor.getString(2);
					if (messageStatus != null) {
						inboxMessage.setStatus(getStatus(messageStatus));
					}

					inboxMessage.setInsertedTime(cursor.getLong(3));
					// A missing expiration time reads as 0 here, not null.
					inboxMessage.setExpirationTime(cursor.getLong(4));
					inboxMessage.setExtraAttribute(cursor.getString(5));

					Integer messageSynchronized = cursor.getInt(6);
					// Any stored value other than 1 counts as unsynchronized.
					inboxMessage.setIsSynchronized(messageSynchronized.equals(SYNCHRONIZED));

					messageList.add(inboxMessage);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while querying messages: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		return messageList;
	}

	/**
	 * Returns the number of all the inbox messages present in database.
	 * @param inboxMessageStatus Status of the messages to be counted.
	 * @return The number of inbox messages in the database.
	 */
	public int getMessagesCount(InboxMessageStatusEnum inboxMessageStatus) {

		int messagesCount = 0;
		try {
			SQLiteDatabase hermesDB = hermesDao.getReadableDatabase();
			String messagesQuery = "SELECT COUNT(*) FROM " + TABLE_INBOX_MESSAGE;

			if (inboxMessageStatus != null) {
				messagesQuery += " WHERE " + INBOX_MESSAGE_STATUS_COLUMN + " = '" + inboxMessageStatus + "'";
			}

			Cursor cursor = null;
			if (hermesDB != null) {
				cursor = hermesDB.rawQuery(messagesQuery, null);
			}

			if (cursor != null && cursor.moveToFirst()) {

				messagesCount = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while querying messages: " + e.getMessage());
		} finally {
			hermesDao.close();
		}

		return messagesCount;
	}

	/**
	 * Helper method to convert String to InboxMessageStatusEnum
	 * @param status String to be associated with the enum.
	 * @return Enum of the status informed.
	 */
	public static InboxMessageStatusEnum getStatus(String status) {

		InboxMessageStatusEnum inboxMessageStatus = null;

		if (status.equals("READ")) {

			inboxMessageStatus = InboxMessageStatusEnum.READ;

		} else if (status.equals("UNREAD")) {

			inboxMessageStatus = InboxMessageStatusEnum.UNREAD;

		} else if (status.equals("DELETED")) {

			inboxMessageStatus = InboxMessageStatusEnum.DELETED;
		}

		return inboxMessageStatus;
	}
}
