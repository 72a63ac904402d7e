/*
 * Loads five on/off display switches (bulletin, medicine, recipe, activities, mailbox) from the
 * server for the current school user type, lets the user flip them locally, and submits all five
 * with the header's right button. onCreate binds the toggles in initView, which starts the read
 * through getData, and then registers click handlers in addListener. A successful read is written
 * to the toggles by updataUIByData. onClick handles both the row taps and the submit. Both
 * requests open a cancelable progress dialog in prepare and close it in end.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDisplayMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;

import net.tsz.afinal.http.AjaxParams;

/**
 * 功能管理
 */
public class FunctionMgrActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = " childedu.FunctionMgrActivity";
	
	private Context mContext;
	
	// UI to show data
	private ToggleButton mButtetinTb;
	private ToggleButton mMedicineTb;
	private ToggleButton mRecipeTb;
	private ToggleButton mActivitiesTb;
	private ToggleButton mMailboxTb;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_function_mgr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.function_mgr);
		// initView binds all five toggle fields before getData's callback and onClick can write to
		// them.
		initView();
		addListener();
	}

	private void initView() {
		mButtetinTb = (ToggleButton) findViewById(R.id.function_mgr_bulletin_tb); // 公告
		mMedicineTb = (ToggleButton) findViewById(R.id.function_mgr_medicine_tb); // 喂药
		mRecipeTb = (ToggleButton) findViewById(R.id.function_mgr_recipe_tb); // 食谱
		mActivitiesTb = (ToggleButton) findViewById(R.id.function_mgr_activities_tb);// 精彩活动
		mMailboxTb = (ToggleButton) findViewById(R.id.function_mgr_mailbox_tb); // 信箱
		// The read starts only after every toggle is bound, because updataUIByData sets each of
		// the five.
		getData();
	}
	
	/**
	 * 从网络加载数据
	 */
	private void getData() {
		// The same user type from Utilities.getUtypeInSchool is sent by both the read and the
		// submit request.
		API.getDisplayMsg(Utilities.getUtypeInSchool(mContext), new CallBack<ResultDisplayMsg>(){
			
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultDisplayMsg result) {
				// A null result or null data only logs, and the toggles keep whatever state they
				// already show.
				if (result != null && result.getData() != null) {
					Log.v(TAG,"getDisplayMsg success");
					updataUIByData(result);
				} else {
					Log.v(TAG,"getDisplayMsg success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				// On failure the toggles are left untouched and the server's error message is
				// shown as a toast.
				Log.e(TAG,"getDisplayMsg failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}
	
	/**
	 * 把网络数据更新到 UI
	 * @param result
	 */
	private void updataUIByData(ResultDisplayMsg result) {
		// The check repeats the caller's null test, so a null result or null data changes no
		// toggle.
		if (result != null && result.getData() != null) {
			ResultDisplayMsg.DisplayMsg data = result.getData();
			// Only the value 1 means shown; any other value, such as 0 or 2, unchecks the toggle.
			// Every block sets its toggle both ways, so a reload overwrites any local flips.
			if (data.getBulletin_show() == 1) {
				mButtetinTb.setChecked(true);
			}else{
				mButtetinTb.setChecked(false);
			}
			
			if (data.getMedicine_show() == 1) {
				mMedicineTb.setChecked(true);
			}else{
				mMedicineTb.setChecked(false);
			}
			
			if (data.getRecipe_show() == 1) {
				mRecipeTb.setChecked(true);
			}else{
				mRecipeTb.setChecked(false);
			}
			
			if (data.getActivities_show() == 1) {
				mActivitiesTb.setChecked(true);
			}else{
				mActivitiesTb.setChecked(false);
			}
			
			if (data.getMailbox_show() == 1) {
				mMailboxTb.setChecked(true);
			}else{
				mMailboxTb.setChecked(false);
			}
			
		}
	}
	
	/**
	 * Clicks are taken on the row containers, and onClick flips the toggle in the tapped row.
	 */
	private void addListener(){
		findViewById(R.id.function_mgr_bulletin_rl).setOnClickListener(this);
		findViewById(R.id.function_mgr_medicine_rl).setOnClickListener(this);
		findViewById(R.id.function_mgr_recipe_rl).setOnClickListener(this);
		findViewById(R.id.function_mgr_activities_rl).setOnClickListener(this);
		findViewById(R.id.function_mgr_mailbox_rl).setOnClickListener(this);
		// The submit button shares this listener; onClick picks it out by header_common_right_btn.
		setHeaderRightButton(R.string.submit, 0, this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.function_mgr_bulletin_rl) {
			// This only changes local state; nothing reaches the server until submit is pressed.
			mButtetinTb.setChecked(mButtetinTb.isChecked() ? false : true);
		}else if (v.getId() == R.id.function_mgr_medicine_rl) {
			mMedicineTb.setChecked(mMedicineTb.isChecked() ? false : true);
		}else if (v.getId() == R.id.function_mgr_recipe_rl) {
			mRecipeTb.setChecked(mRecipeTb.isChecked() ? false : true);
		}else if (v.getId() == R.id.function_mgr_activities_rl) {
			mActivitiesTb.setChecked(mActivitiesTb.isChecked() ? false : true);
		}else if (v.getId() == R.id.function_mgr_mailbox_rl) {
			mMailboxTb.setChecked(mMailboxTb.isChecked() ? false : true);
		}else if (v.getId() == R.id.header_common_right_btn) {
			// All five current states are sent as booleans, in the order bulletin, medicine,
			// recipe, activities, mailbox, whether or not they changed.
			API.changeDisplayInfo(Utilities.getUtypeInSchool(mContext),mButtetinTb.isChecked(), 
					mMedicineTb.isChecked(), mRecipeTb.isChecked(), mActivitiesTb.isChecked(), 
					mMailboxTb.isChecked(), new CallBack<ResultBase>(){

						@Override
						public void prepare(String url, AjaxParams params) {
							showCancelableLoadingProgress();
						}

						@Override
						public void success(ResultBase result) {
							Log.v(TAG,"uploadDisplayInfo success");
							// Success only shows a toast; the toggles already display what was
							// sent, so no reload follows.
							Utilities.showShortToast(mContext, R.string.operation_succeed);
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG,"uploadDisplayInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
							Utilities.showShortToast(mContext, e.getErrorMessage());
						}

						@Override
						public void end() {
							dismissLoadingProgress();
						}
				
					});
		}
	}

}
