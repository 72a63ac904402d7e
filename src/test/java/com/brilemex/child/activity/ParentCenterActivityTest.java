/*
 * Sets both parent-center time limits to the picker's first choice and records twenty minutes of
 * play dated a day back. It then checks that the home page's daily recommendation still opens the
 * player. The limits are set through the real screens: the mine tab, the parent center, then
 * AlertPickerActivity for each field. Each picker's result is fed back by hand, because
 * Robolectric does not deliver results between activities. The test has no assert of its own:
 * reaching MediaPlayerActivity through AppStart.next is the check.
 */
package com.brilemex.child.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LearnRecordPage;
import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterActivityTest {

    /** taps a time field of the parent center and confirms the picker's first choice, 10 minutes */
    private static void pickFirst(ParentCenterActivity activity, int field) {
        activity.findViewById(field).performClick();
        // This is read before the picker is built, so the result is returned against the intent of
        // this very tap.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AlertPickerActivity picker = AppStart.next(activity, AlertPickerActivity.class);
        picker.findViewById(R.id.btn_alert_picker).performClick();
        // The picker's result code and intent go back to the parent center as if the picker had
        // finished, and without this the chosen time never arrives.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void yesterdaysPlayDoesNotCountAgainstTodaysLimit() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_mine_ll).performClick();
        // The mine tab's content is loaded after the tap, so the test waits for the parent-center
        // entry before tapping it.
        AppStart.await(() -> home.findViewById(R.id.mine_media_parent_center) != null);
        home.findViewById(R.id.mine_media_parent_center).performClick();
        ParentCenterActivity parentCenter = AppStart.next(home, ParentCenterActivity.class);
        pickFirst(parentCenter, R.id.parent_center_total_watcher_time1_tv);
        pickFirst(parentCenter, R.id.parent_center_total_watcher_time2_tv);
        parentCenter.finish();

        // twenty minutes of songs yesterday, as the player records them
        ContentValues values = new ContentValues();
        values.put("media_id", 1);
        values.put("parent_type_id", 1);
        // 1200 seconds is twenty minutes, over the ten-minute limit picked above, so only its date
        // a day back keeps it from blocking today's play.
        values.put("play_time", 1200);
        // One day in milliseconds, taken from the current time.
        values.put("add_time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        new MyDatabaseDao(home).insert(DBConstants.DB_USER_SEPERATE, "learn_record", values);

        View header = LearnRecordPage.open(home);
        TextView recommended = (TextView) header.findViewById(R.id.daily_introduce_part_1_tv);
        // Waits until the first recommended item shows its title before tapping it.
        AppStart.await(() -> "小星星".equals(recommended.getText().toString()));
        header.findViewById(R.id.daily_introduce_part_1_ll).performClick();
        AppStart.next(home, MediaPlayerActivity.class);
    }
}
