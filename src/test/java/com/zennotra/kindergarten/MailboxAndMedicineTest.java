/*
 * Checks that a parent's letter to the head and a parent's medicine request each show as the
 * newest row for their reader. write opens the tile's list screen, opens the upload screen from
 * its header button, picks an addressee if one is given, then types and sends and waits for the
 * upload screen to close. assertFirstRow then opens the same tile under the reader's account and
 * checks the first row's text and its relative time.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** A parent writes to 园长信箱 and asks the class teacher to give medicine; each reaches its reader. */
@RunWith(RobolectricTestRunner.class)
public class MailboxAndMedicineTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /**
     * sendTo null keeps the default addressee, the head's button that starts checked; a radio
     * button id picks another addressee instead.
     */
    private static void write(KindergartenHomepageActivity home, String tile, Integer sendTo, String content) throws Exception {
        MedicineOrMailboxActivity box = HomeTiles.open(home, tile, MedicineOrMailboxActivity.class);
        box.findViewById(R.id.header_common_right_btn).performClick();
        MedicineOrMailboxUploadActivity letter = AppStart.next(box, MedicineOrMailboxUploadActivity.class);
        if (sendTo != null) {
            letter.findViewById(sendTo).performClick();
            // one addressee at a time: the head's button, checked at first, is no longer
            assertFalse(((CompoundButton) letter.findViewById(R.id.medicine_or_mailbox_upload_admin_rb)).isChecked());
        }
        ((EditText) letter.findViewById(R.id.medicine_or_mailbox_upload_content_et)).setText(content);
        letter.findViewById(R.id.header_common_right_btn).performClick();
        // Waiting for the upload screen to finish means the send was answered before the reader's
        // account signs in.
        AppStart.await(letter::isFinishing);
    }

    private static void assertFirstRow(KindergartenHomepageActivity home, String tile, String content) throws Exception {
        MedicineOrMailboxActivity box = HomeTiles.open(home, tile, MedicineOrMailboxActivity.class);
        // Row 0 is the newest entry, the one that write just sent.
        ListView rows = HomeTiles.rows(box, R.id.medicine_or_mailbox_listview, 1);
        assertEquals(content, HomeTiles.text(rows, 0, R.id.item_medicine_or_mailbox_content_tv));
        // The entry was sent moments earlier in the same test, so its time reads "刚刚".
        assertEquals("刚刚", HomeTiles.text(rows, 0, R.id.item_medicine_or_mailbox_time_tv));
    }

    @Test
    public void aParentsLetterReachesTheHead() throws Exception {
        write(AppStart.signIn("demo_parent", "demo123456"), "园长信箱", null, "希望多一些户外活动");
        // switchTo signs the head in on the same app, so the head reads the same server data that
        // the parent wrote to.
        assertFirstRow(AppStart.switchTo("demo_master", "demo123456"), "园长信箱", "希望多一些户外活动");
    }

    @Test
    public void aMedicineRequestReachesTheClassTeacher() throws Exception {
        // The teacher's radio button replaces the head's default, so the request goes to the class
        // teacher.
        write(AppStart.signIn("demo_parent", "demo123456"), "喂药", R.id.medicine_or_mailbox_upload_teacher_rb, "午饭后吃一包感冒冲剂");
        assertFirstRow(AppStart.switchTo("demo_teacher", "demo123456"), "喂药", "午饭后吃一包感冒冲剂");
    }
}
