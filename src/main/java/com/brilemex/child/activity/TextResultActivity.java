package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

/**
 * 编辑一段文字并交回给调用的页面。"module_code" chooses what is edited, and so the extra that
 * brings the old text and the extra that takes the new one back:
 * 1 name ("old_name" -> "name"), 16 / 11111 / 11112 / 11113 bio, long intro, position and company
 * ("old_bio" -> "bio"), 81 nickname ("modify_nickname" -> "modify_nickname").
 */
public class TextResultActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TextResultActivity";

    private EditText mContentEt;
    private int mModuleCode;
    private String mResultKey;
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
            default:
                break;
        }
        if ("bio".equals(mResultKey)) {
            mContentEt.setText(Util.nullAsNil(i.getStringExtra("old_bio")));
        }
        mContentEt.setSelection(mContentEt.getText().length());
        setHeaderRightButton(R.string.screens_text_result_save, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String content = mContentEt.getText().toString().trim();
        if (mIsRequired && Util.isNullOrNil(content)) {
            Toast.makeText(this, R.string.screens_text_result_empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(mResultKey, content);
        setResult(RESULT_OK, data);
        finish();
    }
}
