/*
 * Loads the previously processed hotspots from HotspotProcessedDAO as the loader's data. It also
 * registers CommonLoader's observer on the processed-hotspot URI so that changes there reach the
 * loader.
 */
package com.drabeza.wp.ui.hotspotList;

import android.content.Context;
import android.database.ContentObserver;

import com.drabeza.wp.db.dao.HotspotProcessedDAO;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.ui.common.CommonLoader;

import java.util.List;

public class HotspotLoader extends CommonLoader<List<Hotspot>> {

    public HotspotLoader(Context context) {
        super(context);
    }

    /**
     * Get the hotspots previously scanned.
     */
    @Override
    protected List<Hotspot> loadData() {
        return HotspotProcessedDAO.getAllAsHotspot(getContext());
    }

    @Override
    public void release(List<Hotspot> list) {
        // Nothing to release
    }

    @Override
    protected void registerContentObserver(List<Hotspot> data, ContentObserver contentObserver) {
        // With notifyForDescendants set to false, only changes reported for exactly this URI reach
        // the observer.
        getContext().getContentResolver().registerContentObserver(HotspotProcessedDAO.HOTSPOT_PROCESSED_URI, false, contentObserver);
    }
}
