/*
 * Describes one shared user, built by parse from a JSON entry. A missing key becomes an empty
 * string through optString.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user the device is shared with (an entry of guessList).
 */
public class MemberBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String user_id;
    private String user_name;

    /**
     * There is no null guard, so passing a null json throws a NullPointerException.
     */
    public static MemberBean parse(JSONObject json) {
        MemberBean b = new MemberBean();
        b.user_id = json.optString("user_id");
        b.user_name = json.optString("user_name");
        return b;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
