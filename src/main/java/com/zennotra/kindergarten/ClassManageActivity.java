/*
 * Shows the school's classes and lets a user with class-management permission create new ones.
 * Class data and permission codes are each read from the app cache first and then from the
 * network, and the results are cached for a limited time. updateUIByData sorts the class list and
 * splits it: management-group classes become rows in the list header, and all other classes go to
 * the adapter. The right header button works as a two-state switch, and its text decides whether a
 * click adds a name-input row or submits the entered names. Submitted names are checked, joined
 * with "|" and sent in one create request, which then forces a reload.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClass.SchoolClass;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassManageActivity extends NewBaseActivity implements OnClickListener {
	private Context mContext;
	/**
	 * Static flag read in onResume. While it is true, every resume forces a network reload, and
	 * nothing in this class sets it back to false.
	 */
	public static boolean mIsDataChangeFlag = false;
	/**
	 * Request code for ClassMembersActivity. onActivityResult reloads only when this code comes
	 * back with RESULT_OK.
	 */
	public static int REQUEST_CODE_QUERY = 999;
	private static final String TAG = "childedu." + ClassManageActivity.class.getSimpleName();
	// 成员适配器
	private ClassManageAdapter mAdapter;
	// 删除按钮
	private TextView mDeleteClassTv;
	// 刷新列表
	private PullToRefreshListView mListView;
	// 数据
	private ResultClass mResultClassInfo;
	// listview头部
	private LinearLayout mManageGroupLL;
	// 新班级和所有班级提示
	private TextView mSumTipTv;
	// 新建班级输入项
	private LinearLayout mFooterViewLL;
	// 头部右侧按钮
	private Button mRightBtn;
	// 班级名称集合
	private ArrayList<String> mClassNameList;
	// 标记是否显示删除符号
	private boolean mIsShowDeleteSymbol = false;
	// 行数
	private int mSelectionCount;
	// 副标题
	private TextView mSubTitleTv;
	// 标题布局
	private RelativeLayout mTopRL;
	// footerview容器
	private LinearLayout mFootContainerLL;
	//标识是否有班级管理权限
	private boolean mHasManagerClassPermission = false;
	//标识有工作人员管理权限
	private boolean mHasManagerParentPermission = false;
	//提示标识
	private TextView mTipsTv;
	// 邀请点击事件
	private OnClickListener mInviteClickListener;
	// 查看点击事件
	private OnClickListener mViewClickListener;
	//班级名称分隔符
	private static final String CLASS_NAME_SEPARATOR = "|";
	/**
	 * A new class name containing this or CLASS_NAME_SEPARATOR is rejected by getNewBuiltClassMsg,
	 * because "|" joins several names into one request value.
	 */
	private static final String CLASS_NAME_SPECIAL_SEPARATOR = "_";
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.create_class_and_manage_class);
		mContext = this;
		// 设置头部
		setHeaderRightButton(R.string.add_class, 0, this);
		// The text of this button is the mode state that onClick tests: "add class" means add a
		// row, and "finish" means submit.
		mRightBtn = (Button)findViewById(R.id.header_common_right_btn);
		
		mListView = (PullToRefreshListView)findViewById(R.id.class_manager_listview);
		// 设置模式
		mListView.setMode(Mode.PULL_FROM_START);
		// 设置适配器
		mAdapter = new ClassManageAdapter(mContext, mHasManagerParentPermission, "cache_key_class_manager_info");
		mListView.setAdapter(mAdapter);
		// 添加点击事件
		addListener();
		initHeaderView();
		//初始化尾部
		initFooterView();
		// The loads are posted so they run after onCreate returns. getData(false, true) may use
		// cached classes, and the permission request goes to the network even when the cache hit.
		MyHandlerThread.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				// 加载数据
				getData(false, true);
				
				//获取人员权限信息
				getPermissionInfo(false, false);
			}
		});
		
		// A pull-down skips both caches. Only getData's end() calls onRefreshComplete, so the
		// spinner stops when the class request finishes.
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载数据
				getData(true, false);
				//获取人员权限信息
				getPermissionInfo(true, false);
			}

			// Left empty; with PULL_FROM_START only pull-down refresh is enabled.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		// The adapter calls this when its data changes. It forces a reload with the progress
		// dialog and resets this screen's delete-toggle flag.
		mAdapter.setListener(new ClassListener() {
			@Override
			public void updateNumInfo() {
				// 更新数据
				getData(true, true);
				//把删除设置掉
				mIsShowDeleteSymbol = false;
			}
		});
	}

	/**
	 * Both listeners read the SchoolClass stored as the clicked view's tag by updateUIByData. A
	 * null tag means the click is ignored.
	 */
	private void addListener() {
		mInviteClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchoolClass classInfo = (SchoolClass)(v.getTag());
				if (mContext != null && classInfo != null) {
					Intent intent = new Intent(mContext,SelectInviteModeActivity.class);
					intent.putExtra("item" , classInfo);
					mContext.startActivity(intent);
				} 
			}
		};
		
		mViewClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchoolClass classInfo = (SchoolClass)(v.getTag());
				if (mContext != null && classInfo != null) {
					Intent intent = new Intent(mContext , ClassMembersActivity.class);
					intent.putExtra("item", classInfo);
					// Passes the permission flag as it stands at click time, so it is false if the
					// permission response has not arrived yet.
					intent.putExtra("has_manager_parent_permission", mHasManagerParentPermission);
					((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_QUERY);
				}
			}
		};
	}
	
	/**
	 * The header is inflated once. It holds the management-group container, the count tip, the
	 * delete toggle and the default-class tip.
	 */
	private void initHeaderView() {
		if (mContext != null) {
			View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_class_manager_header , null);
			mManageGroupLL = (LinearLayout)headerView.findViewById(R.id.class_manager_group_ll);
			mSumTipTv = (TextView)headerView.findViewById(R.id.class_manager_tip_tv);
			mSubTitleTv = (TextView)headerView.findViewById(R.id.class_manager_subtitle_tv);
			mDeleteClassTv = (TextView)headerView.findViewById(R.id.class_manager_delete_tv);
			mTipsTv = (TextView)headerView.findViewById(R.id.class_manager_sub_title_tv);
			mDeleteClassTv.setOnClickListener(this);
			mTopRL = (RelativeLayout)headerView.findViewById(R.id.class_manager_top_rl);
			mListView.getRefreshableView().addHeaderView(headerView);
		}
	}
	
	/**
	 * Each child later added to mFooterViewLL is one new-class input row, tagged with its
	 * EditText.
	 */
	private void initFooterView() {
		if (mContext != null) {
			View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_class_manager_footer, null);
			mFooterViewLL = (LinearLayout)footerView.findViewById(R.id.class_manager_footer_ll);
			mFootContainerLL = (LinearLayout)footerView.findViewById(R.id.class_manager_footer_container_ll);
			mListView.getRefreshableView().addFooterView(footerView);
		}
	}
	
	//获取人员权限信息
	private void getPermissionInfo(boolean isRefresh , final boolean showLoadingDlg) {
		// Unless isRefresh is set, cached permissions are applied right away, and the request
		// below is still sent. A read failure from the cache is only printed and is treated as a
		// cache miss.
		ResultPermissionInfo cacheData = null;
		try {
			cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isRefresh && (cacheData != null) && (cacheData.getData() != null)) {
			//更新UI
			updateItemUI(cacheData);
		}
		Log.i(TAG , "getPermissionInfo from net");
		API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultPermissionInfo t) {
				if (t != null &&  t.getData() != null) {
					// Cached with a lifetime of 900 under the shared permissions key.
					ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t , 900);
					updateItemUI(t);
				} else {
					Log.v(TAG, "get permissionInfo success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
				// Both callers here pass false, so a failed permission request is only logged.
				if (showLoadingDlg) {
					Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.get_permission_failure));
				}
			}

			@Override
			public void end() {
			}
		});
	}
	
	/**
	 * Parses a comma-separated code list. For example, "3,4,5" sets both flags: "4" shows the add
	 * button and "5" enables parent management in the adapter. The flags are only ever set to true
	 * here, so a later response without a code does not clear them.
	 */
	private void updateItemUI(ResultPermissionInfo t) {
		if (mDeleteClassTv != null && t != null &&  t.getData() != null && !Util.isNullOrNil(t.getData().getPermissions())) {
			String[] arrays = t.getData().getPermissions().split(",");
			for (int i = 0; i < arrays.length; i++) {
				if (arrays[i]!= null && arrays[i].equals("4")) {
					mHasManagerClassPermission = true;
				} else if (arrays[i] != null && arrays[i].equals("5")) {
					mHasManagerParentPermission = true;
				}
			}
			
			if(mHasManagerClassPermission) {
				mRightBtn.setVisibility(View.VISIBLE);
			} else {
				mRightBtn.setVisibility(View.GONE);
			}
			mAdapter.setPermissionFlag(mHasManagerParentPermission);
		}
	}
	
	/**
	 * A cache hit with forceRefresh false returns without any request, so no progress dialog and
	 * no onRefreshComplete are involved. Only the initial load takes that path.
	 */
	private void getData(boolean forceRefresh , final boolean showLoadingDlg) {
		ResultClass cacheData = null;
		try {
			cacheData = (ResultClass) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_class_manager_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!forceRefresh && (cacheData != null) && (cacheData.getData() != null)) {
			Log.i(TAG , "getData hit cache");
			updateUIByData(cacheData);
			mResultClassInfo = cacheData;
		} else {
			if (showLoadingDlg) {showCancelableLoadingProgress();}
			API.schoolClassOp(1, Utilities.getUtypeInSchool(ClassManageActivity.this), 0, 0, new CallBack<ResultClass>() {

				@Override
				public void prepare(String url, AjaxParams params) {
				}

				@Override
				public void success(ResultClass t) {
					// A null or empty answer leaves the current list on screen unchanged, and
					// nothing is cached.
					if (t == null ||  t.getData() == null || t.getData().size() == 0) {
						Log.v(TAG, "this master has no class info");
					} else {
						updateUIByData(t);
						mResultClassInfo = t;
						if (t.getData().size() > 0) {
							// Only a non-empty list is cached, with a lifetime of 60.
							ApplicationHolder.getInstance().getACache().put("cache_key_class_manager_info", t , 60);
						}
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.v(TAG, "getClassManagerInfo failure:" + e.getErrorMessage());
					Utilities.showShortToast(mContext, String.format(mContext.getResources().getString(R.string.get_class_list_failure) , e.getErrorMessage()));
				}

				@Override
				public void end() {
					// Runs after success or failure, so both the dialog and the pull-to-refresh
					// spinner are cleared either way.
					dismissLoadingProgress();
					mListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * The input may be the cached object, so sorting reorders that same list. Null entries are
	 * skipped in every loop.
	 */
	private void updateUIByData(ResultClass resultClassInfo) {
		if (resultClassInfo != null && resultClassInfo.getData() != null) {
			mAdapter.clear();
			// MyComparator puts management groups first. This order is kept within each of the two
			// sublists.
			Collections.sort(resultClassInfo.getData(), new MyComparator());
			List<SchoolClass> manageGroupList = new ArrayList<SchoolClass>();
			List<SchoolClass> nonManageGroupList = new ArrayList<SchoolClass>();
			for (int i = 0 ; i < resultClassInfo.getData().size();i ++) {
				SchoolClass classInfo = resultClassInfo.getData().get(i);
				if (classInfo != null) {
					if (classInfo.getIs_manage_group() == 1) {
						manageGroupList.add(classInfo);
					} else {
						nonManageGroupList.add(classInfo);
					}
				}
			}
			
			// The tip counts only non-management classes. For example, 5 classes with 2 management
			// groups show 3.
			mSumTipTv.setText(String.format(mContext.getResources().getString(R.string.class_info), nonManageGroupList.size()));
			mAdapter.addData(nonManageGroupList);
			
			// Cleared first so a reload does not stack duplicate management rows.
			mManageGroupLL.removeAllViews();
			for (int i = 0; i < manageGroupList.size();i ++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_manage, mManageGroupLL,false);
				TextView classInfoTv = (TextView)view.findViewById(R.id.item_class_manage_name_tv);
				TextView inviteTv = (TextView)view.findViewById(R.id.item_class_manage_invite_tv);
				TextView viewTv = (TextView)view.findViewById(R.id.item_class_manage_view_tv);
				TextView blankTv = (TextView)view.findViewById(R.id.item_class_manage_blank_tv);
				blankTv.setVisibility(View.VISIBLE);
				SchoolClass classInfo = manageGroupList.get(i);
				if (classInfo != null) {
					if (!Util.isNullOrNil(classInfo.getClass_name())) {
						// The member figure is kids plus teachers, e.g. 20 + 3 shows 23. With an
						// empty name the row keeps its layout text but still gets its tags and
						// listeners.
						classInfoTv.setText(String.format(mContext.getResources().getString(R.string.member_info), classInfo.getClass_name() ,  classInfo.getKids_count()+classInfo.getTeacher_count()));
					}
					inviteTv.setTag(classInfo);
					inviteTv.setOnClickListener(mInviteClickListener);
					viewTv.setTag(classInfo);
					viewTv.setOnClickListener(mViewClickListener);
				}
				mManageGroupLL.addView(view);
			}
			
			//非自定班级
			boolean isAllDefaultClass = true;
			// Total class count, including management groups. onClick then raises it by one per
			// added input row and uses it as the scroll position.
			mSelectionCount = resultClassInfo.getData().size();
			for (int i = 0; i < mSelectionCount; i++) {
				SchoolClass cInfo = resultClassInfo.getData().get(i);
				// Any class with a non-zero create_by hides the tip. An empty list keeps it
				// visible.
				if (cInfo != null && cInfo.getCreate_by() != 0) {
					isAllDefaultClass = false;
					break;
				}
			}
			if (isAllDefaultClass) {
				mTipsTv.setVisibility(View.VISIBLE);
			} else {
				mTipsTv.setVisibility(View.GONE);
			}
			
			//隐藏
			if (mFootContainerLL != null) {
				// Hides the input container after each data update. Rows already in mFooterViewLL
				// are not removed.
				mFootContainerLL.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn:
			// Add mode. Each click appends one more input row, and the button then switches to
			// "finish".
			if (mRightBtn.getText().toString().equals(mContext.getResources().getString(R.string.add_class))) {
				if (mContext != null && mFooterViewLL != null) {
					mSelectionCount++;
					if (mFootContainerLL != null) {
						mFootContainerLL.setVisibility(View.VISIBLE);
					}
					final View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_class_second, mFooterViewLL,false);
					final EditText classNameEt = (EditText)view.findViewById(R.id.item_create_class_et);
					ImageView deleteIv = (ImageView) view.findViewById(R.id.item_create_class_delete_iv);
					// getNewBuiltClassMsg reads the name through this tag.
					view.setTag(classNameEt);
					deleteIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//删除
							mFooterViewLL.removeView(view);
							// The counter starts at the class total, so the text only reverts when
							// it reaches 0. For example, with 5 classes and 1 row the counter is
							// 6, and deleting the row gives 5, so the button still reads "finish".
							// A finish click with no rows then reverts it.
							mSelectionCount --;
							if (mSelectionCount == 0) {
								mRightBtn.setText(R.string.add_class);
							}
						}
					});
					classNameEt.setFocusable(true);
					classNameEt.requestFocus();
					classNameEt.setFocusableInTouchMode(true);
					// Runs 500 ms later, after the row has been added below, to show the keyboard
					// for its field.
					MyHandlerThread.postToMainThreadDelayed(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager inputManager =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
							inputManager.showSoftInput(classNameEt, 0);
						}
					}, 500);
					mFooterViewLL.addView(view);
					// Scrolls toward the new row using the running count.
					mListView.getRefreshableView().setSelection(mSelectionCount);
					mRightBtn.setText(R.string.finish);
				} 
			} else if (mRightBtn.getText().toString().equals(mContext.getResources().getString(R.string.finish))){
				//完成
				if (mFooterViewLL != null) {
					// With no input rows, finish only leaves add mode and hides the container.
					if(mFooterViewLL.getChildCount() == 0) {
						mRightBtn.setText(R.string.add_class);
						//取消显示删除
						mAdapter.setShowDelete(false);
						
						if (mFootContainerLL != null) {
							mFootContainerLL.setVisibility(View.GONE);
						}
						return;
					}
					
					//检查班级名称是否合法
					boolean ret =  getNewBuiltClassMsg();
					// A false result means a name contained a separator. The rows stay so the user
					// can edit them.
					if (ret) {
						// All rows were blank: everything is reset without sending any request.
						if (mClassNameList == null || (mClassNameList != null && mClassNameList.size() == 0)) {
							mRightBtn.setText(R.string.add_class);
							mFooterViewLL.removeAllViews();
							mFootContainerLL.setVisibility(View.GONE);
							//取消显示删除
							mAdapter.setShowDelete(false);
							
							//隐藏
							MyHandlerThread.postToMainThreadDelayed(new Runnable() {
								
								@Override
								public void run() {
									InputMethodManager inputManager =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
									inputManager.hideSoftInputFromWindow(mFootContainerLL.getWindowToken(), 0);
								}
							}, 500);
							return;
						}
						//检查是否有重复班级
						for(int i = 0; i < mClassNameList.size();i ++) {
							String name = mClassNameList.get(i);
							// New names are compared with the adapter's data, which holds the
							// non-management classes. The first match shows a toast and stops the
							// whole submit.
							List<SchoolClass> classList = mAdapter.getDataSource();
							if (classList != null) {
							    for (int j = 0; j < classList.size();j ++) {
								    SchoolClass classInfo = classList.get(j);
								    if (!Util.isNullOrNil(name) && classInfo != null) {
									    if (!Util.isNullOrNil(classInfo.getClass_name()) && name.equals(classInfo.getClass_name())) {
										    Utilities.showShortToast(mContext, R.string.no_repeat_name);
										    return;
									    }
								    }
							    }
							} 
						}

						String classNames = "";
						for (int i = 0; i < mClassNameList.size() ; i++) {
							classNames += (mClassNameList.get(i) + CLASS_NAME_SEPARATOR);
						}
						// The loop leaves a trailing separator: ["A","B"] gives "A|B|", which
						// becomes "A|B". The list is non-empty here, so the string has at least
						// two characters.
						classNames = classNames.substring(0, classNames.length() - 1);
						API.createClassInfo(Utilities.getUtypeInSchool(ClassManageActivity.this), classNames, new CallBack<ResultBase>() {

							@Override
							public void prepare(String url, AjaxParams params) {
								// The progress dialog is opened from prepare, and end() closes it.
								ClassManageActivity.this.showCancelableLoadingProgress();
							} 

							@Override
							public void success(ResultBase t) {
								Utilities.showLongToast(mContext, mContext.getResources().getString(R.string.new_built_class_success));
								// 更新数据
								getData(true, true);
								mRightBtn.setText(R.string.add_class);
								mFooterViewLL.removeAllViews();
								// 取消显示删除
								mAdapter.setShowDelete(false);
								mIsShowDeleteSymbol = false;
								//隐藏
								MyHandlerThread.postToMainThreadDelayed(new Runnable() {
									
									@Override
									public void run() {
										InputMethodManager inputManager =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
										inputManager.hideSoftInputFromWindow(mFootContainerLL.getWindowToken(), 0);
									}
								}, 500);
								// 清除班级列表缓存
								ApplicationHolder.getInstance().getACache().remove("SchoolClass_cache");
							}

							@Override
							public void failure(int retCode, AppException e) {
								Log.v(TAG, "createClassInfo failure; errorMsg = " + e.getErrorMessage());
								// The rows are kept on failure, so the same names can be submitted
								// again.
								Utilities.showShortToast(mContext, String.format(mContext.getResources().getString(R.string.new_built_class_fail),  e.getErrorMessage()));
							}

							@Override
							public void end() {
								
								ClassManageActivity.this.dismissLoadingProgress();
							}
						});
					} 
				}
			}
			break;
		case R.id.class_manager_delete_tv:
			// Toggles the adapter's delete marks. updateNumInfo and a successful create also turn
			// them off.
			mIsShowDeleteSymbol = !mIsShowDeleteSymbol;
			if (mIsShowDeleteSymbol) {
				mAdapter.setShowDelete(true);
			} else {
				mAdapter.setShowDelete(false);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rebuilds mClassNameList on every call. Blank rows are skipped, and the first name containing
	 * "|" or "_" returns false with focus on that field. For example, rows "A", "" and "B" give
	 * true with ["A","B"], and "A|1" gives false.
	 */
	private boolean getNewBuiltClassMsg() {
		boolean ret = false;
		if (mFooterViewLL != null) {
			mClassNameList = new ArrayList<String>();
			for (int i = 0; i < mFooterViewLL.getChildCount(); i++) {
				View view = mFooterViewLL.getChildAt(i);
				// The cast relies on the tag set when the row was inflated in onClick.
				EditText classNameEt = (EditText) view.getTag();
				String className = classNameEt.getText().toString().trim();
				if (!Util.isNullOrNil(className)) {
					if (className.contains(CLASS_NAME_SEPARATOR) || className.contains(CLASS_NAME_SPECIAL_SEPARATOR)) {
						Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.class_name_tip));
						classNameEt.setFocusable(true);
						classNameEt.requestFocus();
						return ret;
					}
					mClassNameList.add(className);
				}
			}
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 更新数据
		getData(true, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QUERY) {
			// 更新数据
			getData(true, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume only while the static flag is set.
		if (mIsDataChangeFlag) {
			// 更新数据
			getData(true, true);
		}
	}
	
	/**
	 * 班级管理排序，管理组在前
	 */
	public static class MyComparator implements Comparator<SchoolClass> {

		/**
		 * Sorts by is_manage_group in descending order, so 1 comes before 0. For example, flags
		 * [0,1,0] become [1,0,0].
		 */
		@Override
		public int compare(SchoolClass lhs, SchoolClass rhs) {
			return Integer.valueOf(rhs.getIs_manage_group()).compareTo(Integer.valueOf(lhs.getIs_manage_group()));
		}
	}
	
	/**
	 * Implemented in onCreate. The adapter calls it to make this screen reload and leave delete
	 * mode.
	 */
	public interface ClassListener {
		public void updateNumInfo();
	}
}
