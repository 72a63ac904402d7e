/*
 * Collects the member's notes on a recorded dubbing and uploads them with the recordings. The page
 * list, the book id and the total time come from the intent that opens this screen. The child's
 * name field starts with the saved member's nickname, and it is the only field that must be
 * filled. API.uploadDrawBooksDubbing runs with a loading dialog that end() closes in every case.
 * On success the screen returns RESULT_OK; on failure it stays open so the member can try again.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;

/**
 * 上传配音: the dubbed pages of a picture book ("item", with the page recordings), their total
 * time and the book ("msg_id") go to the server with the school, the child and the teacher that
 * the member writes; a dubbing taken closes the screen with RESULT_OK.
 */
public class DrawBooksDubbingUploadActivity extends NewBaseActivity {

    private static final String TAG = "childedu.DrawBooksDubbingUploadActivity";

    private EditText mSchoolEt;
    private EditText mChildEt;
    private EditText mTutorEt;
    private EditText mDescEt;
    private ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> mPages;
    private int mMsgId;
    private int mTotalTime;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_upload;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("上传配音");
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        // The total time arrives as an extra and goes to the server unchanged; when it is missing,
        // 0 is sent.
        mTotalTime = getIntent().getIntExtra("time", 0);
        // The "item" extra must be an ArrayList of ImageAndSound pages, which the unchecked cast
        // assumes; it is handed to the upload as it is.
        mPages = (ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>) getIntent().getSerializableExtra("item");
        mSchoolEt = (EditText) findViewById(R.id.draw_books_upload_school_et);
        mChildEt = (EditText) findViewById(R.id.draw_books_upload_child_et);
        mTutorEt = (EditText) findViewById(R.id.draw_books_upload_tutor_et);
        mDescEt = (EditText) findViewById(R.id.draw_books_upload_desc_et);
        // The nickname of the member saved in shared preferences pre-fills the child's name, and
        // the member may change it.
        RegInfo member = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        mChildEt.setText(Util.nullAsNil(member.nickname));
        ((Button) findViewById(R.id.draw_books_upload_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void upload() {
        // Text is trimmed, so a name of only spaces counts as empty and blocks the upload.
        String child = mChildEt.getText().toString().trim();
        if (child.length() == 0) {
            Utilities.showShortToast(this, "请填写宝宝的名字");
            return;
        }
        // The school, teacher and description may be empty strings. The user type and the
        // kindergarten flag are taken from the app's state, not from the form.
        API.uploadDrawBooksDubbing(Utilities.getUtypeInSchool(this), Util.isKindergarten(this), mMsgId, mTotalTime,
                mSchoolEt.getText().toString().trim(), child, mTutorEt.getText().toString().trim(),
                mDescEt.getText().toString().trim(), mPages, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Log.i(TAG, "uploadDrawBooksDubbing success");
                        Utilities.showShortToast(DrawBooksDubbingUploadActivity.this, R.string.upload_success);
                        // An empty result intent signals success. When this screen was reached
                        // through LoadingImageActivity, the forwarded result goes back to the
                        // screen that began the chain.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // The screen stays open with its fields intact, so pressing submit again
                        // repeats the same upload.
                        Utilities.showShortToast(DrawBooksDubbingUploadActivity.this, "上传出了点问题，请重试！");
                    }

                    @Override
                    public void end() {
                        // end() closes the dialog after either success or failure.
                        dismissLoadingProgress();
                    }
                });
    }
}
