/*
 * Shows a paged, pull-to-refresh list of messages of one type taken from the launching intent,
 * showing cached first-page results before the server answers. onCreate reads the intent extras,
 * then initView wires the list, posts the first load and registers a broadcast receiver that
 * forces a reload. getData fetches one page and passes it to updateUIByData, which either replaces
 * or appends adapter rows and records whether another page exists. The fields mCurrentPage,
 * mHasNextPage, mCacheData and mLatestMsgId carry state between successive loads. The header right
 * button and a popup menu lead to composing, class selection or clearing, chosen by a cached
 * permission role, and onDestroy unregisters the receiver registered in initView.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.MedicineOrMailboxAdapter;
import com.brilemex.child.api.callback.ICallBack;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 吃药/信箱消息列表
 */
public class MedicineOrMailboxActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.MedicineOrMailboxActivity";
	/**
	 * Prefix for cache keys; the message type and page number are appended, so message type 18 on
	 * page 1 uses the key CACHE_KEY + "18_1", and each type/page pair has its own entry.
	 */
	private static final String CACHE_KEY = "cache_key_medicine_or_mailbox_";
	private static final int REQUEST_CODE_UPLOAD = 1111;
	/**
	 * A RESULT_OK result for this request code, like REQUEST_CODE_UPLOAD, makes onActivityResult
	 * reload page 1.
	 */
	public static final int REQUEST_CODE_DELETE = 10;
	private Context mContext;
	/** 消息的类型 **/
	private int mMsgType; 
	private String mTitle;
	private PullToRefreshListView mListView;
	private MedicineOrMailboxAdapter mAdapter;
	/**
	 * Page number of the last response that held items; pull-up asks for mCurrentPage + 1, and an
	 * empty response leaves it unchanged.
	 */
	private int mCurrentPage = 1;
	/** 是否由下拉刷新触发 **/
	private boolean mIsPullDownRefresh;
	/** 缓存数据 **/
	private ResultMedicineOrMailbox mCacheData;
	/** 当前最新的消息的id **/
	private int mLatestMsgId;
	/**
	 * 是不是在线值班的老师
	 */
	private boolean mIsTeacherOnline;
	private Button mRightBtn;
	/**
	 * Starts true so the first pull-up requests a next page; updateUIByData then sets it from the
	 * server's is_continue flag.
	 */
	private boolean mHasNextPage = true;
	private TextView mTipsTv;
	private UpdateMsgBroadcastReceiver mReceiver;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_medicine_or_mailbox;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before initView, because the adapter, its cache key and the button setup all
		// read mMsgType and mIsTeacherOnline.
		getIntentValues();
		setHeaderTitle(Util.nullAsNil(mTitle));
		initView();
		addListener();
	}

	private void getIntentValues() {
		mMsgType = getIntent().getIntExtra("msg_type", 0);
		mTitle = getIntent().getStringExtra("title");
		mIsTeacherOnline = getIntent().getBooleanExtra("is_teacher_online", false);
	}

	private void initView() {
		mIsPullDownRefresh = false;
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		mRightBtn.setText(R.string.post_confirm);
		mListView = (PullToRefreshListView) findViewById(R.id.medicine_or_mailbox_listview);
		mTipsTv = (TextView) findViewById(R.id.medicine_or_mailbox_tips_tv);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MedicineOrMailboxAdapter(mContext, mMsgType, true, true);
		// Same key that getData uses for page 1 and that the item callback rewrites, so all three
		// refer to one cache entry.
		mAdapter.setmCacheKey(CACHE_KEY + mMsgType + "_1");
		mListView.setAdapter(mAdapter);

		// With utype 1 the button is always shown with its post_confirm text; otherwise it appears
		// only for an online-duty teacher and shows the send text. The message-type checks below
		// can still change its text or visibility.
		if (Utilities.getUtypeInSchool(mContext) == 1) {
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			if (mIsTeacherOnline) {
				mRightBtn.setText(R.string.send);
				mRightBtn.setVisibility(View.VISIBLE);
			}
		}

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Lets the success handler in getData show the "no latest message" toast only for
				// pull-down loads.
				mIsPullDownRefresh = true;
				mTipsTv.setVisibility(View.GONE);
				getData(true, false, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// The check runs 50 ms later on the main thread; when no next page exists it still
				// calls onRefreshComplete so the pull-up indicator is closed.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
						} else {
							getData(true, false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});

		// Posted so the first load runs after onCreate finishes; it shows any cached page 1 and
		// always fetches from the network with a loading dialog.
		MyHandlerThread.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				getData(false, true, 1);
			}
		});
		// For type 18 the button is shown for every user, and the list has its own empty-state
		// tip.
		if (mMsgType == 18) {
			mTipsTv.setText(R.string.no_master_mailbox_tip);
			mRightBtn.setVisibility(View.VISIBLE);
		}
		// 管理身份时修改按钮文字
		if (mMsgType == 25) {
			// showLoadingDlg is true so the callback can run; getPermissionInfo returns early for
			// utype 1, so the button text then stays as set above.
			getPermissionInfo(false, true, new ICallBack() {

				@Override
				public void operate() {
					if (isManagerIdentity()) {
						mRightBtn.setText("\u901a\u8baf\u5f55");
					}
				}
			});
		}

		if (mMsgType == 19) {
			mTipsTv.setText(R.string.parent_distribute_no_msg);
		}

		// 管理身份时右上角显示更多按钮
		if (mMsgType == 18) {
			// A manager role turns the button into a 30 dp icon with no text, which onClick uses
			// to open the popup; other roles keep the post_confirm text.
			getPermissionInfo(false, true, new ICallBack() {

				@Override
				public void operate() {
					if (isManagerIdentity()) {
						mRightBtn.setText("");
						RelativeLayout.LayoutParams rl = (android.widget.RelativeLayout.LayoutParams) mRightBtn.getLayoutParams();
						rl.width = Util.dip2px(MedicineOrMailboxActivity.this, 30);
						rl.height = Util.dip2px(MedicineOrMailboxActivity.this, 30);
						mRightBtn.setLayoutParams(rl);
						mRightBtn.setBackgroundResource(R.drawable.more_sangedian_xx);
					} else {
						mRightBtn.setText(R.string.post_confirm);
					}
				}
			});
		}
		
		// The receiver reloads page 1 whenever this action is broadcast; onDestroy unregisters it.
		mReceiver = new UpdateMsgBroadcastReceiver();
		IntentFilter filter = new IntentFilter("childedu.action.ACTON_UPDATE_MSG");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * 当前身份是否是园长或者老师
	 * @return
	 */
	private boolean isManagerIdentity() {
		// Reads only the cached permission info and never calls the network; it returns false when
		// the entry is missing, expired or unreadable, and for any role id other than 1 or 2.
		boolean flag = false;
		
		ResultPermissionInfo cacheData = null;
		try {
        	cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
			e.printStackTrace();
		}
		if (cacheData != null && cacheData.getData() != null) {
			int role_id = cacheData.getData().getRole_id();
			if (role_id == 1 || role_id == 2) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 获取身份信息
	 * @param isRefresh 是否强制从网络获取数据
	 * @param showLoadingDlg 是否显示loadingDlg
	 * @param callback 身份信息获取后的回调，已经包括缓存和网络的情况
	 */
	private void getPermissionInfo(boolean isRefresh, final boolean showLoadingDlg, final ICallBack callback) {
		// Returns early for utype 1, so the callback never runs for those users.
		if (Utilities.getUtypeInSchool(mContext) == 1) {
			return;
		}
		
		ResultPermissionInfo cacheData = null;
		try {
        	cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
			e.printStackTrace();
		}
		// A cache hit counts only when isRefresh is false. In both the cached and the network
		// branch the callback runs only when showLoadingDlg is true, so that flag controls the
		// callback as well as the dialog.
		if (!isRefresh && cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getPermissionInfo hit cache");
			if (showLoadingDlg && callback != null) {
				callback.operate();
			}
		} else {
			Log.i(TAG, "getPermissionInfo from net");
			API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {
						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showCancelableLoadingProgress();
							}
						}

						@Override
						public void success(ResultPermissionInfo t) {
							if (t != null && t.getData() != null) {
								// Stored with a lifetime argument of 900; when the response data
								// is null nothing is cached and the callback is skipped.
								ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t, 900);
								if (showLoadingDlg && callback != null) {
									callback.operate();
								}
							} else {
								Log.v(TAG, "get permissionInfo success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
							Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
						}
						
						@Override
						public void end() {
							dismissLoadingProgress();
						}
					});
		}
	
	}

	private void addListener() {
		mRightBtn.setOnClickListener(this);
		// The adapter calls this when a row is marked read. mCacheData holds page 1 only, so
		// positions outside its list are ignored, and the rewritten entry gets the same 60
		// lifetime used in getData.
		mAdapter.setmCallback(new ItemCallback() {
			
			@Override
			public void updateCacheData(int position) {
				if (mCacheData != null && mCacheData.getData() != null) {
					List<ResultMedicineOrMailbox.MedicineOrMailbox> list = mCacheData.getData();
					if (position >= 0 && position < list.size()) {
						ResultMedicineOrMailbox.MedicineOrMailbox item = list.get(position);
						if (item != null) {
							item.setIs_unread(0);
							mCacheData.getData().set(position, item);
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMsgType + "_1", mCacheData, 60);
						}
					}
				}
			}
		});
	}

	/**
	 * 获取数据
	 * 
	 * @param forceRefresh
	 *            是否强制从网络刷新数据
	 * @param showLoadingDlg
	 *            是否显示loadingDlg
	 */
	private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
		// Cached data is shown only when forceRefresh is false, but the network request below is
		// always sent afterwards. The cache gives an immediate display, and a successful response
		// then replaces the page-1 rows.
		ResultMedicineOrMailbox cacheData = null;
		try {
			cacheData = (ResultMedicineOrMailbox) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMsgType + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化数据
		if (!forceRefresh && cacheData != null && cacheData.getData() != null){
			Log.i(TAG, "getData hit cache, msgType = %s", mMsgType);
			updateUIByData(cacheData, dataPage);
		}

		// 在线值班老师使用不同的op
		int op = 1;
		if (mIsTeacherOnline) {
			op = 7;
		}
		
		API.getMedicineOrMailbox(Utilities.getUtypeInSchool(mContext), mMsgType, op, dataPage,
				new CallBack<ResultMedicineOrMailbox>() {
					@Override
					public void prepare(String url, AjaxParams params) {
						if (showLoadingDlg) {
							showCancelableLoadingProgress();
						}
					}

					@Override
					public void success(ResultMedicineOrMailbox t) {
						Log.v(TAG, "getMedicineOrMailbox success");
						if (t != null && t.getData() != null) {
							// The page rows are updated first; mCurrentPage changes only for a
							// response that holds items.
							updateUIByData(t, dataPage);
							Log.i(TAG, "getMedicineOrMailbox success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
							if (t.getData().size() > 0) {
								mCurrentPage = t.getPage();
							}
							
							// Only page 1 is cached. A non-empty result is stored and kept in
							// mCacheData; an empty result deletes the entry and clears mCacheData,
							// so the item callback then has nothing to update.
							if (dataPage == 1) {
								if (t.getData().size() > 0) {
									Log.i(TAG, "save cache " + CACHE_KEY + mMsgType);
									ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMsgType + "_" + dataPage, t, 60);
									mCacheData = t;
									
									// 只有下拉刷新时才提示没有最新消息
									if (mIsPullDownRefresh && mLatestMsgId == t.getData().get(0).getMsg_id()) {
										Utilities.showShortToast(mContext,R.string.no_latest_message);
									}
									// Starts at 0. If a previous load saw id 42 at the top and a
									// pull-down returns 42 again, the toast above is shown; the
									// newest id is then stored for the next comparison.
									mLatestMsgId = t.getData().get(0).getMsg_id();
								} else {
									ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMsgType + "_" + dataPage);
									mCacheData = null;
								}
							}
						} else {
							Log.v(TAG, "getMedicineOrMailbox success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG,"getMedicineOrMailbox failure, code = " + e.getCode()+ "; errormsg = " + e.getErrorMessage());
						// The server's error message is shown directly; the cached rows shown
						// earlier, if any, remain.
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						// Runs after both success and failure, so the refresh indicator and the
						// loading dialog always close.
						mListView.onRefreshComplete();
						dismissLoadingProgress();
					}
				});
	}
	
	/**
	 * A page is treated as first when either the server's page or the requested page is 1, and its
	 * rows replace the old ones; later pages are appended. For example, page 2 with is_continue 0
	 * appends its rows and sets mHasNextPage to false, while page 1 with is_continue 1 sets it to
	 * true.
	 */
	private void updateUIByData(ResultMedicineOrMailbox data, int currentPage) {
		if (data != null && data.getData() != null) {
			// 第一页时清空已有数据
			if (data.getPage() == 1 || currentPage == 1) {
				// An empty first page shows the tip text in place of the list.
				if (data.getData().size() == 0) {
					mTipsTv.setVisibility(View.VISIBLE);
				} else {
					mTipsTv.setVisibility(View.GONE);
				}
				mAdapter.clear();
				
				if (data.getIs_continue() == 1) {
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			}
			 else {
				// 后续页没有更多数据时停止加载
				if (data.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			mAdapter.addData(data.getData());
		} else {
			// Only reached with null data; getData's success path never passes null, but the
			// cached path could if the cache holds such an object.
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	@Override
	public void onClick(View v) {
		// For an online-duty teacher, a manager goes to class selection without expecting a
		// result, and any other role goes to the teacher mailbox editor for a result. Otherwise, a
		// manager on type 18 gets the popup, and everyone else gets the upload screen for this
		// message type, whose result triggers a reload.
		if (v.getId() == R.id.header_common_right_btn) {

			if (mIsTeacherOnline) {
				if (isManagerIdentity()) {
					Intent intent = new Intent(mContext, ChooseClassInTeacherOnlineActivity.class);
					intent.putExtra("msg_type", mMsgType);
					startActivity(intent);
				} else {
						Intent intent = new Intent(mContext, TeacherMailboxEditActivity.class);
					startActivityForResult(intent, REQUEST_CODE_UPLOAD);
				}
			} else {

				if (isManagerIdentity() && mMsgType == 18) {
					if (isManagerIdentity()
							&& mMsgType == 18) {
						showPopupWindow(v);
					}
				} else {
					Intent intent = new Intent(mContext,MedicineOrMailboxUploadActivity.class);
					intent.putExtra("msg_type", mMsgType);
					startActivityForResult(intent, REQUEST_CODE_UPLOAD);
				}
			}
		}
	}
	
	/**
	 * 弹出通讯录/清空菜单
	 */
	private void showPopupWindow(View view) {
		// The two menu entries reuse an album layout with new texts, and their icons are removed.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_add_delete_album, null);
		TextView addressListTv = (TextView) convertView.findViewById(R.id.add_album_tv);
		TextView clearTv = (TextView) convertView.findViewById(R.id.delete_album_tv);
		addressListTv.setText("\u901a\u8baf\u5f55");
		addressListTv.setCompoundDrawables(null, null, null, null);
		clearTv.setText(R.string.clear);
		clearTv.setCompoundDrawables(null, null, null, null);
		
		// Focusable is true and a background drawable is set, so a tap outside the window closes
		// it.
		final PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
		addressListTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, ChooseClassInTeacherOnlineActivity.class);
				intent.putExtra("msg_type", mMsgType);
				startActivity(intent);
			}
		});
		clearTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// An empty list only shows a toast; otherwise the confirm dialog asks before
				// clearing.
				if (mAdapter.getDataSource().size() == 0) {
					Utilities.showShortToast(mContext, R.string.no_content_tip);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(R.string.clear_up_tip);
					builder.setTitle("");
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// After the server confirms, the rows are cleared, the empty tip is
							// shown and the page-1 cache entry is deleted, so the next non-forced
							// load does not show old data.
							API.clearMailboxInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultBase>() {
								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress();
								}

								@Override
								public void success(ResultBase resultBase) {
									Log.v(TAG, "clearMailboxInfo success");
									Utilities.showShortToast(mContext, R.string.operation_succeed);
									mAdapter.clear();
									mTipsTv.setVisibility(View.VISIBLE);
									ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMsgType + "_1");
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.v(TAG, "clearMailboxInfo failure");
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress();
								}
							});
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					CustomDialog dialog = builder.create();
					// A tap outside the dialog does not close it, so the user has to choose
					// confirm or cancel.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes share one path: a full page-1 reload with the loading dialog.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_UPLOAD
				|| requestCode == REQUEST_CODE_DELETE)) {// 上传或删除成功，重新拉一下数据
			getData(true, true, 1);
		}
	}

	/**
	 * Implemented in addListener; the adapter passes the position of the row that was read.
	 */
	public interface ItemCallback {
		void updateCacheData(int position);
	}
	
	private class UpdateMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTON_UPDATE_MSG")) {
				getData(true, true, 1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// initView always registers the receiver; the null check guards against destruction before
		// initView has run.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		super.onDestroy();
	}
	
}
