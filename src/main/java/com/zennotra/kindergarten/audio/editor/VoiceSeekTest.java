package com.zennotra.kindergarten.audio.editor;

import android.content.SharedPreferences;

/**
 * Whether the player may be started at a byte offset of a recording (found out once and kept in
 * the preferences). Until then it may not, and playback seeks by time instead.
 */
public class VoiceSeekTest {

    public static final String PREF_SEEK_TEST_RESULT = "seek_test_result";

    public static boolean CanSeekAccurately(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_SEEK_TEST_RESULT, false);
    }
}
