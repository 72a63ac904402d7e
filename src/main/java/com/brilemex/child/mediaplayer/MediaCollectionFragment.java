/*
 * Shows one of the user's favorites lists (pictures, articles, documents, media-show items, or
 * audio/video) in a pull-to-refresh list, and lets the user multi-select and delete entries or
 * open one. The integer mDataType, with mMediaType for the default branch, picks the cache key,
 * layout, view ids and click behavior, so the same if-chain appears in getData, init and
 * getLayoutID and must be kept in step across all three. getData shows the cached list first and
 * then always fetches from the server; updateUIByData refills the adapter and rebuilds mMediaList,
 * a playback list kept index-aligned with the adapter's data source. The adapter reports the
 * checked count and checked positions through a CheckboxHandler, and these drive the select-all
 * label and the delete request. Broadcasts for unlocks and purchase-state changes trigger a
 * refetch.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaCollectionFragment extends BaseFragment {
    private static final String TAG = "childedu.MediaCollectionFragment";
    /**
     * Collection kind: 2 pictures, 3 articles, 4 documents, 5 media show; any other value falls
     * through to audio/video, and 1 additionally enables media caching and the purchase-state
     * receiver.
     */
    private int mDataType;
    /**
     * Only consulted when mDataType is not 2 to 5: 1 selects audio, anything else selects video.
     */
    private int mMediaType;
    /**
     * Number of checked rows as last reported by the adapter; the delete button refuses to act
     * while this is 0.
     */
    private int mCheckSum;
    /**
     * Adapter positions of the checked rows, replaced on every checked-info callback; sorted
     * before a delete so removal can walk it backwards.
     */
    private List<Integer> mPositionList;
    private PullToRefreshListView mListView;
    private MediaCollectionAdatper mAdapter;
    private DrawableCenterTextView mChooseTv;
    private DrawableCenterTextView mDeleteTv;
    private View.OnClickListener mChooseClickListener;
    private View.OnClickListener mDeleteClickListener;
    private LinearLayout mBottomLL;
    private TextValueListener mTextValueListener;
    private boolean mIsBottomLLShow;
    private String mCacheKey = "";
    private TextView mTipsTv;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    /**
     * Playback entries built from the same list as the adapter, so index i here matches row i of
     * mAdapter.getDataSource(); deletes must remove from both.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    private boolean isPayAfter = false;
    /**
     * Index of the last media row tapped, or -1 when none has been tapped; used by
     * afterPayContinuePlay.
     */
    private int mClickPosition = -1;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    /**
     * A public no-argument constructor is what the framework uses when it recreates the fragment;
     * in that case the type comes only from the arguments bundle read in init.
     */
    public MediaCollectionFragment() {
        super();
    }

    /**
     * Values set here are overridden in init whenever an arguments bundle is present.
     */
    public MediaCollectionFragment(int dataType, int mediaType) {
        mDataType = dataType;
        mMediaType = mediaType;
    }

    public void setTextValueListener(TextValueListener textValueListener) {
        mTextValueListener = textValueListener;
    }

    /**
     * Toggles the multi-select bottom bar and the adapter's checkboxes together; init must have
     * run first, since both mBottomLL and mAdapter are created there.
     */
    public void showOrHideComponent(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        mBottomLL.setVisibility(visibility);
        mAdapter.showOrHidenCheckBox(isShow);
    }

    /**
     * Each type has its own cache key, so switching tabs never shows another list's cache. With
     * isRefresh false a cached list is shown immediately, and the network request still runs and
     * replaces it on success. With isRefresh true the cache is skipped and only the server result
     * is shown.
     */
    private void getData(boolean isRefresh, boolean showLoadingDlg) {
        if (mDataType == 2) {
            mCacheKey = "cache_image_collection_list";
        } else if (mDataType == 3) {
            mCacheKey = "cache_article_collection_list";
        } else if (mDataType == 4) {
            mCacheKey = "cache_document_collection_list";
        } else if (mDataType == 5) {
            mCacheKey = "cache_media_show_collection_list";
        } else {
            mCacheKey = mMediaType == 1 ? "cache_audio_collection_list" : "cache_video_collection_list";
        }

        ResultMediaCollectionList data = null;
        // A failed read, for example a stored object of another class, is only logged, and the
        // method falls back to the network result.
        try {
            data = (ResultMediaCollectionList)ApplicationHolder.getInstance().getACache().getAsObject(mCacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data != null && data.getData() != null && !isRefresh) {
            updateUIByData(data.getData());
        }

        API.GetMediaCollectionList(Utilities.getUtypeInSchool(mActivity), mDataType, mMediaType, false, new CallBack<ResultMediaCollectionList>(){
            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultMediaCollectionList t) {
                // A null response or null data leaves the current list on screen untouched and
                // only logs.
                if(t != null && t.getData() != null) {
                    updateUIByData(t.getData());
                    // cache for one day
                    ApplicationHolder.getInstance().getACache().put(mCacheKey, t, 86400);
                } else {
                    Log.i(TAG, "get collection list success, but data . dataType=%s, mediaType=%s", mDataType, mMediaType);
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.i(TAG, "get collection list failure. dataType=%s, mediaType=%s, errorMessage=%s",
                        mDataType, mMediaType, e.getErrorMessage());
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }

            // Runs after both success and failure, so the pull-to-refresh spinner is always
            // stopped.
            @Override
            public void end() {
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (hidden) {
            mIsBottomLLShow = (mBottomLL.getVisibility() == View.VISIBLE) ? true : false;
        } else {
            mTextValueListener.onTextValueChanged(mIsBottomLLShow);
        }
    }

    /**
     * Replaces the adapter's whole content rather than appending, and rebuilds mMediaList from the
     * same list so positions stay aligned. An empty list shows the tips text instead of an empty
     * list.
     */
    private void updateUIByData(List<ResultMediaCollectionList.MediaCollectionInfo> list) {
        // Only type 1 registers its cache key with MediaCacheManager.
        if (mDataType == 1 ) {
            MediaCacheManager.getInstance().addMediaCache(mCacheKey);
        }
        mAdapter.clear();
        mAdapter.addData(list);
        // initData is called after addData so the adapter's per-row state matches the new rows.
        mAdapter.initData();
        generateMediaList(list);
        if (list.size() == 0) {
            mTipsTv.setVisibility(View.VISIBLE);
        } else {
            mTipsTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        Bundle bundle = getArguments();
        // Arguments win over the constructor values, which keeps the type correct after the
        // fragment is recreated.
        if (bundle != null) {
            mDataType = bundle.getInt("data_type");
            mMediaType = bundle.getInt("media_type");
        }
        if(mDataType == 2) {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_pic_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_pic_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_pic_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_pic_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_pic_tip_tv);
        } else if(mDataType == 3) {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_article_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_article_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_article_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_article_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_article_tip_tv);
        } else if (mDataType == 4) {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_document_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_document_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_document_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_document_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_document_tip_tv);
        } else if (mDataType == 5) {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_media_show_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_media_show_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_media_show_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_media_show_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_media_show_tip_tv);
        } else if (mMediaType == 1) {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_audio_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_audio_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_audio_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_audio_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_audio_tip_tv);
        } else {
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_video_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_video_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_video_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_video_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_video_tip_tv);
        }
        // Only pull-down refresh is enabled; onPullUpToRefresh below is intentionally a no-op for
        // this mode.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new MediaCollectionAdatper(mActivity, mDataType);
        mListView.setAdapter(mAdapter);
        // The first load is posted 300 ms later on the main thread instead of running inline in
        // init; it passes isRefresh false, so any cached list appears first.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(false, true);
            }
        }, 300);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The tips text is hidden while refreshing; updateUIByData shows it again if the
                // fresh list is empty.
                mTipsTv.setVisibility(View.GONE);
                // isRefresh true bypasses the cache so the pull always shows server data.
                getData(true, false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // The button's current label decides the action. Label "choose all" checks every row and
        // flips the label to "choose none"; label "choose none" clears every row and flips it
        // back. Any other label does nothing.
        mChooseClickListener = new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mChooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_all))) {
                    mAdapter.chooseCheckBox(true);
                    setChooseTv(false);
                } else if (mChooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_none))) {
                    mAdapter.chooseCheckBox(false);
                    setChooseTv(true);
                }
            }
        };

        mDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCheckSum is kept up to date by onReceivedSum below.
                if(mCheckSum == 0) {
                    Utilities.showShortToast(mActivity, R.string.please_choose_file);
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(R.string.delete_confirm_tips));
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoadingDialog("");
                            // Sorting lets the success handler remove rows from the highest index
                            // down. The ids are also sent in row order, for example checked
                            // positions [3, 0] become [0, 3].
                            Collections.sort(mPositionList);
                            // Builds a comma-separated id list: favorites id7 at row 0 and id9 at
                            // row 3 give "id7,id9," and the substring below trims it to "id7,id9".
                            // The non-zero mCheckSum check above is what keeps the list from being
                            // empty here.
                            String ids = "";
                            for (int i = 0; i < mPositionList.size(); i++) {
                                ids += mAdapter.getDataSource().get(mPositionList.get(i)).getFavorite_id() + ",";
                            }
                            ids = ids.substring(0, ids.length() - 1);
                            API.patchDeleteCollection(Utilities.getUtypeInSchool(mActivity), ids, mDataType, new CallBack<ResultShare>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {
                                }

                                @Override
                                public void success(ResultShare t) {
                                    Utilities.showShortToast(mActivity, R.string.delete_success);
                                    // For media-show items each deleted entry's per-media cache is
                                    // dropped. This loop must run before the rows are removed
                                    // below, because it reads them through the same positions and
                                    // those indexes shift once rows go.
                                    if (mDataType == 5) {
                                        for (int i = 0; i < mPositionList.size(); i++) {
                                            ApplicationHolder.getInstance().getACache().remove("cache_key_media_data_in_media_show_" +
                                                    mAdapter.getDataSource().get(mPositionList.get(i)).getMedia_id());
                                        }
                                    }
                                    if (mPositionList != null) {
                                        // The count drops by the number deleted, so after deleting
                                        // every checked row it reaches 0 and the label resets to
                                        // "choose all".
                                        mCheckSum = mCheckSum - mPositionList.size();
                                        // positions are sorted, so remove from the end to keep the others valid
                                        for (int i = mPositionList.size() - 1; i >= 0; i--) {
                                            mAdapter.getDataSource().remove((int) mPositionList.get(i));
                                            // The bounds check keeps a shorter or stale mMediaList
                                            // from throwing while the adapter list is trimmed.
                                            if (mMediaList != null && mPositionList.get(i) < mMediaList.size()) {
                                                mMediaList.remove((int) mPositionList.get(i));
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        if (mCheckSum == 0) {
                                            setChooseTv(true);
                                        }
                                    }
                                    // After the local removal the list is refetched from the
                                    // server, so the screen ends up matching the server even if
                                    // the local edits drifted.
                                    getData(true, false);
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Utilities.showShortToast(mActivity, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    // end runs after both success and failure, so the loading
                                    // dialog shown before the request is always dismissed.
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dialog = builder.create();
                    // The dialog can only be closed with its two buttons, never by tapping outside
                    // it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        };

        mAdapter.setCheckboxHandler(new CheckboxHandler() {
            @Override
            public void onReceivedSum(int checkedSum) {
                mCheckSum = checkedSum;
                if (checkedSum == mAdapter.getDataSource().size()) {
                    setChooseTv(false);
                } else if (checkedSum == 0) {
                    setChooseTv(true);
                }
                // Only the non-zero case colors the delete button here; the zero case is handled
                // by setChooseTv(true), which sets it grey.
                if (checkedSum != 0) {
                    mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
                }
            }
            @Override
            public void onReceivedCheckedInfo(List<Integer> indexList) {
                // The positions are copied into a fresh list, so later changes to the adapter's
                // list cannot change what a pending delete removes.
                mPositionList = new ArrayList<Integer>();
                mPositionList.addAll(indexList);
            }
        });

        mChooseTv.setOnClickListener(mChooseClickListener);

        mDeleteTv.setOnClickListener(mDeleteClickListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of this list is not a data row, so data row i arrives as position i +
                // 1 and is shifted back to pos. The check on mMediaList also applies to picture,
                // article and document rows, because that list is built for every type.
                if (mMediaList != null && mMediaList.size() > 0 && position >= 1) {
                    // Stored for afterPayContinuePlay, which resumes playback at this index.
                    mClickPosition = position - 1;
                    int pos = position - 1;
                    try {
                        if (mDataType == 2) {
                            ResultMediaCollectionList.MediaCollectionInfo info = mAdapter.getDataSource().get(pos);
                            if (info != null) {
                                // The picture viewer takes a JSON array of entries; a one-element
                                // array with the image URL and an empty summary opens just this
                                // picture.
                                JSONArray arr = new JSONArray();
                                JSONObject object = new JSONObject();
                                object.put("attachment", Util.nullAsNil(info.getImage_url()));
                                object.put("summary", "");
                                arr.put(object);
                                Intent picIntent = new Intent(mActivity, PicViewPagerActivity.class);
                                picIntent.putExtra("pic_urls", arr.toString());
                                picIntent.putExtra("isHightQuality", true);
                                startActivity(picIntent);
                            }
                        } else if (mDataType == 3) {
                            ResultMediaCollectionList.MediaCollectionInfo info = mAdapter.getDataSource().get(pos);
                            if (info != null) {
                                UIUtil.openWebView(mActivity, "", Util.nullAsNil(info.getPath()));
                            }
                        } else if (mDataType == 4) {
                            ResultMediaCollectionList.MediaCollectionInfo info = mAdapter.getDataSource().get(pos);
                            if (info != null) {
                                UIUtil.openWebView(mActivity, "", Util.nullAsNil(info.getPath()));
                            }
                        } else {
                            ResultSchoolMediaInfo.Data item = mMediaList.get(pos);
                            if (item != null) {
                                // locked VIP resource for a non-VIP user shows the lock screen
                                if ((item.isShareLocked() || item.getLocked() == 3) &&
                                        (item.getIs_vip_member() == 0 &&
                                                item.getIs_vip_res() == 1)) {
                                    // The lock screen receives the whole list and the tapped
                                    // index.
                                    Intent intent = new Intent(mActivity, ShowLockActivity.class);
                                    intent.putExtra("key_is_play_pos", pos);
                                    intent.putExtra("key_is_play_new", true);
                                    intent.putExtra("item", mMediaList);
                                    if (mDataType == 5) {
                                        intent.putExtra("is_from_media_show", true);
                                    }
                                    mActivity.startActivity(intent);
                                } else {
                                    // A zero result means the item can be played; 1 shows the
                                    // single-purchase hint, and any other non-zero value shows the
                                    // VIP hint. Both non-zero cases then open the purchase prompt
                                    // activity with the item.
                                    int cannotPlayReason = Utilities.judgeMediaCanPlay(item);
                                    if (cannotPlayReason != 0) {
                                        if (cannotPlayReason == 1) {
                                            Utilities.showShortToast(mActivity, R.string.single_buy_to_watch_tip);
                                        } else {
                                            Utilities.showShortToast(mActivity, R.string.open_vip_to_watch_tip);
                                        }
                                        Intent intent = new Intent(mActivity, AlertButtonActivity.class);
                                        intent.putExtra("module_code", 85);
                                        intent.putExtra("item", item);
                                        startActivity(intent);
                                    } else {
                                        // The parental limits are checked in order: the forbidden
                                        // time window first, which also opens the parent center,
                                        // then the daily viewing quota, which only shows a toast.
                                        long currentTime = System.currentTimeMillis();
                                        if (Utilities.judgeCurrentTimeIsInForbidTime(mActivity, currentTime)) {
                                            Utilities.showShortToast(mActivity, "当前时间段禁止播放");
                                            Intent intent = new Intent(mActivity, ParentCenterActivity.class);
                                            mActivity.startActivity(intent);
                                        } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
                                            Utilities.showShortToast(mActivity, "每天观看时间已超限");
                                        } else {
                                            // The player receives the list and index both through
                                            // MediaApplication and through the intent extras.
                                            MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mMediaList, pos);
                                            Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                                            intent.putExtra("key_is_play_pos", pos);
                                            intent.putExtra("key_is_play_new", true);
                                            if (mDataType == 5) {
                                                intent.putExtra("is_from_media_show", true);
                                            }
                                            intent.putExtra("is_from_mine_collection", true);
                                            mActivity.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered on the activity for every type, so onDestroy must always unregister it; each
        // unlock broadcast refetches with the cache skipped.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        mActivity.registerReceiver(mBroadcastReceiver, filter);

        // The purchase-state receiver exists only for type 1, and onDestroy unregisters it under
        // the same condition.
        if (mDataType == 1) {
            mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
            IntentFilter vipFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
            mActivity.registerReceiver(mVipOrMediaStateReceiver, vipFilter);
        }
    }
    
    /**
     * Converts each favorite into a playback entry in the same order. Every entry is marked as a
     * favorite, and the name, thumbnail and series-name strings go through Util.nullAsNil. The
     * VIP, price and purchase fields are carried over so the click handler can run its lock and
     * purchase checks on them.
     */
    private void generateMediaList(List<ResultMediaCollectionList.MediaCollectionInfo> list) {
        mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
        for (int i = 0; i < list.size(); i++) {
            ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
            data.setIs_favorite(1);
            data.setMedia_id(list.get(i).getMedia_id());
            data.setName(Util.nullAsNil(list.get(i).getMedia_name()));
            data.setIs_audio(list.get(i).getIs_audio());
            data.setThumb_img(Util.nullAsNil(list.get(i).getImage_url()));
            data.setIs_vip_member(list.get(i).getIs_vip_member());
            data.setIs_vip_res(list.get(i).getIs_vip_res());
            data.setSingle_price(list.get(i).getSingle_price());
            data.setSeries_price(list.get(i).getSeries_price());
            data.setSeries_name(Util.nullAsNil(list.get(i).getSeries_name()));
            data.setIs_need_pay_extra(list.get(i).getIs_need_pay_extra());
            data.setIs_already_pay_single(list.get(i).getIs_already_pay_single());
            data.setIs_already_pay_series(list.get(i).getIs_already_pay_series());
            data.setSeries_id(list.get(i).getSeries_id());
            mMediaList.add(data);
        }
    }

    /**
     * true sets the "choose all" label with the tick icon and a grey delete button; false sets
     * "choose none" with the wrong icon and a brown delete button.
     */
    private void setChooseTv(boolean isChooseAllOrNone) {
        if (isChooseAllOrNone) {
            mChooseTv.setText(mActivity.getResources().getString(R.string.choose_all));
            Drawable drawable1 = getResources().getDrawable(R.drawable.tick);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the drawable's minimum size first.
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1
                    .getMinimumHeight());
            mChooseTv.setCompoundDrawables(drawable1, null, null, null); // 设置按钮左图标
            mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
        } else {
            mChooseTv.setText(mActivity.getResources().getString(R.string.choose_none));
            Drawable drawable2 = getResources().getDrawable(R.drawable.wrong);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
                    .getMinimumHeight());
            mChooseTv.setCompoundDrawables(drawable2, null, null, null);
            mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
        }
    }

    @Override
    public int getLayoutID() {
        return mDataType == 2 ? R.layout.fragment_collection_pic :
            mDataType == 3 ? R.layout.fragment_collection_article :
                mDataType == 4 ? R.layout.fragment_collection_document :
                    mDataType == 5 ? R.layout.fragment_collection_media_show :
                        mMediaType == 1 ? R.layout.fragment_collection_audio : R.layout.fragment_collection_video;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a pending resume-after-payment runs as soon as the user
        // returns.
        afterPayContinuePlay();
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        
        if (mDataType == 1) {
        	if (mVipOrMediaStateReceiver != null) {
    	        mActivity.unregisterReceiver(mVipOrMediaStateReceiver);	
            }
        }
        super.onDestroy();
    }

    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getData(true, true);
            }
        }
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
            	getData(true, false);
            }
        }
    }

    /**
     * Replays the last tapped media row only while isPayAfter is set and a row has been tapped.
     * The flag is cleared on every call, so each time it is set triggers at most one replay.
     */
    private void afterPayContinuePlay() {
        if (isPayAfter && mClickPosition != -1) {
            MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(
                    mMediaList, mClickPosition);
            Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        isPayAfter = false;
    }
}
