/*
 * Lists a class's teachers by avatar and name, and turns a tap on a row into a request to hand the
 * manager role to that teacher. getView tags each row's root layout with its position and
 * registers this adapter as its listener. onClick reads the position back, asks for confirmation
 * in a CustomDialog and then calls API.transferManager with the teacher's id. On success the
 * cached administration info is dropped and the hosting Activity finishes with RESULT_OK, so the
 * context given to the constructor has to be an Activity.
 */
package com.zennotra.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 班级中班级讲师的Adapter
 */

public class ClassTeachersAdapter extends OneDataSourceAdapter<ResultTeacherAndClassListInfo.TeacherInfo>
        implements View.OnClickListener {
    private static final String TAG = "childedu." + ClassTeachersAdapter.class.getSimpleName();
    /**
     * Used for inflation, dialogs and toasts, and cast to Activity after a successful transfer to
     * set the result and finish.
     */
    private Context mContext;

    public ClassTeachersAdapter(Context context) {
        mContext = context;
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
        // The row position serves as the id.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
     *
     * item_class_teachers.xml
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_teachers, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.item_class_teachers_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_class_teachers_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_class_teachers_checkbox);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_class_teachers_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResultTeacherAndClassListInfo.TeacherInfo info = getDataSource().get(position);
        if (info != null) {
            // Teachers without an avatar URL get a fixed teacher drawable, which also replaces any
            // avatar left in a recycled row.
            if (!Util.isNullOrNil(info.getAvatar())) {
                ImageLoader.getInstance().displayImage(info.getAvatar(), holder.avatarView, Utilities.getAvatarOptions(true));
            } else {
                holder.avatarView.setImageResource(R.drawable.ic_identity_teacher);
            }
            holder.nameView.setText(Util.nullAsNil(info.getName()));
            // The position is reset on every bind, because a recycled layout would otherwise
            // report the row it showed earlier.
            holder.rootLayout.setTag(position);
            holder.rootLayout.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Only taps on the root layout id are handled; any other view id falls through to the
        // empty default.
        switch (view.getId()) {
            case R.id.item_class_teachers_rl:
                int position = (int) view.getTag();
                final ResultTeacherAndClassListInfo.TeacherInfo info = getDataSource().get(position);
                if (info != null && mContext != null) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    // The confirmation text fills the transfer_manager_confirm_fmt format with the
                    // teacher's name, and a null name becomes an empty string.
                    builder.setMessage(String.format(mContext.getString(R.string.transfer_manager_confirm_fmt),
                            Util.nullAsNil(info.getName())));
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The request carries the user type from Utilities.getUtypeInSchool
                            // and the chosen teacher's id, and the dialog is dismissed before it
                            // starts.
                            API.transferManager(Utilities.getUtypeInSchool(mContext),
                                    info.getTeacher_id(),
                                    new CallBack<ResultBase>() {
                                        @Override
                                        public void prepare(String url, AjaxParams params) {
                                            // The progress shown here is hidden again in end().
                                            showCancelableLoadingProgress(mContext, "");
                                        }

                                        @Override
                                        public void success(ResultBase t) {
                                            Utilities.showShortToast(mContext, R.string.transfer_manager_success);
                                            // Drops the cache entry stored under
                                            // "administration_info_cache" before the Activity sets
                                            // RESULT_OK and finishes, so the caller can react to
                                            // the transfer.
                                            ApplicationHolder.getInstance().getACache().remove("administration_info_cache");
                                            ((Activity) mContext).setResult(Activity.RESULT_OK);
                                            ((Activity) mContext).finish();
                                        }

                                        @Override
                                        public void failure(int retCode, AppException e) {
                                            // On failure the Activity stays open, and the user
                                            // sees a fixed prefix followed by the server's
                                            // message.
                                            Utilities.showShortToast(mContext, "移交园所管理员失败: " + e.getErrorMessage());
                                            Log.v(TAG, "transferManager failure"
                                                    + ", code = " + e.getCode()
                                                    + ", errorMsg = " + e.getErrorMessage());
                                        }

                                        @Override
                                        public void end() {
                                            dismissLoadingProgress(mContext);
                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dialog = builder.create();
                    // Touches outside the dialog do not dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        CheckBox checkBox;
        RelativeLayout rootLayout;
    }

}
