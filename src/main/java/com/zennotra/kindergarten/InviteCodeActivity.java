/*
 * Takes a numeric invite code, looks it up with API.checkSellerInfo, and hands the result back to
 * the caller through setResult. onCreate fixes the user type (mUtype) and the new-registration
 * flag from the intent, and both network calls use them. A valid code goes to
 * checkSellerInfoFromNet, which stores the seller id and kindergarten in the account preferences
 * and reports them through IndexFragment.SimpleCallback. That callback closes the loading dialog
 * and returns the extras with RESULT_OK. Unless this is a new registration, it then calls
 * API.bindSeller with the child, teacher and phone values from preferences. The QR image does not
 * check anything; it opens AlertShareActivity with the default share texts.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

// 输入邀请码页面【父母、老师共用】
public class InviteCodeActivity extends NewBaseActivity implements View.OnClickListener {

    private Context mContext;
    private EditText mInviteCodeEt;
    private ImageView mInviteCodeQrcodeIv;

    private static final String TAG = "childedu.InviteCodeActivity";
    /**
     * When true, a confirmed code only sets the result; the bindSeller step is skipped.
     */
    private boolean mIsNewReg = false;
    private TextView mTipsTv;
    /**
     * Sent to both checkSellerInfo and bindSeller, and used to pick the tip text.
     */
    private int mUtype;
    
    @Override
    public int getContainerLayout() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mInviteCodeEt = (EditText) findViewById(R.id.invite_code_et);
        mInviteCodeQrcodeIv = (ImageView) findViewById(R.id.invite_code_qrcode_iv);
        mInviteCodeQrcodeIv.setOnClickListener(this);
        findViewById(R.id.invite_code_confirm_tv).setOnClickListener(this);
        mTipsTv = (TextView)findViewById(R.id.invite_code_tips_tv);
        mIsNewReg = getIntent().getBooleanExtra("key_is_new_reg", false);
        // An absent "u_type" extra reads as 0, which falls back to Utilities.getUtypeInSchool.
        mUtype = getIntent().getIntExtra("u_type", 0);
        if (mUtype == 0) {
            mUtype = Utilities.getUtypeInSchool(this);
        }
        
        // 1 shows invite_code_parent_tip and 2 shows invite_code_teacher_tip; any other value
        // keeps the layout's default tip.
        if (mUtype == 1){
            mTipsTv.setText(R.string.invite_code_parent_tip);
        } else if (mUtype == 2) {
            mTipsTv.setText(R.string.invite_code_teacher_tip);
        }
        setHeaderTitle(R.string.kindergarten_invite_code);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_code_confirm_tv) {
            // Hides the soft keyboard from this window before the code is checked.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The code is not trimmed, so " 123" goes to isNumberFormat as typed; only an exactly
            // empty string gets the input_invite_code toast.
            final String code = mInviteCodeEt.getText().toString();
            if (code.equals("")) {
                Utilities.showShortToast(mContext, R.string.input_invite_code);
            } else if (!Utilities.isNumberFormat(code)) {
                Utilities.showShortToast(mContext, R.string.input_number_character);
            } else { 
                // The loading dialog opened here is closed inside the callback, which
                // checkSellerInfoFromNet calls on success with data, success without data, and
                // failure.
                showCancelableLoadingProgress();
                // The 4 is passed through unchanged as the op argument of checkSellerInfo.
                checkSellerInfoFromNet(4, code, new IndexFragment.SimpleCallback() {
                    @Override
                    public void callback(String sellerId, String kindergartenName, String className) {
                        dismissLoadingProgress();
                        // An empty or null sellerId means the lookup failed, returned no data, or
                        // had no user_id; the screen then stays open and no result is set.
                        if (!Util.isNullOrNil(sellerId)) {
                            Utilities.showShortToast(mContext, R.string.invite_code_setting_success);  

                            Intent intent = new Intent();
                            // key_invite_code carries the resolved seller id, not the digits the
                            // user typed.
                            intent.putExtra("key_invite_code", sellerId);
                            intent.putExtra("key_school_name", kindergartenName);
                            intent.putExtra("key_class_name", className);
                            setResult(RESULT_OK, intent);
                            finish();

                            // Binding runs after finish() and setResult, so the caller already has
                            // its result whatever bindSeller returns; the code is known to be
                            // non-empty here.
                            if (!mIsNewReg && !Util.isNullOrNil(code)) {
                                Log.i(TAG, "checkSellerInfo ok, bind user to seller, code = %s", code);
                                String childName = Utilities.getStringFromAccountSharedPreferences(InviteCodeActivity.this, "preferences_child_name");
                                String teacherName = Utilities.getStringFromAccountSharedPreferences(InviteCodeActivity.this, "preferences_teacher_name");
                                String phone = Utilities.getStringFromAccountSharedPreferences(InviteCodeActivity.this, "preferences_phone");
                                // Without stored member info, binding is abandoned after logging;
                                // the result set above still stands.
                                RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
                                if (regInfo == null){
                                    Log.e(TAG, "regInfo is null");
                                    return;
                                }
                                // Gender is 2 unless regInfo.gender is non-empty, in which case
                                // Util.getInt converts it.
                                int gender = 2;
                                if (!Util.isNullOrNil(regInfo.gender)){
                                    gender = Util.getInt(regInfo.gender);
                                }
                                Log.i(TAG, "bindSeller  code = %s, childName = %s, teacherName = %s, phone = %s, gender = %s", code, childName, 
                                        teacherName, phone, regInfo.gender);
                                // Sends the typed code, not the seller id, along with the user
                                // type and the preferences values; the 1 and the empty string are
                                // fixed arguments.
                                API.bindSeller(code, mUtype, childName, gender, 1, teacherName, phone, "", new CallBack<ResultKindergarten>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {}

                                    @Override
                                    public void success(ResultKindergarten t) {
                                        Log.i(TAG, "checkSellerInfo success");
                                        // A null result or missing data ends the bind with only a
                                        // log line and no preference change.
                                        if (t == null || t.getData() == null) {
                                            Log.i(TAG, "bindSeller success, but data null");
                                            return;
                                        }
                                        ResultKindergarten.Kindergarten k = t.getData();
                                        Log.i(TAG, "user_id = %s, kindergarten = %s", t.getData().getUser_id(), t.getData().getKindergarten());
                                        String sellerId = null;
                                        // A non-empty user_id from bindSeller overwrites the
                                        // preferences_seller_id saved during the lookup;
                                        // kindergarten is written only when non-empty.
                                        if (!Util.isNullOrNil(k.getUser_id())) {
                                            Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_id", k.getUser_id());
                                            if (!Util.isNullOrNil(k.getKindergarten())){
                                                Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_kindergarten", k.getKindergarten());
                                            }
                                            Log.i(TAG, "save seller info %s, %s", sellerId, k.getKindergarten());
                                        }
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        // Bind failures are only logged; the user sees no message
                                        // because the screen has already finished.
                                        Log.i(TAG, "failure in onRegOk.checkSellerInfo %s", retCode);
                                    }

                                    @Override
                                    public void end() {}
                                });
                            }
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.invite_code_qrcode_iv) {
            Intent i = new Intent(this, AlertShareActivity.class);
            i.putExtra("ShareTitle", getString(R.string.social_share_default_title));
            i.putExtra("ShareContent", getString(R.string.social_share_default_message2));
            i.putExtra("ShareUrl", getString(R.string.social_share_default_url_kid));
            i.putExtra("ShareImg", getString(R.string.social_share_default_img_kid));
            startActivity(i);
        }
    }
    
    /**
     * 根据邀请码查询Seller信息并保存
     */
    private void checkSellerInfoFromNet(int op, final String code, final IndexFragment.SimpleCallback cb) {
        Log.i(TAG, "checkSellerInfoFromNet op=%s, code=%s", op, code);
        // Username comes from the stored account JSON; if parsing fails it stays "" and the lookup
        // is still sent.
        String username = "";
        try {
            username = new JSONObject(Utilities.getAccountFromSharedPreferences(this)).getString("username");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "fail in get username from sp");
        }

        Log.i(TAG, "input code = %s, username = %s", code, username);
        API.checkSellerInfo(op, code, username, mUtype, new CallBack<ResultKindergarten>() {
            @Override
            public void prepare(String url, AjaxParams params) {}

            @Override
            public void success(ResultKindergarten t) {
                Log.i(TAG, "checkSellerInfo success");
                // Only a non-null result with data saves anything; otherwise cb gets empty
                // strings.
                if (t != null && t.getData() != null) {
                    // The typed code is saved as preferences_class_invite_code whenever data comes
                    // back, even if no seller id can be resolved.
                    Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_class_invite_code", code);
                    ResultKindergarten.Kindergarten k = t.getData();
                    Log.i(TAG, "user_id = %s, kindergarten = %s, my_parent_id = %s， i_am_seller = %s", t.getData().getUser_id(), t.getData().getKindergarten(), t.getData().getMy_parent_id(), t.getData().getI_am_seller());
                    // Stays null unless user_id is non-empty, and a null makes the confirm
                    // callback treat the lookup as failed.
                    String sellerId = null;
                    if (!Util.isNullOrNil(k.getUser_id())) {
                        // The seller id is user_id when i_am_seller is 1, otherwise my_parent_id
                        // if non-empty, otherwise user_id; for example user_id "A", i_am_seller 0,
                        // my_parent_id "B" stores and returns "B".
                        if (k.getI_am_seller() == 1){
                            Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_id", k.getUser_id());
                            sellerId = k.getUser_id();
                            if (!Util.isNullOrNil(k.getKindergarten())){
                                Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_kindergarten", k.getKindergarten());
                            }
                        } else if (!Util.isNullOrNil(k.getMy_parent_id())) {
                            Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_id", k.getMy_parent_id());
                            sellerId = k.getMy_parent_id();
                            if (!Util.isNullOrNil(k.getKindergarten())){
                                Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_kindergarten", k.getKindergarten());
                            }
                        } else {
                            Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_id", k.getUser_id());
                            sellerId = k.getUser_id();
                            if (!Util.isNullOrNil(k.getKindergarten())){
                                Utilities.saveStringToAccountSharedPreferences(InviteCodeActivity.this, "preferences_seller_kindergarten", k.getKindergarten());
                            }
                        }
                        
                        Log.i(TAG, "save seller info %s, %s", sellerId, k.getKindergarten());
                    }
                    // With data present, the callback always gets the kindergarten and class name,
                    // even when sellerId stayed null.
                    if (cb != null) {
                        cb.callback(sellerId, k.getKindergarten(), k.getClass_name());
                    }
                } else {
                    Log.i(TAG, "checkSellerInfo success, but data null");
                    if (cb != null) {
                        cb.callback("", "", "");
                    }
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "checkSellerInfo failure");
                
                // A failure reports empty strings so the caller closes its loading dialog; the
                // error toast follows.
                if (cb != null) {
                    cb.callback("", "", "");
                }
                // The long toast shows the server's error text; the activity stays open for
                // another try.
                Utilities.showLongToast(InviteCodeActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {}
        });
    }
}
