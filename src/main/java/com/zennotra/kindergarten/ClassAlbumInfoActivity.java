/*
 * Shows one class album as a pull-to-refresh list of image entries and lets teachers and admins
 * edit its description and open the upload screen. onCreate builds the header, list and adapter,
 * wires the refresh, praise and delete callbacks, then schedules the first load. getData takes a
 * page either from the cache under CACHE_KEY + album id + "_" + page or from API.getAlbumImages.
 * updateUIByData then either resets the list and header (page 1) or appends entries. The page-1
 * result is kept in mResultAlbumImageInCache, and praise changes and description edits patch it
 * and write it back. onActivityResult clears or reloads page 1 after the upload, delete and manage
 * screens return.
 */
package com.zennotra.kindergarten;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAlbumInfoActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ClassAlbumInfoActivity";
	private static final String CACHE_KEY = "ClassAlbumInfo_cache";
	private int mAlbumId;
	private Context mContext;
	private PullToRefreshListView mListView;
	private ClassAlbumInfoAdapter mListAdapter;

	private TextView mEditTv;
	private TextView mImagesSumTv, mNoDataTipsTv;
	private EditText mTopAlbumDescEt;
	/**
	 * Total image count shown in the header as N + "张". It starts from the "count" extra, is
	 * replaced by album_info's image_count on each response, and drops by an entry's image count
	 * when the adapter reports a delete.
	 */
	private int mImagesSum;
	private String mAlbumTitle;
	private String mAlbumDesc;
	private int mClassId;
	private ImageView mTopIv;
	private String mAlbumCover;
	private int mRole_id;
	private View mBottomV;
	/**
	 * True only when the album header was added to the list (utype 2 or 3).
	 * updateSingleItemInListview uses it to choose the child offset.
	 */
	private boolean mIsTeacherFlag;
	/**
	 * Set by the refresh listeners so the page-1 success handler can tell a pull-down from other
	 * loads before showing the "no latest" toast.
	 */
	private boolean mIsPullDownRefresh;
	/**
	 * img_id of the first entry in the last page-1 network response, and -1 until one arrives. If
	 * a pull-down brings back the same first id, nothing new was posted.
	 */
	private int mLatestImgId;
	private int mAlbumType;

	public static final int REQUEST_CODE_UPLOAD_IMAGE_IN_AlbumInfo = 101;
	private static final int REQUEST_CODE_EDIT_ALBUM = 102;
	public static final int REQUEST_CODE_IMAGE_MRG = 10089;
	private String mNickname;
	/**
	 * The page-1 result most recently shown, whether from network or cache. The praise handler and
	 * the delete result edit its image list in place, and the praise handler saves it back to the
	 * cache. It stays null until a page-1 load completes.
	 */
	private ResultAlbumImage mResultAlbumImageInCache;

	/**
	 * Page of the last non-empty network response; a pull-up requests mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Taken from the response's is_continue. Once false, the next pull-up shows the "no more"
	 * footer instead of requesting.
	 */
	private boolean mHasNextPage = true;
	private String mUsername;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_album_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsTeacherFlag = false;
		mIsPullDownRefresh = false;
		mLatestImgId = -1;
		mAlbumType = getIntent().getIntExtra("key_album_type", 1);
		mAlbumId = getIntent().getIntExtra("key_album_id", 0);
		mClassId = getIntent().getIntExtra("class_id", 0);
		mRole_id = getIntent().getIntExtra("role_id", 0);
		try {
			// If "nickname" is absent, the JSONException is caught after mUsername is already set,
			// leaving mNickname null. An empty nickname falls back to the username.
			mUsername = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username");
			mNickname = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("nickname");
			if(Util.isNullOrNil(mNickname))
				mNickname = mUsername;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Must run before the listeners are set, because it assigns mNoDataTipsTv, mEditTv,
		// mTopAlbumDescEt and mImagesSumTv. resetSomeUI and the callbacks use these views even
		// when the header is never added to the list.
		View headerView = initHeaderView();

		mListView = (PullToRefreshListView) findViewById(R.id.class_album_listview);
		// BOTH allows pull-down and pull-up. It becomes PULL_FROM_START when the last page is
		// reached, and getData restores BOTH before any network load.
		mListView.setMode(Mode.BOTH);

		//老师及管理员显示头部和上传按钮
		if(Utilities.getUtypeInSchool(this) == 2 || Utilities.getUtypeInSchool(this) == 3)
		{
			mIsTeacherFlag = true;
			mListView.getRefreshableView().addHeaderView(headerView);
			setHeaderRightButton(0, R.drawable.publish_photo, new OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到上传图片页面
					Intent intent = new Intent(ClassAlbumInfoActivity.this, ClassAlbumUploadActivity.class);
					intent.putExtra("key_album_id", mAlbumId);
					intent.putExtra("key_album_title", mAlbumTitle);
					intent.putExtra("key_album_cover", mAlbumCover);
					intent.putExtra("class_id", mClassId);
					Log.i(TAG, "go publish_photo, classId=%s, albumId=%s", mClassId, mAlbumId);
					// The RESULT_OK reply is handled in onActivityResult, which reloads page 1
					// from the network.
					startActivityForResult(intent, REQUEST_CODE_UPLOAD_IMAGE_IN_AlbumInfo);
				}
			});
		}
		
		boolean isShowDelete = false;//显示删除按钮
		// Any utype other than 1 gets the delete button on entries.
		if(Utilities.getUtypeInSchool(this) != 1)
			isShowDelete = true;

		// The adapter is given the page-1 cache key for this album.
		mListAdapter = new ClassAlbumInfoAdapter(this, isShowDelete, CACHE_KEY + mAlbumId + "_" + 1, mAlbumType, mClassId, mRole_id);
		mListView.setAdapter(mListAdapter);

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = true;
				mNoDataTipsTv.setVisibility(View.GONE);
				// A pull-down always goes to the network for page 1, skipping the cache.
				getData(true, 1, false);
				
				// Leaves any description edit in progress: the button reverts to edit, the field
				// is disabled and the keyboard is hidden.
				resetSomeUI();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				Log.i(TAG, "onPullUpToRefresh");
				
				// Decides after 50 ms. With no next page, the refresh is ended, the footer is
				// added and pull-up is turned off. Because pull-up is then disabled, the footer is
				// added once per end of list.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mHasNextPage) {
							Utilities.showShortToast(ClassAlbumInfoActivity.this, R.string.class_album_is_last_page);
							mListView.onRefreshComplete();
							
							mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
				
				resetSomeUI();
			}
		});

		// firstLoadData
		if (mAlbumId > 0) {
			// The first load runs only for a positive album id, after 100 ms. It may use the
			// cached page and shows the loading progress.
			MyHandlerThread.postToMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					getData(false, 1, true);
				}
			}, 100);
		}

		//在相册中点赞
		mListAdapter.setPraiseHandler(new PraiseHandler() {
			@Override
			public void onPraiseListener(String flag, int like_id, int index, boolean isRefreshSingleItem) {
				// index is the adapter position of the liked or unliked entry.
				ResultAlbumImage.AlbumImage albumImage = mListAdapter.getDataSource().get(index);
				boolean isCacheDataReplaceFlag = false;
				// Only rows that came from the page-1 response are written back to the cache. Page
				// 1 is added to the adapter first; the row is looked up in the cached list by
				// identity, since a local delete can shift the adapter index.
				if (mResultAlbumImageInCache.getData().getImage_info().contains(albumImage))
					isCacheDataReplaceFlag = true;//操作对象在缓存数据中
				// Flag "2" adds the current user as a liker. Flag "4" removes the current user's
				// liker entry.
				if (flag.equals("2")) {
					ResultSchoolShareMsg.PraiseUser praiseUser = new ResultSchoolShareMsg.PraiseUser();
					praiseUser.setUser_name(mUsername);
					praiseUser.setNick_name(mNickname);


					// With no like list yet, a new one is built holding this like_id and the
					// current user as its only liker.
					if(albumImage.getLike_list() == null){
						ResultSchoolShareMsg.PraiseItem praiseItem = new ResultSchoolShareMsg.PraiseItem();
						praiseItem.setLike_id(like_id);

						List<ResultSchoolShareMsg.PraiseUser> likers = new ArrayList<>();
						likers.add(praiseUser);
						praiseItem.setLikers(likers);
						albumImage.setLike_list(praiseItem);
					}else{//里面有项目，所以我不需要在创建一个项目
						// When the row is not redrawn, only like_id is updated and the liker list
						// is left as it is.
						if(!isRefreshSingleItem)//不刷新时只更新like_id
							albumImage.getLike_list().setLike_id(like_id);
						else//刷新时加入点赞用户
						{
							List<ResultSchoolShareMsg.PraiseUser> list = albumImage.getLike_list().getLikers();
							if(list == null)//点赞列表为null，先new，再操作，避免空指针
								list = new ArrayList<>();
							list.add(praiseUser);
							// A like_id of 0 keeps the id already stored.
							if (like_id != 0) {
								albumImage.getLike_list().setLike_id(like_id);
							}
							albumImage.getLike_list().setLikers(list);
						}
					}
				} else if (flag.equals("4")) {
					// Removes the liker whose user_name equals mUsername, as found by
					// indexInPraiseInfo.
					albumImage.getLike_list().getLikers().remove(indexInPraiseInfo(albumImage));
				}
				
				if (isRefreshSingleItem)
					updateSingleItemInListview(index);
				
				if (isCacheDataReplaceFlag) 
				{
					// indexOf finds the entry's own position, so the set puts the edited object
					// back in place. The whole page-1 result is then stored again under the "_1"
					// key with a lifetime argument of 180.
					mResultAlbumImageInCache.getData().getImage_info().set(mResultAlbumImageInCache.getData().getImage_info().indexOf(albumImage), albumImage);
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mAlbumId + "_1", mResultAlbumImageInCache, 180);
				}
			}
		});

		mListAdapter.setListener(new ItemListener() {
			@Override
			public void onReceived(int position) {
				// The deleted item is still read at position here, so a data-source size above 1
				// is taken to mean other entries remain. Entries with no images leave the count
				// and the tip untouched.
				ResultAlbumImage.AlbumImage item = mListAdapter.getDataSource().get(position);
				if (null != item && !Util.isNullOrNil(item.getImages())) {
					mImagesSum = mImagesSum - item.getImage_count();
					
					if (mListAdapter.getDataSource().size() > 1) 
						mNoDataTipsTv.setVisibility(View.GONE);
					else
						mNoDataTipsTv.setVisibility(View.VISIBLE);
					
					mImagesSumTv.setText(mImagesSum + "张");
				}
			}

		});

	}

	/**重置编辑按钮，关闭键盘
	 */
	private void resetSomeUI()
	{
		// The edit button's text doubles as its state, so setting it back to edit makes the next
		// tap start editing again.
		mEditTv.setText(R.string.edit);
		mTopAlbumDescEt.clearFocus();
		mTopAlbumDescEt.setEnabled(false);

		// 隐藏软键盘  
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Below API 24 the keyboard is hidden through the focused window's token, with
		// HIDE_IMPLICIT_ONLY. From 24 on it is toggled, and only when isSoftShowing sees
		// it open.
		if (Build.VERSION.SDK_INT < 24) {// 7.0以下
			View focusView = getCurrentFocus();
			if (focusView != null)
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else if (isSoftShowing())
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 判断软键盘是否显示
	 */
	private boolean isSoftShowing() {
		//获取当前屏幕的高度
		int screenHeight = getWindow().getDecorView().getHeight();

		//获取当前界面可用屏幕的高度
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		//获取当前可用屏幕底部的y坐标
		int visibleBottom = rect.bottom;

		//扣除底部navigation bar后剩余的被遮挡高度
		int navigationHeight =  screenHeight - visibleBottom - getSoftButtonsBarHeight();

		if (navigationHeight == 0)//没有被遮挡的高度，说明软键盘未显示
			return false;
		else
			return true;
	}

	/**
	 * 底部虚拟按键栏的高度
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private int getSoftButtonsBarHeight() {
		// getMetrics reports the usable height and getRealMetrics the full display height, and the
		// difference is the button bar. For example, 2340 real minus 2214 usable gives 126. It
		// returns 0 when the real height is not larger.
		DisplayMetrics metrics = new DisplayMetrics();
		//这个方法获取可能不是真实屏幕的高度
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		//获取当前屏幕的可用高度
		int usableHeight = metrics.heightPixels;
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		//获取当前屏幕的真实高度
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight)
			return realHeight - usableHeight;
		else
			return 0;
	}

	// 刷新当前项目
	private void updateSingleItemInListview(int index) {
		int firstVisiblePosi = mListView.getRefreshableView().getFirstVisiblePosition();
		int lastVisiblePosi = mListView.getRefreshableView().getLastVisiblePosition();
		View needUpdateItemView = null;
		if (mIsTeacherFlag) {
			// List positions include header rows, so the child index adds 2 when the album header
			// is present and 1 otherwise. For example, for a teacher with first visible position
			// 3, index 5 maps to getChildAt(4).
			if (index >= (firstVisiblePosi - 2) && index < lastVisiblePosi)
				needUpdateItemView = mListView.getRefreshableView().getChildAt(index - firstVisiblePosi + 2);
		} else {
			if (index >= (firstVisiblePosi - 1) && index < lastVisiblePosi)
				needUpdateItemView = mListView.getRefreshableView().getChildAt(index - firstVisiblePosi + 1);
		}
		// The returned view is not used; the update relies on getView rebinding the passed view.
		// Outside the visible range the view stays null.
		mListAdapter.getView(index, needUpdateItemView, ((ViewGroup)mListView.getRefreshableView()));
	}

	private int indexInPraiseInfo(ResultAlbumImage.AlbumImage parentItem) {
		// Returns -1 without a username, without the item or without a like list.
		if (Util.isNullOrNil(mUsername) || parentItem == null || parentItem.getLike_list() == null)
			return -1;
		int index = -1;
		for (int i = 0; i < parentItem.getLike_list().getLikers().size(); i++) {
			ResultSchoolShareMsg.PraiseUser item = parentItem
					.getLike_list().getLikers().get(i);
			// A null user_name is compared as an empty string. Only the first match is returned,
			// and -1 means no match.
			if (Util.nullAsNil(item.getUser_name()).equals(mUsername)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void getData(final boolean isRefresh, final int dataPage, boolean showLoadingProgress) {
		ResultAlbumImage resultAlbumImage = null;
		try {
			// Any exception while reading the cache is swallowed and treated as a miss.
			resultAlbumImage = (ResultAlbumImage) ApplicationHolder
					.getInstance().getACache()
					.getAsObject(CACHE_KEY + mAlbumId + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A network request is made when a refresh is forced, nothing is cached for this page, or
		// the cached result has no data.
		if (isRefresh || resultAlbumImage == null || resultAlbumImage.getData() == null) {
			Log.i(TAG, "getData from net, albumId = %s ", mAlbumId);
			if (showLoadingProgress) {
				showCancelableLoadingProgress();
			}

			// A pending reload re-enables pull-up, so the "no more" footer is removed and BOTH is
			// restored before the request.
			if (mListView.getMode() == Mode.PULL_FROM_START) {
				if (null != mBottomV) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(Mode.BOTH);
			}

			API.getAlbumImages(Utilities.getUtypeInSchool(this.getApplicationContext()), mAlbumId, 0, dataPage, new CallBack<ResultAlbumImage>() {
				@Override
				public void prepare(String url, AjaxParams params) {
				}

				@Override
				public void success(final ResultAlbumImage t) {
					if (null != t && null != t.getData()) {
						Log.i(TAG, "getAlbumImages success");
						// Only a non-empty page moves mCurrentPage. After an empty page, the next
						// pull-up asks for the same page again.
						if (t.getData().getImage_info().size() > 0) {
							mCurrentPage = t.getPage();
						}
						updateUIByData(t, dataPage);
						// Only page 1 is cached. The same object becomes mResultAlbumImageInCache,
						// so later praise edits change what was stored.
						if (null != t.getData().getImage_info() && dataPage == 1) {
							Log.i(TAG, "save cache " + CACHE_KEY + mAlbumId + "_" + dataPage);
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mAlbumId + "_" + dataPage, t, 180);
							mResultAlbumImageInCache = t;

							if (t.getData().getImage_info().size() != 0) {
								// On a pull-down, an unchanged first img_id means nothing new
								// arrived, so the no-latest toast is shown.
								if (mIsPullDownRefresh && mLatestImgId == t
										.getData().getImage_info().get(0).getImg_id()) {
									Utilities.showShortToast(mContext, R.string.no_latest_message);
								}
								mLatestImgId = t
										.getData().getImage_info().get(0).getImg_id();
							}
						}
					} else {
						Log.i(TAG, "getAlbumImages success, but data null");
					}
				}

				@Override
				public void failure(int errorNo, AppException e) {
					Log.e(TAG, "getAlbumImages failure");
				}

				@Override
				public void end() {
					// Stops the pull animation and dismisses the loading progress started above.
					mListView.onRefreshComplete();
					dismissLoadingProgress();
				}
			});
		} else {
			Log.i(TAG, "getData hit cache, albumId = %s", mAlbumId);
			// The cache path makes no request and does not end a running refresh. Pull-down and
			// pull-up always pass isRefresh true, so only the first load and the delete reload can
			// land here.
			updateUIByData(resultAlbumImage, dataPage);
			if (dataPage == 1)
				mResultAlbumImageInCache = resultAlbumImage;
		}
	}

	/**
	 * Fills the header from the intent extras. The first response overrides these values through
	 * updateUIByData.
	 */
	private View initHeaderView() {
		mAlbumTitle = getIntent().getStringExtra("key_album_title");
		mAlbumDesc = getIntent().getStringExtra("key_album_desc");
		mNoDataTipsTv = (TextView) findViewById(R.id.no_data_tips_tv);

		// Utype 1 gets a different empty-album tip text.
		if (Utilities.getUtypeInSchool(mContext) == 1)
			mNoDataTipsTv.setText(R.string.no_album_info);

		mAlbumCover = getIntent().getStringExtra("key_album_cover");
		View headerView = getLayoutInflater().inflate(R.layout.class_album_info_header, null);
		mTopIv = (ImageView) headerView.findViewById(R.id.class_album_header_iv);
		mTopAlbumDescEt = (EditText) headerView.findViewById(R.id.class_album_header_desc_et);

		mImagesSumTv = (TextView) headerView.findViewById(R.id.class_album_header_sum_tv);
		mImagesSum = getIntent().getIntExtra("count", 0);
		mImagesSumTv.setText(mImagesSum + "张");
		mEditTv = (TextView) headerView.findViewById(R.id.class_album_header_edit_tv);

		if (!Util.isNullOrNil(mAlbumCover))
			ImageLoader.getInstance().displayImage(mAlbumCover, mTopIv, Utilities.getOptions());

		mTopAlbumDescEt.setText(Util.nullAsNil(mAlbumDesc));
		setHeaderTitle(mAlbumTitle);
		mEditTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text decides the action: "edit" enables the field and shows the
				// keyboard, "save" submits the description.
				if (mEditTv.getText().toString().equals(mContext.getResources().getString(R.string.edit))) {
					mEditTv.setText(R.string.save);
					mTopAlbumDescEt.setEnabled(true);
					mTopAlbumDescEt.requestFocus();
					mTopAlbumDescEt.setFocusable(true);
					mTopAlbumDescEt.setSelection(mTopAlbumDescEt.getText().toString().length());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (Build.VERSION.SDK_INT < 24)// 7.0以下
						imm.showSoftInput(mTopAlbumDescEt, InputMethodManager.HIDE_IMPLICIT_ONLY);
					else if (!isSoftShowing())
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
				} else if (mEditTv.getText().toString().equals(mContext.getResources().getString(R.string.save))) {
					// An unchanged description only shows the success toast and leaves edit mode,
					// without calling the API.
					if (mTopAlbumDescEt.getText().toString().equals(Util.nullAsNil(mAlbumDesc))) {
						Utilities.showShortToast(mContext, R.string.modify_success);
						resetSomeUI();
					} else {
						showCancelableLoadingProgress();
						API.updateAlbum(Utilities.getUtypeInSchool(mContext), mAlbumId, mAlbumTitle, mTopAlbumDescEt
								.getText().toString(), new CallBack<ResultAlbumSingle>() {
							@Override
							public void prepare(String url, AjaxParams params) {
							}

							@Override
							public void success(
									final ResultAlbumSingle t) {
								Log.i(TAG, "update Album success");
								if (null != t && null != t.getData()) {
									Utilities.showShortToast(mContext, R.string.modify_success);
									mAlbumDesc = mTopAlbumDescEt.getText().toString();
									try {
										// Patches album_desc in the cached page 1 so a later cache
										// hit shows the new text. A missing cache entry throws and
										// is caught, leaving the cache unchanged.
										ResultAlbumImage cacheObject = (ResultAlbumImage) ApplicationHolder
												.getInstance().getACache().getAsObject(CACHE_KEY + mAlbumId + "_" + 1);
										cacheObject.getData().getAlbum_info().setAlbum_desc(mTopAlbumDescEt.getText().toString());
										ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mAlbumId + "_" + 1, cacheObject, 180);
									} catch (Exception e) {
										e.printStackTrace();
									}
									resetSomeUI();
								} else {
									Utilities.showShortToast(mContext, R.string.return_data_exception);
								}
							}

							@Override
							public void failure(int errorNo,
									AppException e) {
								Log.i(TAG, "update Album fail" + e.getErrorMessage());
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
		});
		return headerView;
	}

	private void updateUIByData(ResultAlbumImage t, int dataPage) {
		if (null != t && null != t.getData()) {
			// The page-1 path runs when either the response page or the requested page is 1. It
			// clears the adapter and refreshes the header.
			if (t.getPage() == 1 || dataPage == 1) {// 刷新
				ResultAlbumSingle.Album albumTitleAndDesc = t.getData().getAlbum_info();
				mListAdapter.clear();
				if (null != albumTitleAndDesc) {
					mAlbumTitle = albumTitleAndDesc.getTitle();
					mAlbumDesc = albumTitleAndDesc.getAlbum_desc();
					mClassId = albumTitleAndDesc.getClass_id();
					mAlbumCover = albumTitleAndDesc.getThumb();
					mAlbumTitle = albumTitleAndDesc.getTitle();
					setHeaderTitle(mAlbumTitle);
					
					if (t.getData().getImage_info().size() > 0)
						mNoDataTipsTv.setVisibility(View.GONE);
					else
						mNoDataTipsTv.setVisibility(View.VISIBLE);

					if (!Util.isNullOrNil(albumTitleAndDesc.getThumb()))
						ImageLoader.getInstance().displayImage(albumTitleAndDesc.getThumb(), mTopIv, Utilities.getOptions());
					mTopAlbumDescEt.setText(Util.nullAsNil(albumTitleAndDesc.getAlbum_desc()));
					// is_continue 1 allows another pull-up, and any other value marks this as the
					// last page.
					if (t.getIs_continue() == 1)
						mHasNextPage = true;
					else
						mHasNextPage = false;
				} else {
					// Without album_info, page 1 still clears the list and shows the tip, and
					// mHasNextPage keeps its old value.
					mNoDataTipsTv.setVisibility(View.VISIBLE);
				}
			} else {
				// Later pages only ever clear mHasNextPage. For example, if page 3 returns
				// is_continue 0, its entries are appended and the next pull-up adds the "no more"
				// footer.
				if (t.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			mListAdapter.addData(t.getData().getImage_info());
			// Any page that carries album_info resets the header total.
			if (t.getData().getAlbum_info() != null) {
				mImagesSum = t.getData().getAlbum_info().getImage_count();
				mImagesSumTv.setText(mImagesSum + "张");
			}

		} else {
			Log.e(TAG, "updateUIByData() data is null");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply without an Intent is ignored, even with RESULT_OK.
		if (null == data)
			return;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_UPLOAD_IMAGE_IN_AlbumInfo) {
				// After an upload, page 1 is reloaded from the network after 100 ms and the list
				// scrolls to the top.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						getData(true, 1, false);
						mListView.getRefreshableView().setSelection(0);
					}
				}, 100);
			}

			if (requestCode == REQUEST_CODE_EDIT_ALBUM) {
				setHeaderTitle(data.getStringExtra("key_album_title"));
				mTopAlbumDescEt.setText(data.getStringExtra("key_album_desc"));
				ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumId);
			}

			// Request 1000 reports a deleted entry. With a position, the entry is removed from the
			// adapter and, matched by equality, from the page-1 result, and the cached page 1 is
			// dropped. Without a position, the cache is dropped and page 1 reloaded, which then
			// must use the network.
			if (requestCode == 1000) {//删除图片
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					Object removedItem = mListAdapter.getDataSource().remove(position);
					if (mResultAlbumImageInCache != null && mResultAlbumImageInCache.getData() != null
							&& mResultAlbumImageInCache.getData().getImage_info() != null)
						mResultAlbumImageInCache.getData().getImage_info().remove(removedItem);
					mListAdapter.notifyDataSetChanged();
					ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumId  + "_" + 1);
				} else {
					ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumId  + "_" + 1);
					getData(false, 1, true);
				}
			}

			if (requestCode == REQUEST_CODE_EDIT_ALBUM) {
				setHeaderTitle(data.getStringExtra("key_album_title"));
				mTopAlbumDescEt.setText(data.getStringExtra("key_album_desc"));
				ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumId);
			}
			// Request 999 only drops the cached page 1; the list on screen is kept.
			if (requestCode == 999) {//清除第一页缓存
				ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mAlbumId  + "_" + 1);
			}
			// Returning from the image manager reloads page 1 from the network with progress and
			// scrolls to the top.
			if (requestCode == REQUEST_CODE_IMAGE_MRG) {
				getData(true, 1, true);
				mListView.getRefreshableView().setSelection(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set on the adapter in onCreate. onReceived gets the adapter position of the entry whose
	 * images were deleted.
	 */
	public  interface ItemListener {
		/**
		 * 当子项目删除图片时回调
		 */
		void onReceived(int index);
	}
}
