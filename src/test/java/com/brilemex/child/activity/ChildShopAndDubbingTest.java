/*
 * Runs two Robolectric flows against the server that ChildStandIn resets and signs into before
 * each test. The first starts AddressListActivity with a null address and expects a malformed
 * phone to be refused. It then adds a valid address and checks that tapping the new row returns
 * that address to the caller. The second gives the dubbing upload two pages, only one with a
 * recorded file, and expects submit to be refused while the child's name is empty and to finish
 * with RESULT_OK once it is filled. ChildStandIn.await runs the main looper until each reply has
 * been handled.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brilemex.child.activity2.AddressListActivity;
import com.brilemex.child.activity2.OrderConfirmActivity;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.ResultImageSoundData.ImageSoundData.ImageAndSound;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The delivery address that an order takes, and a picture-book dubbing sent with its pages. */
@RunWith(RobolectricTestRunner.class)
public class ChildShopAndDubbingTest {

    /**
     * JUnit gives each test a new directory and deletes it afterwards, so the recorded page file
     * does not outlive the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void signIn() throws Exception {
        // ChildStandIn.signIn resets the server first, so addresses or uploads made by an earlier
        // test are gone.
        ChildStandIn.signIn("demo_parent");
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void anAddressAddedInTheListGoesBackToTheOrderWhenPicked() throws Exception {
        // as the order's "edit address" starts it: for result, with no address yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class);
        // Casting null to Address selects the Serializable overload of putExtra, so the extra is
        // present but null, as when the order has no address yet.
        intent.putExtra("address", (Address) null);
        final AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.address_list_lv);

        fill(list, R.id.address_list_name_et, "小明妈妈");
        fill(list, R.id.address_list_tel_et, "12345");
        fill(list, R.id.address_list_address_et, "深圳市阳光路1号");
        list.findViewById(R.id.address_list_add_btn).performClick();
        // The short phone number must be refused: await runs the looper until the refusal toast
        // appears, and the list must still hold no rows.
        ChildStandIn.await(() -> "手机号码不对".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getCount());

        fill(list, R.id.address_list_tel_et, "13800000001");
        list.findViewById(R.id.address_list_add_btn).performClick();
        // With an eleven-digit number the add goes through, and await keeps running the looper
        // until the new row is in the adapter.
        ChildStandIn.await(() -> rows.getAdapter().getCount() == 1);

        rows.performItemClick(null, 0, 0);
        // The pick is returned with OrderConfirmActivity.REQUESTCODE as its result code, not
        // RESULT_OK.
        assertEquals(OrderConfirmActivity.REQUESTCODE, shadowOf(list).getResultCode());
        Address picked = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals("小明妈妈", picked.getRealname());
        assertEquals("13800000001", picked.getTel());
        assertEquals("深圳市阳光路1号", picked.getAddress());
    }

    @Test
    public void aDubbingIsUploadedWithTheChildsNameAndNotWithoutIt() throws Exception {
        File page0 = mFolder.newFile("page0.mp3");
        // Three bytes give the recorded page a file that exists and is not empty.
        Files.write(page0.toPath(), new byte[]{1, 2, 3});
        ArrayList<ImageAndSound> pages = new ArrayList<ImageAndSound>();
        ImageAndSound recorded = new ImageAndSound();
        recorded.setDubbing_link(page0.getAbsolutePath());
        pages.add(recorded);
        pages.add(new ImageAndSound()); // a page not recorded
        // as the dubbing page's submit starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawBooksDubbingUploadActivity.class);
        // The message id, time and type id are passed as the dubbing page passes them, and the
        // test checks none of them.
        intent.putExtra("msg_id", 7);
        intent.putExtra("item", pages);
        intent.putExtra("time", 12);
        intent.putExtra("key_typeid", 33);
        final DrawBooksDubbingUploadActivity upload =
                Robolectric.buildActivity(DrawBooksDubbingUploadActivity.class, intent).setup().get();

        // An empty name must stop the submit with a toast and leave the screen open.
        fill(upload, R.id.draw_books_upload_child_et, "");
        upload.findViewById(R.id.draw_books_upload_submit_btn).performClick();
        assertEquals("请填写宝宝的名字", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        fill(upload, R.id.draw_books_upload_child_et, "小明");
        upload.findViewById(R.id.draw_books_upload_submit_btn).performClick();
        // Once the name is filled the submit goes through, and await runs the looper until the
        // screen finishes.
        ChildStandIn.await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
    }
}
