/*
 * Loads and toggles three principal-level switches for the current user (parent access to the
 * address list, other managers' access to the principal mailbox, and parent comments in the class
 * circle) and shows each as an open or closed switch icon. On start, getData reads the shared
 * cache entry "cache_key_user_switch" or, failing that, asks the server through API.checkUserFlag,
 * and updateUIByData maps three flag constants to the boolean fields and icons. A row click
 * records which switch it was in mCheckboxIndex and calls changeSettings, which asks the server
 * for the negated state. On success it drops the cache entry and flips only that one field and
 * icon locally.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.UserFlags;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;

import net.tsz.afinal.http.AjaxParams;

public class MasterSettingActivity extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.MasterSettingActivity";
    private Context mContext;
    private ImageView mShowAddressListIv, mShowMasterMailboxIv, mSendCommentIv;
    /**
     * These booleans hold the state last loaded or confirmed by the server; changeSettings
     * requests their negation, and only its success callback flips them, so a failed request
     * leaves both the field and its icon as they were.
     */
    private boolean mIsShowAddressList = false, mIsShowMasterMailbox = false, mCanSendComment = false;
    /**
     * 0 允许家长查看通讯录， 1 允许其他管理员查看校长信箱, 2 允许家长评论班级圈
     */
    private int mCheckboxIndex = 0;
    
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_master_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.master_setting);
		initView();
		addListener();
	}
	
	private void initView(){
		mShowAddressListIv = (ImageView) findViewById(R.id.master_setting_allow_parent_show_address_list_iv);
		mShowMasterMailboxIv = (ImageView) findViewById(R.id.master_setting_allow_other_mgr_show_master_mailbox_iv);
		mSendCommentIv = (ImageView) findViewById(R.id.master_setting_allow_parent_comment_in_class_circle_iv);
		
		// The first load is posted instead of called inline, so getData and its loading dialog
		// start only after this queued task runs rather than during onCreate.
		MyHandlerThread.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				getData(false, true);
			}
		});
	}
	
	private void addListener(){
		findViewById(R.id.master_setting_allow_parent_show_address_list_rl).setOnClickListener(this);
		findViewById(R.id.master_setting_allow_other_mgr_show_master_mailbox_rl).setOnClickListener(this);
		findViewById(R.id.master_setting_allow_parent_comment_in_class_circle_rl).setOnClickListener(this);
	}
	
	/**
	 * Cache-first lookup: a cached UserFlags is used unless isRefresh is true, otherwise the
	 * server is asked and its answer is both shown and cached; showLoadingDlg only controls
	 * whether prepare shows the dialog.
	 */
	private void getData(boolean isRefresh, final boolean showLoadingDlg){
		UserFlags data = null;
		try {
            // A missing entry yields null, and a read or cast failure is logged and also leaves
            // data null, so either case falls through to the network branch.
            data = (UserFlags) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_user_switch");
		} catch (Exception e) {
			Log.e(TAG, "get cache CACHE_KEY_USER_FLAG fail");
		}
		// The only call in this class passes isRefresh false, so a cached copy, when present,
		// always wins over the network here.
		if (data != null && !isRefresh) {
			Log.i(TAG, "checkUserFlag hit cache");
			updateUIByData(data);
		}else {
			Log.i(TAG, "checkUserFlag from net");
			API.checkUserFlag(Utilities.getUtypeInSchool(mContext), new CallBack<UserFlags>() {

				@Override
				public void prepare(String url, AjaxParams params) {
					if (showLoadingDlg) {
						showCancelableLoadingProgress();
					}
				}

				@Override
				public void success(UserFlags t) {
					if (t == null) {
						Log.e(TAG, "checkUserFlag success, but data is null");
					}else {
						updateUIByData(t);
						// Stored under the same key getData reads, with a lifetime of 15*60 = 900,
						// so repeat visits within that lifetime skip the request.
						ApplicationHolder.getInstance().getACache()
							.put("cache_key_user_switch", t, 15*60);
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "checkUserFlag failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
					// On failure nothing is cached and updateUIByData is not called, so the icons
					// keep whatever the layout shows by default.
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}

				@Override
				public void end() {
					dismissLoadingProgress();
				}
				
			});
		}
	}
	
	/**
	 * A null argument changes nothing; the three constants here must stay identical to the ones
	 * changeSettings sends, or a toggle would update a different switch than the one displayed.
	 */
	private void updateUIByData(UserFlags data){
		if (data != null) {
			mIsShowAddressList = data.checkFlag(65536);
			mIsShowMasterMailbox = data.checkFlag(131072);
			mCanSendComment = data.checkFlag(262144);
			
			if (mIsShowAddressList) {
				mShowAddressListIv.setImageResource(R.drawable.ic_setting_switch_open);
			}else {
				mShowAddressListIv.setImageResource(R.drawable.ic_setting_switch_close);
			}
			if (mIsShowMasterMailbox) {
				mShowMasterMailboxIv.setImageResource(R.drawable.ic_setting_switch_open);
			}else {
				mShowMasterMailboxIv.setImageResource(R.drawable.ic_setting_switch_close);
			}
			if (mCanSendComment) {
				mSendCommentIv.setImageResource(R.drawable.ic_setting_switch_open);
			}
			else {
				mSendCommentIv.setImageResource(R.drawable.ic_setting_switch_close);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.master_setting_allow_parent_show_address_list_rl) {
			// mCheckboxIndex is set before the request because changeSettings keeps it for the
			// success callback to decide which switch to flip.
			mCheckboxIndex = 0;
			changeSettings(mIsShowAddressList);
		}else if (v.getId() == R.id.master_setting_allow_other_mgr_show_master_mailbox_rl) {
			mCheckboxIndex = 1;
			changeSettings(mIsShowMasterMailbox);
		}else if (v.getId() == R.id.master_setting_allow_parent_comment_in_class_circle_rl) {
			mCheckboxIndex = 2;
			changeSettings(mCanSendComment);
		} else if(v.getId() == R.id.header_common_right_btn){
        	finish();
        }
	}
	
	private void changeSettings(boolean isCheck){
		// The index picks the flag to send; the initial 65536 also covers any index other than 0,
		// 1 or 2.
		int flag = 65536;
		// Copied into a final local so the callback flips the switch that was clicked, even if
		// another click changes mCheckboxIndex before the response arrives.
		final int checkboxIndex = mCheckboxIndex;
		if (mCheckboxIndex == 0) {
			flag = 65536;
		}
		else if (mCheckboxIndex == 1) {
			flag = 131072;
		}
		else if (mCheckboxIndex == 2) {
			flag = 262144;
		}
		// The request carries the desired new state, e.g. address list currently true, so false is
		// sent.
		API.updateSettingsInMasterIdentity(Utilities.getUtypeInSchool(mContext), flag, !isCheck,
				new CallBack<ResultBase>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}

					@Override
					public void success(ResultBase t) {
						Log.i(TAG, "updateSettingsInMasterIdentity success");
						Utilities.showShortToast(mContext, R.string.operation_succeed);
						// Dropping the cached flags makes the next getData go to the server
						// instead of returning the state from before this change.
						ApplicationHolder.getInstance().getACache().remove("cache_key_user_switch");
						
						// The local field is flipped instead of refetching: address list true,
						// request false, success, field becomes false and the close icon is shown.
						if (checkboxIndex == 0) {
							mIsShowAddressList = !mIsShowAddressList;
							if (mIsShowAddressList) {
								mShowAddressListIv.setImageResource(R.drawable.ic_setting_switch_open);
							}else {
								mShowAddressListIv.setImageResource(R.drawable.ic_setting_switch_close);
							}
						}else if (checkboxIndex == 1) {
							mIsShowMasterMailbox = !mIsShowMasterMailbox;
							if (mIsShowMasterMailbox) {
								mShowMasterMailboxIv.setImageResource(R.drawable.ic_setting_switch_open);
							}else {
								mShowMasterMailboxIv.setImageResource(R.drawable.ic_setting_switch_close);
							}
						}else if (checkboxIndex == 2) {
							mCanSendComment = !mCanSendComment;
							if (mCanSendComment) {
								mSendCommentIv.setImageResource(R.drawable.ic_setting_switch_open);
							}else {
								mSendCommentIv.setImageResource(R.drawable.ic_setting_switch_close);
							}
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "updateSettingsInMasterIdentity failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
	}
}
