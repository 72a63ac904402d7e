/*
 * Lets the user pick the classes a reminder applies to and returns the chosen class codes as one
 * comma-separated string. The intent's class list gets an all-classes entry with code 0 in front,
 * and one checkbox row is inflated per entry, tagged with its index. In edit mode the reminder's
 * class_id string preselects entries, read from one of two item types depending on is_from_aisay.
 * onCreate must run initView, initEdit, then addListener, since rows are drawn only after the
 * selection and listener exist.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.TabCode;

import java.util.ArrayList;
import java.util.List;

public class AIRemindSelectClassActivity extends NewBaseActivity {

    private ArrayList<TabCode> mTabCodes;
    /**
     * Comma-joined codes of the selected classes, rebuilt by updateSelectedTv and returned under
     * class_select; empty when nothing is selected.
     */
    private String mSelectedClassId = "";
    private List<TabCode> mClassList;
    /**
     * Kept in line with the checkboxes by the listener.
     */
    private List<TabCode> mSelectedClassList;
    private TextView mSelectedClassTv;
    private LinearLayout classSelectAreaLl;
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
    private ImageView mSymbolIv;
    private LinearLayout classSelectLl;
    private ResultAIRobotTalkList.Info.ListInfo info;
    private ResultAIchildHabitCreateListInfo.Info.ListInfo info1;
    private boolean isEdit = false;
    private boolean isFromAISay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("选取班级");
        setHeaderRightButton("完成",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getIntentValue();
        initView();
        initEdit();
        addListener();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_airemind_select_class;
    }

    private void getIntentValue() {
        mTabCodes = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        isFromAISay = getIntent().getBooleanExtra("is_from_aisay",false);

        if(isFromAISay) {
            info = (ResultAIRobotTalkList.Info.ListInfo) getIntent().getSerializableExtra("ai_edit_info");
        }else{
            info1 = (ResultAIchildHabitCreateListInfo.Info.ListInfo) getIntent().getSerializableExtra("ai_edit_info");
        }
    }

    private void initView() {
        classSelectAreaLl = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_3);
        mSelectedClassList = new ArrayList<TabCode>();
        mClassList = new ArrayList<TabCode>();
        // Index 0 is the all-classes entry with code 0, so each checkbox position equals its index
        // in mClassList and the listener can treat position 0 as all classes.
        TabCode tabCode = new TabCode(0, getResources().getString(R.string.all_class));
        mClassList.add(tabCode);

        // key_class_list must be present in the intent; without it mTabCodes is null and this loop
        // throws NullPointerException.
        for (int j = 0; j < mTabCodes.size(); j++) {
            mClassList.add(mTabCodes.get(j));
        }
    }

    private void addListener() {
        mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                int position = (Integer) checkBox.getTag();

                if (isChecked) {
                    // contains keeps a class from being added twice when its box is checked again.
                    if (!mSelectedClassList.contains(mClassList.get(position)))
                        mSelectedClassList.add(mClassList.get(position));

                    //选中全部班级
                    if (position == 0) {
                        //取消选中的其他班级
                        for (int i = 1; i < mClassList.size(); i++) {
                            ((CheckBox) ((ViewGroup) classSelectAreaLl.getChildAt(i)).getChildAt(0)).setChecked(false);
                            // Each setChecked(false) above fires this listener again with
                            // isChecked false, which already removes that class. Example: with
                            // classes 3 and 7 checked, checking all classes leaves only code 0
                            // selected.
                            if (mSelectedClassList.contains(mClassList.get(i)))
                                mSelectedClassList.remove(mClassList.get(i));
                        }
                    } else {
                        //则取消选中全部班级
                        ((CheckBox) ((ViewGroup) classSelectAreaLl.getChildAt(0)).getChildAt(0)).setChecked(false);
                        // Unchecking the all-classes box likewise re-enters the listener and
                        // removes entry 0; checking class 7 while all classes is selected leaves
                        // only class 7.
                        if (mSelectedClassList.contains(mClassList.get(0)))
                            mSelectedClassList.remove(mClassList.get(0));
                    }
                } else {
                    if (mSelectedClassList.contains(mClassList.get(position))) mSelectedClassList.remove(mClassList.get(position));

                }
                // Recomputes mSelectedClassId after every change so onBackPressed returns the
                // current state.
                updateSelectedTv();
                Log.i("mdzz", "se: " + mSelectedClassId);
            }

        };
        // Rows are built here because they need mOnCheckChangeListener and the preselection made
        // by initEdit.
        updateClassLLUI();
    }

    private void initEdit() {
        if(isFromAISay){
            if (isEdit && info != null) {
                // class_id holds comma-separated codes; each is parsed and matched against every
                // class code, so "0,5" selects all classes and class 5, and a non-numeric part
                // throws NumberFormatException.
                String[] classIds = info.getClass_id().split(",");
                for (int i = 0; i < classIds.length; i++) {
                    for (int j = 0; j < mClassList.size(); j++) {
                        if (Integer.valueOf(classIds[i]) == mClassList.get(j).getCode()) {
                            mSelectedClassList.add(mClassList.get(j));
                        }
                    }
                }
            }
        }else {
            if (isEdit && info1 != null) {
                String[] classIds = info1.getClass_id().split(",");
                for (int i = 0; i < classIds.length; i++) {
                    for (int j = 0; j < mClassList.size(); j++) {
                        if (Integer.valueOf(classIds[i]) == mClassList.get(j).getCode()) {
                            mSelectedClassList.add(mClassList.get(j));
                        }
                    }
                }
            }
        }
        // Fills mSelectedClassId so leaving without changes returns the preselected codes.
        updateSelectedTv();
    }

    private void updateSelectedTv() {
        String classTypeStr = "";
        mSelectedClassId = "";
        if (mSelectedClassList.size() != 0) {
            for (int i = 0; i < mSelectedClassList.size(); i++) {
                classTypeStr += mSelectedClassList.get(i).getName() + ",";
                mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
            }
            // Drops the trailing comma: codes 3 and 7 give "3,7".
            mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId.length() - 1);
        }
    }

    private void updateClassLLUI() {
        classSelectAreaLl.removeAllViews();
        for (int i = 0; i < mClassList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.ai_class_select_item, classSelectAreaLl, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_class_checkbox);
            // setChecked runs before the listener is attached, so preselecting does not trigger
            // it.
            if(isEdit && mSelectedClassList.size()>0) {
                if(mSelectedClassList.contains(mClassList.get(i))){
                    checkBox.setChecked(true);
                }
            }
            checkBox.setText(mClassList.get(i).getName());
            // The listener reads this index back; it also equals the row's child index in
            // classSelectAreaLl, which the listener uses to reach other checkboxes.
            checkBox.setTag(i);
            checkBox.setOnCheckedChangeListener(mOnCheckChangeListener);
            classSelectAreaLl.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is always RESULT_OK, whether the user tapped done, the header back button or
        // the system back key.
        intent.putExtra("class_select", mSelectedClassId);
        Log.i("mdzz", "mSelectedClassId: " + mSelectedClassId);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
