package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.AddressBookListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inviting a contact of the phone by SMS with the class's invite code, as the invite ways page opens the list. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookInviteTest {

    @Before
    public void setUp() throws Exception {
        SchoolStandIn.reset();
        SchoolStandIn.signIn("demo_teacher");
    }

    private static AddressBookListActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookListActivity.class);
        intent.putExtra("code", "1011");
        return Robolectric.buildActivity(AddressBookListActivity.class, intent).setup().get();
    }

    @Test
    public void aContactIsInvitedWithTheClassCode() {
        // the phone's contacts: one parent
        PhoneRows.hold(ContactsContract.AUTHORITY, new Object[]{"陈爸爸", "139 0000 0001"});
        AddressBookListActivity screen = start();
        ListView list = (ListView) screen.findViewById(R.id.address_book_lv);
        // getView builds row 0 straight from the adapter, so no layout pass of the list is needed
        // to reach the row's views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("陈爸爸", ((TextView) row.findViewById(R.id.item_address_book_name_tv)).getText().toString());
        row.findViewById(R.id.item_address_book_invite_btn).performClick();

        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The spaces in the stored number 139 0000 0001 are gone in the smsto URI.
        assertEquals("smsto:13900000001", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("班级邀请码：1011"));
        assertTrue(sms.getStringExtra("sms_body").endsWith("李老师"));
    }

    @Test
    public void withoutContactsTheListSaysSo() {
        // Nothing is held for the contacts authority in this test, so the list must show its empty
        // notice.
        AddressBookListActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.address_book_empty_tv).getVisibility());
    }
}
