/*
 * Stand-in for the vendor SDK's user model, of which the menu reads the display name, the
 * email and the avatar path. The app's com.xc.hdscreen.bean.UserInfo extends it, so the user
 * the account code saves is the one the menu shows.
 */
package com.gzch.lsplat.work.mode;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String subName;
    private String email;
    private String userIconPath;

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }
}
