/*
 * Builds a row of class check boxes from "key_class_list", with an "all classes" entry of code 0
 * placed first. A check listener keeps "all" and the single classes mutually exclusive. On
 * sending, the checked boxes are turned into a comma-separated code string. mClassCheckBoxes and
 * mClassList are filled in the same order, so index i refers to the same class in both lists.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.TabCode;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommends a shared page (ShareTitle, ShareContent, ShareUrl, ShareImg) to the teacher's
 * classes: the classes come as "key_class_list"; with that list at least one must be chosen, the
 * first entry standing for all classes (code 0). The recommendation goes up with teacherRecommend
 * and the screen closes with RESULT_OK.
 */
public class TeacherRecommendShareActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.TeacherRecommendShareActivity";

    private Context mContext;
    private String mShareTitle;
    private String mShareContent;
    private String mShareUrl;
    private String mShareImg;
    private List<TabCode> mClassList;
    private final List<CheckBox> mClassCheckBoxes = new ArrayList<CheckBox>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_teacher_recommend_share;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.school_recommend_share_title);
        // Passes this activity as the button's listener, which is why onClick filters on the
        // header button's id.
        setHeaderRightButton(R.string.school_recommend_share_send, 0, this);

        mShareTitle = Util.nullAsNil(getIntent().getStringExtra("ShareTitle"));
        mShareContent = Util.nullAsNil(getIntent().getStringExtra("ShareContent"));
        mShareUrl = Util.nullAsNil(getIntent().getStringExtra("ShareUrl"));
        mShareImg = Util.nullAsNil(getIntent().getStringExtra("ShareImg"));
        ((TextView) findViewById(R.id.teacher_recommend_share_title_tv)).setText(mShareTitle);
        ((TextView) findViewById(R.id.teacher_recommend_share_content_tv)).setText(mShareContent);

        // Without this extra mClassList stays null and no boxes are added. The class check in
        // onClick is then skipped, and the request goes up with the empty id string.
        List<TabCode> classes = (List<TabCode>) getIntent().getSerializableExtra("key_class_list");
        if (classes != null) {
            mClassList = new ArrayList<TabCode>();
            // Prepended so that index 0 of both lists is always the "all classes" entry, which the
            // exclusion rule in the listener relies on.
            mClassList.add(new TabCode(0, getString(R.string.all_class)));
            mClassList.addAll(classes);
            addClassCheckBoxes();
        }
    }

    private void addClassCheckBoxes() {
        LinearLayout area = (LinearLayout) findViewById(R.id.teacher_recommend_share_class_ll);
        for (int i = 0; i < mClassList.size(); i++) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, area, false);
            final CheckBox checkBox = (CheckBox) item.findViewById(R.id.item_class_checkbox);
            checkBox.setText(mClassList.get(i).getName());
            // Copied into a final local so each listener knows which box it belongs to.
            final int position = i;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking does nothing here. This also stops the setChecked(false) calls
                    // below from cascading, because they re-enter this listener with isChecked
                    // false.
                    if (!isChecked) {
                        return;
                    }
                    // all classes and single classes exclude each other
                    for (int j = 0; j < mClassCheckBoxes.size(); j++) {
                        // Unchecks the other group only. Checking "all" at position 0 clears every
                        // single class, while checking any single class clears just box 0, so
                        // several single classes can stay checked together.
                        if ((position == 0) != (j == 0)) {
                            mClassCheckBoxes.get(j).setChecked(false);
                        }
                    }
                }
            });
            mClassCheckBoxes.add(checkBox);
            area.addView(item);
        }
    }

    /** the chosen class codes joined by commas; "" when the screen had no class list */
    private String selectedClassIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mClassCheckBoxes.size(); i++) {
            if (mClassCheckBoxes.get(i).isChecked()) {
                // For example, if the boxes for codes 3 and 5 are checked the result is "3,5", and
                // if only "all" is checked it is "0".
                ids.append(ids.length() > 0 ? "," : "").append(mClassList.get(i).getCode());
            }
        }
        return ids.toString();
    }

    @Override
    public void onClick(View v) {
        // Ignores any other view that ends up with this activity as its click listener.
        if (v.getId() != R.id.header_common_right_btn) {
            return;
        }
        String classIds = selectedClassIds();
        // The choice is required only when a class list was given.
        if (mClassList != null && classIds.isEmpty()) {
            Utilities.showShortToast(mContext, R.string.select_class);
            return;
        }
        API.teacherRecommend(Utilities.getUtypeInSchool(mContext), mShareTitle, mShareContent, mShareUrl, mShareImg,
                classIds, new CallBack<ResultShare>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultShare t) {
                        Log.i(TAG, "teacherRecommend success");
                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "teacherRecommend failure %s", e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
