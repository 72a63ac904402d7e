/*
 * Collects a star rating and a text comment for one course series and posts them to the server.
 * The submit button runs submit. It checks the input, then sends the series id, rating and trimmed
 * text together with the member's school user type. On success it finishes with RESULT_OK; on
 * failure a toast shows the server's message and the screen stays open for another try.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import net.tsz.afinal.http.AjaxParams;

/**
 * 评价课程: stars and a text on the series given as "series_id"; a comment that the server takes
 * closes the screen with RESULT_OK so the list loads again.
 */
public class CurriculumCommentActivity extends NewBaseActivity {

    private static final String TAG = "childedu.CurriculumCommentActivity";

    private int mSeriesId;
    private RatingBar mRatingBar;
    private EditText mCommentEt;
    private Button mSubmitBtn;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_curriculum_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("评价课程");
        // 0 when the extra is missing, and it is sent as it is.
        mSeriesId = getIntent().getIntExtra("series_id", 0);
        mRatingBar = (RatingBar) findViewById(R.id.curriculum_comment_rating_rb);
        mCommentEt = (EditText) findViewById(R.id.curriculum_comment_content_et);
        mSubmitBtn = (Button) findViewById(R.id.curriculum_comment_submit_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so text of only spaces counts as empty.
        String comment = mCommentEt.getText().toString().trim();
        if (comment.length() == 0) {
            Utilities.showShortToast(this, "请输入评价内容");
            return;
        }
        // Checked after the text, so when both are missing only the text prompt shows. A rating of
        // zero means no star was set.
        if (mRatingBar.getRating() <= 0) {
            Utilities.showShortToast(this, "请给课程打分");
            return;
        }
        API.submitCommentInCurriculum(Utilities.getUtypeInSchool(this), mSeriesId, mRatingBar.getRating(), comment,
                new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        // The loading dialog cannot be closed by the user, which keeps them on the
                        // screen while the comment is being sent.
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Log.i(TAG, "submitCommentInCurriculum success");
                        Utilities.showShortToast(CurriculumCommentActivity.this, "评价成功");
                        // RESULT_OK tells the caller that a comment was accepted.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Utilities.showShortToast(CurriculumCommentActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
