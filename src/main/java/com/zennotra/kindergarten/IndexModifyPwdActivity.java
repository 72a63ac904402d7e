/*
 * Lets the user set a new password, either by giving the old one or, when the launching intent
 * carries a "captcha" extra, without it. onCreate picks the mode from that extra and hides or
 * shows the old-password row, and mShowOldPwd records which mode is active. The checkbox listener
 * masks or unmasks both fields. The confirm button runs modifyPassword, which checks the input and
 * then calls API.modifyPassword; a success closes the screen. The cancel button writes the current
 * time into the app cache and closes the screen without changing anything.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

public class IndexModifyPwdActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.IndexModifyPwdActivity";
    private Context mContext;
    private EditText mOldPwdEt, mNewPwdEt;
    /**
     * The two password fields are filled from the inputs on each confirm; mVertificationCode is
     * fixed in onCreate from the intent and sent with every request.
     */
    private String mOldPassword, mNewPassword, mVertificationCode;
    /**
     * True only when no captcha came in; modifyPassword reads it to decide whether an empty old
     * password is rejected.
     */
    private boolean mShowOldPwd;
    private CheckBox mCheckbox;
    private LinearLayout mOldPwdLL;
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_index_modify_pwd;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderAreaGone();
        // The header is hidden and the root view gets a translucent black background.
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
        
        mOldPwdEt = (EditText)findViewById(R.id.index_modify_pwd_old_pwd_et);
        mNewPwdEt = (EditText)findViewById(R.id.index_modify_pwd_new_pwd_et);
        mCheckbox = (CheckBox)findViewById(R.id.index_modify_pwd_cb);
        mOldPwdLL = (LinearLayout)findViewById(R.id.index_modify_pwd_old_pwd_ll);
        
        // An absent or empty "captcha" extra selects the old-password mode; any non-empty value
        // hides that row and relies on the code instead.
        mVertificationCode = Util.nullAsNil(getIntent().getStringExtra("captcha"));
        if (Util.isNullOrNil(mVertificationCode)){
            mOldPwdLL.setVisibility(View.VISIBLE);
            mShowOldPwd = true;
        }else {
            mOldPwdLL.setVisibility(View.GONE);
            mShowOldPwd = false;
        }
        addListener();
    }
    
    private void addListener() {
        findViewById(R.id.index_modify_pwd_cancel_btn).setOnClickListener(this);
        findViewById(R.id.index_modify_pwd_confirm_btn).setOnClickListener(this);
        // Checked shows both fields as plain text, unchecked masks them again; the old-password
        // field is switched even while its row is hidden.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mNewPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mOldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mNewPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_modify_pwd_confirm_btn:
                modifyPassword();
                break;
            case R.id.index_modify_pwd_cancel_btn:
                
                // Stores the current time in milliseconds under
                // "show_bind_phone_and_modify_pwd_time" before closing, so other code reading that
                // key can see when this screen was last dismissed.
                ApplicationHolder.getInstance().getACache().put("show_bind_phone_and_modify_pwd_time", System.currentTimeMillis());
                finish();
                
                break;
            
            default:
                break;
        }
        
    }
    public void modifyPassword() {
        // Both values are trimmed, so "  abc123 " is checked and sent as "abc123"; the old field
        // is read even in captcha mode.
        mNewPassword = mNewPwdEt.getText().toString().trim();
        mOldPassword = mOldPwdEt.getText().toString().trim();
        // Checks run in order and only the first failure shows a toast: old password empty
        // (old-password mode only), new password empty, then length, so "12345" gets
        // password_too_short while "123456" is sent.
        if (mShowOldPwd && Util.isNullOrNil(mOldPassword)){
            Utilities.showShortToast(mContext, R.string.input_password);
        } else if (Util.isNullOrNil(mNewPassword)) {
            Utilities.showShortToast(mContext, R.string.input_password);
        } else if (mNewPassword.length() < 6) {
            Utilities.showShortToast(mContext, R.string.password_too_short);
        } else {
            // Old password and captcha are both sent every time; in captcha mode the old value is
            // whatever the hidden field holds.
            API.modifyPassword(Utilities.getUtypeInSchool(mContext), mOldPassword, mNewPassword, mVertificationCode, new CallBack<ResultBase>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    // prepare shows the cancelable loading dialog, and end dismisses it.
                    showCancelableLoadingProgress();
                }

                @Override
                public void success(ResultBase t) {
                    Log.v(TAG, "modifyPassword success");
                    Utilities.showShortToast(mContext, getString(R.string.modify_success));
                    // Only a successful change closes the screen; on failure it stays open so the
                    // user can edit and retry.
                    finish();
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // Shows the server's error message and logs the code with it.
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                    Log.e(TAG, "modifyPassword error, errorCode = " + e.getCode() + "; errrmsg = " + e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                }
            });
        }
    }
}
