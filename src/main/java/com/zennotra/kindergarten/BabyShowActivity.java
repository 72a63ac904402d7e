/*
 * Shows a two-column, pull-to-refresh grid of picture posts from three sub-forums, one per radio
 * tab, and starts photo posting. Each tab button's view tag holds the page last requested for that
 * tab, and mDatas keeps one post list per tab, so switching tabs refills the shared adapter
 * without a reload. getSubForumDataWithPic takes page 1 from a 180-second cache or asks
 * ForumBusiness, and refreshDataByJson merges the reply into the tab's list and the adapter.
 * onActivityResult resizes captured or picked photos, uploads them and opens BabyShowPostActivity
 * with the returned aid.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝秀
 * 
 */
public class BabyShowActivity extends NewBaseActivity {
	private final static String TAG = "childedu.BabyShowActivity";

	private static final int CACHE_EXPIRER = 180;// 缓存时间：秒
	private static final String CACHE_KEY = "BabyShowActivity_cache";// 缓存标识
	private String mCacheKey;// 缓存实际标识（+sub forum ID）

	private PullToRefreshGridView mGridView;
	private RadioGroup mRadioGroup;
	private Button mBabyShowPostBtn;
	private BabyShowListAdapter mPostListAdapter;
	/**
	 * One list per tab, indexed like getTab. initView adds exactly three, so the number of tabs in
	 * the layout and the 0..2 fid mapping must stay in step with it.
	 */
	private List<ArrayList<ThreadData>> mDatas = new ArrayList<ArrayList<ThreadData>>();
	
	/**
	 * Created lazily on first use, in getSubForumDataWithPic or onActivityResult.
	 */
	private ForumBusiness mForumBusiness;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public int getContainerLayout() {
		return R.layout.activity_baby_show;
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		mDatas.add(new ArrayList<ThreadData>());
		mDatas.add(new ArrayList<ThreadData>());
		mDatas.add(new ArrayList<ThreadData>());
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mGridView = (PullToRefreshGridView) findViewById(R.id.baby_show_gridview);
		
		// 设置每行数目
		mGridView.getRefreshableView().setNumColumns(2);

		// BOTH lets the grid be pulled down to reload page 1 and pulled up to load the next page.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);

		mPostListAdapter = new BabyShowListAdapter(BabyShowActivity.this);
		mGridView.setAdapter(mPostListAdapter);

		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				final int index = getTab();
				Log.i(TAG, "onPullDownToRefresh %s", index);
				// Pull-down resets the tab's page tag to 1 and forces a network fetch, so the
				// cache is skipped and refreshDataByJson replaces the tab's list.
				mRadioGroup.getChildAt(index).setTag(1);
				getSubForumDataWithPic(index, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.i(TAG, "onPullUpToRefresh");
				final int index = getTab();
				// Pull-up advances the tag before fetching, e.g. from 2 to 3; if the fetch fails,
				// the error callbacks step it back.
				int page = (Integer) mRadioGroup.getChildAt(index).getTag();
		        mRadioGroup.getChildAt(index).setTag(page + 1);
				getSubForumDataWithPic(index, true);
			}
		});
		
		setHeaderTitle(R.string.kindergarten_baby_show);
		setHeaderRightButton(0, R.drawable.ic_camera, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BabyShowActivity.this, BabyShowPostActivity.class);
				intent.putExtra("key_cache_key", CACHE_KEY);
				startActivity(intent);
			}
		});
		
		// Every tab starts at page 1. The Integer casts on getTag elsewhere rely on this tag
		// having been set.
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
	        mRadioGroup.getChildAt(i).setTag(1);
		}
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
					int index = getTab();
					Log.i(TAG, "onCheckedChanged %s", index);
					// The same adapter is reattached and refilled from the new tab's saved list.
					// Only an empty list triggers a fetch, and that fetch is non-forced, so page 1
					// may come from the cache.
					mGridView.setAdapter(mPostListAdapter);
					mPostListAdapter.clear();
					mPostListAdapter.addData(mDatas.get(index));
					if(mDatas.get(index).size() == 0) {//为空，则去获取数据
						getSubForumDataWithPic(index, false);
					}
			  }
		});
		
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// Checking the first button fires the listener above and so loads tab 0; the check
				// is posted to the main thread rather than run inline.
				RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
				rb.setChecked(true);
			}
		});
	}

	public void goPost() {
		// Without a login, only the registration broadcast is sent; with one, ForumNewPostActivity
		// opens with this class's TAG as the "from" extra.
		if (!Utilities.getLoginStatus(this)) {
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
		} else if (Utilities.getLoginStatus(this)) {
			Intent i = new Intent(this, ForumNewPostActivity.class);
			i.putExtra("from", TAG);
			startActivity(i);
		} else {
			Utilities
					.showShortToast(this, getString(R.string.need_login_first));
			startActivity(new Intent(this, LoginRegActivity.class));
		}
	}

	private int getTab() {
		// Returns the position of the checked button among the group's children, or -1 when none
		// matches.
		int index = -1;
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			if (mRadioGroup.getCheckedRadioButtonId() == mRadioGroup
					.getChildAt(i).getId()) {
				index = i;
			}
		}
		return index;
	}

	private void getSubForumDataWithPic(final int index, final boolean forceRefresh) {
		PluginUtil.mobclickAgentEvent(this, "click_mylike_button");
		
		// The page to request is read from the tab's tag, which the refresh listeners may already
		// have changed.
		final int page = (Integer) mRadioGroup.getChildAt(index).getTag();
		
		if(mForumBusiness == null){
			mForumBusiness = new ForumBusiness(this);
		}
		
		// Tabs 0, 1 and 2 map to fid "226", "227" and "228"; "225" stays only for any other index.
		// The cache key is CACHE_KEY plus fid, so each tab caches on its own.
		String fid = "225";
		if(index == 0){
			fid = "226";
		} else if(index == 1){
			fid = "227";
		} else if(index == 2){
			fid = "228";
		}
		final String forump_id = fid;
		mCacheKey = CACHE_KEY + fid;
		// Captured as a final local because another tab's request can overwrite mCacheKey before
		// this callback runs.
		final String cacheKey = mCacheKey;
		
		JSONObject jsonCache = null;
		try {
			jsonCache = ApplicationHolder.getInstance().getACache().getAsJSONObject(mCacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache is used only for a non-forced page-1 load. Its JSON goes through the same
		// refreshDataByJson path as a network reply.
		if (jsonCache != null && page == 1 && !forceRefresh) {
			Log.i(TAG, "getSubForumDataWithPic hit cache");
			dismissLoadingProgress();
			mGridView.onRefreshComplete();
			refreshDataByJson(jsonCache, page, index, mCacheKey);
		} else {
			Log.i(TAG, "getSubForumDataWithPic %s, %s", index, forceRefresh);
			// Pull gestures pass forceRefresh true, so the cancelable progress dialog appears only
			// for loads started by a tab switch.
			if (!forceRefresh) {
				showCancelableLoadingProgress();
			}
			MyHandlerThread.postToMainThreadDelayed(new Runnable() {
				
				@Override
				public void run() {
					mForumBusiness.getSubForumDataWithPic(forump_id, "lastpost", page, true, new DataResponseCallBack() {
						@Override
						public void onSuccess(JSONObject json) {
							dismissLoadingProgress();
							mGridView.onRefreshComplete();
							refreshDataByJson(json, page, index, cacheKey);
							
							MyHandlerThread.postToMainThreadDelayed(new Runnable() {
								@Override
								public void run() {
									// Scrolls to the first item of the page just loaded, taking
									// ten items per page: page 3 gives (3 - 1) * 10 + 1 = 21, and
									// page 1 gives 1.
									int itemCountPerPage = 10;
		            				int scrollPos = ((page - 1) * itemCountPerPage) + 1;
		            				if(scrollPos < 0){
		            					scrollPos = 0;
		            				}
		            				Log.i("childedu.DataResponseCallBack", "page = %s, scrollPos=%s", page, scrollPos);
		            			   mGridView.getRefreshableView().smoothScrollToPosition(scrollPos);
								}
							}, 200);
						}
	
						@Override
						public void onNetworkError(Context context) {
							dismissLoadingProgress();
							mGridView.onRefreshComplete();
							// On failure, the tag rolls back one page so the next pull-up asks for
							// the same page again; page 1 is left as it is.
							if (page > 1) {
								mRadioGroup.getChildAt(index).setTag(page - 1);
							}
						}
	
						@Override
						public void onServerError(Context context, JSONObject json) {
							dismissLoadingProgress();
							mGridView.onRefreshComplete();
							if (page > 1) {
								mRadioGroup.getChildAt(index).setTag(page - 1);
							}
						}
					});
				}
			}, 50);
		}
	}

	private void refreshDataByJson(JSONObject json, int page, int index, String cacheKey) {
		try {
			Log.i(TAG, "refreshDataByJson");
			JSONObject inf = json.getJSONObject("inf");
			// Page 1 replaces the tab's data and later pages append to it. The adapter changes
			// only if the tab is still checked, since the reply may arrive after a tab switch;
			// mDatas is updated either way.
			if(page == 1){
				if (index == getTab()) {
					mPostListAdapter.clear();
				}
				mDatas.get(index).clear();
			}
			List<ThreadData> data = JSON.parseArray(inf.getJSONArray("threadlist").toString(), ThreadData.class);
			if (index == getTab()) {
				mPostListAdapter.addData(data);
			}
			mDatas.get(index).addAll(data);
			// Stores the page that actually loaded, which also covers the cache path.
			mRadioGroup.getChildAt(index).setTag(page); //将当前的page保存到tag
			// Only page 1 is cached, for CACHE_EXPIRER seconds; loading any later page drops the
			// cached entry for that fid.
			if (page > 1) {
				// 去掉缓存
				ApplicationHolder.getInstance().getACache().remove(cacheKey);
			} else {
				ApplicationHolder.getInstance().getACache().put(cacheKey, json, CACHE_EXPIRER);
			}
		} catch (JSONException e) {
			// A reply without "inf" or "threadlist" is logged here, and the lists keep what was
			// added before the failing step.
			e.printStackTrace();
		}
	}

	/**
	 * 获取图片api
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult " + requestCode + "," + resultCode + ","
				+ data);
		// 获取图片路径
		if (resultCode == RESULT_OK) {
			// Only request code 3 is handled. The "avatar" extra picks mode 4, with one path in
			// "img_path", or mode 5, with a list of paths under the same key.
			switch (requestCode) {
			case 3: {
				Log.i(TAG, "photo");
				
				Uri originalUri = data.getData();
				Log.e(TAG, "pick photo originalUri=" + originalUri);
				int mode = data.getIntExtra("avatar", 0);
				
				String outputPicPath, picPath = null;
				
				// 判断SDCARD挂载状态  
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
					// Output goes to 61learn/upload_images under the app files dir when external
					// storage is not mounted, and under the external storage root otherwise; the
					// directory is created if missing.
					String mPath=getFilesDir().getAbsolutePath();
					File mFileDir = new File(mPath, "/61learn/upload_images");         
					if(!mFileDir.exists()){  
						mFileDir.mkdirs();         
					}  
					outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
				} else { // 如果SD卡存在  
					String mSdcardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
					File mFileDir = new File(mSdcardPath, "/61learn/upload_images");
					if (!mFileDir.exists()) {
						mFileDir.mkdirs();// 生成路径
					}
					outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
				}
				
				if (mode == 4) {
					picPath = data.getExtras().getString("img_path");
					Log.e(TAG, "mode == CAMERA，picPath：" + picPath);
					// The captured image is resized into outputPicPath with the 700 and 1050
					// arguments; a null result ends the method with nothing uploaded.
					Bitmap bitmap = Utilities.createBitmapFile(picPath, outputPicPath, 700, 1050);
					Log.e(TAG, "outputPicPath ：" + outputPicPath);
					if (bitmap == null) {
						Log.e(TAG, "outputPic bitmap null");
						return;
					} else {
						if (mForumBusiness == null) {
							mForumBusiness = new ForumBusiness(this);
						}
						
						// On success, the reply's inf.aid and the local path go to
						// BabyShowPostActivity; a reply without aid shows a failure toast instead.
						mForumBusiness.uploadGalleryFile(
								outputPicPath,
								new DataResponseCallBack() {
									
									@Override
									public void onSuccess(JSONObject json) {
										try {
											dismissLoadingProgress();
											JSONObject inf = json.getJSONObject("inf");
											if (inf.has("aid")) {
												String aid = inf.getString("aid");
												Log.i("childedu.DataResponseCallBack", "photo2");
												Intent intent = new Intent(BabyShowActivity.this,
														BabyShowPostActivity.class);
												intent.putExtra("outputPicPath", outputPicPath);
												intent.putExtra("aid", aid);
												intent.putExtra("key_cache_key", CACHE_KEY);
												startActivity(intent);
											} else {
												Utilities.showShortToast(BabyShowActivity.this, getString(R.string.pic_upload_failure));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onNetworkError(Context context) {
										Utilities.showShortToast(context, context.getString(R.string.error_network));
										Log.e("childedu.DataResponseCallBack", context.getString(R.string.error_network));
									}
								}); 
					}
				} else if (mode == 5) {
					data.getExtras(); 
					ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
					Log.e(TAG, "mode == GALLERY，picPath：" + picPath);
					
					// Each picked image is written to outputPicPath with its index appended, e.g.
					// upload_pic.jpg0, upload_pic.jpg1. Only files whose bitmap came back non-null
					// are kept, and bitmap holds the last such one, so the upload runs only if at
					// least one image succeeded.
					final ArrayList<String> outputPicPahts = new ArrayList<String>();
					Bitmap bitmap = null;
					for (int i = 0; i < picPaths.size(); i++) {
						Bitmap picBitmap = Utilities.createBitmapFile(picPaths.get(i), outputPicPath + i, 700, 1050);
						if (picBitmap != null) {
							outputPicPahts.add(outputPicPath + i);
							bitmap = picBitmap;
						}
					}
					Log.e(TAG, "outputPicPath ：" + outputPicPath);
					if (bitmap != null) {
						if (mForumBusiness == null) {
							mForumBusiness = new ForumBusiness(this);
						}
						
						mForumBusiness.uploadGalleryFiles(
								outputPicPahts,
								new DataResponseCallBack() {
									
									@Override
									public void onSuccess(JSONObject json) {
										try {
											dismissLoadingProgress();
											JSONObject inf = json.getJSONObject("inf");
											if (inf.has("aid")) {
												String aid = inf.getString("aid");
												Log.i("childedu.DataResponseCallBack", "photo2");
												Intent intent = new Intent(BabyShowActivity.this,
														BabyShowPostActivity.class);
												intent.putExtra("photo", true);
												intent.putStringArrayListExtra("outputPicPath", outputPicPahts);
												// "count" is sent as the number of kept files plus
												// one.
												intent.putExtra("count", outputPicPahts.size()+1);
												intent.putExtra("aid", aid);
												intent.putExtra("key_cache_key", CACHE_KEY);
												startActivity(intent);
											} else {
												Utilities.showShortToast(BabyShowActivity.this, getString(R.string.pic_upload_failure));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
									
									@Override
									public void onNetworkError(Context context) {
										Utilities.showShortToast(
												context,
												context.getString(R.string.error_network));
										Log.e("childedu.DataResponseCallBack", context.getString(R.string.error_network));
										
									}
									
								}); 
					}
				}
			}
			break;
		default:
			break;
			}
		}
	}

	@Override
	public void goBack(View view) {
		// Clears the shared static Bimp.tempSelectBitmap list, when present, before closing.
		if (Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}
		finish();
	}
}
