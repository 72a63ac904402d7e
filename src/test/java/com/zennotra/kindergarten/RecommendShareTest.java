/*
 * Drives the recommendation share screen in two ways. The first test walks a signed-in teacher
 * from the home page through the system recommendation list to the share screen, sends the
 * recommendation, then signs in as a parent to read it. The second starts the share screen
 * directly with its own share extras and two classes, to check the class checkboxes and the
 * refusals.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.TeacherRecommendShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A system recommendation sent on to the teacher's classes, as the recommendation list opens the share screen. */
@RunWith(RobolectricTestRunner.class)
public class RecommendShareTest {

    @Before
    public void setUp() {
        // JUnit runs this before each test, so every test starts after the same reset.
        SchoolStandIn.reset();
    }

    /**
     * Builds the intent the share screen reads: content, title, link and image extras, plus two
     * classes under key_class_list, passed through the Serializable overload of putExtra because
     * ArrayList is Serializable. Robolectric's setup() then takes the activity through create,
     * start and resume before it is returned.
     */
    private static TeacherRecommendShareActivity startShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherRecommendShareActivity.class);
        intent.putExtra("ShareContent", "亲子阅读的五个方法");
        intent.putExtra("ShareTitle", "和宝宝一起读书的小技巧。");
        intent.putExtra("ShareUrl", "http://www.kidsapp.example/article/6002.html");
        intent.putExtra("ShareImg", "http://files.kidsapp.example/content/r1.png");
        ArrayList<TabCode> classes = new ArrayList<TabCode>();
        classes.add(new TabCode(101, "大一班"));
        classes.add(new TabCode(102, "管理组"));
        intent.putExtra("key_class_list", classes);
        return Robolectric.buildActivity(TeacherRecommendShareActivity.class, intent).setup().get();
    }

    /**
     * Finds the checkbox inside the row at index in the class area. Index 0 holds the all-classes
     * box, and the second test also uses indexes 1 and 2.
     */
    private static CheckBox classBox(Activity screen, int index) {
        LinearLayout area = (LinearLayout) screen.findViewById(R.id.teacher_recommend_share_class_ll);
        return (CheckBox) area.getChildAt(index).findViewById(R.id.item_class_checkbox);
    }

    @Test
    public void aTeacherSendsTheRecommendationToItsClassAndItsParentsReadIt() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, "推荐", ClassNoticeOrTaskActivity.class);
        list.findViewById(R.id.header_common_right_btn).performClick();
        TeacherRecommendPublishActivity publish = AppStart.next(list, TeacherRecommendPublishActivity.class);
        publish.findViewById(R.id.teacher_recommend_publish_system_rl).performClick();
        SystemRecommendActivity system = AppStart.next(publish, SystemRecommendActivity.class);
        ListView rows = HomeTiles.rows(system, R.id.system_recommend_listview, 2);
        // The position skips the list's header views, because a ListView with headers hands out an
        // adapter whose first positions are those headers. A null convertView makes the adapter
        // build a fresh row to click.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.item_system_recommend_introduce_tv).performClick();
        TeacherRecommendShareActivity share = AppStart.next(system, TeacherRecommendShareActivity.class);
        // This is checked before sending, so a failure points at the hand-over from the list
        // rather than at the send.
        assertEquals("亲子阅读的五个方法", ((TextView) share.findViewById(R.id.teacher_recommend_share_title_tv)).getText().toString());
        share.findViewById(R.id.header_common_right_btn).performClick();
        SchoolStandIn.waitForToast("操作成功");

        // The parent's recommendation list must then hold the sent item, with the recommendation's
        // text as its content.
        home = AppStart.switchTo("demo_parent", "demo123456");
        ListView read = HomeTiles.rows(HomeTiles.open(home, "推荐", ClassNoticeOrTaskActivity.class), R.id.class_notice_listview, 1);
        assertEquals("和宝宝一起读书的小技巧。", HomeTiles.text(read, 0, R.id.item_class_notice_content));
    }

    @Test
    public void withoutAClassOrAsAParentNothingIsSent() throws Exception {
        SchoolStandIn.signIn("demo_parent");
        TeacherRecommendShareActivity screen = startShare();
        assertEquals("全部班级", classBox(screen, 0).getText().toString());
        // Checking a class after the all-classes box must clear that box, so the two choices
        // exclude each other.
        classBox(screen, 0).setChecked(true);
        classBox(screen, 1).setChecked(true);
        assertFalse("one class unchecks all classes", classBox(screen, 0).isChecked());
        // With that class cleared too, no box is checked, so sending is refused with the
        // choose-a-class toast.
        classBox(screen, 1).setChecked(false);
        screen.findViewById(R.id.header_common_right_btn).performClick();
        SchoolStandIn.waitForToast("请选择班级");

        // A class is now picked, so the only refusal left is the role: a parent is told that only
        // teachers can recommend to classes, and the screen stays open.
        classBox(screen, 2).setChecked(true);
        screen.findViewById(R.id.header_common_right_btn).performClick();
        SchoolStandIn.waitForToast("只有老师可以推荐到班级");
        assertFalse(screen.isFinishing());
    }
}
