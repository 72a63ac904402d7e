/*
 * Writes a new forum post. onCreate settles the board id, falling back to DEFAULT_FID, binds the
 * subject and message fields, and puts a send button in the header that calls post(). post() trims
 * both fields, refuses an empty one with a toast, and hands a ForumPost to ForumBusiness.doPost.
 * On success it opens ForumDetailActivity for the returned thread and finishes itself.
 */
package com.brilemex.child.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发新帖：在版块 "fid"（没有时为论坛首页的版块 1）发一个帖子，发出后打开这个帖子。
 * "from" names the screen that opened it.
 */
public class ForumNewPostActivity extends NewBaseActivity {

    private static final String TAG = "childedu.ForumNewPostActivity";

    /** The board of the forum's home page. */
    private static final String DEFAULT_FID = "1";

    private EditText mSubjectEt;
    private EditText mMessageEt;
    /**
     * Board id sent with the post and passed on to the detail screen; never null or empty once
     * onCreate has run.
     */
    private String mFid;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum_new_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_forum_new_post_title);
        mFid = getIntent().getStringExtra("fid");
        if (Util.isNullOrNil(mFid)) {
            mFid = DEFAULT_FID;
        }
        Log.i(TAG, "new post in %s from %s", mFid, getIntent().getStringExtra("from"));
        mSubjectEt = (EditText) findViewById(R.id.forum_new_post_subject_et);
        mMessageEt = (EditText) findViewById(R.id.forum_new_post_message_et);
        setHeaderRightButton(R.string.screens_forum_new_post_send, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        final ForumPost post = new ForumPost();
        post.fid = mFid;
        // Trimmed so that a subject of only spaces counts as empty; for example "  " becomes ""
        // and is rejected below.
        post.subject = mSubjectEt.getText().toString().trim();
        post.message = mMessageEt.getText().toString().trim();
        // The subject is checked before the message, so when both are empty only the no-subject
        // toast shows.
        if (Util.isNullOrNil(post.subject)) {
            Utilities.showShortToast(mContext, R.string.screens_forum_new_post_no_subject);
            return;
        }
        if (Util.isNullOrNil(post.message)) {
            Utilities.showShortToast(mContext, R.string.screens_forum_new_post_no_message);
            return;
        }
        // Only onSuccess is overridden, so a failed request gets whatever DataResponseCallBack
        // does by default and the form stays open.
        new ForumBusiness(this).doPost(post, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Intent i = new Intent(mContext, ForumDetailActivity.class);
                    i.putExtra("fid", mFid);
                    // The new thread's id is read from json.inf.tid; if either key is missing, the
                    // JSONException skips the whole block, so the form stays open with only a log
                    // line.
                    i.putExtra("tid", json.getJSONObject("inf").getString("tid"));
                    i.putExtra("subject", post.subject);
                    startActivity(i);
                    // Finishing here means pressing back on the thread does not return to the form
                    // that was sent.
                    finish();
                } catch (JSONException e) {
                    Log.e(TAG, "no inf.tid in %s", json);
                }
            }
        });
    }
}
