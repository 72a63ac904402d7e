package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGiftInfo;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendGiftActivityTest {

    /**
     * Filled by the success callback of the gift-info query and read after the wait loop; if
     * success never runs it stays null, and the asserts then throw.
     */
    private ResultGiftInfo mGifts;
    /**
     * Set by end(); the wait loop below stops as soon as this is true, or after ten seconds.
     */
    private boolean mEnded;

    @Before
    public void signIn() throws Exception {
        StandInServer.reset();
        AppStart.signIn("demo_parent", "demo123456");
    }

    /**
     * Pumps the main looper in 10 ms steps until the activity is finishing or ten seconds pass. On
     * timeout it returns without error, and the caller's assertTrue reports the failure.
     */
    private static void idleUntil(Activity activity) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theChosenGiftIsGivenToTheShowAndThePageReloadsItsGivers() throws Exception {
        // As the show pages start it (request code 1234).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class);
        // The show item's id; the same 12 is passed as the second argument of the gift-info query
        // below.
        intent.putExtra("msg_id", 12);
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.send_gift_gv);
        assertEquals(8, grid.getAdapter().getCount());
        // Picks position 2 of the eight; the later check expects this pick to be recorded under
        // gift code 3.
        grid.performItemClick(null, 2, 3);
        activity.findViewById(R.id.send_gift_send_btn).performClick();
        idleUntil(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // What the show page reads back: the little red flower (code 3) from this member.
        API.getGiftInfoInMediaShow(1, 12, 0, new CallBack<ResultGiftInfo>() {
            @Override
            public void success(ResultGiftInfo t) {
                mGifts = t;
            }

            @Override
            public void failure(int errorNo, AppException e) {
            }

            @Override
            public void end() {
                mEnded = true;
            }
        });
        // Same loop shape as idleUntil, but it watches mEnded, since no activity is finishing
        // here.
        long deadline = System.currentTimeMillis() + 10000;
        while (!mEnded && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, mGifts.getData().getGift_code3().size());
        assertEquals("小明妈妈", mGifts.getData().getGift_code3().get(0).getNick_name());
        // No code-1 gifts came back, so only the picked gift was recorded.
        assertEquals(0, mGifts.getData().getGift_code1().size());
    }
}
