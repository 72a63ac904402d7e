/*
 * Backs a class's member list, with an optional check box on each row and dial and SMS buttons for
 * members who have a mobile number. mCheckedMap keeps each position's checked state so recycled
 * rows show it correctly, and mSelectedList holds the chosen members, passed to the listener after
 * each change. Teacher and parent totals from setClassMemberData place section headers: position 0
 * gets the teacher total and position mTeacherSum the parent total, so the layout expects teachers
 * listed before parents. In single-choice mode, tapping an unchecked row clears every check before
 * selecting it.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassMembersAdapter extends OneDataSourceAdapter<ResultClassMember.Data.ClassMember> implements View.OnClickListener {
	private static final String TAG = "childedu.ClassMembersAdapter";
	private Context mContext;
	private boolean mIsshowCheckbox;
	/**
	 * False means each tap toggles one row and many rows may be selected.
	 */
	private boolean mIsChooseSingle = false;
	private List<ResultClassMember.Data.ClassMember> mSelectedList;
	/**
	 * Keyed by position; addData puts false for every new position, and getView unboxes the value,
	 * so a position with no entry would throw NullPointerException.
	 */
	private Map<Integer, Boolean> mCheckedMap;
	private ClassMembersActivity.MemberListener mListener;
	/**
	 * Rows 0 to mTeacherSum - 1 are treated as teachers and the rest as parents.
	 */
	private int mTeacherSum;
	private int mParentSum;
	private ResultClassMember.Data mClassMemberData;
		
	/**
	 * Passing true clears every check and the selection, and both section totals when there is no
	 * data, then tells the listener. It redraws in either case.
	 */
	public void setDischecked(boolean isDischecked) {
		if (isDischecked) {
			for (int i = 0; i < getDataSource().size(); i++) {
				mCheckedMap.put(i, false);
			}
			mSelectedList.clear();
			if (getDataSource().isEmpty()) {
				mTeacherSum = 0;
				mParentSum = 0;
			}
			if (mSelectedList != null && mListener != null) {
				mListener.checkedMemberUpdate(mSelectedList);
			}
		}
		notifyDataSetChanged();
	}

	public void setmIsChooseSingle(boolean mIsChooseSingle) {
		this.mIsChooseSingle = mIsChooseSingle;
	}
	
	@Override
	public void addData(List<ResultClassMember.Data.ClassMember> data) {
		int firstSize = getDataSource().size();
		// Loading into an empty source resets the selection and both totals, and tells the
		// listener the selection is now empty.
		if (firstSize == 0) {
			mSelectedList.clear();
			mTeacherSum = 0;
			mParentSum = 0;
			if (mSelectedList != null && mListener != null) {
				mListener.checkedMemberUpdate(mSelectedList);
			}
		}
		super.addData(data);
		int lastSize = getDataSource().size();
		if (data != null) {
			// Only the newly added positions get false, e.g. 20 existing rows plus 10 new ones
			// fills positions 20 to 29.
			for (int i = firstSize; i < lastSize; i++) {
				mCheckedMap.put(i, false);
			}
		}
	}

	/**
	 * Must be called after addData for the first page, since addData on an empty source sets both
	 * totals back to zero and would erase this page's counts.
	 */
	public void setClassMemberData(ResultClassMember.Data classMemberData) {
		mClassMemberData = classMemberData;
		// Totals are added, not replaced, so each page's counts add up. They return to zero only
		// in addData on an empty source and in setDischecked(true) on an empty source.
		mTeacherSum += classMemberData.getTeacherMemberSum();
		mParentSum += classMemberData.getParentMemberSum();
	}
	
	/**
	 * Does not redraw; the new visibility appears as rows are next bound.
	 */
	public void setIsshowCheckbox(boolean isshowCheckbox) {
		mIsshowCheckbox = isshowCheckbox;
	}

	public void setListener(ClassMembersActivity.MemberListener listener) {
		mListener = listener;
	}

	public ClassMembersAdapter(Context context) {
		mContext = context;
		mSelectedList = new ArrayList<ResultClassMember.Data.ClassMember>();
		mCheckedMap = new HashMap<Integer, Boolean>();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_members, null);
			viewHolder = new ViewHolder();
			viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.item_class_members_top_ll);
			viewHolder.sumTv = (TextView) convertView.findViewById(R.id.item_class_members_sum_tv);
			viewHolder.dialTv = (TextView) convertView.findViewById(R.id.item_class_members_go_dial);
			viewHolder.smsTv = (TextView) convertView.findViewById(R.id.item_class_members_go_sms);
			viewHolder.portraitIv = (ImageView) convertView.findViewById(R.id.item_class_members_portrait_iv);
			viewHolder.memberNameTv = (TextView) convertView.findViewById(R.id.item_class_members_name_tv);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_class_members_checkbox);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_class_members_content_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ResultClassMember.Data.ClassMember classMember = getDataSource().get(position);
		if (classMember != null) {
			ImageLoader.getInstance().displayImage(Util.nullAsNil(classMember.getAvatar()),viewHolder.portraitIv, Utilities.getAvatarOptions(true));
			if (mIsshowCheckbox) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			// The row carries its position and its check box under two tag keys, which onClick
			// reads back.
			viewHolder.contentLayout.setTag(R.id.tag_position, position);
			viewHolder.contentLayout.setTag(R.id.tag_item, viewHolder.checkBox);
			viewHolder.contentLayout.setOnClickListener(this);
			Log.d(TAG, "ClassMembersAdapter mobile = %s", classMember.getMobile());
			if (!Util.isNullOrNil(classMember.getMobile())) {
				viewHolder.dialTv.setVisibility(View.VISIBLE);
				viewHolder.dialTv.setOnClickListener(this);
				viewHolder.dialTv.setTag(classMember.getMobile());
				viewHolder.smsTv.setVisibility(View.VISIBLE);
				viewHolder.smsTv.setOnClickListener(this);
				viewHolder.smsTv.setTag(classMember.getMobile());
			} else {
				// a recycled row may still carry another member's number
				viewHolder.dialTv.setVisibility(View.GONE);
				viewHolder.smsTv.setVisibility(View.GONE);
			}
			// The state comes from the map, not the check box, because a recycled check box may
			// still show another row's state.
			viewHolder.checkBox.setChecked(mCheckedMap.get(position));
			
			// Names and section headers are only set once member data has been given.
			if (mClassMemberData != null) {
				viewHolder.memberNameTv.setText( Util.nullAsNil(classMember.getMember_name()));
				// With 3 teachers and 5 parents, position 0 shows the teacher header with 3,
				// positions 1 and 2 hide it, position 3 shows the parent header with 5 and
				// positions 4 and later hide it. With no teachers, position 0 equals mTeacherSum
				// and shows the parent header.
				if (mTeacherSum > 0) {
					if (position == 0) {
						viewHolder.topLayout.setVisibility(View.VISIBLE);
						viewHolder.sumTv.setText(String.format(mContext.getResources().getString(R.string.teacher_member_info), mTeacherSum));
					} else if (position > 0 && position <= mTeacherSum - 1) {
						viewHolder.topLayout.setVisibility(View.GONE);
					}
				}
				
				if (mParentSum > 0) {
					if (position == mTeacherSum) {
						viewHolder.topLayout.setVisibility(View.VISIBLE);
						viewHolder.sumTv.setText(String.format(mContext.getResources().getString(R.string.parent_member_info), mParentSum));
					} else if (position > mTeacherSum) {
						viewHolder.topLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView portraitIv;
		TextView memberNameTv;
		TextView dialTv;
		TextView smsTv;
		CheckBox checkBox;
		LinearLayout topLayout;
		TextView sumTv;
		LinearLayout contentLayout;
	}

	/**
	 * One handler serves the row body, dial and SMS views, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_class_members_content_ll:
			if (v.getTag(R.id.tag_item) != null) {
				if (v.getTag(R.id.tag_position) != null) {
					CheckBox checkBox = (CheckBox) v.getTag(R.id.tag_item);
					int position = (Integer) v.getTag(R.id.tag_position);
					ResultClassMember.Data.ClassMember classMember = getDataSource().get(position);
					if (classMember != null && mSelectedList != null && mListener != null && checkBox != null) {
						// Multi-choice mode: the tap flips the check box and adds or removes the
						// member, then the listener gets the new list.
						if(!mIsChooseSingle){
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								if (mSelectedList.contains(classMember)) {
									mSelectedList.remove(classMember);
								}
							} else {
								checkBox.setChecked(true);
								if (!mSelectedList.contains(classMember)) {
									mSelectedList.add(classMember);
								}
							}
							mListener.checkedMemberUpdate(mSelectedList);
							// The map is written after the flip so a redraw keeps the new state.
							mCheckedMap.put(position, checkBox.isChecked());
						}else{
							// Single-choice mode ignores taps on the checked row. Otherwise
							// setDischecked(true) clears every check and the selection, tells the
							// listener the list is empty and redraws; then the member is added and
							// the listener is told again.
							if(!checkBox.isChecked()){
								setDischecked(true);
								mSelectedList.add(classMember);
								mListener.checkedMemberUpdate(mSelectedList);
								checkBox.setChecked(true);
								mCheckedMap.put(position, checkBox.isChecked());
							}
						}
					}
				}
			}
			break;
		case R.id.item_class_members_go_dial:
			if (v.getTag() != null) {
				String mobile = (String) v.getTag();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobile));
				// NEW_TASK lets startActivity work even when the context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			break;
		case R.id.item_class_members_go_sms:
			if (v.getTag() != null) {
				String mobile = (String) v.getTag();
				// The smsto URI opens a messaging app addressed to the number.
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + mobile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
