/*
 * Stores and checks a gesture password built from LockPatternView cells. A pattern becomes a digit
 * string, which is hashed with SHA-1 into 40 hex characters and kept under one key of a private
 * preferences file. checkPattern hashes the drawn pattern the same way and compares the strings,
 * so saving and checking must both go through hash.
 */
package com.brilemex.child.plugin.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilemex.child.sdk.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the gesture password: only a SHA-1 of the dots' order is stored, in the app's own
 * preferences.
 */
public class LockPatternUtils {

    private static final String TAG = "childedu.LockPatternUtils";

    private static final String PREFERENCES = "lock_pattern";
    private static final String KEY_PATTERN = "pattern_hash";

    private final Context mContext;

    public LockPatternUtils(Context context) {
        // Holds the application context when there is one, so this object does not keep a
        // passed-in Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Each dot becomes one digit from 0 to 8, computed as row*3+column; the diagonal
            // (0,0),(1,1),(2,2) gives "048".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(patternToString(pattern).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte yields two hex digits, negative bytes included, so SHA-1's 20
                // bytes give 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "hash %s", e.getMessage());
            // Falls back to the digit string; checkPattern also goes through hash, so a save and a
            // check on the same device still compare like with like.
            return patternToString(pattern);
        }
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        prefs().edit().putString(KEY_PATTERN, hash(pattern)).apply();
    }

    public boolean savedPatternExists() {
        return prefs().getString(KEY_PATTERN, null) != null;
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = prefs().getString(KEY_PATTERN, null);
        // False when nothing is saved or pattern is null; otherwise the drawn pattern is hashed as
        // in saveLockPattern and the two hex strings are compared.
        return saved != null && pattern != null && saved.equals(hash(pattern));
    }

    public void clearLock() {
        prefs().edit().remove(KEY_PATTERN).apply();
    }
}
