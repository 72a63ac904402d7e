/*
 * Shows a paged list of one anchor's albums. Pull-down reloads page 1, and pull-up loads the page
 * after mCurrentPage. getData looks up a cache entry keyed by anchor and page, calls
 * API.getGoldAnchorInfo when forced or on a miss, and passes the result to updateUIByData.
 * updateUIByData resets the list for page 1, appends later pages, and tracks mHasNextPage from
 * is_continue. The refresh listener and the request callbacks share mCurrentPage, mHasNextPage,
 * mIsPullDownRefresh and mLatestAlbumId. The host supplies mUpdateInfoListener to receive anchor
 * info after a pull-down, and it can fill the list directly through setData.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class GoldAnchorAlbumFragment extends BaseFragment {
	private static final String TAG = "childedu.GoldAnchorAlbumFragment";
	
	private PullToRefreshListView mListView;
	private TextView mTipTv;
	private GoldAnchorAlbumAdapter mAdapter;
	private GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener;
	
	/**
	 * Read from the "anchor_id" argument and 0 when it is absent; it selects the anchor to request
	 * and is part of every cache key.
	 */
	private int mAnchorId;
	/**
	 * The page of the last non-empty response; pull-up requests the page after it.
	 */
	private int mCurrentPage = 1;
	private boolean mHasNextPage = true;
	/**
	 * Set true by pull-down and false by pull-up. It decides the "no new message" toast and
	 * whether anchor info is passed to the host.
	 */
	private boolean mIsPullDownRefresh;
	/**
	 * The collection id of the first album in the last non-empty page-1 response. It starts at 0,
	 * so the first load shows no "no new message" toast unless that id is 0.
	 */
	private int mLatestAlbumId;
	/**
	 * The "no more data" footer, added when pull-up finds no next page and removed before the next
	 * request.
	 */
	private View mBottomV;

	@Override
	public int getLayoutID() {
		return com.brilemex.child.lib.R.layout.fragment_gold_anchor_album;
	}
	
	/**
	 * This must be set before a pull-down refresh succeeds, because updateUIByData calls it
	 * without a null check.
	 */
	public void setmUpdateInfoListener(GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener) {
		this.mUpdateInfoListener = mUpdateInfoListener;
	}

	@Override
	public void init() {
		Bundle bd = getArguments();
		if(bd != null) {
			mAnchorId = bd.getInt("anchor_id", 0);
		}
		// The views are looked up through the activity, so the fragment's layout must already be
		// attached when init runs.
		mTipTv = (TextView) mActivity.findViewById(com.brilemex.child.lib.R.id.gold_anchor_album_tips_tv);
		mListView = (PullToRefreshListView) mActivity.findViewById(com.brilemex.child.lib.R.id.gold_anchor_album_listview);
		// The list starts with pull-down only. Pull-up is enabled (BOTH) when a request starts or
		// when page 1 has items.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new GoldAnchorAlbumAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mTipTv.setText(com.brilemex.child.lib.R.string.no_anchor_album);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = true;
				mTipTv.setVisibility(View.GONE);
				// Pull-down always forces a network read of page 1, without a loading dialog.
				getData(true, false, 1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// At the last page the spinner is stopped, a toast and the footer are
						// shown, and the mode drops back to pull-down only, so no further pull-up
						// can happen until getData removes the footer.
						if(!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mActivity, com.brilemex.child.lib.R.string.class_album_is_last_page);
							mBottomV = View.inflate(mActivity, com.brilemex.child.lib.R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							// For example, once page 2 has loaded, this asks for page 3.
							getData(true, false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});
		addListener();
	}
	
	private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
		// If the cache read throws, the exception is printed, endity stays null, and the network
		// is used.
		ResultGoldAnchorPerson endity = null;
		try {
			// For example, anchor 7, page 1 gives the key "cache_key_gold_anchor_info_7_1".
			endity = (ResultGoldAnchorPerson) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_gold_anchor_info_" + mAnchorId + "_" + dataPage);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(forceRefresh || endity == null 
				|| endity.getData() == null 
				|| endity.getData().getCollection_list() == null
				) {
			// Before each request the footer is removed and pull-up is enabled again.
			if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				if(mBottomV != null) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			API.getGoldAnchorInfo(mAnchorId, dataPage, new CallBack<ResultGoldAnchorPerson>() {
				
				@Override
				public void prepare(String url, AjaxParams params) {
					if(showLoadingDlg) showLoadingDialog("");
				}
				
				@Override
				public void success(ResultGoldAnchorPerson result) {
					if (result != null && result.getData() != null && result.getData().getCollection_list() != null) {
						Log.i(TAG, "getGoldAnchorAlbumList success, page=%s, is_continue=%s", result.getData().getPage(), result.getData().getIs_continue());
						// An empty page leaves mCurrentPage unchanged, so the next pull-up asks
						// for the same page again.
						if(result.getData().getCollection_list().size()>0){
							mCurrentPage = result.getData().getPage();
						}
						updateUIByData(result, dataPage);
						// Only a non-empty page 1 is cached, with a save time of 15*60 = 900.
						if(result.getData().getCollection_list().size()>0 && dataPage == 1){
							Log.i(TAG, "save cache cache_key_gold_anchor_info");
							ApplicationHolder.getInstance().getACache().put("cache_key_gold_anchor_info_" + mAnchorId + "_" + dataPage, result, 15*60);
							// If a pull-down returns the same first album as before, the user is
							// told nothing is new.
							if(mIsPullDownRefresh && mLatestAlbumId == result.getData().getCollection_list().get(0).getCollection_id()) {
								Utilities.showShortToast(mActivity, com.brilemex.child.lib.R.string.no_latest_message);
							}
							mLatestAlbumId = result.getData().getCollection_list().get(0).getCollection_id();
						}
					} else {
						Log.v(TAG, "getGoldAnchorAlbumList data error");
					}
				}
				
				@Override
				public void failure(int retCode, AppException e) {
					Log.v(TAG, "getGoldAnchorAlbumList failure, code = " + e.getCode() + ", errormsg = " + e.getErrorMessage());
					Utilities.showShortToast(mActivity, e.getErrorMessage());
				}
				
				@Override
				public void end() {
					// The loading dialog and the refresh spinner are closed in end for both
					// outcomes.
					dismissLoadingDialog();
					mListView.onRefreshComplete();
				}
			});
		} else {
			Log.i(TAG, "getData hit cache");
			updateUIByData(endity, dataPage);
		}
	}
	
	private void updateUIByData(ResultGoldAnchorPerson result, int datapage) {
		if (result != null && result.getData() != null && result.getData().getCollection_list() != null) {
			// The result is appended only when neither the server's page nor the requested page is
			// 1. In that case is_continue 0 ends paging, and any other value leaves mHasNextPage
			// as it was. Otherwise the list is reset, and mHasNextPage is set exactly from
			// is_continue.
			if(result.getData().getPage() != 1 && datapage != 1) {
				if(result.getData().getIs_continue() == 0) {
					mHasNextPage = false;
				}
			} else {
				// An empty first page shows the empty tip and allows pull-down only.
				if(result.getData().getCollection_list().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mTipTv.setVisibility(View.GONE);
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAdapter.clear();
				if(result.getData().getIs_continue() == 1){
					mHasNextPage = true;
				}else{
					mHasNextPage = false;
				}
			}
			// For page 1 this fills the list that was just cleared; for later pages it adds after
			// the existing rows.
			mAdapter.addData(result.getData().getCollection_list());
			if(mIsPullDownRefresh) {
				mUpdateInfoListener.updateAnchorInfo(result.getData().getAnchor());
			}
		} else {
			// A response without data leaves the list unchanged and shows a toast.
			Utilities.showShortToast(mActivity, com.brilemex.child.lib.R.string.no_message);
		}
	}
	
	/**
	 * setData replaces the list without touching paging state or the pull mode. It ignores a null
	 * list, and it ignores every call made before init has created the adapter.
	 */
	public void setData(List<ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo> collectionList) {
		if(collectionList != null && mAdapter != null) {
			mAdapter.clear();
			mAdapter.addData(collectionList);
			if(collectionList.size() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
			} else {
				mTipTv.setVisibility(View.GONE);
			}
		}
	}
	
	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header takes list position 0
				if(position - 1 >= 0 && position -1 < mAdapter.getDataSource().size()) {
					ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo item = mAdapter.getDataSource().get(position - 1);
					if(item != null) {
						Intent intent = new Intent(mActivity, GoldAnchorAlbumInfoActivity.class);
						// putExtra accepts the item only because CollectionInfo is Serializable or
						// Parcelable.
						intent.putExtra("item", item);
						mActivity.startActivity(intent);
					}
				}
			}
		});
	}

}
