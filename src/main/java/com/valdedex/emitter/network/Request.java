/*
 * Wraps a single Apache HttpClient PUT, POST or GET call that signs in with Basic auth built from
 * the app id and client key in R1PushConfig, sends JSON headers and reports the outcome to an
 * OnRequestFinishListener. The listener can be given to the constructor or set later. The body, if
 * any, must be attached with setEntity before execute. execute runs on the calling thread, and
 * executeAsync queues the same work on an executor owned by this Request.
 */
package com.valdedex.emitter.network;

import android.content.Context;
import android.text.TextUtils;

import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.utils.NetworkUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.util.EntityUtils;

public class Request {

  public static final String PUT = "PUT";
  public static final String POST = "POST";
  public static final String GET = "GET";

  private HttpRequestBase request;

  private OnRequestFinishListener listener;
  private Context applicationContext;

  private Executor executor;

  /**
   * The method is matched case-sensitively against the constants. Any other value leaves request
   * null, and execute then reports success without sending anything.
   */
  public Request(Context context, String method, String url) {
    applicationContext = context.getApplicationContext();

    if (PUT.equals(method)) {
      request = new HttpPut(url);
    } else if (POST.equals(method)) {
      request = new HttpPost(url);
    } else if (GET.equals(method)) {
      request = new HttpGet(url);
    }
  }

  public Request(Context context, String method, String url, OnRequestFinishListener listener) {
    this(context, method, url);
    this.listener = listener;
  }

  /**
   * The listener gets onFinsihOk for a 2xx status or when no request was built. It gets
   * onFinsihError for no connection, a non-2xx status, a missing status line or any exception. It
   * gets no call when the app id or client key is empty, or when the response is null.
   */
  public void execute(HttpClient httpClient) {

    // With no connection, the error is reported and the request is not attempted.
    if (!NetworkUtils.checkInternetConnection(applicationContext)) {
      if (listener != null) {
        listener.onFinsihError();
      }
      return;
    }

    try {
      if (request != null) {
        UsernamePasswordCredentials creds;


        String appId = R1PushConfig.getInstance(applicationContext)
            .getAppId();
        if (TextUtils.isEmpty(appId)) {
          return;
        }

        String clientKey = R1PushConfig.getInstance(applicationContext)
            .getClientKey();
        if (TextUtils.isEmpty(clientKey)) {
          return;
        }
        // The single-argument constructor splits "id:key" at the first colon into user name and
        // password.
        creds = new UsernamePasswordCredentials(appId + ":" + clientKey);

        // The Authorization header is set before sending, so credentials go out with the first
        // request instead of waiting for a 401 challenge.
        request.setHeader(new BasicScheme().authenticate(creds, request));

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Accept", "application/vnd.valdedex-v1+json");

        HttpResponse httpResponse = httpClient.execute(request);

        if (httpResponse != null) {
          StatusLine statusLine = httpResponse.getStatusLine();
          if (statusLine != null) {
            // Because the bounds are exclusive this accepts 200 through 299: 204 is success, 300
            // is an error.
            if ((statusLine.getStatusCode() > 199) && (statusLine.getStatusCode() < 300)) {
              HttpEntity entity = httpResponse.getEntity();

              if (entity != null) {
                // The body is read only to drain the stream; its text is discarded.
                EntityUtils.toString(entity);
              }

              if (listener != null) {
                listener.onFinsihOk();
              }

            } else {
              if (listener != null) {
                listener.onFinsihError();
              }
            }
          } else if (listener != null) {
            listener.onFinsihError();
          }

          // Runs on success and error paths alike, so the response content is consumed before the
          // connection is given back to the client.
          if (httpResponse.getEntity() != null) {
            httpResponse.getEntity()
                .consumeContent();
          }
        }

      } else {
        if (listener != null) {
          listener.onFinsihOk();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onFinsihError();
      }

    }
  }

  /**
   * The executor is made on the first call and reused, so repeated calls on one Request run one
   * after another, in submission order, on that Request's single thread.
   */
  public void executeAsync(final HttpClient httpClient) {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }

    executor.execute(new Runnable() {

      @Override
      public void run() {
        execute(httpClient);
      }
    });
  }

  /**
   * A GET or an unbuilt request ignores the entity.
   */
  public void setEntity(HttpEntity entity) {
    if (request instanceof HttpPut) {
      ((HttpPut) request).setEntity(entity);
    } else if (request instanceof HttpPost) {
      ((HttpPost) request).setEntity(entity);
    }
  }

  public void setOnRequestFinishListener(OnRequestFinishListener listener) {
    this.listener = listener;
  }

}
