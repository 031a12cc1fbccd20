package com.drabeza.orwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.drabeza.orwell.event.AvailableNotificationEvent;
import com.drabeza.orwell.event.Event;
import com.drabeza.orwell.event.UpdatePackageEvent;
import com.drabeza.wp.db.dao.OrwellEventDAO;

import java.util.Date;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrwellTest {

    private final Dao<Event, Long> dao = OrwellEventDAO.getDao();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The event DAO keeps one database for the whole test run, so no test sees another's events.
     */
    @Before
    @After
    public void forgetEvents() throws Exception {
        dao.deleteBuilder().delete();
    }

    @Test
    public void installIsRecordedOnceAndDaysCountFromIt() throws Exception {
        Orwell orwell = new Orwell();
        assertEquals(null, orwell.getInstallEventDaysOffset());
        orwell.logReturnDaysOffset(context);
        assertTrue(orwell.isD0());
        assertFalse(orwell.isNextDay());

        Event install = dao.queryBuilder().where().eq("event_id", Event.INSTALL_EVENT).queryForFirst();
        install.setDate(new DateTime().minusDays(1).toDate());
        dao.update(install);
        orwell.logReturnDaysOffset(context);

        assertEquals(1, dao.queryBuilder().where().eq("event_id", Event.INSTALL_EVENT).countOf());
        assertTrue(orwell.isNextDay());
        assertFalse(orwell.isD0());
    }

    @Test
    public void installTimeKeptInSettingsMovesToTheDatabase() throws Exception {
        long installed = new DateTime().minusDays(3).getMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ORWELL_INSTALL_EVENT", installed).commit();

        new Orwell().migrateEvents(context);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("ORWELL_INSTALL_EVENT"));
        assertEquals(Integer.valueOf(3), new Orwell().getInstallEventDaysOffset());
        assertEquals(new Date(installed), dao.queryForAll().get(0).getDate());
    }

    @Test
    public void lastAvailableNotificationIsTheNewestOfItsKind() throws Exception {
        OrwellNotification orwell = new OrwellNotification();
        assertEquals(null, orwell.getTimeLastAvailableNotification());
        Date older = new DateTime().minusHours(5).toDate();
        Date newer = new DateTime().minusHours(1).toDate();
        saveAt(new AvailableNotificationEvent(context), older);
        saveAt(new AvailableNotificationEvent(context), newer);
        saveAt(new UpdatePackageEvent(context), new Date());

        assertEquals(Long.valueOf(newer.getTime()), orwell.getTimeLastAvailableNotification());
    }

    private void saveAt(Event event, Date date) {
        event.setDate(date);
        new Orwell().saveEvent(event);
    }
}
