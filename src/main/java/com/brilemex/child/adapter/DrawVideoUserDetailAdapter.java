/*
 * Shows a finished recording read-only, reusing the recording item and footer layouts: the record
 * button and the footer's post button are hidden. Each row shows index and total, segment text,
 * start time in seconds, that segment's score and a score icon. setmList supplies segments and
 * scores from one details object; until it is called there are no rows. Play taps go to
 * OnItemPlayListener, and setCanPlay controls whether the play buttons show.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

public class DrawVideoUserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int ITEM_TYPE = 0;
    private int FOOT_VIEW = 1;
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    private boolean canPlay;
    /**
     * The score string split on commas. Entry i belongs to row i, and the array may be shorter
     * than the segment list.
     */
    private String[] score;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==ITEM_TYPE){
            return new ViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.draw_video_recording_item,parent,false));
        }else if (viewType==FOOT_VIEW){
            return new DrawVideoUserDetailAdapter.FootViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.draw_video_recording_footview,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if (holder instanceof DrawVideoUserDetailAdapter.ViewHolder){
            ((ViewHolder) holder).recordIv.setVisibility(View.GONE);
            ((ViewHolder) holder).scoreIv.setVisibility(View.VISIBLE);
            //判断得分
            ((ViewHolder) holder).scoreTv.setText("");
            ((ViewHolder) holder).scoreIv.setImageDrawable(null);
            // Text and icon were cleared just above, so a row without a score entry shows neither
            // rather than a recycled value.
            if(score!=null&&position <score.length){
                ((ViewHolder) holder).scoreTv.setText(score[position]);
                // Score buckets are below 60, 60-79, 80-89 and 90 and above. A negative value
                // matches no bucket. A non-numeric value throws and is caught below. In both cases
                // no score icon is shown.
                try{
                    // Integer.valueOf does not trim. Splitting "80, 90" gives " 90", which throws,
                    // so that row shows the text with no icon.
                    int mScore = Integer.valueOf(score[position]);
                    if(mScore>=0 &&mScore<60){
                        ((ViewHolder) holder).scoreIv.setImageResource(R.drawable.ic_draw_video_shit);
                    }else if(mScore>=60 &&mScore<80){
                        ((ViewHolder) holder).scoreIv.setImageResource(R.drawable.ic_draw_video_nomal);
                    }else if (mScore>=80&&mScore<90){
                        ((ViewHolder) holder).scoreIv.setImageResource(R.drawable.ic_draw_video_good_bg);
                    }else if (mScore>=90){
                        ((ViewHolder) holder).scoreIv.setImageResource(R.drawable.ic_draw_video_very_good);
                    }
                }catch (Exception e ){
                    // The failure is only logged; the row keeps the cleared icon.
                    e.printStackTrace();
                }



            }
            ((ViewHolder) holder).mSeekBar.setEnabled(false);
            ((ViewHolder) holder).pressTv.setText(mList.get(position).getStart()+"s");
            // Index is 1-based over the segment count. For example, row 2 of 5 shows "3/5".
            if(mList!=null){
                ((ViewHolder) holder).indexTv.setText(position +1 +"/" +mList.size());
                ((ViewHolder) holder).contentTv.setText(mList.get(position).getText());
            }
            //如果可以播放,则设置播放按钮可见
            if(canPlay){
                ((ViewHolder) holder).playIv.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder) holder).playIv.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's seek bar, its position and the whole segment list, so the
                    // listener can find the segment's times and drive progress.
                    if(mOnItemPlayListener!=null){
                        mOnItemPlayListener.playSound(((ViewHolder) holder).mSeekBar,position,mList);
                    }
                }
            });

        }else if (holder instanceof DrawVideoUserDetailAdapter.FootViewHolder){
            ((FootViewHolder) holder).postTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer. It is 0 until setmList sets mList.
        return mList!=null?mList.size()+1:0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; all others are segment rows.
        return position+1==getItemCount()?FOOT_VIEW:ITEM_TYPE;
    }
    /**
     * Only the context is set here; data arrives later through setmList.
     */
    public DrawVideoUserDetailAdapter(Context context){
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView scoreIv;
        private TextView indexTv;
        private TextView contentTv;
        private ImageView playIv;
        private ImageView recordIv;
        private SeekBar mSeekBar;
        private TextView pressTv;
        private TextView scoreTv;
        public ViewHolder(View itemView) {
            super(itemView);
            scoreIv = (ImageView) itemView.findViewById(R.id.score_iv);
            indexTv = (TextView) itemView.findViewById(R.id.index_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_iv);
            recordIv = (ImageView) itemView.findViewById(R.id.record_iv);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.press_seekBar);
            scoreTv = (TextView) itemView.findViewById(R.id.score_tv);
            pressTv = (TextView) itemView.findViewById(R.id.press_tv);
        }
    }
    public class FootViewHolder extends RecyclerView.ViewHolder{
        public TextView postTv;
        public FootViewHolder(View itemView) {
            super(itemView);
            postTv = (TextView) itemView.findViewById(R.id.post_tv);
        }
    }
    /**
     * Does not notify, so the caller must refresh after calling it. The cast throws if getDetail()
     * is not an ArrayList, and a null score string throws on split.
     */
    public void setmList(ResultDrawVideoDetails resultDrawVideoDetails) {
        this.mList = (ArrayList<ResultDrawVideoDetails.DrawVideoTimes>) resultDrawVideoDetails.getData().getDetail();
        mResultDrawVideoDetails = resultDrawVideoDetails;
        score = mResultDrawVideoDetails.getData().getScore().split(",");
    }

    /**
     * Refreshes every row so play buttons show or hide together.
     */
    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
        notifyDataSetChanged();
    }

    //点击事件回调函数
    private OnItemPlayListener mOnItemPlayListener;
    //接口回调事件
    public interface OnItemPlayListener{
        /**
         * 点击播放按钮时回调
         */
        public void playSound(SeekBar seekBar, int position, ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList);

    }
    /**
     * The listener is read at tap time, so no refresh is needed.
     */
    public void setOnItemPlayListener(OnItemPlayListener mOnItemPlayListener){
        this.mOnItemPlayListener = mOnItemPlayListener;
    }
}
