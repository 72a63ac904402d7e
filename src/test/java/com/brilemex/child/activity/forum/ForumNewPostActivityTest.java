/*
 * Follows a thread from the forum home to its page and back. The forum's post button starts the
 * new-post screen for board 1. The new thread's id comes out in the intent that the post screen
 * starts next, and the detail page loads the share URL for that id. The forum list, refreshed by a
 * pause and resume, then shows the thread. Each activity is built by hand from the intent the
 * previous one started, because Robolectric only records starts and does not launch them.
 */
package com.brilemex.child.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.ConstantCode;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.server.StandInServer;

/** The forum's home, a new thread posted from it, and the thread's page. */
@RunWith(RobolectricTestRunner.class)
public class ForumNewPostActivityTest {

    @Before
    public void signIn() throws Exception {
        StandInServer.reset();
        AppStart.signIn("demo_parent", "demo123456");
    }

    @Test
    public void aThreadPostedFromTheForumOpensAndIsListedThere() throws Exception {
        // as the home page's forum entries start it
        ActivityController<ForumActivity> forumController = Robolectric.buildActivity(ForumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class)).setup();
        // The controller is kept so the forum can be paused and resumed after posting, to reload
        // its list.
        ForumActivity forum = forumController.get();
        forum.findViewById(R.id.header_common_right_btn).performClick();
        Intent postIntent = shadowOf(forum).getNextStartedActivity();
        // The board id travels as the string "1", not as an int extra.
        assertEquals("1", postIntent.getStringExtra("fid"));

        final ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class, postIntent).setup().get();
        ((EditText) post.findViewById(R.id.forum_new_post_subject_et)).setText("宝宝几岁上幼儿园好？");
        ((EditText) post.findViewById(R.id.forum_new_post_message_et)).setText("想听听大家的看法");
        post.findViewById(R.id.header_common_right_btn).performClick();
        // Posting is asynchronous; the screen finishes only after the server accepts the thread.
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.isFinishing();
            }
        });

        // Before finishing, the post screen starts the new thread's detail page, carrying the new
        // tid.
        Intent detailIntent = shadowOf(post).getNextStartedActivity();
        String tid = detailIntent.getStringExtra("tid");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, detailIntent).setup().get();
        WebView page = (WebView) detail.findViewById(R.id.forum_detail_wv);
        // The page URL is the share base with the tid appended, for example tid 5 gives
        // SHARE_BASE_URL + "5".
        assertEquals(ConstantCode.SHARE_BASE_URL + tid, shadowOf(page).getLastLoadedUrl());

        // Pausing and then resuming makes the forum fetch its list again, which now includes the
        // new thread.
        forumController.pause().resume();
        final ListView threads = (ListView) forum.findViewById(R.id.forum_thread_lv);
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.getAdapter().getCount() == 1;
            }
        });
        // Only the new thread is listed, and its id and subject are the ones posted.
        assertEquals(tid, ((ThreadData) threads.getAdapter().getItem(0)).getTid());
        assertEquals("宝宝几岁上幼儿园好？", ((ThreadData) threads.getAdapter().getItem(0)).getSubject());
    }
}
