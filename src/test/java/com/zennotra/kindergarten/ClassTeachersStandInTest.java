/*
 * Exercises the rules of school membership through both the app's API and its screens. The head
 * promotes a teacher to manager and removes a manager, a duplicate class name and a teacher's role
 * change are refused, and a parent's addressees are only its own class's teachers. setUp builds
 * each school anew through Classroom: it makes a head and a teacher, has the head create two
 * classes with API.createClassInfo, and places the teacher in the first class listed. Screens are
 * built directly by Robolectric with the extras their callers pass, and each wait goes through
 * Classroom.await. roleOf reads a teacher's role back from the server after a screen has acted.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.TeacherAndClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;

import stub.server.Store;

/** Members and classes: the head makes a teacher a manager; a parent's addressees are the class teachers. */
@RunWith(RobolectricTestRunner.class)
public class ClassTeachersStandInTest {

    /**
     * Created in setUp; after setUp returns, the app is signed in as mHead.
     */
    private Store.Account mHead;
    private Store.Account mTeacher;
    /**
     * The class_id of the first class that schoolClassOp returns; mTeacher and, in one test, the
     * parent join it.
     */
    private int mClassId;

    @Before
    public void setUp() throws Exception {
        // Clears the server's state. The context it returns is not used here.
        Classroom.reset();
        mHead = Classroom.head("head");
        mTeacher = Classroom.teacher("teacher");
        // The API calls below run as the head.
        Classroom.signIn(mHead);
        // Got is abstract, so each callback is an anonymous subclass made with {}.
        Classroom.Got<ResultBase> made = new Classroom.Got<ResultBase>() {};
        // Creates two class names, joined by |, in one request. Calling get() throws an
        // AssertionError if the server refuses them.
        API.createClassInfo(3, "中一班|中二班", made);
        made.get();
        Classroom.Got<ResultClass> classes = new Classroom.Got<ResultClass>() {};
        API.schoolClassOp(1, 3, 0, 0, classes);
        // The same reply object is kept in classes.result, which the size check below reads.
        mClassId = classes.get().getData().get(0).getClass_id();
        assertEquals(4, classes.result.getData().size()); // with the seed's 大一班 and 管理组
        // Classroom.join only writes class_id into the account's profile and sends no request.
        Classroom.join(mTeacher, mClassId);
    }

    /**
     * Queries the school's teacher list and returns the role_id of the entry whose teacher_id
     * equals the account's uid parsed as an int. It returns 0 when the account is not in the list,
     * and a uid that is not numeric throws NumberFormatException.
     */
    private int roleOf(Store.Account a) throws Exception {
        Classroom.Got<ResultTeacherAndClassListInfo> got = new Classroom.Got<ResultTeacherAndClassListInfo>() {};
        API.queryTeacherAndClassInfo(3, got);
        for (ResultTeacherAndClassListInfo.TeacherInfo t : got.get().getData().getTeacher_list()) {
            if (t.getTeacher_id() == Integer.parseInt(a.uid)) {
                return t.getRole_id();
            }
        }
        return 0;
    }

    /**
     * ChooseTeacherActivity is built with an empty manager list, is_manager false and size 0, the
     * extras its caller passes before any manager exists.
     */
    @Test
    public void theHeadMakesATeacherAManager() throws Exception {
        // as the school manager list starts it before any manager is set
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseTeacherActivity.class);
        intent.putExtra("teacher_and_class_list", new LinkedList<TeacherAndClass>());
        intent.putExtra("is_manager", false);
        intent.putExtra("size", 0);
        ChooseTeacherActivity activity = Robolectric.buildActivity(ChooseTeacherActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.choose_teacher_listview);
        // The adapter is set only once a reply arrives, so it is checked for null first. Exactly
        // one row is expected, the teacher made in setUp.
        Classroom.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("teacher昵称", ((TextView) row.findViewById(R.id.item_choose_teacher_name_tv)).getText().toString());
        row.performClick();
        // Confirms the dialog that the row tap opened. The promoted teacher then leaves the list,
        // so the count drops to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        Classroom.await(() -> list.getAdapter().getCount() == 0);
        // After the promotion, the server must report role 2 for the teacher.
        assertEquals(2, roleOf(mTeacher));
    }

    @Test
    public void afterAManagerIsRemovedOneTapOnTheDeleteCellMarksTheOthersAgain() throws Exception {
        // Two teachers become managers by writing teacher_role_id 2 straight into their profiles,
        // the value the promotion test reads back.
        Store.Account other = Classroom.teacher("other");
        mTeacher.profile.put("teacher_role_id", 2);
        other.profile.put("teacher_role_id", 2);
        // as the school management page starts it for the chief
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolManagerListActivity.class);
        intent.putExtra("role_id", 1);
        SchoolManagerListActivity activity = Robolectric.buildActivity(SchoolManagerListActivity.class, intent).setup().get();
        final GridLayout managers = (GridLayout) activity.findViewById(R.id.garden_manager_teacher_gl);
        Classroom.await(() -> managers.getChildCount() == 4); // two managers, add, delete

        // Taps the delete cell at index 3, then the first manager, and confirms the dialog so that
        // manager is removed.
        managers.getChildAt(3).findViewById(R.id.item_transfer_manager_rl).performClick();
        managers.getChildAt(0).findViewById(R.id.item_transfer_manager_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // With one manager gone the grid holds three cells, which moves the delete cell to index
        // 2.
        Classroom.await(() -> managers.getChildCount() == 3);
        managers.getChildAt(2).findViewById(R.id.item_transfer_manager_rl).performClick();
        // A single tap on the delete cell must show the remaining manager's delete icon again.
        assertEquals(View.VISIBLE, managers.getChildAt(0).findViewById(R.id.item_transfer_manager_delete_iv).getVisibility());
    }

    @Test
    public void onlyTheHeadSetsRolesAndMakesClassesWithNewNames() throws Exception {
        // The request is awaited on done alone, because get() would throw when the reply carries
        // an error.
        Classroom.Got<ResultBase> again = new Classroom.Got<ResultBase>() {};
        API.createClassInfo(3, "中一班", again);
        Classroom.await(() -> again.done);
        // Making 中一班 a second time is refused with a message that names the duplicate.
        assertEquals("班级名称已存在：中一班", again.error.getErrorMessage());

        // Signed in as a teacher, the request to make itself a manager must be refused.
        Classroom.signIn(mTeacher);
        Classroom.Got<ResultBase> byTeacher = new Classroom.Got<ResultBase>() {};
        API.setTeacherRoleToMgr(Integer.parseInt(mTeacher.uid), true, byTeacher);
        Classroom.await(() -> byTeacher.done);
        assertEquals("只有园长可以设置", byTeacher.error.getErrorMessage());
        // Signed back in as the head, roleOf must still read 4 for the teacher, so the refused
        // request changed nothing.
        Classroom.signIn(mHead);
        assertEquals(4, roleOf(mTeacher));
    }

    @Test
    public void aParentsAddresseesAreTheTeachersOfItsClass() throws Exception {
        // The parent joins mTeacher's class, and a second teacher joins the next class id, so that
        // teacher must not be among the parent's addressees.
        Store.Account parent = Classroom.parent("mum");
        Classroom.join(parent, mClassId);
        Classroom.join(Classroom.teacher("other"), mClassId + 1);
        Classroom.signIn(parent);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAddresseeActivity.class);
        ChooseAddresseeActivity activity = Robolectric.buildActivity(ChooseAddresseeActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.choose_addressee_listview)).getRefreshableView();
        // The inner ListView's adapter also counts header and footer rows, so the wait needs more
        // items than those.
        Classroom.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // getItem at the first position after the headers returns the addressee entity itself, not
        // a row view.
        ResultAddressee.Addressee only = (ResultAddressee.Addressee) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("teacher昵称", only.getNick_name());
    }

    @Test
    public void theHeadFindsTeachersByName() throws Exception {
        // Of the accounts made so far (head, teacher and lily), only lily contains "lil", so one
        // row is expected, showing its nickname lily昵称.
        Classroom.teacher("lily");
        // as the chief's transfer screen starts it
        ClassTeacherSearchByNameActivity activity = Robolectric.buildActivity(ClassTeacherSearchByNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassTeacherSearchByNameActivity.class)).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.class_teachers_by_name_top_search_et)).setText("lil");
        // The search is sent by tapping the search control after the text has been set.
        activity.findViewById(R.id.class_teachers_by_name_top_search_tv).performClick();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.class_teachers_by_name_listview)).getRefreshableView();
        Classroom.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("lily昵称", ((TextView) row.findViewById(R.id.item_class_teachers_tv)).getText().toString());
    }
}
