/*
 * After a server reset, signs in as the demo parent and opens the 安全卡刷卡 tile, expecting two
 * punches for 小明.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The 安全卡刷卡 tile lists the child's clock punches, the newest first. */
@RunWith(RobolectricTestRunner.class)
public class ClockPunchTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    @Test
    public void theParentSeesItsChildsPunches() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        ClockPunchInfoListActivity punches = HomeTiles.open(home, "安全卡刷卡", ClockPunchInfoListActivity.class);
        // Two rows are expected. Row 0 at 18:00 and row 1 at 09:00 on the same day show that the
        // newest punch comes first.
        ListView rows = HomeTiles.rows(punches, R.id.clock_punch_list_listview, 2);
        assertEquals("小明", HomeTiles.text(rows, 0, R.id.item_clock_punch_child_name_tv));
        assertEquals("12-16 18:00", HomeTiles.text(rows, 0, R.id.item_clock_punch_time_tv));
        assertEquals("12-16 09:00", HomeTiles.text(rows, 1, R.id.item_clock_punch_time_tv));
    }
}
