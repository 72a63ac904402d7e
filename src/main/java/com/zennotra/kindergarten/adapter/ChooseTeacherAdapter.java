/*
 * Lists teachers with avatar, name, class name and a check box that mirrors each teacher's
 * isManager flag. A row tap does not toggle the box itself. It reports the teacher's id, the
 * opposite of the current manager flag, and the name to IOnListItemChoose. The box follows only
 * the data, for example after setTeacherMgrState changes that teacher's role id and refreshes the
 * list. The ViewHolder keeps the bound teacher so the shared click listener can find it without a
 * position.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import java.util.List;

/**
 * Desc: 园所讲师列表选择时的Adapter
 *
 */
public class ChooseTeacherAdapter extends OneDataSourceAdapter<TeacherAndClass> {
    private final String TAG = "childedu." + ChooseTeacherAdapter.class.getSimpleName();
    private Context mContext;
    private IOnListItemChoose mOnListItemChoose;
    private View.OnClickListener mOnClickListener;

    public ChooseTeacherAdapter(Context context, List<TeacherAndClass> list, IOnListItemChoose onListItemChoose) {
        mContext = context;
        mOnListItemChoose = onListItemChoose;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row's plain tag is its ViewHolder, whose teacher field getView updates on each
                // bind, so the listener acts on the teacher currently shown.
                if (mOnListItemChoose != null
                        && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    TeacherAndClass teacher = holder.teacher;
                    if (teacher != null) {
                        // The second argument is the requested new state: a manager row reports
                        // false, and any other row reports true.
                        mOnListItemChoose.onChoose(teacher.getTeacher_id(), !teacher.isManager(), Util.nullAsNil(teacher.getName()));
                    }
                }
            }
        };
        if (list != null) {
            addData(list);
        }
    }

    @Override
    public void remove(int position) {
        // Out-of-range positions, including any position on an empty list, are ignored instead of
        // throwing.
        if (position > getDataSource().size() - 1 || position < 0) {
            return;
        }
        getDataSource().remove(position);
        notifyDataSetChanged();
    }

    /**
     * 设置讲师选择状态
     *
     * @param teacherId 需要更改状态的讲师Id
     */
    public void setTeacherMgrState(int teacherId, boolean targetMgrRoleState) {
        // Only the first teacher with a matching id is changed, and the list is refreshed only on
        // a match; an unknown id does nothing.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getTeacher_id() == teacherId) {
                if (targetMgrRoleState) {
                    getItem(i).setRole_id(2);
                } else {
                    getItem(i).setRole_id(4);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public int getCount() {
        return getDataSource() == null ? 0 : getDataSource().size();
    }

    @Override
    public TeacherAndClass getItem(int i) {
        // An index at or past the end gives null rather than an exception. getCount and getItemId
        // use the same guard, with id 0 for a missing or null entry.
        return getDataSource() != null && getDataSource().size() > i ? getDataSource().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        TeacherAndClass item = getDataSource() != null && getDataSource().size() > i
                && getDataSource().get(i) != null ? getDataSource().get(i) : null;
        // The teacher id serves as the item id, so an id stays with its teacher when rows move.
        return item != null ? item.getTeacher_id() : 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_teacher, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.item_choose_teacher_avatar_tv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_choose_teacher_name_tv);
            viewHolder.classView = (TextView) convertView.findViewById(R.id.item_choose_teacher_class_tv);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_choose_teacher_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A position beyond the data is logged, and the row is returned without being bound.
        if (getDataSource().size() <= i) {
            Log.e(TAG, "invalid position %s, %s", i, getDataSource().size());
            return convertView;
        }
        TeacherAndClass teacher = getDataSource().get(i);
        // Set even when the entry is null, so a recycled row never keeps the previous teacher; a
        // click on such a row is then ignored by the listener.
        viewHolder.teacher = teacher;
        if (teacher != null) {
            viewHolder.nameView.setText(Util.nullAsNil(teacher.getName()));
            viewHolder.classView.setText(Util.nullAsNil(teacher.getClass_name()));
            if (!Util.isNullOrNil(teacher.getAvatar())) {
                ImageLoader.getInstance().displayImage(
                        teacher.getAvatar(), viewHolder.avatarView, Utilities.getCircleOptions(100));
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.avatarView, Utilities.getCircleOptions(100));
            }
            // The box state is rebound every time so recycled rows don't keep another teacher's
            // check.
            if (teacher.isManager()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            convertView.setOnClickListener(mOnClickListener);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView classView;
        CheckBox checkBox;
        TeacherAndClass teacher;
    }
}
