package com.drabeza.wp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Base helper with table rebuild utilities; all SQL errors are logged and swallowed, so callers
 * never see a failure.
 */
public abstract class AbstractDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public AbstractDatabaseHelper(Context context, String dataBaseName, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, dataBaseName, factory, version);

    }

    /**
     * This method will drop and create the specific table. Use this method, if
     * you don't need to persist for higher version.
     *
     * @param table
     *            the entity that references the table
     */
    protected <T, K> void dropAndCreate(Class<T> table) {
        // Whatever the table held is lost; the table always ends up empty with the current schema.
        try {

            Dao<T, K> dao = getDao(table);

            if (dao.isTableExists()) {

                TableUtils.dropTable(connectionSource, table, true);
            }

            TableUtils.createTable(connectionSource, table);

        } catch (SQLException e) {
            LogUtils.error(this, String.format("Can't update the %s database", table.getSimpleName()), e);
        }
    }

    /**
     * This method will drop and create the specific table, but also preserving
     * and restoring the data. Use this method, if you need to persist for
     * higher version. Be carefully, because this method will read all the data
     * from your table and perform a drop and create table instruction.
     *
     * @param table
     *            the entity that references the table
     */
    protected <T, K> void createAndMigrate(Class<T> table) {
        try {

            // Existing rows are kept in memory, the table is rebuilt, and the rows are written
            // back, so memory use grows with the table size.
            Dao<T, K> dao = getDao(table);

            // If the table doesn't exists, we just create.
            if (dao.isTableExists()) {

                // read all data
                List<T> data = dao.queryForAll();

                TableUtils.dropTable(connectionSource, table, true);
                TableUtils.createTable(connectionSource, table);

                // Insert all old data
                for (T t : data) {

                    // createOrUpdate keeps existing ids, so restored rows keep their keys.
                    dao.createOrUpdate(t);
                }

            } else {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (Exception e) {
            // If reading or restoring fails, the table is rebuilt empty so the app still has a
            // usable schema.
            LogUtils.error(this, String.format("Can't update the %s database", table.getSimpleName()), e);

            // Fail safe
            try {

                TableUtils.dropTable(connectionSource, table, true);
                TableUtils.createTable(connectionSource, table);
            } catch (Exception e1) {
                LogUtils.error(this, String.format("FATAL EXCEPTION! Can't update the %s database", table.getSimpleName()), e);
            }
        }
    }

    /**
     * This method will drop all tables related to this database
     */
    protected void dropAllTables(ConnectionSource connectionSource, Class[] tablesClass) {
        // The first failure stops the loop, leaving later tables in place.
        try {

            LogUtils.debug(this, "[DB] Dropping all tables ");

            for (Class table : tablesClass) {

                TableUtils.dropTable(connectionSource, table, true);
            }

        } catch (SQLException e) {
            LogUtils.error(this, "Can't drop tables", e);
        }

    }
}
