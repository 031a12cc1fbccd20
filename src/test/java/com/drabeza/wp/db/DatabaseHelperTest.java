package com.drabeza.wp.db;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.db.model.ScanHistoryModel;
import com.drabeza.wp.entities.HotspotType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeKeepsDownloadedPasswordsAndEmptiesTheScanHistory() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Dao<HotspotModel, String> hotspots = helper.getDao(HotspotModel.class);
        Dao<ScanHistoryModel, String> history = helper.getDao(ScanHistoryModel.class);
        hotspots.create(new HotspotModel("dd:00:00:00:00:01", "kept"));
        history.create(new ScanHistoryModel("dd:00:00:00:00:01", 1L, true, HotspotType.FREEZONE));

        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 4, 5);

        assertEquals("kept", hotspots.queryForId("dd:00:00:00:00:01").getPassword());
        assertEquals(0, history.countOf());
    }
}
