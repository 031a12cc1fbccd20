/*
 * Static entry points for the static-map endpoint. One instance, created when the class loads,
 * holds the Retrofit service. Both methods format the size as width "x" height and the center as
 * lat "," lng before calling it; one call blocks and the other is asynchronous.
 */
package com.drabeza.wp.api.maps.staticMap;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.api.fz.DefaultCallback;
import com.drabeza.wp.api.maps.MapsAPI;
import com.drabeza.wp.util.LogUtils;

import retrofit.client.Response;

public class StaticMapAPI extends MapsAPI<StaticMapServiceAPI> {
	
	private static final StaticMapAPI INSTANCE = new StaticMapAPI();

	protected StaticMapAPI() {
		super(StaticMapServiceAPI.class);
	}

	/**
	 * Blocking form: any exception is logged and null is returned. For example, width 400 and
	 * height 300 give size "400x300", and lat -23.5 with lng -46.6 give center "-23.5,-46.6".
	 * userPosition is sent as a second markers parameter.
	 */
	public static Response staticMap(double lat, double lng, int width, int height, Integer zoom, Integer scale, String markers, String userPosition, boolean sensor) {
		Response r = null;
		try {
			String xSize = 	new StringBuilder(String.valueOf(width)).append("x").append(String.valueOf(height)).toString();
			String latitudeLongitude = new StringBuilder(String.valueOf(lat)).append(",").append(String.valueOf(lng)).toString();
			r = INSTANCE.service.staticMap(latitudeLongitude, zoom, xSize, scale, markers, userPosition, sensor);
		} catch (Exception e) {
			LogUtils.error(StaticMapAPI.class, e);
		}
		return r;
	}
	
	public static void staticMap(double lat, double lng, int width, int height, Integer zoom, Integer scale, String markers, boolean sensor, Callback<Response> callback) {
		String xSize = 	new StringBuilder(String.valueOf(width)).append("x").append(String.valueOf(height)).toString();
		String latitudeLongitude = new StringBuilder(String.valueOf(lat)).append(",").append(String.valueOf(lng)).toString();
		INSTANCE.service.staticMap(latitudeLongitude, zoom, xSize, scale, markers, sensor, new DefaultCallback(callback));	
	}
}
