/*
 * Shows the hot-list entries from the fourth one on as ranked rows, each with rank, name, avatar,
 * praise count and a date. Adapter row n maps to list index n+3, and getItemCount takes three off
 * the list size, so the two always agree. A tap opens DrawVideoUserDetailActivity. It passes the
 * whole details object plus a dubbing id and a uid, both looked up by that same shifted index.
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
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DrawVideoGoodAdapter extends RecyclerView.Adapter<DrawVideoGoodAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ResultDrawVideoDetails.DrawVideoHotList> mList;
    private ResultDrawVideoDetails resultDrawVideoDetails;
    /**
     * Scratch array shared across binds; each bind overwrites it and reads it back right away, so
     * no row keeps its own copy.
     */
    private int[] addTime;
    public DrawVideoGoodAdapter(Context context,ArrayList<ResultDrawVideoDetails.DrawVideoHotList> list ,ResultDrawVideoDetails resultDrawVideoDetails){
        this.mContext = context;
        this.mList = list;
        this.resultDrawVideoDetails = resultDrawVideoDetails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.draw_video_good,viewGroup,false
                ));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int index) {
        // Shifts past the first three entries. For example, adapter row 0 binds list index 3, and
        // its rank text is "4".
        final int position = index + 3;
        // A row whose shifted index falls outside the list leaves its views as the recycled holder
        // had them.
        if(mList!=null && position<mList.size()){
            //设置顺序

            viewHolder.numberTv.setText(position+1 + "");
            //设置名字
            viewHolder.nameTv.setText(mList.get(position).getName());
            //设置头像
            ImageLoader.getInstance().displayImage(mList.get(position).getAvatar(),viewHolder.userIv, Utilities.getAvatarOptions(true));
            //设置点赞数量
            viewHolder.goodCountTv.setText(mList.get(position).getPraise_count());
            //设置时间
            addTime = Utilities.getDateFromTimestamp(mList.get(position).getAdd_time());
            // Joins the first three elements with dashes, so the array must hold at least three
            // values.
            viewHolder.timeTv.setText(addTime[0] + "-" + addTime[1] +  "-" +addTime[2]);

        }

        // The listener captures the shifted position. That index is looked up in the details
        // object's hot list, not in mList.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataToUserVideoDetailActivity(resultDrawVideoDetails,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fewer than four entries gives no rows. For example, 10 entries give 7 rows, covering
        // indexes 3 to 9.
        return mList!=null && mList.size()>=4?mList.size()-3:0;
    }

    /**
     * 传递数据至DrawVideoUserDetailActivity
     */
    private void getDataToUserVideoDetailActivity(ResultDrawVideoDetails resultDrawVideoDetails ,int position){
        // The dubbing id is read from the hot list, and the uid from the finish list entry with that
        // dubbing id; none there leaves the uid unset.
        Intent intent = new Intent(mContext,DrawVideoUserDetailActivity.class);
        intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
        intent.putExtra("draw_video_dubbing_id",resultDrawVideoDetails.getData().getHot_list().get(position).getDubbing_id());
        // The loop does not stop at a match, so if several finish entries share the dubbing id,
        // the last one's uid is the one sent.
        for (ResultDrawVideoDetails.DrawVideoFinishCount finish : resultDrawVideoDetails.getData().getFinish_list()) {
            if (finish.getDubbing_id().equals(resultDrawVideoDetails.getData().getHot_list().get(position).getDubbing_id())) {
                intent.putExtra("uid",finish.getUser_id());
            }
        }
        mContext.startActivity(intent);
    }
    /**
     * Caches the views of the draw_video_good row layout, so bind does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTv;
        public ImageView userIv;
        private ImageView goodIv;
        private TextView goodCountTv;
        private TextView numberTv;
        private TextView timeTv;
        public ViewHolder(View itemView) {
            super(itemView);
            userIv = (ImageView) itemView.findViewById(R.id.person_iv);
            goodIv = (ImageView) itemView.findViewById(R.id.good_iv);
            numberTv = (TextView) itemView.findViewById(R.id.number_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            goodCountTv = (TextView) itemView.findViewById(R.id.good_count_tv);
        }
    }
}
