/*
 * Shows one media-show tab as a paged two-column grid under a header button whose icon, label and
 * background depend on mTypeId. init runs initView and then addListener; initView reads the
 * arguments, picks the cache prefix, builds the grid and header, and registers the pull-to-refresh
 * and praise handlers. It then posts the first getData. getData serves a page from ACache unless
 * told to skip it, and otherwise calls API.getMediaShowInfo. Results go through updateUIByData,
 * which resets or extends the adapter, tracks paging and keeps mMediaList in step for the video
 * player. Page 1 is cached for 180 seconds and patched in place when a praise changes it.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.MediaShowAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "childedu.MediaShowFragment";
	/**
	 * The cache key is prefix + tab code + "_" + page, so code "abc" on page 1 gives
	 * "cache_key_media_show_tab_normal_abc_1".
	 */
	private static final String CACHE_KEY_NORMAL = "cache_key_media_show_tab_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_media_show_tab_self_";
	/**
	 * Per instance; initView sets the prefix that this fragment then uses for cache reads, writes
	 * and clearCache.
	 */
	private String CACHE_KEY = CACHE_KEY_NORMAL;
	
	/**
	 * The code treats the header as taking grid positions 0 and 1, so clicks and single-item
	 * refreshes shift positions by 2.
	 */
	private PullToRefreshHeaderGridView mGridView;
	private TextView mTipTv;
	
	private MediaShowAdapter mAdapter;
	/**
	 * Holds the page number the server last returned with items; pull-up asks for mCurrentPage+1.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Set from is_continue on a first page, and cleared when any later page reports is_continue 0.
	 */
	private boolean mHasNextPage;
	private String mUserId;
	// header view items
	private LinearLayout mBtnLL;
	private ImageView mTypeIv;
	private ImageView mIconIv;
	private TextView mIconTv;
	
	private int mTypeId;
	private ResultShowTab.TabMediaShow mTabMediaShow;
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	private boolean mIsSelfPublish;
	/**
	 * Only compared with 0, to pick the flag passed to the host's clearAcache after a praise.
	 */
	private int mIndexPosition;
	
	/**
	 * Kept in step with the adapter items: rebuilt on a first page and extended on later pages,
	 * then handed whole to the player on a video click.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;	//for child video resource list
	
	/**
	 * Holds the page-1 result last read from or written to the cache; the praise handler checks
	 * items against it and re-puts it.
	 */
	private ResultMediaShow mResultMediaShowInCache;

	private MediaShowTabActivity.AcacheListener mAcacheListener;
	
	// constructor
	public MediaShowFragment(){
		super();
	}

	/**
	 * Stores the values directly; initView overwrites all five whenever getArguments returns a
	 * bundle.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public MediaShowFragment(int typeId, ResultShowTab.TabMediaShow tabMediaShow, ArrayList<ResultShowTab.TabMediaShow> list, boolean isSelfPublish, int indexPosition){
		super();
		this.mTypeId = typeId;
		this.mTabMediaShow = tabMediaShow;
		this.mLists = list;
		this.mIsSelfPublish = isSelfPublish;
		this.mIndexPosition = indexPosition;
	}
	
	// override
	@Override
	public int getLayoutID() {
		return R.layout.fragment_media_show;
	}

	/**
	 * The listener is told to clear the host's cache after every praise change.
	 */
	public void setmAcacheListener(
			MediaShowTabActivity.AcacheListener mAcacheListener) {
		this.mAcacheListener = mAcacheListener;
	}
	
	@Override
	public void init() {
		// initView must run first because addListener uses mBtnLL and mGridView, which initView
		// creates.
		initView();
		addListener();
	}

	// initView; addListener
	private void initView(){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// This uid is what praise handling adds to or removes from an item's comma-separated
		// upvote_user list.
		mUserId = regInfo.uid;
		
		Bundle bundle = getArguments();
		// Bundle values take precedence over the constructor fields; the missing-key defaults are
		// false and 0.
		if(bundle != null){
			mTypeId = bundle.getInt("key_typeid");
			mTabMediaShow = (ResultShowTab.TabMediaShow) bundle.getSerializable("item");
			mLists = (ArrayList<ResultShowTab.TabMediaShow>) bundle.getSerializable("item_list");
			mIsSelfPublish = bundle.getBoolean("is_self_publish", false);
			mIndexPosition = bundle.getInt("position", 0);
		}
		
		if(mIsSelfPublish)
			CACHE_KEY = CACHE_KEY_SELF;
		else
			CACHE_KEY = CACHE_KEY_NORMAL;
		
		mTipTv = (TextView) rootView.findViewById(R.id.fragment_media_show_tip_tv);
		mGridView = (PullToRefreshHeaderGridView) rootView.findViewById(R.id.fragment_media_show_gridview);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.getRefreshableView().setNumColumns(2);
		mGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		//⊙ header view
		View headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_media_show_headerview, null);
		mBtnLL = (LinearLayout)headerView.findViewById(R.id.fragment_media_show_headerview_ll);
		mTypeIv = (ImageView)headerView.findViewById(R.id.fragment_media_show_headerview_iv);
		mIconIv = (ImageView)headerView.findViewById(R.id.fragment_media_show_headerview_icon_iv);
		mIconTv = (TextView)headerView.findViewById(R.id.fragment_media_show_headerview_tv);
		
		mGridView.getRefreshableView().addHeaderView(headerView);
		mAdapter = new MediaShowAdapter(activity, mTypeId);
		mGridView.setAdapter(mAdapter);
		
		// Everything below needs the tab, so with no tab there are no refresh or praise handlers
		// and no load.
		if(mTabMediaShow != null){
			if(!Util.isNullOrNil(mTabMediaShow.getBanner_img())){
				//⊙ header img
				ImageLoader.getInstance().displayImage(mTabMediaShow.getBanner_img(), mTypeIv, Utilities.getOptions());
			}
			
			//⊙ header item icon img, text
			if(mTypeId == 1){							//视频
				mIconIv.setImageResource(R.drawable.ic_video_show_white);
				mIconTv.setText("我要上传视频");
				// setBackground exists from API 16; older devices use the deprecated
				// setBackgroundDrawable with the same drawable.
				if(Build.VERSION.SDK_INT>=16){
					mBtnLL.setBackground(activity.getResources().getDrawable(R.drawable.roundcorner_blue));
				} else {
					mBtnLL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundcorner_blue));
				}
			} else if(mTypeId == 3){					//作品
				mIconIv.setImageResource(R.drawable.ic_works_show_white);
				mIconTv.setText("我要分享作品");
				if(Build.VERSION.SDK_INT>=16){
					mBtnLL.setBackground(activity.getResources().getDrawable(R.drawable.roundcorner_green));
				} else {
					mBtnLL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundcorner_green));
				}
			} else if(mTypeId == 4){					//萌宝
				mIconIv.setImageResource(R.drawable.ic_mengbao_show_white);
				mIconTv.setText("我要晒照片");
				if(Build.VERSION.SDK_INT>=16){
					mBtnLL.setBackground(activity.getResources().getDrawable(R.drawable.roundcorner_blue));
				} else {
					mBtnLL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundcorner_blue));
				}
			} else if(mTypeId == 33 || mTypeId == 17){
				mIconIv.setImageResource(R.drawable.ic_want_to_dub_iv);
				mIconTv.setText("我要配音");
				if(Build.VERSION.SDK_INT>=16){
					mBtnLL.setBackground(activity.getResources().getDrawable(R.drawable.shape_round_orange));
				} else {
					mBtnLL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_round_orange));
				}
			}
			
			//⊙ for pulltorefresh
			mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
					// Pull-down hides the empty tip and forces page 1 from the server without the
					// loading dialog.
					mTipTv.setVisibility(View.GONE);
					getData(false, true, 1);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<HeaderGridView> refreshView) {
					// After a 50 ms delay this either ends the refresh with a "no more content"
					// toast, or loads the next page with the dialog and cache allowed.
					MyHandlerThread.postToMainThreadDelayed(new Runnable(){
						@Override
						public void run() {
							if(!mHasNextPage){
								mGridView.onRefreshComplete();
								Utilities.showShortToast(activity, R.string.no_more_content);
							}else{
								getData(true, false, mCurrentPage+1);
							}
						}
						
					}, 50);
				}
			});
			//⊙ 点赞
			mAdapter.setmPraiseListener(new PraiseHandler() {
				
				@Override
				public void onPraiseListener(String voteFlag, int like_id, int pos, boolean refreshFlag) {
					// pos indexes the adapter's data, not the grid, so no header offset is applied
					// here.
					ResultMediaShow.Medias albumItem = mAdapter.getDataSource().get(pos);
					boolean hasRepleaceCahce = false;
					
					// The cache is re-put only when the changed item is found in the cached page-1
					// list.
					if(mResultMediaShowInCache.getData().contains(albumItem))
						hasRepleaceCahce = true;
					
					if(voteFlag.equals("upvote")){
						// Upvote adds one to the count and appends the uid: "" becomes "u1" and
						// "u1" becomes "u1,u2".
						albumItem.setVote_count(albumItem.getVote_count()+1);
						if(Util.isNullOrNil(albumItem.getUpvote_user()))
							albumItem.setUpvote_user(mUserId);
						else
							albumItem.setUpvote_user(albumItem.getUpvote_user() + "," + mUserId);
					}
					else if(voteFlag.equals("downvote")){
						// Downvote subtracts one and drops this user's uid from the list.
						albumItem.setVote_count(albumItem.getVote_count()-1);
						
						String[] arr = albumItem.getUpvote_user().split(",");
						if(arr != null){
							// With a single entry the list is emptied without checking whose uid
							// it is.
							if(arr.length == 1){
								albumItem.setUpvote_user("");				//⊙ 只有一个点赞用户时，置空
								
							}else{
								// Example: "7,9,12" with uid "9" gives index 1 and the rebuild
								// yields "7,12"; "9,12" gives index 0 and substring(2) yields
								// "12"; an absent uid (-1) leaves the string unchanged.
								int indexUser = index(arr, mUserId);		//<1>:本人在 项首;		<2>：本人在 中间或尾
								String values = albumItem.getUpvote_user();
								if(indexUser == 0){
									albumItem.setUpvote_user(values.substring(mUserId.length() + 1));
									
								}else if(indexUser > 0){
									StringBuilder sb = new StringBuilder();
									String sep = "";
									for(int i=0; i<arr.length; i++){
										if(i == indexUser)
											continue;
										sb.append(sep).append(arr[i]);
										sep = ",";
									}
									albumItem.setUpvote_user(sb.toString());
								}
							}
						}
						
					}
					
					// cache
					if(hasRepleaceCahce){
						mResultMediaShowInCache.getData().set(pos, albumItem);
						// Writes the patched page 1 back under the page-1 key with a fresh
						// 180-second lifetime.
						ApplicationHolder.getInstance().getACache().put(CACHE_KEY+mTabMediaShow.getCode()+"_1", mResultMediaShowInCache, 3*60);
					}
					
					// Redraws only the affected cell instead of notifying the whole adapter.
					if(refreshFlag)
						updateSingleItemInListview(pos);
					
					if(mAcacheListener != null)
						mAcacheListener.clearAcache(mIndexPosition == 0 ? true : false);
				}
			});
			
			// Posting defers the first load until init has returned; it shows the dialog and may
			// be served from cache.
			MyHandlerThread.postToMainThread(new Runnable() {
				@Override
				public void run() {
					getData(true, false, 1);
				}
			});
			
		}
		
	}
	
	// Helper
	private int index(String[] strs, String target){
		if(strs == null || Util.isNullOrNil(target))
			return -1;
		
		int index = -1;
		
		for(int i=0; i<strs.length; i++){
			String s = strs[i];
			if(Util.isNullOrNil(s))
				continue;
			
			if(s.equals(target)){
				index = i;
				break;
			}
		}
			
		return index;
	}
	
	// 刷新单个 item；+2 为 header 所占的位置
	private void updateSingleItemInListview(int pos){
		// The child index is pos - first + 2, so with first visible 4 and pos 5 child 3 is rebound
		// in place by getView. getChildAt returns null for a cell that is not on screen.
		int first = mGridView.getRefreshableView().getFirstVisiblePosition();
		if(pos >= first-2){
			View view = mGridView.getRefreshableView().getChildAt(pos-first+2);
			mAdapter.getView(pos, view, (ViewGroup)mGridView.getRefreshableView());
		}
	}
	
	/**
	 * 获取 影、图 内容
	 * 
	 * @param showLoadingDlg
	 * 			是否显示加载框
	 * @param forceToGetFromServer
	 * 			是否忽略缓存，从服务器获取
	 * @param dataPage
	 * 			数据页
	 */
	private void getData(final boolean showLoadingDlg, final boolean forceToGetFromServer, final int dataPage){
		//先从缓存中取
		ResultMediaShow result= null;
		// Any exception from the cache read is printed and treated as a cache miss.
		try {
			result = (ResultMediaShow) ApplicationHolder
					.getInstance().getACache()
					.getAsObject(CACHE_KEY + mTabMediaShow.getCode() + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		if(result != null && !forceToGetFromServer){
			// A cache hit never changes mCurrentPage or ends the pull-to-refresh indicator; only a
			// server reply does that.
			if(dataPage == 1)
				mResultMediaShowInCache = result;
			
			updateUIByData(result, dataPage);
		}else{
			API.getMediaShowInfo(Utilities.getUtypeInSchool(activity),
					Util.isKindergarten(activity), mIsSelfPublish,
					mTabMediaShow.getCode(), mTabMediaShow.getParent_id(),
					mTabMediaShow.isGetNewestData(), dataPage,
					new CallBack<ResultMediaShow>() {

						// The dialog appears only when asked for, while end always dismisses it
						// and completes the refresh.
						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg)
								showLoadingDialog("");
						}

						@Override
						public void success(ResultMediaShow t) {
							if (t != null && t.getData() != null) {
								Log.i(TAG, "getMediaShowInfo success, page=%s, is_continue=%s, size=%s", t.getPage(), t.getIs_continue(), t.getData().size());
								// An empty page leaves mCurrentPage alone, so a later pull-up asks
								// for the same next page again.
								if(t.getData().size() > 0)
									mCurrentPage = t.getPage();
								
								updateUIByData(t, dataPage);
								
								// Only a non-empty page 1 is cached, for 3*60 = 180 seconds, and
								// it becomes the copy the praise handler patches.
								if (t.getData().size() > 0 && dataPage == 1) {
									// 缓存第一页，时长：3分钟
									Log.i(TAG, "save cache " + CACHE_KEY + mTabMediaShow.getCode() + "_" + dataPage);
									
									ApplicationHolder
											.getInstance()
											.getACache()
											.put(CACHE_KEY
													+ mTabMediaShow.getCode()
													+ "_" + dataPage, t, 3*60);
									
									mResultMediaShowInCache = t;
								}
							} else {
								Log.v(TAG, "getMediaShowInfo success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getMediaShowInfo failure; retCode = "
									+ retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(activity,
									e.getErrorMessage());
						}

						@Override
						public void end() {
							dismissLoadingDialog();
							mGridView.onRefreshComplete();
						}
					});
		}
	}
	
	private void updateUIByData(ResultMediaShow t, int dataPage){
		// Results that are null, have null data, or come with a page below 1 are ignored.
		if(t!=null && t.getData()!=null && dataPage>0){
			final List<ResultMediaShow.Medias> list = t.getData();
			// A page counts as first when either the server page or the requested page is 1: the
			// tip shows only if it is empty, the adapter is cleared, paging restarts from
			// is_continue == 1, and mMediaList is rebuilt.
			if(t.getPage() == 1 || dataPage == 1){
				if(list.size() == 0)
					mTipTv.setVisibility(View.VISIBLE);
				else
					mTipTv.setVisibility(View.GONE);
				
				mAdapter.clear();											//当前第一页数据，意味着需更新listview
				
				if (t.getIs_continue() == 1)
					mHasNextPage = true;
				else
					mHasNextPage = false;
				
				generateMediaList(true, list);
				
			} else {
				// Later pages are added to mMediaList only while mHasNextPage is still true.
				if(t.getPage() != 1 && dataPage != 1 && mHasNextPage){
					generateMediaList(false, list);
				}
				
				if(t.getIs_continue() == 0)
					mHasNextPage = false;
				
			}
			
			// Both branches end by adding the list to the adapter, so a first page replaces the
			// items and later pages append to them.
			mAdapter.addData(list);
		}
	}
	
	/**
	 * Converts each item into the player's entry type, with null strings turned into empty ones
	 * and marked as coming from the media show.
	 */
	private void generateMediaList(boolean isInstantiation, List<ResultMediaShow.Medias> list){
		if(list != null){
			if(isInstantiation)
				mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
			
			for(int i=0; i<list.size(); i++){
				ResultSchoolMediaInfo.Data item = new ResultSchoolMediaInfo.Data();
				item.setMedia_id(list.get(i).getMsg_id());
				item.setName(Util.nullAsNil(list.get(i).getTitle()));
				item.setShort_desc(Util.nullAsNil(list.get(i).getContent()));
				item.setIs_audio(list.get(i).getIs_audio());
				item.setThumb_img(Util.nullAsNil(list.get(i).getVideo_cover()));
				item.setPath(Util.nullAsNil(list.get(i).getVideo_link()));
				// The length is divided by 1000 to get seconds, so 65000 becomes 65.
				item.setSeconds(list.get(i).getVideo_length()/1000);
				
				item.setIs_from_media_show(1);
				
				mMediaList.add(item);
			}
		}
	}
	
	/**
	 * 广告位请求
	 */
	private void getAdvData(){
		// Requests one image ad slot, sending the VIP flag as a string and the tab name.
		ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
		AdvBean advBean = new AdvBean("image", "47", 1);
		ArrayList<AdvBean> list = new ArrayList<AdvBean>();
		list.add(advBean);
		String requestBodyStr = com.brilemex.child.sdk.Util.getAdvRequestData(list);
		API.getAD("" + vipInfo.getIs_vip(), "-1", mTabMediaShow.getName(), requestBodyStr, new CallBack<ResultAD>() {
			@Override
			public void prepare(String url, AjaxParams params) {}
			@Override
			public void success(ResultAD t) {
				// Only the first result of the first entry is used: its source replaces the header
				// image and its link is kept in the ImageView tag.
				if(!Util.isNullOrNil(t.getData().get(0).getResult().get(0).getSource())){
					ImageLoader.getInstance().displayImage(t.getData().get(0).getResult().get(0).getSource(),
							mTypeIv, Utilities.getOptions());
				
					if(!Util.isNullOrNil(t.getData().get(0).getResult().get(0).getLink())){
						mTypeIv.setTag(t.getData().get(0).getResult().get(0).getLink());				//存放图标链接
					}
				}
			}
			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, retCode+"");
			}
			@Override
			public void end() {}
		});
	}
	
	// Listener
	private void addListener(){
		mBtnLL.setOnClickListener(this);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 belong to the header.
				if(position < 2)
					return;
				if(mTypeId == 1){					//视频
					// Grid position 5 maps to index 3 in both mMediaList and the adapter data.
					int realPlayPos = position-2;
					
					// The player receives the whole list plus the start index rather than a single
					// item.
					MediaApplication.getInstance(activity).setMediaListAndPlayPos(mMediaList, realPlayPos);
					
					Intent intent = new Intent(activity,
							MediaPlayerActivity.class);
					intent.putExtra("is_from_kindergarten",
							Util.isKindergarten(activity));
					intent.putExtra("key_is_play_pos", realPlayPos);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("is_from_media_show", true);
					
					activity.startActivityForResult(intent, 34);
					
				} else {
					// Non-video types open the detail screen with the tapped item itself.
					ResultMediaShow.Medias item = mAdapter.getDataSource().get(position-2);
					if(item != null){
						Intent intent = new Intent(activity, ImageShowDetailActivity.class);
						intent.putExtra("key_typeid", mTypeId);
						intent.putExtra("item", item);
						activity.startActivityForResult(intent, 34);
					}
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.fragment_media_show_headerview_ll){
			// Logged-out users get only the registration broadcast; the type-specific screens open
			// only when logged in.
			if(!Utilities.getLoginStatus(activity))
				activity.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			else{
				if(mTypeId == 1){
					Intent intent = new Intent(activity, AlertButtonActivity.class);
					intent.putExtra("module_code", 84);
					intent.putExtra("video_show_flag", 3);
					intent.putExtra("item_list", mLists);
					activity.startActivity(intent);
					
				} else if(mTypeId == 3 || mTypeId == 4){
					Intent intent = new Intent(activity, ImageUploadInMediaShowActivity.class);
					intent.putExtra("key_typeid", mTypeId);
					intent.putExtra("item_list", mLists);
					activity.startActivityForResult(intent, 34);
					
				} else if(mTypeId == 33 || mTypeId == 17){
					Intent intent = new Intent(activity, DrawBooksListActivity.class);
					intent.putExtra("get_personal", "flag_search");
					intent.putExtra("get_all", 1);
					startActivity(intent);
					
				}
			}
			
		}
		
	}
	
	/**
	 * Removes only the page-1 key, the only page this class writes to the cache.
	 */
	public void clearCache(){
		if(CACHE_KEY != null){
			ApplicationHolder.getInstance().getACache().remove(CACHE_KEY+mTabMediaShow.getCode()+"_1");
		}
	}
	
	public void refreshData(){
		// Does nothing until initView has built the grid; otherwise it forces page 1 from the
		// server with the dialog.
		if(mGridView != null)
			getData(true, true, 1);
	}
}
