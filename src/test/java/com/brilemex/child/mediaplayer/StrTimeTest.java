/*
 * Checks the two time texts of StrTime against millisecond inputs: getTime gives mm:ss, and
 * h:mm:ss from one hour on, and gettim gives minutes and seconds with ' and " marks.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time texts of the players (getTime) and the recorders (gettim). */
public class StrTimeTest {

    @Test
    public void playerTimeIsMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("00:00", StrTime.getTime(0));
        // 83500 ms is 83.5 s. Because "01:23" is expected, the half second is dropped rather than
        // rounded up to 01:24.
        assertEquals("01:23", StrTime.getTime(83500));
        assertEquals("59:59", StrTime.getTime(3599999));
        assertEquals("1:00:05", StrTime.getTime(3605000));
        assertEquals("00:00", StrTime.getTime(-20));
    }

    @Test
    public void recordingLengthIsMinutesAndSecondsWithMarks() {
        assertEquals("00'00\"", StrTime.gettim(999));
        assertEquals("01'15\"", StrTime.gettim(75000));
        // 3661000 ms is 61 min 1 s. This form never folds minutes into hours.
        assertEquals("61'01\"", StrTime.gettim(3661000));
    }
}
