/*
 * Drives the forum's board screen for fid 224. A signed-in teacher posts a thread and then finds
 * and opens it, and a user who is not signed in is refused when trying to post. The board's thread
 * count and its list are filled by replies, so every check polls through SchoolStandIn.waitFor
 * with an anonymous Callable. The post screen is built from the very intent the board started, so
 * the fid passes from the board to the post screen just as the app passes it.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.SubForumActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The teacher space board, opened as the more-services page opens it (fid "224"). */
@RunWith(RobolectricTestRunner.class)
public class ForumBoardTest {

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    /**
     * Starts the board the way its caller does, with only the fid extra.
     */
    private static SubForumActivity startBoard() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubForumActivity.class);
        i.putExtra("fid", "224");
        return Robolectric.buildActivity(SubForumActivity.class, i).setup().get();
    }

    @Test
    public void aThreadPostedOnTheBoardIsListedAndOpens() throws Exception {
        SchoolStandIn.signIn("demo_teacher");
        SubForumActivity board = startBoard();
        final TextView threads = (TextView) board.findViewById(R.id.tv_subforum_subject);
        // After the reset the board must start empty, with its thread count reading 0.
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(threads.getText().toString());
            }
        });

        board.findViewById(R.id.sub_forum_post_btn).performClick();
        // Each call to getNextStartedActivity consumes that intent, so the one read here is the
        // post screen's.
        Intent toPost = shadowOf(board).getNextStartedActivity();
        assertEquals("224", toPost.getStringExtra("fid"));
        final ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class, toPost).setup().get();
        ((EditText) post.findViewById(R.id.forum_new_post_subject_et)).setText("班级故事会");
        ((EditText) post.findViewById(R.id.forum_new_post_message_et)).setText("下周三下午举行故事会。");
        // The header's right button sends the thread, and the post screen finishing marks the send
        // as handled.
        post.findViewById(R.id.header_common_right_btn).performClick();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.isFinishing();
            }
        });

        PullToRefreshListView list = (PullToRefreshListView) board.findViewById(R.id.list_subforum);
        // setRefreshing makes the board load again. The wait then needs the count to read 1 and
        // the adapter to hold at least one row.
        list.setRefreshing();
        final ListView rows = list.getRefreshableView();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(threads.getText().toString()) && rows.getAdapter().getCount() > 0;
            }
        });
        ListAdapter adapter = rows.getAdapter();
        // The new thread is read from the adapter's last position.
        View row = adapter.getView(adapter.getCount() - 1, null, rows);
        assertEquals("班级故事会", ((TextView) row.findViewById(R.id.item_forum_thread_subject_tv)).getText().toString());
        row.performClick();
        Intent toThread = shadowOf(board).getNextStartedActivity();
        // The row must open the thread detail screen, named here by its class name string, with
        // the subject passed as an extra.
        assertEquals("com.brilemex.child.activity.forum.ForumDetailActivity", toThread.getComponent().getClassName());
        assertEquals("班级故事会", toThread.getStringExtra("subject"));
    }

    @Test
    public void postingWithoutSigningInIsRefused() throws Exception {
        // Nobody is signed in, so the post button must show the 请先登录 toast and start no screen.
        SubForumActivity board = startBoard();
        board.findViewById(R.id.sub_forum_post_btn).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(board).getNextStartedActivity());
    }
}
