/*
 * Stand-in for the vendor SDK's (lsacore) platform interface, which is not available. Its data
 * store is the app's StringCache: "islogin" is the login flag the account code saves as a
 * boolean preference (read and written here as "true"/"false"), every other key is the
 * in-memory business data ("userInfo" is the signed-in user). exec(2027) signs out of the
 * platform: the session cookie is forgotten.
 */
package com.pellarel.lsapc.lsacore;

import com.xc.hdscreen.utils.StringCache;

public class BitdogInterface {
    public static final int CMD_SIGN_OUT = 2027;
    private static final String LOGIN_KEY = "islogin";
    private static BitdogInterface instance;

    public static synchronized BitdogInterface getInstance() {
        if (instance == null) {
            instance = new BitdogInterface();
        }
        return instance;
    }

    public Object getData(String key) {
        if (LOGIN_KEY.equals(key)) {
            return String.valueOf(StringCache.getInstance().getBooleanPreference(key));
        }
        return StringCache.getInstance().getBusinessDate(key);
    }

    public void putData(String key, Object value) {
        if (LOGIN_KEY.equals(key)) {
            StringCache.getInstance().saveBooleanPreference(key, "true".equals(value));
        } else {
            StringCache.getInstance().saveBusinessDate(key, value);
        }
    }

    /**
     * @return 0 when the command was carried out, -1 for a command this stand-in does not know
     */
    public int exec(int cmd, String arg, int flag) {
        // arg and flag are ignored; only CMD_SIGN_OUT has an effect, writing an empty cookie to
        // the cache.
        if (cmd == CMD_SIGN_OUT) {
            StringCache.getInstance().addCache("cookie", "");
            return 0;
        }
        return -1;
    }
}
