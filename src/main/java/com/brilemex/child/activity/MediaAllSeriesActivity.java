/*
 * Lists the media of one resource type in a pull-to-refresh list, and sends each tap to a purchase
 * prompt, a lock screen, a series detail screen or the media player. onCreate reads the type id
 * from whichever object arrives in the "item" extra. getData sends that id to one of two API
 * calls, chosen by the "intent_key_more_like" extra, and updateUIByData fills the adapter,
 * clearing it first on forced refreshes. A broadcast receiver reloads the list when a purchase
 * state changes and sets isPlayAfterPay, which the next onResume uses to open the player on the
 * last tapped item (mClickPosition). Playback is gated by the media's play flag, its share lock,
 * the forbidden time window, the daily watch limit and, off WIFI, a confirmation dialog.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultLearnResourceData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.view.FullScreenAdvDialog;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.MediaInfoListAdapter;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 所有系列
 */
public class MediaAllSeriesActivity extends NewBaseActivity {

    private static final String TAG = "childedu.MediaAllSeriesActivity";

    private PullToRefreshListView mListview;
    private MediaInfoListAdapter mAdapter;

    private Context mContext;
    private VipOrMediaStateReceiver vipOrMediaStateReceiver;
    /**
     * Set when a purchase-state broadcast arrives; afterPayContinuePlay consumes it on the next
     * onResume and always clears it.
     */
    private boolean isPlayAfterPay = false;

    /**
     * onCreate sets at most one of seriesInfo, linksTypeData and learnResourceData, according to
     * the runtime type of the "item" extra.
     */
    ResultSeriesInfo.SeriesInfo seriesInfo;

    /**
     * Read from the "item_1" extra; null when that extra is absent.
     */
    ResultDailySync.SyncData.VipInfo vipInfo;

    ResultSchoolLinksType.Data linksTypeData;

    /**
     * Page bookkeeping for pull-up loading: onPullUpToRefresh requests mCurrentPage + 1 only while
     * mHasNextPage is true.
     */
    private int mCurrentPage;

    private boolean mHasNextPage;

    private final String CACHE_KEY = "cache_key_media_all_series_res";
    private TextView mTipTv;

    /**
     * Type id sent to the API; -1 until onCreate replaces it from the extra, or with 158 when the
     * extra is none of the expected types.
     */
    private int mType_ID = -1;
    /**
     * Adapter index of the last tapped single media, recorded before the play checks so that a
     * purchase made from the alert screen can resume that item.
     */
    private int mClickPosition;
    /**
     * Re-read from the intent on every getData call; it chooses between the two API requests.
     */
    private boolean isFromMoreLike=false;
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_media_all_series;
    }

    ResultLearnResourceData learnResourceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title used as-is for the linksTypeData case; the other branches below replace it.
        setHeaderTitle("VIP会员资源");

        initView();
        addListener();
        // The receiver is registered before the extras are read, and onDestroy unregisters it.
        registerReceiver();

        // Dispatch on the runtime type of the "item" extra; a null or other type falls through to
        // the last branch.
        if(getIntent().getSerializableExtra("item") instanceof ResultSeriesInfo.SeriesInfo) {
            seriesInfo = (ResultSeriesInfo.SeriesInfo) getIntent().getSerializableExtra("item");
            mType_ID = seriesInfo.getType_id();
            setHeaderTitle(seriesInfo.getType_name());
        } else if(getIntent().getSerializableExtra("item") instanceof ResultSchoolLinksType.Data) {
            linksTypeData = (ResultSchoolLinksType.Data) getIntent().getSerializableExtra("item");
            mType_ID = linksTypeData.getType_id();
        } else if(getIntent().getSerializableExtra("item") instanceof ResultLearnResourceData){
            learnResourceData= (ResultLearnResourceData)getIntent().getSerializableExtra("item");
            // Type id and title come from the first element of the data list, so the list must be
            // non-empty or get(0) throws.
            mType_ID=learnResourceData.getData().get(0).getType_id();
            setHeaderTitle(learnResourceData.getData().get(0).getType_name());
            setHeaderRightButton(0, R.drawable.icon_may_be_you_like, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted with zero delay, so the request starts on a later main-thread turn
                    // rather than inside the click handler.
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            API.getMoreInterestInfo(new CallBack<ResultAD>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {

                                }

                                @Override
                                public void success(ResultAD resultAD) {
                                    Log.i(TAG,"success");
                                    // Uses only the first ad of the first content block; width and
                                    // height arrive as strings, and Integer.valueOf throws
                                    // NumberFormatException if either is not numeric.
                                    ResultAD.ContentAD.SingleAD item=resultAD.getData().get(0).getResult().get(0);
                                    int width=Integer.valueOf(item.getWidth());
                                    int height=Integer.valueOf(item.getHeight());
                                    String detailAddress=item.getSource();
                                    String img=item.getPopup_top();
                                    int imgWidth=item.getPopup_top_width();
                                    int imgHeight=item.getPopup_top_height();
                                    showFullScreenAdv(detailAddress
                                            ,img
                                            ,width
                                            ,height
                                            ,imgWidth
                                            ,imgHeight);
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Log.v(TAG, "failure = %s", e.getMessage());
                                }

                                @Override
                                public void end() {

                                }
                            });
                        }
                    },0);
                }
            });
        } else {
            mType_ID = 158;
            setHeaderTitle("VIP专区");
        }

        this.vipInfo = (ResultDailySync.SyncData.VipInfo) getIntent().getSerializableExtra("item_1");
    }
    /**
     * Builds and shows a cancelable full-screen ad dialog from the values parsed in the ad
     * callback; its negative-button and dismiss listeners have empty bodies.
     */
    private void showFullScreenAdv(String detailAddress,String img,int width,int height,int imgWidth, int imgHeight) {
        final FullScreenAdvDialog.Builder builder=new FullScreenAdvDialog.Builder(mContext
                ,detailAddress
                ,img
                ,width
                ,height
                ,imgWidth
                ,imgHeight
                ,false);

        builder.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface bdialog, int which) {

            }
        });

        FullScreenAdvDialog dialog=builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    private void initView() {
        // mContext must be set first, because the adapter below and the later callbacks use it.
        mContext = this;

        mListview = (PullToRefreshListView)this.findViewById(R.id.media_all_series_listview);
        mTipTv = (TextView) this.findViewById(R.id.media_all_series_tips_tv);
        mAdapter = new MediaInfoListAdapter(mContext,2
                , Util.isKindergarten(mContext));
        mListview.setAdapter(mAdapter);

        // BOTH enables pull-down, which reloads page 1 and clears the list, and pull-up, which
        // loads the next page.
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mTipTv.setVisibility(View.GONE);

                // forceRefresh true makes updateUIByData clear the adapter before adding page 1,
                // so rows are not duplicated.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Deferred by 50 ms. When there is no next page, onRefreshComplete is still called
                // so the pull-up indicator leaves its refreshing state.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!mHasNextPage) {
                            mListview.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        // getData reads mType_ID, which onCreate sets only after initView returns, so the first
        // load relies on this posted runnable running later. It passes forceRefresh false because
        // the adapter starts empty, and it shows the loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {

                getData(false, true, 1);
            }
        });

    }
    /**
     * 获取数据
     * @param forceRefresh 强制刷新
     * @param showLoadingDlg 显示滚动对话框
     * @param dataPage 待获取数据页码
     */
    private void getData(final boolean forceRefresh, final boolean showLoadingDlg,
                         final int dataPage) {
        // The two branches differ only in the API method. Both pass the type id as a string and as
        // an int, and both handle the result the same way.
        isFromMoreLike=getIntent().getBooleanExtra("intent_key_more_like",false);
        if (!isFromMoreLike) {
            API.schoolGetTypeInfoWithMedias("" + mType_ID, mType_ID, new CallBack<ResultSchoolTypeInfoWithMedias>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    // Only the initial load and purchase reloads pass showLoadingDlg true; pull
                    // gestures pass false and rely on the list's own indicator.
                    if (showLoadingDlg) {
                        showCancelableLoadingProgress();
                    }
                }
                @Override
                public void success(ResultSchoolTypeInfoWithMedias t) {
                    // An empty response is logged and leaves the current rows in place.
                    if (t == null || t.getData() == null) {
                        Log.v(TAG, "schoolGetTypeInfoWithMedias success, but data null");
                        return;
                    }
                    Log.v(TAG, "schoolGetTypeInfoWithMedias success");
                    updateUIByData(forceRefresh, t);
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "schoolGetTypeInfoWithMedias failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    // The server's error message is shown to the user as a toast.
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // Resets both the loading dialog and the pull indicator in one place,
                    // whichever way the request was started.
                    dismissLoadingProgress();
                    mListview.onRefreshComplete();
                }
            });
        }else {
            API.schoolGetTypeInfoWithMediasMoreLike("" + mType_ID, mType_ID, new CallBack<ResultSchoolTypeInfoWithMedias>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    if (showLoadingDlg) {
                        showCancelableLoadingProgress();
                    }
                }
                @Override
                public void success(ResultSchoolTypeInfoWithMedias t) {
                    if (t == null || t.getData() == null) {
                        Log.v(TAG, "schoolGetTypeInfoWithMedias success, but data null");
                        return;
                    }
                    Log.v(TAG, "schoolGetTypeInfoWithMedias success");
                    updateUIByData(forceRefresh, t);
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "schoolGetTypeInfoWithMedias failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                    mListview.onRefreshComplete();
                }
            });
        }

    }

    /**
     * Appends the response's medias to the adapter, clearing it first when forceRefresh is true.
     * For example, a pull-down returning 10 medias leaves exactly those 10 rows, while an unforced
     * load of 10 onto 10 existing rows leaves 20.
     */
    private void updateUIByData(boolean forceRefresh, ResultSchoolTypeInfoWithMedias t) {
        if(t == null || t.getData() == null) {
            return;
        }

        if(forceRefresh) {
            mAdapter.clear();
        }
        mAdapter.addData(t.getData().getMedias());
    }

    @Override
    protected void onResume() {
        // Checks for a pending post-purchase play each time the screen returns to the foreground.
        afterPayContinuePlay();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null check keeps onDestroy from calling unregisterReceiver when no receiver was
        // created.
        if(vipOrMediaStateReceiver != null) {
            unregisterReceiver(vipOrMediaStateReceiver);
        }
        super.onDestroy();
    }

    private void registerReceiver() {
        vipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        // One receiver handles two actions: purchase-state updates and the maybe-you-like signal.
        IntentFilter intentFilter = new IntentFilter(
                "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        intentFilter.addAction("childedu.action.ACTION_MAYBE_YOU_LIKE_MEDIA");
        registerReceiver(vipOrMediaStateReceiver, intentFilter);
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // Reloads page 1 with the dialog and clears the old rows so they reflect the new
                // purchase state; isPlayAfterPay then makes the next onResume open the player.
                getData(true, true, 1);// 刷新数据
                isPlayAfterPay = true;
            }else if (intent.getAction().equals(
                    "childedu.action.ACTION_MAYBE_YOU_LIKE_MEDIA")&&mListview!=null) {
                // setRefreshing starts the pull-down refresh, which calls onPullDownToRefresh and
                // reloads page 1.
                mListview.setRefreshing();
            }
        }
    }

    private void addListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Adapter indexes are list positions minus one, so list position 1 is data item 0;
                // every index used below follows this rule.
                int pos = position - 1;
                final ResultSchoolMediaInfo.Data item = mAdapter.getDataSource().get(pos);
                // series_id 0 marks a single media that goes through the play checks; any other
                // value opens the series detail screen with the item.
                if (item.getSeries_id() == 0) {
                    mClickPosition = position - 1;
                    if (item != null) {
                        // Flag 0 means the media is playable now. Flag 1 shows the single-purchase
                        // tip and any other non-zero value shows the VIP tip; both then open the
                        // purchase alert with the item.
                        int flag = Utilities.judgeMediaCanPlay(item);
                        if (flag != 0) {
                            if (flag == 1) {
                                Utilities.showLongToast(MediaAllSeriesActivity.this,R.string.single_buy_to_watch_tip);
                            }else{
                                Utilities.showLongToast(MediaAllSeriesActivity.this,R.string.open_vip_to_watch_tip);
                            }

                            Intent tIntent = new Intent(MediaAllSeriesActivity.this,
                                    AlertButtonActivity.class);
                            tIntent.putExtra("module_code", 85);
                            tIntent.putExtra("item", item);
                            startActivity(tIntent);
                        } else {
                            // A share-locked item goes to the lock screen with the whole list and
                            // its index instead of playing.
                            if (item.isShareLocked()) {
                                Intent intent = new Intent(MediaAllSeriesActivity.this, ShowLockActivity.class);
                                intent.putExtra("is_from_kindergarten", Util.isKindergarten(MediaAllSeriesActivity.this));
                                intent.putExtra("key_is_play_pos", position - 1);
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("item", (ArrayList) mAdapter.getDataSource());
                                startActivity(intent);
                            } else {
                                long currentTime = System.currentTimeMillis();
                                // The forbidden time window is checked before the daily limit, and
                                // it sends the user to the parent center.
                                if (Utilities.judgeCurrentTimeIsInForbidTime(MediaAllSeriesActivity.this,currentTime)) {
                                    Utilities.showShortToast(MediaAllSeriesActivity.this, "当前时间段禁止播放");
                                    Intent intent
                                            =new Intent(MediaAllSeriesActivity.this,ParentCenterActivity.class);
                                    startActivity(intent);
                                } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(MediaAllSeriesActivity.this)) {
                                    Utilities.showShortToast(MediaAllSeriesActivity.this, "每天观看时间已超限");
                                } else {
                                    // Captured as final so the dialog's click listener can still
                                    // use it after onItemClick returns.
                                    final int playPos = position - 1;
                                    // 1 is the WIFI network type
                                    if (com.brilemex.child.sdk.Util.getNetworkType(MediaAllSeriesActivity.this) != 1) {
                                        // Off WIFI the user must confirm. The dialog is not
                                        // cancelable, so only its two buttons close it.
                                        CustomDialog.Builder mNonWifiAlertDlgBuilder
                                                = new CustomDialog.Builder(MediaAllSeriesActivity.this);
                                        mNonWifiAlertDlgBuilder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                                        mNonWifiAlertDlgBuilder.setTitle("提示");
                                        mNonWifiAlertDlgBuilder.setPositiveButton("继续播放",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Log.e(TAG, "onClick play");
                                                        // The list and start index are stored in
                                                        // MediaApplication before the player activity
                                                        // starts; the same index is also passed as an extra.
                                                        MediaApplication.getInstance(MediaAllSeriesActivity.this).
                                                                setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), playPos);
                                                        Intent intent = new Intent(MediaAllSeriesActivity.this, MediaPlayerActivity.class);
                                                        intent.putExtra("key_is_play_pos", playPos);
                                                        intent.putExtra("key_is_play_new", true);
                                                        intent.putExtra("is_from_kindergarten", Util.isKindergarten(MediaAllSeriesActivity.this));
                                                        startActivity(intent);
                                                    }
                                                });
                                        mNonWifiAlertDlgBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        CustomDialog dialog = mNonWifiAlertDlgBuilder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    } else {
                                        // WIFI path: the same list and index hand-off to the
                                        // player, without the confirmation dialog.
                                        MediaApplication.getInstance(MediaAllSeriesActivity.this).
                                                setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), position - 1);
                                        Intent intent = new Intent(MediaAllSeriesActivity.this, MediaPlayerActivity.class);
                                        intent.putExtra("key_is_play_pos", position - 1);
                                        intent.putExtra("key_is_play_new", true);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, MediaSeriesDetailActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Resumes the item at mClickPosition after a purchase. This happens only when a purchase
     * broadcast arrived, the current time is outside the forbidden window and the daily limit is
     * not reached. The flag is cleared in every case, so a blocked play is not retried on later
     * resumes.
     */
    private void afterPayContinuePlay() {
        if(isPlayAfterPay && !Utilities.judgeCurrentTimeIsInForbidTime(this, System.currentTimeMillis())
                && JudgeUtil.JudgePlayTimeIsCanPlay(this)){
            MediaApplication.getInstance(this)
                    .setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), mClickPosition);

            Intent intent = new Intent(this, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        isPlayAfterPay = false;
    }

}
