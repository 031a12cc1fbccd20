/*
 * Counts stored open events through the DAO inherited from Orwell.
 */
package com.drabeza.orwell;

import com.drabeza.orwell.event.Event;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;

class OrwellOpen extends Orwell{

	@Override
	public long timesOpened() {
		// Stays 0 when the count query fails.
		long count = 0;
		try {
			count = dao.queryBuilder().where().eq("event_id", Event.OPEN_EVENT).countOf();
		} catch (SQLException e) {
			LogUtils.error(this, e);
		}
		return count;
	}
	
}
