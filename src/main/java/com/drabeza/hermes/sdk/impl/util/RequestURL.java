/*
 * Sends GET, POST and PUT requests and returns the response body as one string. Each method builds
 * an Apache HttpClient request with an Accept: application/json header, runs it on a fresh client
 * from createHttpClient, reads the entity line by line as UTF-8, and joins the lines with no
 * separator. Socket failures, and unknown-host failures whose message names the production host,
 * are turned into HermesServerException. Other I/O failures are only logged and the method returns
 * null, so callers must handle a null result. Calls share no state.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.util.Log;

import com.drabeza.hermes.sdk.exceptions.HermesServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Provides capabilities for doing HTTP requests to Hermes server
 * 
 */
public class RequestURL {

	/**
	 * Seconds, multiplied by 1000 where used, so 15 gives 15,000 ms for both the connect and read
	 * timeouts in doHttpGet.
	 */
	private final static int DEFAULT_TIMEOUT = 15;// Seconds

	/**
	 * Content types that callers pass as HTTPheaderType to doHttpPost and doHttpPut.
	 */
	public static final String URL_JSON_HEADER = "application/json; charset=utf-8";

	public static final String URL_ENCODED_HEADER = "application/x-www-form-urlencoded; charset=utf-8";
	
	public static final String URL_TEXT_PLAIN = "text/plain; charset=UTF-8";
	
	/**
	 * Do a HTTP GET with default timeout interval {@value #DEFAULT_TIMEOUT}
	 * seconds
	 * 
	 * @param url
	 *            request URL
	 * @return raw response from URL
	 * @throws Exception
	 */
	public static String doHttpGet(String url)
			throws Exception {

		return doHttpGet(url, DEFAULT_TIMEOUT);
	}

	/**
	 * Do a HTTP GET
	 * 
	 * @param url
	 *            request URL
	 * @param timeoutInSec
	 *            timeout to wait for a response
	 * @return raw response from URL
	 * @throws HermesServerException
	 */
	public static String doHttpGet(String url, Integer timeoutInSec)
			throws HermesServerException {

		StringBuilder resp = new StringBuilder(80);
		String respStr = null;
		BufferedReader br = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Accept", "application/json");

			HttpParams connectionTimeout = new BasicHttpParams();
			// Sets both the connect timeout and the socket read timeout. A null timeoutInSec
			// throws NullPointerException when unboxed here.
			HttpConnectionParams.setConnectionTimeout(connectionTimeout,
					timeoutInSec * 1000);
			HttpConnectionParams.setSoTimeout(connectionTimeout,
					timeoutInSec * 1000);
			httpGet.setParams(connectionTimeout);

			// execute HTTP GET request
			HttpResponse response = createHttpClient().execute(httpGet);

			// The body is decoded as UTF-8 whatever charset the response declares.
			br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));

			String strLine = null;
			// readLine strips line terminators, so a body "a\nb" comes back as "ab".
			while ((strLine = br.readLine()) != null) {
				resp.append(strLine);
			}
			br.close();
			br = null;
			respStr = resp.toString();

		} catch (SocketException se) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP GET request (socket exception): "
							+ se.getMessage());
			// The new exception carries no message or cause; the details exist only in the log
			// line above.
			throw new HermesServerException();
		} catch (UnknownHostException uexp) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP GET request (UnknownHostException exception): "
							+ uexp.getMessage());
			// Only an unknown-host error whose message contains the quoted production host name is
			// rethrown; for any other host the method falls through and returns null.
			if(uexp.getMessage().contains("\"api.adserver.example\"")){
				throw new HermesServerException();
			}
		} catch (IOException e) {
			// Any other I/O error, including a failed read of the body, is swallowed and respStr
			// stays null.
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP GET request (I/O): "
							+ e.getMessage());
		} 

		// Null unless the whole body was read; an empty body gives "".
		return respStr;
	}

	/**
	 * Do a HTTP POST
	 * 
	 * @param url
	 *            request URL
	 * @param jsonObject
	 *            JSON object
	 * @param HTTPheaderType
	 * @return raw JSON response from request URL
	 * @throws HermesServerException
	 */
	public static String doHttpPost(String url, String jsonObject, String HTTPheaderType)
			throws HermesServerException {

		StringBuilder resp = new StringBuilder(80);
		BufferedReader br = null;
		String respStr = null;
		try {
			HttpPost httpPost = new HttpPost(url);

			StringEntity params = new StringEntity(jsonObject, "utf-8");

			httpPost.setEntity(params);
			httpPost.setHeader("Accept", "application/json");
			// The header value is used exactly as passed, for example URL_JSON_HEADER or
			// URL_ENCODED_HEADER.
			httpPost.setHeader("Content-type", HTTPheaderType);

			HttpParams connectionTimeout = new BasicHttpParams();
			// Only a 100,000 ms connect timeout is set here; unlike doHttpGet, no socket read
			// timeout is configured.
			HttpConnectionParams.setConnectionTimeout(connectionTimeout, 100000);
			httpPost.setParams(connectionTimeout);

			// execute HTTP POST request
			HttpResponse response = createHttpClient().execute(httpPost);

			br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));

			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				resp.append(strLine);
			}

			br.close();
			br = null;
			respStr = resp.toString();

		} catch (SocketException se) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP POST request (socket exception): "
							+ se.getMessage());
			throw new HermesServerException();
		} catch (UnknownHostException uexp) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP POST request (UnknownHostException exception): "
							+ uexp.getMessage());
			// Same rule as in doHttpGet: rethrown only when the message names the production host,
			// otherwise null is returned.
			if(uexp.getMessage().contains("\"api.adserver.example\"")){
				throw new HermesServerException();
			}
		} catch (IOException e) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP POST request (I/O): "
							+ e.getMessage());
		} 

		return respStr;

	}


	/**
	 * Do a HTTP PUT
	 * 
	 * @param url
	 *            request URL
	 * @param jsonObject
	 *            JSON object
	 * @param HTTPheaderType
	 * @return raw JSON response from request URL
	 * @throws HermesServerException
	 */
	public static String doHttpPut(String url, String jsonObject, String HTTPheaderType)
			throws HermesServerException {

		StringBuilder resp = new StringBuilder(80);
		BufferedReader br = null;
		String respStr = null;
		try {
			HttpPut httpPut = new HttpPut(url);

			StringEntity params = new StringEntity(jsonObject, "utf-8");

			httpPut.setEntity(params);
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", HTTPheaderType);

			HttpParams connectionTimeout = new BasicHttpParams();
			// Same timeout setup as doHttpPost: connect timeout only.
			HttpConnectionParams.setConnectionTimeout(connectionTimeout, 100000);
			httpPut.setParams(connectionTimeout);

			// execute HTTP PUT request
			HttpResponse response = createHttpClient().execute(httpPut);

			br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));

			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				resp.append(strLine);
			}

			br.close();
			br = null;
			respStr = resp.toString();

		} catch (SocketException se) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP PUT request (socket exception): "
							+ se.getMessage());
			throw new HermesServerException();
		} catch (UnknownHostException uexp) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP PUT request (UnknownHostException exception): "
							+ uexp.getMessage());
			if(uexp.getMessage().contains("\"api.adserver.example\"")){
				throw new HermesServerException();
			}
		} catch (IOException e) {
			Log.e(Config.HERMES_TAG,
					"Exception occurred while doing a HTTP PUT request (I/O): "
							+ e.getMessage());
		} 


		return respStr;

	}

	/**
	 * Creates a new HttpClient with default settings in order to executes HTTP
	 * methods.
	 */
	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// ISO-8859-1 is only the protocol default; the request bodies are built as UTF-8
		// StringEntity objects by the callers.
		HttpProtocolParams.setContentCharset(params,
				org.apache.http.protocol.HTTP.ISO_8859_1);
		// With Expect: 100-continue, POST and PUT send their headers first and wait for the
		// server's interim reply before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();

		// Plain sockets on port 80 for http, and the default SSL socket factory on port 443 for
		// https.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Each call creates a new manager, so connections are never reused between requests made
		// by the public methods.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}
}
