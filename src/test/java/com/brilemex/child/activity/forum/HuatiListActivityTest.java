package com.brilemex.child.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** The topic list: the "#topic#" that starts the subjects of a board's threads, picked for a new post. */
@RunWith(RobolectricTestRunner.class)
public class HuatiListActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        AppStart.signIn("demo_parent", "demo123456");
    }

    /** a thread posted on board fid through its page's post button and the new post screen */
    private static void post(String fid, String subject) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubForumActivity.class);
        i.putExtra("fid", fid);
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class, i).setup().get();
        board.findViewById(R.id.sub_forum_post_btn).performClick();
        final ForumNewPostActivity post = AppStart.next(board, ForumNewPostActivity.class);
        ((EditText) post.findViewById(R.id.forum_new_post_subject_et)).setText(subject);
        ((EditText) post.findViewById(R.id.forum_new_post_message_et)).setText("内容");
        post.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(post::isFinishing);
    }

    // The topics are written with the full-width ＃: an ASCII '#' does not reach the server, as the
    // request URL loses everything after it.
    @Test
    public void theBoardsTopicsAreListedOnceAndThePickedOneIsReturned() throws Exception {
        post("226", "＃春游＃去公园");
        post("226", "＃画画＃小猫");
        post("226", "＃春游＃又去了");
        post("226", "没有话题");
        post("227", "＃别的版块＃");

        // as the baby show post screen's showHuati starts it
        final HuatiListActivity activity = Robolectric.buildActivity(HuatiListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.huati_list_lv);
        AppStart.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("＃春游＃", list.getAdapter().getItem(0));
        assertEquals("＃画画＃", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("＃画画＃", shadowOf(activity).getResultIntent().getStringExtra("subject"));
    }
}
