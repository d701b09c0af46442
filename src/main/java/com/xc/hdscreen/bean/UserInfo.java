/*
 * Extends the library's user model with four more string fields. Each one has a plain setter with
 * no checks. ifBind can be set but has no getter in this class.
 */
package com.xc.hdscreen.bean;

/**
 * The signed-in user's profile (as/user/getUserInfo and the social logins). It is the SDK's
 * user model, so the side menu shows what the account code saves.
 */
public class UserInfo extends com.gzch.lsplat.work.mode.UserInfo {
    /**
     * The fixed version id keeps stored or passed instances readable across builds, as long as the
     * fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String ifBind;
    private String phoneNumber;
    private String realName;
    private String userId;

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
