/*
 * Downloads a zipped package of hotspots for a location and stores them in the local database,
 * reporting progress to registered listeners. run asks the server to build a package and polls its
 * status once a second until it is done, fails, or runs out of its retry or time budget. It then
 * streams the zip from S3FileAPI, parses one JSON hotspot per line and saves the hotspots in
 * batches. The static RUNNING flag allows one run at a time and is also the stop signal checked
 * inside both loops. Each constructed instance becomes the current instance, which gates listener
 * registration.
 */
package com.drabeza.wp.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.aws.zonagratis.S3FileAPI;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.DownloadStatus;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.CheckDownloadStatusResponse;
import com.drabeza.wp.api.fz.hotspot.bean.response.DownloadHotspotsResponse;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.entities.PackageUpdate;
import com.drabeza.wp.preference.LocalCache;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.Sleeper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

public class HotspotPackageFactory implements Runnable {
	
	/**
	 * Set by the constructor and never cleared here, so it stays non-null after a run finishes.
	 */
	private static HotspotPackageFactory currentInstance = null;

	/**
	 * run sets this through compareAndSet; it is cleared in finally and by stop. Clearing it ends
	 * the polling and read loops at their next check.
	 */
	public static final AtomicBoolean RUNNING = new AtomicBoolean(false); 
	
	/**
	 * Synchronized list; the notify methods lock it while iterating, so registration from another
	 * thread cannot interleave with a notification.
	 */
	private final static List<HotspotPackageFactoryListener> listeners = Collections.synchronizedList(new ArrayList<HotspotPackageFactoryListener>(2));
	
	/**
	 * Maps lower-case underscore JSON keys onto the camelCase fields of HotspotBean.
	 */
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	
	private final DownloadHotspotsRequest downloadRequest;
	private final Context context;
	
	public HotspotPackageFactory(final Context context, final DownloadHotspotsRequest downloadRequest) {
		this.context = context;
		this.downloadRequest = downloadRequest;
		currentInstance = this;
	}
	
	public static HotspotPackageFactory getCurrentInstance(){
		return currentInstance;
	}
	
	@Override
	public void run() {
		// The request coordinates become a Location so they can be measured against the last
		// stored package location.
		final Location location = new Location("downloadHotspot");
		location.setLatitude(downloadRequest.getLat());
		location.setLongitude(downloadRequest.getLon());
		if (!RUNNING.compareAndSet(false, true)) {
			LogUtils.warn(HotspotPackageFactory.this, "Download hotspot package: It is already running... skipping...");
			return;
		}
		// When the download is skipped, RUNNING is reset and listeners are not notified.
		if(!checkIfNeedExecuteDownloadPackaged(location)){
			LogUtils.warn(HotspotPackageFactory.this, "Download hotspot package: don't need update package!");
			RUNNING.set(false);
			return;
		}
		// The stored time and location are updated before the download, so a failing download
		// still counts as the last update for the next check.
		updateCriteriaToUpdate(location);
		Set<String> insertedMacs = new HashSet<String>();
		final AtomicInteger lines = new AtomicInteger(0);
		boolean resetLastPackageUpdate = false;
		PackageUpdate packageUpdate = new PackageUpdate();
		try {
			LogUtils.debug(HotspotPackageFactory.this, "Download hotspot package: will try only after one week");
			
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FreeZone.getInstance());
			packageUpdate.setLat(downloadRequest.getLat());
			packageUpdate.setLon(downloadRequest.getLon());
			// Saves the request position under this cache key before any network call; if the run
			// fails, the end of run writes a delayed lastUpdate into this same object.
			LocalCache.get().updateField("HOTSPOT_FACTORY_LAST_UPDATE", packageUpdate);
			sharedPref.edit().putBoolean("HOTSPOT_FACTORY_FIRST_TIME", false).commit();
			
			final DownloadHotspotsResponse downloadResponse = HotspotAPI.download(downloadRequest);
			if (downloadResponse == null) {
				LogUtils.error(HotspotPackageFactory.this, "Error when trying to create hotspot package: downloadResponse is null");
				finishListener(insertedMacs, lines.get());
				return;
			}
 
			if (downloadResponse.getUuid() != null) {
				
				// The package uuid is recorded for later cleanup before polling begins.
				Set<String> uuidsToCleanUp = PreferenceUtils.getUuidsToCleanUp();
				uuidsToCleanUp.add(downloadResponse.getUuid().toString());
				PreferenceUtils.updateUuidsToCleanUp(uuidsToCleanUp);
				
				int secondsLeft = context.getResources().getInteger(R.integer.download_hotspot_timeout_in_sec);
				int httpRetry = context.getResources().getInteger(R.integer.download_hotspot_http_retry);

				DownloadStatus status = null;

				final AtomicBoolean firstTime = new AtomicBoolean(true);
				
				// Each waiting pass sleeps one second and spends one unit of secondsLeft, while
				// only null responses spend httpRetry. For example, with a timeout of 30 and 3
				// retries, three null responses end the loop with httpRetry at 0 after three
				// sleeps.
				while (httpRetry > 0 && secondsLeft > 0 && RUNNING.get()) {
					LogUtils.debug(HotspotPackageFactory.this, "Getting download hotspot package status from server...");
					CheckDownloadStatusResponse downloadStatusReponse = null;
					boolean needWait = false;
					try {
						downloadStatusReponse = HotspotAPI.checkDownload(downloadResponse.getUuid());
					} catch (Exception e) {
						LogUtils.warn(HotspotPackageFactory.this, "Error when getting status of hotspot package...", e);
					}
					if (downloadStatusReponse == null) {
						needWait = true;
						httpRetry--;
						LogUtils.warn(HotspotPackageFactory.this, "Error when getting status of hotspot package...");
					} else {
						// Only START and IN_PROGRESS keep polling; any other status ends the loop
						// and is checked against DONE below.
						needWait = (downloadStatusReponse.getStatus() == DownloadStatus.IN_PROGRESS //
								|| downloadStatusReponse.getStatus() == DownloadStatus.START);
						status = downloadStatusReponse.getStatus();
					}
					if (!needWait) {
						break;
					}
					// WAITING with NaN progress is sent once, on the first pass that has to wait.
					if(firstTime.compareAndSet(true, false)){
						progressListener(HotspotPackageFactoryStatus.WAITING, Double.NaN, true, 0);
					}
					LogUtils.debug(HotspotPackageFactory.this, String.format("Waiting server: %s", status));
					Sleeper.sleep(1000);
					secondsLeft--;
				}
				
				// A break on DONE leaves both counters above zero, so any other exit lands here:
				// exhausted budgets, stop, or a final status other than DONE. This path asks for
				// the delayed reset.
				if (httpRetry == 0 || secondsLeft == 0 || status != DownloadStatus.DONE) {
					LogUtils.error(HotspotPackageFactory.this, String.format("Timeout when trying to download hotspot package: %d; status=%s", secondsLeft, status));
					finishListener(insertedMacs, lines.get());
					resetLastPackageUpdate = true;
				} else {

					progressListener(HotspotPackageFactoryStatus.DOWNLOADING, 0, true, 0);
					
					final Response resp = S3FileAPI.downloadHotspotPackageFile(downloadResponse.getUuid());
					final CountingInputStream countingInputStream = new CountingInputStream(resp.getBody().in());
					final ZipInputStream zipInputStream = new ZipInputStream(countingInputStream);
					final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream));
					// Only the first zip entry is read, and the reader decodes it with the
					// platform default charset.
					zipInputStream.getNextEntry();
					// Progress divides the compressed bytes read from the raw body by the body
					// length; for example, 2,500,000 of 10,000,000 bytes gives 0.25, reported as
					// 25 percent.
					final long sizeInBytes = resp.getBody().length();
					
					String hotspotJson = null;
					long current = 0;
					int lastPerc = 0;
					
					List<HotspotModel> hotspotModelList = new ArrayList<HotspotModel>(100);
					do {
						hotspotJson = bufferedReader.readLine();
						// continue jumps to the loop condition, which rejects empty input, so the
						// first empty line ends reading, as does the null from readLine at end of
						// stream.
						if (StringUtils.isEmpty(hotspotJson)) {
							continue;
						}
						lines.incrementAndGet();
						try {
							current = countingInputStream.getByteCount();
							final double progress = ((double)current)/((double)sizeInBytes);
							final int perc = (int)(100*progress);
							// The pending batch is saved and cleared each time the whole percent
							// rises, so batch size follows download progress rather than a fixed
							// count. The current line is parsed after that save and joins the next
							// batch.
							if(perc > lastPerc){
								lastPerc = perc;
								progressListener(HotspotPackageFactoryStatus.DOWNLOADING, progress, true, lines.get());
								HotspotDAO.save(hotspotModelList);
								hotspotModelList.clear();
							}
							HotspotBean hotspotBean = GSON.fromJson(hotspotJson, HotspotBean.class);
							if (hotspotBean != null ) {
								hotspotModelList.add(new HotspotModel(hotspotBean));
								insertedMacs.add(hotspotBean.getMac());
							}
						} catch (Exception e) {
							LogUtils.warn(HotspotPackageFactory.this, String.format("Invalid json: %s", hotspotJson));
						}
					} while (!StringUtils.isEmpty(hotspotJson) && RUNNING.get());
							
					//Salva o restante
					HotspotDAO.save(hotspotModelList);
					hotspotModelList.clear();
					
					LogUtils.info(HotspotPackageFactory.this, String.format("Download hotspot package: read %s lines of hotspots.", lines));
					
					bufferedReader.close();
					zipInputStream.close();
					//countingInputStream has been closed before... no need to close it again...
					
					finishListener(insertedMacs, lines.get());
				}
			} else {
				LogUtils.error(HotspotPackageFactory.this, "Error when trying to create hotspot package: uuid is null");
				finishListener(insertedMacs, lines.get());
			}
		} catch (Exception e) {
			LogUtils.warn(HotspotPackageFactory.this, "Error when trying to get hotspot package.", e);
			finishListener(insertedMacs, lines.get());
			// A failure after at least one line was read does not schedule the delayed reset; only
			// a failure before the first line does.
			if(lines.get() == 0){
				resetLastPackageUpdate = true;
			}
		} finally {
			RUNNING.set(false);
		}
		if(resetLastPackageUpdate){
			// Pushes lastUpdate ahead of the current time by the configured interval. This runs
			// after finally, so RUNNING is already false.
			packageUpdate.setLastUpdate(System.currentTimeMillis() + context.getResources().getInteger(R.integer.download_hotspot_reset_last_interval));
			LocalCache.get().updateField("HOTSPOT_FACTORY_LAST_UPDATE", packageUpdate);
		}
	}
	
	/**
	 * Listeners are accepted once a factory has been created, so that its callers can register
	 * before running it; otherwise false is returned and nothing is registered.
	 */
	public static boolean addHostporyPackageFactoryListener(final HotspotPackageFactoryListener listener) {
		return listener != null && currentInstance != null ? listeners.add(listener) : false;
	}
	
	private static void finishListener(final Set<String> insertedMacs, final int lines) {
		synchronized (listeners) {
			for (HotspotPackageFactoryListener listener : listeners) {
				if(listener != null){
					listener.finish(insertedMacs, lines);
				}
			}
		}
	}
	
	private static void progressListener(final HotspotPackageFactoryStatus status, final double progress, final boolean ongoing, final int processedLines) {
		synchronized (listeners) {
			for (HotspotPackageFactoryListener listener : listeners) {
				if(listener != null){
					listener.progress(status, progress, ongoing, processedLines);
				}
			}
		}
	}
	
	/**
	 * Clearing RUNNING halts a run at its next loop check; listeners are dropped, so that run's
	 * finish call then reaches no one.
	 */
	public void stop(){
		RUNNING.set(false);
		listeners.clear();
	}

	private void updateCriteriaToUpdate(Location location) {
		PreferenceUtils.setLastLocationUpdatePackagePasswords(location);
		PreferenceUtils.setLastTimeUpdatePackagePasswords(System.currentTimeMillis());
	}
	
	private boolean checkIfNeedExecuteDownloadPackaged(Location location) {
		boolean needUpdate = false;
		
		long daysLimitInMiliseconds = context.getResources().getInteger(R.integer.days_limit_to_update_package);
		long lastTime = PreferenceUtils.getLastTimeUpdatePackagePasswords();
		long timePassed = System.currentTimeMillis() - lastTime;

		Location lastLocation = PreferenceUtils.getLastLocationUpdatePackagePasswords();
		// Kilometres from resources times 1000; for example, 5 gives 5000 metres.
		float metersLimit = context.getResources().getInteger(R.integer.km_location_limit_to_update_package)*1000;

		// A download is needed if the device has moved farther than the limit or more time than
		// the limit has passed; it is skipped only when both are within their limits.
		if(lastLocation.distanceTo(location) > metersLimit || timePassed > daysLimitInMiliseconds){
			needUpdate = true;
		}

		return needUpdate;
	}

	
}
