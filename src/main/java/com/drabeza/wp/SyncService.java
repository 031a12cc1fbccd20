/*
 * Runs the app's background sync: a bound Android service hands the system the binder of one
 * shared sync adapter. Each sync looks up the current location and, if one is found and the
 * Wi-Fi-only download preference allows it, builds a hotspot package for that spot. A listener on
 * the package factory then deletes the package objects queued in preferences from S3 and records
 * an update event. A separate thread sends any locally queued hotspots. Last, stored sign-in
 * reports are uploaded for the saved user id.
 */
package com.drabeza.wp;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.UpdatePackageEvent;
import com.drabeza.wp.api.aws.DeleteException;
import com.drabeza.wp.api.aws.S3Manager;
import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.ScannedSigninHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.UploadHotspotBeanRequest;
import com.drabeza.wp.bo.HotspotPackageFactory;
import com.drabeza.wp.bo.HotspotPackageFactoryListener;
import com.drabeza.wp.bo.HotspotPackageFactoryStatus;
import com.drabeza.wp.bo.locator.DefaultBackgroundConfig;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.db.dao.ReportHotspotSigninDAO;
import com.drabeza.wp.db.dao.UploadHotspotDAO;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SyncService extends Service {

    /**
     * Shared by every instance of this service, so each bind returns the binder of the same
     * adapter. It is created once in onCreate.
     */
    private static SyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // The null check runs under the lock so that only one adapter is ever built, even if two
        // creations overlap.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {

        // Relies on onCreate having run before onBind, which leaves sSyncAdapter non-null.
        return sSyncAdapter.getSyncAdapterBinder();
    }

    public static class SyncAdapter extends AbstractThreadedSyncAdapter {

        private Context context;

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            this.context = context;
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {

            LogUtils.debug(this, "onPerformSync - Begin");

            // Points the sync thread's context class loader at the app's loader, so code that
            // resolves classes through it can find app classes.
            ClassLoader tccl = getContext().getClassLoader();
            Thread.currentThread().setContextClassLoader(tccl);

            DefaultBackgroundConfig defaultBackgroundConfig = new DefaultBackgroundConfig(getContext());
            Locator locator = new Locator(getContext(), defaultBackgroundConfig.itCanUseGps()
                    .setTimeoutInMillis(getContext().getResources().getInteger(R.integer.locator_retrieve_location_timeout)));
            // Can return null, for example when no fix arrives within the resource timeout; the
            // download branch below is then skipped.
            Location location = locator.discoverCurrentLocation();

            Boolean isDownloadPassOnlyWifiConnection = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_DOWNLOAD_PASSWORDS_IN_WIFI", false);
            // Download is allowed unless the preference asks for Wi-Fi only and Wi-Fi is down.
            // Example: preference true and not connected gives false, which also skips the
            // queued-hotspot upload. The sign-in upload still runs.
            boolean canDownloadPassword = true;
            if (isDownloadPassOnlyWifiConnection && !WifiUtilities.isConnected(context)) {
                canDownloadPassword = false;
            }

            if (location != null && canDownloadPassword) {
                DownloadHotspotsRequest request =
                        new DownloadHotspotsRequest(location.getLatitude(), location.getLongitude(),
                                FreeZone.getInstance().getVersionCode());
                HotspotPackageFactory factory = new HotspotPackageFactory(FreeZone.getInstance(), request);
                // Registered through a static method on the factory class, not on this factory
                // instance.
                HotspotPackageFactory.addHostporyPackageFactoryListener(new HotspotPackageFactoryListener() {

                    @Override
                    public void progress(HotspotPackageFactoryStatus status, double progress, boolean finish, int updatedLines) {
                    }

                    @Override
                    public void finish(Set<String> macsToInvestigate, int updatedLines) {
                        // Cleanup runs before the update event is saved, so the event comes after
                        // the S3 deletions have been tried.
                        cleanUp(macsToInvestigate);
                        new Orwell().saveEvent(new UpdatePackageEvent(context));
                    }
                });
                factory.run();

                // onPerformSync does not wait for this thread, so the upload may still be running
                // after "End" is logged.
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        // Skips the API call when nothing is queued.
                        if (UploadHotspotDAO.count() > 0) {
                            List<SaveHotspotBeanRequest> wrappers = UploadHotspotDAO.getAll();
                            CommonBean hotspotUploadResult = HotspotAPI.save(new UploadHotspotBeanRequest(wrappers
                                    .toArray(new SaveHotspotBeanRequest[wrappers.size()]), FreeZone.getInstance()
                                    .getVersionCode()));

                            // The queue is cleared only after a successful response; on null or
                            // failure the rows stay for the next sync.
                            if (hotspotUploadResult != null && hotspotUploadResult.isSuccess()) {
                                UploadHotspotDAO.clear();
                            }

                        }

                    }
                };

                thread.start();
            }

            sendSigninHotspot();

            LogUtils.debug(this, "onPerformSync - End");

        }

        /**
         * Tries to delete each queued uuid's package from S3. Any failure is logged and the loop
         * goes on, and afterwards the whole set is cleared and saved. A uuid whose delete failed
         * is therefore not tried again.
         */
        private void cleanUp(Set<String> macsToInvestigate) {

            LogUtils.debug(this, String.format("Will execute pending queries to %s macs...", macsToInvestigate.size()));

            S3Manager amazonS3Client = new S3Manager();

            final Set<String> uuids = PreferenceUtils.getUuidsToCleanUp();

            // Iterates over an array copy rather than the set itself.
            String[] uuidsArray = uuids.toArray(new String[uuids.size()]);
            for (String uuid : uuidsArray) {

                try {
                    LogUtils.debug(this, String.format("Removing %s from S3...", uuid));
                    // S3Manager joins dir, File.separator and the name, so uuid "abc" becomes key
                    // "map_cache/abc.pkg" on Android.
                    amazonS3Client.deleteFile("zonagratis", "map_cache", String.format("%s.pkg", uuid));
                } catch (DeleteException e) {
                    LogUtils.error(this, String.format("Error when trying to delete obj: %s", e.getCause()), e);
                } catch (ConcurrentModificationException c) {
                    LogUtils.error(this, String.format("ConcurrentModificationException to delete obj: %s",
                            c.getCause()), c);
                } catch (Exception ex) {
                    LogUtils.error(this, ex.getMessage(), ex);
                }

            }

            // Runs whatever the deletions returned, emptying the stored list.
            uuids.clear();
            PreferenceUtils.updateUuidsToCleanUp(uuids);
        }

        /**
         * Uploads pending sign-in reports in one request. It sends only when the list is non-empty
         * and a user id is stored, and it marks the reports uploaded only on success.
         */
        private void sendSigninHotspot() {
            final String PREFS = "mypref";
            final String userPrefId = "userId";
            final SharedPreferences prefUserId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // A missing key gives null, which fails the isNotBlank check below, so nothing is
            // sent.
            String userId = prefUserId.getString(userPrefId, null);

            List<ReportHotspotSigninModel> listSigninHotspot = ReportHotspotSigninDAO.getListToUpload();
            if (listSigninHotspot != null && listSigninHotspot.size() > 0 && StringUtils.isNotBlank(userId)) {

                ScannedSigninHotspotBeanRequest request = new ScannedSigninHotspotBeanRequest(userId, listSigninHotspot.toArray(new ReportHotspotSigninModel[listSigninHotspot.size()]));
                CommonBean hotspotSigninUploadResult = HotspotAPI.logHotspotSignin(request);

                if (hotspotSigninUploadResult != null && hotspotSigninUploadResult.isSuccess()) {
                    ReportHotspotSigninDAO.updateListHotspotAlreadyUploaded(listSigninHotspot);
                }


            }
        }

    }
}
