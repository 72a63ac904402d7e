/*
 * Shows one message passed in the launching Intent as a header (sender name, text, up to three
 * images, date, avatar) above a pull-to-refresh list of its replies, and lets the user reply,
 * delete the message or open an emoji panel. onCreate reads the Intent and, only when the item is
 * present, builds the views and listeners. initView starts the first load through getData, which
 * can show a cached page and then fetches from the API; updateUIByData rewrites the adapter and
 * the paging fields (mCurrentPage, mHasNextPage) that the pull handlers read, while getData's
 * success path maintains mLatestId. For mMsgType 25 the reply bar's visibility waits on
 * getPermissionInfo, whose cached role isManagerIdentity reads. A sent reply reloads page one, and
 * a delete finishes the screen with RESULT_OK.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.adapter.MedicineOrMailboxAdapter;
import com.brilemex.child.api.callback.ICallBack;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineOrMailboxDetailActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.MedicineOrMailboxDetailActivity";
    /**
     * Prefix for cached reply pages; getData appends the message's msg_id and the page number, so
     * msg_id 42 and page 1 give a key ending in "42_1" and each message and page is cached
     * separately.
     */
    private static final String CACHE_KEY = "cache_key_medicine_or_mailbox_detail_";

    private EditText mReplyEt;
    private LinearLayout mBottomLL;

    private TextView mTipsTv;
    /**
     * The message being shown, read from the "item" extra; every API call and cache key below uses
     * its msg_id, so nothing past onCreate runs when it is null.
     */
    private ResultMedicineOrMailbox.MedicineOrMailbox mItem;
    private ImageView mAvatarIv;
    private TextView mDateTv;
    private TextView mContentTv;
    private TextView mNameTv;
    private TextView mTimeTv;
    private ImageView mImageIv1;
    private ImageView mImageIv2;
    private ImageView mImageIv3;
    private RelativeLayout mImageRL;
    private RelativeLayout mMailRL;
    private LinearLayout mMedicineLL;
    private TextView mDeleteTv;
    private TextView mDelete1Tv;
    private PullToRefreshListView mListView;
    private MedicineOrMailboxAdapter mAdapter;

    private Context mContext;
    /**
     * Set by updateUIByData from is_continue; while false, a pull-up shows the last-page toast
     * instead of requesting more.
     */
    private boolean mHasNextPage = true;
    /**
     * Last page number the server reported for a non-empty result; a pull-up requests mCurrentPage
     * + 1.
     */
    private int mCurrentPage = 1;
    /**
     * From the "msg_type" extra, default 0; chooses the header section (18 or 19), whether the
     * permission check runs (25), and is passed to the adapter and the reply API.
     */
    private int mMsgType;
    private TextView mReceiverNameTv;
    /**
     * True only after a pull-down; getData's success path uses it to decide on the "no latest
     * message" toast.
     */
    private boolean mIsPullDownRefresh;
    /**
     * msg_id of the first reply of the last non-empty page 1, compared after a pull-down to detect
     * that nothing new arrived.
     */
    private int mLatestId;

    /**
     * One listener shared by the three thumbnails; it reads the position and the full URL array
     * from each view's tags.
     */
    private View.OnClickListener mImageViewClickListener;
    private ImageView mFaceIv;
    private View selectEmojiView;
    /**
     * The emoji helper and its listener are created on the first tap of the face icon in onClick
     * and reused afterwards.
     */
    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_medicine_or_mailbox_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getIntentValues();
        // Without an item the screen stays empty and no listeners are attached, since initView and
        // addListener both dereference mItem.
        if(mItem != null) {
            initView();
            addListener();
            // Routes the header's left button through onBackPressed so it sets RESULT_OK the same
            // way the hardware back key does.
            setLeftBtnOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void getIntentValues() {
        // A missing extra gives 0, which matches none of 18, 19 or 25, so no header section or
        // permission check is toggled.
        mMsgType = getIntent().getIntExtra("msg_type", 0);
        mItem = (ResultMedicineOrMailbox.MedicineOrMailbox) getIntent().getSerializableExtra("item");
    }

    /**
     * Binds the header and list views from mItem, wires the refresh handlers, and posts the first
     * page load; it must run after getIntentValues has set mItem and mMsgType.
     */
    private void initView() {
        String name = "";
        // The nickname is preferred and used as is; only the user name is cut to seven characters
        // plus "***", so "abcdefghij" becomes "abcdefg***". With both empty the title stays "".
        if (!Util.isNullOrNil(mItem.getNick_name())) {
            name = mItem.getNick_name();
        } else if (!Util.isNullOrNil(mItem.getUser_name())) {
            name = mItem.getUser_name();
            if(name.length() > 7){
                name = name.substring(0, 7) + "***";
            }
        }
        setHeaderTitle(Util.nullAsNil(name));

        mReplyEt = (EditText) findViewById(R.id.medicine_or_mailbox_detail_et);
        mBottomLL = (LinearLayout) findViewById(R.id.medicine_or_mailbox_detail_bottom_ll);
        mListView = (PullToRefreshListView) findViewById(R.id.medicine_or_mailbox_detail_listview);
        // BOTH enables pull-down (reload page 1) and pull-up (next page), handled by the listener
        // set further below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The header is inflated without a parent and later added to the list, so it scrolls
        // together with the replies.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_medicine_or_mailbox_detail_headerview, null);
        mAvatarIv = (ImageView) headerView.findViewById(R.id.medicine_or_mailbox_detail_iv);
        mDateTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_date_tv);
        mContentTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_content_tv);
        mContentTv.setText(Util.nullAsNil(mItem.getContent()));
        mTipsTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_tips_tv);
        mNameTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_name_tv);
        mTimeTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_time_tv);
        mMailRL = (RelativeLayout) headerView.findViewById(R.id.medicine_or_mailbox_detail_mail_rl);
        mMedicineLL = (LinearLayout) headerView.findViewById(R.id.medicine_or_mailbox_detail_medicine_ll);
        mDeleteTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_delete_tv);
        mDelete1Tv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_delete_1_tv);
        mImageRL = (RelativeLayout) headerView.findViewById(R.id.medicine_or_mailbox_detail_image_rl);

        mImageIv1 = (ImageView) headerView.findViewById(R.id.medicine_or_mailbox_detail_iv_1);
        mImageIv2 = (ImageView) headerView.findViewById(R.id.medicine_or_mailbox_detail_iv_2);
        mImageIv3 = (ImageView) headerView.findViewById(R.id.medicine_or_mailbox_detail_iv_3);

        selectEmojiView = findViewById(R.id.medicine_or_mailbox_detail_select_emoji);
        mFaceIv = (ImageView) findViewById(R.id.medicine_or_mailbox_detail_face_iv);

        mReceiverNameTv = (TextView) headerView.findViewById(R.id.medicine_or_mailbox_detail_receiver_name_tv);
        // The receiver line is shown only when the user's utype is not 1 and a receiver nickname
        // exists, cut to five characters, so "abcdefg" becomes "abcde***".
        if (Utilities.getUtypeInSchool(mContext) != 1){
            if (!Util.isNullOrNil(mItem.getReceiver_nick_name())){
                mReceiverNameTv.setVisibility(View.VISIBLE);
                String receiverName = mItem.getReceiver_nick_name();
                if(receiverName.length() > 5){
                    receiverName = receiverName.substring(0, 5) + "***";
                }
                mReceiverNameTv.setText("to: " + receiverName);
            }else{
                mReceiverNameTv.setVisibility(View.GONE);
            }
        }else{
            mReceiverNameTv.setVisibility(View.GONE);
        }

        // Builds a JSON array of objects holding each URL as "attachment" with an empty "summary"
        // and opens PicViewPagerActivity at the tapped index; any exception, such as a view
        // without the expected tags, is caught and printed.
        mImageViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int imagePosition = (Integer) v.getTag(R.id.tag_position);
                    String[] urls = (String[])v.getTag(R.id.tag_item);
                    JSONArray imageArr = new JSONArray();
                    if(urls != null && urls.length > 0) {
                        for (int i = 0; i < urls.length; i++){
                            JSONObject obj = new JSONObject();
                            obj.put("attachment", urls[i]);
                            obj.put("summary", "");
                            imageArr.put(obj);
                        }
                        Intent i = new Intent(mContext, PicViewPagerActivity.class);
                        i.putExtra("pic_urls", imageArr.toString());
                        i.putExtra("position", imagePosition);
                        mContext.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (Util.isNullOrNil(mItem.getImage_url())) {
            mImageRL.setVisibility(View.GONE);
        } else {
            mImageRL.setVisibility(View.VISIBLE);
            // split takes a regex, so the bar is escaped to split on a literal "|": "a.jpg|b.jpg"
            // fills thumbnails 1 and 2, while "|" alone gives an empty array and hides the image
            // row. Only the first three entries get thumbnails, and thumbnails past images.length
            // keep their layout visibility.
            String[] images = mItem.getImage_url().split("\\|");
            if (images == null || images.length == 0) {
                mImageRL.setVisibility(View.GONE);
            } else {
                if (images.length >= 1) {
                    if (!Util.isNullOrNil(images[0])) {
                        mImageIv1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(images[0], mImageIv1, Utilities.getOptions());
                        mImageIv1.setTag(R.id.tag_position, 0);
                        // Each thumbnail carries the whole array, not just its own URL, so the
                        // pager can swipe through every image starting from the tapped one.
                        mImageIv1.setTag(R.id.tag_item, images);
                        mImageIv1.setOnClickListener(mImageViewClickListener);
                    } else {
                        mImageIv1.setVisibility(View.GONE);
                    }
                }
                if (images.length >= 2) {
                    if (!Util.isNullOrNil(images[1])) {
                        mImageIv2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(images[1], mImageIv2, Utilities.getOptions());

                        mImageIv2.setTag(R.id.tag_position, 1);
                        mImageIv2.setTag(R.id.tag_item, images);
                        mImageIv2.setOnClickListener(mImageViewClickListener);
                    } else {
                        mImageIv2.setVisibility(View.GONE);
                    }
                }
                if (images.length >= 3) {
                    if (!Util.isNullOrNil(images[2])) {
                        mImageIv3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(images[2], mImageIv3, Utilities.getOptions());
                        mImageIv3.setTag(R.id.tag_position, 2);
                        mImageIv3.setTag(R.id.tag_item, images);
                        mImageIv3.setOnClickListener(mImageViewClickListener);
                    } else {
                        mImageIv3.setVisibility(View.GONE);
                    }
                }
            }
        }

        mNameTv.setText(Util.nullAsNil(name));
        // The send time is shifted by the local time zone offset before showDateInfo formats it.
        mTimeTv.setText(Utilities.showDateInfo(mItem.getSend_time() + Utilities.getTimeZoneOffset()));

        mListView.getRefreshableView().addHeaderView(headerView);
        // The adapter starts empty; rows are added only by updateUIByData.
        mAdapter = new MedicineOrMailboxAdapter(mContext, mMsgType, false, false);
        mListView.setAdapter(mAdapter);

        // The stored member's uid is compared as a string with the sender id, so both delete
        // controls appear only for the message's sender.
        final RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        if (memberInfo.uid.equals(mItem.getSender() + "")) {
            mDeleteTv.setVisibility(View.VISIBLE);
            mDelete1Tv.setVisibility(View.VISIBLE);
        } else {
            mDeleteTv.setVisibility(View.GONE);
            mDelete1Tv.setVisibility(View.GONE);
        }

        // Set for every message type from ext_info, formatted as a date followed by its weekday.
        mDateTv.setText("喂药日期：" + Utilities.formatTimeStamp2(mItem.getExt_info()) + " " + Utilities.getWeekOfDate(mItem.getExt_info()));

        // Type 18 shows the mail section and the avatar; type 19 shows the medicine section, hides
        // the avatar and also hides mDeleteTv even for the sender, leaving mDelete1Tv as the
        // delete control. Other types keep the layout defaults.
        if (mMsgType == 18) {
            mMailRL.setVisibility(View.VISIBLE);
            mMedicineLL.setVisibility(View.GONE);
            mAvatarIv.setVisibility(View.VISIBLE);
        } else if (mMsgType == 19) {
            mMailRL.setVisibility(View.GONE);
            mMedicineLL.setVisibility(View.VISIBLE);
            mAvatarIv.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.GONE);
        }

        // With no avatar URL the view keeps whatever image the layout gives it.
        if (!Util.isNullOrNil(mItem.getAvatar())) {
            ImageLoader.getInstance().displayImage(mItem.getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
        }

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down hides the empty tip and forces a network reload of page 1 without
                // the loading dialog.
                mIsPullDownRefresh = true;
                mTipsTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // When there is no next page, onRefreshComplete must be called here, because no
                // request is sent whose end() would stop the refresh animation.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!mHasNextPage){
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                        }else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });
        // The first load runs after initView returns; forceRefresh false lets a cached page 1
        // appear at once, and the loading dialog is shown while the network request runs.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true, 1);
            }
        });

        // Only type 25 ties the reply bar to permissions: role 1 or 2 sees it only on messages
        // they sent, every other role always sees it. If the permission request fails, returns no
        // data, or utype is 1, the callback never runs and the bar keeps its layout visibility.
        if(mMsgType == 25){
            getPermissionInfo(false, true, new ICallBack() {
                @Override
                public void operate() {
                    if(isManagerIdentity()){
                        if (memberInfo.uid.equals(mItem.getSender() + "")) {
                            mBottomLL.setVisibility(View.VISIBLE);
                        } else {
                            mBottomLL.setVisibility(View.GONE);
                        }
                    }else{
                        mBottomLL.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when utype is 1. Otherwise it uses the cached permission info unless isRefresh
     * is set or the cache is empty, and caches a fresh result with a lifetime of 900. The callback
     * runs only when showLoadingDlg is true, from either the cache hit or a successful fetch.
     */
    private void getPermissionInfo(boolean isRefresh, boolean showLoadingDlg, final ICallBack callback) {
        int utype = Utilities.getUtypeInSchool(mContext);
        if(utype != 1) {
            ResultPermissionInfo cacheData = null;
            try {
                cacheData = (ResultPermissionInfo)ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isRefresh || cacheData == null || cacheData.getData() == null){
                Log.i(TAG, "getPermissionInfo from net");
                API.getPermissionInfo(utype, new CallBack<ResultPermissionInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        if(showLoadingDlg){
                            showCancelableLoadingProgress();
                        }
                    }

                    @Override
                    public void success(ResultPermissionInfo t) {
                        if(t != null && t.getData() != null) {
                            ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t, 900);
                            if(showLoadingDlg && callback != null) {
                                callback.operate();
                            }
                        } else {
                            Log.v(TAG, "get permissionInfo success, but data null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
                        // A failure only shows a toast; the callback is not called, so whatever
                        // waits on it is left unchanged.
                        Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }else{
                Log.i(TAG, "getPermissionInfo hit cache");
                if(showLoadingDlg && callback != null){
                    callback.operate();
                }
            }
        }
    }

    /**
     * Reads the same cache key getPermissionInfo writes, so it must be called after that has
     * filled it; a missing or unreadable cache yields false.
     */
    private boolean isManagerIdentity() {
        boolean flag = false;
        ResultPermissionInfo cacheData = null;
        try {
            cacheData = (ResultPermissionInfo)ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cacheData != null && cacheData.getData() != null){
            int role_id = cacheData.getData().getRole_id();
            if(role_id == 1
                    || role_id == 2){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Unless forceRefresh is set, a cached page is drawn first, but the network request is sent in
     * every case, so the same page can be drawn twice. Only non-empty page 1 results are cached
     * (lifetime 180), so later pages never hit the cache.
     */
    private void getData(boolean forceRefresh, boolean showLoadingDlg, final int dataPage) {
        ResultMedicineOrMailbox cacheData = null;
        try {
            cacheData = (ResultMedicineOrMailbox)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mItem.getMsg_id() + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!forceRefresh && cacheData != null && cacheData.getData() != null){
            Log.i(TAG, "getData hit cache");
            updateUIByData(cacheData, dataPage);
        }
        API.getMedicineOrMailboxDetailInfo(Utilities.getUtypeInSchool(mContext), mItem.getMsg_id(), dataPage, new CallBack<ResultMedicineOrMailbox>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                if(showLoadingDlg){
                    showCancelableLoadingProgress();
                }
            }

            @Override
            public void success(ResultMedicineOrMailbox t) {
                Log.v(TAG, "getMedicineOrMailboxDetailInfo success");
                if(t != null && t.getData() != null) {
                    updateUIByData(t, dataPage);
                    Log.i(TAG, "getMedicineOrMailboxDetailInfo success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
                    // An empty page leaves mCurrentPage unchanged, so the next pull-up asks for
                    // the same page number again.
                    if(t.getData().size() > 0){
                        mCurrentPage = t.getPage();
                    }
                    if (t.getData().size() > 0 && dataPage == 1) {
                        Log.i(TAG, "save cache " + CACHE_KEY);
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mItem.getMsg_id() + "_" + dataPage, t, 180);
                        // mIsPullDownRefresh is set true by the pull-down handler. After a
                        // pull-down, an unchanged first msg_id means nothing new arrived.
                        // mLatestId starts at 0, so the first load never shows this toast.
                        if(mIsPullDownRefresh && mLatestId == t.getData().get(0).getMsg_id()){
                            Utilities.showShortToast(mContext, R.string.no_latest_message);
                        }
                        mLatestId = t.getData().get(0).getMsg_id();
                    }
                } else {
                    Log.v(TAG, "getMedicineOrMailboxDetailInfo success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getMedicineOrMailboxDetailInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                mListView.onRefreshComplete();
                dismissLoadingProgress();
            }
        });
    }

    /**
     * Page 1, whether reported or requested, clears the adapter, toggles the empty tip and sets
     * mHasNextPage from is_continue == 1. A later page can only clear that flag (is_continue 0),
     * never set it. Example: page 1 with is_continue 1, then page 2 with is_continue 0, leaves
     * mHasNextPage false and the next pull-up shows the last-page toast.
     */
    private void updateUIByData(ResultMedicineOrMailbox t, final int dataPage) {
        if (t != null && t.getData() != null) {
            if (t.getPage() == 1 || dataPage == 1) {
                if (t.getData().size() == 0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                }
                mAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if(t.getIs_continue() == 0){
                    mHasNextPage = false;
                }
            }
            mAdapter.addData(t.getData());
        } else {
            // A null result or null data list leaves the list as it was and only shows the "no
            // message" toast.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit by back reports RESULT_OK, whether or not anything was changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * The activity itself handles all four views; the face icon is looked up again by id and is
     * the same view as mFaceIv.
     */
    private void addListener() {
        findViewById(R.id.medicine_or_mailbox_detail_btn).setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mDelete1Tv.setOnClickListener(this);
        findViewById(R.id.medicine_or_mailbox_detail_face_iv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.medicine_or_mailbox_detail_btn) {
            // The text is trimmed first, so input of only spaces counts as empty and is not sent.
            String replyContent = mReplyEt.getText().toString().trim();
            if (Util.isNullOrNil(replyContent)) {
                Utilities.showShortToast(mContext, R.string.please_input_content);
            } else {
                // On success the input is cleared, the emoji panel is hidden and page 1 is
                // reloaded with the dialog after 500 ms; on failure the typed text is kept.
                API.replyMedicineOrMailbox(Utilities.getUtypeInSchool(mContext), mMsgType, mItem.getMsg_id(), replyContent, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase resultBase) {
                        Log.v(TAG, "replyMedicineOrMailbox success");
                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                        mReplyEt.setText("");
                        selectEmojiView.setVisibility(View.GONE);
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData(true, true, 1);
                            }
                        }, 500);
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "replyMedicineOrMailbox failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        } else if (v.getId() == R.id.medicine_or_mailbox_detail_delete_tv || v.getId() == R.id.medicine_or_mailbox_detail_delete_1_tv) {
            // Both delete controls open the same confirmation dialog; only the positive button
            // calls the delete API.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
            builder.setTitle("");
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    API.deleteMedicineOrMailbox(Utilities.getUtypeInSchool(mContext), mItem.getMsg_id(), new CallBack<ResultBase>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            showCancelableLoadingProgress();
                        }

                        @Override
                        public void success(ResultBase resultBase) {
                            Log.e(TAG, "deleteMedicineOrMailbox success");
                            Utilities.showShortToast(mContext, R.string.delete_success);
                            // The one-second delay lets the success toast show before the screen
                            // finishes with RESULT_OK.
                            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1000);
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "deleteMedicineOrMailbox failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            dismissLoadingProgress();
                        }
                    });
                }
            });

            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }

                    });

            CustomDialog dialog = builder.create();
            // Touching outside does not close the dialog, so only its two buttons can dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if(v.getId() == R.id.medicine_or_mailbox_detail_face_iv) {
            // The listener is bound to mReplyEt, so chosen emoji are inserted into the reply
            // field.
            if(mOnFaceOperateListener == null){
                mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListenerImpl(mReplyEt);
            }
            if(mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(this, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
            }
            // Toggles the panel; opening it also hides the soft keyboard so both do not cover the
            // screen at once.
            if(selectEmojiView.getVisibility() ==  View.VISIBLE){
                selectEmojiView.setVisibility(View.GONE);
            }else{
                selectEmojiView.setVisibility(View.VISIBLE);
                hideInputManager();
            }
        }
    }

    /**
     * Hides the soft keyboard using the reply field's window token; it needs mReplyEt to be bound
     * by initView first.
     */
    public void hideInputManager(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mReplyEt.getWindowToken(), 0);
    }
}
