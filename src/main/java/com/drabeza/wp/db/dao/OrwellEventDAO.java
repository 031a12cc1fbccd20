/*
 * Stores events in an ORMLite table with a Long key, through one shared singleton DAO created when
 * the class loads. save upserts an event inside a batch task and count reports the row count; both
 * log errors instead of throwing. getDao hands out the same Dao, so other code can run its own
 * queries on this table.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabeza.orwell.event.Event;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class OrwellEventDAO {

    private static final OrwellEventDAO INSTANCE = new OrwellEventDAO();

    private Dao<Event, Long> dao;
    private DatabaseHelper helper;

    private OrwellEventDAO() {
        helper = new DatabaseHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(Event.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static Dao<Event, Long> getDao() {
        return INSTANCE.dao;
    }

    public static long count() {
        long result = 0;
        try {
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    public static void save(final Event event) {
        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    // createOrUpdate inserts the event or, if its Long key already exists, updates
                    // that row.
                    INSTANCE.dao.createOrUpdate(event);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static void get() {
    }
}
