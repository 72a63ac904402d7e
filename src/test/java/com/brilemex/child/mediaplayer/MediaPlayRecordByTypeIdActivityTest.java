/*
 * Follows the learn-record page's stories entry into MediaPlayRecordByTypeIdActivity, using local
 * records made in setUp for the signed-in parent. The page must list only plays of its type,
 * newest first, and show the learned time for that type. On a tap it must hand the shown list and
 * the tapped position to the player through MediaApplication before starting MediaPlayerActivity.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LearnRecordPage;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayRecordByTypeIdActivityTest {

    private KindergartenHomepageActivity mHome;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // Signing in first makes the records below belong to demo_parent.
        mHome = AppStart.signIn("demo_parent", "demo123456");
        // what the player recorded of the member's plays: the stories (type 7) 12 minutes long
        MyDatabaseDao dao = new MyDatabaseDao(mHome);
        // Type 7 gets 101 (played at 1000) and 102 (at 3000); 103 is type 1 and must not show.
        insert(dao, 101, "小兔子乖乖", 7, 1000);
        insert(dao, 102, "三只小猪", 7, 3000);
        insert(dao, 103, "两只老虎", 1, 2000);
        ContentValues learnt = new ContentValues();
        learnt.put("parent_type_id", 7);
        // 700 seconds is 11⅔ minutes, which the page shows as 12.
        learnt.put("play_time", 700);
        dao.insert(DBConstants.DB_USER_SEPERATE, "learn_record", learnt);
    }

    private static void insert(MyDatabaseDao dao, int mediaId, String name, int typeId, long lastPlayTime) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("media_name", name);
        values.put("thumb_img", "");
        values.put("seconds", 120);
        values.put("is_favorite", 0);
        values.put("path", "http://media.example/" + mediaId + ".mp3");
        values.put("parent_type_id", typeId);
        values.put("is_audio", 1);
        values.put("is_from_media_show", 0);
        values.put("last_play_time", lastPlayTime);
        dao.insert(DBConstants.DB_USER_SEPERATE, "play_record", values);
    }

    @Test
    public void listsThePlaysOfItsTypeNewestFirstAndPlaysFromTheOneTapped() throws Exception {
        // the learn record page's stories entry
        LearnRecordPage.open(mHome).findViewById(R.id.learn_record_listen_story_ll).performClick();
        MediaPlayRecordByTypeIdActivity activity = AppStart.next(mHome, MediaPlayRecordByTypeIdActivity.class);

        assertEquals("累计学习12分钟", ((TextView) activity.findViewById(R.id.media_play_record_time_tv)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.media_play_record_lv);
        // Only the two type 7 plays are listed; 102 comes first as the later play.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("三只小猪", ((ResultSchoolMediaInfo.Data) list.getAdapter().getItem(0)).getName());

        // Tapping row 1 (story 101) sends position 1, and item 1 of the player's list is 101, so
        // the list was handed over in the shown order.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brilemex.child.mediaplayer.MediaPlayerActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("key_is_play_pos", -1));
        assertEquals(101, MediaApplication.getInstance(mHome).getMedia(1).getMedia_id());
    }
}
