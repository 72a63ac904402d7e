/*
 * Shows a school's authority settings: a header with a grid of role 2 teachers plus "add" and
 * "delete" tiles, a grid of role 1 chief administrators, and a pull-to-refresh list of classes fed
 * to ClassAuthorityMgrAdapter. getData takes the teacher-and-class result from the app cache or
 * the server, and updateUIByData turns it into the shared fields gardenMgrTeachers,
 * mChiefAdministrators, teacherAndClassList and adminClassInfos, which the header builders and
 * click handlers read later. Changes are made through ChooseTeacherActivity,
 * SchoolAuthorityTransferActivity or the remove API call, and each success leads back to a forced
 * getData. Only a user whose mRole_id is 1 may change anything; other users get a toast.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.TeacherAdminClassInfo;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.TeacherInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.dialog.CustomDialog.Builder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.adapter.TeacherAndClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SchoolManagerListActivity extends NewBaseActivity {
	/**
	 * Orders class entries by is_manage_group from high to low, so with values 0, 1, 0 the entry
	 * with 1 comes first; equal values compare as 0, and Collections.sort keeps their order
	 * stable.
	 */
	public static class MyComparator implements
			Comparator<ResultTeacherAndClassListInfo.TeacherAdminClassInfo> {

		@Override
		public int compare(
				ResultTeacherAndClassListInfo.TeacherAdminClassInfo lhs,
				ResultTeacherAndClassListInfo.TeacherAdminClassInfo rhs) {
			return Integer.valueOf(rhs.getIs_manage_group()).compareTo(
					Integer.valueOf(lhs.getIs_manage_group()));
		}

	}

	/**
	 * Key under which the server result is stored in the app's ACache; getData reads it and the
	 * success callback writes it.
	 */
	public final static String CACHE_KEY_ADMINISTRATION_INFO = "administration_info_cache";
	private static final String TAG = "childedu.SchoolManagerListActivity";
	private static final int REQUEST_CHOOSE_TEACHER = 1;
	/**
	 * Public request code; onActivityResult reloads when a result with this code comes back OK.
	 */
	public static final int REQUEST_CODE_SET_CLASS_ADMIN = 998;
	private static final int REQUEST_CODE_TRANSFER_MANAGER = 9990;
	private PullToRefreshListView mListView;
	private ClassAuthorityMgrAdapter mAdapter;

	private GridLayout mGardenMgrTeacherGL;
	private GridLayout mChiefAdministartorGL;
	/**
	 * Becomes false when the loaded teacher list holds no teacher except role 1 ones; the add and
	 * transfer handlers then show a tip dialog instead of opening another screen.
	 */
	private boolean mHasTeacherMember = true;

	private OnClickListener mChooseAdminOnClick;

	/**
	 * Toggled by the delete tile; while true the role 2 tiles show a delete mark and open the
	 * remove dialog when clicked.
	 */
	private boolean mIsShowDeleteSymbol = false;
	LinkedList<TeacherAndClass> gardenMgrTeachers;
	List<TeacherAdminClassInfo> adminClassInfos;
	private OnClickListener mRemoveAdminOnClick;
	/**
	 * Role of the current user, read from the "role_id" extra with 0 as default; every change
	 * action checks for 1.
	 */
	private int mRole_id;
	private Context mContext;
	private List<TeacherAndClass> mChiefAdministrators;
	LinkedList<TeacherAndClass> teacherAndClassList;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_school_manager_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.authority_mgr);
		mContext = this;
		// Without the extra the value is 0, so the user can view the screen but every change
		// action only shows a toast.
		mRole_id = getIntent().getIntExtra("role_id", 0);
		mListView = (PullToRefreshListView) findViewById(R.id.school_manager_list_listview);
		mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mAdapter = new ClassAuthorityMgrAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// The header must be inflated before any data arrives, because updateUIByData returns
		// early while mGardenMgrTeacherGL or mChooseAdminOnClick is still null.
		initHeaderView();
		// The first load may use the cache and shows the loading dialog, while a pull-down below
		// always asks the server and shows no dialog, since the pull-to-refresh view shows its own
		// indicator.
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				getData(false, true);
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

	}

	private void initHeaderView() {
		// Handles the "add" tile, whose tag holds a Boolean that is passed on as "is_manager"; the
		// cast fails if a view without a Boolean tag is given this listener.
		mChooseAdminOnClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRole_id != 1) {
					Utilities.showShortToast(mContext,
							R.string.not_garden_manager);
				} else {
					if (!mHasTeacherMember) {
						showTipsDialog(R.string.no_choose_teacher);
					} else {
						boolean isManager = (Boolean) v.getTag();
						Intent intent = new Intent(mContext,
								ChooseTeacherActivity.class);
						// When no data has loaded yet, the chooser starts with no extras at all,
						// not even "is_manager".
						if (teacherAndClassList != null) {
							intent.putExtra("teacher_and_class_list",
									teacherAndClassList);
							intent.putExtra("is_manager", isManager);
						}
						startActivityForResult(intent, REQUEST_CHOOSE_TEACHER);
					}
				}

			}
		};

		// Handles a click on a role 2 tile while delete marks show; the tag must be the
		// TeacherAndClass set in updateMgrTeacherViews, and any other tag is ignored.
		mRemoveAdminOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == null || v.getTag() == null
						|| !(v.getTag() instanceof TeacherAndClass))
					return;
				final TeacherAndClass teacher = (TeacherAndClass) v.getTag();
				if (mRole_id != 1) {
					Utilities.showShortToast(mContext,
							R.string.not_garden_manager);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							SchoolManagerListActivity.this);
					builder.setMessage(String.format(
							getString(R.string.teacher_select_remove_confirm),
							teacher.getName()));
					builder.setTitle("");
					builder.setPositiveButton(getString(R.string.confirm),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Passing false asks the server to take the manager role from
									// this teacher; on success the screen reloads from the server
									// so the grids match the new roles.
									API.setTeacherRoleToMgr(
											teacher.getTeacher_id(), false,
											new CallBack<ResultBase>() {

												@Override
												public void success(
														ResultBase t) {
													Log.i(TAG,
															"setTeacherRoleToMgr success");
													Utilities
															.showShortToast(
																	mContext,
																	R.string.operation_succeed);
													getData(true, true);
												}

												@Override
												public void prepare(String url,
														AjaxParams params) {
													// The loading dialog opened here is closed in end(),
													// which runs after both success and failure.
													showCancelableLoadingProgress();
												}

												@Override
												public void failure(
														int retCode,
														AppException e) {
													Log.e(TAG,
															"setTeacherRoleToMgr failure %s",
															e.getErrorMessage());
													Utilities
															.showShortToast(
																	mContext,
																	getString(R.string.operation_failure)
																			+ ": "
																			+ e.getErrorMessage());
												}

												@Override
												public void end() {
													dismissLoadingProgress();
												}
											});
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					CustomDialog dialog = builder.create();
					dialog.show();
				}

			}
		};

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_school_manager_list_headerview, null);
		mGardenMgrTeacherGL = (GridLayout) headerView
				.findViewById(R.id.garden_manager_teacher_gl);
		mChiefAdministartorGL = (GridLayout) headerView
				.findViewById(R.id.chief_administrator_gl);
		// Opens the chooser in manager mode and also passes the current number of role 2 teachers
		// as "size", which is 0 before any data has loaded.
		View allMgrTeacherTv = headerView
				.findViewById(R.id.authority_all_mgr_teacher_btn);
		allMgrTeacherTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRole_id != 1) {
					Utilities.showShortToast(mContext,
							R.string.not_garden_manager);
				} else {
					Intent intent = new Intent(mContext,
							ChooseTeacherActivity.class);
					if (teacherAndClassList != null) {
						intent.putExtra("teacher_and_class_list",
								teacherAndClassList);
						intent.putExtra("is_manager", true);
						int gardenMgrSize = 0;
						if (gardenMgrTeachers != null) {
							gardenMgrSize = gardenMgrTeachers.size();
						}
						intent.putExtra("size", gardenMgrSize);

					}
					startActivityForResult(intent, REQUEST_CHOOSE_TEACHER);
				}

			}
		});
		// The transfer screen is opened for a result so that onActivityResult can reload and lower
		// mRole_id after a successful transfer.
		Button transferBtn = (Button) headerView
				.findViewById(R.id.chief_administrator_transfer_btn);
		transferBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRole_id != 1) {
					Utilities.showShortToast(mContext,
							R.string.not_garden_manager);
				} else {
					if (!mHasTeacherMember) {
						showTipsDialog(R.string.no_teacher_except_me);
					} else {
						Intent intent = new Intent(mContext,
								SchoolAuthorityTransferActivity.class);
						intent.putExtra("role_id", mRole_id);
						startActivityForResult(intent,
								REQUEST_CODE_TRANSFER_MANAGER);
					}
				}

			}
		});
		mListView.getRefreshableView().addHeaderView(headerView);

	}

	/**
	 * isForceRefresh skips the cache; showLoadingDlg only controls the dialog opened in prepare().
	 * A cache read that throws is treated the same as an empty cache.
	 */
	private void getData(boolean isForceRefresh, final boolean showLoadingDlg) {
		ResultTeacherAndClassListInfo cacheData = null;
		try {
			cacheData = (ResultTeacherAndClassListInfo) ApplicationHolder
					.getInstance().getACache()
					.getAsObject(CACHE_KEY_ADMINISTRATION_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached result whose data is null counts as a miss, so the server is asked again.
		if ((isForceRefresh) || (cacheData == null)
				|| (cacheData.getData() == null)) {
			API.queryTeacherAndClassInfo(
					Utilities.getUtypeInSchool(mContext),
					new CallBack<ResultTeacherAndClassListInfo>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg)
								showCancelableLoadingProgress();
						}

						@Override
						public void success(ResultTeacherAndClassListInfo t) {
							// Only a result with data is cached and shown; a reply without data
							// leaves the current screen as it is.
							if (t != null && t.getData() != null) {
								// update cache.
								ApplicationHolder
										.getInstance()
										.getACache()
										.put(CACHE_KEY_ADMINISTRATION_INFO, t,
												60);
								updateUIByData(t);
							} else {
								Log.i(TAG,
										"queryTeacherAndClassInfo success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Utilities.showShortToast(mContext,
									e.getErrorMessage());
							Log.v(TAG, "queryTeacherAndClassInfo failure:"
									+ e.getErrorMessage() + "; code = "
									+ e.getCode());
						}

						@Override
						public void end() {
							dismissLoadingProgress();
							// Ends the pull-to-refresh animation even when the load came from
							// onCreate and no pull took place.
							mListView.onRefreshComplete();
						}
					});
		} else {
			Log.v(TAG, "getData hit cache");
			updateUIByData(cacheData);
		}

	}

	/**
	 * 列表数据更新
	 * 
	 * @param t
	 */
	private void updateUIByData(ResultTeacherAndClassListInfo t) {
		// Rebuilds every shared list from scratch, so tiles or rows from an earlier load never
		// remain; a result without data changes nothing.
		if (t != null && t.getData() != null) {
			gardenMgrTeachers = new LinkedList<TeacherAndClass>();
			adminClassInfos = new ArrayList<TeacherAdminClassInfo>();
			teacherAndClassList = new LinkedList<TeacherAndClass>();
			mChiefAdministrators = new ArrayList<TeacherAndClass>();
			// 每个班级管理
			List<ResultTeacherAndClassListInfo.ClassInfo> cList = t.getData()
					.getClass_list();
			// Each non-null class becomes one TeacherAdminClassInfo, and the name and avatar of
			// its teacher are looked up by id in teacher_list, taking the first match. A class
			// whose teacher id matches no teacher keeps an empty name and avatar.
			if (cList != null) {
				for (int i = 0; i < cList.size(); i++) {
					ResultTeacherAndClassListInfo.ClassInfo cInfo = cList
							.get(i);
					if (cInfo != null) {
						ResultTeacherAndClassListInfo.TeacherAdminClassInfo info = new ResultTeacherAndClassListInfo.TeacherAdminClassInfo();
						info.setClass_id(cInfo.getClass_id());
						info.setInvite_code(cInfo.getInvite_code());
						info.setClass_name(Util.nullAsNil(cInfo.getClass_name()));
						int teacherId = cInfo.getTeacher_id();
						info.setTeacher_id(teacherId);
						info.setIs_manage_group(cInfo.getIs_manage_group());
						if (Util.isNullOrNil(info.getTeacher_name())) {
							List<TeacherInfo> tList = t.getData()
									.getTeacher_list();
							if (tList != null) {
								for (int j = 0; j < tList.size(); j++) {
									ResultTeacherAndClassListInfo.TeacherInfo tInfo = tList
											.get(j);
									if (tInfo != null
											&& tInfo.getTeacher_id() == teacherId) {
										info.setTeacher_name(Util.nullAsNil(tInfo
												.getName()));
										break;
									}
								}
							}
						}
						if (Util.isNullOrNil(info.getTeacher_avatar())) {
							List<TeacherInfo> tList = t.getData()
									.getTeacher_list();
							if (tList != null) {
								for (int j = 0; j < tList.size(); j++) {
									ResultTeacherAndClassListInfo.TeacherInfo tInfo = tList
											.get(j);
									if (tInfo != null
											&& tInfo.getTeacher_id() == teacherId) {
										info.setTeacher_avatar(Util.nullAsNil(tInfo
												.getAvatar()));
										break;
									}
								}
							}
						}

						adminClassInfos.add(info);
					}
				}
			}
			// 更新班主任管理和首席
			List<TeacherInfo> tList = t.getData().getTeacher_list();
			if (tList != null) {
				for (int i = 0; i < tList.size(); i++) {
					ResultTeacherAndClassListInfo.TeacherInfo tInfo = tList
							.get(i);
					// Teachers whose role_id is 0 are left out of every list, including the list
					// handed to ChooseTeacherActivity.
					if (tInfo != null && tInfo.getRole_id() != 0) {
						TeacherAndClass teacher = new TeacherAndClass();
						teacher.setAvatar(tInfo.getAvatar());
						teacher.setClass_id(tInfo.getClass_id());
						teacher.setName(tInfo.getName());
						teacher.setRole_id(tInfo.getRole_id());
						teacher.setTeacher_id(tInfo.getTeacher_id());
						teacherAndClassList.add(teacher);
						// Each kept teacher takes the class name of the class whose id equals its
						// own class_id, and every class whose head teacher is this teacher gets
						// its name and avatar again from this teacher's entry; a teacher_id of 0
						// never matches.
						for (int j = 0; j < adminClassInfos.size(); j++) {

							ResultTeacherAndClassListInfo.TeacherAdminClassInfo cInfo = adminClassInfos
									.get(j);
							if (cInfo != null) {
								if (cInfo.getClass_id() == tInfo.getClass_id()) {
									teacher.setClass_name(cInfo.getClass_name());
								}
								if (cInfo.getTeacher_id() != 0
										&& cInfo.getTeacher_id() == tInfo
												.getTeacher_id()) { // 以获得老师列表为准
									cInfo.setTeacher_name(Util.nullAsNil(tInfo
											.getName()));
									cInfo.setTeacher_avatar(Util.nullAsNil(tInfo
											.getAvatar()));
								}
							}
						}
						// update data
						if (tInfo.getRole_id() == 2) { // 园长
							gardenMgrTeachers.add(teacher);
						}
						if (tInfo.getRole_id() == 1) { // 首席
							mChiefAdministrators.add(teacher);
						}
					}
				}
				// Counts kept teachers whose role is not 1. For example, a school whose only kept
				// teacher is its role 1 chief gives a count of 0, which clears mHasTeacherMember
				// and opens the tip dialog.
				int sizeExceptGarden = 0;
				for (int i = 0; i < teacherAndClassList.size(); i++) {
					TeacherAndClass teacher = teacherAndClassList.get(i);
					if (teacher != null && teacher.getRole_id() != 1) { // 非首席老师
						sizeExceptGarden++;
					}
				}

				if (sizeExceptGarden == 0) {
					mHasTeacherMember = false;
					showTipsDialog(R.string.no_choose_teacher);
				} else {
					mHasTeacherMember = true;
				}
				// Returning here also skips the adapter update below, so the class list keeps its
				// old rows.
				if (mGardenMgrTeacherGL == null || mChooseAdminOnClick == null)
					return;
				// Each reload hides the delete marks again, whatever state the toggle tile was in.
				mIsShowDeleteSymbol = false;
				updateMgrTeacherViews(false);
				updateChiefAdministratorViews();
			}
			// Runs even when teacher_list is null; the header grids and mHasTeacherMember then
			// keep their values from the previous load.
			if (adminClassInfos != null) {
				mAdapter.clear();
				// Sorts in place, so the adapter receives the sorted order.
				Collections.sort(adminClassInfos, new MyComparator());
				mAdapter.addData(adminClassInfos);
				// The adapter also gets the full server data and the current mHasTeacherMember
				// flag, after the rows.
				mAdapter.setTeacherClassData(t.getData());
				mAdapter.setHasTeacherMember(mHasTeacherMember);
			}

		}
	}

	/**
	 * 更新班主任管理的View
	 * 
	 * @param isShow
	 */
	private void updateMgrTeacherViews(boolean isShow) {
		// Draws one tile per role 2 teacher followed by two fixed tiles. With 3 teachers the loop
		// makes 5 tiles: indexes 0 to 2 are teachers, 3 is "add manager" and 4 is the delete
		// toggle.
		mGardenMgrTeacherGL.removeAllViews();
		for (int i = 0; i < gardenMgrTeachers.size() + 2; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_school_authority_transfer,
					mGardenMgrTeacherGL, false);
			ImageView portraitIv = (ImageView) view
					.findViewById(R.id.item_transfer_manager_iv);
			TextView nameTv = (TextView) view
					.findViewById(R.id.item_transfer_manager_tv);
			RelativeLayout contentRL = (RelativeLayout) view
					.findViewById(R.id.item_transfer_manager_rl);
			ImageView deleteIv = (ImageView) view
					.findViewById(R.id.item_transfer_manager_delete_iv);
			/** 班主任管理 */
			if (i < gardenMgrTeachers.size()) {
				TeacherAndClass Info = gardenMgrTeachers.get(i);
				if (Info != null) {
					ImageLoader.getInstance().displayImage(
							Util.nullAsNil(Info.getAvatar()), portraitIv,
							Utilities.getAvatarOptions(true));
					nameTv.setText(Util.nullAsNil(Info.getName()));
				}
				// Only while isShow is true does a teacher tile carry its TeacherAndClass tag and
				// the remove listener; otherwise its click listener is cleared.
				if (isShow) {
					deleteIv.setVisibility(View.VISIBLE);
					contentRL.setTag(Info);
					contentRL.setOnClickListener(mRemoveAdminOnClick);
				} else {
					deleteIv.setVisibility(View.GONE);
					contentRL.setOnClickListener(null);
				}
			} else if (i == gardenMgrTeachers.size()) {
				portraitIv.setImageResource(R.drawable.add_person);
				nameTv.setText(R.string.add_manager);
				// The Boolean tag false tells mChooseAdminOnClick to open the chooser with
				// "is_manager" set to false.
				contentRL.setTag(false);
				contentRL.setOnClickListener(mChooseAdminOnClick);
			} else if (i == gardenMgrTeachers.size() + 1) {
				portraitIv.setImageResource(R.drawable.ic_delete_person);
				nameTv.setText(R.string.delete_manager);
				contentRL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the mode and redraws the whole grid, since the delete marks and
						// listeners are set only while tiles are built.
						mIsShowDeleteSymbol = !mIsShowDeleteSymbol;
						if (mIsShowDeleteSymbol) {
							updateMgrTeacherViews(true);
						} else {
							updateMgrTeacherViews(false);
						}
					}
				});
			}
			mGardenMgrTeacherGL.addView(view);
		}

	}

	/**
	 * 首席管理
	 */
	private void updateChiefAdministratorViews() {
		// Chief administrator tiles show only an avatar and a name; unlike the role 2 grid they
		// have no click handlers and no add or delete tiles.
		mChiefAdministartorGL.removeAllViews();
		for (int i = 0; i < mChiefAdministrators.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_school_authority_transfer,
					mChiefAdministartorGL, false);
			ImageView portraitIv = (ImageView) view
					.findViewById(R.id.item_transfer_manager_iv);
			TextView nameTv = (TextView) view
					.findViewById(R.id.item_transfer_manager_tv);
			TeacherAndClass Info = mChiefAdministrators.get(i);
			if (Info != null) {
				ImageLoader.getInstance().displayImage(
						Util.nullAsNil(Info.getAvatar()), portraitIv,
						Utilities.getAvatarOptions(true));
				nameTv.setText(Util.nullAsNil(Info.getName()));
			}
			mChiefAdministartorGL.addView(view);
		}
	}

	/**
	 * The confirm button opens ClassManageActivity, and a touch outside does not close the dialog,
	 * so the user has to choose a button.
	 */
	private void showTipsDialog(int resId) {
		Builder builder = new Builder(mContext);
		builder.setMessage(resId);
		builder.setTitle("");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext,
								ClassManageActivity.class);
						mContext.startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any change that comes back RESULT_OK from one of the three screens forces a server
		// reload with the loading dialog; results that are cancelled leave the screen as it is.
		if (resultCode == RESULT_OK
				&& (requestCode == REQUEST_CHOOSE_TEACHER
						|| requestCode == REQUEST_CODE_SET_CLASS_ADMIN || requestCode == REQUEST_CODE_TRANSFER_MANAGER)) {
			getData(true, true);
			// Once the chief role has been handed over, the user is treated as role 2, so later
			// change actions on this screen only show the "not garden manager" toast.
			if (requestCode == REQUEST_CODE_TRANSFER_MANAGER) { // change mRole_id
																// to be Garden
																// Manager
				mRole_id = 2;
			}
		}
	}

}
