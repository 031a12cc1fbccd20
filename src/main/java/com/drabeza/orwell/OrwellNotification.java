/*
 * Gives the time of the most recent available-notification event by looking up the highest
 * matching id in orwell_event.
 */
package com.drabeza.orwell;

import com.drabeza.orwell.event.AvailableNotificationEvent;
import com.drabeza.orwell.event.Event;

import java.sql.SQLException;

public class OrwellNotification extends Orwell {

	@Override
	public Long getTimeLastAvailableNotification() {
		AvailableNotificationEvent notificationEvent = null;
		try {

			// The largest id is treated as the latest event, which assumes ids increase as events
			// are inserted.
			long maxId = dao.queryRawValue("select max(id) from orwell_event where event_id = " + Event.AVAILABLE_NOTIFICATION_EVENT);
			notificationEvent = AvailableNotificationEvent.valueOf(dao.queryForId(maxId));
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Stays null if the query threw, so callers must handle null rather than the base class's
		// 0.
		Long time = null;
		if(notificationEvent != null){
			time = notificationEvent.getDate().getTime();
		}
		return time;
	}
}
