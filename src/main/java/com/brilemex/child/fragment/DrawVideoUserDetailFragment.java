/*
 * Shows the detail screen for one drawn-video dubbing as a two-page ViewPager. Page 0 lists timed
 * segments in a RecyclerView, and its scrolling and item taps set the play window of the host
 * DrawVideoUserDetailActivity. Page 1 holds a paged pull-to-refresh comment list and a grid of
 * gift givers. init reads the details, the dubbing id and the is-mine flag from the arguments,
 * wires every view and listener, fills the header through getData, and then lets doSomeFuckThings
 * lock non-owners onto the comment page. Comments and gifts first load when page 1 is first
 * selected, and each loader checks the application ACache before calling the API.
 */
package com.brilemex.child.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.RecyclerView.Recycler;
import android.support.v7.widget.RecyclerView.State;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.activity.SendGiftActivity;
import com.brilemex.child.adapter.DrawBooksDubbingInfoAdapter;
import com.brilemex.child.adapter.DrawVideoUserDetailAdapter;
import com.brilemex.child.adapter.DrawVideoUserDetailAdapter.OnItemPlayListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultDrawVideoDetails.DrawVideoTimes;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultGiftInfo.Gift;
import com.brilemex.child.entity.ResultGiftInfo.Gift.GiftInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.MyViewPager;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.brilemex.child.view.emoji.SelectFaceHelper.OnFaceOperateListenerImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class DrawVideoUserDetailFragment extends BaseFragment implements OnClickListener{
    public static final String TAG = "DrawVideoUserDetailFragment";
    private ViewPager mViewPager;
    private LinearLayout goodLl;
    private ImageView userIv;
    private TextView userNmeTv;
    private TextView timeTv;
    private TextView goodCountTv;
    private TextView commentCountTv;
    private TextView dubbingTv;
    private ImageView zanIv;
    private TextView detailTv;
    private TextView commentTv;
    private LinearLayout commentLl;
    private ArrayList<View> viewPagerItemViewList;
    /**
     * Mirrors the selected pager page, 0 for segment details and 1 for comments. The page listener
     * keeps it in step, and so does every click path that calls setCurrentItem.
     */
    private int currentIndex = 0;
    private RecyclerView mRecyclerView;
    private DrawVideoUserDetailAdapter mAdapter;
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    private ArrayList<DrawVideoTimes> mList;
    private String dubbingId;
    private EditText mEditText;
    private Button commitBt;
    private ImageView faceIv;
    private SelectFaceHelper mFaceHelper;
    private LinearLayout commentEditLl;
    private FrameLayout dubbingFl;
    private View selectEmojiView;
    private OnFaceOperateListenerImpl mOnFaceOperateListener;
    /**
     * Top of the comment edit bar, recorded when the bar is opened. While it is -1 the global
     * layout listener does nothing, so keyboard tracking only starts after the first open.
     */
    private int originalTop = -1;
    /**
     * True while the emoji panel is shown. It stops the layout listener from closing the edit bar
     * when the keyboard goes away because the panel took its place.
     */
    private boolean isFaceShow = false;

    private LinearLayout collectLl;
    private ImageView collectIv;
    private TextView collectionTv;
    private TextView tipTv;

    private GridLayout mGiftGL;
    /**
     * The dubbing id is appended to this prefix, so id 42 gives this prefix followed by "42".
     * onClick passes the same id as msg_id to the gift screen.
     */
    public static final String CACHE_KEY_GIFT_INFO = "cache_key_media_show_gift_info_";


    /**
     * Sent as the image list with every comment upload.
     */
    private LinkedList<File> mImages = new LinkedList<File>();
    /**
     * dubbingId parsed to an int, or -1 if parsing fails. It keys both caches and all comment,
     * gift and praise calls, and the praise request is skipped when it is -1.
     */
    private int mDubbingId;
    private DrawBooksDubbingInfoAdapter mListAdapter;
    private PullToRefreshListView mListView;
    /**
     * Last comment page that came back with items. A pull-up asks for this value plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Full key is prefix + mDubbingId + "_" + page, so id 42 and page 1 give the prefix followed
     * by "42_1".
     */
    private static final String CACHE_KEY = "cache_key_dubbing_image_sound_data_";
    /**
     * Set by a pull-down and cleared by a pull-up or by the reload after posting a comment. Only a
     * pull-down reload can show the "no newer comments" toast.
     */
    private boolean mIsPullDownRefresh;
    /**
     * dubbing_id of the first item in the last page-1 response. The next pull-down compares
     * against it to tell whether anything newer arrived.
     */
    private int mLatestId;
    /**
     * Cleared when a response reports is_continue 0. The pull-up handler then stops requesting and
     * shows the last-page toast instead.
     */
    private boolean mHasNextPage = true;
    /**
     * Used with the host activity's startActivityForResult, so the result goes to that activity
     * and not to this fragment.
     */
    public static final int REQUEST_CODE_SEND_GIFT = 1235;
    /**
     * Makes sure the first-time load of comments and gifts runs only once, on the first selection
     * of page 1.
     */
    private boolean isFirst = true;
    private TextView playCountTv;

    /**
     * Parsed from the details' msg_id and left at 0 if parsing fails. It is sent with the
     * collection request and in the recording intent.
     */
    private int msgId;
    private LinearLayout tipLl;

    /**
     * The caller must set arguments before init runs. init reads "result_draw_video_detial",
     * "draw_video_dubbing_id" and "key_api_is_mine", and the last one is unboxed, so it must be
     * present.
     */
    public static DrawVideoUserDetailFragment newInstance(){
        DrawVideoUserDetailFragment fragment = new DrawVideoUserDetailFragment();
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.draw_video_user_detial_fragment;
    }

    /**
     * When false, doSomeFuckThings hides the details tab and fixes the pager on the comments page.
     */
    private boolean isMine = false;

    @Override
    @SuppressLint("InflateParams")
    public void init() {
        // Only the details' detail list and msg_id are read here. The header fields are read later
        // in getData.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");
        if (mResultDrawVideoDetails != null) {
            // The cast requires getDetail to return an ArrayList. The scroll listener indexes this
            // list by adapter position to find each segment's start and end.
            mList = (ArrayList<DrawVideoTimes>) mResultDrawVideoDetails.getData().getDetail();
            try {
                // A non-numeric msg_id only prints the trace and leaves msgId at 0.
                msgId = Integer.valueOf(mResultDrawVideoDetails.getData().getMsg_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dubbingId = (String) getArguments().get("draw_video_dubbing_id");
        // Unboxing a missing or null value would throw, so every caller has to supply this flag.
        isMine = (Boolean) getArguments().get("key_api_is_mine");
        try {
            // A failed parse sets -1. That value still goes into cache keys and comment requests,
            // but it blocks the praise request.
            mDubbingId = Integer.valueOf(dubbingId);
        } catch (Exception e) {
            e.printStackTrace();
            mDubbingId = -1;
        }
        mViewPager = (ViewPager) mRootView.findViewById(R.id.user_detail_vp);
        viewPagerItemViewList = new ArrayList<View>();
        // Both pages are inflated up front with no parent, and their order in the list is their
        // pager position: segments first, then comments with gifts.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.draw_video_user_detail_item, null);
        viewPagerItemViewList.add(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_detail_item_recyclerView);
        View view1 = LayoutInflater.from(mActivity).inflate(R.layout.draw_video_user_comment_detail, null);
        viewPagerItemViewList.add(view1);

        mGiftGL = (GridLayout) view1.findViewById(R.id.media_show_detail_gl);


        tipTv = (TextView)mRootView.findViewById(R.id.tip_tv);
        tipTv.setOnClickListener(this);
        tipLl = (LinearLayout)mRootView.findViewById(R.id.comment_tip_ll);

        MyViewPageAdapter adapter = new MyViewPageAdapter(mActivity, viewPagerItemViewList);
        mViewPager.setAdapter(adapter);
        // Highlights the tab that matches the page. The first time page 1 is shown, it fetches
        // comment page 1 from the network and then gifts 500 ms later, so the two requests do not
        // start together.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                switch (position) {
                    case 0:
                        detailTv.setTextColor(mActivity.getResources().getColor(R.color.title_bar_bg));
                        commentTv.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 1:
                        detailTv.setTextColor(mActivity.getResources().getColor(R.color.black));
                        commentTv.setTextColor(mActivity.getResources().getColor(R.color.title_bar_bg));
                        if (isFirst) {
                            // forceRefresh true skips the cached copy. showLoadingDlg true has no
                            // visible effect in getCommentsData.
                            getCommentsData(true, true, 1);
                            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getGiftData(false);
                                }
                            }, 500);
                            isFirst = false;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // MyLinearLayoutManager is needed because setCanScroVertically casts the manager back to
        // this type to switch vertical scrolling on and off.
        LinearLayoutManager lm = new MyLinearLayoutManager(mActivity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(lm);
        mAdapter = new DrawVideoUserDetailAdapter(mActivity);
        // Playing an item disables manual seeking and sets the SeekBar maximum to end minus start
        // minus one, so start 30 and end 80 give a maximum of 49. The activity is then told the
        // play window and handed the bar to update.
        mAdapter.setOnItemPlayListener(new OnItemPlayListener() {

            @Override
            public void playSound(SeekBar playSeekBar, int position, ArrayList<DrawVideoTimes> list) {
                // 设置不可手动滑动视频进度
                ((DrawVideoUserDetailActivity) mActivity).canScrollAdjustVideoTime = false;
                playSeekBar.setEnabled(false);
                // 设置SeekBar的最大值
                playSeekBar.setMax(list.get(position).getEnd() - list.get(position).getStart() - 1);
                // 设置当前视频播放的起始时间段
                ((DrawVideoUserDetailActivity) mActivity).setVideoPlayStartAndEndPosition(list.get(position).getStart(), list.get(position).getEnd());
                // 更新SeekBar
                ((DrawVideoUserDetailActivity) mActivity).setUpdataRecordSeekBar(playSeekBar, position, list);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        // Every scroll-state change pauses the video. Once the list is idle again, it can snap to
        // the first visible segment, set that segment's window, and restart playback.
        mRecyclerView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((DrawVideoUserDetailActivity) mActivity).videoPlayPause();
                // 0 is RecyclerView.SCROLL_STATE_IDLE. The snap only happens after the activity's
                // player is prepared and manual adjustment is still allowed, which a play tap
                // turns off.
                if (newState == 0) {
                    if (((DrawVideoUserDetailActivity) mActivity).isPrepared && ((DrawVideoUserDetailActivity) mActivity).canScrollAdjustVideoTime) {
                        int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                        // Positions at or beyond the segment list are ignored, so the play window
                        // is only taken from a real segment.
                        if (position < mList.size()) {
                            mRecyclerView.smoothScrollToPosition(position);
                            //设置起止播放时间
                            ((DrawVideoUserDetailActivity) mActivity).setVideoPlayStartAndEndPosition(mList.get(position).getStart(), mList.get(position).getEnd());
                        }
                    }

                }
                //视频开始播放
                if (newState == 0) {
                    ((DrawVideoUserDetailActivity) mActivity).videoPlayStart();
                }
            }
        });

        mListView = (PullToRefreshListView) view1.findViewById(R.id.draw_books_comment_listview);
        // Mode.BOTH enables both gestures: pull-down reloads page 1 and pull-up loads the next
        // page.
        mListView.setMode(Mode.BOTH);
        mListAdapter = new DrawBooksDubbingInfoAdapter(mActivity);
        mListView.setAdapter(mListAdapter);

        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                getCommentsData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // The check runs 50 ms later on the main thread. With no next page it ends the
                // refresh indicator and shows a toast instead of sending a request.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
                        } else {
                            getCommentsData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        goodLl = (LinearLayout) mRootView.findViewById(R.id.good_ll);
        goodLl.setOnClickListener(this);
        userIv = (ImageView) mRootView.findViewById(R.id.user_iv);
        userNmeTv = (TextView) mRootView.findViewById(R.id.user_name_tv);
        timeTv = (TextView) mRootView.findViewById(R.id.time_tv);
        goodCountTv = (TextView) mRootView.findViewById(R.id.good_count_tv);
        dubbingTv = (TextView) mRootView.findViewById(R.id.bottom_dubbing_tv);
        dubbingTv.setOnClickListener(this);
        zanIv = (ImageView) mRootView.findViewById(R.id.draw_video_zan_iv);
        detailTv = (TextView) mRootView.findViewById(R.id.detail_tv);
        detailTv.setOnClickListener(this);
        commentTv = (TextView) mRootView.findViewById(R.id.comment_tv);
        commentTv.setOnClickListener(this);
        commentLl = (LinearLayout) mRootView.findViewById(R.id.bottom_comment_ll);
        commentLl.setOnClickListener(this);

        collectLl = (LinearLayout) mRootView.findViewById(R.id.draw_video_collect_ll);
        collectLl.setOnClickListener(this);


        mEditText = (EditText) mRootView.findViewById(R.id.media_show_detail_input_comment_et);
        commitBt = (Button) mRootView.findViewById(R.id.media_show_detail_input_comment_btn);
        commitBt.setOnClickListener(this);
        faceIv = (ImageView) mRootView.findViewById(R.id.media_show_detail_face_iv);
        faceIv.setOnClickListener(this);
        commentEditLl = (LinearLayout) mRootView.findViewById(R.id.media_show_detail_input_comment_ll);
        dubbingFl = (FrameLayout) mRootView.findViewById(R.id.dubbing_fl);
        giftLl = (LinearLayout)mRootView.findViewById(R.id.gift_ll);
        giftLl.setOnClickListener(this);


        collectIv = (ImageView) mRootView.findViewById(R.id.draw_video_collect_iv);
        collectionTv = (TextView) mRootView.findViewById(R.id.bottom_collection_tv);
        commentCountTv = (TextView) mRootView.findViewById(R.id.comment_count_tv);
        playCountTv = (TextView) mRootView.findViewById(R.id.play_count_tv);

        // Click handler for gift rows. The view's tag holds the full list of givers, and for each
        // non-null entry the handler appends the nick name, or the user name if the nick name is
        // empty, followed by ", ".
        mShowListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                List<ResultGiftInfo.Gift.GiftInfo> list = (List<ResultGiftInfo.Gift.GiftInfo>) v.getTag();
                if (list == null || list.size() == 0) {
                    return;
                }
                String showNames = "";
                for (int i = 0; i < list.size(); i++) {
                    ResultGiftInfo.Gift.GiftInfo item = list.get(i);
                    if (item != null) {
                        showNames = showNames + (Util.isNullOrNil(item.getNick_name()) ? Util.nullAsNil(item
                                .getUser_name()) : item.getNick_name()) + ", ";
                    }
                }
                // Drops the trailing ", ", so givers A and B build "A, B, " and the dialog shows
                // "A, B".
                showNames = showNames.substring(0, showNames.length() - 2);

                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                builder.setMessage(showNames);
                builder.setTitle("");
                builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            }
        };
        selectEmojiView = mRootView.findViewById(R.id.media_show_select_emoji);
        // Infers the soft keyboard from the edit bar's position against the top recorded when it
        // was opened. A smaller top means the keyboard pushed the bar up, so the bar stays open
        // and focused.
        commentEditLl.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (originalTop != -1 && (commentEditLl.getTop() < originalTop)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentEditLl.setVisibility(View.VISIBLE);
                            mEditText.setFocusableInTouchMode(true);
                            mEditText.setFocusable(true);
                            mEditText.requestFocus();
                            dubbingFl.setVisibility(View.GONE);
                        }
                    });

                } else if (originalTop != -1 && (commentEditLl.getTop() == originalTop) && !isFaceShow) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏底部编辑栏，并执行重新显示底部dubbing栏的代码。
                            commentEditLl.setVisibility(View.INVISIBLE);
                            dubbingFl.setVisibility(View.VISIBLE);
                            mEditText.setFocusableInTouchMode(false);
                            mEditText.setFocusable(false);
                            mEditText.setText("");
                        }
                    });

                }
            }
        });
        // getData must run after all views are bound, because it writes to the header TextViews
        // and to the segment adapter.
        getData(mResultDrawVideoDetails);

        doSomeFuckThings();

    }

    /**
     * Only acts for non-owners. It shows the tip row, removes the details tab, turns the comment
     * tab into a left-aligned label with the comment count, and pins the pager on page 1 with
     * swiping turned off.
     */
    private void doSomeFuckThings() {
        // 判断是否是自己，主要用来隐藏详情tab
        if (!isMine) {
            if(tipLl != null){
                tipLl.setVisibility(View.VISIBLE);
            }
            if(detailTv != null) {
                detailTv.setVisibility(View.GONE);
            }
            if(commentTv != null){
                commentTv.setTextColor(mActivity.getResources().getColor(R.color.title_bar_bg));
                commentTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                commentTv.setPadding(25,0,0,0);
                commentTv.setText("评论(" + mResultDrawVideoDetails.getData().getComment_count() + ")");// 设置评论数量
            }
            if(mViewPager != null){
                mViewPager.setCurrentItem(1);
                ((MyViewPager)mViewPager).setCanScore(false);
                // Set by hand so that click paths which check currentIndex treat the comment page
                // as already selected.
                currentIndex =1;
            }
        }
    }

    private LinearLayout giftLl;
    private View.OnClickListener mShowListener;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_dubbing_tv) {
            // Opens the recording screen with the full details and msgId, then finishes the host
            // activity.
            Intent intent = new Intent(mActivity, DrawVideoRecordingActivity.class);
            intent.putExtra("key_draw_video_recording_info", mResultDrawVideoDetails);
            intent.putExtra("msg_id",msgId);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else if (v.getId() == R.id.detail_tv) {
            if (currentIndex != 0) {
                currentIndex = 0;
                mViewPager.setCurrentItem(currentIndex);
            }
        } else if (v.getId() == R.id.comment_tv) {
            if (currentIndex != 1) {
                currentIndex = 1;
                mViewPager.setCurrentItem(currentIndex);
            }
        } else if (v.getId() == R.id.bottom_comment_ll || v.getId() == R.id.tip_tv) {
            // Opening the editor records originalTop here, which arms the layout listener.
            // hideInput is called with false, which shows the keyboard.
            commentEditLl.setVisibility(View.VISIBLE);
            originalTop = commentEditLl.getTop();
            dubbingFl.setVisibility(View.GONE);
            mEditText.setFocusableInTouchMode(true);
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            hideInput(mActivity, mEditText, false);
        } else if (v.getId() == R.id.draw_video_collect_ll) {
            // Flips collection_type before the request is sent. The callbacks undo the flip on a
            // null result or on failure, and on any other result they apply it to the icon and
            // label and show a toast.
            if (collection_type == 1) {
                collection_type = 0;
            } else {
                collection_type = 1;
            }
            try {

                API.handleDrawVideoCollection("2", msgId, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "handleDubCollection prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        if (t == null) {
                            Log.v(TAG, "handleDubCollection success");
                            collection_type = collection_type == 1 ? 0 : 1;
                        } else {
                            refreshCollectionStatus(collection_type);
                            if (collection_type == 1) {
                                Utilities.showShortToast(mActivity, "操作成功");
                            } else {
                                Utilities.showShortToast(mActivity, "已取消收藏");
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                        collection_type = collection_type == 1 ? 0 : 1;
                    }

                    @Override
                    public void end() {
                        Log.v(TAG, "updateMediaShowDubZan end");
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.media_show_detail_input_comment_btn) {
            // A blank comment or one containing "_" is rejected with a toast, and no request is
            // sent.
            if (mEditText.getText().toString().trim().length() == 0) {
                Utilities.showShortToast(mActivity, R.string.please_input_comment);
            } else if (mEditText.getText().toString().trim().contains("_")) {
                Utilities.showShortToast(mActivity, R.string.some_special_chars_tip);
            } else {
                // Moves to the comment page before uploading so the reloaded list is on screen.
                if (currentIndex != 1) {
                    mViewPager.setCurrentItem(1);
                    currentIndex = 1;
                }
                API.uploadDrawBooksComment(Utilities.getUtypeInSchool(mActivity), mDubbingId, mEditText.getText().toString()
                        .trim(), mImages, new CallBack<ResultBase>() {

                    @Override
                    public void failure(int retCode, AppException e) {

                        Log.e(TAG,
                                "uploadDrawBooksComment failure, code = " + e.getCode() + "; errormsg = "
                                        + e.getErrorMessage());
                        Utilities.showShortToast(mActivity, e.getErrorMessage());
                    }

                    @Override
                    public void end() {

                    }

                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultBase resultBase) {
                        Log.v(TAG, "uploadDrawBooksComment success");
                        Utilities.showShortToast(mActivity, R.string.operation_succeed);

                        // On success, the UI reset runs on the main thread. It closes the emoji
                        // panel and clears isFaceShow, hides the keyboard and the edit bar, clears
                        // and unfocuses the text, brings back the dubbing bar, and reloads comment
                        // page 1 from the network.
                        MyHandlerThread.postToMainThread(new Runnable() {

                            @Override
                            public void run() {
                                mIsPullDownRefresh = false;
                                if (selectEmojiView.getVisibility() == View.VISIBLE) {
                                    selectEmojiView.setVisibility(View.GONE);
                                    isFaceShow = false;
                                }
                                hideInput(mActivity, mEditText, true);
                                commentEditLl.setVisibility(View.INVISIBLE);
                                mEditText.setText("");
                                mEditText.setFocusableInTouchMode(false);
                                mEditText.setFocusable(false);
                                dubbingFl.setVisibility(View.VISIBLE);
                                getCommentsData(true, true, 1);
                            }
                        });
                    }
                });
            }
        } else if (v.getId() == R.id.media_show_detail_face_iv) {
            // The emoji listener and helper are created on the first tap and reused after that,
            // both bound to mEditText and selectEmojiView.
            if (mOnFaceOperateListener == null) {
                mOnFaceOperateListener = new OnFaceOperateListenerImpl(mEditText);
            }
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(mActivity, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
            }
            if (selectEmojiView.getVisibility() == View.VISIBLE) {
                selectEmojiView.setVisibility(View.GONE);
                isFaceShow = false;
            } else {
                // Showing the emoji panel hides the keyboard. isFaceShow is set first so the
                // layout listener does not read the keyboard closing as the editor closing.
                selectEmojiView.setVisibility(View.VISIBLE);
                isFaceShow = true;
                hideInput(mActivity, mEditText, true);
            }
        } else if (v.getId() == R.id.gift_ll) {
            ((DrawVideoUserDetailActivity)mActivity).needVideoPause = true;
            // A logged-out user gets a broadcast to the registration receiver instead of the gift
            // screen. In both cases the activity's needVideoPause flag is set first.
            boolean isLogin = Utilities.getLoginStatus(mActivity);
            if (!isLogin) {// 未登录
                Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                intent.putExtra("is_media_player_page",true);
                intent.putExtra("key_is_audio", 1);
                mActivity.sendBroadcast(intent);
            } else {
                if (currentIndex != 1) {
                    mViewPager.setCurrentItem(1);
                    currentIndex = 1;
                }

                Intent intent = new Intent(mActivity, SendGiftActivity.class);
                // The gift screen receives mDubbingId under the key msg_id, and a constant 1 under
                // dubbing_id.
                intent.putExtra("msg_id", mDubbingId); // msg_id == dubbingId
                intent.putExtra("dubbing_id" , 1);
                mActivity.startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
            }
        } else if (v.getId() == R.id.good_ll) {
            // The praise state and the counter change before the request is sent. With goodCount 7
            // and praise_type 0, the tap sets 1 and shows 8, and a failure flips back and
            // subtracts one to show 7 again. A goodCount of -1 means unknown, so the text is left
            // alone.
            if (praise_type == 0) {
                praise_type = 1;

                if (goodCount != -1) {
                    ++goodCount;
                    goodCountTv.setText("" + goodCount);
                }

            } else if (praise_type == 1) {
                praise_type = 0;
                if (goodCount != -1) {
                    --goodCount;
                    goodCountTv.setText("" + goodCount);
                }
            }
            if (mDubbingId != -1) {
                API.updateMediaShowDubZan(mDubbingId, praise_type, new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "updateMediaShowDubZan prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        // A null result keeps the change already made. Any other result redraws
                        // the icon from praise_type and shows a toast.
                        if (t == null) {
                            Log.v(TAG, "updateMediaShowDubZan success");
                        } else {
                            refreshZanStatus(praise_type);
                            if (praise_type == 1) {
                                Utilities.showShortToast(mActivity, "操作成功");
                            } else {
                                Utilities.showShortToast(mActivity, "已取消点赞");
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                        praise_type = praise_type == 1 ? 0 : 1;
                        if (goodCount != -1) {
                            goodCount += praise_type == 1 ? 1 : -1;
                            goodCountTv.setText("" + goodCount);
                        }
                    }

                    @Override
                    public void end() {
                        Log.v(TAG, "updateMediaShowDubZan end");
                    }

                });
            }
        }
    }

    /**
     * Stores the state and updates the icon and label for 0 (not collected) or 1 (collected). Any
     * other value is stored, but the icon and label stay unchanged.
     */
    private void refreshCollectionStatus(int collection_type) {
        this.collection_type = collection_type;
        if (collection_type == 0) {
            collectIv.setImageResource(R.drawable.ic_draw_video_collect_a);
            collectionTv.setText("收藏");
        } else if (collection_type == 1) {
            collectIv.setImageResource(R.drawable.ic_draw_video_collect_b);
            collectionTv.setText("已收藏");
        }
    }

    /**
     * hide true closes the soft keyboard using the view's window token, and false asks for it to
     * be shown for the view.
     */
    private void hideInput(Context c, View v, boolean hide) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 评论区ViewPager
     */
    class MyViewPageAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<View> itemList;

        public MyViewPageAdapter(Context c, ArrayList<View> list) {
            mContext = c;
            itemList = list;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(itemList.get(position));
            return itemList.get(position);
        }

    }

    /**
     * 0无赞，1有赞
     */
    public static int praise_type;
    /**
     * Praise count shown in goodCountTv, or -1 when the server value is not numeric. The praise
     * click only changes the displayed number when this is not -1.
     */
    private int goodCount;
    /**
     * Parts of the add time. Indexes 0, 1 and 2 are joined with "-" for the date label.
     */
    private int[] addTime;
    /**
     * 0 means not collected and 1 means collected. It starts from the details' collection_exist
     * and is toggled by the collect click.
     */
    private int collection_type;

    /**
     * 获取默认数据，并设置Adapter
     *
     * @param resultDrawVideoDetails
     */
    private void getData(ResultDrawVideoDetails resultDrawVideoDetails) {
        if (resultDrawVideoDetails != null) {
            updateUiByData(resultDrawVideoDetails);
            refreshZanStatus(Integer.valueOf(resultDrawVideoDetails.getData().getIs_praised()));
            try {
                goodCount = Integer.valueOf(resultDrawVideoDetails.getData().getPraise_count());
            } catch (Exception e) {
                e.printStackTrace();
                goodCount = -1;
            }

            if (mAdapter != null) {
                mAdapter.setmList(resultDrawVideoDetails);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the avatar, name, date, counts and collection state. The count TextViews are set
     * straight from the server strings.
     */
    private void updateUiByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        ImageLoader.getInstance().displayImage(resultDrawVideoDetails.getData().getAvatar(), userIv,
                Utilities.getAvatarOptions(true));
        userNmeTv.setText(resultDrawVideoDetails.getData().getName());
        addTime = Utilities.getDateFromTimestamp(resultDrawVideoDetails.getData().getAdd_time());
        timeTv.setText(addTime[0] + "-" + addTime[1] + "-" + addTime[2]);
        goodCountTv.setText(resultDrawVideoDetails.getData().getPraise_count());
        commentCountTv.setText(resultDrawVideoDetails.getData().getComment_count());
        playCountTv.setText(resultDrawVideoDetails.getData().getPlay_count());
        refreshCollectionStatus(resultDrawVideoDetails.getData().getCollection_exist());
    }

    /**
     * Writes the shared static praise_type and picks the icon for 0 or 1. Any other value changes
     * the field but not the icon.
     */
    private void refreshZanStatus(int praise_type) {
        DrawVideoUserDetailFragment.praise_type = praise_type;
        if (praise_type == 0) {
            zanIv.setImageResource(R.drawable.ic_draw_video_good);
        } else if (praise_type == 1) {
            zanIv.setImageResource(R.drawable.ic_draw_video_good_done);
        }
    }

    /**
     * Forwards the flag to the segment adapter, and does nothing if called before init created it.
     */
    public void setCanPlay(boolean canPlay) {
        if (mAdapter != null) {
            mAdapter.setCanPlay(canPlay);
        }
    }

    /**
     * Turns vertical scrolling of the segment list on or off through the layout manager. The cast
     * relies on init having installed a MyLinearLayoutManager.
     */
    public void setCanScroVertically(boolean canScroVertically){
        if(mRecyclerView != null){
            ((MyLinearLayoutManager)mRecyclerView.getLayoutManager()).setCanScrollVertically(canScroVertically);
        }

    }

    /**
     * Scales each scroll by speedRatio and reports the full requested distance when the scaled
     * amount was consumed. With ratio 0.5 and dy 40, it scrolls 20 and returns 40, so RecyclerView
     * sees no leftover.
     */
    class MyLinearLayoutManager extends LinearLayoutManager {


        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        private double speedRatio = 1.0;

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            int speed = super.scrollHorizontallyBy((int) (dx * speedRatio), recycler, state);
            // Compares against the unscaled dx. With ratio 0.5 and dx 40, the consumed 20 is not
            // 40, so 20 is returned.
            return speed == dx ? dx : speed;
        }

        @Override
        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            int speed = super.scrollVerticallyBy((int) (dy * speedRatio), recycler, state);
            // Returns dy only when the scaled scroll was consumed in full. Otherwise it returns
            // the partial amount, which signals that an edge was reached.
            return speed == (int) (dy * speedRatio) ? dy : speed;
        }

        public void setSpeedRatio(double speedRatio) {
            this.speedRatio = speedRatio;
        }

        private boolean canScrollVertically = true;

        public void setCanScrollVertically(boolean canScrollVertically) {
            this.canScrollVertically = canScrollVertically;
        }

        @Override
        public boolean canScrollVertically() {
            // Both the toggle and the base orientation check must allow it, so a false toggle
            // blocks touch scrolling and scrollBy on the vertical axis.
            return canScrollVertically && super.canScrollVertically();
        }

    }

    /**
     * Reads the cached page under CACHE_KEY + id + "_" + page and uses it only when forceRefresh
     * is false and the page has data. Otherwise it requests that page from the network.
     */
    private void getCommentsData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
        ResultDrawBooksDubbingComment res = null;
        try {
            res = (ResultDrawBooksDubbingComment) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY + mDubbingId + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res != null && res.getData() != null && !forceRefresh) {
            updateListUIByData(res, dataPage);
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            API.getDrawBooksDubbingInfoData(Utilities.getUtypeInSchool(mActivity), mDubbingId, dataPage,
                    new CallBack<ResultDrawBooksDubbingComment>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg) {
                            }
                        }

                        @Override
                        public void success(ResultDrawBooksDubbingComment t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getDrawBooksDubbingInfoData success, page=%s, is_continue=%s", t.getPage(),
                                        t.getIs_continue());
                                // mCurrentPage only moves when the page had items, so an empty
                                // reply does not advance the pull-up target.
                                if (t.getData().size() > 0) {
                                    mCurrentPage = t.getPage();
                                }
                                updateListUIByData(t, dataPage);
                                if (t.getData().size() > 0) {
                                    // Only page 1 is cached, for 7200 seconds. On a pull-down, a
                                    // first item with the same id as last time means nothing newer
                                    // arrived, and a toast says so.
                                    if (dataPage == 1) {
                                        // 第一页缓存两小时
                                        ApplicationHolder
                                                .getInstance()
                                                .getACache()
                                                .put(CACHE_KEY + mDubbingId + "_" + dataPage, t,
                                                        7200);
                                        if (mIsPullDownRefresh && mLatestId == t.getData().get(0).getDubbing_id()) {
                                            Utilities.showShortToast(mActivity, R.string.no_latest_message);
                                        }
                                        mLatestId = t.getData().get(0).getDubbing_id();
                                    }
                                }
                            } else {
                                Log.v(TAG, "getDrawBooksDubbingInfoData success, but data null");
                            }

                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG,
                                    "getDrawBooksDubbingInfoData failure, code = " + e.getCode() + "; errormsg = "
                                            + e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            // end resets the pull-to-refresh indicator. Without it, a pull gesture
                            // would leave the spinner running.
                            mListView.onRefreshComplete();
                        }
                    });
        }
    }


    /**
     * Unless isRefresh is true, a cached gift list is drawn at once. The network request is still
     * posted to a worker 100 ms later whether or not the cache hit.
     */
    public void getGiftData(final boolean isRefresh){
        ResultGiftInfo res = null;
        try {
            res = (ResultGiftInfo) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY_GIFT_INFO + mDubbingId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isRefresh && res != null && res.getData() != null) {
            Log.i(TAG, "getGiftData hit cache, msgId = %s", mDubbingId);
            updateUIByData(res);
        }


        Log.i(TAG, "getGiftData from net");
        MyHandlerThread.postToWorkerDelayed(new Runnable() {

            @Override
            public void run() {
                API.getGiftInfoInMediaShow(Utilities.getUtypeInSchool(mActivity), mDubbingId, 1, new CallBack<ResultGiftInfo>() {

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "getGiftInfoInMediaShow failure");
                    }

                    @Override
                    public void end() {
                    }

                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultGiftInfo t) {
                        // A null response shows a toast and leaves the current grid as it is. A
                        // non-null one is cached for 180 seconds and redrawn.
                        if (t == null) {
                            Log.i(TAG, "getGiftInfoInMediaShow success, but data null");
                            Utilities.showShortToast(mActivity, "暂未找到该音视频的信息");
                        } else {
                            // 礼物信息缓存三分钟
                            ApplicationHolder.getInstance().getACache()
                                    .put(CACHE_KEY_GIFT_INFO + mDubbingId, t, 180);
                            updateUIByData(t);
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Clears the grid, then adds one row for each non-empty gift code from 1 to 8 in order. The
     * grid is hidden when all eight lists are null or empty.
     */
    private void updateUIByData(ResultGiftInfo t) {
        if (t != null && t.getData() != null) {
            mGiftGL.removeAllViews();
            Gift data = t.getData();
            if (data.getGift_code1() != null && data.getGift_code1().size() != 0) {
                updataGiftUIForEach(1, data.getGift_code1());
            }
            if (data.getGift_code2() != null && data.getGift_code2().size() != 0) {
                updataGiftUIForEach(2, data.getGift_code2());
            }
            if (data.getGift_code3() != null && data.getGift_code3().size() != 0) {
                updataGiftUIForEach(3, data.getGift_code3());
            }
            if (data.getGift_code4() != null && data.getGift_code4().size() != 0) {
                updataGiftUIForEach(4, data.getGift_code4());
            }
            if (data.getGift_code5() != null && data.getGift_code5().size() != 0) {
                updataGiftUIForEach(5, data.getGift_code5());
            }
            if (data.getGift_code6() != null && data.getGift_code6().size() != 0) {
                updataGiftUIForEach(6, data.getGift_code6());
            }
            if (data.getGift_code7() != null && data.getGift_code7().size() != 0) {
                updataGiftUIForEach(7, data.getGift_code7());
            }
            if (data.getGift_code8() != null && data.getGift_code8().size() != 0) {
                updataGiftUIForEach(8, data.getGift_code8());
            }

            if ((data.getGift_code1() == null || data.getGift_code1().size() == 0)
                    && (data.getGift_code2() == null || data.getGift_code2().size() == 0)
                    && (data.getGift_code3() == null || data.getGift_code3().size() == 0)
                    && (data.getGift_code4() == null || data.getGift_code4().size() == 0)
                    && (data.getGift_code5() == null || data.getGift_code5().size() == 0)
                    && (data.getGift_code6() == null || data.getGift_code6().size() == 0)
                    && (data.getGift_code7() == null || data.getGift_code7().size() == 0)
                    && (data.getGift_code8() == null || data.getGift_code8().size() == 0)) {
                mGiftGL.setVisibility(View.GONE);
            } else {
                mGiftGL.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds one grid row for a gift code from 1 to 8 from the comment item layout. Out-of-range
     * codes and empty lists add nothing.
     */
    private void updataGiftUIForEach(int giftCode, List<GiftInfo> list) {
        if (giftCode < 1 || giftCode > 8) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }

        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_comment_info, mGiftGL, false);
        view.findViewById(R.id.item_comment_info_nickname_tv).setVisibility(View.GONE);
        view.findViewById(R.id.item_comment_info_date_tv).setVisibility(View.GONE);
        view.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.VISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.item_comment_info_content_tv);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        String showNames = "";
        final int maxSize = 5;
        // At most five givers are named. With seven givers, five names are joined and then a
        // suffix with the total of 7 is appended.
        int size = list.size() > maxSize ? maxSize : list.size();
        for (int i = 0; i < size; i++) {
            GiftInfo item = list.get(i);
            if (item != null) {
                showNames = showNames + (Util.isNullOrNil(item.getNick_name()) ? Util.nullAsNil(item.getUser_name())
                        : item.getNick_name()) + ", ";
            }
        }
        if (size > 0) {
            // Trims the final ", " left by the loop.
            showNames = showNames.substring(0, showNames.length() - 2);
        }
        if (list.size() > maxSize) {
            showNames = showNames + "等" + list.size() + "人次";
        }
        tv.setText(showNames);
        // Each code gets its own icon. The first assignment keeps the variable non-null for codes
        // that match no branch.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
        if (giftCode == 1) {
            drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
        } else if (giftCode == 2) {
            drawable = getResources().getDrawable(R.drawable.ic_red_five_star_xh);
        } else if (giftCode == 3) {
            drawable = getResources().getDrawable(R.drawable.ic_small_red_flower_xh);
        } else if (giftCode == 4) {
            drawable = getResources().getDrawable(R.drawable.ic_small_diploma_xh);
        } else if (giftCode == 5) {
            drawable = getResources().getDrawable(R.drawable.ic_magic_wand_xh);
        } else if (giftCode == 6) {
            drawable = getResources().getDrawable(R.drawable.ic_energy_ball_xh);
        } else if (giftCode == 7) {
            drawable = getResources().getDrawable(R.drawable.ic_golden_crown_xh);
        } else if (giftCode == 8) {
            drawable = getResources().getDrawable(R.drawable.ic_blue_diamond_xh);
        }
        // 设置drawable的边界，不设置的话默认不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 10, drawable.getMinimumHeight() - 10);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setCompoundDrawablePadding(Util.dip2px(mActivity, 10));
        // The tag holds the full list rather than the five shown, so the click dialog names every
        // giver.
        tv.setTag(list);
        if (mShowListener != null) {
            tv.setOnClickListener(mShowListener);
        }

        mGiftGL.addView(view);
    }

    /**
     * Treats the reply as a first page if either the reply's page or the requested page is 1. A
     * first page clears the adapter and sets mHasNextPage from is_continue, while a later page is
     * appended and can only clear mHasNextPage.
     */
    private void updateListUIByData(ResultDrawBooksDubbingComment t, int dataPage) {
        if (t != null && t.getData() != null) {
            if (t.getPage() != 1 && dataPage != 1) {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            } else {
                if (t.getData().size() == 0) {
                }
                mListAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            }

            // New rows are added, then the list's height is set to the summed height of all rows
            // plus 20 pixels, so it expands fully inside its parent instead of scrolling on its
            // own.
            mListAdapter.addData(t.getData());
            // 按所有条目的高度撑开列表
            int totalHeight = 0;
            for (int i = 0; i < mListAdapter.getDataSource().size(); i++) {
                // Each row is built fresh with no convertView and measured with measure(0, 0),
                // which is UNSPECIFIED in both directions, to get its natural height.
                View listItem = mListAdapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            int space = 20;
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight + (space);
            mListView.setLayoutParams(params);

            t.getData().size();
        }
    }

}
