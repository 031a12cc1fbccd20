/*
 * Looks up the device's current location once and, if one is found, asks the hotspot API for
 * nearby hotspots and saves any successful result to the local hotspot store. The location lookup,
 * the request and the database write all run in order on one background thread started from
 * onStartCommand. Each start launches its own thread. Nothing is kept between starts.
 */
package com.drabeza.wp.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.request.SecurityNearbyHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.SecurityNearbyHotspotsResponse;
import com.drabeza.wp.bo.locator.DefaultBackgroundConfig;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.db.dao.HotspotDAO;

public class DownloadHotspotNearbyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The locator wait, which can last up to the configured timeout, and the network call run
        // off the main thread that calls onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Locator locator = new Locator(DownloadHotspotNearbyService.this, new DefaultBackgroundConfig(
                        DownloadHotspotNearbyService.this).itCanUseGps().setTimeoutInMillis(getResources()
                        .getInteger(R.integer.locator_retrieve_location_timeout)));
                Location userLocation = locator.discoverCurrentLocation();
                // With no location found, no request is sent and nothing is saved.
                if (userLocation != null) {
                    SecurityNearbyHotspotsRequest securityNearbyHotspotsRequest = new SecurityNearbyHotspotsRequest();
                    securityNearbyHotspotsRequest.setLat(userLocation.getLatitude());
                    securityNearbyHotspotsRequest.setLon(userLocation.getLongitude());
                    securityNearbyHotspotsRequest.setApk(FreeZone.getInstance().getVersionCode());
                    securityNearbyHotspotsRequest.setMaxResult(getResources().getInteger(
                            R.integer.fz_hotspot_security_max_result));
                    SecurityNearbyHotspotsResponse response = HotspotAPI.securityNearby(securityNearbyHotspotsRequest);
                    // A null response or one not marked successful is ignored, so the stored
                    // hotspots stay as they were.
                    if (response != null && response.isSuccess()) {
                        HotspotDAO.saveHotspotBean(response.getHotspots());
                    }
                }
            }
        }).start();
        // Not sticky, so if the process is killed mid-download the system does not restart the
        // service to retry.
        return Service.START_NOT_STICKY;
    }
}
