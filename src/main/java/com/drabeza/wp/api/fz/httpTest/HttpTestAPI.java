/*
 * Tests connectivity against the service's /api/generate204 endpoint through one shared static
 * HttpTestAPI instance. A blocking call and a callback call are offered, and both report a
 * CheckHttpTestResult. Its first flag shows that a response arrived, and its second flag is true
 * only for status 204.
 */
package com.drabeza.wp.api.fz.httpTest;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.api.fz.FreeZoneAPI;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;
import com.drabeza.wp.util.LogUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HttpTestAPI extends FreeZoneAPI<HttpTestServiceAPI> {

    private static final HttpTestAPI INSTANCE = new HttpTestAPI();

    protected HttpTestAPI() {
        super(HttpTestServiceAPI.class);
    }

    public static CheckHttpTestResult generated204() {
        CheckHttpTestResult result;
        try {
            Response response = INSTANCE.service.generate();
            // A null response counts as reached but not 204, giving true and false.
            result = new CheckHttpTestResult(true, (response != null && response.getStatus() == 204));
        } catch (Exception e) {
            LogUtils.debug(HttpTestAPI.class, "Fail on getting 204 response");
            // Any exception, including a non-2xx status raised by Retrofit, gives false for both
            // flags.
            result = new CheckHttpTestResult(false, false);
        }
        return result;
    }

    /**
     * On success the callback gets the 204 check with a null error; on failure it gets both flags
     * false plus the RetrofitError.
     */
    public static void generated204(final Callback<CheckHttpTestResult> callback) {
        INSTANCE.service.generate(new retrofit.Callback<String>() {
            @Override
            public void success(String pandaContent, Response response) {
                callback.callback(new CheckHttpTestResult(Boolean.TRUE, response.getStatus() == 204), null);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.callback(new CheckHttpTestResult(Boolean.FALSE, Boolean.FALSE), retrofitError);
            }
        });
    }

}
