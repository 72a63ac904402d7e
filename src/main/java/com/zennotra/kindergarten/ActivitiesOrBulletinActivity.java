/*
 * Lists campus activities or bulletins of one message type, with pull-down refresh, pull-up paging
 * and a publish button for managers. onCreate reads the type and title from the intent, then
 * initView wires the list and starts the first page load and a permission check. getData shows a
 * cached page when allowed, then always asks the server; updateUIByData replaces or appends list
 * rows and tracks whether more pages exist. mCurrentPage, mHasNextPage, mIsPullDownRefresh and
 * mLatestId are written by these callbacks and read on the next pull. Manager status comes from
 * cached permission info, where role 1 or 2 counts as manager.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.ActivitiesOrBulletinAdapter;
import com.brilemex.child.api.callback.ICallBack;

import net.tsz.afinal.http.AjaxParams;

/**
 * 校园活动/公告页面
 */
public class ActivitiesOrBulletinActivity extends NewBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "childedu." + ActivitiesOrBulletinActivity.class.getSimpleName();

	/**
	 * Full keys append the type and page, e.g. type 15, page 1 gives
	 * "cache_key_activities_or_bulletin_15_1"; only page 1 is ever written.
	 */
	private static final String CACHE_KEY = "cache_key_activities_or_bulletin_";
	/**
	 * onActivityResult reloads page 1 when the publish screen returns RESULT_OK for this code.
	 */
	private static final int REQUEST_CODE_UPLOAD = 123;

	private Context mContext;
	private Button mRightBtn;
	private TextView mTipsTv;
    private PullToRefreshListView mListView;
	private ActivitiesOrBulletinAdapter mAdapter;

	// 当前页
	private int mCurrentPage = 1;
	// 是否有下一页
	private boolean mHasNextPage = true;
	// 是否刷新，是：下拉刷新，否：上拉加载
	private boolean mIsPullDownRefresh;
	// 最新一条消息的msg_id
	private int mLatestId;
	// 消息类型
	private int mMsgType;

	/**
	 * Can be null when the intent has no title; it goes to the header through nullAsNil and is
	 * passed on to the publish screen.
	 */
	private String mTitle;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_medicine_or_mailbox;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;

		getIntentValues();
        setHeaderTitle(Util.nullAsNil(mTitle));
        initView();
		addListener();
	}

	private void getIntentValues(){
		// A missing extra gives type 0; type 15 sets the adapter's boolean flag.
		mMsgType = getIntent().getIntExtra("msg_type", 0);
		mTitle = getIntent().getStringExtra("title");
	}

	private void initView(){
		mIsPullDownRefresh = false;
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        mRightBtn.setText(R.string.post_confirm);

		mListView = (PullToRefreshListView) findViewById(R.id.medicine_or_mailbox_listview);
		mTipsTv = (TextView) findViewById(R.id.medicine_or_mailbox_tips_tv);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ActivitiesOrBulletinAdapter(mContext, mMsgType == 15, CACHE_KEY + mMsgType + "_1");
        mListView.setAdapter(mAdapter);

		// Set from cached permissions first; the getPermissionInfo callback below sets it again
		// once permissions are known.
		if (isManagerIdentity()) {//显示发布按钮
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            mRightBtn.setVisibility(View.GONE);
        }

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A page-1 success after a pull-down
				// compares the newest msg_id with the previous one and shows the "no latest
				// message" toast when they match.
				mIsPullDownRefresh = true;
				mTipsTv.setVisibility(View.GONE);
				getData(true, false, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// After 50 ms on the main thread, either ends the pull with a last-page toast when
				// mHasNextPage is false, or asks for the page after mCurrentPage.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext,
									R.string.class_album_is_last_page);
						} else {
							getData(true, false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				// isRefresh false lets a cached page 1 show at once; the network request still
				// follows and replaces it.
				getData(false, true, 1);
			}
		});
		// The callback runs on a cache hit or on a network success with data, not on failure and
		// not when the school user type is 1.
		getPermissionInfo(false, true, new ICallBack() {

			@Override
			public void operate() {
				if (isManagerIdentity()) {
					mAdapter.setmIsManager(true);
					mRightBtn.setVisibility(View.VISIBLE);
				} else {
					mAdapter.setmIsManager(false);
					mRightBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 判断当前身份是不是管理员
	 * @return 是：true,否：false
	 */
	private boolean isManagerIdentity() {
		// A missing or unreadable cache entry yields false, so the publish button stays hidden.
		boolean isManager = false;
		ResultPermissionInfo cacheData = null;
		try {
            cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (cacheData != null && cacheData.getData() != null) {
			int roleId = cacheData.getData().getRole_id();
			if (roleId == 1 || roleId == 2) {
				isManager = true;
			}
		}
		return isManager;
	}

	/**
	 * 获取权限
	 * @param isRefresh 是否需要刷新
     * @param showLoadingDlg 是否显示加载框
     * @param callBack 回调函数
     */
	private void getPermissionInfo(boolean isRefresh, final boolean showLoadingDlg,
			final ICallBack callBack) {
        //身份类型为1时不获取权限信息
		int utypeInSchool = Utilities.getUtypeInSchool(mContext);
		// Returning here skips the callback, so the adapter's manager flag is never set and the
		// button keeps the state from initView.
		if (utypeInSchool == 1) {
			return;
		}
		ResultPermissionInfo cacheData = null;
		try {
            cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// The server is asked when a refresh is forced or the cache lacks data; otherwise the
		// cached entry is trusted.
		if (isRefresh || cacheData == null || cacheData.getData() == null) {
			Log.i(TAG, "getPermissionInfo from net");
			API.getPermissionInfo(utypeInSchool, new CallBack<ResultPermissionInfo>() {

				@Override
				public void prepare(String url, AjaxParams params) {
					if (showLoadingDlg) {
                        showCancelableLoadingProgress();
                    }
				}

				@Override
				public void success(ResultPermissionInfo result) {
					if (result != null && result.getData() != null) {
                        // Stored with a 900 lifetime argument, against 60 for list page 1, so
                        // later isManagerIdentity calls read this result.
                        ApplicationHolder.getInstance().getACache()
                                .put("cache_key_permissions_info", result, 900);
                        if (showLoadingDlg) {
							if (callBack != null) {
								callBack.operate();
							}
						}
					} else {
						Log.v(TAG, "get permissionInfo success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.v(TAG, "get permissionInfo failure, errorCode = "+e.getCode()+"; errorMsg = "+e.getErrorMessage());
					// No callback runs on failure; the toast asks the user to pull down and retry.
					Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
				}

				@Override
				public void end() {
					dismissLoadingProgress();
				}
			});
		} else {
			Log.i(TAG, "getPermissionInfo hit cache");
			if (showLoadingDlg) {
				if (callBack != null) {
					callBack.operate();
				}
			}
		}
	}

	/**
	 * 获取数据
	 * @param isRefresh 是否需要刷新
     * @param showLoadingDlg 是否显示加载框
     * @param getPage 获取第几页的数据。1-第1页，2-第2页...依此类推
     */
	private void getData(boolean isRefresh, final boolean showLoadingDlg, final int getPage) {
		ResultMedicineOrMailbox cacheData = null;

		try {
            cacheData = (ResultMedicineOrMailbox) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMsgType + "_" + getPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// A cache hit does not return early, so the list is drawn twice when the network also
		// succeeds.
		if (!isRefresh && cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getData hit cache, msgType = %s", mMsgType);
			updateUIByData(cacheData, getPage);
		}

		API.getActivitiesOrBulletin(Utilities.getUtypeInSchool(mContext), mMsgType,
				 getPage, new CallBack<ResultMedicineOrMailbox>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						if (showLoadingDlg) {
                            showCancelableLoadingProgress();
                        }
					}

					@Override
					public void success(ResultMedicineOrMailbox result) {
						Log.v(TAG, "getMedicineOrMailbox success");
						if (result != null && result.getData() != null) {
							updateUIByData(result, getPage);

							Log.i(TAG, "getActivitiesOrBulletin success, page=%s, is_continue=%s",
									result.getPage(), result.getIs_continue());

							// Only a non-empty page moves mCurrentPage, so an empty page 3 leaves
							// it at 2 and the next pull-up asks for page 3 again.
							if (result.getData().size() > 0) {
								mCurrentPage = result.getPage();
							}
							if (getPage == 1) {
								if (result.getData().size() > 0) {
									Log.i(TAG, "save cache " + CACHE_KEY + mMsgType);

									// Only a non-empty page 1 is cached, and only for the 60
									// lifetime argument.
									ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMsgType + "_" + getPage, result, 60);

									if (mIsPullDownRefresh) {
										// mLatestId still holds the previous page 1's first msg_id
										// here; on the first load it is 0.
										if (mLatestId == result.getData().get(0).getMsg_id()) {
												//下拉得到的数据如果与之前的最新一条数据一样，则提示已是最新
												Utilities.showShortToast(mContext, R.string.no_latest_message);
										}
									}
									mLatestId = result.getData().get(0).getMsg_id();
								} else {
										// An empty page 1 removes the stored entry so a later
										// cache read cannot bring back the old list.
										ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMsgType + "_" + getPage);
								}
							}
						} else {
							Log.v(TAG, "getActivitiesOrBulletin success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getActivitiesOrBulletin failure, code = "+e.getCode()+"; errormsg = "+e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						// end runs after success or failure, so the pull indicator and loading
						// dialog both close either way.
						mListView.onRefreshComplete();
						dismissLoadingProgress();
					}
				});
	}

	private void updateUIByData(ResultMedicineOrMailbox result, int getPage) {
		if (result != null && result.getData() != null) {
			// Either the server's page or the requested page being 1 counts as a fresh list: the
			// adapter is cleared and mHasNextPage is set from is_continue. Later pages can only
			// turn it false; e.g. page 2 with is_continue 1 keeps the earlier value.
			if (result.getPage() == 1 || getPage == 1) {
				if (result.getData().size() == 0) {
                    // The empty-list tip shows only for an empty first page.
                    mTipsTv.setVisibility(View.VISIBLE);
				}else {
                    mTipsTv.setVisibility(View.GONE);
				}
				mAdapter.clear();
				if (result.getIs_continue() == 1) {
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			} else {
				if (result.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			// Appends after the clear above, so page 1 replaces the rows and later pages extend
			// them.
			mAdapter.addData(result.getData());
		} else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	private void addListener() {
		mRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.header_common_right_btn://发布校园活动/公告
				// Checked again at click time because the cached permission entry can expire or
				// change after the button was shown.
				if (!isManagerIdentity()) {
					Utilities.showShortToast(mContext, "校园活动/公告消息只能由园所管理员发布");
				} else {
					Intent intent = new Intent(mContext, ActivitiesOrBulletinPublishActivity.class);
					intent.putExtra("msg_type", mMsgType);
					intent.putExtra("title", mTitle);
					startActivityForResult(intent, REQUEST_CODE_UPLOAD);
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {
			// Forces a network reload of page 1 with a loading dialog so the newly published item
			// appears.
			getData(true, true, 1);
		}
	}

}
