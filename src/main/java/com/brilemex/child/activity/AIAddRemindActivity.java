/*
 * A screen for creating or editing a timed reminder, in a teacher-workflow or a child-habit
 * variant chosen by an intent extra. On creation it reads the extras and fetches the school's
 * class list. Only after that fetch succeeds does it build the views, fill in an existing
 * reminder's values and attach listeners. The user picks a preset or custom title from a grid, a
 * time from an hour-and-minute picker, repeat days on another screen, and target classes through
 * checkboxes or a selection screen. The fields repeatTime, title and mSelectedClassId hold that
 * form state until saving validates it, sends it to the server and closes the screen on success.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.AIAddRemindAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.MyDateSelectHelp;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.MyScrollView;
import com.zennotra.kindergarten.TabCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.http.AjaxParams;

public class AIAddRemindActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Request code for RepeatTimeSelectActivity; onActivityResult matches it to read the
     * "repeat_result" integer list.
     */
    private final int request_code = 1221;

    /**
     * Request code for AIRemindSelectClassActivity, whose result comes back as a comma-separated
     * "class_select" id string.
     */
    private final int class_select_code = 1229;

    /**
     * Set from the "is_teacher" extra; it picks the layout, the grid icons, the title labels and
     * the header tip, and it is sent with the save request.
     */
    private boolean isFromTeacher = false;

    private GridView mGridView;

    private AIAddRemindAdapter adapter;

    private View mView;

    private MyDateSelectHelp dateSelectHelp;

    /**
     * Repeat labels indexed by repeat code minus one: codes 1 to 7 are Monday to Sunday, 8 is
     * "remind only once" and 9 is "remind every day". getRepeatTime and onActivityResult both
     * translate through this offset.
     */
    private final String[] texts = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日", "只提醒一次", "每天提醒" };

    /**
     * Comma-separated repeat codes sent to the server; the default "8" means remind only once.
     */
    private String repeatTime = "8";

    private TextView tipTv;

    private LinearLayout clock_name_ll;

    private TextView repeatTv;

    private EditText contentEt;

    private String content = "";

    private String time = "";

    /**
     * True while the grid's custom item is chosen; the title is then read from titleEt at save
     * time instead of from a preset label.
     */
    private boolean isCustom = false;

    private boolean isEdit = false;

    /**
     * Id of the reminder being edited, copied from the edit info; it stays -1 for a new reminder
     * and is passed to the save call either way.
     */
    private int editMsgId = -1;

    /**
     * Classes returned by the server, without the all-classes entry; this list is also handed to
     * the class selection screen.
     */
    private ArrayList<TabCode> mTabCodes;

    private EditText titleEt;

    private MyScrollView myScrollView;

    private LinearLayout classSelectLl;

    private LinearLayout classSelectAreaLl;

    /**
     * The mClassList entries currently ticked, kept in step with the checkboxes by
     * mOnCheckChangeListener.
     */
    private List<TabCode> mSelectedClassList;

    /**
     * Index 0 is the all-classes entry with code 0, and the rest follow mTabCodes in order;
     * checkbox tags and child positions in classSelectAreaLl use the same indices.
     */
    private List<TabCode> mClassList;

    private TextView mSelectedClassTv;

    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;

    /**
     * Comma-separated codes of the selected classes, e.g. "5,9"; when empty, saving is refused
     * with a "select a class" toast.
     */
    private String mSelectedClassId = "";

    /**
     * Existing reminder from the "ai_edit_info" extra; null when creating.
     */
    private ResultAIchildHabitCreateListInfo.Info.ListInfo info;

    private ImageView mSymbolIv;

    private String[] teacherTexts = new String[] { "早操", "教学活动", "户外活动", "区角游戏", "午餐", "午睡", "离园整理",
            "自定义" };

    private String[] childTexts = new String[] { "起床", "吃饭", "喝水", "休息", "自定义" };

    /**
     * Label of the first grid item; initView switches it to the first teacher label in teacher
     * mode.
     */
    private String title = childTexts[0];

    /**
     * Highlighted icons for the eight teacher items, matched to teacherTexts by position; unSelect
     * holds the gray versions in the same order.
     */
    private int[] select = new int[] { R.drawable.ic_ai_item_1,
            R.drawable.ic_ai_item_2, R.drawable.ic_ai_item_3,
            R.drawable.ic_ai_item_4, R.drawable.ic_ai_item_5,
            R.drawable.ic_ai_item_6, R.drawable.ic_ai_item_7,
            R.drawable.ic_ai_item_8 };

    private int[] unSelect = new int[] { R.drawable.ic_ai_gray_1,
            R.drawable.ic_ai_gray_2, R.drawable.ic_ai_gray_3,
            R.drawable.ic_ai_gray_4, R.drawable.ic_ai_gray_5,
            R.drawable.ic_ai_gray_6, R.drawable.ic_ai_gray_7,
            R.drawable.ic_ai_gray_8 };

    /**
     * Highlighted icons for the five child items, matched to childTexts; the last reuses the
     * eighth teacher icon for the custom slot, and child2 holds the gray versions.
     */
    public int[] child1 = new int[] { R.drawable.ic_ai_child_s1,
            R.drawable.ic_ai_child_s2, R.drawable.ic_ai_child_s3,
            R.drawable.ic_ai_child_s4, R.drawable.ic_ai_item_8 };

    public int[] child2 = new int[] { R.drawable.ic_ai_child_u1,
            R.drawable.ic_ai_child_u2, R.drawable.ic_ai_child_u3,
            R.drawable.ic_ai_child_u4, R.drawable.ic_ai_gray_8 };

    @Override
    protected void onCreate(Bundle arg0) {

        // The extras are read before super.onCreate, so isFromTeacher is already set if the base
        // class consults getContainerLayout during creation; the views are wired later, once
        // getData succeeds.
        getIntentValue();
        super.onCreate(arg0);
        setHeaderTitle("添加提醒");
        setHeaderRightButton("保存", this);
        getData();
    }

    private void getIntentValue() {
        isFromTeacher = getIntent().getBooleanExtra("is_teacher", false);
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        info = (ResultAIchildHabitCreateListInfo.Info.ListInfo) getIntent()
                .getSerializableExtra("ai_edit_info");
    }

    @Override
    protected int getContainerLayout() {
        return isFromTeacher ? R.layout.activity_aiadd_remind
                : R.layout.activity_aiadd_child_remind;
    }

    /**
     * Depends on mTabCodes, so it runs only from getData's success callback; it builds the grid
     * adapter with mode-specific icons, the time picker and mClassList.
     */
    private void initView() {
        tipTv = (TextView) findViewById(R.id.tip_tv);
        if (isFromTeacher) {
            tipTv.setText("老师工作流程");
            title = teacherTexts[0];
        }
        mGridView = (GridView) findViewById(R.id.grid_view);
        if (isFromTeacher) {
            adapter = new AIAddRemindAdapter(this, true, select, unSelect);
        } else {
            adapter = new AIAddRemindAdapter(this, false, child1, child2);
        }
        mGridView.setAdapter(adapter);

        mView = findViewById(R.id.date_view);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        String now = sdf.format(new Date());
        // The picker's upper bound is 10000 ms * 60 * 60 * 24 * 365 ahead, which is 3650 days; the
        // picker's own callbacks are empty and the chosen time is read later through
        // getCurrentTime.
        String end = sdf.format(new Date(System.currentTimeMillis()
                + 10000L * 60 * 60 * 24 * 365));
        dateSelectHelp = new MyDateSelectHelp(this, mView,
                new MyDateSelectHelp.ResultHandler() {

                    @Override
                    public void handle(String time) {

                    }

                    @Override
                    public void cancel() {
                    }
                }, now, end);
        // Opens the picker at the current time, with looping wheels, showing only hours and
        // minutes.
        dateSelectHelp.show(sdf.format(new Date(System.currentTimeMillis())));
        dateSelectHelp.showSpecificTime(true);
        dateSelectHelp.setIsLoop(true);
        dateSelectHelp.setOnlyShowHourAndMin();

        clock_name_ll = (LinearLayout) findViewById(R.id.clock_name_ll);
        repeatTv = (TextView) findViewById(R.id.repeat_tv);
        contentEt = (EditText) findViewById(R.id.remind_content_et);
        titleEt = (EditText) findViewById(R.id.title_et);
        myScrollView = (MyScrollView) findViewById(R.id.scollview);
        classSelectLl = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_1);
        classSelectAreaLl = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_3);
        mSymbolIv = (ImageView) findViewById(R.id.class_share_msg_publish_iv);
        mSelectedClassTv = (TextView) findViewById(R.id.class_share_msg_selected_class_tv);
        mSelectedClassList = new ArrayList<TabCode>();
        mClassList = new ArrayList<TabCode>();
        // 添加一个全班
        TabCode tabCode = new TabCode(0, getResources().getString(
                R.string.all_class));
        // The all-classes entry goes first with code 0, so the checkbox listener can recognise it
        // by position 0.
        mClassList.add(tabCode);
        for (int j = 0; j < mTabCodes.size(); j++) {
            mClassList.add(mTabCodes.get(j));
        }
    }

    private void getData() {
        // The class-list request is started from a runnable posted to the main thread. When the
        // response carries no data list, nothing is initialised, and end still dismisses the
        // progress indicator.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {

                // 班级列表
                API.schoolClassOp(1, Utilities
                        .getUtypeInSchool(AIAddRemindActivity.this), 0, 0,
                        new CallBack<ResultClass>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {
                                showLoadingProgress();
                            }

                            @Override
                            public void success(ResultClass t) {
                                Log.i("mdzz", "getData fsuccess");
                                List<ResultClass.SchoolClass> d = t.getData();
                                ArrayList<TabCode> lists = new ArrayList<TabCode>();
                                if (d != null) {
                                    for (int i = 0; i < d.size(); i++) {
                                        ResultClass.SchoolClass ddd = d.get(i);
                                        TabCode tc = new TabCode(
                                                ddd.getClass_id(), ddd
                                                        .getClass_name());
                                        lists.add(tc);
                                    }
                                    // 初始化
                                    mTabCodes = lists;
                                    // mTabCodes must be set before initView reads it, and
                                    // initEditUI runs before addListener so that updateClassLLUI
                                    // already sees the preselected classes when it builds the
                                    // checkboxes.
                                    initView();
                                    if (isEdit) {
                                        initEditUI();
                                    }
                                    addListener();
                                }
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                Log.i("mdzz", "getData failure %s",
                                        e.getErrorMessage());
                                Utilities.showShortToast(
                                        AIAddRemindActivity.this,
                                        e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        });
    }

    private void addListener() {

        // The adapter reports the tapped position, with isShow true for the custom item; that
        // shows the name field, and any other item hides it and takes the matching preset label.
        adapter.setItemListener(new AIAddRemindAdapter.ItemListener() {
            @Override
            public void itemClick(int position, boolean isShow) {
                if (isShow) {
                    clock_name_ll.setVisibility(View.VISIBLE);
                    // The title read here is only provisional; addOrEditAIRemind reads titleEt
                    // again while isCustom is true.
                    title = titleEt.getText().toString();
                    isCustom = true;
                } else {
                    clock_name_ll.setVisibility(View.GONE);
                    isCustom = false;
                    if (isFromTeacher) {
                        // The bound check leaves the title unchanged for a position beyond the
                        // label array.
                        if (position < teacherTexts.length) {
                            title = teacherTexts[position];
                        }
                    } else {
                        if (position < childTexts.length) {
                            title = childTexts[position];
                        }
                    }
                }
            }
        });
        repeatTv.setOnClickListener(this);
        classSelectLl.setOnClickListener(this);

        // 选择关联班级
        mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // All-classes and individual classes exclude each other. For example, with classes
                // A and B ticked, ticking tag 0 adds all-classes and unticks A and B, while
                // ticking A afterwards unticks all-classes. Each setChecked(false) re-enters this
                // listener with isChecked false, which already removes that entry, so the contains
                // checks keep the second removal harmless.
                CheckBox checkBox = (CheckBox) buttonView;
                int position = (Integer) checkBox.getTag();

                if (isChecked) {
                    if (!mSelectedClassList.contains(mClassList.get(position))) {
                        mSelectedClassList.add(mClassList.get(position));
                    }
                    if (position == 0) {
                        for (int i = 1; i < mClassList.size(); i++) {
                            ((CheckBox) ((ViewGroup) classSelectAreaLl
                                    .getChildAt(i)).getChildAt(0))
                                    .setChecked(false);
                            if (mSelectedClassList.contains(mClassList.get(i))) {
                                mSelectedClassList.remove(mClassList.get(i));
                            }
                        }
                    } else {
                        ((CheckBox) ((ViewGroup) classSelectAreaLl
                                .getChildAt(0)).getChildAt(0)).setChecked(false);
                        if (mSelectedClassList.contains(mClassList.get(0))) {
                            mSelectedClassList.remove(mClassList.get(0));
                        }
                    }
                } else {
                    if (mSelectedClassList.contains(mClassList.get(position))) {
                        mSelectedClassList.remove(mClassList.get(position));
                    }
                }
                // The label and mSelectedClassId are rebuilt after every change.
                updateSelectedTv();
            }
        };
        // The checkboxes are built only after the listener exists, because each box is given it.
        updateClassLLUI();
    }

    private void initEditUI() {
        // Fills the form from the existing reminder: content, repeat label, title, picker time and
        // the preselected classes.
        if (isEdit && info != null) {
            editMsgId = info.getId();
            contentEt.setText(info.getContent());
            String repeat = info.getIs_repeat();
            repeatTime = repeat;
            // For example, "9" shows "每天提醒" as is, while "1,3" shows "周一 周三" followed by the
            // "repeat" suffix.
            if (getRepeatTime(repeat).equals("每天提醒")
                    || getRepeatTime(repeat).equals("只提醒一次")) {
                repeatTv.setText(getRepeatTime(repeat));
            } else {
                repeatTv.setText(getRepeatTime(repeat) + "重复");
            }
            setEditTitle(info);
            String remindTime = info.getHs();
            dateSelectHelp.setHourAndmin(remindTime);
            // 班级
            mSelectedClassTv.setText(info.getClass_name());
            // The id string is kept as received, so saving without touching the classes resends
            // the original ids.
            mSelectedClassId = info.getClass_id();
            // For example, class_id "3,7" adds the mClassList entries coded 3 and 7; ids not in
            // the list are skipped, and every piece must parse as an integer or Integer.valueOf
            // throws NumberFormatException.
            String classIds[] = info.getClass_id().split(",");

            for (int i = 0; i < classIds.length; i++) {
                for (int j = 0; j < mClassList.size(); j++) {
                    if (Integer.valueOf(classIds[i]) == (mClassList.get(j)
                            .getCode())) {
                        mSelectedClassList.add(mClassList.get(j));
                    }
                }
            }
        }
    }

    /**
     * Selects the grid item whose label equals the stored title. It also sets the title field, and
     * the return value goes unused here.
     */
    private String setEditTitle(
            ResultAIchildHabitCreateListInfo.Info.ListInfo info) {
        String[] titleTexts;
        if (isFromTeacher) {
            titleTexts = teacherTexts;
        } else {
            titleTexts = childTexts;
        }

        String title = info.getTitle();
        for (int i = 0; i < titleTexts.length; i++) {
            if (title.equals(titleTexts[i])) {
                if (adapter != null) {
                    adapter.setSelected(i);
                }
                break;
            }
            // The loop falls through only after the final label fails to match. The stored title
            // is then treated as custom text: it goes into titleEt, the name row is shown and the
            // last grid slot, the custom item, is selected. An exact match breaks out earlier.
            if (i != titleTexts.length - 1) {
                continue;
            }
            titleEt.setText(title);
            clock_name_ll.setVisibility(View.VISIBLE);
            isCustom = true;
            if (adapter != null) {
                adapter.setSelected(titleTexts.length - 1);
            }
            break;
        }
        // The field is overwritten with the stored title whether or not a preset matched.
        this.title = title;
        return title;
    }

    /**
     * Joins the labels for each code with spaces. For example, "1,3" gives "周一 周三" and "8" gives
     * "只提醒一次"; codes outside 1 to 9 are skipped, and a non-numeric piece throws
     * NumberFormatException.
     */
    private String getRepeatTime(String s) {
        String repeatTime = "";
        String str[] = s.split(",");
        for (int i = 0; i < str.length; i++) {
            int index = Integer.valueOf(str[i]);
            if (index - 1 >= 0 && (index - 1) < texts.length) {
                if (i == 0) {
                    repeatTime = texts[index - 1];
                } else {
                    repeatTime += " " + texts[index - 1];
                }
            }
        }
        return repeatTime;
    }

    // 更新部分UI
    private void updateClassLLUI() {
        // Rebuilds one checkbox row per mClassList entry. Each box is ticked before its listener
        // is attached, so pre-ticking does not fire the listener and add entries a second time.
        classSelectAreaLl.removeAllViews();
        for (int i = 0; i < mClassList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_class_checkbox, classSelectAreaLl, false);
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.item_class_checkbox);
            // Boxes are pre-ticked only in edit mode, from the selection that initEditUI filled.
            if (isEdit && mSelectedClassList.size() > 0
                    && mSelectedClassList.contains(mClassList.get(i))) {
                checkBox.setChecked(true);
            }
            checkBox.setText(mClassList.get(i).getName());
            // The tag is the mClassList index that the check listener reads back.
            checkBox.setTag(i);
            checkBox.setOnCheckedChangeListener(mOnCheckChangeListener);
            classSelectAreaLl.addView(view);
        }
    }

    // 更新已选择的班级
    private void updateSelectedTv() {
        // For classes A (code 5) and B (code 9) it produces "A,B" and "5,9" by appending a comma
        // after each entry and cutting the last one; an empty selection shows the "none selected"
        // string and leaves the id string empty.
        String selectedClassStr = "";
        mSelectedClassId = "";
        if (mSelectedClassList.size() == 0) {
            selectedClassStr = getResources().getString(R.string.select_none_class);
        } else {
            for (int i = 0; i < mSelectedClassList.size(); i++) {
                selectedClassStr += mSelectedClassList.get(i).getName() + ",";
                mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
            }
            selectedClassStr = selectedClassStr.substring(0, selectedClassStr
                    .length() - 1);
            mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId
                    .length() - 1);
        }
        mSelectedClassTv.setText(selectedClassStr);
    }

    private void addOrEditAIRemind() {
        // contentEt is null until getData succeeds, so a save tap before then does nothing.
        if (contentEt == null) {
            return;
        }
        content = contentEt.getText().toString();
        // Content, title and class are checked in that order; the first failure shows a toast and
        // returns without a request.
        if (Util.isNullOrNil(content)) {
            Utilities.showShortToast(AIAddRemindActivity.this, "请输入提醒内容");
            return;
        }
        if (isCustom) {
            title = titleEt.getText().toString();
        }
        if (Util.isNullOrNil(title)) {
            Utilities.showShortToast(AIAddRemindActivity.this, "请输入提醒名称");
            return;
        }
        if (Util.isNullOrNil(mSelectedClassId)) {
            Utilities.showShortToast(AIAddRemindActivity.this, "请选择班级");
            return;
        }
        // The reminder time is taken from the picker at the moment of saving.
        time = dateSelectHelp.getCurrentTime();
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {

                // The same call serves create and edit, distinguished by isEdit and editMsgId; the
                // request is started from a worker-thread runnable.
                API.AddOrEditAIRemind(title, time, content, repeatTime,
                        isFromTeacher, isEdit, editMsgId, mSelectedClassId,
                        new CallBack<ResultAIRobotTalkList>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {
                                showLoadingProgress();
                            }

                            @Override
                            public void success(
                                    ResultAIRobotTalkList resultAIRobotTalkList) {
                                Log.i("mdzz", "AddOrEditAIRemind success");
                                Utilities
                                        .showShortToast(AIAddRemindActivity.this,
                                                resultAIRobotTalkList.getData()
                                                        .getMsg());
                                // The screen closes only on success. A failure shows a toast and
                                // the form stays open.
                                finish();
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                Log.i("mdzz", "AddOrEditAIRemind failure: "
                                        + e.getErrorMessage());
                                Utilities.showShortToast(
                                        AIAddRemindActivity.this,
                                        e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header button saves. The repeat row opens the repeat picker with the current codes,
        // and the class row opens class selection with the fetched list, which lacks the
        // all-classes entry.
        if (v.getId() == R.id.header_common_right_btn) {
            addOrEditAIRemind();
        } else if (v.getId() == R.id.repeat_tv) {
            Intent intent = new Intent(AIAddRemindActivity.this,
                    RepeatTimeSelectActivity.class);
            intent.putExtra("is_edit", isEdit);
            // Under this key the repeat screen receives the repeat code string, not the edit info
            // object.
            intent.putExtra("ai_edit_info", repeatTime);
            startActivityForResult(intent, request_code);
        } else if (v.getId() == R.id.class_share_msg_select_class_ll_1) {
            // 选择班级
            Intent intent = new Intent(AIAddRemindActivity.this,
                    AIRemindSelectClassActivity.class);
            intent.putExtra("is_edit", isEdit);
            intent.putExtra("key_class_list", mTabCodes);
            intent.putExtra("ai_edit_info", info);
            intent.putExtra("is_from_aisay", false);
            startActivityForResult(intent, class_select_code);
        }
    }

    private void showClassLL(boolean isShow) {
        if (isShow) {
            classSelectAreaLl.setVisibility(View.VISIBLE);
        } else {
            classSelectAreaLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == request_code && data != null) {
            ArrayList<Integer> list = data
                    .getIntegerArrayListExtra("repeat_result");
            if (list != null) {
                // An empty result or the single code 8 means remind only once ("8"), and any seven
                // entries mean every day ("9"). Otherwise, for example, [1,3,5] shows "周一 周三 周五重复"
                // and stores "1,3,5".
                if (list.size() == 0) {
                    repeatTv.setText("只提醒一次");
                    repeatTime = "8";
                } else if (list.size() == 1 && list.get(0) == 8) {
                    repeatTv.setText("只提醒一次");
                    repeatTime = "8";
                } else if (list.size() == 7) {
                    repeatTv.setText("每天提醒");
                    repeatTime = "9";
                } else {
                    String str = "";
                    for (int i = 0; i < list.size(); i++) {
                        int index = list.get(i) - 1;
                        if (i == 0) {
                            str = texts[index];
                            repeatTime = String.valueOf(list.get(i));
                        } else {
                            str += " " + texts[index];
                            repeatTime += "," + String.valueOf(list.get(i));
                        }
                    }
                    repeatTv.setText(str + "重复");
                }
            }
        } else if (requestCode == class_select_code && data != null) {
            // 班级选择结果
            mSelectedClassId = data.getStringExtra("class_select");
            // mSelectedClassId is overwritten even when the result is empty or missing; the list
            // and label then stay as they were, and the save check refuses the form.
            if (!Util.isNullOrNil(mSelectedClassId)) {
                String selectedClassStr = "";
                mSelectedClassList.clear();
                String strings[] = mSelectedClassId.split(",");
                for (int i = 0; i < strings.length; i++) {
                    // Rebuilds the selection and the comma-joined label in the order of the
                    // returned codes; the checkboxes in classSelectAreaLl are not re-ticked here.
                    int id = Integer.valueOf(strings[i]);
                    for (int j = 0; j < mClassList.size(); j++) {
                        int num = mClassList.get(j).getCode();
                        if (num == id) {
                            mSelectedClassList.add(mClassList.get(j));
                            if (Util.isNullOrNil(selectedClassStr)) {
                                selectedClassStr = mClassList.get(j).getName();
                            } else {
                                selectedClassStr += "," + mClassList.get(j).getName();
                            }
                        }
                    }
                }
                mSelectedClassTv.setText(selectedClassStr);
            }
        }
    }
}
