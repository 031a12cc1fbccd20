/*
 * Holds a local queue of hotspot records waiting to be uploaded. The static methods all act on one
 * eagerly built instance that wraps an ORMLite Dao from DatabaseHelper. save and syncSave store or
 * overwrite records by id, getAll turns every stored row into a SaveHotspotBeanRequest for
 * sending, and clear empties the table afterwards. Every SQL error is logged and swallowed, so
 * count and clear fall back to 0 and getAll falls back to an empty list.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.UploadHotspotModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UploadHotspotDAO {

    private DatabaseHelper helper = new DatabaseHelper(FreeZone.getInstance());

    private static final UploadHotspotDAO INSTANCE = new UploadHotspotDAO();

    private Dao<UploadHotspotModel, String> dao;

    private UploadHotspotDAO() {
        try {
            this.dao = helper.getDao(UploadHotspotModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    /**
     * Return the number of records of the table
     *
     * @return return number of records
     */
    public static long count() {

        // Stays 0 when countOf fails, so a zero result does not prove the table is empty.
        long count = 0;

        try {
            count = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return count;

    }

    /**
     * Save a model
     *
     * @param model model to be saved
     */
    public static void syncSave(UploadHotspotModel model) {
        try {
            // createOrUpdate inserts the model or overwrites the row that has the same id, and it
            // is called directly without a callBatchTasks wrapper.
            INSTANCE.dao.createOrUpdate(model);
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Save a model inside a batch task
     *
     * @param model model to be saved
     */
    public static void save(final UploadHotspotModel model) {

        try {
            // The write runs inside callBatchTasks, and any exception it throws, including one
            // from createOrUpdate, is caught below and logged.
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(model);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }

    }

    public static List<SaveHotspotBeanRequest> getAll() {
        List<SaveHotspotBeanRequest> list = new ArrayList<SaveHotspotBeanRequest>();
        try {
            // A query builder with no where clause returns every row, and nothing is removed here,
            // so the rows stay in the table until clear runs.
            List<UploadHotspotModel> uploadHotspotModels = INSTANCE.dao.queryBuilder().query();

            for (UploadHotspotModel uploadHotspotModel : uploadHotspotModels) {
                // Each row supplies its own request bean through getBeanToUpload. If the query
                // fails, the list stays empty.
                list.add(uploadHotspotModel.getBeanToUpload());
            }

        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return list;
    }

    /**
     * Remove all records of the table
     */
    public static int clear() {

        int rowsDeleted = 0;

        try {

            // With no where clause the delete removes every row. It returns the number of rows
            // deleted, or 0 if the delete fails.
            DeleteBuilder<UploadHotspotModel, String> dBuilder = INSTANCE.dao.deleteBuilder();
            rowsDeleted = dBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return rowsDeleted;

    }

}
