package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.TabCode;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐给班级: a teacher recommends the page given (ShareTitle, ShareContent, ShareUrl, ShareImg) to
 * the classes chosen among "key_class_list"; sent, the screen answers RESULT_OK.
 */
public class TeacherRecommendShareActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TeacherRecommendShareActivity";

    private final List<CheckBox> mClassCbs = new ArrayList<CheckBox>();
    private final List<TabCode> mClasses = new ArrayList<TabCode>();
    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mImg;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_teacher_recommend_share;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("推荐给班级");
        mTitle = Util.nullAsNil(getIntent().getStringExtra("ShareTitle"));
        mContent = Util.nullAsNil(getIntent().getStringExtra("ShareContent"));
        mUrl = Util.nullAsNil(getIntent().getStringExtra("ShareUrl"));
        mImg = Util.nullAsNil(getIntent().getStringExtra("ShareImg"));
        ((TextView) findViewById(R.id.teacher_recommend_share_title_tv)).setText(mTitle);
        ((TextView) findViewById(R.id.teacher_recommend_share_content_tv)).setText(mContent);
        if (!Util.isNullOrNil(mImg)) {
            ImageLoader.getInstance().displayImage(mImg, (ImageView) findViewById(R.id.teacher_recommend_share_img_iv),
                    Utilities.getOptions());
        }
        LinearLayout classesLL = (LinearLayout) findViewById(R.id.teacher_recommend_share_classes_ll);
        ArrayList<TabCode> classes = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");
        if (classes != null) {
            for (TabCode tab : classes) {
                if (tab.getCode() <= 0) {
                    continue;
                }
                CheckBox cb = new CheckBox(this);
                cb.setText(Util.nullAsNil(tab.getName()));
                classesLL.addView(cb);
                mClassCbs.add(cb);
                mClasses.add(tab);
            }
        }
        ((Button) findViewById(R.id.teacher_recommend_share_send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mClassCbs.size(); i++) {
            if (mClassCbs.get(i).isChecked()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(mClasses.get(i).getCode());
            }
        }
        if (!mClassCbs.isEmpty() && ids.length() == 0) {
            Utilities.showShortToast(this, "请选择班级");
            return;
        }
        API.teacherRecommend(Utilities.getUtypeInSchool(this), mTitle, mContent, mUrl, mImg, ids.toString(),
                new CallBack<ResultShare>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultShare t) {
                        Log.i(TAG, "teacherRecommend success");
                        Utilities.showShortToast(TeacherRecommendShareActivity.this, "推荐成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Utilities.showShortToast(TeacherRecommendShareActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
