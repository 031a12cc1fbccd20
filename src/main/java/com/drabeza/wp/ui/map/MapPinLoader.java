/*
 * Fetches hotspots for a map rectangle through HotspotAPI.smartArea. setCorners stores the area
 * and signals MAP_PIN_URI, and registerContentObserver listens on that same URI, so each new area
 * reaches the observer supplied by CommonLoader. loadData then turns the current corners into a
 * request carrying the app version code.
 */
package com.drabeza.wp.ui.map;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.request.SmartAreaRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.SmartAreaResponse;
import com.drabeza.wp.entities.MapCorners;
import com.drabeza.wp.ui.common.CommonLoader;
import com.drabeza.wp.util.LogUtils;

/**
 * Loader para carga de pins, usando as coordenadas do mapa
 */
public class MapPinLoader extends CommonLoader<SmartAreaResponse> {

    public static final Uri MAP_PIN_URI = Uri.parse("content://com.drabeza.wp/MapPin");

    /**
     * Stays null until setCorners is called; loadData returns null while it is.
     */
    MapCorners corners;

    public MapPinLoader(Context context) {
        super(context);
    }

    public void setCorners(MapCorners corners) {
        this.corners = corners;
        getContext().getContentResolver().notifyChange(MAP_PIN_URI, null);
    }

    @Override
    protected SmartAreaResponse loadData() {
        SmartAreaResponse smartAreaResponse = null;

        if (this.corners != null) {
            LogUtils.debug(this, "Corners: " +  corners);
            final SmartAreaRequest smartRequest = new SmartAreaRequest();
            smartRequest.setLowerLeftLat(corners.getBottomLeftLat());
            smartRequest.setLowerLeftLon(corners.getBottomLeftLon());
            smartRequest.setUpperRightLat(corners.getTopRightLat());
            smartRequest.setUpperRightLon(corners.getTopRightLon());
            smartRequest.setApk(FreeZone.getInstance().getVersionCode());
            // Blocking remote call on the loader's loading path; its response is returned
            // unchanged.
            smartAreaResponse = HotspotAPI.smartArea(smartRequest);
        }
        return smartAreaResponse;
    }

    @Override
    protected void registerContentObserver(SmartAreaResponse data, ContentObserver observer) {
        // notifyForDescendants is false, so only changes signalled for exactly this URI reach the
        // observer.
        getContext().getContentResolver().registerContentObserver(MapPinLoader.MAP_PIN_URI, false, observer);
    }

    @Override
    public void release(SmartAreaResponse data) {

    }
}
