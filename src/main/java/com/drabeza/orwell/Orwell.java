/*
 * Entry point for locally recorded app events. Install-date and open-count queries go to
 * OrwellInstall and OrwellOpen instances, each created on first use. Every instance, including
 * those helpers, gets its DAO from OrwellEventDAO when it is built. migrateEvents moves an install
 * timestamp kept in default preferences into a stored event row.
 */
package com.drabeza.orwell;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.drabeza.orwell.event.Event;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.db.dao.OrwellEventDAO;
import com.drabeza.wp.util.LogUtils;

import java.util.Date;

public class Orwell {
	private static final String ORWELL_INSTALL_EVENT = "ORWELL_INSTALL_EVENT";
	protected Dao<Event, Long> dao;
	private OrwellInstall install;
	private OrwellOpen open;
	
	public Orwell() {
		dao = OrwellEventDAO.getDao();
	}
	
	public void migrateEvents(Context context){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if(prefs != null){
				if(prefs.contains(ORWELL_INSTALL_EVENT)){
					// The default of 0 is never used, because contains was checked just above.
					long sharedTime = prefs.getLong(ORWELL_INSTALL_EVENT, 0); 
					InstallEvent event = new InstallEvent(context);
					event.setDate(new Date(sharedTime));
					saveEvent(event);
					// The key is removed only after saveEvent returns. If the save throws, the
					// preference stays and the next call retries the migration.
					prefs.edit().remove(ORWELL_INSTALL_EVENT).commit();
				}
			}
		} catch (Exception e) {
			LogUtils.error(Orwell.class, e);
		}
	}

	public long timesOpened(){
		return getOpen().timesOpened();
	}

	public void logReturnDaysOffset(Context context){
		getInstall().logReturnDaysOffset(context);
	}

	public void saveEvent(Event event){
		OrwellEventDAO.save(event);
	}
	
	/**
	 * Lazily creates the delegate, which keeps its own DAO reference.
	 */
	private OrwellInstall getInstall() {
		if(this.install == null){
			this.install = new OrwellInstall();
		}
		return install;
	}
	
	private OrwellOpen getOpen() {
		if(this.open == null){
			this.open = new OrwellOpen();
		}
		return open;
	}
	
	public Long getTimeLastAvailableNotification() {
		// The base class has no notification query and answers 0. OrwellNotification overrides
		// this.
		return 0L;
	}

	public boolean isNextDay() {
		return getInstall().isNextDay();
	}

	public boolean isD0() {
		return getInstall().isD0();
	}

	public Integer getInstallEventDaysOffset(){
		return getInstall().getInstallEventDaysOffset();
	}
}
