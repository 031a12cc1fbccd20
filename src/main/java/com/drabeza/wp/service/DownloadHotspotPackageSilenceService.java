/*
 * Downloads a hotspot package in the background for a latitude and longitude passed in the start
 * intent, without any user interface. Starting the service builds a HotspotPackageFactory and runs
 * it on its own thread. When the factory reports that it has finished, the service deletes the
 * package objects listed in preferences from S3, clears that list and stops itself. The static
 * HotspotPackageFactory.RUNNING flag stops a second download from starting while one is in
 * progress. Destroying the service interrupts the thread and stops the factory.
 */
package com.drabeza.wp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.aws.DeleteException;
import com.drabeza.wp.api.aws.S3Manager;
import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;
import com.drabeza.wp.bo.HotspotPackageFactory;
import com.drabeza.wp.bo.HotspotPackageFactoryListener;
import com.drabeza.wp.bo.HotspotPackageFactoryStatus;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;

import java.util.ConcurrentModificationException;
import java.util.Set;

public class DownloadHotspotPackageSilenceService extends Service {

    /**
     * Intent extra keys for the coordinates. Both must be given, or the start does nothing.
     */
    public final static String EXTRA_LAT = "LAT";
    public final static String EXTRA_LON = "LON";

    /**
     * Kept so onDestroy can interrupt and stop the download that this instance started.
     */
    private Thread currentThread;
    private HotspotPackageFactory packageFactory;

    public DownloadHotspotPackageSilenceService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // RUNNING is static, so it is shared by every instance of the factory. A start request
        // that arrives during a download is logged and dropped.
        if (HotspotPackageFactory.RUNNING.get()) {
            LogUtils.warn(this, "Silence Download Hotspot Package: It is already running... Skipping...");
        } else {
            if (intent != null) {
                // NaN is the default, so a missing extra becomes NaN and fails the check below.
                double lat = intent.getDoubleExtra(EXTRA_LAT, Double.NaN);
                double lon = intent.getDoubleExtra(EXTRA_LON, Double.NaN);
                if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                    DownloadHotspotsRequest downloadRequest = new DownloadHotspotsRequest(lat, lon, FreeZone
                            .getInstance().getVersionCode());
                    packageFactory = new HotspotPackageFactory(FreeZone.getInstance(), downloadRequest);
                    // The listener is registered on the factory class, not on this instance. Its
                    // finish callback is what ends the service. Progress reports are ignored.
                    HotspotPackageFactory.addHostporyPackageFactoryListener(new HotspotPackageFactoryListener() {
                        @Override
                        public void finish(Set<String> insertedMacs, int insertedLines) {
                            cleanUpAndStopSelf(insertedMacs);
                        }

                        @Override
                        public void progress(HotspotPackageFactoryStatus status, double percentage,
                                boolean percentageDetermined, int totalOfLines) {
                            //Nothing to do...
                        }
                    });
                    // The factory is a Runnable and does all its work on this thread.
                    // onStartCommand returns at once.
                    currentThread = new Thread(packageFactory);
                    currentThread.start();
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(this, "Silence Download Hotspot Package: destroying");
        if (currentThread != null) {
            currentThread.interrupt();
        }
        // stop() is called as well as interrupt(), so the factory can end even if it is not
        // blocked in a call that responds to interrupts.
        if (packageFactory != null) {
            packageFactory.stop();
        }
    }

    /**
     * Removes the pending packages from S3, clears the pending list and stops the service
     */
    private void cleanUpAndStopSelf(Set<String> insertedMacs) {
        LogUtils.debug(this, String.format("Will execute pending queries to %s macs...", Integer.valueOf(insertedMacs
                .size())));

        S3Manager s3Manager = new S3Manager();
        Set<String> uuidsToCleanUp = PreferenceUtils.getUuidsToCleanUp();
        // The loop walks an array copy rather than the set itself, which is cleared and saved once
        // the loop ends.
        String[] uuids_array = uuidsToCleanUp.toArray(new String[uuidsToCleanUp.size()]);
        for (String anUuidsToCleanUp : uuids_array) {
            try {
                LogUtils.debug(this, String.format("Removing %s from S3...", anUuidsToCleanUp));
                // Each pending UUID names the object "<uuid>.pkg" under the map_cache path.
                s3Manager
                        .deleteFile("zonagratis", "map_cache", String.format("%s.pkg", anUuidsToCleanUp));
            } catch (DeleteException e) {
                // A failed delete is only logged, and the loop moves on. That UUID is still
                // removed from the pending list below, so it is not retried.
                LogUtils.error(this, String.format("Error when trying to delete obj: %s", e.getCause()), e);
            } catch (ConcurrentModificationException e) {
                LogUtils.error(this, String.format("ConcurrentModificationException to delete obj: %s", e.getCause()),
                        e);
            }
        }
        // The emptied set is written back to preferences, so the next run starts with no pending
        // UUIDs.
        uuidsToCleanUp.clear();
        PreferenceUtils.updateUuidsToCleanUp(uuidsToCleanUp);
        stopSelf();
    }
}
