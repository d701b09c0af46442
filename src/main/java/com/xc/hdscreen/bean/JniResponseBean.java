package com.xc.hdscreen.bean;

import java.io.Serializable;

/** Placeholder until the native protocol lands. */
public class JniResponseBean implements Serializable {
    public static String jsonData;
    private String type;
    private int responseCode;
    private String cmdType;
    private boolean reStart;

    public String getType() {
        return type;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getCmdType() {
        return cmdType;
    }

    public boolean isReStart() {
        return reStart;
    }
}
