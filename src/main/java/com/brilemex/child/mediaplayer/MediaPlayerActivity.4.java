package com.brilemex.child.mediaplayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultRecommendMediaComment;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {

    private int mPosition;
    private boolean mIsPlayNew;
    public boolean mIsPlaying = false;
    private ImageView mThumbIv;
    private boolean mIsPlayNewWithoutPath = false;
    private boolean mIsFromMediaShow = false;
    private ViewGroup mContainer;
    private ViewGroup mOtherContainerVg;
    ResultSchoolMediaInfo.Data mediaData;
    AudioManager audioManager;
    int mIndex;
    // media length in milliseconds, replaced by the value from the server
    int duration = 288888;

    public static Context mContext;

    private TextView mMediaTitleTv;
    private CollapsibleTextView mMediaContentTv;

    private RelativeLayout mStoryRL;
    private LinearLayout mRelatedStoryRL;
    private RelativeLayout mRelatedStoryRL1;
    private LinearLayout mRelatedBookRL;
    private RelativeLayout mRelatedBookRL1;
    private TextView mCheckMoreTv;
    private LinearLayout mRecommendMediaComemntLL;
    private boolean mIsPlayingAD = false;
    private String mAdPath = "";




    /**
     * Loads full info for the current media, from cache unless needForceRefresh is set, and
     * refreshes the UI and the related lists. The flag is passed through to updateUIAndMediaData
     * unchanged.
     */
    private void getMediaDataInfo(final int flag, final boolean needForceRefresh) {
        // A null mediaData or missing media id ends the load here. Nothing is shown, and the
        // service is not started.
        if(mediaData == null || Util.isNullOrNil(Integer.valueOf(mediaData.getMedia_id()))) {
            Log.e("childedu.MediaPlayerActivity", "getMediaDataInfo but mediaData null");
            return;
        }
        ResultSchoolMediaInfoSingle cacheData = null;
        try {
            // A failed cache read is logged and treated as a cache miss.
            cacheData = (ResultSchoolMediaInfoSingle) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_media_data_" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The network is used when a refresh is forced, when nothing is cached, or when the cached
        // entry has no data.
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
            // Controls stay disabled behind a loading dialog only while there is no play path.
            // With a path, they are usable before the info returns.
            if(Util.isNullOrNil(mediaData.getPath())) {
                showCancelableLoadingProgress();
                setComponentEnable(false);
            } else {
                setComponentEnable(true);
            }
            setCollectionTvText();
            Log.i("childedu.MediaPlayerActivity", "getMediaInfo from network");
            // thumb_img is preferred, with img_url as the fallback. Only audio gets the round 100
            // dp cover and the dim background.
            if(!Util.isNullOrNil(mediaData.getThumb_img())) {
                if(mediaData.isAudio()) {
                    ImageLoader.getInstance().displayImage(
                            mediaData.getThumb_img(), mThumbIv, Utilities.getCircleOptions(Util.dip2px(mContext, 100f)));
                    mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                    mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                }
            } else {
                if(mediaData.isAudio()) {
                    ImageLoader.getInstance().displayImage(
                            mediaData.getImg_url(), mThumbIv, Utilities.getCircleOptions(Util.dip2px(mContext, 100f)));
                    mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                    mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                }
            }
            // The media-info request runs on a worker thread after a 100 ms delay. Its callbacks
            // then touch views directly, the same as the other requests in this class.
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    API.getMediaInfo("" + mediaData.getMedia_id(), new CallBack<ResultSchoolMediaInfoSingle>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {

                        }

                        @Override
                        public void success(ResultSchoolMediaInfoSingle t) {
                            if(t != null && t.getData() != null) {
                                // ACache lifetimes are in seconds. Media info is kept for 900 s
                                // (15 min), comments for 180 s (3 min) and recommendations for
                                // 86400 s (one day).
                                ApplicationHolder.getInstance().getACache().put("cache_key_media_data_" + mediaData.getMedia_id(), t, 900);
                                // Only the seconds, pay, VIP, series, price and ad-path fields are
                                // copied from the server. Every other field of mediaData keeps the
                                // value it had in the playlist entry.
                                mediaData.setSeconds(t.getData().getSeconds());
                                mediaData.setIs_already_pay_series(t.getData().getIs_already_pay_series());
                                mediaData.setIs_already_pay_single(t.getData().getIs_already_pay_single());
                                mediaData.setIs_need_pay_extra(t.getData().getIs_need_pay_extra());
                                mediaData.setIs_vip_res(t.getData().getIs_vip_res());
                                mediaData.setIs_vip_member(t.getData().getIs_vip_member());
                                mediaData.setSeries_id(t.getData().getSeries_id());
                                mediaData.setSeries_name(t.getData().getSeries_name());
                                mediaData.setSeries_price(t.getData().getSeries_price());
                                mediaData.setSingle_price(t.getData().getSingle_price());
                                mediaData.setAd_path(t.getData().getAd_path());
                                // This writes the refreshed entry back into the shared playlist,
                                // so the player service sees the new pay, VIP and ad fields.
                                // mPosition must be a valid index in that list.
                                MediaApplication.getInstance(mContext).getMusics().set(mPosition, mediaData);
                                // duration is now the server's length in milliseconds, replacing
                                // the default.
                                duration = t.getData().getMilliseconds();
                                mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
                                mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);
                                updateUIAndMediaData(t, flag);
                                // A media item opened without a path cannot start until the info
                                // arrives. The flag is cleared first so playback is toggled only
                                // once. playOrPause(!mIsPlaying) flips the current state rather
                                // than forcing play.
                                if(mIsPlayNewWithoutPath && mediaData.isAudio()) {
                                    mIsPlayNewWithoutPath = false;
                                    playOrPause(!mIsPlaying, false);
                                } else if(!mediaData.isAudio()) {
                                }
                                setComponentEnable(true);
                                // After fresh media info, both related lists are forced to reload
                                // instead of using their cache.
                                getRecommendMediaData(true);
                                getRecommendMediaCommentData(true);
                            } else {
                                Log.i("childedu.MediaPlayerActivity", "getMediaInfo success, but data null");
                                Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            // On failure the story, book and "more" sections are hidden, so no
                            // stale or empty blocks remain.
                            showFailureDialog();
                            mStoryRL.setVisibility(View.GONE);
                            mRelatedBookRL.setVisibility(View.GONE);
                            mRelatedBookRL1.setVisibility(View.GONE);
                            mRelatedStoryRL.setVisibility(View.GONE);
                            mRelatedStoryRL1.setVisibility(View.GONE);
                            mCheckMoreTv.setVisibility(View.GONE);
                        }

                        @Override
                        public void end() {
                            dismissLoadingProgress();
                            Intent intent = new Intent(MediaPlayerActivity.this, MusicPlayerService.class);
                            // The play-new extras (position) are attached only for a new item.
                            // Otherwise the service is started with just the media-show flag.
                            if (mIsPlayNew) {
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("key_is_play_pos", mPosition);
                            }
                            intent.putExtra("is_from_media_show", mIsFromMediaShow);
                            startService(intent);
                        }
                    });
                }
            }, 100L);
        } else {
            Log.i("childedu.MediaPlayerActivity", "getMediaInfo hit cache");
            updateUIAndMediaData(cacheData, flag);
            getRecommendMediaData(false);
            getRecommendMediaCommentData(false);
        }
    }

    /**
     * The comment list is shown from cache when allowed, then always refreshed from the server.
     */
    private void getRecommendMediaCommentData(final boolean needForceRefresh) {
        ResultRecommendMediaComment cacheData = null;
        try {
            cacheData = (ResultRecommendMediaComment) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_recommend_media_comment" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty branch means the network request below always runs. A cache hit only paints an
        // early copy, which the fresh result then replaces.
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
        } else {
            Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
            updateRecommendMediaCommentUIByData(cacheData);
        }

        API.getRecommendMediaCommentInfo(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(), new CallBack<ResultRecommendMediaComment>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultRecommendMediaComment t) {
                if(t != null && t.getData() != null) {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo success");
                    updateRecommendMediaCommentUIByData(t);
                    ApplicationHolder.getInstance().getACache().put("cache_key_recommend_media_comment" + mediaData.getMedia_id(), t, 180);
                } else {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e){
                Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                // A comment failure only shows a toast. A recommendation failure opens the failure
                // dialog.
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    private void updateRecommendMediaCommentUIByData(
            ResultRecommendMediaComment t) {
        if(t != null && t.getData() != null) {
            // Old rows are cleared first because this can run twice per load, once from cache and
            // once from the network. Without it the comments would be listed twice.
            mRecommendMediaComemntLL.removeAllViews();
            for(int i = 0; i < t.getData().size(); i ++) {
                ResultRecommendMediaComment.RecommendMediaComment info = (ResultRecommendMediaComment.RecommendMediaComment) t.getData().get(i);
                if(info != null) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_media_player_comment, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.item_media_play_comment_iv);
                    TextView nameTv = (TextView) view.findViewById(R.id.item_media_player_comment_name_tv);
                    TextView praiseTv = (TextView) view.findViewById(R.id.item_media_player_comment_praise_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.item_media_player_comment_content_tv);
                    TextView timeTv = (TextView) view.findViewById(R.id.item_media_player_comment_time_tv);
                    TextView deleteTv = (TextView) view.findViewById(R.id.item_media_player_comment_delete_tv);
                    // only the author of a comment may delete it
                    if(getUid().equals(""+info.getUser_id())) {
                        deleteTv.setVisibility(View.VISIBLE);
                    } else {
                        deleteTv.setVisibility(View.GONE);
                    }
                    if(!Util.isNullOrNil(info.getAvatar())) {
                        ImageLoader.getInstance().displayImage(
                                info.getAvatar(), iv, Utilities.getAvatarOptions(true));
                    }
                    nameTv.setText(Util.nullAsNil(info.getNick_name()));
                    MsgFaceUtils.handlerEmojiText(contentTv, Util.nullAsNil(info.getContent()), MsgFaceUtils.MODE_BRIEF_FACE, mContext,
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)), 0,0);
                    // The add time is shifted by the time-zone offset before it is formatted.
                    timeTv.setText(Utilities.showDateInfo(info.getAdd_time() + Utilities.getTimeZoneOffset()));
                    praiseTv.setText("" + info.getPraise_num());
                    // Praise state comes from the local database for this uid, media and comment,
                    // not from the server. This costs one query per comment row.
                    boolean isPraiseSelf = judgePraiseInComment(info.getComment_id());
                    if (isPraiseSelf) {
                        Drawable drawable1 = getResources().getDrawable(R.drawable.praise_fill);
                        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        praiseTv.setCompoundDrawables(drawable1, null, null, null);
                    } else {
                        Drawable drawable1 = getResources().getDrawable(R.drawable.praise_off);
                        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        praiseTv.setCompoundDrawables(drawable1, null, null, null);
                    }
                    // The listeners read these tags. Praise gets the comment id and the current
                    // praise state. Delete gets the comment id and the whole row view, so the row
                    // can be removed from the list.
                    praiseTv.setTag(R.id.tag_comment_id, info.getComment_id());
                    praiseTv.setTag(R.id.tag_item, isPraiseSelf);
                    praiseTv.setOnClickListener(mPraiseClickListener);
                    deleteTv.setTag(R.id.tag_comment_id, info.getComment_id());
                    deleteTv.setTag(R.id.tag_item, view);
                    deleteTv.setOnClickListener(mCommentDeleteListener);
                    mRecommendMediaComemntLL.addView(view);
                }
            }
        }
    }

    private View.OnClickListener mPraiseClickListener;
    private View.OnClickListener mCommentDeleteListener;

    /**
     * This records that the current user praised a comment of this media. It returns the insert
     * result from MyDatabaseDao.
     */
    private long insertCommentPraiseRecord(int commentId){
        MyDatabaseDao mDatabaseDao = new MyDatabaseDao(mContext);
        ContentValues mValues = new ContentValues();
        // uid is stored as an int here but compared as the raw uid string in judgePraiseInComment.
        mValues.put("uid", Util.getInt(getUid()));
        mValues.put("media_id", mediaData.getMedia_id());
        mValues.put("comment_id", commentId);
        return mDatabaseDao.insert(DBConstants.DB_USER_COMMON,
                "media_comment_praise", mValues);
    }

    /**
     * Returns true when at least one matching row exists. A null or empty result counts as not
     * praised.
     */
    private boolean judgePraiseInComment(int commentId) {
        boolean flag = false;
        MyDatabaseDao mDatabaseDao = new MyDatabaseDao(mContext);
        String tableName = "media_comment_praise";
        String[] columns = new String[]{"id"};
        String selection = "uid = ? and media_id = ? and comment_id = ?";
        String[] selectionArgs = new String[]{getUid(), "" + mediaData.getMedia_id(), "" + commentId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        List<Object> mList = mDatabaseDao.queryRecord(DBConstants.DB_USER_COMMON,
                tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (mList == null || mList.size() == 0) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Requests four ad slots in one call, with the counts 1, 1, 4 and 1. The image results go to
     * updateImageAdvUIByData, and the video slot supplies the pre-roll.
     */
    private void getImageAdvData() {
        ResultDailySync.SyncData.VipInfo mVipInfo = ConstantInfo.getInstance().getmVipInfo();
        AdvBean imageTopAD = new AdvBean("image", "43", 1);
        AdvBean imageGodAD = new AdvBean("image", "44", 1);
        AdvBean imageRecAD = new AdvBean("image", "45", 4);
        AdvBean videoAD = new AdvBean("video", "46", 1);
        ArrayList<AdvBean> mList = new ArrayList<AdvBean>();
        mList.add(imageTopAD);
        mList.add(imageGodAD);
        mList.add(imageRecAD);
        mList.add(videoAD);
        String data = com.brilemex.child.sdk.Util.getAdvRequestData(mList);
        // The VIP flag is read from ConstantInfo, whose VIP info must already be loaded, or this
        // call throws.
        API.getAD("" + mVipInfo.getIs_vip(), "-1", "-1", data, new CallBack<ResultAD>() {

            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultAD t) {
                updateImageAdvUIByData(t);
                String adPath = "";
                // the first video ad supplies the pre-roll path
                for(ResultAD.ContentAD contentAD : t.getData()) {
                    if(contentAD.getType().equals("video")) {
                        // Only the first result of the first video slot is used. That result list
                        // must not be empty.
                        adPath = ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getSource();
                        break;
                    }
                }
                // This is a second start of the player service, which also carries the ad path
                // when playing a new item. The path may be an empty string if no video ad was
                // returned.
                Intent intent = new Intent(MediaPlayerActivity.this, MusicPlayerService.class);
                if (mIsPlayNew) {
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("key_is_play_pos", mPosition);
                    intent.putExtra("key_is_ad_path", adPath);
                }
                intent.putExtra("is_from_media_show", mIsFromMediaShow);
                startService(intent);
                // The pre-roll ad applies only to video (is_audio 0) for non-VIP members. It is
                // skipped when opened from media show and when no video ad path came back. The
                // path is stored on both mediaData and the playlist entry so the service can find
                // it.
                if(mediaData.getIs_audio() == 0 && mediaData.getIs_vip_member() == 0 && !mIsFromMediaShow && !Util.isNullOrNil(adPath)) {
                    mIsPlayingAD = true;
                    mAdPath = adPath;
                    mediaData.setAd_path(adPath);
                    MediaApplication.getInstance(mContext).getMedia(mPosition).setAd_path(adPath);
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e("childedu.MediaPlayerActivity", ""+retCode);
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * Same pattern as the comment list. The cached copy is painted early, then the network result
     * replaces it and is cached for a day.
     */
    private void getRecommendMediaData(final boolean needForceRefresh) {
        ResultHomePageData cacheData = null;
        try {
            cacheData = (ResultHomePageData) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_recommend_media_info" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
        } else {
            Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
            updateRecommendMediaUIByData(cacheData);
        }

        API.getRecommendMediaData(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(), new CallBack<ResultHomePageData>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultHomePageData t) {
                if(t != null && t.getData() != null) {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData success");
                    updateRecommendMediaUIByData(t);
                    ApplicationHolder.getInstance().getACache().put("cache_key_recommend_media_info" + mediaData.getMedia_id(), t, 86400);
                } else {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                showFailureDialog();
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }



}
