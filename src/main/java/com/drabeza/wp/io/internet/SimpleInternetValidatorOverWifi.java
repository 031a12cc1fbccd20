package com.drabeza.wp.io.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.io.http.HttpMethod;
import com.drabeza.wp.util.Sleeper;
import com.drabeza.wp.wifiengine.InternetState;
import com.drabeza.wp.wifiengine.InternetValidator;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks the internet state of a network based on the http responses received
 * from specific urls. It only checks the internet state while wifi is
 * connected and, if an ssid is given, still connected to that network.
 * <p/>
 * Each url has an expected content for an http GET. If any response contains
 * its expected content, the internet is considered valid.
 * 
 */
public class SimpleInternetValidatorOverWifi implements InternetValidator {
	private final String[] urls;
	private final String[] urlsContent;
	private final int socketTimeout;
	private final int connTimeout;
	private final int maxAttempts;
	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;

	/**
	 * Creates the validator using the information on the app resources
	 */
	public SimpleInternetValidatorOverWifi(final Context ctx) {
		// url_test_content must have at least as many entries as url_test; both are indexed by the
		// same position.
		urls = ctx.getResources().getStringArray(R.array.url_test);
		urlsContent = ctx.getResources()
				.getStringArray(R.array.url_test_content);
		socketTimeout = ctx.getResources().getInteger(
				R.integer.socket_timeout_millis_internet_test);
		connTimeout = ctx.getResources().getInteger(
				R.integer.conn_timeout_millis_internet_test);
		maxAttempts = ctx.getResources().getInteger(
				R.integer.max_attempts_internet_test);
		wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * @param mSsid
	 *            the ssid expected to be connected right now.
	 * @return The internet state of the network
	 */
	public InternetState checkInternet(final String mSsid) {
		InternetState result = InternetState.NOT_TESTED;
		final AtomicBoolean valid = new AtomicBoolean(false);
		WifiInfo currentInfo = wifiManager.getConnectionInfo();
		// A null ssid means any connected wifi is accepted, and the network-change check after the
		// tests is skipped.
		final boolean wifiIsOff = !WifiUtilities.isConnected(WifiPass
				.getInstance());
		final boolean onTheSameWifi = mSsid == null
				|| mSsid.equals(WifiUtilities.filterSsid(currentInfo));
		if (!wifiIsOff && onTheSameWifi) {
			{
				// The network didn't change yet
				final Thread[] tests = new Thread[urls.length];
				// One thread per URL, so the tests run in parallel. Any single match is enough for
				// the network to count as valid.
				for (int i = 0; i < tests.length; i++) {
					final String url = urls[i];
					final String urlContent = urlsContent[i];
					tests[i] = new Thread(new Runnable() {
						public void run() {
							try {
								final String httpCallResult = HttpHelper
										.makeAnHttpCallToString(url,
												HttpMethod.GET, connTimeout,
												socketTimeout, maxAttempts);
								if (httpCallResult == null) {
									LogWifiPass
											.debug(SimpleInternetValidatorOverWifi.this,
													String.format(
															"Failed http call for \"%s\" "
																	+ "- http result was null",
															url));
								} else if (httpCallResult.length() == 0) {
									LogWifiPass
											.debug(SimpleInternetValidatorOverWifi.this,
													String.format(
															"Failed http call for \"%s\" "
																	+ "- http result was empty",
															url));
								} else if (httpCallResult.toLowerCase()
										.contains(urlContent.toLowerCase())) {
									valid.set(true);
									LogWifiPass
											.debug(SimpleInternetValidatorOverWifi.this,
													String.format(
															"OK http call for \"%s\" "
																	+ "- got expected result",
															url));
								} else {
									LogWifiPass
											.debug(SimpleInternetValidatorOverWifi.this,
													String.format(
															"Failed http call for \"%s\" "
																	+ "- expected text not found on http result. "
																	+ "Result: %s",
															url,
															httpCallResult
																	.toLowerCase()));
								}
							} catch (final ConnectionException e) {
								LogWifiPass
										.debug(this,
												String.format(
														"Failed http call for \"%s\" "
																+ "- ConnectionException: %s",
														url, e.toString()), e);
							}
						}
					});
				}

				// Every thread is started before any join, so the timeouts overlap instead of
				// adding up per request.
				for (final Thread test : tests) {
					test.start();
				}
				// Each join waits until its thread's http call ends, at most until the connection
				// and socket timeouts over all attempts have passed, so a result that comes within
				// them is recorded before valid is read.
				final long deadline = System.currentTimeMillis() + (long) maxAttempts * (connTimeout + socketTimeout);
				for (final Thread test : tests) {
					try {
						test.join(Math.max(1, deadline - System.currentTimeMillis()));
					} catch (final InterruptedException e) {
						LogWifiPass.trace(this,
								String.format("Interrupted: %s", e));
					}
				}
				// Waits before checking whether the network is still the same.
				Sleeper.sleep(2000);

				currentInfo = wifiManager.getConnectionInfo();
				// If the ssid changed or wifi dropped during the test, the result is not trusted.
				if (mSsid != null
						&& (!WifiUtilities.isConnected(currentInfo) || !WifiUtilities
								.filterSsid(currentInfo).equals(mSsid))) {
					// The network changed while we were checking whether it was
					// good or not.
					result = InternetState.NOT_TESTED;
					LogWifiPass.debug(this,
							String.format("NOT_TESTED - changed to %s", mSsid));
				} else {
					// The network did not change while we were checking.
					if (valid.get()) {
						// Even with a matching response, the active connection must be wifi or
						// WiMAX. Otherwise the response may have come over another link.
						final NetworkInfo activeNetworkInfo = connectivityManager
								.getActiveNetworkInfo();
						if (activeNetworkInfo == null) {
							result = InternetState.NOT_TESTED;
							LogWifiPass
									.debug(this,
											"NOT_TESTED - There is no connection right now");
						} else if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI
								&& activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIMAX) {
							result = InternetState.NOT_TESTED;
							LogWifiPass
									.debug(this,
											String.format(
													"NOT_TESTED - The current active connection "
															+ "is not wifiscan: %s",
													activeNetworkInfo
															.getTypeName()));
						} else {
							// The test succeeded
							result = InternetState.VALID_INTERNET;
							LogWifiPass.info(this,
									String.format("GOOD internet to %s", mSsid));
						}
					} else {
						// BAD_INTERNET is reported only when the network stayed the same and no
						// URL returned its expected content.
						result = InternetState.BAD_INTERNET;
						LogWifiPass.warn(this,
								String.format("BAD internet to %s", mSsid));
					}
				}
			}
		}
		return result;
	}
}
