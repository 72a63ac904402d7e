/*
 * Backs a list of school classes, one row per class showing its name and total member count, with
 * invite, view and delete controls. The three click listeners are built once in the constructor
 * and shared by every row. The invite and view listeners read the class object from the tapped
 * view's tag and open an invite-mode screen or the members screen, the members screen for a result
 * on the host activity. The delete listener reads a row position from its tag, asks for
 * confirmation in a dialog and then calls the delete API. On success it asks the listener to
 * update counts, leaves delete mode and drops a cached class list.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import net.tsz.afinal.http.AjaxParams;

public class ClassManageAdapter extends OneDataSourceAdapter<ResultClass.SchoolClass> {
	private static final String TAG = "childedu.ClassManagerAdapter";

	private Context mContext;
	/**
	 * Sent to the members screen as has_manager_parent_permission; setPermissionFlag does not
	 * redraw, so a change only affects later taps.
	 */
	private boolean mParentPermissionFlag;
	/**
	 * Controls whether every row shows its delete icon; setShowDelete redraws so the change
	 * appears at once.
	 */
	private boolean mIsShowDelete;

	private View.OnClickListener mDeleteClickListener;
	private View.OnClickListener mViewCLickListener;
	private View.OnClickListener mInviteClickListener;
	/**
	 * Optional; when null, a successful delete skips the count update.
	 */
	private ClassManageActivity.ClassListener mListener;
	
	public void setPermissionFlag(boolean hasManagerParentPermission) {
		mParentPermissionFlag = hasManagerParentPermission;
	}

	public void setShowDelete(boolean isShowDelete) {
		mIsShowDelete = isShowDelete;
		notifyDataSetChanged();
	}

	public ClassManageAdapter(Context context,
			boolean hasManagerParentPermission, String cacheKey) {
		mContext = context;
		mParentPermissionFlag = hasManagerParentPermission;
		mInviteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getView tags the invite view with the class object itself, not a position.
				ResultClass.SchoolClass classInfo = (ResultClass.SchoolClass) v.getTag();
				if (mContext != null && classInfo != null) {
					Intent intent = new Intent(mContext,
							SelectInviteModeActivity.class);
					intent.putExtra("item", classInfo);
					mContext.startActivity(intent);
				}
			}
		};
		
		mViewCLickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null && v.getTag() != null) {
					ResultClass.SchoolClass classInfo = (ResultClass.SchoolClass) v.getTag();
					if (mContext != null && classInfo != null) {
						Intent intent = new Intent(mContext,ClassMembersActivity.class);
						intent.putExtra("item", classInfo);
						// The context is cast to Activity for startActivityForResult, so this
						// adapter must be built with an Activity context or the tap throws
						// ClassCastException.
						intent.putExtra("has_manager_parent_permission",mParentPermissionFlag);
						((Activity) mContext).startActivityForResult(intent,ClassManageActivity.REQUEST_CODE_QUERY);
					}
				}
			}
		};
		
		mDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null && v.getTag() != null) {
					// getView tags the delete icon with an Integer position, and the item is
					// looked up in the data source at tap time.
					int position = (Integer) v.getTag();
					if (mContext != null && getDataSource().get(position) != null) {
						// Rows marked as a manage group (value 1) cannot be deleted; the user gets
						// a toast and no dialog opens.
						if (getDataSource().get(position).getIs_manage_group() == 1) {
							Utilities.showShortToast(
									mContext,
									R.string.no_right_delete_manage_group);
						} else {
							// The id is read now and kept final, so the dialog callback that runs
							// later still holds it.
							final int classId = getDataSource().get(position).getClass_id();
							final CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext);
							builder.setMessage(String.format(mContext
									.getResources().getString(
											R.string.delete_class_tip),
									getDataSource().get(position)
											.getClass_name()));
							builder.setTitle("");
							builder.setPositiveButton(R.string.delete,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The progress indicator opened here is closed in
											// end().
											showCancelableLoadingProgress(
													mContext,
													mContext.getString(R.string.delete));
											// The request carries the user's type in the school
											// and the chosen class id.
											API.deleteClassInfo(
													Utilities.getUtypeInSchool(mContext),
													classId,
													new CallBack<ResultBase>() {

														@Override
														public void prepare(
																String url,
																AjaxParams params) {
														}

														@Override
														public void success(ResultBase t) {
															Log.v(TAG,
																	"delete class success");
															Utilities.showShortToast(
																	mContext,
																	R.string.delete_success);
															if (mListener != null) {
																mListener.updateNumInfo();
															}
															// This leaves delete mode and redraws; the adapter's
															// data is not changed here.
															setShowDelete(false);
															ApplicationHolder
																	.getInstance()
																	.getACache()
																	.remove("SchoolClass_cache");
														}

														@Override
														public void failure(
																int retCode,
																AppException e) {
															Log.v(TAG,
																	"delete class failure, errorCode = "
																			+ e.getCode()
																			+ "; errorMessage = "
																			+ e.getErrorMessage());
															// The server's error message is placed into the
															// delete_failure text.
															Utilities.showLongToast(
																	mContext,
																	String.format(
																			mContext.getResources()
																					.getString(
																							R.string.delete_failure),
																			e.getErrorMessage()));
														}

														@Override
														public void end() {
															dismissLoadingProgress(mContext);
														}
													});
										}
									});

							builder.setNegativeButton(R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							final CustomDialog dialog = builder.create();
							// Touching outside does not close the dialog; only the two buttons do.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}
				}
			}
		};
	}
	
	public void setListener(ClassManageActivity.ClassListener listener) {
		mListener = listener;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled: views are looked up once per new row and kept in a ViewHolder stored
		// as the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_manage, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.item_class_manage_name_tv);
			viewHolder.inviteTv = (TextView) convertView
					.findViewById(R.id.item_class_manage_invite_tv);
			viewHolder.viewTv = (TextView) convertView
					.findViewById(R.id.item_class_manage_view_tv);
			viewHolder.deleteIv = (ImageView) convertView
					.findViewById(R.id.item_class_manage_delete_iv);
			viewHolder.blankTv = (TextView) convertView
					.findViewById(R.id.item_class_manage_blank_tv);
			viewHolder.containerLayout = convertView.findViewById(R.id.item_class_manage_container_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ResultClass.SchoolClass classInfo = getDataSource().get(position);
		if (classInfo != null) {
			// When the name is empty the text is not set, so a recycled row keeps whatever text it
			// showed before.
			if (!Util.isNullOrNil(classInfo.getClass_name())) {
				// The count is kids plus teachers, e.g. 20 kids and 3 teachers gives 23.
				viewHolder.nameTv.setText(String.format(mContext.getResources().getString(R.string.member_info),
								classInfo.getClass_name(),
								classInfo.getKids_count() + classInfo.getTeacher_count()));
			}
			
			// Tags and listeners are set on every bind because a recycled row may have held
			// another class.
			viewHolder.inviteTv.setTag(classInfo);
			viewHolder.inviteTv.setOnClickListener(mInviteClickListener);
			
			viewHolder.viewTv.setTag(classInfo);
			viewHolder.viewTv.setOnClickListener(mViewCLickListener);
			
			viewHolder.containerLayout.setTag(classInfo);
			viewHolder.containerLayout.setOnClickListener(mViewCLickListener);
			
			if (mIsShowDelete) {
				viewHolder.deleteIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteIv.setVisibility(View.GONE);
			}
			// The delete icon gets the position, not the class object, since the delete listener
			// casts its tag to Integer.
			viewHolder.deleteIv.setTag(position);
			viewHolder.deleteIv.setOnClickListener(mDeleteClickListener);
			
			// The extra view is shown for manage-group rows, the same rows the delete listener
			// refuses to delete.
			if (classInfo.getIs_manage_group() == 1) {
				viewHolder.blankTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.blankTv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv; 
		TextView inviteTv;
		TextView viewTv;
		ImageView deleteIv;
		TextView blankTv; 
		View containerLayout;
	}
}
