/*
 * Collects a phone number and an SMS code for registration. PhoneCodeHelper is given the phone
 * field and the SMS button; it requests the code and supplies the phone to check. The next button
 * verifies the typed code through API.phoneCode under the same "reg" mod. On success it opens the
 * identity screen through PluginUtil and finishes. onDestroy cancels the helper so its work ends
 * with the screen.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PhoneCodeHelper;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 手机号注册第一步：手机号和短信验证码。验证通过后进入选择身份（园长直接完善资料，老师和家长先填邀请码），
 * 带着 "module_code" reg_phone、"phone" 和 "is_phone_number_register"。
 */
public class RegistStep1Activity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.RegistStep1Activity";

    /** The mod of the phone-code requests of registration. */
    private static final String MOD_REGISTER = "reg";

    private EditText mCodeEt;
    private PhoneCodeHelper mPhoneCode;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_regist_step1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_phone_register_title);
        mCodeEt = (EditText) findViewById(R.id.regist_step1_code_et);
        Button smsBtn = (Button) findViewById(R.id.regist_step1_sms_btn);
        smsBtn.setOnClickListener(this);
        // The helper is built with the same mod that checkSmsCode sends, so requesting the code
        // and checking it both go out as registration.
        mPhoneCode = new PhoneCodeHelper(this, TAG, MOD_REGISTER,
                (EditText) findViewById(R.id.regist_step1_phone_et), smsBtn);
        findViewById(R.id.regist_step1_next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.regist_step1_sms_btn) {
            mPhoneCode.getSmsCode();
        } else if (v.getId() == R.id.regist_step1_next_btn) {
            checkSmsCode();
        }
    }

    private void checkSmsCode() {
        // The phone comes from the helper, not straight from the field; a null result stops the
        // check here with no toast of its own.
        final String phone = mPhoneCode.getPhone();
        if (phone == null) {
            return;
        }
        String code = mCodeEt.getText().toString().trim();
        // The code is trimmed first, so whitespace alone counts as empty and only the input prompt
        // is shown.
        if (Util.isNullOrNil(code)) {
            Utilities.showShortToast(mContext, R.string.input_sms_code);
            return;
        }
        API.phoneCode(MOD_REGISTER, phone, code, new CallBack<ResultVCode>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultVCode t) {
                Intent intent = new Intent();
                intent.putExtra("module_code", "reg_phone");
                intent.putExtra("phone", phone);
                intent.putExtra("is_phone_number_register", true);
                // The identity screen is started by class-name string in this app's package
                // through PluginUtil rather than by a class reference.
                PluginUtil.startActivity(mContext, intent, getPackageName(), "com.zennotra.kindergarten.ChooseIdentityActivity");
                // Finishing removes this step from the back stack, so backing out of the identity
                // screen does not return to a code that has already been used.
                finish();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
                Log.e(TAG, "checkSmsCode error, retCode = %d, msg = %s", retCode, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is cancelled before super.onDestroy() so nothing it started outlives the
        // activity.
        mPhoneCode.cancel();
        super.onDestroy();
    }
}
