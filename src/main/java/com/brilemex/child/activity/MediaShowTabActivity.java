/*
 * Hosts tabbed media-show pages on top of BaseTabActivity, reading its type id, title and flags
 * from the launching intent. getTabData fetches the tab list from the network, and getTabList
 * turns each tab item into one fragment and one TabCode, choosing the fragment class from the type
 * id. Successful tab data is cached under a key made from the type id, and getTabDataCache reads
 * it back. Fragments are refreshed through updateFragments from three sources: an OK activity
 * result, an update broadcast, or a fragment's AcacheListener callback. The broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.BaseTabActivity;
import com.zennotra.kindergarten.TabCode;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowTabActivity extends BaseTabActivity<MediaShowFragment, ResultShowTab> {
	
	private static final String TAG = "childedu.MediaShowTabActivity";
	
	/**
	 * The type id is appended so each type gets its own entry, e.g. type 2 uses
	 * "cache_key_media_show_tab_2".
	 */
	private final static String CACHE_KEY_MEDIA_SHOW_TAB = "cache_key_media_show_tab_";
	
	private Context mContext;
	
	private boolean mIsSelfPublish;
	private boolean mIsHideHeader;
	private String mTitle;
	private TextView mTitleTv;
	private int mTypeId;
	private UpdateBroadcastReceiver mBroadcastReceiver;

	/**
	 * Rebuilt by every getTabList call; its order matches the TabCode list, so index 0 is the
	 * first tab.
	 */
	private List<Fragment> mFragments =new ArrayList<Fragment>();
	
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	
	/**
	 * Fragments call this after an edit; the flag tells updateFragments whether the first tab or
	 * the other tabs need reloading.
	 */
	public interface AcacheListener {
		void clearAcache(boolean isfirstPartEdit);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);//是否是我的发布
		mIsHideHeader = getIntent().getBooleanExtra("is_hide_header_part", false);
		mTitle = getIntent().getStringExtra("title");
		mTitleTv = (TextView) findViewById(R.id.head_title);
		// Defaults to 1 when the extra is missing; getTabList uses it to pick the fragment class
		// and cache key.
		mTypeId = getIntent().getIntExtra("key_typeid", 1);
		mBroadcastReceiver = new UpdateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("childedu.action.ACION_UPDATE_MEDIA_SHOW");
		// Must stay paired with the unregisterReceiver call in onDestroy, or the destroyed
		// activity keeps the receiver registered.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	public void getTabData(boolean isforceRefresh, boolean isRefreshBtnClick) {
		API.getMediaShowTabInfo(Utilities.getUtypeInSchool(this), Util.isKindergarten(this), mTypeId, new CallBack<ResultShowTab>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				
			}

			@Override
			public void success(ResultShowTab t) {
				if(null != t && null != t.getData()){
					Log.i(TAG, "getMediaShowTabInfo success ");
					
					// The cache is written only when updateViewByTabData reports success, with 180
					// passed as the third argument to put.
					if (updateViewByTabData(getTabList(t), false)) {
						// 获取成功，写缓存
						ApplicationHolder.getInstance().getACache().put(CACHE_KEY_MEDIA_SHOW_TAB + mTypeId, t, 180);
						
						// Tab scroll is reset only when the refresh came from the refresh button.
						if (isRefreshBtnClick) {
							resetTabScroll();
						}
					}
				}else{
					Log.e(TAG, "getMediaShowTabInfo success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException error) {
				Log.e(TAG, "getMediaShowTabInfo failure %s", error.getErrorMessage());
				Utilities.showShortToast(mContext, error.getErrorMessage());
			}

			@Override
			public void end() {
				// Refresh is re-enabled once the request ends, so a new refresh can start.
				setRefreshEnabled(true);
			}
		});
	}

	@Override
	public ArrayList<TabCode> getTabList(ResultShowTab resultData) {
		ArrayList<TabCode> list = null;
		
		if (null != resultData && null != resultData.getData()) {
			
			// Clearing first keeps repeated calls, such as cached data followed by network data,
			// from stacking duplicate fragments.
			if (null != mFragments) {
				mFragments.clear();
			}
			// The whole list is kept and handed to every fragment along with its own item.
			mLists = (ArrayList<ResultShowTab.TabMediaShow>) resultData.getData();
			list = new ArrayList<TabCode>();

			for (int i = 0; i < mLists.size(); i++) {
				ResultShowTab.TabMediaShow tabItem = mLists.get(i);
				
				// A null item gets no fragment and no TabCode, but i still counts it, e.g. with
				// item 0 null the first fragment receives position 1.
				if (null != tabItem) {
					Fragment fragment;
					if (mTypeId==2) {
						fragment = new StoryShowFragment(tabItem, mLists, mIsSelfPublish, i);
						((StoryShowFragment) fragment).setmAcacheListener(new AcacheListener() {
							
							@Override
							public void clearAcache(boolean isfirstPartEdit) {
								updateFragments(false, isfirstPartEdit);
							}
						});
					}else {
						// For types 33 and 17 outside self-publish mode, a tab with video dubbing
						// flag 1 hides the header; other tabs take the intent's value again,
						// because the field carries over between loop iterations.
						if ((mTypeId==33 || mTypeId==17) && !mIsSelfPublish) {
							if (1 == tabItem.getIs_video_dubbing()) {
								mIsHideHeader = true;
							}else {
								mIsHideHeader = getIntent().getBooleanExtra("is_hide_header_part", false);
							}
							fragment = new DrawBooksDubbingShowFragment(tabItem,mLists,i,mIsHideHeader);
							// The header search button is shown, and its listener is set again for
							// each such tab; it opens MediaShowSearchActivity.
							searchButton.setVisibility(View.VISIBLE);
							searchButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MediaShowTabActivity.this, MediaShowSearchActivity.class);
									MediaShowTabActivity.this.startActivity(intent);
								}
							});
						}else {
							fragment = new MediaShowFragment(mTypeId,tabItem,mLists,mIsSelfPublish,i);
							((MediaShowFragment) fragment).setmAcacheListener(new AcacheListener() {
								
								@Override
								public void clearAcache(boolean isfirstPartEdit) {
									updateFragments(false, isfirstPartEdit);
								}
							});
						}
					}
					
					// The same values are stored as fragment arguments, including the header flag
					// chosen for this tab.
					Bundle bundle = new Bundle();
					bundle.putInt("key_typeid", mTypeId);
					bundle.putSerializable("item", tabItem);
					bundle.putSerializable("item_list", mLists);
					bundle.putBoolean("is_self_publish", mIsSelfPublish);
					bundle.putInt("position", i);
					bundle.putBoolean("is_hide_header_part", mIsHideHeader);
					fragment.setArguments(bundle);
					mFragments.add(fragment);

					TabCode item = new TabCode();
					item.setCode(tabItem.getCode());
					// A null name becomes empty, so the tab label is never null.
					item.setName(Util.nullAsNil(tabItem.getName()));
					list.add(item);
				}
			}
			// The tab names and tabCodes are set once after the loop, from the filtered list.
			tabNameAdapter.addData(list);
			this.tabCodes = list;
			mTitleTv.setText(Util.nullAsNil(mTitle));
		}
		
		return list;
	}
	
	@Override
	public ResultShowTab getTabDataCache() {
		ResultShowTab resultData = null;
		
		try {
			// Any read error is printed and null is returned, so the caller sees the same result
			// as having no cache.
			resultData = (ResultShowTab) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_MEDIA_SHOW_TAB + mTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultData;
	}
	
	@Override
	public List<Fragment> getTabFragments() {
		return mFragments;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_MEDIA_SHOW (0x22, i.e. 34) reloads the fragments; it
		// reloads every one.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_MEDIA_SHOW){
			updateFragments(true, true);
		}
	}
	
	public static final int REQUEST_CODE_MEDIA_SHOW = 0x22;
	
	/**
	 * When isKindergartenJoin is true, every fragment is cleared and reloaded. Otherwise,
	 * isfirstPartEdit true skips index 0 and reloads the rest, while false reloads only index 0
	 * and breaks. Example with three tabs: clearAcache(true) reloads tabs 1 and 2, and
	 * clearAcache(false) reloads only tab 0.
	 */
	private void updateFragments(boolean isKindergartenJoin,boolean isfirstPartEdit){
		if (mFragments != null) {
			for(int i = 0; i < mFragments.size(); i++){
				if (mFragments.get(i) instanceof MediaShowFragment) {
					MediaShowFragment fragment = (MediaShowFragment) mFragments.get(i);
					if (null == fragment) {
						continue;
					}
					if (isKindergartenJoin) {
						fragment.clearCache();
						fragment.refreshData();
					}else {
						if (isfirstPartEdit && i == 0) {
							continue;
						}else if (!isfirstPartEdit && i == 0) {
							fragment.clearCache();
							fragment.refreshData();
							break;
						}else {
							fragment.clearCache();
							fragment.refreshData();
						}
					}
				}
				if (mFragments.get(i) instanceof StoryShowFragment) {
					StoryShowFragment fragment = (StoryShowFragment) mFragments.get(i);
					if (null == fragment) {
						continue;
					}
					if (isKindergartenJoin) {
						fragment.clearCache();
						fragment.refreshData();
					}else {
						if (isfirstPartEdit && i == 0) {
							continue;
						}else if (!isfirstPartEdit && i == 0) {
							fragment.clearCache();
							fragment.refreshData();
							break;
						}else {
							fragment.clearCache();
							fragment.refreshData();
						}
					}
				}
				
				/* 绘本配音 */
				if (mFragments.get(i) instanceof DrawBooksDubbingShowFragment) {
					DrawBooksDubbingShowFragment fragment = (DrawBooksDubbingShowFragment) mFragments.get(i);
					if (null == fragment) {
						continue;
					}
					if (isKindergartenJoin) {
						fragment.clearCache();
						fragment.refreshData();
					}else {
						if (isfirstPartEdit && i == 0) {
							continue;
						}else if (!isfirstPartEdit && i == 0) {
							fragment.clearCache();
							fragment.refreshData();
							break;
						}else {
							fragment.clearCache();
							fragment.refreshData();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 收到媒体秀更新广播时刷新所有页面
	 */
	private class UpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the single action added to the filter in onCreate.
			if (intent.getAction().equals("childedu.action.ACION_UPDATE_MEDIA_SHOW")) {
				updateFragments(true,true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mBroadcastReceiver) {
			unregisterReceiver(mBroadcastReceiver);
		}
		
	}

	public int getmTypeId() {
		return mTypeId;
	}
}
