/*
 * Shows kindergartens as list rows, each with a name and a switch button, and lets the user move
 * to another kindergarten. getView binds a row and stores its position on the button, with the
 * adapter itself as every button's click listener. onClick reads that position back, asks for
 * confirmation in a dialog, then calls the switch API. On success it wipes the local cache, shared
 * preferences and image caches and starts the app's launch activity again.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 幼儿园列表
 *
 */
public class KindergartenListAdapter extends OneDataSourceAdapter<ResultSchoolInfo.SchoolInfo> implements View.OnClickListener {

	private static final String TAG = "childedu.KindergartenListAdapter";
	/**
	 * Used to inflate rows, build the dialog, show toasts and start the relaunch.
	 */
	private Context mContext;

	public KindergartenListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Count and items come straight from the shared data source, and the item id is just the
		// position.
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
		ViewHolder viewHolder;
		// Rows are recycled: a new row is inflated only when none is given, and its found views
		// are kept in a ViewHolder tag so reused rows skip the lookups.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kindergarten_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_kindergarten_name_tv);
			viewHolder.switchButton = (Button) convertView.findViewById(R.id.item_kindergarten_switch_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ResultSchoolInfo.SchoolInfo info = getDataSource().get(position);
		if (null != info) {
			// A null name shows as nil text instead of failing, and the position tag is how
			// onClick finds this row's school.
			viewHolder.nameText.setText(Util.nullAsNil(info.getName()));
			viewHolder.switchButton.setTag(position);
			viewHolder.switchButton.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_kindergarten_switch_btn) {
			Number pos = (Number) v.getTag();
			int position = pos.intValue();
			// The tag was set when the row was bound, so the position is checked against the
			// current size before use; an out-of-range tag does nothing.
			if (position >= 0 && position < getDataSource().size()) {
				final ResultSchoolInfo.SchoolInfo info = getDataSource().get(position);
				if (null != info) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage("确定要切换到" + info.getName() + "吗？");
					builder.setTitle("");
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The dialog is closed first, then the switch request is sent with the
							// value from getUtypeInSchool and the chosen school id.
							API.switchKindergarten(Utilities.getUtypeInSchool(mContext), info.getSchool_id(),
							        new CallBack<ResultBase>() {
								@Override
								public void prepare(String url, AjaxParams params) {
									// end() dismisses the loading dialog shown here.
									KindergartenListAdapter.this.showCancelableLoadingProgress(mContext, "切换中...");
								}

								@Override
								public void success(ResultBase resultBase) {
									Log.v(TAG, "switchKindergarten success");
									Utilities.showShortToast(mContext, R.string.operation_succeed);

									// All locally stored data is dropped before the relaunch, so
									// the restarted app does not show cached data from the
									// previous kindergarten.
									ApplicationHolder.getInstance().getACache().clear();
									Utilities.cleanSharedPreferences(mContext);

									Utilities.imageLoader.clearDiskCache();
									Utilities.imageLoader.clearMemoryCache();

									Intent i = mContext.getPackageManager()
									        .getLaunchIntentForPackage(mContext.getPackageName());
									// If the launch activity is already in the task, CLEAR_TOP
									// removes the activities above it, so the user comes back to a
									// fresh start screen.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									mContext.startActivity(i);
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.v(TAG, "switchKindergarten failure, code = " + e.getCode() + "; errormsg = "
									        + e.getErrorMessage());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									KindergartenListAdapter.this.dismissLoadingProgress(mContext);
								}
							});
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					CustomDialog dialog = builder.create();
					// Touching outside cannot dismiss the dialog, so the user has to choose
					// confirm or cancel.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		}
	}

	private class ViewHolder {
		TextView nameText;
		Button switchButton;
	}

}
