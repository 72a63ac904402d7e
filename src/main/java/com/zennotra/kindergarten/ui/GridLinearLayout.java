/*
 * Builds a vertical stack of horizontal rows from the given thread classes, COLUMNS cells per row,
 * each cell an optional icon loaded through ImageLoader above a centred name. Every cell carries
 * its ThreadClass as its tag and uses this view as click listener; onClick reads the tag and
 * starts ThreadClassThreadsActivity with subFid as key_fid. A null or empty list leaves the layout
 * empty.
 */
package com.zennotra.kindergarten.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.ThreadClassThreadsActivity;

import java.util.List;

/**
 * 一个论坛分类下的主题分类，排成每行 COLUMNS 格的网格。点一格打开该主题分类的帖子列表
 * （ThreadClassThreadsActivity，key_fid 为分类的 fid，key_typeid 和 key_name 为所点的主题分类）。
 */
public class GridLinearLayout extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "childedu.GridLinearLayout";
	private static final int COLUMNS = 3;

	private String mFid;
	private String mSubFid;

	public GridLinearLayout(Context context, List<ResultThreadClass.ThreadClass> list, String fid, String subFid) {
		this(context, list, fid, subFid, true);
	}

	/**
	 * @param fid 论坛的 fid
	 * @param subFid 分类的 fid，帖子列表按它和主题分类查询
	 * @param showIcon 格子是否显示主题分类的图标
	 */
	public GridLinearLayout(Context context, List<ResultThreadClass.ThreadClass> list, String fid, String subFid,
			boolean showIcon) {
		super(context);
		mFid = fid;
		mSubFid = subFid;
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; list != null && i < list.size(); i++) {
			// A new row begins at indices 0, 3, 6…; since one is created at i = 0, row is set
			// before any cell is added.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			ResultThreadClass.ThreadClass tc = list.get(i);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// Padding and the 96 × 96 icon size are raw pixels, not dp.
			cell.setPadding(0, 24, 0, 24);
			if (showIcon && !Util.isNullOrNil(tc.getIcon())) {
				ImageView icon = new ImageView(context);
				cell.addView(icon, new LayoutParams(96, 96));
				ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTCOMMONPIC + tc.getIcon(), icon,
						Utilities.getAvatarOptions(true));
			}
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setText(Util.nullAsNil(tc.getName()));
			cell.addView(name);
			cell.setTag(tc);
			cell.setOnClickListener(this);
			// Width 0 with weight 1 splits each row into equal columns.
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// 最后一行不满时补空格，使各列对齐
		if (row != null) {
			// E.g. 7 items give rows of 3, 3 and 1; the last row gets 2 empty weighted views so
			// its single cell keeps one column's width.
			for (int i = row.getChildCount(); i < COLUMNS; i++) {
				row.addView(new View(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		ResultThreadClass.ThreadClass tc = (ResultThreadClass.ThreadClass) v.getTag();
		Log.i(TAG, "onClick %s, %s, %s", mFid, mSubFid, tc.getTypeid());
		Intent intent = new Intent(getContext(), ThreadClassThreadsActivity.class);
		// The started list is keyed by the category's subFid, not by mFid.
		intent.putExtra("key_fid", mSubFid);
		intent.putExtra("key_typeid", tc.getTypeid());
		intent.putExtra("key_name", tc.getName());
		getContext().startActivity(intent);
	}
}
