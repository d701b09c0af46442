/*
 * Builds an OkHttp request and sends it through a RequestCall during construction, so creating an
 * instance starts the call and cancelHTTP is the only control left afterwards. All instances share
 * one OkHttpClient, derived from OkHttpUtils's client, with a cookie jar that reads and writes the
 * session cookie through StringCache. The form and multipart constructors turn null values into
 * empty strings, and the broadcasting constructor maps the server's JSON reply to status codes for
 * the action.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.base.Action;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One HTTP request to the vendor's API, sent as soon as it is constructed. Method 1 posts a form,
 * 0 is a GET. The login session is the cookie kept in StringCache under "cookie": it is sent with
 * every request and replaced when the server sets a new one.
 */
public class HTTPClient {
    private static final CookieJar SESSION = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie c : cookies) {
                // Stored as name=value text, the form that loadForRequest parses back.
                StringCache.getInstance().addCache("cookie", c.name() + "=" + c.value());
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Parsed against the request URL each time; when no cookie results, the request is
            // sent without one.
            Cookie c = Cookie.parse(url, StringCache.getInstance().queryCache("cookie", ""));
            return c == null ? Collections.<Cookie>emptyList() : Collections.singletonList(c);
        }
    };
    /**
     * Created on first use by client() and shared by all instances.
     */
    private static OkHttpClient client;

    private RequestCall requestCall;

    public HTTPClient(int method, String url, Map<String, String> params, Callback<?> callback, Object extra) {
        Request.Builder builder = new Request.Builder().url(url.trim());
        // Any method other than 1 leaves the builder's default GET, and params are then not sent.
        if (method == 1) {
            builder.post(form(params));
        }
        send(builder.build(), callback);
    }

    /**
     * Posts the form and broadcasts the outcome on action: 200 when the server's code is 0,
     * 401 with its msg otherwise, 601 when the request or its reply fails.
     */
    public HTTPClient(final Context ctx, String url, Map<String, String> params, final String action) {
        this(1, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, action);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without a code reads as -1 and is reported as 401, like any other
                    // non-zero code.
                    if (json.optInt("code", -1) == 0) {
                        Action.actionBroadcast(ctx, 200, action);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey", json.optString("msg"));
                        Action.actionBroadcast(ctx, 401, action, bundle);
                    }
                } catch (Exception e) {
                    // Also reached when the reply is not JSON.
                    Action.actionBroadcast(ctx, 601, action);
                }
            }
        }, null);
    }

    /**
     * Multipart post: each file under the part name fileKey, then the form fields.
     */
    public HTTPClient(String url, Map<String, File> files, Map<String, String> params, StringCallback callback, String fileKey, Object extra) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (files != null) {
            // The map keys are ignored; every file goes under fileKey with its own file name.
            for (File f : files.values()) {
                body.addFormDataPart(fileKey, f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        send(new Request.Builder().url(url.trim()).post(body.build()).build(), callback);
    }

    public HTTPClient(String url, String fileKey, File file, StringCallback callback) {
        // The file key serves as both the map key and the part name; with a single file, only the
        // part name matters.
        this(url, Collections.singletonMap(fileKey, file), null, callback, fileKey, null);
    }

    public static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return form.build();
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            // Built from OkHttpUtils's client so its settings carry over, with only the cookie jar
            // replaced; synchronized so concurrent first calls share one instance.
            client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().cookieJar(SESSION).build();
        }
        return client;
    }

    private void send(Request request, Callback<?> callback) {
        // requestCall is kept so cancelHTTP can reach the call started here.
        requestCall = new RequestCall(request);
        requestCall.getCall(client());
        requestCall.execute(callback);
    }

    public void cancelHTTP() {
        if (requestCall != null) {
            requestCall.cancel();
        }
    }
}
