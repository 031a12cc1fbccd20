package com.drabeza.wp.db.dao;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseTempHelper;
import com.drabeza.wp.db.model.HotspotProcessedModel;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class HotspotProcessedDAO {

    /**
     * Observers register on this URI; each save method below notifies it after writing.
     */
    public static final Uri HOTSPOT_PROCESSED_URI = Uri.parse("content://com.drabeza.wp/HotspotProcessed");
    private static final HotspotProcessedDAO INSTANCE = new HotspotProcessedDAO();

    private Dao<HotspotProcessedModel, String> dao;
    private DatabaseTempHelper helper;


    private HotspotProcessedDAO() {
        // Uses the temporary database helper, not the main DatabaseHelper the other DAOs use.
        helper = new DatabaseTempHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(HotspotProcessedModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static Long count() {
        Long result = 0l;
        try {
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    /**
     * Save all elements from the hotspot list in the database.
     * Then notify the observers of {@link #HOTSPOT_PROCESSED_URI}.
     *
     * @param hotspotList the list to save
     */
    public static void saveAll(final List<Hotspot> hotspotList) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Hotspot hotspotProcessed : hotspotList) {
                        INSTANCE.dao.createOrUpdate(new HotspotProcessedModel(hotspotProcessed));
                    }
                    // The notification is sent once after the whole list is written, not once per
                    // row.
                    FreeZone.getInstance().getContentResolver().notifyChange(HOTSPOT_PROCESSED_URI, null);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Save specific element in the database.
     * Then notify the observers of {@link #HOTSPOT_PROCESSED_URI}.
     *
     * @param hotspotProcessed the element to save
     */
    public static void save(final HotspotProcessedModel hotspotProcessed) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(hotspotProcessed);
                    FreeZone.getInstance().getContentResolver().notifyChange(HOTSPOT_PROCESSED_URI, null);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Save specific element in the database.
     * Then notify the observers of {@link #HOTSPOT_PROCESSED_URI}.
     *
     * @param hotspot the element to save
     */
    public static void save(final Hotspot hotspot) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(new HotspotProcessedModel(hotspot));
                    FreeZone.getInstance().getContentResolver().notifyChange(HOTSPOT_PROCESSED_URI, null);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Used to retrieve all registers that are saved in the Temporary-Hotspot-Table.
     *
     * @return the list.
     */
    public static List<HotspotProcessedModel> getAll() {
        List<HotspotProcessedModel> result;

        try {
            result = INSTANCE.dao.queryForAll();
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
            // On failure an immutable empty list is returned, so callers must not add to it.
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Used to retrieve all registers that are saved in the Temporary-Hotspot-Table.
     *
     * @param context the context to pass to the {@link HotspotProcessedModel#toHotspot(android.content.Context)}
     * @return the list.
     */
    public static List<Hotspot> getAllAsHotspot(Context context) {
        List<HotspotProcessedModel> elements = getAll();
        List<Hotspot> result = new ArrayList<Hotspot>(elements.size());

        for (HotspotProcessedModel hotspotProcessed : elements) {
            // Each converted Hotspot is built with the supplied context.
            result.add(hotspotProcessed.toHotspot(context));
        }

        return result;
    }

    /**
     * Clean (delete) all the cached hotspots (Processed).
     *
     * @return the total of deleted hotspots.
     */
    public static int clear() {
        int total = 0;

        try {
            DeleteBuilder<HotspotProcessedModel, String> builder = INSTANCE.dao.deleteBuilder();
            // A delete builder with no where clause removes every row in the table.
            total = builder.delete();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return total;
    }

}
