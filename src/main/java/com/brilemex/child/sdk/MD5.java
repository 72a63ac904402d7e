package com.brilemex.child.sdk;

import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The MD5 of the bytes, or null when the digest is not available. */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] out = new char[md.length * 2];
            for (int i = 0; i < md.length; i++) {
                out[i * 2] = HEX[(md[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[md[i] & 0xf];
            }
            return new String(out);
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) {
        try {
            return getMessageDigest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
