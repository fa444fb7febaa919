package com.talrilix.kuaikao;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Points every request of the app at a backend on this machine: the scheme, host and port of each
 * request are rewritten to the backend's, the path and query stay.
 */
public class LocalBackend implements Interceptor {
    private final HttpUrl backend;

    private LocalBackend(HttpUrl backend) {
        this.backend = backend;
    }

    public static void use(HttpUrl backend) {
        // Replaces the OkHttpUtils shared client with a new one that holds only this interceptor.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new LocalBackend(backend)).build());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url().newBuilder()
                .scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
