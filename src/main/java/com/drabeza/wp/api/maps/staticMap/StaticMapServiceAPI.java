/*
 * Retrofit interface for GET /maps/api/staticmap with center, zoom, size, scale, markers and
 * sensor query parameters. The callback form returns at once, while the blocking form returns the
 * raw Response and sends markers twice.
 */
package com.drabeza.wp.api.maps.staticMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

interface StaticMapServiceAPI {
	
	@GET("/maps/api/staticmap")
	void staticMap(@Query("center") String center, @Query("zoom") Integer zoom, //
			@Query("size") String size, @Query("scale") Integer scale, @Query("markers") String hotspots, //
			@Query("sensor") boolean sensor, final Callback<Response> callback);
	
	@GET("/maps/api/staticmap")
	Response staticMap(@Query("center") String center, @Query("zoom") Integer zoom, //
			@Query("size") String size, @Query("scale") Integer scale, @Query("markers") String hotspots, //
			@Query("markers") String myPosition, @Query("sensor") boolean sensor);
	
}
