/*
 * Runs one HTTP call for the library off the main thread. Callers set the method, URL, params and
 * callback on a Request and then call execute, which starts a new thread for each call. The worker
 * form-encodes the params in insertion order and writes them as the body. It reads the response
 * body, or the error body for codes 400 and up, and posts the callback to the main looper.
 * Failures other than a host lookup are only logged and leave the response empty, so the callback
 * still runs.
 */
package com.norretra.monetbil.android.http;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norretra.monetbil.android.utils.Debugger;
import com.norretra.monetbil.android.utils.Tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends its params form-encoded off the main thread, then runs the callback on the main thread
 * with the response body and a bundle whose "unknownHostException" tells a failed host lookup.
 */
public class Request {

    private Activity activity;
    private String method = "GET";
    private String url;
    /**
     * Insertion order is the order the pairs appear in the body; adding a name again replaces its
     * value but keeps its first place.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private RequestCallback callback;
    /**
     * Read on the main thread when the result arrives, so a cancel after execute only stops the
     * callback, not the network call.
     */
    private volatile boolean cancelled = false;

    public Request(Activity activity) {
        this.activity = activity;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null value is left out of the body.
     */
    public void addParam(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                String response = "";
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // The separator goes before every pair but the first: params a=1 and b="x
                        // y" give "a=1&b=x+y".
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // For codes 400 and up the body is on the error stream, since getInputStream
                    // throws for those codes.
                    response = Tools.inputStreamToString(connection.getResponseCode() >= 400
                            ? connection.getErrorStream() : connection.getInputStream());
                    connection.disconnect();
                } catch (UnknownHostException e) {
                    bundle.putBoolean("unknownHostException", true);
                } catch (Exception e) {
                    Debugger.printStackTrace(e);
                }
                // Copied into a final local so the inner Runnable can capture it.
                final String requestResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery on the main thread, so a cancel made while the
                        // request was in flight drops the result.
                        if (!cancelled && callback != null) {
                            callback.setResponse(requestResponse).setBundle(bundle).setActivity(activity);
                            callback.run();
                        }
                    }
                });
            }
        }).start();
    }
}
