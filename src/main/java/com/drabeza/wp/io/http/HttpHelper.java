package com.drabeza.wp.io.http;

import com.drabeza.wp.LogWifiPass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls with form parameters: in the query string for GET, as a form body for POST.
 */
public class HttpHelper {

	private static final String UTF_8 = "UTF-8";

	private HttpHelper() {
	}

	/**
	 * Tries up to maxAttempts times. Returns the body of a successful reply, or null when the server
	 * answered every attempt with an error status; throws when it could not be reached at all.
	 */
	public static String makeAnHttpCallToString(String url, HttpMethod method, int connTimeoutMs, int socketTimeoutMs, int maxAttempts,
			PairParam... params) throws ConnectionException {
		String form = encode(params);
		IOException lastFailure = null;
		boolean answered = false;
		for (int attempt = 1; attempt <= maxAttempts; attempt++) {
			try {
				String callUrl = method == HttpMethod.GET && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
				HttpURLConnection connection = (HttpURLConnection) new URL(callUrl).openConnection();
				try {
					connection.setConnectTimeout(connTimeoutMs);
					connection.setReadTimeout(socketTimeoutMs);
					connection.setRequestMethod(method.name());
					if (method == HttpMethod.POST) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes(UTF_8));
						out.close();
					}
					int status = connection.getResponseCode();
					answered = true;
					if (status >= 200 && status < 300) {
						return read(connection.getInputStream());
					}
					LogWifiPass.warn(HttpHelper.class, String.format("HTTP %d from %s (attempt %d)", status, url, attempt));
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				lastFailure = e;
				LogWifiPass.debug(HttpHelper.class, String.format("%s not reachable (attempt %d): %s", url, attempt, e));
			}
		}
		if (!answered) {
			throw new ConnectionException(String.format("%s is not reachable", url), lastFailure);
		}
		return null;
	}

	/**
	 * The query parameters of a URL, each name with its values in order.
	 */
	public static Map<String, List<String>> getQueryParams(String url) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		int query = url.indexOf('?');
		if (query >= 0) {
			for (String pair : url.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!params.containsKey(name)) {
					params.put(name, new ArrayList<String>(1));
				}
				params.get(name).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	/**
	 * The first value of the parameter, or null when it is absent.
	 */
	public static String getParam(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static String encode(PairParam... params) {
		StringBuilder form = new StringBuilder();
		try {
			for (PairParam param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.first, UTF_8)).append('=').append(param.second == null ? "" : URLEncoder.encode(param.second, UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new String(body.toByteArray(), UTF_8);
		} finally {
			in.close();
		}
	}
}
