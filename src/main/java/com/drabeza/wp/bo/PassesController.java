/*
 * Turns Wi-Fi scan results and cached passes into grouped VisualPass entries for display, and
 * moves passes between the local cache and the server. Scan results become empty passes owned by
 * the logged-in user and are grouped by SSID under a shared random group id.
 * convertPassesIntoVisualPasses then folds each group into one VisualPass, and defineNetworkStatus
 * fills in signal, connection and security from the scan. Edits go into CachedPasses flagged for
 * upload; uploadPasses sends the flagged ones as JSON and clears the flag on success, while
 * retrieveNearbyPasses merges server passes into the same cache. sync runs login, upload and fetch
 * in that order.
 */
package com.drabeza.wp.bo;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.common.WifiConnectionState;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.server.to.Action;
import com.drabeza.wp.data.bean.server.from.NearbyPassesResult;
import com.drabeza.wp.data.bean.server.from.PassResult;
import com.drabeza.wp.data.bean.server.from.SharedType;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.data.handling.CachedPasses;
import com.drabeza.wp.data.handling.WifiPassLocalData;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.util.Callback;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;

public class PassesController {
	
	/**
	 * Selects which visual passes extractVisualPassesFromScanList keeps, judged by whether the
	 * cache already holds a pass for their MACs.
	 */
	public enum Filter{
		ONLY_MY_PASSES,
		ONLY_PASSES_THAT_I_DONT_HAVE_YET;		
	}		
	
	/**
	 * One permit, so only one retrieveNearbyPasses call talks to the server and writes the cache
	 * at a time; other callers block in acquire.
	 */
	private final Semaphore sync = new Semaphore(1);
	
	private final static Gson GSON = new Gson();
	
	/**
	 * Gives Gson the list's element type, so the list is serialized as a JSON array of Pass.
	 */
	private final static Type PASS_LIST_GSON_TYPE = new TypeToken<List<Pass>>(){}.getType(); 

	
	private final CachedPasses cachedPassesData;
	
	public PassesController(WifiPassLocalData localData) {		
		this.cachedPassesData = localData.getCachedPasses();
	}

    /**
     * Builds one VisualPass for the given scan result plus every other visible access point with a
     * different BSSID but the same filtered SSID, all under one fresh group id so they fold into a
     * single entry. Scan results are read again from WifiManager rather than passed in. Example:
     * two routers broadcasting the same SSID give a pass list of two and one VisualPass built from
     * both. Returns null only if the conversion yields nothing.
     */
    public VisualPass createVisualPass(Context context, ScanResult sr) {
        List<Pass> passesConverted = new ArrayList(10);
        Pass pass = WifiPass.getInstance().getPassesController().createEmptyPass(sr);
        String randomGroupId = UUID.randomUUID().toString();
        // Replaces the random group id that createEmptyPass assigned, so the neighbours added
        // below can share it.
        pass.setGroup_id(randomGroupId);

        passesConverted.add(pass);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                // Compares filtered SSIDs here, whereas groupPassesBySsid groups on the raw SSID.
                if (!scanResult.BSSID.equals(sr.BSSID) && WifiUtilities.filterSsid(sr).equals(WifiUtilities.filterSsid(scanResult))) {
                    Pass tempPass = WifiPass.getInstance().getPassesController().createEmptyPass(scanResult);
                    tempPass.setGroup_id(randomGroupId);
                    passesConverted.add(tempPass);
                }

            }
        }
        List<VisualPass> listVisualPass = convertPassesIntoVisualPasses(passesConverted.toArray(new Pass[passesConverted.size()]));

        if(listVisualPass == null || listVisualPass.size() == 0) {
            return null;
        } else {
            return listVisualPass.iterator().next();
        }
    }

    /**
     * Groups by exact raw SSID and drops results missing an SSID or BSSID. Each kept result
     * becomes an unsaved empty pass through createEmptyPass.
     */
    private Map<String, List<Pass>> groupPassesBySsid(List<ScanResult> listScanResults) {
        Map<String, List<Pass>> groupedScanList = new HashMap<String, List<Pass>>(listScanResults.size());
        for (ScanResult scanResult : listScanResults) {
            if (scanResult.SSID != null && scanResult.BSSID != null) {
                if (!groupedScanList.containsKey(scanResult.SSID)) {
                    groupedScanList.put(scanResult.SSID, new ArrayList(1));
                }
                groupedScanList.get(scanResult.SSID).add(createEmptyPass(scanResult));
            }
        }
        return groupedScanList;
    }

    /**
     * Gives each SSID group one new random group id and flattens the groups into a single list.
     * The order follows HashMap iteration, so it is unspecified, and the scan list is used only to
     * size the result.
     */
    private List<Pass> setSameGroupId(List<ScanResult> listScanResults, Map<String, List<Pass>> groupedScanList) {
        List<Pass> result = new ArrayList<Pass>(listScanResults.size());

        for (List<Pass> list : groupedScanList.values()) {
            String randomGroupId = UUID.randomUUID().toString();
            for (Pass pass : list) {
                pass.setGroup_id(randomGroupId);
                result.add(pass);
            }
        }

        return result;
    }
	
	/**
	 * Fills display status from the scan list for each visual pass, and marks every pass in range
	 * because it came from a scan. The connection state is CONNECTED only when WifiUtilities
	 * reports a connection to one of its MACs.
	 */
	public void defineNetworkStatus(Context context, List<ScanResult> listScanResults, List<VisualPass> listVisualPasses) {
		for (VisualPass visualPass : listVisualPasses) {
			ScanResult scanResult = PassUtils.searchScanResult(listScanResults, visualPass.getMacs());
			visualPass.setSignalLevel(WifiUtilities.calculateSignalLevel(scanResult));
            visualPass.setInRange(true);
			if(WifiUtilities.isConnected(context, visualPass.getMacs())) {
				visualPass.setWifiConnectionState(WifiConnectionState.CONNECTED);
			} else {
				visualPass.setWifiConnectionState(WifiConnectionState.IN_RANGE);
			}
			
			// Maps the engine's security types down to two UI values: anything other than OPEN
			// counts as SECURED.
			com.drabeza.wp.wifiengine.WifiSecurity networkSecurity = WifiUtilities.getNetworkSecurity(scanResult);
			if(networkSecurity != com.drabeza.wp.wifiengine.WifiSecurity.OPEN) {
				visualPass.setWifiSecurity(WifiSecurity.SECURED);
			} else {
				visualPass.setWifiSecurity(WifiSecurity.OPEN);
			}			
		}		
	}
	
	/**
	 * Groups passes by group id, keeping first-seen order through the LinkedHashMap, and skips
	 * null and removed passes. Passes with a null group id share one group under the null key.
	 * Example: passes A(g1), B(g2), C(g1) give two VisualPasses, g1 from A and C, then g2 from B.
	 */
	public List<VisualPass> convertPassesIntoVisualPasses(Pass... passes) {
		Map<String, List<Pass>> passesGroupedById = new LinkedHashMap<String, List<Pass>>(passes.length);
		for(Pass pass:passes) {
			if (pass != null && !pass.isIs_removed()) {
				if (!passesGroupedById.containsKey(pass.getGroup_id())) {
					passesGroupedById.put(pass.getGroup_id(), new ArrayList<Pass>(1));
				}
				passesGroupedById.get(pass.getGroup_id()).add(pass);
			}
		}

		
		List<VisualPass> listVisualPasses = new ArrayList<VisualPass>(passes.length);
		for(List<Pass> listPasses:passesGroupedById.values()) {
			VisualPass visualPass = VisualPass.createFromPasses(listPasses.toArray(new Pass[listPasses.size()]));
			
			// The created flag comes from the cache, looked up by the group's MACs.
			visualPass.setCreated(WifiPass.getInstance().getLocalData().getCachedPasses().isCreatedPass(visualPass.getMacs()));
			listVisualPasses.add(visualPass);
		}
		
		return listVisualPasses;
	}			
	
	/**
	 * Returns an empty list for a null or empty scan list. Otherwise it groups the scan by SSID,
	 * converts the groups, and keeps each visual pass whose cache membership matches the filter. A
	 * null filter keeps none, because both tests fail. Status is filled in only for the kept
	 * passes.
	 */
	public List<VisualPass> extractVisualPassesFromScanList(Context context, Filter filter, List<ScanResult> listScanResults) {
		List<VisualPass> listVisualPasses = new ArrayList<VisualPass>(0);

        if(listScanResults != null && listScanResults.size() > 0) {
            Map<String, List<Pass>> groupedScanList = groupPassesBySsid(listScanResults);
            List<Pass> passesConverted = setSameGroupId(listScanResults, groupedScanList);

            List<VisualPass> listVisualPass = convertPassesIntoVisualPasses(passesConverted.toArray(new Pass[passesConverted.size()]));
            for (VisualPass visualPass : listVisualPass) {
                // Counts as mine when the cache returns at least one pass for these MACs.
                boolean isMyPass = (WifiPass.getInstance().getLocalData().getCachedPasses().getPasses(visualPass.getMacs()).size() > 0);

                boolean showPass = (filter == Filter.ONLY_MY_PASSES && isMyPass) || (filter == Filter.ONLY_PASSES_THAT_I_DONT_HAVE_YET && !isMyPass);
                if (showPass) {
                    listVisualPasses.add(visualPass);
                }
            }

            defineNetworkStatus(context, listScanResults, listVisualPasses);
        }
		
		return listVisualPasses;
	}		

	/**
	 * Sends the user id and best known location to the server and merges the returned passes into
	 * the cache. Without a location fix, both coordinates are Pass.NO_LOCATION. A
	 * ConnectionException yields a result with both flags false; a DBException from the cache
	 * update propagates, and the permit is released either way. An interrupt during acquire throws
	 * before the try, so no permit is released that was not taken.
	 */
	public RetrieveNearbyPassesResult retrieveNearbyPasses() throws InterruptedException, DBException  {
		sync.acquire();
		try {
			User user = WifiPass.getInstance().getUserController().getLoggedUser();

			Location lastBestLocation = WifiPass.getInstance().getBestLocation();
			double lastLatitude = Pass.NO_LOCATION;
			double lastLongitude = Pass.NO_LOCATION;		
			if(lastBestLocation != null) {
				lastLatitude = lastBestLocation.getLatitude();
				lastLongitude = lastBestLocation.getLongitude();		
			}
			
			NearbyPassesResult resultServer = WifiPass.getInstance().getServer().getPassesNearby(user.getId(), lastLatitude, lastLongitude);
			// Success needs a non-null, successful response, and hasResults needs a non-empty
			// passes array; the cache is updated only when both hold.
			RetrieveNearbyPassesResult retrieveResult = new RetrieveNearbyPassesResult(resultServer != null && resultServer.isSuccess(), resultServer != null && resultServer.getPasses() != null &&  resultServer.getPasses().length>0);	
			
			if(resultServer != null && resultServer.getPasses() != null && retrieveResult.isSuccess() && retrieveResult.hasResults()) {
				LogWifiPass.info(this, "Got: "+resultServer.getPasses().length+" passes");
				final Pass[] listReceivedPasses = new Pass[resultServer.getPasses().length];
				PassResult[] passesResults = resultServer.getPasses();
				for(int i=0; i<passesResults.length; i++) {
					PassResult passServer = passesResults[i];
					// Copies each server record field by field into a new Pass at the same index.
					Pass receivedPass = new Pass();
					receivedPass.setOwner_id(passServer.getOwner_uuid());
					receivedPass.setOwner_social_type(SocialType.WP); //FIXME: Tratar outros tipos de SocialUserId
					receivedPass.setMac(passServer.getMac());
					receivedPass.setLast_update(passServer.getLast_update());					
					receivedPass.setIs_removed(passServer.getRemoved());
					receivedPass.setOwner_name(passServer.getOwner_name());
					receivedPass.setGroup_id(passServer.getGroup_id());
					receivedPass.setName(passServer.getNetwork_name());
					receivedPass.setSsid(passServer.getNetwork_ssid());					
					receivedPass.setEncoded_password(passServer.getEncoded_password());
					receivedPass.setShared_as(passServer.getShared_type());
					receivedPass.setLat(passServer.getLat());
					receivedPass.setLon(passServer.getLon());
					receivedPass.setAddress(passServer.getAddress());
					receivedPass.setIconUrl(passServer.getIcon());		
					// Only an explicit TRUE hides the password; null or false leave it visible.
					receivedPass.setHidePassword(Boolean.TRUE.equals(passServer.getHide_password()));

					
					listReceivedPasses[i] = receivedPass;
				}			
				
				// Removal flags also come from the server, so removals reach the cache through
				// this same update.
				cachedPassesData.update(listReceivedPasses);
			}
			
			return retrieveResult;
		} catch (ConnectionException e) {
			return new RetrieveNearbyPassesResult(false, false);
		} finally {
			sync.release();
		}
	}
	
	/**
	 * Saves the passes without touching their need_upload flags and logs the save-success event; a
	 * database failure is logged and swallowed.
	 */
	public void updatePasses(Pass... passes) {
		updatePassesInDatabase(FlurryManager.Event.SAVE_PASS_CHANGES_SUCCESS, passes);		
	}

	public void updatePasses(List<Pass> passes) {
		updatePasses(passes.toArray(new Pass[passes.size()]));
	}

	/**
	 * Logs in to the server, uploads the passes that wait for it, then fetches the passes around;
	 * the result lists both.
	 */
	public SyncResult sync(SherlockFragmentActivity activity) throws ConnectionException, InterruptedException, DBException {
		WifiPass.getInstance().getServer().makeLogin();
		// Read before uploadPasses runs, so the result lists the passes that were pending when
		// sync began.
		List<Pass> passesToUpload = cachedPassesData.getUploadablePasses();
		// A failed upload leaves the passes flagged and does not stop the fetch that follows.
		uploadPasses();
		RetrieveNearbyPassesResult nearby = retrieveNearbyPasses();
		// The visible passes are read after the fetch, so they include what the server just
		// returned.
		return new SyncResult(nearby.isSuccess(), nearby.hasResults(), passesToUpload, cachedPassesData.getVisiblePasses());
	}

	/**
	 * Keeps a friend's passes in the user's passbook.
	 */
	public void collectPasses(FlurryManager.Action action, Pass... passes) {
		// Logs the pass count as text alongside the action before saving.
		FlurryManager.logEvent(FlurryManager.Event.COLLECT_EXECUTED, action, String.valueOf(passes.length));
		// Passes COLLECT_EXECUTED as the success event, so a successful save logs it a second
		// time.
		updatePassesInDatabase(FlurryManager.Event.COLLECT_EXECUTED, passes);
	}

	/**
	 * Marks the passes as removed; with upload the server hears of it at once.
	 */
	public void markRemovedPass(boolean upload, Pass... passes) {
		for (Pass pass : passes) {
			pass.setIs_removed(true);
		}
		// Passes no callback and no action, so only the save event is logged.
		update(upload, null, null, passes);
	}

	/**
	 * Stores the changed passes for upload, at once when uploadNow; the callback hears whether
	 * they were stored.
	 */
	public void update(boolean uploadNow, Callback<Boolean> callback, FlurryManager.Action action, Pass... passes) {
		for (Pass pass : passes) {
			// Set before saving, so the cache stores the passes as pending; uploadPasses clears
			// the flag only after the server accepts them.
			pass.setNeed_upload(true);
		}
		if (action != null) {
			FlurryManager.logEvent(FlurryManager.Event.UPDATE_PASS_BEGINS, action, String.valueOf(passes.length));
		}
		boolean stored = updatePassesInDatabase(FlurryManager.Event.SAVE_PASS_CHANGES_SUCCESS, passes);
		if (uploadNow) {
			// Runs on a new thread, so the callback below fires before the upload finishes.
			uploadPassesInThread();
		}
		if (callback != null) {
			// Reports the database result on the caller's thread, with null as the second
			// argument.
			callback.callback(stored, null);
		}
	}

	/**
	 * Delegates to the user controller; this class keeps no friend state.
	 */
	public void notifyFriendsInThread(SherlockFragmentActivity activity, String networkName, Action action, String... macs) {
		WifiPass.getInstance().getUserController().notifyFriendsInThread(activity, networkName, action, macs);
	}
	
	/**
	 * A DBException is logged and counted as a failure event instead of being thrown, and false is
	 * returned; a null array does nothing.
	 */
	private boolean updatePassesInDatabase(FlurryManager.Event event, Pass... passes) {
		if(passes != null) {
			try {
				cachedPassesData.update(passes);
				
				FlurryManager.logEvent(event);		
			} catch (DBException e) {
				LogWifiPass.error(this, String.format("Error to update passes: %s",passes), e);
				FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_CHANGES_FAILED);				
				return false;
			}
		}		
		// Also returns true when passes is null, since nothing was attempted.
		return true;
	}
	
	/**
	 * Builds an unsaved pass for a scanned access point. It is owned by the logged-in user under
	 * the WP social type, private, not removed, pending upload and has last_update 0. Name and
	 * SSID both take the raw SSID. The random group id makes the pass its own group unless the
	 * caller replaces it.
	 */
	public Pass createEmptyPass(ScanResult scanResult) {
		User user = WifiPass.getInstance().getUserController().getLoggedUser();
		Pass pass = new Pass();
		pass.setLast_update(0L);	
		pass.setOwner_id(user.getId());
		pass.setOwner_social_type(SocialType.WP);
		pass.setOwner_name(user.full_name);
		pass.setName(scanResult.SSID);
		pass.setMac(scanResult.BSSID);
		pass.setSsid(scanResult.SSID);
		pass.setNeed_upload(true);
		pass.setIs_removed(false);
		pass.setShared_as(SharedType.PRIVATE);
        pass.setGroup_id(UUID.randomUUID().toString());
		return pass;
	}
	
	/**
	 * A null or empty BSSID returns false without a cache lookup.
	 */
	public boolean isPassPresentInDatabase(ScanResult scanResult) {
		String bssid = scanResult.BSSID;
		return !StringUtils.isEmpty(bssid) && WifiPass.getInstance().getLocalData().getCachedPasses().isCreatedPass(bssid);
	}

    /**
     * Expects the list already sorted by ascending distance with distances set, as
     * sortListVisualPassByDistance leaves it. The nearby separator is added at the first pass
     * within 1000 meters and the others separator at the first pass beyond that, after which the
     * loop stops. Example: distances 200, 800, 3000 add the nearby separator at index 0 and the
     * others separator where the 3000 pass is reached.
     */
    public void addSeparatorByDistance(List<VisualPass> listVisualPass) {
        boolean flagNearbyAdded = false;

        for(int i=0; i<listVisualPass.size(); i++){
            VisualPass vp = listVisualPass.get(i);

            if(vp.getDistanceFromUser() <= 1000f && !flagNearbyAdded){
                PassUtils.addSeparator(i, WifiPass.getInstance().getString(R.string.separator_my_passes_nearby), listVisualPass);
                flagNearbyAdded = true;
            }else if(vp.getDistanceFromUser() > 1000f){
                PassUtils.addSeparator(i, WifiPass.getInstance().getString(R.string.separator_my_passes_others), listVisualPass);
                break;
            }
        }
    }

    /**
     * Sorts by name, ignoring case; a null list is left alone.
     */
    public void sortListVisualPassByAlphabetic(List<VisualPass> listVisualPass){
        if(listVisualPass != null){
            Collections.sort(listVisualPass, new Comparator<VisualPass>() {
                @Override
                public int compare(VisualPass o1, VisualPass o2) {

                    return o1.getName().compareToIgnoreCase(o2.getName());

                }
            });
        }
    }

    /**
     * Computes distances inside the comparator and stores them on each pass as a side effect.
     * After sorting, the passes that took part in a comparison carry their distance from
     * currentLocation. Nothing happens without both a location and a list.
     */
    public void sortListVisualPassByDistance(final Location currentLocation, List<VisualPass> listVisualPass) {
        if(currentLocation != null && listVisualPass != null){
            Collections.sort(listVisualPass, new Comparator<VisualPass>() {
                @Override
                public int compare(VisualPass vp1, VisualPass vp2) {

                    vp1.setDistanceFromUser(getDistanceBetweenUserAndPoint(
                            currentLocation, vp1.getLat(), vp1.getLon()));
                    vp2.setDistanceFromUser(getDistanceBetweenUserAndPoint(
                            currentLocation, vp2.getLat(), vp2.getLon()));

                    return Float.valueOf(vp1.getDistanceFromUser()).compareTo(
                            Float.valueOf(vp2.getDistanceFromUser()));
                }
            });
        }
    }

    /**
     * Returns the distance in meters, as Location.distanceTo does; the provider string only labels
     * the target location.
     */
    public float getDistanceBetweenUserAndPoint(Location locationA, double pointLat, double pointLong) {
        Location locationB = new Location("LocationTarget");
        locationB.setLatitude(pointLat);
        locationB.setLongitude(pointLong);
        return locationA.distanceTo(locationB);
    }

    public List<VisualPass> getMyPasses() {
        List<Pass> listPasses = cachedPassesData.getMyPasses();
        return convertPassesIntoVisualPasses(listPasses.toArray(new Pass[listPasses.size()]));
    }
    public List<VisualPass> getAllPasses() {
        List<Pass> listPasses = cachedPassesData.getVisiblePasses();
        return convertPassesIntoVisualPasses(listPasses.toArray(new Pass[listPasses.size()]));
    }

    private static final String EMAIL_REGEX = "@.*\\.*$";
    public void extractOwnerNameFromEmail(VisualPass vp) {
        if(vp != null && StringUtils.isNotEmpty(vp.getOwnerName())) {
            vp.setOwnerName(vp.getOwnerName().replaceAll(EMAIL_REGEX, ""));
        }
    }

    /**
     * Starts a new thread on each call, outside the semaphore used by retrieveNearbyPasses.
     */
    public void uploadPassesInThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPasses();
            }
        }).start();
    }
    /**
     * Does nothing without a logged-in user or with no pending passes. The pending list is sent as
     * one JSON array together with the user id and full name. Only when the server accepts it are
     * the flags cleared and the passes written back to the cache. A failed write-back is logged,
     * not thrown.
     */
    public void uploadPasses() {
        User user = WifiPass.getInstance().getUserController().getLoggedUser();
        List<Pass> listPassesToUpload = cachedPassesData.getUploadablePasses();

        if(user != null && listPassesToUpload != null && !listPassesToUpload.isEmpty()) {
            String passesJson = GSON.toJson(listPassesToUpload, PASS_LIST_GSON_TYPE);
            boolean serverUpdated = WifiPass.getInstance().getServer().uploadPasses(passesJson, user.getId(), user.full_name);

            if(serverUpdated){
                for(Pass pass : listPassesToUpload){
                    pass.setNeed_upload(false);
                }
                try {
                    WifiPass.getInstance().getLocalData().getCachedPasses()
                            .update(listPassesToUpload.toArray(new Pass[listPassesToUpload.size()]));
                } catch (DBException e) {
                    LogWifiPass.error(this, e);
                }
            }
        }
    }
}
