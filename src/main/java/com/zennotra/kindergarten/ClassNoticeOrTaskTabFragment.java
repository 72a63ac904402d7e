package com.zennotra.kindergarten;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.entity.ResultClassNotice.ClassNoticeData;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.ClassNoticeOrTaskActivity.UnSubmitListener;
import com.zennotra.kindergarten.ClassNoticeOrTaskActivity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassNoticeOrTaskTabFragment extends BaseFragment {

    private static final String TAG = "childedu.ClassNoticeOrTaskTabFragment";
    private static final String CACHE_KEY_SELF = "cache_key_class_notice_tab_self_";
    private static final String CACHE_KEY_NORMAL = "cache_key_class_notice_tab_normal_";
    private String CACHE_KEY = CACHE_KEY_NORMAL;//缓存关键字;
    private PullToRefreshListView mListView;
    private TextView mTipsTv;
    private ClassNoticeAdapter mAdapter;//自定义适配器
    private Context mContext;
    private int mCurrentPage = 1;
    private boolean mHasNextPage = true;
    private boolean mIsPullDownRefresh;//是否是下拉刷新
    private int mLatestMsgId;
    private int mUType;//用户在学校的角色
    private View mBottomV;//listview的"没有更多数据"脚布局
    private int mMsgType;//消息类型
    private int mClassId;
    private boolean mIsSelfPublish;

    private RelativeLayout mBottomRL;
    private GridLayout mReminderGL;
    private View.OnClickListener mReminderListener;
    private TextView mReminderTipTv;

    private List<UserInfo> mUserList = new ArrayList<>();

    @SuppressLint({ "NewApi", "ValidFragment" })
    public ClassNoticeOrTaskTabFragment(){}
    @SuppressLint({ "NewApi", "ValidFragment" })
    public ClassNoticeOrTaskTabFragment(int mMsgType, int mClassId, boolean isSelfPublish) {
        this.mMsgType = mMsgType;
        this.mClassId = mClassId;
        this.mIsSelfPublish = isSelfPublish;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        initView();
    }

    /** 初始化界面 */
    private void initView() {
        // 班级ID 和 消息类型
        Bundle bundle = getArguments();
        // When an arguments bundle is set, it overrides the constructor values. A missing key
        // reads as 0 or false, not as the constructor value.
        if (bundle != null){
            mClassId = bundle.getInt("class_id");
            mMsgType = bundle.getInt("msg_type");
            mIsSelfPublish = bundle.getBoolean("is_self_publish");
        }
        if (mIsSelfPublish){
            CACHE_KEY = CACHE_KEY_SELF;
        } else {
            CACHE_KEY = CACHE_KEY_NORMAL;
        }
        mContext = mActivity;
        mIsPullDownRefresh = false;
        mLatestMsgId = -1;
        // The role is read once here and used for the adapter and list requests. Reminders read it
        // again on each tap.
        mUType = Utilities.getUtypeInSchool(mContext);

        mBottomRL = (RelativeLayout) mRootView.findViewById(R.id.class_notice_bottom_rl);
        mReminderGL = (GridLayout) mRootView.findViewById(R.id.class_notice_reminder_gl);
        mReminderTipTv = (TextView) mRootView.findViewById(R.id.class_notice_reminder_tip_tv);

        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.class_notice_listview);
        mTipsTv = (TextView) mRootView.findViewById(R.id.class_notice_tip_tv);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The page-1 cache key must match the one built in getData and clearCache. For example, a
        // normal tab with msg type 2 in class 15 gives "cache_key_class_notice_tab_normal_2_15_1".
        mAdapter = new ClassNoticeAdapter(mContext, mUType, CACHE_KEY + mMsgType + "_" + mClassId + "_" + "1", mMsgType);
        mAdapter.setmIsManager(true);
        mListView.setAdapter(mAdapter);

        // 延迟加载数据
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // forceRefresh is true, so no cached page is drawn first. The list fills only from
                // the network, behind a loading dialog.
                getData(true, 1, true);
            }
        }, 100);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新，忽略缓存
                mIsPullDownRefresh = true;
                mTipsTv.setVisibility(View.GONE);
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no next page, the "no more" footer is added and pull-up is turned
                        // off. getData removes the footer and restores BOTH on the next fetch.
                        // Because the mode changes here, the footer is added at most once between
                        // fetches.
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mActivity, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(Mode.PULL_FROM_START);
                        } else {
                            // mCurrentPage only advances when a response has items. An empty page
                            // is requested again on the next pull-up.
                            getData(true,  mCurrentPage + 1, false);
                        }
                    }
                }, 50);
            }
        });
        mReminderListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeData data = (ClassNoticeData) v.getTag();
                // mUserList is filled in confirm. Until the panel has been opened for an item, a
                // tap sends nothing. The request carries only the user type and message id, and
                // the checkboxes are not read.
                if (mUserList == null || mUserList.size() == 0){
                    return;
                }
                if (data != null){
                    API.remindParentHomework(Utilities.getUtypeInSchool(mContext), data.getMsg_id(), new CallBack<ResultBase>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            showLoadingDialog("");
                        }

                        @Override
                        public void success(ResultBase t) {
                            Log.i(TAG, "remindParentHomework success");
                            Utilities.showShortToast(mContext, R.string.remind_success);
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "remindParentHomework fail, code = " + e.getCode() + ", errorMsg = " + e.getErrorMessage());
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            dismissLoadingDialog();
                        }
                    });
                }
            }
        };
        mAdapter.setmUnSubmitListener(new UnSubmitListener() {
            @Override
            public void confirm(int position) {
                // A second confirm hides the panel whatever position was tapped. Only opening the
                // panel rebuilds the user list.
                if (mBottomRL.getVisibility() == View.VISIBLE){
                    mBottomRL.setVisibility(View.GONE);
                } else {
                    mBottomRL.setVisibility(View.VISIBLE);
                    ClassNoticeData data = mAdapter.getDataSource().get(position);
                    if (data != null){
                        mUserList.clear();
                        if (!Util.isNullOrNil(data.getUnread_user())){
                            // Names and nicknames are parallel comma-separated lists matched by
                            // index. For "a,b,c" with "A,B", the labels are "A,", "B," and "c".
                            // Extra nicknames are ignored.
                            String[] names = data.getUnread_user().split(",");
                            for (int i = 0; i < names.length; i++){
                                UserInfo info = new UserInfo();
                                info.setUsername(Util.nullAsNil(names[i]));
                                mUserList.add(info);
                            }
                        }
                        if (!Util.isNullOrNil(data.getUnread_user_nick())){
                            String[] nicknames = data.getUnread_user_nick().split(",");
                            for (int i = 0; i < nicknames.length && i < mUserList.size(); i++){
                                UserInfo info = mUserList.get(i);
                                info.setNickname(Util.nullAsNil(nicknames[i]));
                            }
                        }
                        // 添加未读用户
                        mReminderGL.removeAllViews();
                        for (int i = 0; i < mUserList.size(); i++){
                            View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_pupopwindow_reminder, mReminderGL, false);
                            final CheckBox nameCb = (CheckBox) view1.findViewById(R.id.item_pupopwindow_reminder_name_cb);
                            // Every label except the last gets a trailing comma, so the grid reads
                            // as one list.
                            if (i < mUserList.size() - 1){
                                nameCb.setText(
                                        (Util.isNullOrNil(mUserList.get(i).getNickname()))
                                                ? Util.nullAsNil(mUserList.get(i).getUsername()) + ","
                                                : mUserList.get(i).getNickname() + ","
                                );
                            } else {
                                nameCb.setText(
                                        (Util.isNullOrNil(mUserList.get(i).getNickname()))
                                                ? Util.nullAsNil(mUserList.get(i).getUsername())
                                                : mUserList.get(i).getNickname()
                                );
                            }

                            mReminderGL.addView(view1);
                        }
                        // The tag carries the item to mReminderListener, which reads the message
                        // id from it.
                        mReminderTipTv.setTag(data);
                        mReminderTipTv.setOnClickListener(mReminderListener);
                    }

                }
            }

            @Override
            public void cancel() {
                mBottomRL.setVisibility(View.GONE);
            }
        });

    }

    public void refreshData() {
        getData(true, 1, true);
    }

    public void clearCache(){
        if (CACHE_KEY != null){
            ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMsgType + "_" + mClassId + "_" + "1");
        }
    }
    /**
     * 获取数据
     *
     * @param forceRefresh 强制刷新
     * @param dataPage     数据页数
     */
    private void getData(final boolean forceRefresh, final int dataPage, boolean showLoadingDlg) {
        if (mTipsTv != null) {
            mTipsTv.setVisibility(View.GONE);
        }
        if (mActivity != null) {
            ResultClassNotice cacheData = null;
            try {
                // A failed cache read counts as no cache, and the network request still goes
                // ahead.
                cacheData = (ResultClassNotice) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMsgType + "_" + mClassId + "_" + dataPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cached page is only a preview. The request below is always sent and its result
            // replaces what was drawn.
            if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
                // 更新UI
                updateUIByData(cacheData, dataPage);
            }

            if (showLoadingDlg) {
                showLoadingDialog("");
            }

            // This undoes the last-page state so pull-up works again after any new fetch.
            if (mListView.getMode() == Mode.PULL_FROM_START) {
                // 去除脚布局
                if (mBottomV != null) {
                    mListView.getRefreshableView()
                            .removeFooterView(mBottomV);
                }
                mListView.setMode(Mode.BOTH);
            }

            API.getClassMsgList(mUType, mIsSelfPublish, mMsgType,
                    mClassId, "", dataPage, new CallBack<ResultClassNotice>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {

                        }

                        @Override
                        public void success(ResultClassNotice t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG,
                                        "getClassNotice success, page=%s, is_continue=%s",
                                        t.getPage(), t.getIs_continue());

                                if (t.getData().size() > 0) {
                                    // The page number comes from the server response, not from
                                    // dataPage.
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // 缓存第一页数据
                                if (t.getData().size() > 0 && dataPage == 1) {
                                    ApplicationHolder
                                            .getInstance()
                                            .getACache()
                                            .put(CACHE_KEY + mMsgType + "_" + mClassId + "_" + dataPage
                                                    , t, 180);
                                    // 如果是下拉刷新，且没有数据更新，则提示已是最新数据
                                    if (mIsPullDownRefresh && mLatestMsgId == t.getData().get(0).getMsg_id()) {
                                        Utilities.showShortToast(mContext, R.string.no_latest_message);
                                    }
                                    // The previous newest id is kept for the next comparison. It
                                    // starts at -1, so the first load only records it.
                                    mLatestMsgId = t.getData().get(0).getMsg_id();
                                }
                            } else {
                                Log.i(TAG,
                                        "getClassNotice success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getClassNotice failure; retCode = "
                                    + retCode + " " + e.getErrorMessage());
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                            // Items already shown are kept on failure. The tip text appears only
                            // when the list is empty.
                            if (mAdapter.getDataSource().size() == 0 && mTipsTv != null) {
                                mTipsTv.setText("获取数据失败，请下拉刷新重试");
                                mTipsTv.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void end() {
                            mListView.onRefreshComplete();
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    private void updateUIByData(ResultClassNotice t, int dataPage) {
        if (t == null || t.getData() == null) {
            Utilities.showShortToast(mContext, R.string.no_message);
        } else {
            // 第一页清空原始数据,加载更多不用清空
            if (t.getPage() == 1 || dataPage == 1) {
                if (t.getData().size() == 0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                }
                mAdapter.clear();
                // On page 1, is_continue must be exactly 1 for more pages. On later pages, only 0
                // stops paging; any other value leaves the flag as it was.
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            // Filtering runs after the paging flags are set. A page whose items are all filtered
            // out still counts and leaves the list unchanged.
            List<ClassNoticeData> realList = new ArrayList<ClassNoticeData>();
            // 消息类型为3时只显示指定的展示类型
            if (mMsgType == 3) {
                for (int i = 0; i < t.getData().size(); i++) {
                    ClassNoticeData data = t.getData().get(i);
                    if (data != null
                            && (data.getShow_type() == 4
                            || data.getShow_type() == 2
                            || data.getShow_type() == 1
                            || data.getShow_type() == 3)) {
                        realList.add(data);
                    }
                }
            } else {
                realList = t.getData();
            }
            mAdapter.addData(realList);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_class_notice;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback and timers stop whenever the fragment is no longer visible, and are released
        // only in onDestroy.
        mAdapter.stopPlayerAndTimer();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the adapter still has its context.
        mAdapter.releasePlayerAndTimer();
        super.onDestroy();
    }

}
