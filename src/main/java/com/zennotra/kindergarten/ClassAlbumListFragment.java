/*
 * Loads a class's albums page by page into a two-column pull-to-refresh grid backed by
 * ClassAlbumListAdapter. init must run first: it reads the arguments, picks the cache-key prefix
 * and builds the views and adapter. After 50 ms it loads page 1, from cache if present, along with
 * the user's permission info. Pulling down forces page 1 from the network; pulling up requests
 * mCurrentPage + 1 while mHasNextPage holds. getData reads the cache or the network, and
 * updateUIByData replaces the list on page 1 or appends later pages while tracking whether more
 * pages exist.
 */
package com.zennotra.kindergarten;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbums;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

import net.tsz.afinal.http.AjaxParams;

public class ClassAlbumListFragment extends BaseFragment {
	private static final String TAG = "childedu.ClassAlbumListFragment";
	private static final String CACHE_KEY_NORMAL = "cache_key_class_album_list_tab_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_class_album_list_tab_self_";
	/**
	 * Each instance keeps its own prefix, which init sets from that instance's self-publish
	 * flag. Keys are built as prefix + type + "_"
	 * + classId + "_" + page. For example, type 1, class 42, page 1 gives
	 * "cache_key_class_album_list_tab_normal_1_42_1".
	 */
	private String CACHE_KEY = CACHE_KEY_NORMAL;
	
	private PullToRefreshHeaderGridView mGridView;
	private ClassAlbumListAdapter mPostListAdapter;
	private int mAlbumType = 1;
	private int mClassId;
	/**
	 * Last page that returned albums; only a non-empty network response advances it, and pull-up
	 * asks for the page after it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Cleared once a response says no further page exists; while false, pull-up just ends the
	 * refresh and shows a last-page toast.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Set by pull-down and cleared by pull-up and init; lets a page-1 response tell a manual
	 * refresh from other loads.
	 */
	private boolean mIsPullDownRefresh;
	private boolean mIsSelfPublish;
	private View mEmptyView;
	private TextView mNoAlbumTipsTv;
	/**
	 * First album id of the last saved page-1 response, compared on pull-down to detect that
	 * nothing new arrived; init resets it to -1.
	 */
	private int mLatestAlbumId;

	@SuppressLint({ "NewApi", "ValidFragment" })
	public ClassAlbumListFragment() {
		
	}
	
	/**
	 * These values are only defaults. If arguments exist, init replaces class id and type, using 0
	 * for an absent key; it keeps the self-publish flag only when that argument is missing.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public ClassAlbumListFragment(int albumType, int classId, boolean isSelfPublish) {
		mAlbumType = albumType;
		mClassId = classId;
		mIsSelfPublish = isSelfPublish;
	}
	
	public void refreshData() {
		// Forces page 1 from the network with a loading dialog, bypassing the cache.
		getData(true, 1, true);
	}

	
	/**
	 * 清除缓存
	 */
	public void clearCache() {
		if (CACHE_KEY != null) {
			// Only the page-1 entry for the current prefix, type and class is removed; getData
			// never writes later pages to the cache.
			ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumType + "_" + mClassId + "_" + 1);
		}
	}
	
    @Override
    public void init() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	mClassId = bundle.getInt("class_id");
        	mAlbumType =  bundle.getInt("key_album_type");
        	mIsSelfPublish = bundle.getBoolean("is_self_publish", mIsSelfPublish);
        }
        Log.i(TAG, "init albumType = %s, classId = %s", mAlbumType, mClassId);
        // Must run before the adapter is built below, since the adapter's delete cache key is
        // formed from this prefix.
        if (mIsSelfPublish) {
        	CACHE_KEY = CACHE_KEY_SELF;
        } else {
        	CACHE_KEY = CACHE_KEY_NORMAL;
        }
        mIsPullDownRefresh = false;
        mLatestAlbumId = -1;

        mGridView = (PullToRefreshHeaderGridView) mRootView.findViewById(R.id.class_album_gridview);
        mNoAlbumTipsTv = (TextView) mRootView.findViewById(R.id.no_data_tips_tv);
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_view, null);
        mGridView.getRefreshableView().addHeaderView(mEmptyView);
        mGridView.getRefreshableView().setNumColumns(2);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter gets the page-1 key, so a delete invalidates the same entry that getData
		// reads for page 1.
		mPostListAdapter = new ClassAlbumListAdapter(mActivity, mAlbumType, CACHE_KEY + mAlbumType + "_" + mClassId + "_" + 1);
		mGridView.setAdapter(mPostListAdapter);
		
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// 下拉刷新时读第一页数据
				mIsPullDownRefresh = true;
				Log.i(TAG, "onPullDownToRefresh");
				mNoAlbumTipsTv.setVisibility(View.GONE);
				getData(true, 1, false);
				getPermissionInfo(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// 上拉刷新时读下一页的数据（如果有的话）
				mIsPullDownRefresh = false;
				Log.i(TAG, "onPullUpToRefresh");
				
				// The page check runs 50 ms later on the main thread. With no next page it still
				// calls onRefreshComplete, because no request runs whose end would complete the
				// refresh.
				MyHandlerThread.postToMainThreadDelayed( new Runnable() {
					
					@Override
					public void run() {
						if (mHasNextPage == false) {
							mGridView.onRefreshComplete();
							Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
						} else {
							// 有下一页的数据时，开始读入
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
			}
		});
		
		// Delays the first load until after init returns; page 1 comes from cache if present, and
		// a loading dialog appears only when the load goes to the network.
		MyHandlerThread.postToMainThreadDelayed( new Runnable() {
			
			@Override
			public void run() {
				getData(false, 1, true);
				getPermissionInfo(false);
			}
		}, 50);
    }
    
	private void getPermissionInfo(boolean isRefresh) {
		
		if (mActivity == null || mPostListAdapter == null) {
			return;
		}
		
		// Users whose school user type is 1 never fetch permission info, so the adapter's role id
		// stays at its default of 0.
		if (Utilities.getUtypeInSchool(mActivity) == 1) {
			return;
		}
		
		ResultPermissionInfo cacheData = null;
		try {
			cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache()
					.getAsObject("cache_key_permissions_info");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Goes to the network when forced or when the cache lacks data; otherwise the cached role
		// id is applied at once.
		if (isRefresh || cacheData == null || cacheData.getData() == null) {
			Log.i(TAG, "getPermissionInfo from net");
			API.getPermissionInfo(Utilities.getUtypeInSchool(mActivity), new CallBack<ResultPermissionInfo>() {

				@Override
				public void prepare(String url, AjaxParams params) {
				}

				@Override
				public void success(ResultPermissionInfo t) {
					
					if (t == null || t.getData() == null) {
						Log.v(TAG, "get permissionInfo success, but data null");
						return;
					}
					
					// The role id reaches the adapter, which passes it to the album detail screen;
					// the response is cached with a lifetime argument of 60 * 15.
					int role_id = t.getData().getRole_id();
					mPostListAdapter.setRole_id(role_id);
					ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t,
							60 * 15);
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.v(TAG, "get permissionInfo failure, errorCode = "
							+ e.getCode() + "; errorMsg = " + e.getErrorMessage());
				}

				@Override
				public void end() {
				}
			});
		} else if (cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getPermissionInfo hit cache");
			int role_id = cacheData.getData().getRole_id();
			mPostListAdapter.setRole_id(role_id);
		}		
	}

	private void getData(boolean forceRefresh, int dataPage, boolean showLoadingDlg) {
		if (mActivity == null) {
			return;
		}
		
		// Same format as the prefix field's example, with the requested page: page 3 of type 1 in
		// class 42 ends in 1_42_3.
		String key = CACHE_KEY + mAlbumType + "_" + mClassId + "_" + dataPage;
		ResultAlbums cacheData = null;
		try {
			cacheData = (ResultAlbums) ApplicationHolder.getInstance().getACache()
					.getAsObject(key);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// A cache hit still goes through updateUIByData, so a cached page 1 replaces the list just
		// as a network page 1 does.
		if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getData hit cache, albumType = %s, classId=%s", mAlbumType, mClassId);
			updateUIByData(cacheData, dataPage);
			return ;
		}
		
		Log.i(TAG, "getData from net, albumType = %s, classId=%s, dataPage=%s", mAlbumType, mClassId, dataPage);

		if (showLoadingDlg) {
			showLoadingDialog("");
		}
		
		API.getAlbum(1, Utilities.getUtypeInSchool(mActivity), 
				mIsSelfPublish, mAlbumType, mClassId, dataPage, new CallBack<ResultAlbums>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultAlbums t) {
						if (t == null || t.getData() == null) {
							Log.i(TAG, "getAlbum success, but data null");
							Utilities.showLongToast(mActivity,
									R.string.no_album_info);
							return;
						}
						
						Log.i(TAG, "getAlbum success, page=%s, is_continue=%s", 
								t.getPage(), t.getIs_continue());

						// An empty page leaves mCurrentPage unchanged, so the next pull-up asks
						// for that same next page again.
						if (t.getData().size() > 0) {
							mCurrentPage = t.getPage();
						}
						
						updateUIByData(t, dataPage);
						// Only non-empty first pages are cached, with lifetime 60 * 3. The id
						// check must read mLatestAlbumId before it is overwritten: if the previous
						// first album was 57 and a pull-down again returns 57 first, the no-latest
						// toast appears.
						if(t.getData().size() > 0 && dataPage == 1) {
							Log.i(TAG, "save cache " + key);
							ApplicationHolder.getInstance().getACache().put(key, t,
									60 * 3);
							
							// 如果是下拉刷新，且返回的第一个相册id与之前记录的相同，提示没有最新消息
							if (mIsPullDownRefresh && mLatestAlbumId == t.getData().get(0).getAlbum_id()) {
								Utilities.showShortToast(mActivity, R.string.no_latest_message);
							}

							// 记录当前返回的列表中的第一个相册的id
							mLatestAlbumId = t.getData().get(0).getAlbum_id();
							
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getAlbum failure");
						Utilities.showShortToast(mActivity, e.getErrorMessage());
					}
					
					@Override
					public void end() {
						// Closes any loading dialog and ends the pull indicator for whichever
						// refresh started this request.
						dismissLoadingDialog();
						if (mGridView != null) {
							mGridView.onRefreshComplete();
						}
					}
				});
	}
	
	private void updateUIByData(ResultAlbums t, int targetPage) {
		if (t == null || t.getData() == null) {
			return ;
		}

		// A response counts as a first page when either the server or the request says page 1; the
		// grid is then cleared and mHasNextPage follows is_continue == 1.
		if (t.getPage() == 1 || targetPage == 1) {
			if (t.getData().size() <= 0) {
				mNoAlbumTipsTv.setVisibility(View.VISIBLE);
			} else {
				mNoAlbumTipsTv.setVisibility(View.GONE);
			}
			mPostListAdapter.clear();
			if (t.getIs_continue() == 1) {
				// 设置下一页标志
				mHasNextPage = true;
			} else {
				// 最后一页了，不需要再上拉刷新
				mHasNextPage = false;
			}
		} else {

			// Later pages can only turn paging off: is_continue 0 on page 2 sets mHasNextPage
			// false, and any other value leaves it unchanged.
			if (t.getIs_continue() == 0) {
				// 已经是最后一页
				mHasNextPage = false;
			}
		}
		// Appends after any clear above, so page 1 replaces the grid and later pages extend it.
		mPostListAdapter.addData(t.getData());
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.activity_class_album_list;
	}


	public void setShowDelteRL(boolean isShowDelteRL){
		// Ignored until init has built the adapter.
		if (mPostListAdapter != null) {
			mPostListAdapter.setShowDelteRL(isShowDelteRL);
		}
	}
}
