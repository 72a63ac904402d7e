/*
 * Lists the members of one class passed in as "item" and lets the user pick exactly one as the
 * recipient of a teacher mailbox message. The adapter runs in single-choice checkbox mode and
 * reports each change through its listener, which replaces mCheckedMemberList. getData reads a
 * cached ResultClassMember keyed by CACHE_KEY, message type and class id, or calls
 * API.getClassMemberInfo when forced or empty, then updateUIByData refills the adapter. The header
 * confirm button turns the chosen member into a one-element Addressee list for
 * TeacherMailboxEditActivity, and its RESULT_OK is passed back to the caller.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ChooseClassMemberActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "childedu.ChooseClassMemberActivity";
	private Context mContext;
	private ResultClass.SchoolClass mItem;
	private PullToRefreshListView mListview;
	private ClassMembersAdapter mAdapter;
	private int mMsgType;
	private static final int REQUEST_CODE_UPLOAD = 555;
	private static final String CACHE_KEY = "cache_class_member_";
	public TextView mTipTv;
	private ArrayList<ResultClassMember.Data.ClassMember> mCheckedMemberList;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_member;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// The confirm button is set before validation, so it exists even when the screen stops
		// early.
		setHeaderRightButton(R.string.confirm, 0, this);

		getIntentValues();

		// Without a usable class the list is never set up; the confirm button then only shows the
		// "pick one member" toast because mCheckedMemberList stays null.
		if (mItem == null || mItem.getClass_id() == 0) {
			return;
		}

		initView();
		addListener();
	}

	private void getIntentValues() {
		mItem = (ResultClass.SchoolClass) getIntent().getSerializableExtra("item");
		// The title is set from the class name, with null turned into an empty title by
		// Util.nullAsNil.
		setHeaderTitle(Util.nullAsNil(mItem == null ? null : mItem.getClass_name()));
		mMsgType = getIntent().getIntExtra("msg_type", 18);
	}

	private void initView() {
		findViewById(R.id.class_member_top_ll).setVisibility(View.GONE);

		mListview = (PullToRefreshListView) findViewById(R.id.class_member_listview);
		mTipTv = (TextView) findViewById(R.id.class_member_tips_tv);
		mTipTv.setText(R.string.no_class_member_1);
		mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new ClassMembersAdapter(mContext);
		// Checkboxes shown and only one member may be checked at a time.
		mAdapter.setIsshowCheckbox(true);
		mAdapter.setmIsChooseSingle(true);
		mListview.setAdapter(mAdapter);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mTipTv.setVisibility(View.GONE);
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(false, true);
			}
		});
	}

	private void addListener() {
		mAdapter.setListener(new ClassMembersActivity.MemberListener() { // 选中成员变化监听

					@Override
					public void checkedMemberUpdate(
							List<ResultClassMember.Data.ClassMember> checkedList) {
						// A fresh copy is stored on each change, so later edits to the adapter's
						// list do not alter it.
						mCheckedMemberList = new ArrayList<ResultClassMember.Data.ClassMember>();
						mCheckedMemberList.addAll(checkedList);
					}
				});
	}

	private void getData(boolean forceRefresh, final boolean showLoadingDlg) {
		final int classId = mItem.getClass_id();
		ResultClassMember cacheData = null;
		try {
			// Concatenation gives e.g. "cache_class_member_187" for message type 18 and class 7.
			cacheData = (ResultClassMember) ApplicationHolder.getInstance()
					.getACache().getAsObject(CACHE_KEY + mMsgType + classId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// classId 0 always goes to the network and never uses the cache.
		if (classId == 0 || forceRefresh || cacheData == null
				|| cacheData.getData() == null) {
			API.getClassMemberInfo(Utilities.getUtypeInSchool(this), classId,
					mMsgType, new CallBack<ResultClassMember>() {
						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showCancelableLoadingProgress();
							}
						}

						@Override
						public void success(ResultClassMember t) {
							if (t != null && t.getData() != null) {
								Log.i(TAG, "getClassMemberInfo success");
								updateUIByData(t);

								// The member total, not the list size, decides whether the reply
								// is cached or the entry is removed.
								if (t.getData().getClassMemberSum() > 0) {
									Log.i(TAG, "save cache " + CACHE_KEY
											+ classId);
									ApplicationHolder
											.getInstance()
											.getACache()
											.put(CACHE_KEY + mMsgType + classId,
													t, 900);
								} else {
									ApplicationHolder
											.getInstance()
											.getACache()
											.remove(CACHE_KEY + mMsgType
													+ classId);
								}
							} else {
								Log.i(TAG,
										"getClassMemberInfo success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getClassMemberInfo failure; retCode = "
									+ retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mContext,
									e.getErrorMessage());
						}

						@Override
						public void end() {
							mListview.onRefreshComplete();
							dismissLoadingProgress();
						}
					});
		} else {
			Log.i(TAG, "getData hit cache " + CACHE_KEY + classId);
			updateUIByData(cacheData);
		}
	}

	private void updateUIByData(ResultClassMember t) {
		if (t != null && t.getData() != null) {
			// The tip shows only when the member total is 0; null data leaves the list untouched.
			if (t.getData().getClassMemberSum() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
			} else {
				mTipTv.setVisibility(View.GONE);
			}

			mAdapter.clear();
			mAdapter.addData(t.getData().getMemberList());
			// Besides the member rows, the adapter receives the whole data object.
			mAdapter.setClassMemberData(t.getData());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn: // 创建邮箱/班级通告
			// Exactly one checked member is required; the size() != 1 test alone already covers
			// the empty case.
			if ((mCheckedMemberList == null) || (mCheckedMemberList.size() == 0)
					|| (mCheckedMemberList.size() != 1)) {
				Utilities.showShortToast(mContext, "请选择一个班级成员");
			} else {
				ResultClassMember.Data.ClassMember item = mCheckedMemberList.get(0);
				if (item != null) {
					// Only avatar, name and member id are copied into the Addressee; the member id
					// becomes the user id.
					ArrayList<ResultAddressee.Addressee> list = new ArrayList<ResultAddressee.Addressee>();
					ResultAddressee.Addressee addressee = new ResultAddressee.Addressee();
					addressee.setAvatar(item.getAvatar());
					addressee.setNick_name(item.getMember_name());
					addressee.setUser_id(item.getMember_id());
					list.add(addressee);

					Intent intent = new Intent(mContext,
							TeacherMailboxEditActivity.class);
					intent.putExtra("item", list);
					intent.putExtra("msg_type", mMsgType);
					startActivityForResult(intent, REQUEST_CODE_UPLOAD);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passing RESULT_OK upward makes the class list screen finish too, closing the whole
		// selection chain.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
