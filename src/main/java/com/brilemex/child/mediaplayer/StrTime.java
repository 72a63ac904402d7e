package com.brilemex.child.mediaplayer;

/**
 * Time texts of the players and recorders, from milliseconds.
 */
public class StrTime {

    /**
     * A player position: "mm:ss", or "h:mm:ss" from one hour on, e.g. 83500 gives "01:23".
     * A negative time counts as 0.
     */
    public static String getTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    /**
     * A recording length in minutes and seconds, e.g. 75000 gives "01'15\"".
     * A negative time counts as 0.
     */
    public static String gettim(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format("%02d'%02d\"", seconds / 60, seconds % 60);
    }
}
