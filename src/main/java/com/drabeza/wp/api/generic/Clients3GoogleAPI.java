/*
 * Probes a 204 URL and then confirms real internet access with S3FileAPI.pandaTest when the status
 * is 204. The URL comes from the secure setting wifi_watchdog_walled_garden_url when that setting
 * is present, and otherwise from the value given to setGenerate204Url. One static instance holds
 * the HTTP client and the content resolver. setGenerate204Url must run first: checkHttpConnection
 * reads that instance without a null check, and without it the call ends in the catch and reports
 * both flags false. The callback form runs the blocking check on a new thread and delivers the
 * result on the main looper.
 */
package com.drabeza.wp.api.generic;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.aws.zonagratis.S3FileAPI;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;
import com.drabeza.wp.util.LogUtils;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Clients3GoogleAPI {
    private static final FreeZone context = FreeZone.getInstance();
    private static Clients3GoogleAPI instance;
    private DefaultHttpClient defaultHttpClient;
    private ContentResolver contentResolver;
    private static final String WIFI_WATCHDOG_WALLED_GARDEN_URL = "wifi_watchdog_walled_garden_url";
    private String generate204Url;

    /**
     * Connection and socket timeouts are read from integer resources.
     */
    protected Clients3GoogleAPI(String generate204Url) {
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, context.getResources().getInteger(R.integer.aws_s3_panda_test_conn_timeout_millis));
        HttpConnectionParams.setSoTimeout(httpParameters, context.getResources().getInteger(R.integer.aws_s3_panda_test_socket_timeout_millis));

        defaultHttpClient = new DefaultHttpClient(httpParameters);

        this.contentResolver = FreeZone.getInstance().getContentResolver();

        this.generate204Url = generate204Url;
    }

    public static CheckHttpTestResult checkHttpConnection() {
        // Starts with both flags false and only ever raises them, so an exception keeps whatever
        // was already set.
        CheckHttpTestResult result = new CheckHttpTestResult(false, false);
        try {
            final String url = instance.getUrl();
            final HttpGet httpRequest = new HttpGet(new URL(url).toURI());
            final long timeBegin = System.currentTimeMillis();

            LogUtils.debug(Clients3GoogleAPI.class, String.format("---> HTTP GET %s", url));

            // Runs the request on its own executor so that get can cap it at 6 seconds; a timeout
            // lands in the catch with both flags still false.
            ExecutorService es = Executors.newSingleThreadExecutor();

            Future<HttpResponse> futureTask = es.submit(new Callable<HttpResponse>() {
                public HttpResponse call() throws Exception {
                    return instance.defaultHttpClient.execute(httpRequest);
                }

            });
            HttpResponse response = futureTask.get(6, TimeUnit.SECONDS);
            long finished = System.currentTimeMillis() - timeBegin;

            // Any status line marks HTTP as reachable; for example, a 302 gives httpOk true and
            // internetOk false.
            if (response != null && response.getStatusLine() != null) {

                LogUtils.debug(Clients3GoogleAPI.class, String.format("<--- HTTP %s %s (%s)", response.getStatusLine().getStatusCode(), url, finished));
                result.setHttpOk(true);

                // Only a 204 means the walled garden check passed; then confirm real internet access
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    // pandaTest is capped at 17 seconds the same way; if it times out, httpOk
                    // stays true and internetOk stays false.
                    es = Executors.newSingleThreadExecutor();
                    Future<CheckHttpTestResult> pandaFutureTask = es.submit(new Callable<CheckHttpTestResult>() {
                        public CheckHttpTestResult call() throws Exception {
                            return S3FileAPI.pandaTest();
                        }
                    });

                    CheckHttpTestResult pandaResult = pandaFutureTask.get(17, TimeUnit.SECONDS);
                    // A null panda result leaves internetOk false.
                    if (pandaResult != null) {
                        result.setInternetOk(pandaResult.isInternetOk());
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.debug(Clients3GoogleAPI.class, "Fail on getting 204 response", e);
        }
        return result;
    }

    /**
     * Keeps the blocking check off the caller's thread; the main-looper Handler makes the callback
     * run on the main thread, always with a null error.
     */
    public static void checkHttpConnection(final Callback<CheckHttpTestResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CheckHttpTestResult result = checkHttpConnection();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result, null);
                    }
                });
            }
        }).start();
    }

    /**
     * The system setting overrides the configured URL whenever it is non-null.
     */
    private String getUrl() {
        final String wifiWatchDogUrl = Settings.Secure.getString(contentResolver, WIFI_WATCHDOG_WALLED_GARDEN_URL);
        return wifiWatchDogUrl == null ? generate204Url : wifiWatchDogUrl;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, so the URL cannot be
     * changed afterwards.
     */
    public static void setGenerate204Url(String generate204Url) {
        if (instance == null) {
            instance = new Clients3GoogleAPI(generate204Url);
        }
    }
}
