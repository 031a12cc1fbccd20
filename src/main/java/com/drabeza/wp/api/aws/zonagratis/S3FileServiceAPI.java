/*
 * Declares Retrofit GET endpoints under one path prefix, each in a synchronous form returning the
 * result and a void form reporting through a Callback. S3FileAPI builds its clients from this
 * interface.
 */
package com.drabeza.wp.api.aws.zonagratis;

import java.util.UUID;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * API para acesso a arquivos no S3
 */
interface S3FileServiceAPI {

	@GET("/zonagratis/{fileName}")
	Response getFile(@Path("fileName") String fileName);

	@GET("/zonagratis/{fileName}")
	void getFile(@Path("fileName") String fileName, Callback<Response> callback);

	@GET("/zonagratis/conn2.txt")
	String pandaTest();

	@GET("/zonagratis/conn2.txt")
	void pandaTest(Callback<String> callback);

	/**
	 * Retrofit fills {uuid} from the UUID's string form, matching the key that
	 * S3Manager.deleteFile removes.
	 */
	@GET("/zonagratis/map_cache/{uuid}.pkg")
	Response downloadHotspotPackageFile(@Path("uuid") UUID uuid);

	@GET("/zonagratis/map_cache/{uuid}.pkg")
	void downloadHotspotPackageFile(@Path("uuid") UUID uuid, Callback<Response> callback);
}
