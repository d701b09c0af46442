/*
 * Turns an id list into one form field holding JSON text and hands it, with the url, callback and
 * extra, to a new HTTPClient.
 */
package com.xc.hdscreen.utils;

import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;

/**
 * Posts a list of ids (form field "ids", a JSON array) with the login session of HTTPClient.
 */
public class HTTPClients {

    public HTTPClients(String url, List<Integer> ids, StringCallback callback, String extra) {
        // The HTTPClient is not stored, so only callback sees the outcome; ids such as 3 and 7
        // become the text [3,7] in a one-entry immutable map.
        new HTTPClient(1, url, Collections.singletonMap("ids", new JSONArray(ids).toString()), callback, extra);
    }
}
