/*
 * Robolectric tests that drive the reminder screens through their views: each test signs in as
 * demo_master with two classes created, opens the editor from the habit list, saves, and reloads
 * the list with openList to check what came back. Waits go through ChildStandIn.await, with call,
 * answered or the finishing editor marking when a request has been answered. Cases cover saving,
 * switching off and deleting, a Monday-only repeat kept on reopening, the checks for missing
 * content or class, a stored class kept through an unchanged class picker, and row taps after a
 * delete.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.adapter.AIChildHabitCreateAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.entity.ResultBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A head of school's reminders for the children's habits: added in the editor, listed, switched off, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AIRemindTest {

    /**
     * Runs before each test; call blocks until the end callback fills box, so the classes exist
     * before any screen loads them.
     */
    @Before
    public void signIn() throws Exception {
        ChildStandIn.signIn("demo_master");
        // the head's school has two classes
        final Object[] box = new Object[1];
        call(box, () -> API.createClassInfo(3, "大一班|大二班", new CallBack<ResultBase>() {
            @Override
            public void end() {
                box[0] = Boolean.TRUE;
            }
        }));
    }

    /**
     * Goes through the list's add button rather than building the editor directly, and checks the
     * started intent targets AIAddRemindActivity before building the editor from that same intent.
     */
    private static AIAddRemindActivity openEditorFromTheHabitList() throws Exception {
        AIChildHabitCreateActivity list = Robolectric.buildActivity(AIChildHabitCreateActivity.class).setup().get();
        list.findViewById(R.id.add_tv).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(AIAddRemindActivity.class.getName(), started.getComponent().getClassName());
        final AIAddRemindActivity editor = Robolectric.buildActivity(AIAddRemindActivity.class, started).setup().get();
        // the classes of the teacher's school arrive: "all classes" and then each class
        ChildStandIn.await(() -> {
            ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
            // More than one child means at least one class row after the all-classes row.
            return classes != null && classes.getChildCount() > 1;
        });
        return editor;
    }

    /** the head saves a reminder with the content for the class in the given row of the editor; gives that class */
    private static String saveReminder(String content, int classRow) throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText(content);
        ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
        // Each class row is a ViewGroup whose first child is its CheckBox; row 0 is all classes,
        // so classRow 1 is the first class.
        CheckBox box = (CheckBox) ((ViewGroup) classes.getChildAt(classRow)).getChildAt(0);
        box.setChecked(true);
        editor.findViewById(R.id.header_common_right_btn).performClick();
        // Waiting on isFinishing lets the save's answer arrive before the caller opens the list.
        ChildStandIn.await(editor::isFinishing);
        // The checkbox text is the class name the list later reports in class_name.
        return box.getText().toString();
    }

    /**
     * Runs the request, then waits until its callback puts a non-null value in box; the value is
     * cast unchecked to the caller's type, so the callback must store a value of that type.
     */
    private static <T> T call(final Object[] box, Runnable request) throws Exception {
        request.run();
        ChildStandIn.await(() -> box[0] != null);
        @SuppressWarnings("unchecked")
        T t = (T) box[0];
        return t;
    }

    @Test
    public void aReminderSavedInTheEditorShowsInTheHabitListAndCanBeSwitchedOffAndDeleted() throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("该起床啦");
        ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
        CheckBox firstClass = (CheckBox) ((ViewGroup) classes.getChildAt(1)).getChildAt(0);
        firstClass.setChecked(true);
        editor.findViewById(R.id.header_common_right_btn).performClick();
        ChildStandIn.await(editor::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        final AIChildHabitCreateActivity list = Robolectric.buildActivity(AIChildHabitCreateActivity.class).setup().get();
        PullToRefreshListView listView = (PullToRefreshListView) list.findViewById(R.id.list_view);
        final AIChildHabitCreateAdapter adapter = (AIChildHabitCreateAdapter)
                ((HeaderViewListAdapter) listView.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The adapter fills only once the list request is answered, so the test waits for exactly
        // one row.
        ChildStandIn.await(() -> adapter.getCount() == 1);
        ResultAIchildHabitCreateListInfo.Info.ListInfo item = adapter.getDataSource().get(0);
        assertEquals("起床", item.getTitle());
        assertEquals("该起床啦", item.getContent());
        // With no repeat days picked the saved is_repeat is "8"; the Monday test expects "1".
        assertEquals("8", item.getIs_repeat());
        assertEquals(firstClass.getText().toString(), item.getClass_name());
        // The reminder time is checked only for its HH:MM shape, not a fixed value.
        assertTrue(item.getHs().matches("\\d\\d:\\d\\d"));
        assertEquals(1, item.getStatus());

        // the row's switch turns the reminder off: the list opened again shows it off
        final View row = adapter.getView(0, null, listView.getRefreshableView());
        answered(() -> row.findViewById(R.id.switch_sb).performClick());
        AIChildHabitCreateActivity again = openList(false);
        final AIChildHabitCreateAdapter shown = adapterOf(again);
        assertEquals(1, shown.getCount());
        assertEquals(0, shown.getDataSource().get(0).getStatus());
        // the teachers' work steps are another list
        assertEquals(0, adapterOf(openList(true)).getCount());

        // in edit mode the row's delete icon takes the reminder off the list and off the server
        again.findViewById(R.id.edit_tv).performClick();
        PullToRefreshListView rows = (PullToRefreshListView) again.findViewById(R.id.list_view);
        // The position is offset by the header count because this adapter wraps the ListView's
        // header views; that position is the first reminder.
        rows.getRefreshableView().getAdapter().getView(rows.getRefreshableView().getHeaderViewsCount(), null, rows.getRefreshableView())
                .findViewById(R.id.delete_iv).performClick();
        // shown belongs to the list the delete was made in, so it empties once the delete is
        // answered; a freshly opened list then confirms the stored state.
        ChildStandIn.await(() -> shown.getCount() == 0);
        assertEquals(0, adapterOf(openList(false)).getCount());
    }

    /** the habit list as the AI teacher's pages open it (teacherWork: the teachers' work steps), loaded */
    private static AIChildHabitCreateActivity openList(final boolean teacherWork) throws Exception {
        // A one-element array lets the lambda hand the built activity out.
        final AIChildHabitCreateActivity[] list = new AIChildHabitCreateActivity[1];
        answered(() -> list[0] = Robolectric.buildActivity(AIChildHabitCreateActivity.class,
                new Intent().putExtra("ai_is_from_teacher_work", teacherWork)).setup().get());
        return list[0];
    }

    /** does what asks the stand-in; waits until the screen's loading dialog closes on the answer */
    private static void answered(Runnable request) throws Exception {
        // Reset first so a dialog from an earlier screen can't satisfy the wait; the wait needs a
        // dialog to have been shown and then closed.
        ShadowDialog.reset();
        request.run();
        ChildStandIn.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static AIChildHabitCreateAdapter adapterOf(AIChildHabitCreateActivity list) {
        PullToRefreshListView listView = (PullToRefreshListView) list.findViewById(R.id.list_view);
        return (AIChildHabitCreateAdapter) ((HeaderViewListAdapter) listView.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** opens the editor's repeat picker, taps the given rows and hands the picker's answer back */
    private static void pickRepeat(AIAddRemindActivity editor, int... rows) {
        editor.findViewById(R.id.repeat_tv).performClick();
        // The editor starts the picker for a result; the picker is built from that intent and its
        // result is fed back with receiveResult, which delivers it to the editor's
        // onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        RepeatTimeSelectActivity picker = Robolectric.buildActivity(RepeatTimeSelectActivity.class, started.intent).setup().get();
        ListView days = (ListView) picker.findViewById(R.id.list_view);
        for (int row : rows) {
            // Position and id are both the given row; with no rows the picker is confirmed with
            // its preset days.
            days.performItemClick(null, row, row);
        }
        picker.findViewById(R.id.header_common_right_btn).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aReminderRepeatedOnMondayOpenedAgainKeepsMondayAlone() throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("喝水");
        ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
        ((CheckBox) ((ViewGroup) classes.getChildAt(1)).getChildAt(0)).setChecked(true);
        // Row 0 of the picker is Monday, as the label check below shows.
        pickRepeat(editor, 0);
        assertEquals("周一重复", getText(editor, R.id.repeat_tv));
        editor.findViewById(R.id.header_common_right_btn).performClick();
        ChildStandIn.await(editor::isFinishing);

        // the saved reminder opened again: its picker shows Monday alone and gives Monday back
        AIChildHabitCreateActivity list = openList(false);
        // Monday alone is stored as "1".
        assertEquals("1", adapterOf(list).getDataSource().get(0).getIs_repeat());
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.list_view);
        // A row tapped outside edit mode opens the editor with that reminder.
        rows.getRefreshableView().getAdapter().getView(rows.getRefreshableView().getHeaderViewsCount(), null, rows.getRefreshableView()).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AIAddRemindActivity again = Robolectric.buildActivity(AIAddRemindActivity.class, started).setup().get();
        // the editor shows the stored reminder once the school's classes have arrived
        ChildStandIn.await(() -> {
            ViewGroup shown = (ViewGroup) again.findViewById(R.id.class_share_msg_select_class_ll_3);
            return shown != null && shown.getChildCount() > 1;
        });
        assertEquals("周一重复", getText(again, R.id.repeat_tv));
        // No taps: the picker, opened with the stored days, must hand Monday back unchanged.
        pickRepeat(again);
        assertEquals("周一重复", getText(again, R.id.repeat_tv));
    }

    @Test
    public void theEditorSendsNothingWithoutContentOrClass() throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        // Each check toasts and sends nothing: empty content first, then, with content but no
        // class selected, the class message.
        editor.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("喝水");
        editor.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // The selected-class label still reads the no-class text.
        assertEquals(getText(editor, R.id.class_share_msg_selected_class_tv),
                editor.getString(R.string.select_none_class));
        assertFalse(editor.isFinishing());
    }


    @Test
    public void anEditedReminderKeepsItsClassWhenTheClassPickerIsClosedUnchanged() throws Exception {
        // Row 2 is the second class, so the check at the end shows the class survives editing
        // rather than falling back to the first.
        String secondClass = saveReminder("该起床啦", 2);
        AIChildHabitCreateActivity list = openList(false);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        final AIAddRemindActivity editor = Robolectric.buildActivity(AIAddRemindActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ChildStandIn.await(() -> {
            ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
            return classes != null && classes.getChildCount() > 1;
        });
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("该睡觉啦");

        // the class picker opens with the stored class and is closed with "done" as it is
        editor.findViewById(R.id.class_share_msg_select_class_ll_1).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        AIRemindSelectClassActivity picker = Robolectric.buildActivity(AIRemindSelectClassActivity.class, pick).setup().get();
        // Done with no changes; its result goes back to the editor before the editor saves.
        picker.findViewById(R.id.header_common_right_btn).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        editor.findViewById(R.id.header_common_right_btn).performClick();
        // Checked right after the tap, before any wait, since a missing class toasts at once.
        assertFalse("请选择班级".equals(ShadowToast.getTextOfLatestToast()));
        ChildStandIn.await(editor::isFinishing);
        ResultAIchildHabitCreateListInfo.Info.ListInfo item = adapterOf(openList(false)).getDataSource().get(0);
        assertEquals("该睡觉啦", item.getContent());
        assertEquals(secondClass, item.getClass_name());
    }

    @Test
    public void aRowTappedAfterADeleteOpensThatRowInTheEditor() throws Exception {
        saveReminder("该起床啦", 1);
        saveReminder("该喝水啦", 1);
        AIChildHabitCreateActivity list = openList(false);
        final AIChildHabitCreateAdapter shown = adapterOf(list);
        assertEquals(2, shown.getCount());
        // Content of the row that remains once the first row is deleted.
        String kept = shown.getDataSource().get(1).getContent();

        list.findViewById(R.id.edit_tv).performClick();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // Reset so the two shown dialogs counted below are the delete's and the reload's.
        ShadowDialog.reset();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.delete_iv).performClick();
        // the delete is answered and the list is loaded again
        ChildStandIn.await(() -> shown.getCount() == 1 && ShadowDialog.getShownDialogs().size() == 2
                && !ShadowDialog.getLatestDialog().isShowing());

        // The first row is now the kept reminder; its edit intent's ai_edit_info must carry that
        // reminder, not the deleted one.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(kept, ((ResultAIchildHabitCreateListInfo.Info.ListInfo) edit.getSerializableExtra("ai_edit_info")).getContent());
    }

    private static String getText(AIAddRemindActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
