/*
 * Tests the account helpers in Utilities on a fresh Robolectric application, so each test starts
 * with nothing saved. saveAccountInfo takes a login reply, or an entry of the saved account list,
 * and makes it current. It keeps one list entry per account and sets the school type from roleid
 * and major. getLoginStatus needs both a current uid and a non-empty token. The last test covers
 * the time control, whose forbidden window is kept as two hours in the account preferences.
 */
package com.brilemex.child.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account state that login saves and the launcher reads: the login reply makes the current
 * account, signing out (clearing the current uid) ends it, and clearing the cached preferences
 * leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesAccountTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a reply shaped like the login answer: res with code 1, and the account fields under
     * inf, all as strings.
     */
    private static JSONObject loginReply(String uid, String token, String username, String roleid, String major)
            throws Exception {
        JSONObject inf = new JSONObject();
        inf.put("uid", uid);
        inf.put("token", token);
        inf.put("username", username);
        inf.put("roleid", roleid);
        inf.put("major", major);
        return new JSONObject().put("res", new JSONObject().put("code", 1)).put("inf", inf);
    }

    @Test
    public void nothingSavedMeansLoggedOut() {
        assertFalse(Utilities.getLoginStatus(mContext));
        assertEquals("", Utilities.getAccountFromSharedPreferences(mContext));
        // With no account saved, the school type falls back to 1.
        assertEquals(1, Utilities.getUtypeInSchool(mContext));
    }

    @Test
    public void loginReplyMakesTheCurrentAccountAndSignOutEndsIt() throws Exception {
        // Token present and uid 7, so this account counts as logged in.
        Utilities.saveAccountInfo(mContext, loginReply("7", "tk", "lily", "1", ""));

        assertTrue(Utilities.getLoginStatus(mContext));
        assertEquals("7", Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid"));
        assertEquals("lily", new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username"));

        // clearing the cached preferences (cache cleanup, profile refresh) keeps the login
        Utilities.saveStringToSharedPreferences(mContext, "statistics", "x");
        // Wipes the general preferences (statistics goes back to null) but not the account ones,
        // so the login survives.
        Utilities.cleanSharedPreferences(mContext);
        assertTrue(Utilities.getLoginStatus(mContext));
        assertEquals(null, Utilities.getStringFromSharedPreferences(mContext, "statistics"));

        // signing out clears the current uid
        Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", null);
        // Clearing only the current uid is enough to log out, and the account string then reads
        // empty, as in the nothing-saved case.
        assertFalse(Utilities.getLoginStatus(mContext));
        assertEquals("", Utilities.getAccountFromSharedPreferences(mContext));
    }

    @Test
    public void anAccountWithoutTokenIsStoredButNotLoggedIn() throws Exception {
        // An empty token stores the account but does not log it in.
        Utilities.saveAccountInfo(mContext, loginReply("8", "", "linshi_8", "1", ""));

        assertFalse(Utilities.getLoginStatus(mContext));
        assertTrue(Utilities.getAccountFromSharedPreferences(mContext).length() > 0);
        assertTrue(Utilities.isLinShiUserName("linshi_8"));
    }

    @Test
    public void everyAccountIsListedOnceAndAListEntrySwitchesBack() throws Exception {
        Utilities.saveAccountInfo(mContext, loginReply("7", "tk7", "lily", "1", ""));
        Utilities.saveAccountInfo(mContext, loginReply("9", "tk9", "tom", "2", "小学 语文"));
        // A second save for uid 9 with a new token replaces its entry instead of adding one, so
        // the list holds only 7 and 9; roleid 2 makes the type 2.
        Utilities.saveAccountInfo(mContext, loginReply("9", "tk9b", "tom", "2", "小学 语文"));

        JSONArray list = new JSONArray(Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_account_list"));
        assertEquals(2, list.length());
        assertEquals(2, Utilities.getUtypeInSchool(mContext));

        // switching saves the list entry itself as the account
        Utilities.saveAccountInfo(mContext, list.getJSONObject(0));
        // Entry 0 is uid 7, saved first; saving it again makes 7 current, and its roleid 1 brings
        // the type back to 1.
        assertEquals("7", Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid"));
        assertTrue(Utilities.getLoginStatus(mContext));
        assertEquals(1, Utilities.getUtypeInSchool(mContext));
    }

    @Test
    public void aTeacherWhoHeadsTheKindergartenHasSchoolType3() throws Exception {
        // roleid 2 alone gives type 2 (see above); this major turns the same role into type 3.
        Utilities.saveAccountInfo(mContext, loginReply("5", "tk", "head", "2", "幼儿园 园长"));
        assertEquals(3, Utilities.getUtypeInSchool(mContext));
    }

    @Test
    public void forbiddenHoursCountOnlyWhileTimeControlIsOn() {
        // Today's date with only the hour changed; the minutes stay, which moves neither time
        // across a window edge.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 22);
        long tenPm = c.getTimeInMillis();
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        long noon = c.getTimeInMillis();
        // 21:00 to 07:00 passes midnight
        Utilities.saveIntToAccountSharedPreferences(mContext, "sp_key_forbid_time_1", 21);
        Utilities.saveIntToAccountSharedPreferences(mContext, "sp_key_forbid_time_2", 7);

        // The window is saved but time control is still off, so even 22:00 is allowed.
        assertFalse(Utilities.judgeCurrentTimeIsInForbidTime(mContext, tenPm));
        Utilities.saveBooleanToAccountSharedPreferences(mContext, "sp_key_time_ctrl", true);
        // With control on, 22:00 falls after the start at 21 and inside a window that wraps past
        // midnight to 7; noon is outside it.
        assertTrue(Utilities.judgeCurrentTimeIsInForbidTime(mContext, tenPm));
        assertFalse(Utilities.judgeCurrentTimeIsInForbidTime(mContext, noon));
    }
}
