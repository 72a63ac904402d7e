/*
 * Shows the timed segments of a drawing video as a vertical list and ties list position to
 * playback in the host activity, which must be a DrawVideoRecordingActivity. init reads the
 * segment list from the fragment arguments, builds the list with a slowed, lockable layout
 * manager, and wires two callbacks. When a row asks to record and the activity reports isPrepared,
 * scrolling is locked and the activity plays that row's start-to-end range while updating the
 * row's views. Any scroll state change pauses the video. When the list settles, the first visible
 * row is scrolled into place and its range played.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.adapter.DrawVideoRecordingFragmentAdapter;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

public class DrawVideoRecordingFragment extends BaseFragment implements View.OnClickListener {

    private DrawVideoRecordingFragmentAdapter drawVideoRecordingFragmentAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout postLl;
    private TextView postTv;
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    /**
     * Segments shown by the adapter, whose start and end give the video range of each row; stays
     * null when no details arrive.
     */
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    private int scrollY = 0;
    /**
     * Index of the first visible row, rewritten each time the list settles; the recording
     * callback's own position parameter hides this field.
     */
    private int position = 0;


    public static DrawVideoRecordingFragment newInstance() {
        DrawVideoRecordingFragment fragment = new DrawVideoRecordingFragment();
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.draw_video_recording_fragment;
    }

    @Override
    public void init() {
        // newInstance sets no arguments, so a bundle holding this key must be supplied before init
        // runs or getArguments returns null here.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");

        if(mResultDrawVideoDetails != null){

            mList = (ArrayList<ResultDrawVideoDetails.DrawVideoTimes>) mResultDrawVideoDetails.getData().getDetail();
        }

        // Views are looked up in mRootView, so they exist only after init runs.
        postLl = (LinearLayout) mRootView.findViewById(R.id.post_ll);
        postTv = (TextView) mRootView.findViewById(R.id.post_tv);
        postTv.setOnClickListener(this);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.resource_item_recyclerView);
        MyLinearLayoutManager lm = new MyLinearLayoutManager(mActivity);
        // With a ratio of 0.2, each drag moves the list a fifth of the finger's distance (see
        // scrollVerticallyBy).
        lm.setSpeedRatio(0.2);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        drawVideoRecordingFragmentAdapter = new DrawVideoRecordingFragmentAdapter(mActivity, mList);
        mRecyclerView.setAdapter(drawVideoRecordingFragmentAdapter);


        drawVideoRecordingFragmentAdapter.setOnItemListener(new DrawVideoRecordingFragmentAdapter.OnItemClickListener() {
            @Override
            public void recording(SeekBar seekBar,int position,ImageView playIv,ImageView scoreIv,TextView scoreTv,TextView content,TextView tipTv,TextView recordTv,TextView playTv) {

                // Record requests are ignored until the activity reports the video prepared.
                if(((DrawVideoRecordingActivity)mActivity).isPrepared){
                    ((MyLinearLayoutManager)mRecyclerView.getLayoutManager()).setCanScrollVertically(false);
                    seekBar.setEnabled(false);
                    // Max is the segment length minus one, e.g. start 1000 and end 4000 give 2999,
                    // and progress restarts at 0.
                    seekBar.setMax(mList.get(position).getEnd()-mList.get(position).getStart()-1);
                    seekBar.setProgress(0);

                    ((DrawVideoRecordingActivity)mActivity).videoPlayStart();
                    ((DrawVideoRecordingActivity)mActivity).setVideoPlayStartAndEndPosition(mList.get(position).getStart(),mList.get(position).getEnd());
                    ((DrawVideoRecordingActivity)mActivity).setUpdataRecordSeekBar(seekBar,position, playIv,scoreIv, scoreTv, content, tipTv, recordTv, playTv);

                    if(drawVideoRecordingFragmentAdapter != null) {
                        // Marks this row as the active one in the adapter.
                        drawVideoRecordingFragmentAdapter.setTag(position);
                    }

                }


            }
        });


        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                ((DrawVideoRecordingActivity)mActivity).videoPlayPause();

                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the rest runs only once the list
                // has stopped.
                if(newState == 0 && ((DrawVideoRecordingActivity)mActivity).isPrepared){
                    position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // findFirstVisibleItemPosition returns -1 when nothing is laid out; this check
                    // also covers a null list.
                    if (mList != null && position >= 0 && position < mList.size()) {
                        // Brings the first visible row into place; if this moves the list, the
                        // listener fires again, pausing and then restarting playback when it
                        // settles.
                        mRecyclerView.smoothScrollToPosition(position);

                        ((DrawVideoRecordingActivity)mActivity).setVideoPlayStartAndEndPosition(mList.get(position).getStart(),mList.get(position).getEnd());
                        ((DrawVideoRecordingActivity) mActivity).videoPlayStart();
                    }

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    public DrawVideoRecordingFragmentAdapter getDrawVideoRecordingFragmentAdapter(){
        // Returns the adapter, or null before init.
        if(drawVideoRecordingFragmentAdapter != null){
            return drawVideoRecordingFragmentAdapter;
        }
        return null;
    }

    public void setCanRecord(boolean isCanRecord){

        // Does nothing before init has created the adapter.
        if(drawVideoRecordingFragmentAdapter != null){
            drawVideoRecordingFragmentAdapter.setCanRecording(isCanRecord);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.post_tv) {

        }

    }

    public RecyclerView getmRecyclerView(){
        if (mRecyclerView != null) {
            return mRecyclerView;
        }
        return null;
    }

    public void setCanScroVertically(boolean isScrollVertically){
        // Takes effect only after init, which installs the MyLinearLayoutManager this cast
        // expects.
        if (mRecyclerView != null) {
            ((MyLinearLayoutManager) mRecyclerView.getLayoutManager()).setCanScrollVertically(isScrollVertically);
        }
    }

    class MySmoothScroller extends LinearSmoothScroller {

        public MySmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return null;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 0.2f;
        }
    }

    class MyLinearLayoutManager extends LinearLayoutManager {

        /**
         * Factor applied to each scroll distance; 1 leaves scrolling unchanged, and init sets 0.2.
         */
        private double speedRatio = 1;
        /**
         * Cleared while a segment records, so touch drags cannot move the list.
         */
        private boolean canScrollVertically = true;

        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        public MyLinearLayoutManager(Context context, int orientation,
                                     boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            int eatenDx = super.scrollHorizontallyBy((int) (dx * speedRatio), recycler, state);
            if (eatenDx != dx) {
                return eatenDx;
            } else {
                return dx;
            }
        }

        // Scrolls by a scaled distance but reports the full distance as consumed when the scaled scroll succeeded
        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // With ratio 0.2 and dy 50, the super call is asked for 10; if it moves 10, 50 is
            // returned; if the list end stops it at 4, 4 is returned. The cast truncates, so a dy
            // of 3 asks for 0, and since 0 matches, 3 is reported without moving.
            int eatenDy = super.scrollVerticallyBy((int) (dy * speedRatio), recycler, state);
            if (eatenDy != (int) (speedRatio * dy)) {
                return eatenDy;
            } else {
                return dy;
            }
        }

        public void setSpeedRatio(double ratio) {
            speedRatio = ratio;
        }

        public void setCanScrollVertically(boolean canScrollVertically) {
            this.canScrollVertically = canScrollVertically;
        }

        @Override
        public boolean canScrollVertically() {
            // Both the flag and the layout orientation must allow it, so false blocks vertical
            // scrolling.
            return canScrollVertically && super.canScrollVertically();
        }

    }
}
