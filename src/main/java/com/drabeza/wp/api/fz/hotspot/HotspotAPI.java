/*
 * Static facade over the hotspot endpoints, built on one HotspotAPI instance created at class
 * load. Most operations come in pairs: a blocking method that returns the parsed response, or null
 * after logging any exception, and an asynchronous method that wraps the caller's Callback in
 * DefaultCallback. logHotspotSignin and connLog exist only in blocking form, and connLog sends its
 * payload as query parameters instead of a body.
 */
package com.drabeza.wp.api.fz.hotspot;

import com.google.gson.Gson;
import com.drabeza.wp.util.Callback;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.DefaultCallback;
import com.drabeza.wp.api.fz.FreeZoneAPI;
import com.drabeza.wp.api.fz.connlog.ConnectionAttempts;
import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.NearbyHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.ScannedSigninHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.SecurityNearbyHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.SmartAreaRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.UploadHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.CheckDownloadStatusResponse;
import com.drabeza.wp.api.fz.hotspot.bean.response.DownloadHotspotsResponse;
import com.drabeza.wp.api.fz.hotspot.bean.response.NearbyHotspotsResponse;
import com.drabeza.wp.api.fz.hotspot.bean.response.SecurityNearbyHotspotsResponse;
import com.drabeza.wp.api.fz.hotspot.bean.response.SmartAreaResponse;
import com.drabeza.wp.util.LogUtils;

import java.util.UUID;

public class HotspotAPI extends FreeZoneAPI<HotspotServiceAPI> {

    /**
     * Created during class initialization, so setServerUrl must already have been called; the
     * proxy stays bound to whatever serverUrl held at that moment.
     */
    private static final HotspotAPI INSTANCE = new HotspotAPI();

    protected HotspotAPI() {
        super(HotspotServiceAPI.class);
    }

    public static SecurityNearbyHotspotsResponse securityNearby(SecurityNearbyHotspotsRequest req) {
        SecurityNearbyHotspotsResponse ret = null;
        // Network, HTTP and conversion failures all surface as exceptions here. They are logged
        // and swallowed, leaving ret null, so a null return means the call failed, not that the
        // result was empty. Every blocking method below repeats this pattern.
        try {
            ret = INSTANCE.service.securityNearby(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void securityNearby(SecurityNearbyHotspotsRequest req, Callback<SecurityNearbyHotspotsResponse> callback) {
        // Nothing is caught here; the outcome arrives later through DefaultCallback, with a
        // RetrofitError on failure.
        INSTANCE.service.securityNearby(req, new DefaultCallback<>(callback));
    }

    public static NearbyHotspotsResponse geoNearby(NearbyHotspotsRequest req) {
        NearbyHotspotsResponse ret = null;
        try {
            ret = INSTANCE.service.geoNearby(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void geoNearby(NearbyHotspotsRequest req, Callback<NearbyHotspotsResponse> callback) {
        INSTANCE.service.geoNearby(req, new DefaultCallback<>(callback));
    }

    /**
     * The UUID is sent in its string form as the uuid query parameter of a GET request.
     */
    public static CheckDownloadStatusResponse checkDownload(UUID uuid) {
        CheckDownloadStatusResponse ret = null;
        try {
            ret = INSTANCE.service.checkDownload(uuid);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void checkDownload(UUID req, Callback<CheckDownloadStatusResponse> callback) {
        INSTANCE.service.checkDownload(req, new DefaultCallback<>(callback));
    }

    public static DownloadHotspotsResponse download(DownloadHotspotsRequest req) {
        DownloadHotspotsResponse ret = null;
        try {
            ret = INSTANCE.service.download(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void download(DownloadHotspotsRequest req, Callback<DownloadHotspotsResponse> callback) {
        INSTANCE.service.download(req, new DefaultCallback<>(callback));
    }

    /**
     * Returns the bare CommonBean, so callers read isSuccess and getError, while null still means
     * the request itself failed.
     */
    public static CommonBean save(UploadHotspotBeanRequest req) {
        CommonBean ret = null;
        try {
            ret = INSTANCE.service.save(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void save(UploadHotspotBeanRequest req, Callback<CommonBean> callback) {
        INSTANCE.service.save(req, new DefaultCallback<>(callback));
    }

    public static CommonBean logHotspotSignin(ScannedSigninHotspotBeanRequest req) {
        CommonBean ret = null;
        try {
            ret = INSTANCE.service.logHotspotSignin(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static SmartAreaResponse smartArea(SmartAreaRequest req) {
        SmartAreaResponse ret = null;
        try {
            ret = INSTANCE.service.smartArea(req);
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }

    public static void smartArea(SmartAreaRequest req, Callback<SmartAreaResponse> callback) {
        INSTANCE.service.smartArea(req, new DefaultCallback<>(callback));
    }

    public static CommonBean connLog(ConnectionAttempts attempts) {
        CommonBean ret = null;
        try {
            // The attempts are serialized to JSON with a new Gson and sent as the attempts query
            // parameter, and the app's version code goes in the apk parameter, so a large batch
            // lengthens the URL. A failure while reading the version code is caught and logged
            // like a network error.
            ret = INSTANCE.service.connLog(new Gson().toJson(attempts), String.valueOf(FreeZone.getInstance().getVersionCode()));
        } catch (Exception e) {
            LogUtils.error(HotspotAPI.class, e);
        }
        return ret;
    }
}
