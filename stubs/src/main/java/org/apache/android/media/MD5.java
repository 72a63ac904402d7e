/*
 * Stand-in for org.apache.android.media.MD5 (a media library that no registry serves): the MD5
 * digest of a string's UTF-8 bytes as 32 lower-case hex digits, made with java.security.
 */
package org.apache.android.media;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = "MD5";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The callers catch NoSuchAlgorithmException, as the library declares it. */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[digest[i] & 0xf];
        }
        return new String(out);
    }
}
