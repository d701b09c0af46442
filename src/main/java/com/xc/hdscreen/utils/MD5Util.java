/*
 * Hashes a string to a fixed-length hex digest.
 */
package com.xc.hdscreen.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of str
     */
    public static String getMD5Encoding(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned and %02x pads it, so 0x0a gives "0a"
                // and -1 gives "ff"; 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java requires MD5 and UTF-8 to be present, so these exceptions are rethrown
            // unchecked; a null str throws NullPointerException before this point.
            throw new IllegalStateException(e);
        }
    }
}
