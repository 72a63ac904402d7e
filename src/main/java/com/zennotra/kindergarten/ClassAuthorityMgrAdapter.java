/*
 * A list adapter that draws one row per class from its data source. Rows for classes with an
 * administrator show that teacher's name and avatar; other rows show a prompt to set one. Each
 * row's manage area carries its item as a tag and sends clicks to this adapter. If teacher members
 * exist, the click opens the administrator list for a result, passing the item and the shared
 * teacher/class info; otherwise a dialog offers to open class management. The context must be an
 * Activity, because both drawing and click handling cast it.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClassAuthorityMgrAdapter extends OneDataSourceAdapter<ResultTeacherAndClassListInfo.TeacherAdminClassInfo> implements View.OnClickListener{

    private static final String TAG = "childedu.ClassAuthorityMgrAdapter";
    private Context mContext;
    /**
     * Defaults to true, so until setHasTeacherMember(false) is called, clicks open the
     * administrator list rather than the dialog.
     */
    private boolean mHasTeacherMember = true;
    /**
     * Sent as the second extra to the administrator list; while it is null, onClick ignores every
     * row click.
     */
    private ResultTeacherAndClassListInfo.TeacherAndClassListInfo mInfo;

    public ClassAuthorityMgrAdapter(Context context) {
        mContext = context;
    }

    public void setTeacherClassData(final ResultTeacherAndClassListInfo.TeacherAndClassListInfo infoList) {
        mInfo = infoList;
    }
    public void setHasTeacherMember(boolean has_member) {
        mHasTeacherMember = has_member;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the data source, which getView indexes by the same
        // positions.
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed in; the holder kept as its
        // tag lets recycled rows skip the findViewById lookups.
        if(null == v) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_class_authority_mgr, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) v.findViewById(R.id.item_class_authority_mgr_iv);
            holder.teacherName = (TextView) v.findViewById(R.id.item_class_authority_teacher_name_tv);
            holder.className = (TextView) v.findViewById(R.id.item_class_authority_class_name_tv);
            holder.manageLayout = (RelativeLayout) v.findViewById(R.id.item_class_authority_mrg_rl);

            holder.divider = (TextView)v.findViewById(R.id.item_class_authority_blank_tv);

            v.setTag(holder);
        }else{
            holder = (ViewHolder)v.getTag();
        }

        ResultTeacherAndClassListInfo.TeacherAdminClassInfo item;

        item = getDataSource().get(position);

        // For a null item, nothing is rebound, so a recycled view keeps the previous row's
        // content.
        if(item != null) {
            // An administrator row loads the avatar from its URL when one is set, else shows the
            // default teacher icon; a row without one shows the add-person icon and the prompt
            // text.
            if(item.isClassAdmin()){
                holder.teacherName.setText(Util.nullAsNil(item.getTeacher_name()));
                if(!Util.isNullOrNil(item.getTeacher_avatar())){
                    ImageLoader.getInstance().displayImage(item.getTeacher_avatar(), holder.icon, Utilities.getAvatarOptions(true));
                }else{
                    holder.icon.setImageResource(R.drawable.ic_identity_teacher);
                }
            }else{
                holder.icon.setImageResource(R.drawable.add_person);
                holder.teacherName.setText(R.string.click_set_class_manager);
            }
            holder.className.setText(Util.nullAsNil(item.getClass_name()));

            // The tag is replaced on every bind, so onClick always reads the item now shown in
            // this row.
            holder.manageLayout.setTag(item);
            holder.manageLayout.setOnClickListener(this);

            // divider height of 1dp, converted to pixels
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            float density = localDisplayMetrics.density;
            // Rounds 1dp to the nearest pixel: density 2.0 gives (int)(2.0+0.5)=2, 1.5 gives
            // (int)2.0=2, 0.75 gives (int)1.25=1.
            int temp = (int) (1.0F * density + 0.5);

            // The cast requires the divider's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            linearParams.height = temp;
            holder.divider.setLayoutParams(linearParams);

            // The divider shows only when the flag equals exactly 1; any other value sets it GONE,
            // so it takes no space.
            if(item.getIs_manage_group() == 1){
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the manage area's id is handled; clicks from other views fall through with no
        // effect.
        switch (v.getId()){
            case R.id.item_class_authority_mrg_rl:
                final ResultTeacherAndClassListInfo.TeacherAdminClassInfo item = (ResultTeacherAndClassListInfo.TeacherAdminClassInfo)v.getTag();
                if(mInfo != null && item != null){
                    if(mHasTeacherMember) {
                        // Started for a result, so the hosting activity gets the outcome under the
                        // class-admin request code.
                        Intent intent = new Intent(mContext, ClassAdministrationListActivity.class);
                        intent.putExtra("item", item);
                        intent.putExtra("item_1", mInfo);
                        ((Activity) mContext).startActivityForResult(intent, SchoolManagerListActivity.REQUEST_CODE_SET_CLASS_ADMIN);

                    }else{
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.no_teacher_choose));
                        // The empty title leaves only the message and the two buttons.
                        builder.setTitle("");

                        builder.setPositiveButton(R.string.confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirm closes the dialog first, then opens class
                                        // management with a plain start that expects no result.
                                        Intent intent = new Intent(mContext, ClassManageActivity.class);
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
                        // Touches outside are ignored, so the user must choose confirm or cancel.
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Holds one row's subviews so that rebinding reuses them.
     */
    private class ViewHolder {
        ImageView icon;
        TextView teacherName;
        TextView className;
        RelativeLayout manageLayout;
        TextView divider;
    }
}
