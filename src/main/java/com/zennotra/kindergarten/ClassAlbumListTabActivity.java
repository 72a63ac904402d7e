/*
 * Shows one album list tab per school class, using a class list fetched through API.schoolClassOp
 * or read back from the "SchoolClass_cache" entry. getTabList turns each response into TabCode
 * entries in mLists and matching ClassAlbumListFragment instances in mFragments at the same index;
 * getTabFragments hands that list to the base class. A popup behind the header's custom button
 * either switches every fragment into delete mode, tracked by mIsShowDeleteRL and shown through
 * bottomLayout, or opens ClassAlbumAddActivity. A returned result clears and reloads every
 * fragment. Back presses leave delete mode when it is on, otherwise finish the activity.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 功能： 圈子班级(根据班级Tab切换)
 * 
 */

public class ClassAlbumListTabActivity extends BaseTabActivity<ClassAlbumListFragment, ResultClass> {

	private static final String TAG = "childedu.ClassAlbumListTabActivity";

	public static final String CACHE_KEY = "SchoolClass_album_cache";
	/**
	 * Tab codes from the latest class response, parallel to mFragments; null until the first
	 * response arrives.
	 */
	private ArrayList<TabCode> mLists;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private Context mContext;
	private String mTitle;
	private TextView mTitleTv;
	/**
	 * Read from the launching intent and forwarded to every fragment that getTabList builds.
	 */
	private boolean mIsSelfPublish;
	// 某个班级的相册类型（根据类型去加载相册数据）
	private int mAlbumType = 1;
	private Button mAddOrDeleteBtn;
	/**
	 * True while the fragments show their delete controls; back() reads it to decide between
	 * leaving delete mode and finishing.
	 */
	private boolean mIsShowDeleteRL;
	private static final int REQUEST_CODE_ADD_ALBUM = 9999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		mTitle = getIntent().getStringExtra("title");
		mTitleTv = (TextView) findViewById(R.id.head_title);
		mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
		// Falls back to 1 when the extra is absent, matching the field's initial value.
		mAlbumType = getIntent().getIntExtra("key_album_type", 1);
		
		mAddOrDeleteBtn = (Button) findViewById(R.id.btn_custom);
		mAddOrDeleteBtn.setVisibility(View.VISIBLE);
		mAddOrDeleteBtn.setBackgroundResource(R.drawable.more_sangedian_xx);
		mAddOrDeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mLists is null before any class list has loaded and empty when the response held
				// no classes; either case shows a toast instead of the popup.
				if (mLists == null || mLists.size() == 0) {
					Utilities.showShortToast(mContext, R.string.not_create_class_yet);
				} else {
					showPopupWindow(v);
				}
			}
		});
		
		// Cancel leaves delete mode: hides the bottom bar and tells every fragment to hide its
		// delete controls.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsShowDeleteRL = false;
				bottomLayout.setVisibility(View.GONE);
				if (mFragments != null) {
					for (int i = 0; i < mFragments.size(); i++) {
						Fragment fragment = mFragments.get(i);
						((ClassAlbumListFragment) fragment).setShowDelteRL(false);
					}
				}
			}
		});
		
	}

	private void showPopupWindow(View v) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.popupwindow_add_delete_album, null);
		TextView addAlbumTv = (TextView) convertView.findViewById(R.id.add_album_tv);
		TextView deleteAlbumTv = (TextView) convertView.findViewById(R.id.delete_album_tv);
		// The popup is focusable; the non-null background below lets touches outside it dismiss
		// it.
		final PopupWindow popupWindow = new PopupWindow(convertView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v);
		
		deleteAlbumTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (mFragments != null) {
					for (int i = 0; i < mFragments.size(); i++) {
						// Set inside the loop, so with no fragments the flag stays false and
						// back() still finishes.
						mIsShowDeleteRL = true;
						Fragment fragment = mFragments.get(i);
						((ClassAlbumListFragment) fragment).setShowDelteRL(true);
					}
					
					// The bottom bar appears only when at least one fragment entered delete mode.
					if (mFragments.size() != 0) {
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		addAlbumTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (mLists != null) {
					Intent intent = new Intent(mContext, ClassAlbumAddActivity.class);
					// The add screen receives the current album type and the whole tab list,
					// flagged as a master add.
					intent.putExtra("key_album_type", mAlbumType);
					intent.putExtra("key_class_list", mLists);
					intent.putExtra("is_master_add_album", true);
					((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_ADD_ALBUM);
				}
			
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result data triggers the reload, whatever the result code; a return without
		// data changes nothing.
		if (data != null) {
			if (requestCode == REQUEST_CODE_ADD_ALBUM) {
				if (mFragments != null) {
					for (int i = 0; i < mFragments.size(); i++) {
						ClassAlbumListFragment tf = (ClassAlbumListFragment) mFragments.get(i);
						if (tf != null) {
			            	// The cache is cleared before refreshData so the reload cannot reuse
			            	// the old album data.
			            	tf.clearCache();
			            	tf.refreshData();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 点击返回键调用
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 点击头部左上角图标返回键调用
	 */
	@Override
	public void goBack(View v) {
		back();
	}
	
	private void back() {
		if (mFragments == null) {
			finish();
		}
		// In delete mode, back only hides the bottom bar and the fragments' delete controls; the
		// activity stays open.
		if (mIsShowDeleteRL) {
			bottomLayout.setVisibility(View.GONE);
			for (int i = 0; i < mFragments.size(); i++) {
				Fragment fragment = mFragments.get(i);
				((ClassAlbumListFragment) fragment).setShowDelteRL(false);
			}
		} else {
			finish();
		}
		// Reset in both branches so the next back press finishes the activity.
		mIsShowDeleteRL = false;
	}
	
	@Override
	public void getTabData(boolean isFrist, final boolean isRefreshBtnClick) {
		API.schoolClassOp(1, Utilities.getUtypeInSchool(ClassAlbumListTabActivity.this), 0, 0, new CallBack<ResultClass>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultClass t) {
				if (t != null && t.getData() != null) {
					Log.i(TAG, "schoolClassOp success ");
					// The cache is written, and the tab strip reset after a refresh-button click,
					// only when updateViewByTabData reports a change; the entry is kept for 180
					// seconds.
					boolean refresh = updateViewByTabData(getTabList(t), false);
					if (refresh) {
						ApplicationHolder.getInstance().getACache().put("SchoolClass_cache", t, 180);
						if (isRefreshBtnClick) {
							resetTabScroll();
						}
					}
				} else {
					Log.e(TAG, "schoolClassOp resp error");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "schoolClassOp failure %s", e.getErrorMessage());
				Utilities.showShortToast(ClassAlbumListTabActivity.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				// Re-enables the refresh button once the request ends, whether it succeeded or
				// failed.
				setRefreshEnabled(true);
			}
		});
	}

	@Override
	public ArrayList<TabCode> getTabList(ResultClass resultData) {
		if (resultData == null || resultData.getData() == null) {
			return null;
		}
		List<ResultClass.SchoolClass> d = resultData.getData();
		if (d != null) {
			if (mFragments != null) {
				// Fragments are rebuilt on every response, so the old ones are dropped to keep
				// indexes aligned with the new tabs.
				mFragments.clear();
			}
			mLists = new ArrayList<TabCode>();
			for (int i = 0; i < d.size(); i++) {
				ResultClass.SchoolClass ddd = d.get(i);
				TabCode tc = new TabCode(ddd.getClass_id(), ddd.getClass_name());
				// A zero count is left unset on the tab.
				if (ddd.getNum() != 0) {
					tc.setNum(ddd.getNum());
				}
				mLists.add(tc);
				Log.i(TAG, "getTabList Class_id = %s", Integer.valueOf(ddd.getClass_id()));
				// Class id, album type and publish flag go both to the constructor and into the
				// arguments bundle, which survives fragment recreation.
				ClassAlbumListFragment tf = new ClassAlbumListFragment(mAlbumType, ddd.getClass_id(), mIsSelfPublish);
				Bundle bundle = new Bundle();
				bundle.putInt("class_id", ddd.getClass_id());
				bundle.putInt("key_album_type", mAlbumType);
				bundle.putBoolean("is_self_publish", mIsSelfPublish);
				tf.setArguments(bundle);
				mFragments.add(tf);
			}
			// Replaces the base class's tab codes and feeds the same list to the tab name adapter.
			tabCodes = mLists;
			tabNameAdapter.addData(mLists);
			mTitleTv.setText(Util.nullAsNil(mTitle));
			return mLists;
		}

		return null;
	}

	@Override
	public ResultClass getTabDataCache() {
		ResultClass result = null;
		// A cache read that throws is logged and treated like a missing entry, returning null.
		try {
			result = (ResultClass) ApplicationHolder.getInstance().getACache().getAsObject("SchoolClass_cache");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<Fragment> getTabFragments() {
		// Returns the live list, which getTabList clears and refills on each response.
		return mFragments;
	}
}
