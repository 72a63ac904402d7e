package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.activity2.RegistStep1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;
import stub.server.Store;

/** A new parent registers by phone code, with its class's invite code, through to the home page. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * One phone number serves every step, so the SMS code and the stored account are both looked
     * up by it.
     */
    private static final String PHONE = "13900000009";

    @Before
    public void setUp() {
        // Runs before each test, so each test registers PHONE against a freshly reset server.
        StandInServer.reset();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** taps the field, confirms the picker that it opens as it stands, and hands its pick back */
    private static void pick(Activity form, int field) {
        form.findViewById(field).performClick();
        // The intent is peeked rather than taken, and read before the picker is fetched, so the
        // same intent can be passed to receiveResult, which matches it to the request code the
        // form started it with.
        Intent request = shadowOf(form).peekNextStartedActivity();
        AlertPickerActivity picker = AppStart.next(form, AlertPickerActivity.class);
        picker.findViewById(R.id.btn_alert_picker).performClick();
        // Delivers the picker's own result code and data to the form's onActivityResult, since
        // Robolectric does not route a started activity's result back on its own.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** the parent's own fields of the form filled and sent; the home page opens */
    private static void register(RegCompleteInfoActivity form) throws Exception {
        type(form, R.id.reg_child_name_et, "小刚");
        // Each of the three pickers is confirmed with whatever it shows first, so the form gets a
        // value for each without the test choosing one.
        pick(form, R.id.reg_child_birthday);
        pick(form, R.id.reg_parent_identify);
        pick(form, R.id.tv_reginfo_city);
        type(form, R.id.user_name_et, "xiaogang_mum");
        type(form, R.id.password, "pw123456");
        form.findViewById(R.id.header_common_right_btn).performClick();
        // Waits until the form's reply starts another screen; only then is that screen checked to
        // be the home page.
        AppStart.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        AppStart.next(form, KindergartenHomepageActivity.class);
    }

    /** the phone registration's first step, from the login screen to the choice of identity */
    private static ChooseIdentityActivity phoneStep() throws Exception {
        LoginRegActivity login = AppStart.next(AppStart.launch(), LoginRegActivity.class);
        AppStart.withText(login.getWindow().getDecorView(), login.getString(R.string.start_phone_reg)).performClick();
        RegistStep1Activity phone = AppStart.next(login, RegistStep1Activity.class);
        type(phone, R.id.regist_step1_phone_et, PHONE);
        phone.findViewById(R.id.regist_step1_sms_btn).performClick();
        AppStart.await(() -> StandInServer.store().lastCode(PHONE) != null);
        type(phone, R.id.regist_step1_code_et, StandInServer.store().lastCode(PHONE));
        phone.findViewById(R.id.regist_step1_next_btn).performClick();
        AppStart.await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        return AppStart.next(phone, ChooseIdentityActivity.class);
    }

    @Test
    public void aParentRegistersByPhoneWithAClassInviteCode() throws Exception {
        ChooseIdentityActivity identity = phoneStep();
        identity.findViewById(R.id.choose_identity_parent_rl).performClick();
        RegInputInviteCodeActivity invite = AppStart.next(identity, RegInputInviteCodeActivity.class);
        // Sending with an empty code must keep the screen open and show the prompt toast.
        invite.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals(invite.getString(R.string.input_invite_code), ShadowToast.getTextOfLatestToast());
        type(invite, R.id.invite_code_et, "2011");
        invite.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(() -> shadowOf(invite).peekNextStartedActivity() != null);

        RegCompleteInfoActivity form = AppStart.next(invite, RegCompleteInfoActivity.class);
        // The school and class appear already filled in from the invite code, before the parent
        // types anything.
        assertEquals("星星幼儿园", ((TextView) form.findViewById(R.id.reg_child_school_et)).getText().toString());
        assertEquals("小一班", ((TextView) form.findViewById(R.id.reg_child_class_et)).getText().toString());
        register(form);

        Store.Account member = StandInServer.store().findAccount(PHONE);
        assertEquals("xiaogang_mum", member.username);
        // The stored account's profile ties the parent to the invite code's school and class.
        assertEquals("2", member.profile.getString("school_id"));
        assertEquals("201", member.profile.getString("class_id"));
    }

    @Test
    public void theHeadsFormSwitchedToParentOffersTheInviteCodeAndRegistersWithoutOne() throws Exception {
        ChooseIdentityActivity identity = phoneStep();
        identity.findViewById(R.id.choose_identity_master_rl).performClick();
        RegCompleteInfoActivity form = AppStart.next(identity, RegCompleteInfoActivity.class);
        // The head's form hides the invite-code row, and choosing the parent option shows it.
        assertEquals(View.GONE, form.findViewById(R.id.ll_invide_code).getVisibility());
        form.findViewById(R.id.reg_select_parent_tv).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_invide_code).getVisibility());

        // No code is entered, so the school and class are typed by hand before registering.
        type(form, R.id.reg_child_school_et, "星星幼儿园");
        type(form, R.id.reg_child_class_et, "小一班");
        register(form);
        assertEquals("xiaogang_mum", StandInServer.store().findAccount(PHONE).username);
    }
}
