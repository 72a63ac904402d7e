/*
 * Asks for a numeric invite code and binds the user to it in two server calls.
 * API.checkSchoolAgent must return a non-empty user_id before API.bindSeller is called with the
 * code and the user type. After the bind succeeds, the code is saved under key_agent_code and the
 * screen finishes. The header's left button is hidden, and the back key sends the task to the
 * background instead of closing the screen.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

public class AgentCodeActivity extends NewBaseActivity implements View.OnClickListener{

	private static final String TAG = "childedu.AgentCodeActivity";
	
	private Context mContext;
	private int mUtype;
	private EditText mInviteCodeEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		mInviteCodeEt = (EditText) findViewById(R.id.invite_code_et);
		findViewById(R.id.invite_code_get_invite_code_tv).setOnClickListener(this);
		findViewById(R.id.invite_code_confirm_tv).setOnClickListener(this);
		
		// A missing extra gives 0, which falls back to the user type stored for the school.
		mUtype = getIntent().getIntExtra("u_type", 0);

		if(mUtype == 0){
			mUtype = Utilities.getUtypeInSchool(this);
		}
		
		setHeaderTitle(R.string.kindergarten_invite_code);
		setHeaderLeftButtonVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.invite_code_get_invite_code_tv){
			Intent intent = new Intent(this, GetInviteCodeActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.invite_code_confirm_tv){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        // 显示或者隐藏输入法  
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘 
			final String code = mInviteCodeEt.getText().toString();
			if(code.equals("")){
				Utilities.showShortToast(mContext, "输入内容不能为空！");
			}else if (Util.getInt(code) <= 0) {
				Utilities.showShortToast(mContext, "请输入合法数字");
			}else{
				// The dialog is shown here, not in prepare, and the outer end does nothing. So
				// each outer failure path dismisses it itself, and on success the inner end does
				// it.
				showCancelableLoadingProgress();
				//首先验证邀请码是否有效
				API.checkSchoolAgent(code, new CallBack<ResultKindergarten>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						
					}

					@Override
					public void success(ResultKindergarten t) {
						Log.i(TAG, "checkSchoolAgent success %s", code);
						// A reply without user data or user_id counts as a wrong code even though
						// the request succeeded, and bindSeller is not called.
						if(t == null || t.getData() == null || Util.isNullOrNil(t.getData().getUser_id())){
							Log.e(TAG, "checkSchoolAgent success but data wrong");
							Utilities.showShortToast(mContext, "邀请码输入有误");
							dismissLoadingProgress();
							return;
						}
						
						//若请求成功，则继续绑定
						API.bindSeller(code, mUtype, "", 0, 0, "", "", "", new CallBack<ResultKindergarten>() {
							
							@Override
							public void prepare(String url, AjaxParams params) {
							}
							
							@Override
							public void success(ResultKindergarten t) {
								Log.i(TAG, "bindSeller success");
								//保存代理码
								Utilities.saveStringToSharedPreferences(mContext, "key_agent_code", "" + Util.getInt(code));

								Toast.makeText(mContext, "邀请码设置成功", Toast.LENGTH_LONG).show();
								finish();
							}
							
							@Override
							public void failure(int retCode, AppException e) {
								Log.e(TAG, "failure in onRegOk.bindSeller %s", retCode);
								Utilities.showShortToast(mContext, "邀请码输入有误");
							}
							
							@Override
							public void end() {
								dismissLoadingProgress();
							}
						});
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "checkSchoolAgent failure");
						Utilities.showShortToast(mContext, "邀请码输入有误");
						dismissLoadingProgress();
					}

					@Override
					public void end() {
					}
				});
			}
		}
	}

	@Override
	public int getContainerLayout() {
		return R.layout.activity_agent_code;
	}

	@Override
	public void onBackPressed() {
		//按下返回键为退到后台
		if (!moveTaskToBack(true)) {
			super.onBackPressed();
		}
	}
	
	
}
