/*
 * Stand-in for okhttputils' form POST builder: url, form fields, headers, build.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostFormBuilder {
    private String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private final Headers.Builder headers = new Headers.Builder();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A repeated key is sent twice; okhttputils keeps only its last value.
     */
    public PostFormBuilder addParams(String key, String val) {
        form.add(key, val == null ? "" : val);
        return this;
    }

    public PostFormBuilder addHeader(String key, String val) {
        headers.add(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url.trim()).headers(headers.build()).post(form.build()).build());
    }
}
