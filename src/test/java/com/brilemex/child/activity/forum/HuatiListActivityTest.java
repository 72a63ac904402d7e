package com.brilemex.child.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ForumPost;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.StandInServer;
import stub.server.Store;

/** The topic list: the "#topic#" that starts the subjects of a board's threads, picked for a new post. */
@RunWith(RobolectricTestRunner.class)
public class HuatiListActivityTest {

    private boolean mPosted;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Store.Account mum = StandInServer.store().addAccount("mum", "pw123456");
        JSONObject inf = new JSONObject(mum.inf(StandInServer.store().issueToken(mum)).toJSONString());
        Utilities.saveAccountInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("inf", inf));
    }

    private void post(String fid, String subject) throws Exception {
        ForumPost p = new ForumPost();
        p.fid = fid;
        p.subject = subject;
        p.message = "内容";
        mPosted = false;
        new ForumBusiness(Robolectric.buildActivity(Activity.class).setup().get()).doPost(p, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                mPosted = true;
            }
        });
        waitFor(() -> mPosted);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("no reply in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // The topics are written with the full-width ＃: an ASCII '#' does not reach the server, as the
    // request URL loses everything after it (see the report of the classes part).
    @Test
    public void theBoardsTopicsAreListedOnceAndThePickedOneIsReturned() throws Exception {
        post("226", "＃春游＃去公园");
        post("226", "＃画画＃小猫");
        post("226", "＃春游＃又去了");
        post("226", "没有话题");
        post("227", "＃别的版块＃");

        // as the baby show post screen starts it
        final HuatiListActivity activity = Robolectric.buildActivity(HuatiListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.huati_list_lv);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("＃春游＃", list.getAdapter().getItem(0));
        assertEquals("＃画画＃", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("＃画画＃", shadowOf(activity).getResultIntent().getStringExtra("subject"));
    }
}
