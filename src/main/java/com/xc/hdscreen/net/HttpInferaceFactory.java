/*
 * Sends a form POST with OkHttp and blocks until the reply comes. The outcome is reported to the
 * callback exactly once on every path: either the body text, or an error code (the HTTP status, or
 * -1 on an I/O failure).
 */
package com.xc.hdscreen.net;

import com.xc.hdscreen.utils.HTTPClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A form POST that runs on the calling thread (callers use their own worker thread) and answers
 * on it: the body on success, the HTTP status (or -1 when nothing came back) on error.
 */
public class HttpInferaceFactory {

    public interface postCallBack {
        void responseSuccess(String response);

        void responseError(int errorCode);
    }

    public static void getPostResponse(String url, Map<String, String> params, postCallBack callBack) {
        // The url is trimmed, so stray spaces around it do not break the request.
        Request request = new Request.Builder().url(url.trim()).post(HTTPClient.form(params)).build();
        String body;
        // try-with-resources closes the response on every path, including the early return on an
        // error status.
        try (Response response = HTTPClient.client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Example: a 500 reply calls responseError(500), and responseSuccess is then never
                // called.
                callBack.responseError(response.code());
                return;
            }
            // The body is read inside the try, so an IOException while reading it is also reported
            // as -1.
            body = response.body().string();
        } catch (IOException e) {
            callBack.responseError(-1);
            return;
        }
        // The success callback runs outside the try, so an exception thrown inside it is not
        // turned into responseError.
        callBack.responseSuccess(body);
    }
}
