/*
 * Shows the teachers of one class and, in checkbox mode, lets the user grant or remove that
 * class's administrator role by tapping a row. getView sets up each row's section label and check
 * state according to mHasHeaderMaster. It stores the row position and checkbox as tags so onClick
 * can pick remove or add and build the confirmation text. showHandlerDialog confirms and calls
 * API.updateClassAdministration. On success it sets the host activity's result, updates the header
 * flag, ordering and mOriginalData, and redraws. Rows draw no content and clicks do nothing until
 * setOrginalData has supplied a non-null class.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.TeacherAdminClassInfo;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.TeacherInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class ClassAdministrationListAdapter extends OneDataSourceAdapter<TeacherInfo>
        implements OnClickListener{
    private static final String TAG = "childedu.ClassAdministrationListAdapter";
    private Context mContext;
    
    /**
     * Controls both the checkbox visibility and whether row taps do anything.
     */
    private boolean mIsShowCheckbox;
    /**
     * The class being administered; its id is sent to the server and its name goes into the
     * confirmation text. It is replaced after a successful add.
     */
    private TeacherAdminClassInfo mOriginalData;
    /**
     * When true, the first data item is treated as the current administrator and shown checked
     * under its own label.
     */
    private boolean mHasHeaderMaster;
    
    public ClassAdministrationListAdapter(Context context){
        this.mContext = context;
    }
    
    /**
     * Redraws at once so visible rows pick up the new checkbox visibility.
     */
    public void setShowCheckbox(boolean showCheckbox){
        this.mIsShowCheckbox = showCheckbox;
        notifyDataSetChanged();
    }
    
    public void setOrginalData(TeacherAdminClassInfo tag){
        this.mOriginalData = tag;
    }
    
    /**
     * Does not redraw; the value takes effect on the next getView or notifyDataSetChanged.
     */
    public void setHasHeaderMaster(boolean hasHeaderForMaster){
        this.mHasHeaderMaster = hasHeaderForMaster;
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
        // Ids are just positions, so they shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_administration_list,
                    null);
            viewHolder.avatarIv = (ImageView) convertView
                    .findViewById(R.id.item_class_administration_list_iv);
            viewHolder.nameTv = (TextView) convertView
                    .findViewById(R.id.item_class_administration_list_tv);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.item_class_administration_list_checkbox);
            viewHolder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_class_administration_list_rl);
            viewHolder.tipRl = (RelativeLayout) convertView.findViewById(R.id.item_class_administration_list_tip_rl);
            viewHolder.tipTv = (TextView) convertView.findViewById(R.id.item_class_administration_list_tip_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Nothing is bound unless both the row item and mOriginalData are present.
        TeacherInfo tinfo = this.getDataSource().get(position);
        if(tinfo != null && this.mOriginalData != null){
            ImageLoader.getInstance().displayImage(Util.nullAsNil(tinfo.getAvatar()), viewHolder.avatarIv, Utilities.getAvatarOptions(true));
            viewHolder.nameTv.setText(Util.nullAsNil(tinfo.getName()));
            // Example with four teachers and a master: row 0 gets the master label and is checked,
            // row 1 gets the teacher label counting 3 (size minus the master), rows 2 and 3 hide
            // the label. Without a master, row 0 carries the label counting all 4.
            if(mHasHeaderMaster){
                if(position == 0){
                    viewHolder.tipRl.setVisibility(View.VISIBLE);
                    viewHolder.tipTv.setText("班主任");
                    // The checked state is the only marker onClick uses to offer removal, so every
                    // other branch clears it explicitly to stop a recycled view keeping a stale
                    // check.
                    viewHolder.checkbox.setChecked(true);
                }else if(position == 1){
                    viewHolder.tipRl.setVisibility(View.VISIBLE);
                    viewHolder.tipTv.setText("老师(" + (getDataSource().size() - 1) + "个)");
                    viewHolder.checkbox.setChecked(false);
                }else{
                    viewHolder.tipRl.setVisibility(View.GONE);
                    viewHolder.checkbox.setChecked(false);
                }
            }else{
                if(position == 0){
                    viewHolder.tipRl.setVisibility(View.VISIBLE);
                    viewHolder.tipTv.setText("老师(" + getDataSource().size() + "个)");
                }else{
                    viewHolder.tipRl.setVisibility(View.GONE);
                }
                viewHolder.checkbox.setChecked(false);
            }
            
            // Tags let the adapter act as one shared listener and still recover the tapped
            // position and its checkbox.
            viewHolder.itemRl.setTag(R.id.tag_position, position);
            viewHolder.itemRl.setTag(R.id.tag_item, viewHolder.checkbox);
            viewHolder.itemRl.setOnClickListener(this);
            
            if(mIsShowCheckbox){
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkbox.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        CheckBox checkbox;
        RelativeLayout itemRl, tipRl;
        TextView tipTv;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.item_class_administration_list_rl:
                // Taps are ignored unless checkbox mode is on.
                if(mIsShowCheckbox){
                    final int position = (int) v.getTag(R.id.tag_position);
                    CheckBox checkbox = (CheckBox) v.getTag(R.id.tag_item);
                    final TeacherInfo teacherInfo = this.getDataSource().get(position);
                    if(teacherInfo != null && this.mOriginalData != null){
                        final boolean isAdd;
                        String msg;
                        // A checked row can only be the current master at position 0, so it offers
                        // removal; every unchecked row offers to become administrator.
                        if(checkbox.isChecked()){
                            isAdd = false;
                            msg = "确定移除 " + Util.nullAsNil(teacherInfo.getName()) + " 的班级管理员身份";
                        }else{
                            isAdd = true;
                            msg = "确定将 " + Util.nullAsNil(teacherInfo.getName()) + " 设置为" + Util.nullAsNil(mOriginalData.getClass_name()) + "的班级管理员？";
                        }
                        showHandlerDialog(position, msg, teacherInfo.getClass_id(), isAdd);
                    }
                }
                break;
        }
    }
    
    /**
     * Builds a confirm/cancel dialog; confirming sends the teacher id of the row at position and
     * the class id from mOriginalData, with isAdd choosing grant or removal.
     */
    private void showHandlerDialog(final int position, final String message, final int classId, final boolean isAdd){
        // The teacher is captured now, so the success handler works on this object even after the
        // list is reordered.
        final TeacherInfo teacherInfo = this.getDataSource().get(position);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle("");
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        API.updateClassAdministration(Utilities.getUtypeInSchool(mContext), teacherInfo.getTeacher_id(), mOriginalData.getClass_id(), isAdd, new CallBack<ResultBase>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {
                                showCancelableLoadingProgress(mContext, "");
                            }
                            @Override
                            public void success(ResultBase t) {
                                Utilities.showShortToast(mContext, R.string.operation_succeed);
                                // Marks the hosting activity's result as changed; the cast
                                // requires mContext to be an Activity.
                                Intent intent = new Intent();
                                ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
                                
                                // Removal only clears the flag, so the former master stays in
                                // place as an ordinary row. Adding moves the teacher to the front:
                                // with [A,B,C] and C chosen at position 2, remove(2) then add(0)
                                // gives [C,A,B], and row 0 is then drawn checked.
                                if(!isAdd){
                                    mHasHeaderMaster = false;
                                }else{
                                    mHasHeaderMaster = true;
                                    getDataSource().remove(position);
                                    getDataSource().add(0, teacherInfo);
                                    // A fresh class record pairing the same class with the new
                                    // administrator replaces mOriginalData.
                                    TeacherAdminClassInfo tag = new TeacherAdminClassInfo();
                                    tag.setClass_id(mOriginalData.getClass_id());
                                    tag.setTeacher_id(teacherInfo.getTeacher_id());
                                    tag.setClass_name(Util.nullAsNil(mOriginalData.getClass_name()));
                                    setOrginalData(tag);
                                }
                                notifyDataSetChanged();
                            }
                            @Override
                            public void failure(int retCode, AppException e) {
                                // On failure the list, flag and class record are left unchanged.
                                Utilities.showShortToast(mContext, "操作失败：" + e.getErrorMessage());
                                Log.v(TAG, "updateClassAdministration failure, code = %s, errorMsg = %s", e.getCode(), e.getErrorMessage());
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
        // The dialog can only be closed through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
