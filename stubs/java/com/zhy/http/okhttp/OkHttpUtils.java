// Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves here.
// Only the members the app calls; requests run on okhttp3 and results reach the main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    /** Sets the client every request goes through (the start and the tests point it at this machine). */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    /** A form post; the app adds no parameters, so the body is empty. */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder("POST");
    }

    public static OkHttpRequestBuilder postString() {
        return new OkHttpRequestBuilder("POST");
    }
}
