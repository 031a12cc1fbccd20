package com.drabeza.wp.api.aws.zonagratis;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.aws.S3API;
import com.drabeza.wp.api.fz.DefaultCallback;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;
import com.drabeza.wp.util.LogUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import retrofit.RetrofitError;
import retrofit.client.ApacheClient;
import retrofit.client.Response;

/**
 * Singleton wrapper over the S3 file endpoints. pandaService is a second client with its own
 * connection and socket timeouts, used only for the connectivity check.
 */
public class S3FileAPI extends S3API<S3FileServiceAPI> {

	/**
	 * Must be declared before INSTANCE, because the constructor reads it during static
	 * initialisation.
	 */
	private static final FreeZone context = FreeZone.getInstance();
	private static final S3FileAPI INSTANCE = new S3FileAPI();
	private final String pandaContent = context.getString(R.string.aws_s3_panda_test);
	private final S3FileServiceAPI pandaService;

	protected S3FileAPI() {
		super(S3FileServiceAPI.class);
		// Panda test usa um http client com timeouts proprios
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters,
				context.getResources().getInteger(R.integer.aws_s3_panda_test_conn_timeout_millis)
		);
		HttpConnectionParams.setSoTimeout(
				httpParameters,
				context.getResources().getInteger(R.integer.aws_s3_panda_test_socket_timeout_millis)
		);

		pandaService = getNewRestBuilder()
				.setClient(new ApacheClient(new DefaultHttpClient(httpParameters)))
				.build()
				.create(clazz);
	}

	/**
	 * Blocking connectivity check. The first value tells whether the file could be fetched, the
	 * second whether its content matched the expected resource string. Any failure yields FALSE,
	 * FALSE.
	 */
	public static CheckHttpTestResult pandaTest() {
		CheckHttpTestResult result;
		try {
			// Se conseguiu efetuar acesso, verifique o conteudo do arquivo
			result = new CheckHttpTestResult(Boolean.TRUE,
					INSTANCE.validatePandaContent(INSTANCE.pandaService.pandaTest()));
		} catch (Exception ex) {
			LogUtils.debug(S3FileAPI.class, "Panda Test failed!");
			// Se nao foi possivel acesso, retorna resultado negativo
			result = new CheckHttpTestResult(Boolean.FALSE, Boolean.FALSE);
		}
		return result;
	}

	/**
	 * Asynchronous form of the check. A failure passes the Retrofit error to the callback along
	 * with FALSE, FALSE.
	 */
	public static void pandaTest(final Callback<CheckHttpTestResult> callback) {
		INSTANCE.pandaService.pandaTest(new retrofit.Callback<String>() {
			@Override
			public void success(String s, Response response) {
				callback.callback(
						new CheckHttpTestResult(
								Boolean.TRUE,
								INSTANCE.validatePandaContent(s)),
						null);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				callback.callback(new CheckHttpTestResult(Boolean.FALSE, Boolean.FALSE), retrofitError);
			}
		});
	}

	/**
	 * Compares the content null-safely, so a null body counts as no match.
	 */
	private boolean validatePandaContent(String panda) {
		return StringUtils.equals(panda, INSTANCE.pandaContent);
	}

	/**
	 * Baixa UM arquivo do bucket map_cache
	 * 
	 * @param uuid
	 *          Chave primaria do objeto no s3 (nome do arquivo)
	 * @return Response, ou null em caso de erro
	 */
	public static Response downloadHotspotPackageFile(UUID uuid) {
		// Errors are logged and swallowed, so callers must handle a null return.
		Response r = null;
		try {
			r = INSTANCE.service.downloadHotspotPackageFile(uuid);
		} catch (Exception ex) {
			LogUtils.error(S3FileAPI.class, ex);
		}
		return r;
	}

	/**
	 * Baixa UM arquivo do bucket map_cache
	 * 
	 * @param uuid
	 *          Chave primaria do objeto no s3 (nome do arquivo)
	 * @param callback
	 *          Callback implementation
	 */
	public static void downloadHotspotPackageFile(UUID uuid, Callback<Response> callback) {
		INSTANCE.service.downloadHotspotPackageFile(uuid, new DefaultCallback<Response>(callback));
	}
}
