/*
 * Lists the accounts stored as a JSON array in account preferences, lets the user switch to one by
 * tapping it, remove one through a long-press popup, or add another through a list footer.
 * getContainerLayout reads the stored list and current uid and sends the user to sign-in when
 * either is missing. onCreate then filters the list into mAccountArr, which backs the adapter.
 * Positions from clicks, long clicks and deletion all index mAccountArr, not the raw stored array.
 * Deleting rewrites the stored list, and if the current account was removed, it clears the current
 * uid and returns to sign-in.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.MultiAccountListAdapter;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.MultiAccountActivity";

	private PopupWindow mPopupWindow;
	private ListView mListView;

	/**
	 * mAccountArray is the list as stored; mAccountArr is the filtered list that is shown and
	 * indexed by list positions.
	 */
	private JSONArray mAccountArray, mAccountArr;
	private String mCurrentUid;
	/**
	 * Position captured on long press and consumed later by delAccount when the popup's delete
	 * item is tapped.
	 */
	private int mDeleteItemNum;

	private Context mContext;

	private MultiAccountListAdapter multiAccountListAdapter;

	@Override
	protected int getContainerLayout() {
		mAccountArray = getAccountArray();
		mCurrentUid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");

		// Returning 0 means no layout; onCreate checks the same condition again so setup is
		// skipped after finish().
		if (mAccountArray == null || mAccountArray.length() == 0 || mCurrentUid == null) {
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			Utilities.showShortToast(this, getString(R.string.need_login_first));
			finish();
			return 0;
		}
		return R.layout.activity_multiaccount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These fields are read after super.onCreate, so getContainerLayout must have set them by
		// then; if they are still empty, nothing is wired up.
		if (mAccountArray == null || mAccountArray.length() == 0 || mCurrentUid == null) {
			return;
		}

		mContext = this;

		setHeaderTitle("帐号管理");
		
		Log.e("log", "oncreate accountArray lengh:"+mAccountArray.length());
		Log.e("log", "accountArray-->"+mAccountArray.toString());		

		mListView = (ListView) findViewById(R.id.list_multiaccount);

		View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_multiaccount_headerview, null);
		footerView.findViewById(R.id.multiaccount_add_account_rl).setOnClickListener(this);
		// As a footer, its position equals mAccountArr.length(), so getJSONObject at that position
		// throws and the handlers below do nothing for it.
		mListView.addFooterView(footerView);

		mAccountArr = new JSONArray();
		for (int i = 0; i < mAccountArray.length(); i++) {
			try {

				JSONObject account = mAccountArray.getJSONObject(i);

				String uid = account.getString("uid");
				Log.e("log", "adapter --------->currentUid:" + mCurrentUid + ",arrayUid:" + uid);
				String avatar = account.getString("avatar");

				String email = account.getString("email");
				String username = account.getString("username");
				Log.e(TAG, "临时用户:"+username);
				
				// An entry is dropped only when it is not the current account and its username
				// passes isLinShiUserName; the current account is kept either way. For example,
				// with current uid "a", an entry with uid "b" and such a username is skipped,
				// while the entry with uid "a" is kept.
				if ((!mCurrentUid.equals(uid)) && Utilities.isLinShiUserName(username)) {
					Log.e(TAG, "去掉临时用户:"+username);
					
				} else{
					// Reached only after uid, avatar, email and username were all read, so an
					// entry lacking any of them throws and is left out.
					mAccountArr.put(account);
					Log.e(TAG, "+临时用户:"+username);
				}

				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "去掉临时用户出错");
			}
		}
		
		multiAccountListAdapter = new MultiAccountListAdapter(this, mAccountArr);
		
		mListView.setAdapter(multiAccountListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					JSONObject json = mAccountArr.getJSONObject(position);
					if (null != json) {
						String uid = json.getString("uid");
						if (!Util.isNullOrNil(uid)) {
							// Tapping the account that is already signed in only shows a toast.
							if(mCurrentUid.equals(uid)){
								Utilities.showShortToast(mContext, "该账号已登录");
							}else{
					
								// The chosen account is saved and made current before the restart,
								// because the sign-in screen is then started with is_switch_login
								// and a cleared task.
								Utilities.saveAccountInfo(mContext, json); //用户信息保存进缓存
								Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", uid);
								
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("is_switch_login", true);
								ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
								finish();
								UploadingVideoManager.getInstance().clear();
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("log", "list position:" + position);

				int[] i = new int[2];
				view.getLocationOnScreen(i);
				// The popup is placed at the row's on-screen Y; showPopupWindow shifts it up by
				// 50.
				showPopupWindow(view, i[1]);
				mDeleteItemNum = position;
				return true;
			}
		});

	}

	@SuppressWarnings("unused")
	private void setCurrentUid(int ItemNum) {
		try {
			String uid = mAccountArr.getJSONObject(ItemNum).getString("uid");
			Utilities.saveStringToAccountSharedPreferences(this, "preferences_current_uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示长按item弹框
	 */
	private void showPopupWindow(View view, int positionY) {
		mPopupWindow = new PopupWindow(this);
		// Focusable, a background and outside-touchable together let a tap outside close the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		LinearLayout layoutPop = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_long_click, null);
		LinearLayout layoutDel = (LinearLayout) layoutPop.findViewById(R.id.layout_long_click_pop_del);
		layoutDel.setVisibility(View.VISIBLE);
		layoutDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				delAccount();

			}
		});

		mPopupWindow.setContentView(layoutPop);
		mPopupWindow.showAtLocation(mListView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, positionY - 50);
	}

	/**
	 * 删除账号
	 */
	private void delAccount() {
		// Read from preferences rather than from mCurrentUid, so the comparison uses the value
		// stored now.
		String currentUid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");

		String deleteUid = getDeleteUid(mDeleteItemNum);
		// no account at the long-pressed position (e.g. the footer)
		if (deleteUid == null) {
			return;
		}
		deleteAccountArray(deleteUid);

		// Only removing the current account forces a return to sign-in; other deletions just
		// refresh the list.
		if (deleteUid.equals(currentUid)) {
			//只有在删除的是当前用户（currentUid）的时候，才要跳到登录界面
			Log.e("log", "删除了当前使用的用户currentUid" + currentUid + ",deleteUid:" + deleteUid);
			Utilities.saveStringToAccountSharedPreferences(this, "preferences_current_uid", null);
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			finish();
		}
	}

	/**
	 * 删除account列表(即选中的user)
	 */
	private void deleteAccountArray(String uid) {
		
		// The list is rebuilt from the displayed list, so the saved list equals mAccountArr minus
		// every entry with this uid, and entries filtered out in onCreate are not written back.
		// For example, with [a, b, c] shown, deleting b saves [a, c].
		JSONArray oldArray = mAccountArr;
		JSONArray array = null;

		try {
			
			int length = oldArray.length();
			
			for (int i = 0; i < length; ++i) {
				JSONObject json = oldArray.getJSONObject(i);
				String u = json.getString("uid");
				if (!uid.equals(u)) {
					if (array == null) {
						array = new JSONArray();
					}
					array.put(json);
				}
			}
		} catch (JSONException e) {
			// On a JSON error, the entries collected so far are still saved below.
			e.printStackTrace();
		}

		// array stays null when nothing remains, and the stored list is then cleared rather than
		// saved as an empty array.
		if (array == null) {
			Utilities.saveStringToAccountSharedPreferences(this, "preferences_account_list", null);
		} else {
			Utilities.saveStringToAccountSharedPreferences(this, "preferences_account_list", array.toString());
		}
		
		// The adapter and mAccountArr are updated only when at least one account remains.
		if (multiAccountListAdapter != null && array != null) {
			mAccountArr = array;
			multiAccountListAdapter.addData(array);
		}
		
	}

	/**
	 * 得到要删除的uid
	 */
	private String getDeleteUid(int position) {
		JSONObject json;
		String uid = null;
		try {
			// positions refer to the displayed (filtered) list
			json = mAccountArr.getJSONObject(position);
			uid = json.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null when the position is past the end of mAccountArr or the entry has no uid, which
		// delAccount treats as nothing to delete.
		return uid;
	}

	private JSONArray getAccountArray() {
		JSONArray array = null;
		try {
			String jsonStr = Utilities.getStringFromAccountSharedPreferences(this, "preferences_account_list");
			// Returns null when no list is stored or it fails to parse; getContainerLayout treats
			// both as not signed in.
			if (jsonStr != null) {
				array = new JSONArray(jsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissed here so the popup is not left showing over a destroyed activity.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.multiaccount_add_account_rl) {
			Intent intent = new Intent();
			// Unlike switching, adding leaves this activity and its task open while the sign-in
			// screen is shown.
			intent.putExtra("module_code", 74);
			ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
			UploadingVideoManager.getInstance().clear();
		}
	}
}
