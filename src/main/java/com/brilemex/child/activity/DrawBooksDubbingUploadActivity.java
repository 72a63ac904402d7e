package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import java.util.List;

/**
 * 绘本配音上传：填学校、孩子、指导老师和简介，把 "item"（每页图片和录音）连同 "msg_id" 和总时长
 * "time"（秒）上传。成功后带回 RESULT_OK 关闭。
 */
public class DrawBooksDubbingUploadActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "DrawBooksDubbingUploadActivity";

    private EditText mSchoolEt, mChildEt, mTeacherEt, mDescEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("上传配音");
        setHeaderRightButton("上传", this);
        mSchoolEt = (EditText) findViewById(R.id.draw_books_upload_school_et);
        mChildEt = (EditText) findViewById(R.id.draw_books_upload_child_et);
        mTeacherEt = (EditText) findViewById(R.id.draw_books_upload_teacher_et);
        mDescEt = (EditText) findViewById(R.id.draw_books_upload_desc_et);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_upload;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_common_right_btn) {
            upload();
        }
    }

    @SuppressWarnings("unchecked")
    private void upload() {
        String childName = mChildEt.getText().toString().trim();
        if (Util.isNullOrNil(childName)) {
            Utilities.showShortToast(this, "请输入孩子姓名");
            return;
        }
        List<ResultImageSoundData.ImageSoundData.ImageAndSound> list =
                (List<ResultImageSoundData.ImageSoundData.ImageAndSound>) getIntent().getSerializableExtra("item");
        API.uploadDrawBooksDubbing(Utilities.getUtypeInSchool(this), Util.isKindergarten(this),
                getIntent().getIntExtra("msg_id", 0), getIntent().getIntExtra("time", 0),
                mSchoolEt.getText().toString().trim(), childName, mTeacherEt.getText().toString().trim(),
                mDescEt.getText().toString().trim(), list, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Utilities.showShortToast(DrawBooksDubbingUploadActivity.this, R.string.upload_success);
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "uploadDrawBooksDubbing failure %s", e.getErrorMessage());
                        Utilities.showShortToast(DrawBooksDubbingUploadActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
