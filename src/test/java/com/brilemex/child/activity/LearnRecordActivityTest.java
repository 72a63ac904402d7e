/*
 * Writes play records straight into the learn_record table and checks how LearnRecordActivity
 * groups them by day. The records are inserted after sign-in, using the home screen as context.
 * The screen is then reached through the learn-record page's clock button. The test expects one
 * row per day, newest first, each showing that day's seconds summed and given as whole minutes.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LearnRecordPage;
import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LearnRecordActivityTest {

    /**
     * Builds a local-time timestamp. The month argument is one-based and shifted because Calendar
     * months start at zero, and the milliseconds keep the current time's value because set leaves
     * them alone.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Only media, type, seconds played and time are given, so any other columns take the table's
     * defaults.
     */
    private static void learn(MyDatabaseDao dao, int seconds, long addTime) {
        ContentValues values = new ContentValues();
        values.put("media_id", 1);
        values.put("parent_type_id", 1);
        values.put("play_time", seconds);
        values.put("add_time", addTime);
        dao.insert(DBConstants.DB_USER_SEPERATE, "learn_record", values);
    }

    @Test
    public void listsEachDayOfLearningWithItsMinutesNewestFirst() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        // the member's days of playing, as the player records them
        MyDatabaseDao dao = new MyDatabaseDao(home);
        // The first day gets 61 + 60 = 121 seconds and the later day gets 10.
        learn(dao, 61, at(2024, 3, 1, 9));
        learn(dao, 60, at(2024, 3, 1, 20));
        learn(dao, 10, at(2024, 3, 5, 8));

        LearnRecordPage.open(home).findViewById(R.id.learn_record_clock_ll).performClick();
        LearnRecordActivity activity = AppStart.next(home, LearnRecordActivity.class);

        // Three records over two distinct days give a count of 2.
        assertEquals("已打卡2天", ((TextView) activity.findViewById(R.id.learn_record_days_tv)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.learn_record_lv);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2024-03-05", ((TextView) first.findViewById(R.id.item_learn_record_day_date_tv)).getText().toString());
        // The later day's 10 seconds shows as 1 minute, and the earlier day's 121 seconds shows as
        // 3, so any part of a minute counts as a whole minute.
        assertEquals("1分钟", ((TextView) first.findViewById(R.id.item_learn_record_day_time_tv)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("3分钟", ((TextView) second.findViewById(R.id.item_learn_record_day_time_tv)).getText().toString());
    }
}
