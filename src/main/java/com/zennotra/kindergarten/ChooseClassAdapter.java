/*
 * Shows school classes as checkbox rows and, when a row is tapped, asks to move the chosen members
 * into that class. getView binds each row and stores its position and checkbox as tags on the
 * row's content layout, which onClick reads back. onClick joins the names in mSelectedMemberList
 * for a confirmation dialog, and on confirm sends the member ids, target class id, original class
 * id and teacher flag through API.replaceClassInfo. The checkbox works as a busy marker: it is set
 * while the dialog or request is open and cleared on cancel, back key, local refusal or request
 * end. mContext must be an Activity, because success casts it to set a result and finish.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass.SchoolClass;
import com.brilemex.child.entity.ResultClassMember.Data.ClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class ChooseClassAdapter extends OneDataSourceAdapter<SchoolClass> implements View.OnClickListener {

	private static final String TAG = "childedu.ChooseClassAdapter";
	/**
	 * Passed to API.replaceClassInfo unchanged.
	 */
	private boolean mIsTeacherFlag; // 是否老师身份
	private Context mContext;
	/**
	 * Supplied from outside through setmSelectedMemberList; while it is null or empty, a tap only
	 * flashes the checkbox and opens no dialog.
	 */
	private ArrayList<ClassMember> mSelectedMemberList; // 要迁移的老师或者家长
	/**
	 * The class the members leave, sent next to the target class id.
	 */
	private int mOriginalClassId;

	public ChooseClassAdapter(Context context, boolean isTeacher,
			int originalClassId) {
		mContext = context;
		mIsTeacherFlag = isTeacher;
		mOriginalClassId = originalClassId;
	}

	public void setmSelectedMemberList(ArrayList<ClassMember> mSelectedMemberList) {
		this.mSelectedMemberList = mSelectedMemberList;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order rather than the class.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views kept in a ViewHolder under the view tag, so
		// recycled views skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_choose_class, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_choose_class_name_tv);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.item_choose_class_checkbox);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_choose_class_content_ll);
			holder.blankTv = (TextView) convertView
					.findViewById(R.id.item_choose_class_blank_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SchoolClass schoolClass = getDataSource().get(position);
		if (schoolClass != null) {
			holder.nameTv.setText(Util.nullAsNil(schoolClass.getClass_name()));
			// Tags are rewritten on every bind so a recycled row reports its current position and
			// checkbox, not those it had when first inflated.
			holder.contentLayout.setTag(R.id.tag_position, position);
			holder.contentLayout.setTag(R.id.tag_item, holder.checkbox);
			holder.contentLayout.setOnClickListener(this);

			// The same is_manage_group flag later stops parents from being moved into this class.
			if (schoolClass.getIs_manage_group() == 1) {// 1: 限制加入分组
				holder.blankTv.setVisibility(View.VISIBLE);
			} else {
				holder.blankTv.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_choose_class_content_ll:
			// Position and checkbox come back from the tags set in getView.
			final int position = (Integer) v.getTag(R.id.tag_position); // 点击项
			final CheckBox checkbox = (CheckBox) v.getTag(R.id.tag_item); // 该item
																			// checkbox
			final SchoolClass schoolClass = getDataSource().get(
					position);

			if (checkbox == null || schoolClass == null) {
				return;
			}
			// A checked box means a dialog or request for this row is already open, so repeated
			// taps are ignored.
			if (checkbox.isChecked()) {
				return;
			}
			checkbox.setChecked(true);

			// Names are joined with a trailing comma that is then cut, e.g. "A" and "B" give
			// "A,B," and then "A,B".
			String memberNames = "";
			if (mSelectedMemberList != null && mSelectedMemberList.size() != 0) {
				for (int i = 0; i < mSelectedMemberList.size(); i++) {
					memberNames = memberNames
							+ mSelectedMemberList.get(i).getMember_name()
							+ ",";
				}
				memberNames = memberNames.substring(0,
						memberNames.length() - 1);
			} else {
				checkbox.setChecked(false);
				return;
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			// The template receives the joined names first and the target class name second.
			builder.setMessage(String.format(mContext.getResources().getString(
					R.string.exchange_class_info), memberNames,
					schoolClass.getClass_name()));
			builder.setTitle("");
			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Ids are joined the same way, e.g. members 12 and 34 give "12,34".
							String ids = "";
							boolean isParent = false;
							for (int i = 0; i < mSelectedMemberList.size(); i++) {
								ids = ids
										+ mSelectedMemberList.get(i)
												.getMember_id() + ",";
								isParent = mSelectedMemberList.get(i).isParent();
							}
							ids = ids.substring(0, ids.length() - 1);

							int classId = schoolClass.getClass_id();

							// A parent headed for a class with is_manage_group 1 is refused
							// locally with a toast and no request is sent.
							if (isParent && schoolClass.getIs_manage_group() == 1) {
								Utilities
										.showShortToast(
												mContext,
												R.string.no_join_manage_group_right);
								checkbox.setChecked(false);
							} else {
								API.replaceClassInfo(
										Utilities.getUtypeInSchool(mContext),
										ids, classId, mOriginalClassId,
										mIsTeacherFlag,
										new CallBack<ResultBase>() {
											@Override
											public void prepare(String url, AjaxParams params) {
												showCancelableLoadingProgress(
														mContext, "");
											}

											@Override
											public void success(ResultBase t) {
												Log.v(TAG,
														"replace class success");
												Utilities
														.showShortToast(
																mContext,
																R.string.exchange_class_success);
												// RESULT_OK with an empty Intent tells the calling
												// screen the move succeeded before this Activity
												// closes.
												Intent intent = new Intent();
												((Activity) mContext)
														.setResult(
																Activity.RESULT_OK,
																intent);
												((Activity) mContext).finish();
											}

											@Override
											public void failure(int retCode,
													AppException e) {
												Log.v(TAG,
														"replace class failure, code = "
																+ e.getCode()
																+ "; error msg = "
																+ e.getErrorMessage());
												// The server's message is inserted into the
												// exchange_class_failure template; the checkbox is
												// reset in end().
												Utilities
														.showShortToast(
																mContext,
																String.format(
																		mContext.getResources()
																				.getString(
																						R.string.exchange_class_failure),
																		e.getErrorMessage()));
											}

											@Override
											public void end() {
												// Clearing the checkbox here lets the row be tapped
												// again after the request finishes.
												dismissLoadingProgress(mContext);
												checkbox.setChecked(false);
											}
										});
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							checkbox.setChecked(false);
						}
					});

			CustomDialog dialog = builder.create();
			// Touching outside is disabled because only the two buttons and the back key clear the
			// checkbox.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// The back key clears the checkbox; returning false leaves the key to the dialog's own
			// handling, so it still closes.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						checkbox.setChecked(false);
					}

					return false;
				}
			});

			break;
		}
	}

	/**
	 * Child views of one row, cached to avoid repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView nameTv; // 班级名字
		CheckBox checkbox; // 选择状态
		LinearLayout contentLayout;
		TextView blankTv; // 是否止步小组
	}
}
