/*
 * Shows the avatar and name of each user who finished a video dubbing as RecyclerView items;
 * tapping one opens that user's video detail. Names and avatars come from mList, but the tap reads
 * the dubbing id and user id from the finish list inside mResultDrawVideoDetails at the same
 * index, so the two lists must line up by position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultDrawVideoDetails.DrawVideoFinishCount;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DrawVideoDoneAdapter extends RecyclerView.Adapter<DrawVideoDoneAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Items to display; a null list yields zero items.
     */
    private ArrayList<DrawVideoFinishCount> mList;
    /**
     * Source of the tap extras, indexed by the bound position.
     */
    private ResultDrawVideoDetails mResultDrawVideoDetails;

    public DrawVideoDoneAdapter(Context context, ArrayList<DrawVideoFinishCount> list, ResultDrawVideoDetails resultDrawVideoDetails) {
        this.mContext = context;
        this.mList = list;
        this.mResultDrawVideoDetails = resultDrawVideoDetails;
    }

    /**
     * onCreateViewHolder方法，用以返回每一项的视图
     */
    @Override
    public DrawVideoDoneAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so the RecyclerView itself attaches the item view.
        return new DrawVideoDoneAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_fragment_done_person, viewGroup, false));
    }

    /**
     * ViewHolder类
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        private TextView tv;

        public ViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.person_iv);
            tv = (TextView) view.findViewById(R.id.person_tv);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        viewHolder.tv.setText(mList.get(i).getName());
        if (mList.get(i).getName().length() >= 4) {
        }
        ImageLoader.getInstance().displayImage(mList.get(i).getAvatar(),
                viewHolder.iv, Utilities.getAvatarOptions(true));

        // Captures the position from bind time, which is passed on to the detail lookup.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataToUserVideoDetailActivity(mResultDrawVideoDetails, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList!= null ? mList.size() : 0;
    }

    /**
     * 点击条目跳转到用户视频详情界面
     */
    private void getDataToUserVideoDetailActivity(ResultDrawVideoDetails resultDrawVideoDetails, int position) {
        Intent intent = new Intent(mContext, DrawVideoUserDetailActivity.class);
        // Both extras come from the result's finish list, not from mList.
        intent.putExtra("draw_video_dubbing_id", resultDrawVideoDetails.getData().getFinish_list().get(position).getDubbing_id());
        intent.putExtra("uid", resultDrawVideoDetails.getData().getFinish_list().get(position).getUser_id());
        mContext.startActivity(intent);
    }
}
