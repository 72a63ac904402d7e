/*
 * Lists one row per timed segment, plus a trailing footer whose button submits the recording. Each
 * row shows its index and total, the segment text (plain or styled), the segment length in seconds
 * and a recorded or unrecorded state taken from the tag array. Record taps go to an
 * OnItemClickListener along with the row's views. Play and footer taps cast the context to
 * DrawVideoRecordingActivity, so the adapter must be built with that activity. setTag and
 * setmContenText change state without refreshing, while setCanRecording refreshes every row
 * itself.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

public class DrawVideoRecordingFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * View types; the footer always takes the last position.
     */
    private int ITEM_TYPE = 0;
    private int FOOT_VIEW = 1;
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    //更改ContentTextView
    private ArrayList<Object> contentText;
    /**
     * Styled tip text, built once in the constructor and set on every row.
     */
    private SpannableString mStr;
    private String tipText;
    /**
     * One flag per segment: 1 means recorded, 0 means not yet. It starts all zero.
     */
    private int[] tag;
    /**
     * Until setCanRecording(true) is called, every record button shows the gray icon and is
     * disabled.
     */
    private boolean canRecording = false;

    /**
     * Does not notify, so the new text shows only the next time that row is bound. An out-of-range
     * position makes ArrayList.set throw.
     */
    public void setmContenText(int position,SpannableString str){
        if(contentText!=null){
            contentText.set(position,str);
        }

    }
    /**
     * Marks a row as recorded. Out-of-range positions are ignored, and no refresh is triggered.
     */
    public void setTag(int position){
        if(tag != null && position < tag.length){
            tag[position] = 1;
        }
    }
    @Override
    public int getItemCount() {
        // Adds one for the footer. For example, 5 segments give 6 rows, with the footer at
        // position 5.
        return mList!=null?mList.size()+1:0;
    }
    @Override
    public int getItemViewType(int position) {
        // With 5 segments, position 5 gives 5+1 == 6 == getItemCount(), so it is the footer;
        // positions 0 to 4 are items.
        return position+1==getItemCount()?FOOT_VIEW:ITEM_TYPE;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==ITEM_TYPE){
            return new ViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.draw_video_recording_item,parent,false));
        }else if (viewType==FOOT_VIEW){
            return new FootViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.draw_video_recording_footview,parent,false));
        }
        // getItemViewType only yields the two types above, so this is reached only for other
        // values.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof ViewHolder){
            // Holders are recycled, so both branches set every state view. Otherwise a recorded
            // row's score or "重录" label would show on a fresh row.
            if(tag[position]==1){
                ((ViewHolder) holder).mSeekBar.setProgress(100);
                ((ViewHolder) holder).dubbingTipTv.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).scoreIv.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).playIv.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).recordTv.setText("重录");
                ((ViewHolder) holder).playTv.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).scoreTv.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder) holder).dubbingTipTv.setVisibility(View.GONE);
                ((ViewHolder) holder).scoreIv.setVisibility(View.GONE);
                ((ViewHolder) holder).playIv.setVisibility(View.GONE);
                ((ViewHolder) holder).playTv.setVisibility(View.GONE);
                ((ViewHolder) holder).recordTv.setText("录音");
                ((ViewHolder) holder).scoreTv.setVisibility(View.GONE);
                ((ViewHolder) holder).mSeekBar.setProgress(0);
            }
            ((ViewHolder) holder).dubbingTipTv.setText(mStr);
            // Overrides the visibility set just above. The tip shows only on row 0, and only when
            // the view's tag is the string "1". Nothing in this adapter sets that tag.
            if(position==0&&((ViewHolder) holder).dubbingTipTv.getTag()!=null&&((ViewHolder) holder).dubbingTipTv.getTag().equals("1")){
                ((ViewHolder) holder).dubbingTipTv.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder) holder).dubbingTipTv.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).indexTv.setText((position+1)+"/"+mList.size());
            // Only these two types are handled; any other value leaves the recycled holder's
            // previous text in place.
            if(contentText.get(position) instanceof SpannableString) {
                ((ViewHolder) holder).contentTv.setText((SpannableString) contentText.get(position));
            }else if(contentText.get(position) instanceof String ){

                ((ViewHolder) holder).contentTv.setText((String) contentText.get(position));
            }
            ((ViewHolder) holder).pressTv.setText(mList.get(position).getEnd()-mList.get(position).getStart()+"s");
            //如果canRecording==true设置录音功能为可用
            if(canRecording){
                ((ViewHolder) holder).recordIv.setImageResource(R.drawable.draw_video_recording);
                ((ViewHolder) holder).recordIv.setEnabled(true);
            }else{
                ((ViewHolder) holder).recordIv.setImageResource(R.drawable.ic_dubbing_gray);
                ((ViewHolder) holder).recordIv.setEnabled(false);
            }

            ((ViewHolder) holder).playIv.setOnClickListener(new View.OnClickListener() {
                // Throws ClassCastException here if mContext is not a DrawVideoRecordingActivity.
                @Override
                public void onClick(View v) {
                      ((DrawVideoRecordingActivity)mContext).playSound(position);
                }
            });
            ((ViewHolder) holder).recordIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Hands over this holder's own views so the listener can update the row
                  // directly. With no listener set, the tap does nothing.
                  if(mOnItemListener!=null){
                      mOnItemListener.recording(((ViewHolder) holder).mSeekBar,position,((ViewHolder) holder).playIv,((ViewHolder) holder).scoreIv,((ViewHolder) holder).scoreTv,
                              ((ViewHolder) holder).contentTv,((ViewHolder) holder).dubbingTipTv,((ViewHolder) holder).recordTv,((ViewHolder) holder).playTv);
                  }
                }
            });

        }else if(holder instanceof FootViewHolder){
            ((FootViewHolder) holder).postTv.setOnClickListener(new View.OnClickListener() {
                // Same cast as the play button: the footer submit only works inside
                // DrawVideoRecordingActivity.
                @Override
                public void onClick(View v) {
                    ((DrawVideoRecordingActivity)mContext).postVoice();
                }
            });
        }
    }
    /**
     * The list must be non-null, because its size sizes tag. Each segment's text is copied into
     * contentText at the same index.
     */
    public DrawVideoRecordingFragmentAdapter(Context context,ArrayList<ResultDrawVideoDetails.DrawVideoTimes> list){
        this.mContext = context;
        this.mList = list;
        tag = new int[list.size()];
        //设置文本
        mStr = setTipText();
        //设置contentText
        contentText = new ArrayList<Object>();
        for (int i = 0;i < mList.size();i++){
            contentText.add(i,mList.get(i).getText());
        }
    }
    /**
     * Also stores the raw resource string in tipText. It applies Utilities.ChangeSpanStr to
     * indexes 0–2 and 9–11, with different boolean flags, and returns the result.
     */
    private SpannableString setTipText() {
        tipText = mContext.getResources().getString(R.string.draw_video_recording_tip);
        SpannableString spannableString = new SpannableString(tipText);
        spannableString = Utilities.ChangeSpanStr(0, 2, true,spannableString);
        spannableString = Utilities.ChangeSpanStr(9, 11, false,spannableString);
        return spannableString;
    }

    /**
     * Holds the views of draw_video_recording_item; playLl and recordLl are looked up but not used
     * by bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView scoreIv;
        private TextView indexTv;
        private TextView contentTv;
        private TextView dubbingTipTv;
        private ImageView playIv;
        private ImageView recordIv;
        private SeekBar mSeekBar;
        private TextView pressTv;
        private TextView scoreTv;
        private LinearLayout playLl;
        private LinearLayout recordLl;
        private TextView recordTv,playTv;
        public ViewHolder(View itemView) {
            super(itemView);
            scoreIv = (ImageView) itemView.findViewById(R.id.score_iv);
            indexTv = (TextView) itemView.findViewById(R.id.index_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_iv);
            recordIv = (ImageView) itemView.findViewById(R.id.record_iv);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.press_seekBar);
            pressTv = (TextView) itemView.findViewById(R.id.press_tv);
            scoreTv = (TextView) itemView.findViewById(R.id.score_tv);
            dubbingTipTv = (TextView) itemView.findViewById(R.id.dubbing_tip_tv);
            playLl = (LinearLayout) itemView.findViewById(R.id.play_ll);
            recordLl = (LinearLayout) itemView.findViewById(R.id.recording_ll);
            recordTv = (TextView) itemView.findViewById(R.id.recording_tv);
            playTv = (TextView) itemView.findViewById(R.id.play_tv);
        }
    }
    /**
     * Holds the submit button of the footer layout.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder{
        public TextView postTv;
        public FootViewHolder(View itemView) {
            super(itemView);
            postTv = (TextView) itemView.findViewById(R.id.post_tv);
        }
    }
    //点击事件回调函数
    private OnItemClickListener mOnItemListener;
    //接口回调事件
    public interface OnItemClickListener{
        /**
         * 点击录音按钮时回调
         *
         */
        public void recording(SeekBar seekBar, int position, ImageView playIv, ImageView scoreIv, TextView scoreTv, TextView contentTv, TextView dubbingTipTv, TextView recordTv, TextView playTv);

     }
    /**
     * The listener is read at tap time, so setting it after binding still takes effect without a
     * refresh.
     */
    public void setOnItemListener(OnItemClickListener mOnItemListener){
        this.mOnItemListener = mOnItemListener;
    }
    /**
     * Refreshes every row so each record button picks up the new icon and enabled state.
     */
    public void setCanRecording(boolean canRecording){
        this.canRecording = canRecording;
        notifyDataSetChanged();
    }
}
