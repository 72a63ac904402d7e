/*
 * Shows one media category. It loads the category and its media list, draws a header title,
 * description and banner, and sends taps on list rows to playback, the unlock screen, a purchase
 * alert or a series screen. getTypeInfo first draws any cached copy on the initial load, then
 * fetches fresh data and hands it to updateViewByData. That method fills the adapter and tells the
 * caller to cache the response when a media list came back. Pull-down refresh and both registered
 * broadcasts reload through the same path without the loading spinner. A purchase-state broadcast
 * also sets isPayAfter, so the next onResume can start playing the row tapped last.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class MediaTypeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "childedu.MediaTypeActivity";
    /**
     * Prefix of the per-category cache key. The category id is appended, so each category gets its
     * own cached response and its own MediaCacheManager entry.
     */
    private static final String CACHE_KEY = "MediaTypeActivity_cache";

    private PullToRefreshListView listView;
    private TextView headTitleTv;
    private TextView shortDescTv;
    private ImageView mediaBannerIv;
    private ImageView mediaBannerSmallIv;
    private TextView typeDescTv;
    private Context mContext;

    private String mTypeId;
    private String mTypeName;
    private String mBanner;
    /**
     * Set when a VIP or purchase-state broadcast arrives. onResume consumes it, and
     * afterPayContinuePlay clears it whichever branch it takes.
     */
    private boolean isPayAfter = false;
    private int mParentTypeId;//影院的栏目id
    private boolean isFromKindergarten;
    /**
     * Banner layout selector from the intent, defaulting to 10. Only the value 20 switches to the
     * small banner view.
     */
    private int showType;
    /**
     * Adapter index of the last tapped row, or -1 before any tap. afterPayContinuePlay uses it to
     * resume play after a purchase.
     */
    private int mClickPosition = -1;
    /**
     * Created lazily by the first updateViewByData call, so it stays null until data, cached or
     * fetched, has been drawn.
     */
    private MediaInfoListAdapter listAdapter;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_type);

        mContext = this;
        isFromKindergarten = Util.isKindergarten(mContext);
        mTypeId = getIntent().getStringExtra("school_media_type_id");//子栏目id
        mTypeName = getIntent().getStringExtra("school_media_type_title");
        mBanner = getIntent().getStringExtra("school_media_type_banner");
        showType = getIntent().getIntExtra("school_show_type_banner", 10);
        mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);//影院的栏目id

        listView = (PullToRefreshListView) findViewById(R.id.media_list_lv);
        // This header sits inside the refreshable list ahead of the media rows. That is why item
        // clicks subtract an offset before indexing the adapter.
        View v = getLayoutInflater().inflate(R.layout.media_type_header, null);
        listView.getRefreshableView().addHeaderView(v);

        headTitleTv = (TextView) findViewById(R.id.head_title);
        shortDescTv = (TextView) findViewById(R.id.media_info_short_desc);
        mediaBannerIv = (ImageView) findViewById(R.id.media_banner_iv);
        mediaBannerSmallIv = (ImageView) findViewById(R.id.media_banner_small_iv);
        typeDescTv = (TextView) v.findViewById(R.id.media_type_desc_tv);

        headTitleTv.setText(Util.nullAsNil(mTypeName));
        // With no category id nothing is fetched, and the list stays without an adapter.
        if (!Util.isNullOrNil(mTypeId)) {
            getTypeInfo(mTypeId, false);
        }

        // Both receivers are registered here and unregistered in onDestroy. Each reloads the
        // category when its action arrives.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter);
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter1);

        addListener();
    }


    private void addListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Passing true skips the cache and the blocking progress, so the pull indicator is
                // the only feedback until onRefreshComplete is called.
                getTypeInfo(mTypeId, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Raw positions count two rows ahead of the first media item. So raw position 2
                // maps to adapter index 0, and taps on raw positions 0 or 1 are ignored.
                position = position - 2;
                if (position < 0) {
                    return;
                }
                final ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) listAdapter.getItem(position);
                if (item == null) {
                    return;
                }

                final int pos = position;
                mClickPosition = position;
                // A locked row that is a VIP resource, tapped by a user who is not a VIP member,
                // opens the lock screen with the whole list and the tapped index instead of
                // playing.
                if ((item.isShareLocked() || item.getLocked() == 3)
                        && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {//分享获取资源，非会员
                    Intent intent = new Intent(mContext, ShowLockActivity.class);
                    intent.putExtra("key_is_play_pos", position);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("item", (ArrayList<?>) listAdapter.getDataSource());
                    intent.putExtra("school_links_type_ids", mParentTypeId);
                    startActivity(intent);
                    return;
                }

                // A series id of 0 marks a single playable item. Any other value opens the series
                // detail screen in the else branch.
                if (item.getSeries_id() == 0) {
                    //判断是否能播放
                    int flag = Utilities.judgeMediaCanPlay(item);
                    // Flag 1 shows the single-purchase hint and any other non-zero flag shows the
                    // VIP hint. Both cases then open the alert screen with the item.
                    if (flag != 0) {//不能播放，弹框提示
                        if (flag == 1) {
                            Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                        } else {
                            Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                        }
                        Intent intent = new Intent(mContext, AlertButtonActivity.class);
                        intent.putExtra("module_code", 85);
                        intent.putExtra("item", item);
                        startActivity(intent);
                        return;
                    }

                    // The parental checks run in this order. The forbidden time window comes first
                    // and also redirects to the parent center; the daily viewing quota comes
                    // second and only shows a toast.
                    long currentTime = System.currentTimeMillis();
                    //1.判断当前时间段是否禁止播放
                    if (Utilities.judgeCurrentTimeIsInForbidTime(mContext, currentTime)) {
                        //提示当前时间段禁止播放，并跳转到家长中心
                        Utilities.showShortToast(mContext, "当前时间段禁止播放");
                        Intent intent = new Intent(mContext, ParentCenterActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    //2.判断是否超过播放时间
                    if (!JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
                        //提示每天观看时间已超限
                        Utilities.showShortToast(mContext, "每天观看时间已超限");
                        return;
                    }
                    //判断是否非wifi网络
                    if (com.brilemex.child.sdk.Util.getNetworkType(mContext) != 1) {
                        //如果是手机网络弹框提示
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        // Any network type other than 1 reaches this confirmation. Playback then
                        // starts only from the positive button, and because the dialog is not
                        // cancelable the user must pick a button.
                        builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.e(TAG, "onClick play");
                                //继续播放
                                MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), pos);
                                // The player reads the shared list and start index that were just
                                // set on MediaApplication, plus the same index and the parent
                                // column id as extras. pos is the final copy of the adjusted
                                // position, captured for this callback.
                                Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                                intent.putExtra("key_is_play_pos", pos);
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("school_links_type_ids", mParentTypeId);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        CustomDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        return;
                    }
                    //可以播放
                    MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), position);
                    // Reached when every check has passed and no confirmation was needed. The
                    // player is started the same way as from the dialog's positive button.
                    Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                    intent.putExtra("key_is_play_pos", position);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("school_links_type_ids", mParentTypeId);
                    startActivity(intent);
                } else {//视频栏目再分栏目
                    // Series rows pass the item and the current VIP info from ConstantInfo to the
                    // detail screen.
                    Intent intent = new Intent(mContext, MediaSeriesDetailActivity.class);
                    intent.putExtra("item", item);
                    intent.putExtra("item_1", ConstantInfo.getInstance().getmVipInfo());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the category info. When is_toast is false (first load), a cached response is drawn at
     * once and a loading progress is shown while the request runs. When it is true (pull refresh
     * or broadcast), both are skipped and only the network result updates the view.
     */
    private void getTypeInfo(final String typeId, final boolean is_toast) {
        ResultSchoolTypeInfoWithMedias cacheData = null;
        try {
            // A failed cache read is only printed and leaves cacheData null, so the method relies
            // on the network request alone.
            cacheData = (ResultSchoolTypeInfoWithMedias) ApplicationHolder
                    .getInstance().getACache().getAsObject(CACHE_KEY + mTypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!is_toast
                && cacheData != null && cacheData.getData() != null) {
            Log.i(TAG, "getTypeInfo hit cache");
            updateViewByData(cacheData.getData());
        }

        if (!is_toast) {
            showCancelableLoadingProgress();
        }
        // Every outcome of this request dismisses the progress and ends the pull-refresh state.
        // The success path ends it through updateViewByData; the error and failure paths end it
        // directly.
        API.schoolGetTypeInfoWithMedias(typeId, 0, new CallBack<ResultSchoolTypeInfoWithMedias>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultSchoolTypeInfoWithMedias t) {
                // Only a response that has both data and a type counts as success. Anything else
                // is handled like a failure, and the view keeps what it already shows.
                if (t != null && t.getData() != null && t.getData().getType() != null) {
                    Log.i(TAG, "getTypeInfo success");
                    ResultSchoolTypeInfoWithMedias.TypeWithMedias tm = t.getData();
                    dismissLoadingProgress();
                    // The response is cached under the category key for 86400 seconds, one day.
                    // This happens only when updateViewByData reports that a media list was drawn.
                    if (updateViewByData(tm)) {
                        ApplicationHolder
                                .getInstance()
                                .getACache()
                                .put(CACHE_KEY + mTypeId, t,
                                        86400);
                    }
                } else {
                    Log.e(TAG, "getTypeInfo resp error");
                    dismissLoadingProgress();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getTypeInfo failure");
                dismissLoadingProgress();
                listView.onRefreshComplete();
            }

            @Override
            public void end() {

            }
        });
    }


    /**
     * Draws a category payload and returns true only when it carried a non-null media list. A null
     * payload returns false and leaves the views untouched.
     */
    private boolean updateViewByData(ResultSchoolTypeInfoWithMedias.TypeWithMedias tm) {
        boolean ret = false;
        if (tm != null) {
            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + mTypeId);
            if (listAdapter == null) {
                // The adapter is built once, using the media show type of the first payload drawn.
                // Later payloads reuse it and only replace its rows.
                listAdapter = new MediaInfoListAdapter(MediaTypeActivity.this, tm.getType().getMedia_show_type(), isFromKindergarten);
                listAdapter.setmParentTypeId(mParentTypeId);
                listView.setAdapter(listAdapter);
            }

            listView.onRefreshComplete();
            headTitleTv.setText(Util.nullAsNil(tm.getType().getType_name()));
            // An empty description leaves the description view as it was, so text shown earlier
            // stays visible.
            if (!Util.isNullOrNil(tm.getType().getType_desc())) {
                typeDescTv.setText(tm.getType().getType_desc(), null);
                typeDescTv.setVisibility(View.VISIBLE);
            }

            if (tm.getMedias() != null) {
                // Clearing before adding makes each load replace the rows rather than append
                // duplicates, including when cached data is followed by fresh data.
                listAdapter.clear();
                listAdapter.addData(tm.getMedias());
                listAdapter.setmParentTypeId(mParentTypeId);
                listAdapter.notifyDataSetChanged();
                ret = true;
                Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType().getBanner_img());
                // The server banner takes priority over the banner passed in the intent. If both
                // are empty, the banner views keep their current state. showType 20 shows the
                // small banner and hides the large one; any other value does the reverse.
                if (!Util.isNullOrNil(tm.getType().getBanner_img())) {
                    ImageLoader.getInstance().displayImage(
                            tm.getType().getBanner_img(),
                            mediaBannerIv, Utilities.getOptions());
                    if (showType == 20) {
                        mediaBannerIv.setVisibility(View.GONE);
                        mediaBannerSmallIv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                tm.getType().getBanner_img(),
                                mediaBannerSmallIv, Utilities.getOptions());
                    } else {
                        mediaBannerIv.setVisibility(View.VISIBLE);
                        mediaBannerSmallIv.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(
                                tm.getType().getBanner_img(),
                                mediaBannerIv, Utilities.getOptions());
                    }
                } else if (!Util.isNullOrNil(mBanner)) {
                    if (showType == 20) {
                        mediaBannerIv.setVisibility(View.GONE);
                        mediaBannerSmallIv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(mBanner,
                                mediaBannerSmallIv, Utilities.getOptions());
                    } else {
                        mediaBannerIv.setVisibility(View.VISIBLE);
                        mediaBannerSmallIv.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(mBanner,
                                mediaBannerIv, Utilities.getOptions());
                    }
                }
            }
        }
        return ret;
    }


    @Override
    public void onDestroy() {
        // Stops any audio the adapter started, so it does not outlive the screen. The receivers
        // are then unregistered, matching their registration in onCreate.
        if (listAdapter != null) {
            listAdapter.stopAudio();
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mVipOrMediaStateReceiver != null) {
            unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but only acts after a purchase-state broadcast has set isPayAfter.
        afterPayContinuePlay();
    }


    private void afterPayContinuePlay() {
        // Example: the user taps row 3, buys it on another screen and returns. The broadcast has
        // set isPayAfter, so row 3 starts playing here if it is still a single item and both the
        // time window and the daily quota allow it; otherwise the flag is just cleared.
        if (isPayAfter == true && mClickPosition != -1) {
            ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) listAdapter.getItem(mClickPosition);
            if (item == null || item.getSeries_id() != 0
                    || Utilities.judgeCurrentTimeIsInForbidTime(mContext, System.currentTimeMillis())
                    || !JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
                isPayAfter = false;
                return;
            }
            MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), mClickPosition);
            Intent intent = new Intent(mContext, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            intent.putExtra("school_links_type_ids", mParentTypeId);
            startActivity(intent);
        }
        isPayAfter = false;
    }


    /**
     * Reloads the category, skipping the cache and the progress, when a media unlock is broadcast,
     * so the list shows the reloaded data.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getTypeInfo(mTypeId, true);
            }
        }
    }


    /**
     * Besides reloading, sets isPayAfter so the next onResume can continue playing the last tapped
     * row.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                getTypeInfo(mTypeId, true);
                isPayAfter = true;
            }
        }
    }
}
