/*
 * Holds the server's newest app version, built only by paseVersion from the reply's data object.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The newest app version the server offers (as/version/version).
 */
public class VersionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String versionName;
    private String url;

    /**
     * A null data throws a NullPointerException. A missing key gives "" through optString, so a
     * caller comparing versionName sees an empty string rather than null.
     */
    public static VersionBean paseVersion(JSONObject data) {
        VersionBean b = new VersionBean();
        b.versionName = data.optString("version_name");
        b.url = data.optString("url");
        return b;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
