/*
 * Shows the home screen as a pull-to-refresh list with a scrolling banner header and rows built
 * from the home page feed, each row holding one item, a pair or a triple of cells. init() wires
 * the views, posts the first forced load and registers two receivers that onDestroy() unregisters;
 * getData() runs getAd(), getAdvData() and the feed request, drawing ACache copies first unless
 * forced. AppDataAdapter groups feed items into rows, and AppDataClickListener routes taps by the
 * item stored in each view's tag. Static fields carry state between them, notably mMediaList,
 * which afterPayContinuePlay() replays once after a purchase broadcast.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter.UnlikeDialogItemAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.Child;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultLearnResourceData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.scanner.ui.ScannerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.FullScreenAdvDialog;
import com.brilemex.child.view.UninterestedDialog;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.GoldAnchorInfoActivity;
import com.zennotra.kindergarten.GoldAnchorListActiviy;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.LinksDataActivity;
import com.zennotra.kindergarten.MediaTypeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageNewFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * ACache key for the banner JSON; it is written only when the server returns a non-empty ads
	 * array, and kept for 14400 s (four hours).
	 */
	private static final String CACHE_KEY_AD = "homepage_cache_key_ad";
	/**
	 * ACache key for the parsed feed, refreshed for 3600 s after each successful fetch; the
	 * function-pager response is stored under this key with "_function_pager" appended, and
	 * MediaCacheManager is told about this key on each redraw.
	 */
	private static final String CACHE_KEY_HOME_PAGE_DATA = "homepage_cache_key_page_data";
	private static final String TAG = "childedu.HomepageNewFragment";
	/**
	 * Half of 90 dp in pixels, used as the radius for the round images of show type 50 cells; it
	 * is static, so every fragment and adapter shares whichever value init() or
	 * AppDataAdapter.setmRadius() wrote last.
	 */
	private static int mRadius = 0;
	/**
	 * Static flag forwarded to the player as is_from_learn_resource; it is written only through
	 * AppDataAdapter.setmIsLearnResource().
	 */
	private static boolean mIsLearnResource = false;
	/**
	 * Static flag read by AppDataClickListener to choose between two report ops for media clicks;
	 * it is set through AppDataAdapter.setmIsFromChildeduLatest().
	 */
	private static boolean mIsFromChildeduLatest = false;
	/**
	 * One-item playlist stored when a link type 5 item is clicked; afterPayContinuePlay() replays
	 * it after a purchase broadcast and then clears it.
	 */
	private static List<ResultSchoolMediaInfo.Data> mMediaList = null;

	private ImageView mScanIv;
	private TextView mTitleTv;
	private PullToRefreshListView listView;
	private AppDataAdapter adapter;

	/**
	 * Banner header builder, created on the first getAd() call and reused afterwards, so the null
	 * checks elsewhere cover calls made before the first load.
	 */
	ForumScrollAdBuilder forumScrollAdBuilder;
	private RelativeLayout headerRl;
	/**
	 * Set by VipOrMediaStateReceiver and consumed and reset by afterPayContinuePlay() from
	 * onResume().
	 */
	private boolean isPayAfter = false;
	/**
	 * Read in init() and when the banner builder is created, so setIsShowTitleBar() can be called
	 * before the views exist and still take effect.
	 */
	private boolean isShowTitleBar = true;
	/**
	 * Keeps the popup ad from getAdvData() to at most one showing per fragment instance, even
	 * though every getData() call requests it again.
	 */
	private boolean needShoFullScreenADDialog = true;

	private UnlockBroadcastReceiver mBroadcastReceiver;
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

	/**
	 * Screen height in pixels, handed to the adapter so the dislike dialog can be placed relative
	 * to the tapped close icon.
	 */
	private int screenHeight;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_homepage;
	}

	/**
	 * Sets up the views and listeners, then defers the network work: the first feed load is posted
	 * to the main thread so it runs after init() returns, the first-screen ad fetch waits 3 s, and
	 * the child-profile prefetch goes to a worker thread.
	 */
	@Override
	public void init() {
		// 屏幕高
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		// The cast binds before the division, so the rounded pixel size is halved as an integer:
		// density 2.0 gives (int)180.5 = 180, then 90; density 1.5 gives 135, then 67.
		mRadius = (int) (90 * density + 0.5) / 2;

		mScanIv = (ImageView) mRootView.findViewById(R.id.header_scan_iv);
		mScanIv.setOnClickListener(this);
		mTitleTv = (TextView) mRootView.findViewById(R.id.head_title);
		mTitleTv.setText(R.string.child_edu_app_name);

		// The header bar belongs to the host activity rather than this fragment's root view, so it
		// is looked up through mActivity.
		headerRl = (RelativeLayout) mActivity.findViewById(R.id.activity_header);

		if (isShowTitleBar) {
			headerRl.setVisibility(View.VISIBLE);
		} else {
			headerRl.setVisibility(View.GONE);
		}

		// showTitle true makes rows display item titles; the false flag is passed on to the click
		// listener and used for forum thread links.
		adapter = new AppDataAdapter(mActivity, true, false);
		adapter.setScreenHeight(screenHeight);
		listView = (PullToRefreshListView) mRootView.findViewById(R.id.homepage_list_lv);
		listView.setAdapter(adapter);
		// Pull-down forces a refetch of the feed and of the media collections without the loading
		// dialog; the spinner is cleared in getData()'s end() callback. Pull-up does nothing.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true, false);
				judgeAndGetMediaCollectionList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// 没有更多内容
		View bottomV = View.inflate(mActivity, R.layout.homepage_data_no_more, null);
		// Added once here, so it stays the last row however many rows the feed produces.
		listView.getRefreshableView().addFooterView(bottomV);

		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// First load: forced, so the network is always queried, and with the loading
				// dialog because nothing has been drawn yet.
				getData(true, true);
				judgeAndGetMediaCollectionList(false);
			}
		});

		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				// Fetches the welcome images; a null response or an empty list removes the cached
				// entry, otherwise the response is cached for 2592000 s (30 days) and each image
				// is requested through ImageLoader so it is preloaded.
				API.getFirstScreenAd(new CallBack<ResultFirstScreenAd>() {//获取欢迎图
					@Override
					public void prepare(String t, AjaxParams ajaxParams) {
					}

					@Override
					public void success(ResultFirstScreenAd t) {
						if (t == null || t.getData() == null || t.getData().size() <= 0) {
							Log.i(TAG, "getFirstScreenAd success, no ad");
							ApplicationHolder.getInstance().getACache().remove("cache_key_first_screen_ad");
						} else {
							Log.i(TAG, "getFirstScreenAd success");
							ApplicationHolder.getInstance().getACache().put("cache_key_first_screen_ad", t, 2592000);
							for (int i = 0; i < t.getData().size(); i++) {
								ResultFirstScreenAd.FirstScreenAd firstScreenAd = t.getData().get(i);
								ImageLoader.getInstance().loadImage(firstScreenAd.getImg(), null);
							}
						}
					}

					@Override
					public void failure(int errorNo, AppException e) {
						Log.i(TAG, "getFirstScreenAd failure");
					}

					@Override
					public void end() {
					}
				});
			}
		}, 3 * 1000);

		// Runs off the main thread; preGetChildInfo() itself queues a second worker task.
		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				preGetChildInfo();
			}
		});

		mActivity.findViewById(R.id.header_search_btn).setOnClickListener(this);
		mRootView.findViewById(R.id.header_post_tv).setOnClickListener(this);

		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter broadcastFilter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		// Both receivers end in getData(true, false), so any broadcast with these actions triggers
		// a full forced refetch of the feed and banner.
		mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter receiverFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		mActivity.registerReceiver(mVipOrMediaStateReceiver, receiverFilter);
	}

	/**
	 * Three exclusive cases, checked in order: returning from a VIP tip shown by the banner asks a
	 * HomepageActivity host to refresh and clears that flag; otherwise a pending purchase resumes
	 * playback; otherwise, once the banner exists, the host is asked to refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (forumScrollAdBuilder != null && forumScrollAdBuilder.getFromVipTip()) {

			if (getActivity() instanceof HomepageActivity) {
				((HomepageActivity) getActivity()).doRefresh();
			}
			forumScrollAdBuilder.setFromVipTip(false);
		} else {
			if (isPayAfter) {
				afterPayContinuePlay();
			} else {

				if (forumScrollAdBuilder != null) {
					if (getActivity() instanceof HomepageActivity) {
						((HomepageActivity) getActivity()).doRefresh();
					}
				}
			}
		}
	}

	/**
	 * 判断并获取媒体合集列表
	 *
	 * @param isRefresh 是否强制刷新
	 */
	private void judgeAndGetMediaCollectionList(boolean isRefresh) {
		// Uses the root view's context, so it needs the view to exist; isRefresh is true on
		// pull-down and false on the first load.
		com.brilemex.child.helper.UIUtil.judgeAndGetMediaCollectionList(mRootView.getContext(), 1, 1, isRefresh);
		com.brilemex.child.helper.UIUtil.judgeAndGetMediaCollectionList(mRootView.getContext(), 1, 2, isRefresh);
		com.brilemex.child.helper.UIUtil.judgeAndGetMediaCollectionList(mRootView.getContext(), 2, 0, isRefresh);
	}

	/**
	 * 拉取首页所有数据
	 *
	 * @param forceRefresh    强制刷新
	 * @param showLoadingDlg  显示loading对话框
	 */
	private void getData(boolean forceRefresh, final boolean showLoadingDlg) {
		// Order matters: getAd() creates the banner builder on first use, and getAdvData()'s
		// success path writes the message under the banner only when that builder exists.
		getAd(forceRefresh);
		Log.i("mdzz", " getAd(forceRefresh)");
		getAdvData(forceRefresh);//获取弹窗广告

		// A failed cache read is swallowed and treated as a miss, leaving cacheData null.
		ResultHomePageData cacheData = null;
		try {
			cacheData = (ResultHomePageData) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_HOME_PAGE_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Cached data is drawn only when not forced; the network request below runs in every
			// case, so a cache hit is replaced when fresh data arrives.
			if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
				Log.i(TAG, "HomePageData hit cache");
				updateUIByHomepageData(cacheData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exception in getAd %s", e.getMessage());
		}
		// Shows the pull-to-refresh spinner from code; end() calls onRefreshComplete() to hide it
		// again.
		listView.setRefreshing();
		API.schoolGetHomePageData(new CallBack<ResultHomePageData>() {

			@Override
			public void prepare(String t, AjaxParams ajaxParams) {
				// Only the first load passes true; pull-down and both broadcasts pass false.
				if (showLoadingDlg) {
					showLoadingDialog("");
				}
			}

			@Override
			public void success(ResultHomePageData t) {
				Log.i(TAG, "schoolGetHomePageData success");
				// A bad response is neither cached nor drawn, so whatever the list already shows
				// stays in place.
				if (t == null || t.getData() == null) {
					Log.e(TAG, "data error");
					return;
				}
				Log.i(TAG, "save cache " + CACHE_KEY_HOME_PAGE_DATA);
				ApplicationHolder.getInstance().getACache().put(CACHE_KEY_HOME_PAGE_DATA, t, 3600);
				updateUIByHomepageData(t);
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.i(TAG, "schoolGetHomePageData failure, %s", e.getMessage());
			}

			@Override
			public void end() {
				// Hides both the optional loading dialog and the refresh spinner started above.
				dismissLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Rebuilds every row from the feed and replaces the adapter's list as a whole;
	 * getAppDataAdapterDataList() also resets and recounts AppDataAdapter.maybeLikeCount as a side
	 * effect.
	 */
	private void updateUIByHomepageData(ResultHomePageData t) {
		if (t == null || t.getData() == null) {
			Log.e(TAG, "data error");
			return;
		}
		MediaCacheManager.getInstance().addMediaCache(HomepageNewFragment.CACHE_KEY_HOME_PAGE_DATA);
		List<AppDataAdapterData> haDataList = AppDataAdapter.getAppDataAdapterDataList(t);
		adapter.setData(haDataList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * May run before init(): the null checks skip views not yet created, and the stored flag is
	 * applied when init() and getAd() run later.
	 */
	public void setIsShowTitleBar(boolean isShow) {
		if (isShow) {
			isShowTitleBar = true;
			if (headerRl != null) {
				headerRl.setVisibility(View.VISIBLE);
			}

			if (forumScrollAdBuilder != null) {
				forumScrollAdBuilder.setIsShowScollViewPager(true);
			}
		} else {
			isShowTitleBar = false;
			if (headerRl != null) {
				headerRl.setVisibility(View.GONE);
			}

			if (forumScrollAdBuilder != null) {
				forumScrollAdBuilder.setIsShowScollViewPager(false);
			}
		}
	}

	/**
	 * 拉取弹窗广告
	 */
	private void getAdvData(boolean forceRefresh) {
		// Both slot descriptors share age48 and the content type and differ only in the second
		// argument; bean48 is added first.
		int age48 = 1;
		String contentType = "image"; //广告类型
		AdvBean bean38 = new AdvBean(contentType, "2", age48);
		AdvBean bean48 = new AdvBean(contentType, "1", age48);

		ArrayList<AdvBean> advBeans = new ArrayList<AdvBean>();
		advBeans.add(bean48);
		advBeans.add(bean38);

		String data = Util.getAdvRequestData(advBeans); //拼接广告请求类型为字符串的data数据

		API.getAD("1", "-1", "-1", data, new CallBack<ResultAD>() {

			@Override
			public void prepare(String t, AjaxParams ajaxParams) {
			}

			@Override
			public void success(ResultAD t) {
				// Only the first result of each slot is read, for size, image, link target and
				// link area size.
				if (needShoFullScreenADDialog && t.getData().get(0).getOpen() == 1) { // 加载弹窗广告
					int width = Integer.valueOf(t.getData().get(0).getResult().get(0).getWidth());
					int height = Integer.valueOf(t.getData().get(0).getResult().get(0).getHeight());
					String url = t.getData().get(0).getResult().get(0).getSource(); //图片资源地址
					String link = t.getData().get(0).getResult().get(0).getPopup_top(); //跳转地址
					int linkWidth = t.getData().get(0).getResult().get(0).getPopup_top_width();
					int linkHeight = t.getData().get(0).getResult().get(0).getPopup_top_height();
					showFullScreenAdv(url, link, width, height, linkWidth, linkHeight);
					// Cleared after the first popup so later refreshes do not show it again during
					// this fragment's life.
					needShoFullScreenADDialog = false;
				}

				if (t.getData().get(1).getOpen() == 1) { // 首页滚动图下的消息
					// The message is dropped if the banner builder does not exist yet; getData()
					// calls getAd() first, which creates it.
					if (forumScrollAdBuilder != null) {
						String title = t.getData().get(1).getResult().get(0).getTitle();
						forumScrollAdBuilder.setHomePagerMessageShow(true, title);
						forumScrollAdBuilder.setHomePagerMessageUrl(t.getData().get(1).getResult().get(0).getLink());
					}
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, errorNo + "");
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * Creates and attaches the banner header once, shows cached banner ads at once unless forced,
	 * and always asks ForumBusiness for fresh ones. An empty ads array or any error loads one
	 * blank placeholder slide, and only a non-empty response is cached, so an earlier cached copy
	 * survives failures.
	 */
	private void getAd(boolean forceRefresh1) {
		if (forumScrollAdBuilder == null) {
			forumScrollAdBuilder = new ForumScrollAdBuilder(getActivity());
			forumScrollAdBuilder.setNavBarVisible(View.GONE);

			// Applies a title-bar state that was set before the builder existed.
			if (!isShowTitleBar) {
				forumScrollAdBuilder.setIsShowScollViewPager(false);
			}
			getHomeFunctionPagerInfo(forumScrollAdBuilder); // 获取首页功能图
			Log.i("mdzz", "getHomeFunctionPagerInfo(forumScrollAdBuilder)");
			// The null check above keeps this to a single banner header for the fragment's life.
			listView.getRefreshableView().addHeaderView(forumScrollAdBuilder.getView());

			// Auto-rotation pauses while the list scrolls or flings and resumes when it settles to
			// idle.
			listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						forumScrollAdBuilder.startChange();
					} else {
						forumScrollAdBuilder.stopChange();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
				}
			});
		}

		JSONObject cacheData = null;
		try {
			cacheData = ApplicationHolder.getInstance().getACache().getAsJSONObject(CACHE_KEY_AD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a cache hit the default image is removed and the cached array loaded; the network
		// result below then replaces it.
		if (!forceRefresh1 && cacheData != null) {
			try {
				Log.i(TAG, "getForumAd hit cache");
				JSONObject inf = cacheData.getJSONObject("inf");
				forumScrollAdBuilder.removeDefaultImage();
				forumScrollAdBuilder.loadData(inf.getJSONArray("ads"));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "exception in getAd %s", e.getMessage());
			}
		}

		ForumBusiness forumBusiness = new ForumBusiness(mActivity);
		forumBusiness.getForumAd(new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				if (json == null) {
					return;
				}
				try {
					JSONObject inf = json.getJSONObject("inf");
					// Empty array: a placeholder slide is loaded and the cache is left as it was.
					if (inf.getJSONArray("ads").length() == 0) {
						putAImageInEmptyArray();
					} else {
						forumScrollAdBuilder.removeDefaultImage();
						forumScrollAdBuilder.loadData(inf.getJSONArray("ads"));
						Log.i("childedu.DataResponseCallBack", "save cache " + CACHE_KEY_AD);
						// 14400 s, four hours.
						ApplicationHolder.getInstance().getACache().put(CACHE_KEY_AD, json, 14400);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("childedu.DataResponseCallBack", "ex in getForumAd, %s", e.getMessage());
				}
			}

			@Override
			public void onNetworkError(Context context) {
				Log.e("childedu.DataResponseCallBack", "getForumAd onNetworkError ");
				putAImageInEmptyArray();
			}

			@Override
			public void onServerError(Context context, JSONObject json) {
				Log.e("childedu.DataResponseCallBack", "getForumAd onServerError ");
				putAImageInEmptyArray();
			}
		});
	}

	/**
	 * 首页滚动图下面的功能图
	 */
	private void getHomeFunctionPagerInfo(final ForumScrollAdBuilder forumScrollAdBuilder) {
		// Loads the function tiles for the current client version straight into the builder passed
		// in; a response without data leaves the builder as it was.
		API.schoolGetHomePagerShowFunctionItemData(com.brilemex.child.sdk.Util.getClientVersion(),
				new CallBack<ResultSchoolLinksType>() {
					@Override
					public void prepare(String t, AjaxParams ajaxParams) {
					}

					@Override
					public void success(ResultSchoolLinksType t) {
						Log.i("mdzz", "getHomeFunctionPagerInfo success");
						if (t == null || t.getData() == null) {
							Log.e(TAG, "getTypeInfo resp error");
							return;
						}
						forumScrollAdBuilder.setListData(t.getData());
						// kept for 180 seconds beside, not in place of, the home page data
						ApplicationHolder.getInstance().getACache().put(CACHE_KEY_HOME_PAGE_DATA + "_function_pager", t, 180);
					}

					@Override
					public void failure(int errorNo, AppException e) {
						Log.e(TAG, "getTypeInfo failure");
						Log.i("mdzz", "getHomeFunctionPagerInfo failure:" + e.getErrorMessage());
						e.printStackTrace();
					}

					@Override
					public void end() {
					}
				});
	}

	/**
	 * Gives the banner one slide with empty image and url strings so it has an entry to show when
	 * no ads are available.
	 */
	private void putAImageInEmptyArray() {
		JSONObject json = new JSONObject();
		try {
			json.put("image", "");
			json.putOpt("url", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(json);
		forumScrollAdBuilder.loadData(array);
	}

	/**
	 * Replays the stored item from position 0 only when a purchase was signalled, a list is
	 * stored, the time is outside the forbidden window and today's play time still allows it. The
	 * flag and list are cleared in every case, so one purchase broadcast yields at most one
	 * attempt.
	 */
	private void afterPayContinuePlay() {
		if (isPayAfter && mMediaList != null
				&& !Utilities.judgeCurrentTimeIsInForbidTime(mActivity, System.currentTimeMillis())
				&& JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
			// 支付成功后，执行播放媒体操作,重新改变播放列表
			MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mMediaList, 0);
			Intent i = new Intent(mActivity, MediaPlayerActivity.class);
			i.putExtra("key_is_play_pos", 0);
			i.putExtra("key_is_play_new", true);
			// Only the first item's resource type is sent, matching the one-item list built by the
			// click listener.
			i.putExtra("school_links_type_ids", mMediaList.get(0).getResource_type());
			i.putExtra("is_from_learn_resource", mIsLearnResource);
			mActivity.startActivity(i);
		}
		// 支付成功且执行完操作后置为false
		isPayAfter = false;
		mMediaList = null;
	}

	/**
	 * Runs on a worker thread and fetches the member profile for the uid stored in shared
	 * preferences; an empty child list, no child with a birthday or a parse error caches nothing
	 * and keeps any earlier value.
	 */
	private void preGetChildInfo() {
		RegInfo mRegInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		MineBusiness mMineBusiness = new MineBusiness(mActivity);
		mMineBusiness.getMemberProfile(mRegInfo.uid, mRegInfo.uid, true, true, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				Child mChild = null;
				try {
					JSONArray childJson = json.getJSONObject("inf").getJSONArray("child");
					if (childJson.length() == 0) {
						return;
					}
					ArrayList<Child> childList = (ArrayList<Child>) JSON.parseArray(childJson.toString(), Child.class);
					for (Child child : childList) {
						if (!com.brilemex.child.sdk.Util.isNullOrNil(child.getBirthday())) {
							mChild = child;
							break;
						}
					}

					// 只缓存第一个有生日的孩子
					if (mChild != null) {
						ApplicationHolder.getInstance().getACache().put("preferences_child_info", mChild);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAllError(Context context) {
				Log.e("childedu.DataResponseCallBack", "getMineInfo error");
			}
		});
		// Queued as a separate worker task, independent of how the profile request ends.
		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				com.brilemex.child.sdk.Util.getAllApk();
			}
		});
	}

	/**
	 * Both the negative-button and dismiss listeners are empty, so closing the popup runs no extra
	 * code here; setCancelable(true) also lets back dismiss it.
	 */
	private void showFullScreenAdv(final String url, final String link, int width, int height, int linkWidth, int linkHeight) {
		FullScreenAdvDialog.Builder builder = new FullScreenAdvDialog.Builder(mActivity, url, link, width, height, linkWidth, linkHeight, true);
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final FullScreenAdvDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * List adapter for the home feed: each row is an AppDataAdapterData holding one to three
	 * items, laid out by the first item's link type and show type. Taps on images, titles and
	 * whole rows go to one shared AppDataClickListener, which finds the item through the view's
	 * tag, and show type 108 rows add a close icon that opens a dislike dialog able to remove the
	 * row.
	 */
	public static class AppDataAdapter extends BaseAdapter {
		private List<AppDataAdapterData> mData;
		private Context mContext;
		private View.OnClickListener onClickListener;
		private boolean mShowTitle = false;
		/**
		 * Created together with the dialog on first use and reused for every later dislike prompt.
		 */
		UnlikeDialogItemAdapter unlikeAdapter = null;

		public AppDataAdapter(Context context, boolean showTitle, boolean isThreadDetailBackToForum) {
			mShowTitle = showTitle;
			mContext = context;
			// One listener instance serves every clickable view of every row.
			onClickListener = new AppDataClickListener(mContext, showTitle, isThreadDetailBackToForum);

		}

		private UninterestedDialog uninterestedDialog;
		private UninterestedDialog.Builder builder;
		/**
		 * Count of show type 108 rows, static and therefore shared by all adapters;
		 * getAppDataAdapterDataList() resets and recounts it and each dislike removal decrements
		 * it. Reaching zero broadcasts ACTION_UNLOCK_MEDIA, which makes the fragment refetch the
		 * feed.
		 */
		static int maybeLikeCount = 0;

		/**
		 * These setters write the fragment's static fields, so the value reaches every adapter and
		 * click listener in the process, not just this instance.
		 */
		public void setmIsLearnResource(boolean mIsLearnResource) {
			HomepageNewFragment.mIsLearnResource = mIsLearnResource;
		}

		public void setmRadius(int mRadius) {
			HomepageNewFragment.mRadius = mRadius;
		}

		public void setmIsFromChildeduLatest(boolean mIsFromChildeduLatest) {
			HomepageNewFragment.mIsFromChildeduLatest = mIsFromChildeduLatest;
		}

		public AppDataAdapter(Context context, boolean showTitle) {
			this(context, showTitle, false);
		}

		public AppDataAdapter(Context context) {
			this(context, true);
		}

		/**
		 * Stores the list reference without copying or notifying; callers call
		 * notifyDataSetChanged() themselves.
		 */
		public void setData(List<AppDataAdapterData> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Must be greater than the largest value showTypeToItemViewType() returns, which is 6.
			return 7;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows without a first item fall back to view type 0.
			if (mData == null || mData.get(position) == null || mData.get(position).first == null) {
				return 0;
			}
			return showTypeToItemViewType(mData.get(position).first.getShow_type());
		}

		/**
		 * Maps show types to view types: 20 to 1, 10 to 2, 30 to 3, 40 to 4, 50 to 5, 60 to 6;
		 * -88, 108 and any other value share type 0.
		 */
		private int showTypeToItemViewType(int showType) {
			switch (showType) {
				case 20:
					return 1;
				case 10:
					return 2;
				case 30:
					return 3;
				case 50:
					return 5;
				case 40:
					return 4;
				case 60:
					return 6;
				case -88:
					return 0;
			}
			return 0;
		}

		public void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
		}

		private int screenHeight;
		/**
		 * Creates the dialog once and only when the context is an Activity; with any other context
		 * builder stays null and nothing is shown. Later calls swap in the new reasons list and
		 * place the dialog at the given screen location.
		 */
		private void showUnLikeDialog(Context context, int screenHeight, int[] location, ArrayList<String> strings) {
			if (uninterestedDialog == null && context instanceof Activity) {
				unlikeAdapter = new UnlikeDialogItemAdapter((Activity) context, strings);
				builder = new UninterestedDialog.Builder(context, unlikeAdapter);
				uninterestedDialog = builder.create();
				uninterestedDialog.setCancelable(true);
			}

			if (builder != null && unlikeAdapter != null) {
				unlikeAdapter.setData(strings);
				builder.showInLocation(screenHeight, location);
			}
		}

		/**
		 * Same popup as the fragment's version but built from the adapter's context; the
		 * searchMore() path uses it.
		 */
		private void showFullScreenAdv(final String url, final String link, int width, int height, int linkWidth, int linkHeight) {
			FullScreenAdvDialog.Builder builder = new FullScreenAdvDialog.Builder(mContext, url, link, width, height, linkWidth, linkHeight, true);
			builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			final FullScreenAdvDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		public AppDataAdapterData getItem(int position) {
			// Returns null when no list is set.
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every branch inflates a new layout and overwrites convertView, and a new ViewHolder is
		 * made per call, so no view is recycled. The layout follows link type 10 first, then show
		 * type; afterwards images, badges, grid cells and click tags are filled in, and holder
		 * fields stay null where the chosen layout lacks that view, which is why many steps check
		 * for null.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AppDataAdapterData data = getItem(position);
			if (data == null || data.first == null) {
				return null;
			}
			ViewHolder holder = new ViewHolder();

			// Link type 10 overrides any show type: the small banner layout is used and the title
			// is hidden at the end.
			if (data.first.getLink_type() == 10) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_full_banner_small, null);
				holder.thumbIv = (ImageView) convertView.findViewById(R.id.homepage_links_iv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.homepage_title_tv);
			} else if (data.first.getShow_type() == 20) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_full_banner_small, null);
			} else if (data.first.getShow_type() == 10) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_full_banner, null);
			} else if (data.first.getShow_type() == 30) {
				// Pair row: the second cell's image, title, lock, badges and price block are found
				// here and bound later from data.second.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_2_grid, null);
				holder.links2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_iv);
				holder.title2Tv = (TextView) convertView.findViewById(R.id.homepage_title2_tv);
				holder.lockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
				holder.lock2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_lock_iv);
				holder.vipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
				holder.vip2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_vip_iv);
				holder.vipFlagIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_flag_iv);
				holder.vipFlag2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_vip_flag_iv);
				holder.pricePart1Rl = (RelativeLayout) convertView.findViewById(R.id.homepage_2_grid_price_part_1_rl);
				holder.price1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_price_1_tv);
				holder.oldPrice1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_old_price_1_tv);
				holder.discount1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_discount_1_tv);
				holder.pricePart2Rl = (RelativeLayout) convertView.findViewById(R.id.homepage_2_grid_price_part_2_rl);
				holder.price2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_price_2_tv);
				holder.oldPrice2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_old_price_2_tv);
				holder.discount2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_discount_2_tv);
			} else if (data.first.getShow_type() == 50) {
				// Triple row of round images; the first cell uses the generic thumb and title
				// fields found below.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_3_grid, null);
				holder.links2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_iv);
				holder.title2Tv = (TextView) convertView.findViewById(R.id.homepage_title2_tv);
				holder.links3Iv = (ImageView) convertView.findViewById(R.id.homepage_links3_iv);
				holder.title3Tv = (TextView) convertView.findViewById(R.id.homepage_title3_tv);
			} else if (data.first.getShow_type() == 40) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_thread, null);
				holder.descTv = (TextView) convertView.findViewById(R.id.homepage_desc_tv);
			} else if (data.first.getShow_type() == -88) {
				// Group header created by getAppDataAdapterDataList() for each feed section; the
				// whole layout is the click target.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_top_bar, null);
				holder.layout = convertView.findViewById(R.id.homepage_item_layout);
			} else if (data.first.getShow_type() == 60) {
				// This layout has its own ids for thumb and title, which is why the generic lookup
				// below is skipped for show type 60.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.media_info_list_item_pic_and_text_course, null);
				holder.layout = convertView.findViewById(R.id.media_info_ll);
				holder.thumbIv = (ImageView) convertView.findViewById(R.id.media_info_thumb_iv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.media_info_name);
				holder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
				holder.durationTv = (TextView) convertView.findViewById(R.id.media_info_dulation);
				holder.lockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
				holder.vipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
				holder.cornerVipTv = (TextView) convertView.findViewById(R.id.media_info_conner_vip_symbol_tv);
			} else if (data.first.getShow_type() == 108) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_page_maybe_you_like, null);
				holder.vipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
				holder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
				holder.durationTv = (TextView) convertView.findViewById(R.id.media_info_dulation);
				holder.vipFlagIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_flag_iv);
				holder.lockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);

				holder.playIv = (ImageView) convertView.findViewById(R.id.play_iv);
				holder.closeIv = (ImageView) convertView.findViewById(R.id.close_iv1);

				// Close tap: shows the dislike dialog next to the icon, then installs a listener
				// on the shared builder. Each tap replaces the previous listener, so only the row
				// tapped last reacts to the dialog's buttons.
				holder.closeIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						showUnLikeDialog(mContext, screenHeight, location, data.first.getDislike());
						if (builder != null) {
							builder.setOnUnLikeClickListener(new UninterestedDialog.OnUnLikeClickListener() {
								@Override
								public void unLike() {
									// Removes the row at this index only while the item there
									// still has show type 108.
									if (mData != null && mData.get(position) != null && mData.get(position).first.getShow_type() == 108) {
										mData.remove(position);
										notifyDataSetChanged();
										maybeLikeCount--;
										// After the last such row is removed, the broadcast makes
										// the fragment's UnlockBroadcastReceiver reload the feed,
										// which recounts the rows.
										if (maybeLikeCount == 0) {
											mContext.sendBroadcast(new Intent("childedu.action.ACTION_UNLOCK_MEDIA"));
										}

										if (unlikeAdapter != null && unlikeAdapter.getSelectStr() != null && unlikeAdapter.getSelectStr().size() != 0) {
											// The media id is the item's link and the series id
											// comes from the same item; both are captured before
											// the delayed post.
											final String media_id = data.first.getLink();
											final int series_id = data.first.getSeries_id();
											String preference = "";
											// Joins the selected reasons with commas and no
											// trailing comma: "a", "b", "c" become "a,b,c".
											for (int i = 0; i < unlikeAdapter.getSelectStr().size(); i++) {
												if (i != unlikeAdapter.getSelectStr().size() - 1) {
													preference = preference + unlikeAdapter.getSelectStr().get(i) + ",";
												} else {
													preference = preference + unlikeAdapter.getSelectStr().get(i);
												}
											}
											final String tags = preference;
											// Sent 1000 ms later on the main thread; success and
											// failure are only logged.
											MyHandlerThread.postToMainThreadDelayed(new Runnable() {
												@Override
												public void run() {
													API.postUnLikeReason(tags, media_id, series_id, new CallBack<ResultBase>() {
														@Override
														public void prepare(String t, AjaxParams ajaxParams) {

														}

														@Override
														public void success(ResultBase resultBase) {
															Log.v(TAG, "success");
														}

														@Override
														public void failure(int errorNo, AppException e) {
															Log.v(TAG, "failure = %s", e.getMessage());
														}

														@Override
														public void end() {

														}
													});
												}
											}, 1000);
										}
									}
								}

								@Override
								public void searchMore() {

									// Requests the similar-interest popup with no delay and shows
									// the first result of the first slot through the adapter's
									// showFullScreenAdv().
									MyHandlerThread.postToMainThreadDelayed(new Runnable() {
										@Override
										public void run() {
											API.getMoreInterestInfo(new CallBack<ResultAD>() {
												@Override
												public void prepare(String t, AjaxParams ajaxParams) {
												}

												@Override
												public void success(ResultAD t) {
													Log.i(TAG, "success");
													{
														//重新请求，更多类似兴趣
														int width = Integer.valueOf(t.getData().get(0).getResult().get(0).getWidth());
														int height = Integer.valueOf(t.getData().get(0).getResult().get(0).getHeight());
														String url = t.getData().get(0).getResult().get(0).getSource(); //图片资源地址
														String link = t.getData().get(0).getResult().get(0).getPopup_top(); //跳转地址
														int linkWidth = t.getData().get(0).getResult().get(0).getPopup_top_width();
														int linkHeight = t.getData().get(0).getResult().get(0).getPopup_top_height();
														showFullScreenAdv(url, link, width, height, linkWidth, linkHeight);
													}
												}

												@Override
												public void failure(int errorNo, AppException e) {
													Log.v(TAG, "failure = %s", e.getMessage());
												}

												@Override
												public void end() {
												}
											});
										}
									}, 0);
								}
							});
						}
					}
				});
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_full_banner, null);
			}
			// Show type 60 has already found these views under its own ids; every other layout
			// uses the generic ids.
			if (data.first.getShow_type() != 60) {
				holder.thumbIv = (ImageView) convertView.findViewById(R.id.homepage_links_iv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.homepage_title_tv);
			}


			// Group headers show the icon image; other rows show the banner image, except show
			// type 50, whose round image is loaded further down with circle options.
			if (data.first.getShow_type() == -88) {
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.first.getIcon_img())) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.first.getIcon_img(), holder.thumbIv, Utilities.getAppDataListOptions());
				}
			} else {
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.first.getBanner_img()) && data.first.getShow_type() != 50) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.first.getBanner_img(), holder.thumbIv, Utilities.getAppDataListOptions());
					// Badges apply only to link types 5 and 6, the types the click listener turns
					// into playable media; other link types hide every badge view the layout has.
					if (data.first.getLink_type() == 5 || data.first.getLink_type() == 6) {
						if (data.first.isShareLocked() || data.first.isPayLocked()) {
							if (holder.lockIv != null) {
								holder.lockIv.setVisibility(View.VISIBLE);
							}
						} else {
							if (holder.lockIv != null) {
								holder.lockIv.setVisibility(View.GONE);
							}
						}
						// Show type 60 uses a text corner badge, and an extra purchase takes
						// precedence over VIP.
						if (data.first.getShow_type() == 60) {
							if (data.first.getIs_need_pay_extra() == 1) {
								holder.cornerVipTv.setVisibility(View.VISIBLE);
								holder.cornerVipTv.setText("单购");
								holder.cornerVipTv.setBackgroundResource(R.drawable.shape_round_moorange);
							} else {
								if (data.first.getIs_vip_res() == 1) {
									holder.cornerVipTv.setVisibility(View.VISIBLE);
									holder.cornerVipTv.setText(" VIP ");
									holder.cornerVipTv.setBackgroundResource(R.drawable.shape_round_moorange);
								} else {
									if (holder.vipIv != null) {
										holder.vipIv.setVisibility(View.GONE);
									}
									if (holder.cornerVipTv != null) {
										holder.cornerVipTv.setVisibility(View.GONE);
									}
								}
							}
						} else if (data.first.getShow_type() == 30) {
							if (data.first.getIs_need_pay_extra() == 1) {
								holder.vipIv.setVisibility(View.VISIBLE);
								holder.vipIv.setImageResource(R.drawable.ic_single_buy);
							} else if (data.first.getIs_vip_res() == 1) {
								holder.vipIv.setVisibility(View.VISIBLE);
								holder.vipIv.setImageResource(R.drawable.ic_vip_symbol_1);
							} else {
								holder.vipIv.setVisibility(View.GONE);
							}
							// Flags 1 and 2 pick different drawables; another non-zero flag shows
							// the view with the background it already had.
							if (data.first.getFlag() != 0) {
								holder.vipFlagIv.setVisibility(View.VISIBLE);
								if (data.first.getFlag() == 1) {
									holder.vipFlagIv.setBackgroundResource(R.drawable.ic_original);
								} else if (data.first.getFlag() == 2) {
									holder.vipFlagIv.setBackgroundResource(R.drawable.ic_exclusive);
								}
							} else {
								holder.vipFlagIv.setVisibility(View.GONE);
							}
						} else if (data.first.getShow_type() == 108) {

							if (data.first.getIs_need_pay_extra() == 1) {
								holder.vipIv.setVisibility(View.VISIBLE);
								holder.vipIv.setImageResource(R.drawable.ic_single_buy);
							} else if (data.first.getIs_vip_res() == 1) {
								holder.vipIv.setVisibility(View.VISIBLE);
								holder.vipIv.setImageResource(R.drawable.ic_vip_symbol_1);
							} else {
								// Show type 108 hides the badge with INVISIBLE, keeping its space
								// in the layout, where show type 30 uses GONE.
								holder.vipIv.setVisibility(View.INVISIBLE);
							}
							if (data.first.getFlag() != 0) {
								holder.vipFlagIv.setVisibility(View.VISIBLE);
								if (data.first.getFlag() == 1) {
									holder.vipFlagIv.setBackgroundResource(R.drawable.ic_original);
								} else if (data.first.getFlag() == 2) {
									holder.vipFlagIv.setBackgroundResource(R.drawable.ic_exclusive);
								}
							} else {
								holder.vipFlagIv.setVisibility(View.GONE);
							}
							// Counts are shown in units of 万, one above the whole ten-thousands:
							// under 10000 shows 1万, 10000 gives 10000/10000+1 = 2万, and 25000
							// gives 2+1 = 3万.
							if (data.first.getPlay_count() < 10000) {
								holder.playCountTv.setText("1万");
							} else {
								int x = data.first.getPlay_count() / 10000 + 1;
								holder.playCountTv.setText(x + "万");
							}
							// Seconds are multiplied by 1000 and the milliseconds passed to
							// StrTime.getTime.
							holder.durationTv.setText(StrTime.getTime(data.first.getSeconds() * 1000));

						}
					} else {
						if (holder.lockIv != null) {
							holder.lockIv.setVisibility(View.GONE);
						}
						if (holder.vipIv != null) {
							holder.vipIv.setVisibility(View.GONE);
						}
						if (holder.cornerVipTv != null) {
							holder.cornerVipTv.setVisibility(View.GONE);
						}
						if (holder.vipFlagIv != null) {
							holder.vipFlagIv.setVisibility(View.GONE);
						}
					}
				}
			}


			// Titles appear only when the adapter was built with showTitle and the type name has
			// non-blank text; link type 10 hides it again at the end.
			if (mShowTitle && data.first.getType_name() != null && data.first.getType_name().trim().length() > 0) {
				holder.titleTv.setText(data.first.getType_name());
				holder.titleTv.setVisibility(View.VISIBLE);
			} else {
				holder.titleTv.setVisibility(View.GONE);
			}
			// Only the show type 40 layout has a description view, and it is also a click target.
			if (holder.descTv != null) {
				holder.descTv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.first.getShort_desc()));
				holder.descTv.setTag(data.first);
				holder.descTv.setOnClickListener(onClickListener);
			}
			// Second cell of a pair row, bound like the first: banner, title, lock, badges and,
			// for link type 9, a price block.
			if (data.second != null && data.second.getShow_type() == 30) {
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.second.getBanner_img())) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.second.getBanner_img(), holder.links2Iv, Utilities.getAppDataListOptions());
				}
				holder.title2Tv.setText(data.second.getType_name());
				holder.links2Iv.setTag(data.second);
				holder.links2Iv.setOnClickListener(onClickListener);
				holder.title2Tv.setTag(data.second);
				holder.title2Tv.setOnClickListener(onClickListener);
				if (mShowTitle) {
					holder.title2Tv.setVisibility(View.VISIBLE);
				} else {
					holder.title2Tv.setVisibility(View.GONE);
				}
				if (data.second.getLink_type() == 5 || data.second.getLink_type() == 6) {
					if (data.second.isShareLocked() || data.second.isPayLocked()) {
						holder.lock2Iv.setVisibility(View.VISIBLE);
					} else {
						holder.lock2Iv.setVisibility(View.GONE);
					}
					if (data.second.getIs_need_pay_extra() == 1) {
						holder.vip2Iv.setVisibility(View.VISIBLE);
						holder.vip2Iv.setImageResource(R.drawable.ic_single_buy);
					} else if (data.second.getIs_vip_res() == 1) {
						holder.vip2Iv.setVisibility(View.VISIBLE);
						holder.vip2Iv.setImageResource(R.drawable.ic_vip_symbol_1);
					} else {
						holder.vip2Iv.setVisibility(View.GONE);
					}
					if (data.second.getFlag() != 0) {
						holder.vipFlag2Iv.setVisibility(View.VISIBLE);
						if (data.second.getFlag() == 1) {
							holder.vipFlag2Iv.setBackgroundResource(R.drawable.ic_original);
						} else if (data.second.getFlag() == 2) {
							holder.vipFlag2Iv.setBackgroundResource(R.drawable.ic_exclusive);
						}
					} else {
						holder.vipFlag2Iv.setVisibility(View.GONE);
					}
				} else {
					if (holder.lock2Iv != null) {
						holder.lock2Iv.setVisibility(View.GONE);
					}
					if (holder.vip2Iv != null) {
						holder.vip2Iv.setVisibility(View.GONE);
					}
					if (holder.vipFlag2Iv != null) {
						holder.vipFlag2Iv.setVisibility(View.GONE);
					}
				}

				if (holder.pricePart1Rl != null) {
					// Link type 9 shows a price block: current price, struck-through old price and
					// ten times their ratio as a discount. Example: "39" and "78" give 390/78 =
					// 5.0, shown as "5.0折"; with the pattern "#.0" a ratio below 1 drops the
					// leading zero, so 0.5 shows ".5". A missing price leaves the discount text as
					// the layout set it.
					if (data.first.getLink_type() == 9) {
						holder.pricePart1Rl.setVisibility(View.VISIBLE);
						holder.price1Tv.setText("￥" + data.first.getExt1());
						holder.oldPrice1Tv.setText("￥" + data.first.getExt2());
						holder.oldPrice1Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						if (!com.brilemex.child.sdk.Util.isNullOrNil(data.first.getExt1()) && !com.brilemex.child.sdk.Util.isNullOrNil(data.first.getExt2())) {
							DecimalFormat decimalFormat = new DecimalFormat("#.0");
							String discount = decimalFormat.format((Float.parseFloat(data.first.getExt1()) * 10) / Float.parseFloat(data.first.getExt2()));
							holder.discount1Tv.setText(discount + "折");
						}
					} else {
						holder.pricePart1Rl.setVisibility(View.GONE);
					}
				}
				// Same computation for the second cell; only the pair layout has pricePart2Rl.
				if (holder.pricePart2Rl != null) {
					if (data.second.getLink_type() == 9) {
						holder.pricePart2Rl.setVisibility(View.VISIBLE);
						holder.price2Tv.setText("￥" + data.second.getExt1());
						holder.oldPrice2Tv.setText("￥" + data.second.getExt2());
						holder.oldPrice2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						if (!com.brilemex.child.sdk.Util.isNullOrNil(data.second.getExt1()) && !com.brilemex.child.sdk.Util.isNullOrNil(data.second.getExt2())) {
							DecimalFormat decimalFormat = new DecimalFormat("#.0");
							String discount = decimalFormat.format((Float.parseFloat(data.second.getExt1()) * 10) / Float.parseFloat(data.second.getExt2()));
							holder.discount2Tv.setText(discount + "折");
						}
					} else {
						holder.pricePart2Rl.setVisibility(View.GONE);
					}
				}
			}
			// Triple-row cells: round images sized by mRadius and one click tag per cell; a
			// missing type name shows as empty text.
			if (data.first != null && data.first.getShow_type() == 50) {
				holder.titleTv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.first.getType_name()));
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.first.getBanner_img())) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.first.getBanner_img(), holder.thumbIv, Utilities.getCircleOptions(mRadius));
				}
				holder.thumbIv.setTag(data.first);
				holder.thumbIv.setOnClickListener(onClickListener);
				holder.titleTv.setTag(data.first);
				holder.titleTv.setOnClickListener(onClickListener);
			}
			if (data.second != null && data.second.getShow_type() == 50) {
				holder.title2Tv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.second.getType_name()));
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.second.getBanner_img())) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.second.getBanner_img(), holder.links2Iv, Utilities.getCircleOptions(mRadius));
				}
				holder.links2Iv.setTag(data.second);
				holder.links2Iv.setOnClickListener(onClickListener);
				holder.title2Tv.setTag(data.second);
				holder.title2Tv.setOnClickListener(onClickListener);
			}
			if (data.third != null && data.third.getShow_type() == 50) {
				holder.title3Tv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.third.getType_name()));
				if (!com.brilemex.child.sdk.Util.isNullOrNil(data.third.getBanner_img())) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(data.third.getBanner_img(), holder.links3Iv, Utilities.getCircleOptions(mRadius));
				}
				holder.links3Iv.setTag(data.third);
				holder.links3Iv.setOnClickListener(onClickListener);
				holder.title3Tv.setTag(data.third);
				holder.title3Tv.setOnClickListener(onClickListener);
			}
			// Same play count and duration formatting as for show type 108 above.
			if (data.first.getShow_type() == 60) {
				if (data.first.getPlay_count() < 10000) {
					holder.playCountTv.setText("1万");
				} else {
					int x = data.first.getPlay_count() / 10000 + 1;
					holder.playCountTv.setText(x + "万");
				}
				holder.durationTv.setText(StrTime.getTime(data.first.getSeconds() * 1000));
			}
			// Header rows and show type 60 rows are clickable as a whole; other rows make the play
			// icon, image and title clickable, all tagged with the first item.
			if (data.first.getShow_type() == -88 || data.first.getShow_type() == 60) {
				if (holder.layout != null) {
					holder.layout.setTag(data.first);
					holder.layout.setOnClickListener(onClickListener);
				}
			} else {
				if (holder.playIv != null) {
					holder.playIv.setTag(data.first);
					holder.playIv.setOnClickListener(onClickListener);
				}
				holder.thumbIv.setTag(data.first);
				holder.thumbIv.setOnClickListener(onClickListener);
				holder.titleTv.setTag(data.first);
				holder.titleTv.setOnClickListener(onClickListener);
			}
			if (data.first.getLink_type() == 10) {
				holder.titleTv.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 创建每一个item所需的数据
		 **/
		public static List<AppDataAdapterData> getAppDataAdapterDataList(ResultHomePageData t) {
			// Returns null when the response has no data; otherwise it flattens the feed into one
			// item list and then groups that list into rows.
			List<AppDataAdapterData> haDataList = null;
			if (t == null || t.getData() == null) {
				Log.e(TAG, "data error");
			} else {
				// Reset before counting so repeated loads do not add up.
				AppDataAdapter.maybeLikeCount = 0;
				List<ResultHomePageData.Data> data = t.getData();
				List<ResultSchoolLinksType.Data> dataList = new LinkedList<ResultSchoolLinksType.Data>();
				for (int i = 0; i < data.size(); i++) {
					ResultHomePageData.Data d = data.get(i);
					// Sections without a sub_types list are skipped entirely, header included.
					if (d.getSub_types() != null) {
						// Copies the section into a header item. For link type 10 the show type
						// stays at the new object's default and the children are not added;
						// otherwise the header gets show type -88 and every child follows it in
						// order.
						ResultSchoolLinksType.Data newD = new ResultSchoolLinksType.Data();
						newD.setBanner_img(d.getBanner_img());
						newD.setIcon_img(d.getIcon_img());
						newD.setShort_desc(d.getShort_desc());
						newD.setLink_type(d.getLink_type());
						newD.setLink(d.getLink());
						newD.setMedia_types(d.getMedia_types());
						newD.setType_id(d.getType_id());
						newD.setType_name(d.getType_name());
						if (d.getLink_type() == 10) {
							newD.setLink_type(d.getLink_type());
						} else {
							newD.setShow_type(-88);
						}
						newD.setResource_type(d.getResource_type());
						dataList.add(newD);
						if (d.getLink_type() == 10) {
							// 不展开子项
						} else {
							for (int j = 0; j < d.getSub_types().size(); j++) {
								dataList.add(d.getSub_types().get(j));
								// 统计猜你喜欢的条目数
								if (d.getSub_types().get(j).getShow_type() == 108) {
									AppDataAdapter.maybeLikeCount++;
								}
							}
						}
					}
				}
				haDataList = new LinkedList<AppDataAdapterData>();
				for (int i = 0; i < dataList.size(); i++) {// 连续的三格或两格网格项合并为一行
					AppDataAdapterData haData = new AppDataAdapterData();
					// Example with show types 50,50,50,50,30,30,30: index 0 takes three 50s; the
					// lone 50 at index 3 becomes a single row; indexes 4 and 5 pair as 30s; index
					// 6 has no partner and stands alone, giving four rows.
					if (dataList.get(i).getShow_type() == 50
							&& (i + 1 < dataList.size())
							&& dataList.get(i + 1).getShow_type() == 50
							&& (i + 2 < dataList.size())
							&& dataList.get(i + 2).getShow_type() == 50) {
						haData.setData(dataList.get(i), dataList.get(i + 1), dataList.get(i + 2));
						// Skips the two items already placed; the loop's own i++ moves past the
						// third.
						i += 2;
					} else if (dataList.get(i).getShow_type() == 30 && (i + 1 < dataList.size()) && dataList.get(i + 1).getShow_type() == 30) {
						haData.setData(dataList.get(i), dataList.get(i + 1), null);
						i++;
					} else {
						haData.setData(dataList.get(i), null, null);
					}
					haDataList.add(haData);
				}
			}
			return haDataList;
		}

		/**
		 * Plain holder made per getView call and never stored on the view; any field whose view
		 * the chosen layout lacks stays null.
		 */
		public static class ViewHolder {
			ImageView thumbIv;
			TextView titleTv;
			ImageView lockIv;
			TextView discount2Tv;
			TextView playCountTv;
			ImageView links2Iv;
			TextView title2Tv;
			ImageView links3Iv;
			TextView title3Tv;
			TextView descTv;
			ImageView lock2Iv;
			TextView cornerVipTv;
			RelativeLayout pricePart1Rl;
			RelativeLayout pricePart2Rl;
			ImageView vipIv;
			ImageView vip2Iv;
			ImageView vipFlagIv;
			ImageView vipFlag2Iv;
			TextView discount1Tv;
			TextView oldPrice1Tv;
			TextView price1Tv;
			TextView price2Tv;
			TextView oldPrice2Tv;
			ImageView closeIv;
			ImageView playIv;
			TextView durationTv;
			View layout;
		}
	}

	/**
	 * One list row: getAppDataAdapterDataList() always sets first, sets second only for pair and
	 * triple rows, and third only for triples.
	 */
	public static class AppDataAdapterData {
		public void setData(ResultSchoolLinksType.Data first, ResultSchoolLinksType.Data second, ResultSchoolLinksType.Data third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}

		public AppDataAdapterData() {
		}

		public AppDataAdapterData(ResultSchoolLinksType.Data first, ResultSchoolLinksType.Data second, ResultSchoolLinksType.Data third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}

		ResultSchoolLinksType.Data first;
		ResultSchoolLinksType.Data second;
		ResultSchoolLinksType.Data third;
	}

	/**
	 * Refetches the feed without a loading dialog whenever ACTION_UNLOCK_MEDIA arrives, including
	 * the one the adapter sends when its last show type 108 row is dismissed.
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				getData(true, false);
			}
		}
	}

	public interface RefreshData {
		void doRefresh();
	}

	/**
	 * On a VIP or purchase update, refetches the feed and marks isPayAfter so the next onResume()
	 * replays the stored item through afterPayContinuePlay(), unless the VIP-tip case is taken
	 * first.
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
				getData(true, false);
				isPayAfter = true;
			}
		}
	}

	/**
	 * Records the operation in the app's report map, then sends the report with the given stay
	 * time; stay_time is not part of the map entry.
	 */
	private void reportOperate(int function, int op, int stay_time, int type) {
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(function, op, type);
		ApplicationHolder.getInstance().getIApp().reportToServer(stay_time);
	}

	/**
	 * Search and new post both report first and then need a login; without one the
	 * "show_linshiRegBroadcastReceiver" broadcast is sent instead of opening the page. The scan
	 * button opens the scanner with request code 1, handled in onActivityResult().
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_search_btn) {
			reportOperate(10002, 12, 0, 0);
			if (!Utilities.getLoginStatus(mActivity)) {
				mActivity.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			} else {
				Intent i = new Intent(mActivity, ForumSearchActivity.class);
				mActivity.startActivity(i);
			}
		} else if (v.getId() == R.id.header_post_tv) {
			reportOperate(10002, 13, 0, 0);
			if (!Utilities.getLoginStatus(mActivity)) {
				mActivity.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			} else {
				Intent postIntent = new Intent(getActivity(), ForumNewPostActivity.class);
				startActivity(postIntent);
			}
		} else if (v.getId() == R.id.header_scan_iv) {
			Intent intent = new Intent(mActivity, ScannerActivity.class);
			intent.putExtra("scan_is_show_tip", false);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, another request code or an empty scan_result does nothing; otherwise the
		// scanned text goes to AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage().
		if (data == null) {
			return;
		}
		switch (requestCode) {
			case 1: {
				String result = data.getStringExtra("scan_result");
				if (!com.brilemex.child.sdk.Util.isNullOrNil(result)) {
					AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mActivity, result);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Shared click handler for feed views: reads the ResultSchoolLinksType.Data from the view tag
	 * and routes by link type to web pages, lists, forum pages or direct playback; link types not
	 * handled below do nothing. Most paths send a usage report before opening their page.
	 */
	public static class AppDataClickListener implements View.OnClickListener {
		Context context;
		boolean showTitle;
		boolean backToForum;

		public AppDataClickListener(Context c, boolean showTitle, boolean isThreadDetailBackToForum) {
			this.context = c;
			this.showTitle = showTitle;
			backToForum = isThreadDetailBackToForum;
		}

		/**
		 * Optional category; when set, every click first sends the extra report from
		 * reportOperate().
		 */
		private String mCategoryType;

		public void setmCategoryType(String mCategoryType) {
			this.mCategoryType = mCategoryType;
		}

		private void reportOperate() {
			// Category "6" gives op 1, "5" gives 3, and "4" or any other value gives 2.
			int operateOp = 2;
			if (mCategoryType.equals("6")) {
				operateOp = 1;
			} else if (mCategoryType.equals("4")) {
				operateOp = 2;
			} else if (mCategoryType.equals("5")) {
				operateOp = 3;
			}
			ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(10004, operateOp, 0);
			ApplicationHolder.getInstance().getIApp().reportToServer(0);
		}

		private void reportOperate(int function, int op, int stay_time, int type) {
			ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(function, op, type);
			ApplicationHolder.getInstance().getIApp().reportToServer(stay_time);
		}

		@Override
		public void onClick(View v) {
			// Views without a tag are ignored; the tag must be a ResultSchoolLinksType.Data, or
			// the cast throws ClassCastException.
			if (v == null || v.getTag() == null) {
				return;
			}
			ResultSchoolLinksType.Data tag = (ResultSchoolLinksType.Data) v.getTag();
			if (!com.brilemex.child.sdk.Util.isNullOrNil(mCategoryType)) {
				reportOperate();
			}

			// Link type 1 opens the link in a web view only when it is present; the report op
			// depends on whether the item is a group header (-88).
			if (tag.getLink_type() == 1) {
				if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
					if (tag.getShow_type() == -88) {
						reportOperate(10004, 20, 0, 0);
					} else {
						reportOperate(10004, 21, 0, 0);
					}
					UIUtil.openWebView(context, "", tag.getLink());
				}
			} else if (tag.getLink_type() == 0) {
				// Link type 0 opens a media type list only when media_types is present; banner
				// images are passed only for show types 20 and 10.
				if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getMedia_types())) {
					if (mIsFromChildeduLatest) {
						reportOperate(10004, 23, 0, tag.getResource_type());
					} else {
						reportOperate(10004, 21, 0, tag.getResource_type());
					}
					Intent intent = new Intent(context,
							MediaTypeActivity.class);
					intent.putExtra("is_from_kindergarten", false);
					intent.putExtra("school_media_type_id",
							tag.getMedia_types());
					intent.putExtra("school_show_type_banner",
							tag.getShow_type());
					intent.putExtra("school_links_type_ids",
							tag.getResource_type());
					if (tag.getShow_type() == 20
							|| tag.getShow_type() == 10) {
						intent.putExtra("school_media_type_banner",
								com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));
					}
					intent.putExtra("school_media_type_title",
							com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
					context.startActivity(intent);
				}
			} else if (tag.getLink_type() == 2) {
				// Link type 2 opens the links list for this type id and passes the adapter's
				// showTitle setting on.
				Intent intent = new Intent(context, LinksDataActivity.class);
				intent.putExtra("school_links_type_ids", tag.getType_id());
				intent.putExtra("school_links_title",
						com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
				intent.putExtra("school_links_is_show_title", showTitle);
				context.startActivity(intent);
			} else if (tag.getLink_type() == 3) {
				// Link type 3 opens the forum thread whose id is the link, always in forum "1",
				// passing the back-to-forum choice given at construction.
				if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
					reportOperate(10004, 20, 0, 0);
					Intent i = new Intent(context,
							ForumDetailActivity.class);
					i.putExtra("tid", tag.getLink());
					i.putExtra("fid", "1");
					i.putExtra("key_thread_detail_back_to_forum", backToForum);
					context.startActivity(i);
				}
			} else if (tag.getLink_type() == 4) {
				// Link type 4 opens the forum page.
				reportOperate(10004, 21, 0, 0);
				Intent i = new Intent(context, ForumActivity.class);
				context.startActivity(i);
			} else if (tag.getLink_type() == 5) {
				// Link types 5 and 6 share one flow; they differ in is_audio (1 or 2) and in that
				// type 5 also stores the playlist in the static mMediaList for
				// afterPayContinuePlay().
				if (mIsFromChildeduLatest) {
					reportOperate(10004, 22, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				} else {
					reportOperate(10004, 20, 0, tag.getResource_type());
				}
				// The tag is reused as a one-item playlist: its media fields are filled in place
				// from the link, type name and banner, so the adapter's item object changes too.
				// Util.getInt converts the link string to the media id.
				ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
				tag.setIs_favorite(0);
				tag.setMedia_id(com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				tag.setName(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
				tag.setIs_audio(1);
				tag.setThumb_img(com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));
				mediaList.add(tag);
				mMediaList = mediaList;

				/** 检测 显示专属还是加锁 **/
				if ((tag.isShareLocked() || tag.getLocked() == 3)
						&& tag.getIs_vip_member() == 0
						&& tag.getIs_vip_res() == 1) {
					// The lock page opens when the item is share-locked or has locked 3, the user
					// is not a VIP member and the resource is VIP-only; it receives the one-item
					// list.
					Intent intent = new Intent(context,
							ShowLockActivity.class);
					intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(context));
					intent.putExtra("key_is_play_pos", 0);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("item", mediaList);
					intent.putExtra("school_links_type_ids",
							tag.getResource_type());
					context.startActivity(intent);
				} else {
					// Otherwise a non-zero judgeMediaCanPlay() result shows a toast (1 for single
					// purchase, any other value for VIP) and opens AlertButtonActivity with module
					// code 85 and the item; zero goes on to the time checks.
					int flag = Utilities.judgeMediaCanPlay(tag);
					if (flag != 0) {// 不可以播放
						if (flag == 1) {// 需要单购
							Utilities.showShortToast(
									context,
									R.string.single_buy_to_watch_tip);
						} else {// 需要开通VIP
							Utilities.showShortToast(
									context,
									R.string.open_vip_to_watch_tip);
						}
						Intent intent = new Intent(context,
								AlertButtonActivity.class);
						intent.putExtra("module_code",
								85);
						intent.putExtra("item", tag);
						context.startActivity(intent);
					} else {// 可以播放
						// Playback needs the current time outside the forbidden window, which
						// otherwise opens the parent center, and today's play limit not reached,
						// which otherwise only shows a toast.
						long currentTime = System.currentTimeMillis();
						// 如果是不允许播放的时间段
						if (Utilities.judgeCurrentTimeIsInForbidTime(context,
								currentTime)) {
							Utilities.showShortToast(context, "当前时间段禁止播放");
							Intent intent = new Intent(context,
									ParentCenterActivity.class);
							context.startActivity(intent);

						} else {
							//是否可以播放
							if(!JudgeUtil.JudgePlayTimeIsCanPlay(context)){
								//今日不可以播放
								Utilities.showShortToast(context, "每天观看时间已超限");
							}else{

								// Replaces the player's list with the single item at position 0
								// before starting the player.
								MediaApplication.getInstance(context).setMediaListAndPlayPos(
										mediaList, 0);
								Intent i = new Intent(context,
										MediaPlayerActivity.class);
								i.putExtra("key_is_play_pos", 0);
								i.putExtra("key_is_play_new", true);
								i.putExtra("school_links_type_ids",
										tag.getResource_type());
								i.putExtra("is_from_learn_resource", mIsLearnResource);
								context.startActivity(i);
							}
						}
					}
				}

			} else if (tag.getLink_type() == 6) {
				if (mIsFromChildeduLatest) {
					reportOperate(10004, 22, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				} else {
					reportOperate(10004, 20, 0, tag.getResource_type());
				}
				// Same flow as link type 5 with is_audio 2; here the static mMediaList is not
				// written.
				ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
				tag.setIs_favorite(0);
				tag.setMedia_id(com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				tag.setName(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
				tag.setIs_audio(2);
				tag.setThumb_img(com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));
				mediaList.add(tag);

				/** 检测 显示专属还是加锁 **/
				if ((tag.isShareLocked() || tag.getLocked() == 3)
						&& tag.getIs_vip_member() == 0
						&& tag.getIs_vip_res() == 1) {
					Intent intent = new Intent(context,
							ShowLockActivity.class);
					intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(context));
					intent.putExtra("key_is_play_pos", 0);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("item", mediaList);
					intent.putExtra("school_links_type_ids",
							tag.getResource_type());
					context.startActivity(intent);
				} else {
					int flag = Utilities.judgeMediaCanPlay(tag);
					if (flag != 0) {// 不可以播放
						if (flag == 1) {// 需要单购
							Utilities.showShortToast(
									context,
									R.string.single_buy_to_watch_tip);
						} else {// 需要开通VIP
							Utilities.showShortToast(
									context,
									R.string.open_vip_to_watch_tip);
						}
						Intent intent = new Intent(context,
								AlertButtonActivity.class);
						intent.putExtra("module_code",
								85);
						intent.putExtra("item", tag);
						context.startActivity(intent);
					} else {// 可以播放
						long currentTime = System.currentTimeMillis();
						// 如果是不允许播放的时间段
						if (Utilities.judgeCurrentTimeIsInForbidTime(context, currentTime)) {
							Utilities.showShortToast(context, "当前时间段禁止播放");
							Intent intent = new Intent(context,
									ParentCenterActivity.class);
							context.startActivity(intent);

						} else {
							//是否可以播放

							if(!JudgeUtil.JudgePlayTimeIsCanPlay(context)){
								//今日不可以播放
								Utilities.showShortToast(context, "每天观看时间已超限");
							}else{

								MediaApplication.getInstance(context).setMediaListAndPlayPos(
										mediaList, 0);
								Intent i = new Intent(context,
										MediaPlayerActivity.class);
								i.putExtra("key_is_play_pos", 0);
								i.putExtra("key_is_play_new", true);
								i.putExtra("school_links_type_ids",
										tag.getResource_type());
								i.putExtra("is_from_learn_resource", mIsLearnResource);
								context.startActivity(i);
							}
						}
					}
				}
			} else if (tag.getLink_type() == 7) {
				// Link type 7 opens a tab list for the type id parsed from the link, titled with
				// the type name.
				reportOperate(10004, 21, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				Intent intent = new Intent(context, LinkListTabActivity.class);
				intent.putExtra("title", tag.getType_name());
				intent.putExtra("school_links_type_ids",
						com.brilemex.child.sdk.Util.getInt(tag.getLink()));
				intent.putExtra("is_from_kindergarten", false);
				intent.putExtra("key_show_title_back_btn", true);
				context.startActivity(intent);
			} else if (tag.getLink_type() == 8) {
				// Link type 8: an empty link opens the anchor list; otherwise the link must be a
				// decimal anchor id, as Integer.parseInt throws NumberFormatException on anything
				// else.
				if (com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
					reportOperate(10004, 21, 0, 0);
					Intent intent = new Intent(context, GoldAnchorListActiviy.class);
					context.startActivity(intent);
				} else {
					reportOperate(10004, 20, 0, 0);
					ResultGoldAnchorInfo.GoldAnchorInfo info = new ResultGoldAnchorInfo.GoldAnchorInfo();
					info.setAnchor_id(Integer.parseInt(tag.getLink()));
					info.setAnchor_name(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
					Intent intent = new Intent(context, GoldAnchorInfoActivity.class);
					intent.putExtra("item", info);
					context.startActivity(intent);
				}
			} else if (tag.getLink_type() == 10) {
				// Link type 10 opens the link in a web view with an empty title and sends no
				// report.
				UIUtil.openWebView(context, "", tag.getLink());
			} else if (tag.getLink_type() == 11) {
				// Link type 11 opens the series detail with the item and its series id.
				Intent intent = new Intent(context, MediaSeriesDetailActivity.class);
				intent.putExtra("item", tag);
				intent.putExtra("series_id", tag.getSeries_id());
				context.startActivity(intent);
			} else if (tag.getLink_type() == 12) {//更多类似兴趣
				// Link type 12 wraps this item's type id and name as the only entry of a
				// ResultLearnResourceData and opens the all-series page in its similar-interest
				// mode.
				ResultLearnResourceData learnData = new ResultLearnResourceData();
				ArrayList<ResultLearnResourceData.Data> data = new ArrayList<>();
				ResultLearnResourceData.Data data1 = new ResultLearnResourceData.Data();
				data1.setType_id(tag.getType_id());
				data1.setType_name(tag.getType_name());
				data.add(data1);
				learnData.setData(data);

				Intent intent = new Intent(context, MediaAllSeriesActivity.class);
				intent.putExtra("item", learnData);
				intent.putExtra("intent_key_more_like", true);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Unregisters the two receivers registered in init() and releases the banner builder before
	 * the fragment's own teardown; the null checks cover a fragment destroyed before init() ran.
	 */
	@Override
	public void onDestroy() {
		if (mBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}

		if (mVipOrMediaStateReceiver != null) {
			mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
		}

		if (forumScrollAdBuilder != null) {
			forumScrollAdBuilder.destroy(mActivity);
		}
		super.onDestroy();
	}
}
