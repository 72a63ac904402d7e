/*
 * Home tab fragment. init builds a four-column grid of function tiles and a list of class
 * messages, and fills both first from the ACache copies of the last answers. It then asks the
 * server for fresh lists and for the daily-sync VIP info. Answers that succeed are cached again
 * and shown, and the class messages also set the red dot of tab 0. A receiver registered in init
 * and removed in onDestroy turns tile broadcasts into screens, checking permissions first for two
 * of them, and its "fresh" action reloads both lists.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClassMsg;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultHealthyData;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.api.callback.ICallBack;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 首页: the school's functions as a grid (ParentFunctionAdapter) and the class messages as a list
 * (IndexFragmentAdapter). The tiles of both send broadcasts for the screens that this fragment
 * opens.
 */
public class IndexFragment extends BaseFragment {

	private static final String TAG = "childedu.IndexFragment";

	/**
	 * Keys under which the last successful function and class message answers are kept in the
	 * ACache, read back by showCache at start.
	 */
	private static final String CACHE_KEY_FUNCTION = "cache_key_index_function";
	private static final String CACHE_KEY_CLASS_MSG = "cache_key_index_class_msg";

	private TextView mTitleTv;
	private RecyclerView mFunctionRv;
	private ListView mClassMsgLv;
	private ParentFunctionAdapter mFunctionAdapter;
	private IndexFragmentAdapter mClassMsgAdapter;

	/**
	 * init passes this value to both adapters, so it has to be set before init; showClassMsg reads
	 * the field at each answer.
	 */
	private RedDotListener mRedDotListener;
	/**
	 * Receives the VIP info that loadVipInfo parses; while null, the info is only stored in
	 * ConstantInfo.
	 */
	private KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface;
	/**
	 * Set by the home page; it makes the next onResume reload the class messages once.
	 */
	private boolean mIsFromNotification = false;
	/**
	 * Registered on the activity in init and unregistered in onDestroy.
	 */
	private IndexBroadcastReceiver mReceiver;

	/**
	 * Loads the permission info of a teacher or head before a tile opens its screen.
	 */
	public interface IGetPermission {
		void getPermissionInfo(boolean needUpdate, boolean showLoadingDlg, ICallBack callback);
	}

	/**
	 * Answer of a seller (kindergarten) lookup by invite code.
	 */
	public interface SimpleCallback {
		void callback(String sellerId, String kindergartenName, String className);
	}

	/**
	 * Both adapters and openAfterPermission go through this. Outside a
	 * KindergartenHomepageActivity it does nothing, so the request's callback does not run.
	 */
	private IGetPermission mGetPermission = new IGetPermission() {
		@Override
		public void getPermissionInfo(boolean needUpdate, boolean showLoadingDlg, ICallBack callback) {
			if (mActivity instanceof KindergartenHomepageActivity) {
				((KindergartenHomepageActivity) mActivity).loadPermissionInfo(needUpdate, showLoadingDlg, callback);
			}
		}
	};

	public void setmRedDotListener(RedDotListener mRedDotListener) {
		this.mRedDotListener = mRedDotListener;
	}

	public void setmMsgTransInterface(KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface) {
		this.mMsgTransInterface = mMsgTransInterface;
	}

	public void setIsFromNotification(boolean isFromNotification) {
		mIsFromNotification = isFromNotification;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_index;
	}

	@Override
	public void init() {
		mTitleTv = (TextView) mRootView.findViewById(R.id.index_fragment_title_tv);
		mTitleTv.setText(R.string.kindergarten_app_name);

		mFunctionRv = (RecyclerView) mRootView.findViewById(R.id.index_fragment_function_rv);
		// Four tiles per row.
		mFunctionRv.setLayoutManager(new GridLayoutManager(mActivity, 4));
		mFunctionAdapter = new ParentFunctionAdapter(mActivity, mGetPermission);
		mFunctionAdapter.setmRedDotListener(mRedDotListener);
		mFunctionRv.setAdapter(mFunctionAdapter);

		mClassMsgLv = (ListView) mRootView.findViewById(R.id.index_fragment_class_msg_lv);
		mClassMsgAdapter = new IndexFragmentAdapter(mActivity, mGetPermission, true);
		mClassMsgAdapter.setmRedDotListener(mRedDotListener);
		mClassMsgLv.setAdapter(mClassMsgAdapter);

		// Only these actions reach onReceive.
		mReceiver = new IndexBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Index_header_clock_punch");
		filter.addAction("index_class_circle");
		filter.addAction("index_class_photo");
		filter.addAction("index_child_article");
		filter.addAction("fresh");
		mActivity.registerReceiver(mReceiver, filter);

		// The cache goes first so the screen has content while the requests run; the server
		// answers fill the lists afterwards.
		showCache();
		loadFunctions();
		loadClassMsg();
		loadVipInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opened again from a notification: the counts may have changed.
		if (mIsFromNotification && mClassMsgAdapter != null) {
			// The flag is cleared first so later resumes do not reload. The adapter check skips a
			// resume that comes before init.
			mIsFromNotification = false;
			loadClassMsg();
		}
	}

	@Override
	public void onDestroy() {
		// The null check and reset make a second onDestroy harmless, since unregistering a
		// receiver that is not registered throws.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	private void showCache() {
		// A failure reading or casting a cached object is printed and skips the rest of the cache;
		// the requests still run.
		try {
			ResultClassMsg functions = (ResultClassMsg) ApplicationHolder.getInstance().getACache()
					.getAsObject(CACHE_KEY_FUNCTION);
			if (functions != null && functions.getData() != null) {
				// The adapter gets a new list holding the cached entries rather than the cached
				// object's own list.
				mFunctionAdapter.addData(new ArrayList<ResultClassMsg.ClassMsg>(functions.getData()));
			}
			ResultClassMsg classMsg = (ResultClassMsg) ApplicationHolder.getInstance().getACache()
					.getAsObject(CACHE_KEY_CLASS_MSG);
			if (classMsg != null && classMsg.getData() != null) {
				// clear, addData and notifyDataSetChanged run in this order so the list shows only
				// the cached messages.
				mClassMsgAdapter.clear();
				mClassMsgAdapter.addData(classMsg.getData());
				mClassMsgAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFunctions() {
		API.kindergartenGetParentHomePagerFunctionInfo(new CallBack<ResultClassMsg>() {

			@Override
			public void prepare(String url, AjaxParams ajaxParams) {
			}

			@Override
			public void success(ResultClassMsg t) {
				// isAdded() drops answers that arrive once the fragment is no longer added to its
				// activity.
				if (t != null && t.getData() != null && isAdded()) {
					Log.i(TAG, "loadFunctions success, %s functions", t.getData().size());
					mFunctionAdapter.addData(new ArrayList<ResultClassMsg.ClassMsg>(t.getData()));
					// The whole answer is cached for showCache at the next start.
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY_FUNCTION, t);
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "loadFunctions failure %s", e.getErrorMessage());
			}

			@Override
			public void end() {
			}
		});
	}

	private void loadClassMsg() {
		API.getClassMsg(new CallBack<ResultClassMsg>() {

			@Override
			public void prepare(String url, AjaxParams ajaxParams) {
			}

			@Override
			public void success(ResultClassMsg t) {
				if (t != null && t.getData() != null && isAdded()) {
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY_CLASS_MSG, t);
					// Tab 0 is this home tab's red dot; KindergartenLearnFragment passes 2.
					showClassMsg(TAG, t, mClassMsgAdapter, mRedDotListener, 0);
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "loadClassMsg failure %s", e.getErrorMessage());
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * Shows the class messages of t in adapter and their unread count on the home page's tab
	 * (RedDotListener's tabType); this tab's and KindergartenLearnFragment's lists of
	 * API.getClassMsg. Logs under the caller's tag.
	 */
	static void showClassMsg(String tag, ResultClassMsg t, IndexFragmentAdapter adapter,
			RedDotListener redDotListener, int tabType) {
		// t and t.getData() must be non-null; both callers check this before calling.
		Log.i(tag, "loadClassMsg success, %s messages", t.getData().size());
		adapter.clear();
		adapter.addData(t.getData());
		adapter.notifyDataSetChanged();
		if (redDotListener != null) {
			int unread = 0;
			try {
				// The unread count arrives as a string. E.g. " 5 " trims to 5, while a value that
				// is not a number logs a warning and the dot gets 0.
				unread = Integer.parseInt(Util.nullAsNil(t.getUnread()).trim());
			} catch (NumberFormatException e) {
				Log.w(tag, "unread not a number: %s", t.getUnread());
			}
			redDotListener.updateRedDot(tabType, unread);
		}
	}

	/**
	 * Op 7 of the daily sync is the VIP info of the user; the home page hands it to the mine tab.
	 */
	private void loadVipInfo() {
		// "7" is the op asked for. The answer may hold several sync entries, and only those with
		// op 7 and data are used.
		API.dailySyncCheck("7", new CallBack<ResultDailySync>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultDailySync t) {
				if (t == null || t.getData() == null) {
					return;
				}
				for (ResultDailySync.SyncData syncData : t.getData()) {
					if (syncData != null && syncData.getOp() == 7 && syncData.getData() != null) {
						// The entry's data is a JSON string that fastjson parses into VipInfo. It
						// is stored in ConstantInfo and passed to the home page listener if one is
						// set, and a later op-7 entry overwrites an earlier one.
						ResultDailySync.SyncData.VipInfo vipInfo = JSON.parseObject(syncData.getData(),
								new TypeReference<ResultDailySync.SyncData.VipInfo>() {
								});
						ConstantInfo.getInstance().setmVipInfo(vipInfo);
						if (mMsgTransInterface != null) {
							mMsgTransInterface.onTransMsg(vipInfo);
						}
					}
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "dailySyncCheck failure");
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * op 3: the punch records, op 1: the health data. The server answers the page to show.
	 */
	public void queryAndJumpToHealthyPage(final int op) {
		// The server answers a URL that opens in the app's web view with an empty title. An answer
		// without a URL shows an error toast instead.
		API.queryHealthyData(op, new CallBack<ResultHealthyData>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultHealthyData t) {
				if (t != null && t.getData() != null && !Util.isNullOrNil(t.getData().getUrl())) {
					Log.i(TAG, "queryHealthyData url = %s", t.getData().getUrl());
					UIUtil.openWebView(mActivity, "", t.getData().getUrl());
				} else {
					Utilities.showShortToast(mActivity, "出错了，链接为空");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mActivity, "出错了：" + e.getErrorMessage());
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * True only when the cached permission info has role_id 1 or 2.
	 */
	private boolean isManagerIdentity() {
		// A cache read that throws is printed and counts as no permission info, which gives false.
		ResultPermissionInfo cacheData = null;
		try {
			cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache()
					.getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cacheData != null && cacheData.getData() != null) {
			int roleId = cacheData.getData().getRole_id();
			return roleId == 1 || roleId == 2;
		}
		return false;
	}

	/**
	 * Parents open the screen at once; teachers and heads after their permissions are loaded,
	 * managers getting the screen with class tabs.
	 */
	private void openAfterPermission(final Class<?> plain, final Class<?> tabs, final Intent extras) {
		// For utype 1 the plain screen opens at once with no permission request.
		if (Utilities.getUtypeInSchool(mActivity) == 1) {
			Intent i = new Intent(mActivity, plain);
			i.putExtras(extras);
			mActivity.startActivity(i);
			return;
		}
		// needUpdate is false and showLoadingDlg is true. The choice between the two screens is
		// made in the callback, from the cached permission info at that moment.
		mGetPermission.getPermissionInfo(false, true, new ICallBack() {
			@Override
			public void operate() {
				// Role 1 or 2 gets the tab screen and any other role the plain one; the same
				// extras go to either.
				Intent i = new Intent(mActivity, isManagerIdentity() ? tabs : plain);
				i.putExtras(extras);
				mActivity.startActivity(i);
			}
		});
	}

	/**
	 * A receiver registered this way is called on the main thread, so it can start activities and
	 * start requests directly.
	 */
	private class IndexBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive %s", action);
			if ("Index_header_clock_punch".equals(action)) {
				Intent i = new Intent(mActivity, ClockPunchInfoListActivity.class);
				mActivity.startActivity(i);
			} else if ("index_class_circle".equals(action)) {
				Intent extras = new Intent();
				// msg_type 8 and the title go to whichever of the two screens openAfterPermission
				// picks.
				extras.putExtra("msg_type", 8);
				extras.putExtra("title", mActivity.getString(R.string.class_circle));
				openAfterPermission(ClassShareMsgActivity.class, ClassShareMsgTabActivity.class, extras);
			} else if ("index_class_photo".equals(action)) {
				Intent extras = new Intent();
				extras.putExtra("key_album_type", 1);
				extras.putExtra("title", mActivity.getString(R.string.class_album_title));
				openAfterPermission(ClassAlbumListActivity.class, ClassAlbumListTabActivity.class, extras);
			} else if ("index_child_article".equals(action)) {
				Intent i = new Intent(mActivity, HotArticleActivity.class);
				i.putExtra("is_from_kindergarten", true);
				i.putExtra("title", mActivity.getString(R.string.parenting_article));
				mActivity.startActivity(i);
			} else if ("fresh".equals(action)) {
				// "fresh" reloads both lists from the server, bypassing the cache.
				loadFunctions();
				loadClassMsg();
			}
		}
	}
}
