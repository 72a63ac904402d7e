/*
 * Checks the member's blacklist screen and the tab screen for posts and replies against
 * StandInServer. Each test first seeds a row through a business class with mDoneCallBack and waits
 * for mDone. Only then does it build the list screen, so the screen's first load already sees the
 * seeded row. waitFor runs the main looper until a condition holds or ten seconds pass, then
 * asserts the condition one last time.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.model.ForumPost;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/** The member's own lists, one module per screen or two per tab screen, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {

    /**
     * The signed-in account, kept for its uid, which the tab screen is started with.
     */
    private Store.Account mDemo;
    /**
     * Set by mDoneCallBack on a successful reply. It starts false in each test because JUnit
     * creates a new instance of the class for every test method.
     */
    private boolean mDone;

    @Before
    public void signIn() throws Exception {
        StandInServer.reset();
        AppStart.signIn("demo_parent", "demo123456");
        mDemo = StandInServer.store().findAccount("demo_parent");
    }

    /**
     * Runs only what the main looper has due now and does not move its clock forward, as
     * ChildStandIn.await does. Work the app posts with a delay therefore does not run here.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The loop stops on success or after ten seconds of real time, and the final call to done
        // reports which of the two it was.
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply in time", done.call());
    }

    /**
     * Only onSuccess sets mDone, so a reply that never reaches onSuccess leaves it false and
     * waitFor ends in its timeout.
     */
    private final DataResponseCallBack mDoneCallBack = new DataResponseCallBack() {
        @Override
        public void onSuccess(JSONObject json) {
            mDone = true;
        }
    };

    @Test
    public void theBlackListListsTheMembersPutOnItAndATapTakesOneOff() throws Exception {
        // A second account to put on the blacklist; its uid is what the list's only row must
        // carry.
        Store.Account other = StandInServer.store().addAccount("other_parent", "secret123");
        // As the member menu does it.
        new MineBusiness(RuntimeEnvironment.getApplication()).doBlackList(other.uid, "add", mDoneCallBack);
        // The list is opened only after the add is confirmed, so its first load includes the
        // blocked member.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDone;
            }
        });

        // As the settings start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class);
        intent.putExtra("module_code", 28);
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.common_list_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Rows are JSONObjects from the server's reply, and the uid is compared as a string.
        assertEquals(other.uid, ((JSONObject) list.getAdapter().getItem(0)).getString("uid"));

        // Tapping the row takes the member off the list, and the empty view appearing shows that
        // the reload returned nothing.
        list.performItemClick(null, 0, 0);
        final View empty = activity.findViewById(R.id.common_list_empty_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // This is checked only after the empty view shows, so the adapter already holds the
        // reloaded, empty result.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void thePostAndReplyTabsListTheMembersThreadsAndNoReplies() throws Exception {
        ForumPost post = new ForumPost();
        // The subject is the field the first tab's row is later checked by.
        post.fid = "1";
        post.subject = "周末去哪儿玩";
        post.message = "求推荐";
        new ForumBusiness(RuntimeEnvironment.getApplication()).doPost(post, mDoneCallBack);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDone;
            }
        });

        // As the mine page starts it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DoubleTabListActivity.class);
        // The tab screen takes a header title, plus a title and a module code for each tab, and
        // the uid whose lists it shows. Module code 18 is paired with the post tab and 19 with the
        // reply tab.
        i.putExtra("intent_key_head_title", "发表和回复");
        i.putExtra("intent_key_title1", "发表");
        i.putExtra("intent_key_module_code1", 18);
        i.putExtra("intent_key_title2", "回复");
        i.putExtra("intent_key_module_code2", 19);
        i.putExtra("uid", mDemo.uid);
        DoubleTabListActivity activity = Robolectric.buildActivity(DoubleTabListActivity.class, i).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.common_list_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("周末去哪儿玩", ((JSONObject) list.getAdapter().getItem(0)).getString("subject"));

        // Both tabs share the same common_list_lv, so after the switch the same list variable
        // shows the replies, and the member has only posted.
        activity.findViewById(R.id.common_list_tab2_rb).performClick();
        final View empty = activity.findViewById(R.id.common_list_empty_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
    }
}
