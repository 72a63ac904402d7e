/*
 * Signed in as the demo head, checks graduation management before and after a class is removed
 * under class management. It first looks up the year 2025 and expects 大二班 as the first graduate
 * class. Next it deletes the first class, 小一班, through the delete icon and a confirmation dialog.
 * It then looks up the current year, where it expects to find 小一班 and its student 小明妈妈. The school
 * management screen is built once and reused, and each lookup opens a new graduation screen from
 * it.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.server.StandInServer;

/** The head graduates a class under class management, then finds it and its students under graduation management. */
@RunWith(RobolectricTestRunner.class)
public class GraduationTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /** the school management screen (我的 tab's 园所管理, opened from the home page) with its rows for the head shown */
    private static KindergartenMgrActivity schoolManagement(KindergartenHomepageActivity home) throws Exception {
        // Built directly from an intent that names the home page as its context, instead of going
        // through the 我的 tab.
        KindergartenMgrActivity mgr = Robolectric.buildActivity(KindergartenMgrActivity.class,
                new Intent(home, KindergartenMgrActivity.class)).setup().get();
        // Returns only once the graduation entry is visible, so the clicks that follow reach a
        // view that is shown.
        AppStart.await(() -> mgr.findViewById(R.id.kindergarten_mgr_graduate_mgr_tv).getVisibility() == View.VISIBLE);
        return mgr;
    }

    /** the graduation management, showing the graduate classes of a year */
    private static GraduateMgrActivity graduates(KindergartenMgrActivity mgr, int year) throws Exception {
        mgr.findViewById(R.id.kindergarten_mgr_graduate_mgr_tv).performClick();
        GraduateMgrActivity graduation = AppStart.next(mgr, GraduateMgrActivity.class);
        ((EditText) graduation.findViewById(R.id.graduate_mgr_et)).setText(String.valueOf(year));
        graduation.findViewById(R.id.graduate_mgr_btn).performClick();
        return graduation;
    }

    private static String firstClass(GraduateMgrActivity graduation) throws Exception {
        return HomeTiles.text(HomeTiles.rows(graduation, R.id.graduate_mgr_listview, 1), 0, R.id.item_graduate_mgr_name_tv);
    }

    @Test
    public void theHeadGraduatesAClassAndFindsItsStudents() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_master", "demo123456");
        KindergartenMgrActivity mgr = schoolManagement(home);
        // Before anything is removed, the list for 2025 already holds 大二班.
        assertEquals("大二班", firstClass(graduates(mgr, 2025)));

        mgr.findViewById(R.id.kindergarten_mgr_class_mgr_tv).performClick();
        ClassManageActivity classes = AppStart.next(mgr, ClassManageActivity.class);
        ListView rows = HomeTiles.rows(classes, R.id.class_manager_listview, 1);
        // The class name shows its member count in brackets; 小一班 has 2.
        assertEquals("小一班（2人）", HomeTiles.text(rows, 0, R.id.item_class_manage_name_tv));
        // Tapping the delete text first, then the first data row's delete icon, leads to the
        // dialog that the next line confirms.
        classes.findViewById(R.id.class_manager_delete_tv).performClick();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_class_manage_delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // The delete counts as done once the delete_success string is the latest toast.
        AppStart.await(() -> classes.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));

        // The removed class is expected under the current calendar year, which is read from the
        // clock rather than fixed.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        GraduateMgrActivity graduation = graduates(mgr, year);
        assertEquals("小一班", firstClass(graduation));
        ListView graduated = HomeTiles.rows(graduation, R.id.graduate_mgr_listview, 1);
        View row = graduated.getAdapter().getView(graduated.getHeaderViewsCount(), null, graduated);
        // performItemClick on the first data row opens that class's students.
        graduated.performItemClick(row, graduated.getHeaderViewsCount(), 0);
        GraduateStudentActivity students = AppStart.next(graduation, GraduateStudentActivity.class);
        assertEquals("小明妈妈", HomeTiles.text(HomeTiles.rows(students, R.id.graduate_class_student_listview, 1), 0, R.id.item_class_members_name_tv));
    }
}
