/*
 * Serves as a one-field text editor reused for several purposes. "module_code" chooses the title,
 * which extra seeds the field, the key the result is returned under, and whether empty input is
 * refused. save() either hands the trimmed text back with RESULT_OK, or for code 65 posts it as a
 * report through BaseBusiness and closes on success.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilemex.child.business.BaseBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑一段文字并交回给调用的页面。"module_code" chooses what is edited, and so the extra that
 * brings the old text and the extra that takes the new one back:
 * 1 name ("old_name" -> "name"), 16 / 11111 / 11112 / 11113 bio, long intro, position and company
 * ("old_bio" -> "bio"), 81 nickname ("modify_nickname" -> "modify_nickname").
 * 65 is a report ("rtype", e.g. "user", on "uid"): the text is the reason and is sent to the
 * server, and nothing is handed back.
 */
public class TextResultActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TextResultActivity";

    /** The api code of a report. */
    private static final String OP_REPORT = "00016";

    private EditText mContentEt;
    private int mModuleCode;
    private String mResultKey;
    /**
     * Set only for name, nickname and report, so the bio-type texts may be saved empty and
     * returned as an empty string.
     */
    private boolean mIsRequired;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_text_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentEt = (EditText) findViewById(R.id.text_result_content_et);
        Intent i = getIntent();
        mModuleCode = i.getIntExtra("module_code", 0);
        Log.i(TAG, "module_code %d", mModuleCode);
        switch (mModuleCode) {
            case 1:
                setHeaderTitle(R.string.screens_text_result_name);
                mContentEt.setText(Util.nullAsNil(i.getStringExtra("old_name")));
                mResultKey = "name";
                mIsRequired = true;
                break;
            case 16:
                setHeaderTitle(R.string.screens_text_result_bio);
                mResultKey = "bio";
                break;
            case 11111:
                setHeaderTitle(R.string.screens_text_result_introduce);
                mResultKey = "bio";
                break;
            case 11112:
                setHeaderTitle(R.string.screens_text_result_position);
                mResultKey = "bio";
                break;
            case 11113:
                setHeaderTitle(R.string.screens_text_result_company);
                mResultKey = "bio";
                break;
            case 81:
                setHeaderTitle(R.string.screens_text_result_nickname);
                mContentEt.setText(Util.nullAsNil(i.getStringExtra("modify_nickname")));
                mResultKey = "modify_nickname";
                mIsRequired = true;
                break;
            // No result key is set here because save() sends a report before it would use
            // mResultKey.
            case 65:
                setHeaderTitle(R.string.screens_text_result_report);
                mContentEt.setHint(R.string.screens_text_result_report_hint);
                mIsRequired = true;
                break;
            default:
                break;
        }
        // The four bio-type codes share the key "bio", so this single check seeds all of them from
        // "old_bio". For example, code 11112 gets the position title and its text from "old_bio",
        // and returns the edit as "bio".
        if ("bio".equals(mResultKey)) {
            mContentEt.setText(Util.nullAsNil(i.getStringExtra("old_bio")));
        }
        // Puts the cursor after any preloaded text so typing continues where it ends.
        mContentEt.setSelection(mContentEt.getText().length());
        setHeaderRightButton(R.string.screens_text_result_save, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The text is trimmed, so a required field holding only spaces counts as empty and is
        // refused.
        String content = mContentEt.getText().toString().trim();
        if (mIsRequired && Util.isNullOrNil(content)) {
            Toast.makeText(this, R.string.screens_text_result_empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mModuleCode == 65) {
            report(content);
            return;
        }
        Intent data = new Intent();
        data.putExtra(mResultKey, content);
        setResult(RESULT_OK, data);
        finish();
    }

    private void report(String reason) {
        BaseBusiness business = new BaseBusiness(this);
        JSONObject json = business.getBaseJsonObject();
        try {
            // The reported id comes from the "uid" extra but goes to the server under "rid".
            json.put("rtype", Util.nullAsNil(getIntent().getStringExtra("rtype")));
            json.put("rid", Util.nullAsNil(getIntent().getStringExtra("uid")));
            json.put("reason", reason);
        } catch (JSONException e) {
            // If a put fails the error is only logged, and the request is still sent with whatever
            // fields were set.
            Log.e(TAG, "report fail, %s", e.getMessage());
        }
        business.showCancelableLoadingProgress();
        // Only a success handler is supplied. The screen closes after a report goes through and
        // hands no text back to the caller.
        business.getJsonDataFromApiServer(json, OP_REPORT, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                Utilities.showShortToast(mContext, R.string.screens_text_result_report_done);
                finish();
            }
        });
    }
}
