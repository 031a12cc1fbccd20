/*
 * Retrofit interface listing the hotspot endpoints, turned into a proxy by FreeZoneAPI. Paired
 * methods share one path: the form that returns a value blocks the calling thread, while the void
 * form with a trailing Callback returns at once and reports later. POST methods send the request
 * object as the body through the adapter's converter, and the two GET paths carry their data in
 * query parameters.
 */
package com.drabeza.wp.api.fz.hotspot;

import com.drabeza.wp.api.fz.CommonBean;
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

import java.util.UUID;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

interface HotspotServiceAPI {

    @POST("/api/hotspot/security/nearby")
    public SecurityNearbyHotspotsResponse securityNearby(@Body SecurityNearbyHotspotsRequest body);

    @POST("/api/hotspot/security/nearby")
    public void securityNearby(@Body SecurityNearbyHotspotsRequest body, Callback<SecurityNearbyHotspotsResponse> callback);

    @POST("/api/hotspot/geo/nearby")
    public NearbyHotspotsResponse geoNearby(@Body NearbyHotspotsRequest body);

    @POST("/api/hotspot/geo/nearby")
    public void geoNearby(@Body NearbyHotspotsRequest body, Callback<NearbyHotspotsResponse> callback);

    /**
     * The UUID is appended to the URL as the uuid parameter in its string form.
     */
    @GET("/api/hotspot/download/check")
    public CheckDownloadStatusResponse checkDownload(@Query("uuid") UUID uuid);

    @GET("/api/hotspot/download/check")
    public void checkDownload(@Query("uuid") UUID uuid, Callback<CheckDownloadStatusResponse> callback);

    @POST("/api/hotspot/download")
    public DownloadHotspotsResponse download(@Body DownloadHotspotsRequest body);

    @POST("/api/hotspot/download")
    public void download(@Body DownloadHotspotsRequest body, Callback<DownloadHotspotsResponse> callback);

    /**
     * Responds with the plain CommonBean, whose success and error fields report the outcome.
     */
    @POST("/api/hotspot/save")
    public CommonBean save(@Body UploadHotspotBeanRequest body);

    /**
     * Declared without public, but interface methods are public anyway, so it behaves like its
     * neighbours.
     */
    @POST("/api/hotspot/save")
    void save(@Body UploadHotspotBeanRequest body, Callback<CommonBean> callback);

    @POST("/api/hotspot/signin/log")
    public CommonBean logHotspotSignin(@Body ScannedSigninHotspotBeanRequest body);

    @POST("/api/hotspot/smart_area")
    public SmartAreaResponse smartArea(@Body SmartAreaRequest body);

    @POST("/api/hotspot/smart_area")
    public void smartArea(@Body SmartAreaRequest body, Callback<SmartAreaResponse> callback);

    /**
     * Unlike the other paths, this one sits under /api/action. Both values travel in the query
     * string, so attempts must already be JSON text, as HotspotAPI.connLog prepares it.
     */
    @GET("/api/action/hotspot/report_conn_attempts")
    public CommonBean connLog(@Query("attempts") String attempts, @Query("apk") String apk);
}
