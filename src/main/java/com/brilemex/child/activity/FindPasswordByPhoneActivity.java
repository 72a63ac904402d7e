/*
 * Resets a password with a code sent by SMS. PhoneCodeHelper holds the phone field and the SMS
 * button; it sends the code request and hands back the phone number. Submitting checks the phone,
 * the code and the new password in that order, stops at the first problem, then sends
 * API.phoneCode with the same mod used for the code request. cancel() is called on the helper when
 * the screen is destroyed.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 找回密码：向注册的手机号发验证码，凭验证码设置新密码。"is_find_password" is true when the
 * screen is opened to find a forgotten password (the title says so).
 */
public class FindPasswordByPhoneActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.FindPasswordByPhoneActivity";

    /** The mod of the phone-code requests of this screen. */
    private static final String MOD_FIND_PASSWORD = "findpwd";
    /**
     * Counted after trimming, so surrounding spaces do not make a password long enough.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText mCodeEt;
    private EditText mPasswordEt;
    private PhoneCodeHelper mPhoneCode;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_find_password_by_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same screen serves both finding and setting a password; only the header title
        // differs.
        setHeaderTitle(getIntent().getBooleanExtra("is_find_password", false)
                ? R.string.screens_find_password_title : R.string.screens_set_password_title);
        mCodeEt = (EditText) findViewById(R.id.find_password_code_et);
        mPasswordEt = (EditText) findViewById(R.id.find_password_new_password_et);
        Button smsBtn = (Button) findViewById(R.id.find_password_sms_btn);
        smsBtn.setOnClickListener(this);
        // The helper gets the screen's tag and mod along with the phone field and the SMS button,
        // so the code request and the reset share MOD_FIND_PASSWORD.
        mPhoneCode = new PhoneCodeHelper(this, TAG, MOD_FIND_PASSWORD,
                (EditText) findViewById(R.id.find_password_phone_et), smsBtn);
        findViewById(R.id.find_password_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_password_sms_btn) {
            mPhoneCode.getSmsCode();
        } else if (v.getId() == R.id.find_password_submit_btn) {
            resetPassword();
        }
    }

    private void resetPassword() {
        String phone = mPhoneCode.getPhone();
        // A null from getPhone ends the submit here; this method shows nothing of its own for that
        // case.
        if (phone == null) {
            return;
        }
        String code = mCodeEt.getText().toString().trim();
        if (Util.isNullOrNil(code)) {
            Utilities.showShortToast(mContext, R.string.input_sms_code);
            return;
        }
        String password = mPasswordEt.getText().toString().trim();
        if (Util.isNullOrNil(password)) {
            Utilities.showShortToast(mContext, R.string.input_password);
            return;
        }
        // For example, "12345" has 5 characters, which is below 6, so it is rejected before any
        // request is sent.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            Utilities.showShortToast(mContext, R.string.screens_password_too_short);
            return;
        }
        // Sends the mod, phone, code and new password in one request, with a loading dialog the
        // member can cancel.
        API.phoneCode(MOD_FIND_PASSWORD, phone, code, password, new CallBack<ResultBase>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultBase t) {
                Utilities.showShortToast(mContext, R.string.screens_password_reset_done);
                // Success closes the screen; a failure leaves it open with its input kept.
                finish();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
                Log.e(TAG, "resetPassword error, retCode = %d, msg = %s", retCode, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is cancelled before the base teardown, so its work stops with the screen.
        mPhoneCode.cancel();
        super.onDestroy();
    }
}
