// Stand-in for the okhttputils request builders (get(), post(), postString()).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
    private final String method;
    private final Request.Builder request = new Request.Builder();
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    private String content;

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        request.url(url);
        return this;
    }

    public OkHttpRequestBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        RequestBody body = null;
        if (method.equals("POST")) {
            // A POST without content gets an empty form body here, whereas the library's string
            // post rejects null content.
            body = content == null ? new FormBody.Builder().build() : RequestBody.create(mediaType, content);
        }
        return new RequestCall(request.method(method, body).build());
    }
}
