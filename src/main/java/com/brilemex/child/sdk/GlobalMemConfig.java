package com.brilemex.child.sdk;

/**
 * Flags and counters that the screens share while the app runs.
 */
public class GlobalMemConfig {

    /** The kindergarten (seller) of the user has to be checked again. */
    public static boolean isNeedCheckSellerUserId = false;

    /** The user's profile holds all the information that the app asks for. */
    public static boolean mIsInfoFull = true;

    /** The profile screens have to load their data again. */
    public static boolean mIsNeedRefresh = false;

    /** Unread counts: system messages, private messages and news feeds. */
    public static int msgCount_sys = 0;
    public static int msgCount_msg = 0;
    public static int msgCount_feeds = 0;
}
