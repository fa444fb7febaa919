// Stand-in for okhttputils' Callback: how a response is parsed and where the result goes.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** Download progress, on the main thread. */
    public void inProgress(float progress, long total) {
    }

    /** Runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
