/*
 * Checks how MediaApplication holds the play list and position that list pages hand to the player.
 * It keeps a list of its own holding the same items, returns null from getMedia outside the list,
 * and wraps next and previous around the ends.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brilemex.child.entity.ResultSchoolMediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The play list and position that the list pages hand to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaApplicationTest {

    private MediaApplication mApp;
    private ArrayList<ResultSchoolMediaInfo.Data> mList;

    @Before
    public void setUp() {
        mApp = MediaApplication.getInstance(RuntimeEnvironment.getApplication());
        mList = new ArrayList<ResultSchoolMediaInfo.Data>();
        for (int i = 1; i <= 3; i++) {
            ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
            data.setMedia_id(i);
            mList.add(data);
        }
    }

    @Test
    public void listAndPositionReachThePlayerAndSurviveTheListPageClearingItsList() {
        mApp.setMediaListAndPlayPos(mList, 1);
        ResultSchoolMediaInfo.Data second = mList.get(1);
        // The caller clearing its list afterwards must not empty the player's, since the app keeps
        // its own list holding the same objects.
        mList.clear();

        assertEquals(1, mApp.getmCurrentIndex());
        assertEquals(3, mApp.getMusics().size());
        assertSame(second, mApp.getMedia(1));
        // Indexes outside 0..2 give null rather than throwing.
        assertNull(mApp.getMedia(-1));
        assertNull(mApp.getMedia(3));
    }

    @Test
    public void nextWrapsFromLastToFirstAndPreviousFromFirstToLast() {
        // With three items at position 2, next wraps to 0 and previous is 1; at 0, next is 1 and
        // previous wraps to 2.
        mApp.setMediaListAndPlayPos(mList, 2);
        assertEquals(0, mApp.getNextIndex());
        assertEquals(1, mApp.getPreviousIndex());

        mApp.setMediaListAndPlayPos(mList, 0);
        assertEquals(1, mApp.getNextIndex());
        assertEquals(2, mApp.getPreviousIndex());
    }
}
