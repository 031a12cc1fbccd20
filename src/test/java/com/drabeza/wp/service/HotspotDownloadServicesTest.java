package com.drabeza.wp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.aws.zonagratis.S3FileAPI;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;
import com.drabeza.wp.bo.HotspotPackageFactory;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.preference.LocalCache;
import com.drabeza.wp.preference.PreferenceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import localserver.FreeZoneRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two downloads of hotspot passwords, against the local server: the package of the area
 * (HotspotPackageFactory run by the silence service) and the nearby passwords. The database
 * outlives each test, so each test looks at hotspots of its own city.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotDownloadServicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void thePackageOfTheAreaIsStoredAndTheBucketCleanedUp() throws Exception {
        UUID leftover = HotspotAPI.download(new DownloadHotspotsRequest(-23.55, -46.64, 1)).getUuid();
        PreferenceUtils.updateUuidsToCleanUp(new HashSet<String>(Collections.singleton(leftover.toString())));

        Service service = startPackageService(-23.55, -46.64);

        assertEquals("cafe2014", HotspotDAO.getPassword("00:1a:2b:3c:4d:01"));
        assertEquals("livros123", HotspotDAO.getPassword("00:1a:2b:3c:4d:02"));
        assertEquals("paodequeijo", HotspotDAO.getPassword("00:1a:2b:3c:4d:03"));
        assertEquals("hospede99", HotspotDAO.getPassword("00:1a:2b:3c:4d:04"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(PreferenceUtils.getUuidsToCleanUp().isEmpty());
        assertNull(S3FileAPI.downloadHotspotPackageFile(leftover));

        // fresh package, same place: no new download, and the factory is free for the next one
        new HotspotPackageFactory(FreeZone.getInstance(), new DownloadHotspotsRequest(-23.55, -46.64, 1)).run();
        assertFalse(HotspotPackageFactory.RUNNING.get());
    }

    /** A position off the globe: the server's build fails; the next try waits, the service still ends. */
    @Test
    public void aFailedPackagePutsTheNextTryOff() throws Exception {
        long now = System.currentTimeMillis();
        Service service = startPackageService(95, -46.64);

        assertTrue(shadowOf(service).isStoppedBySelf());
        Map<?, ?> update = LocalCache.get().peekField("HOTSPOT_FACTORY_LAST_UPDATE", Map.class, null);
        assertTrue(((Number) update.get("lastUpdate")).longValue() > now);
    }

    @Test
    public void nearbyPasswordsAreStored() throws Exception {
        startNearbyService(-22.97, -43.18);
        assertEquals("praia2014", HotspotDAO.getPassword("00:1a:2b:3c:4d:08"));
    }

    @Test
    public void nothingIsStoredWhenTheServerFails() throws Exception {
        FreeZoneRoutes.setTemporarilyDown(true);
        try {
            startNearbyService(-25.43, -49.27);
        } finally {
            FreeZoneRoutes.setTemporarilyDown(false);
        }
        assertNull(HotspotDAO.getPassword("00:1a:2b:3c:4d:09"));
    }

    private static Service startPackageService(double lat, double lon) throws InterruptedException {
        Intent intent = new Intent(FreeZone.getInstance(), DownloadHotspotPackageSilenceService.class)
                .putExtra(DownloadHotspotPackageSilenceService.EXTRA_LAT, lat)
                .putExtra(DownloadHotspotPackageSilenceService.EXTRA_LON, lon);
        final Service service = Robolectric.buildService(DownloadHotspotPackageSilenceService.class, intent)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Starts the service at that position and waits for the end of the thread it starts. */
    private static void startNearbyService(double lat, double lon) throws InterruptedException {
        LocationManager manager = (LocationManager) FreeZone.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(DownloadHotspotNearbyService.class).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }
}
