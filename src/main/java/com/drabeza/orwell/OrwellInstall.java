/*
 * Measures days since the first stored install event, using Joda-Time whole-day differences.
 * logReturnDaysOffset logs a return event based on that gap, or records the install when no
 * install event exists yet. isNextDay and isD0 both depend on getInstallEventDaysOffset.
 */
package com.drabeza.orwell;

import android.content.Context;

import com.drabeza.orwell.event.Event;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.db.dao.OrwellEventDAO;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.MapBuilder;

import java.sql.SQLException;

import org.joda.time.DateTime;
import org.joda.time.Days;

class OrwellInstall extends Orwell{

	@Override
	public void logReturnDaysOffset(Context context) {
		try {
			InstallEvent firstInstallEvent = null;				
			// Takes the first row whose event_id equals the install event; other rows are ignored.
			firstInstallEvent = InstallEvent.valueOf(dao.queryBuilder().where().eq("event_id", Event.INSTALL_EVENT).queryForFirst());

			if(firstInstallEvent != null){
				DateTime installEventDate = new DateTime(firstInstallEvent.getDate());
				DateTime currentDate = new DateTime();
				// Counts whole days only. An install 36 hours ago gives 1 and logs
				// "return_next_day". Anything under 24 hours gives 0 and logs nothing.
				Days diff = Days.daysBetween(installEventDate, currentDate);
				int days = diff.getDays();
				if(days == 1){
					EasyTracker.logEvent("return_next_day");
				} else if(days > 1){
					// For example, an install 5 days ago logs "return_after_two_days" with days =
					// "5".
					EasyTracker.logEvent("return_after_two_days", new MapBuilder().put("days", String.valueOf(days)).build());
				}
			} else {
				// With no install event yet, the install is recorded with its default date, and
				// later calls measure from it.
				InstallEvent event = new InstallEvent(context);
				saveEvent(event);
			}
		} catch (SQLException e) {
			LogUtils.error(this, e);
		}
	}
	
	@Override
	public boolean isNextDay() {
		Integer offset = getInstallEventDaysOffset();
		if(offset != null){
			// A null offset has already been excluded, so the unboxing comparison is safe.
			return offset == 1;
		}
		return false;
	}
	
	@Override
	public boolean isD0() {
		Integer offset = getInstallEventDaysOffset();
		if(offset != null){
			return offset == 0;
		}
		return false;
	}
	
	@Override
	public Integer getInstallEventDaysOffset() {
		InstallEvent installEvent = null;
		try {
			installEvent = InstallEvent.valueOf(OrwellEventDAO.getDao().queryBuilder().where().eq("event_id", Event.INSTALL_EVENT).queryForFirst());
		} catch (SQLException e) {
			LogUtils.error(this, e);
		}
		Integer offset = null;
		if(installEvent != null){
			DateTime installDate = new DateTime(installEvent.getDate());
			offset = Days.daysBetween(installDate, new DateTime()).getDays();		
		}
		return offset;
	}
	
}
