package com.brilemex.child.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Player screen for one audio or video item. It also shows recommendations and ad slots. Playback
 * runs in MusicPlayerService, which this screen starts and drives through mMusicListener or, when
 * that is null, package-scoped broadcasts.
 */
public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    public static Context mContext;

    private ImageButton mPlayIb;
    private SeekBar mSeekBar;
    private ImageView mDownloadIv;
    private ImageView mShareIv;

    private ImageView mFullScreenIv;

    private TextView mMediaTitleTv;
    private CollapsibleTextView mMediaContentTv;

    AudioManager audioManager;

    private ViewGroup mContainer;
    private ViewGroup mOtherContainerVg;
    private RelativeLayout mStoryRL;
    private ImageView mThumbIv;

    private boolean mIsFromMediaShow = false;

    /**
     * Replaced from mediaData.getMilliseconds() whenever item info is applied.
     */
    int duration = 288888;

    int index;

    /**
     * Index of the current item in MediaApplication's music list. Item info is written back at
     * this index, so it must be a valid index in that list.
     */
    private int mPosition;
    ResultSchoolMediaInfo.Data mediaData;

    public Intent mBroadcastIntent;
    public boolean mIsPlaying = false;
    private boolean mIsPlayNew;

    private MusicListener mMusicListener;

    private PullToRefreshListView mRecommendListView;
    private HomepageNewFragment.AppDataAdapter mRecommendAdapter;

    private ImageView mAdv43Iv;
    private ImageView mAdv44Iv;
    private TextView mAdv44Tv;
    private ImageView mAdv45Iv1;
    private ImageView mAdv45Iv2;
    private ImageView mAdv45Iv3;
    private ImageView mAdv45Iv4;
    private TextView mAdv45Tv1;
    private TextView mAdv45Tv2;
    private TextView mAdv45Tv3;
    private TextView mAdv45Tv4;

    /**
     * Fills ad slots by position id: 43 is an image, 44 is an image with a title, and 45 is four
     * images with titles. Other ids are ignored. A position id that is not numeric makes parseInt
     * throw NumberFormatException.
     */
    private void updateImageAdvUIByData(ResultAD t) {
        // A null t or a null data list throws before any slot is filled.
        for (ResultAD.ContentAD contentAD : t.getData()) {
            if (Integer.parseInt(contentAD.getPosition_id()) == 43) {
                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getSource(), mAdv43Iv,
                        Utilities.getOptions());
                // Each ad view carries its link as the view tag, next to the image.
                mAdv43Iv.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getLink());
            } else if (Integer.parseInt(contentAD.getPosition_id()) == 44) {
                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getSource(), mAdv44Iv,
                        Utilities.getOptions());
                mAdv44Iv.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getLink());
                mAdv44Tv.setText(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getTitle());
            } else if (Integer.parseInt(contentAD.getPosition_id()) == 45) {
                // Slot 45 reads result entries 0 to 3, so it needs at least four. Fewer throws
                // IndexOutOfBoundsException partway through, after the earlier entries are already
                // shown.
                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getSource(), mAdv45Iv1,
                        Utilities.getOptions());
                mAdv45Iv1.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getLink());
                mAdv45Tv1.setText(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(0)).getTitle());

                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(1)).getSource(), mAdv45Iv2,
                        Utilities.getOptions());
                mAdv45Iv2.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(1)).getLink());
                mAdv45Tv2.setText(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(1)).getTitle());

                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(2)).getSource(), mAdv45Iv3,
                        Utilities.getOptions());
                mAdv45Iv3.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(2)).getLink());
                mAdv45Tv3.setText(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(2)).getTitle());

                ImageLoader.getInstance().displayImage(
                        ((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(3)).getSource(), mAdv45Iv4,
                        Utilities.getOptions());
                mAdv45Iv4.setTag(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(3)).getLink());
                mAdv45Tv4.setText(((ResultAD.ContentAD.SingleAD) contentAD.getResult().get(3)).getTitle());
            }
        }
    }

    /**
     * A null response or null data leaves the current recommendations in place and only logs.
     */
    private void updateRecommendMediaUIByData(ResultHomePageData t) {
        if (t != null && t.getData() != null) {
            List<HomepageNewFragment.AppDataAdapterData> haDataList = HomepageNewFragment.AppDataAdapter
                    .getAppDataAdapterDataList(t);
            mRecommendAdapter.setData(haDataList);
            mRecommendAdapter.notifyDataSetChanged();
        } else {
            Log.e("childedu.MediaPlayerActivity", "recommendMediaData error");
        }
    }

    /**
     * Fixes the list's height to the total height of all its rows, so the list shows every row
     * instead of scrolling. For example, 3 rows of 200px with a 2px divider give 600 + 2 * 2 =
     * 604px.
     */
    public void setListViewHeightBasedOnChildren() {
        int totalHeight = 0;

        View listItem = null;
        int len = mRecommendAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Builds a fresh row for each position, with no convertView, just to measure it. This
            // costs one inflate per item.
            listItem = mRecommendAdapter.getView(i, null,
                    (ViewGroup) mRecommendListView.getRefreshableView());
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = ((ListView) mRecommendListView
                .getRefreshableView()).getLayoutParams();
        // Dividers sit only between rows, so count - 1 of them are added.
        params.height = totalHeight
                + (((ListView) mRecommendListView.getRefreshableView())
                        .getDividerHeight() * (mRecommendAdapter.getCount() - 1));
        ((ListView) mRecommendListView.getRefreshableView())
                .setLayoutParams(params);
    }

    /**
     * Loads details for an item from the media show. The flag is passed on to handler() once the
     * data is applied: 1 is next, 2 is previous, 3 is jump and 4 is pause.
     */
    private void getMediaInfoFromMediaShow(final int flag,
            final boolean forceRefresh) {
        // Without an item or a media id there is nothing to look up. In that case no request is
        // made and the service is not started.
        if (mediaData == null
                || Util.isNullOrNil(Integer.valueOf(mediaData.getMedia_id()))) {
            com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                    "getMediaInfoFromMediaShow but mediaData null");
            return;
        }

        ResultMediaInfoSingleInMediaShow data = null;
        // A failed cache read or cast is only printed. data stays null and the network request
        // still follows.
        try {
            data = (ResultMediaInfoSingleInMediaShow) ApplicationHolder
                    .getInstance().getACache()
                    .getAsObject("cache_key_media_data_in_media_show_" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cache hit updates the screen at once but does not return. The network request below
        // always runs and applies fresh data again.
        if (!forceRefresh) {
            if (data != null && data.getData() != null) {
                com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                        "getMediaInfoFromMediaShow hit cache");
                // 更新页面数据
                updateUIAndMediaData(data, flag);
            }
        }

        // With no playable path yet, the controls stay disabled and a cancelable progress shows
        // until the request ends.
        if (Util.isNullOrNil(mediaData.getPath())) {
            showCancelableLoadingProgress();
            setComponentEnable(false);
        } else {
            setComponentEnable(true);
        }
        setCollectionTvText();

        if (!Util.isNullOrNil(mediaData.getThumb_img())) {
            // Audio gets the default round cover on a dim background instead of the item's
            // thumbnail.
            if (mediaData.isAudio()) {
                String imgUrl = ImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.audio_play_default;
                ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
                        Utilities.getCircleOptions(Util.dip2px(mContext, 100.0F)));
                // 设置上方背景
                mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
            } else {
                ImageLoader.getInstance().displayImage(mediaData.getPath(),
                        mThumbIv, Utilities.getOptions());
            }
        }

        // 接口获取网络数据
        com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                "getMediaInfoInMediaShow from network");
        // 延时100毫秒后在工作线程请求
        MyHandlerThread.postToWorkerDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread 100 ms after this call.
                API.getMediaInfoInMediaShow(Utilities
                        .getUtypeInSchool(mContext), mediaData.getMedia_id(),
                        new CallBack<ResultMediaInfoSingleInMediaShow>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {

                            }

                            @Override
                            public void success(
                                    ResultMediaInfoSingleInMediaShow t) {
                                if (t != null && t.getData() != null) {
                                    // Nothing is cached or applied once the activity is finishing.
                                    if (!isFinishing()) {
                                        // 缓存数据15分钟
                                        ApplicationHolder
                                                .getInstance()
                                                .getACache()
                                                .put("cache_key_media_data_in_media_show_"
                                                        + mediaData.getMedia_id(), t, 60 * 15);


                                        // 更新页面数据
                                        updateUIAndMediaData(t, flag);
                                    }
                                } else {
                                    com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                                            "getMediaInfoInMediaShow success, but data null");
                                    // No toast is suppressed when finishing, unlike the success
                                    // path.
                                    Utilities.showShortToast(mContext,
                                            "暂未找到该音视频的信息");
                                }
                            }

                            @Override
                            public void failure(int errno, AppException e) {
                                com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                                        "getMediaInfoInMediaShow failure");
                                Utilities.showShortToast(mContext,
                                        e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                // 统一销毁等待进度框
                                dismissLoadingProgress();

                                // 数据加载完成之后才开启服务
                                Intent intent = new Intent(MediaPlayerActivity.this,
                                        MusicPlayerService.class);
                                // end() runs after both success and failure. The service is
                                // started even when no info was loaded.
                                if (mIsPlayNew) {
                                    // The play-new extras are sent only when mIsPlayNew is set, so
                                    // the service otherwise gets no position.
                                    intent.putExtra("key_is_play_new",
                                            mIsPlayNew);
                                    intent.putExtra("key_is_play_pos",
                                            mPosition);
                                }
                                intent.putExtra("is_from_media_show",
                                        mIsFromMediaShow);

                                startService(intent);
                            }
                        });
            }
        }, 100);
    }

    /**
     * Playback, full screen, download, share and seeking are always enabled or disabled together.
     */
    private void setComponentEnable(boolean isEnable) {
        mPlayIb.setEnabled(isEnable);
        mFullScreenIv.setEnabled(isEnable);
        mDownloadIv.setEnabled(isEnable);
        mShareIv.setEnabled(isEnable);
        mSeekBar.setEnabled(isEnable);
    }

    /**
     * Applies item info from the school media API. mediaData is updated before it is stored and
     * before handler() runs, so the player sees the new path and length.
     */
    private void updateUIAndMediaData(ResultSchoolMediaInfoSingle t, int flag) {
        if (t != null && t.getData() != null) {
            // 设置视频/音频播放路径
            mediaData.setIs_audio(t.getData().getIs_audio());
            // String fields pass through nullAsNil, so later isNullOrNil checks and setText never
            // see null.
            mediaData.setPath(Util.nullAsNil(t.getData().getPath()));

            mediaData.setSeconds(t.getData().getSeconds());

            // 设置缩略图
            mediaData.setThumb_img(Util.nullAsNil(t.getData().getThumb_img()));
            // 设置视频/音频描述
            mediaData.setShort_desc(Util.nullAsNil(t.getData().getShort_desc()));

            // 设置收藏、分享等相关信息
            mediaData.setIs_from_media_show(0);
            mediaData.setPlay_count(t.getData().getPlay_count());
            // A resource type of 0 is taken as not given, and the existing value is kept.
            if (t.getData().getResource_type() != 0) {
                mediaData.setResource_type(t.getData().getResource_type());
            }

            duration = mediaData.getMilliseconds();

            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(
                    Util.nullAsNil(mediaData.getShort_desc()), null);

            // 保存数据到集合中
            MediaApplication.getInstance(mContext).getMusics()
                    .set(mPosition, mediaData);

            mThumbIv.setVisibility(View.VISIBLE);

            updateRelativeUIByMediaData(t.getData());
            updatePlayUIByMediaData(mediaData);
            handler(flag);
        }
    }

    /**
     * Applies item info from the media show API. Unlike the school variant, it picks audio or
     * video fields itself and marks the item as coming from the media show.
     */
    private void updateUIAndMediaData(ResultMediaInfoSingleInMediaShow t,
            int flag) {
        if (t != null && t.getData() != null) {
            // 设置视频/音频播放路径
            mediaData.setIs_audio(t.getData().getIs_audio());
            if (t.getData().isAudio()) {
                mediaData.setPath(Util.nullAsNil(t.getData().getVoice_link()));
                // Lengths arrive in milliseconds and are stored as whole seconds. The division
                // truncates, so 125999 ms becomes 125 s.
                mediaData
                        .setSeconds(t.getData().getVoice_length() / 1000);
            } else {
                mediaData.setPath(Util.nullAsNil(t.getData().getVideo_link()));
                mediaData
                        .setSeconds(t.getData().getVideo_length() / 1000);
                // 设置缩略图
                mediaData.setThumb_img(Util.nullAsNil(t.getData()
                        .getVideo_cover()));
            }

            // 设置视频/音频描述
            mediaData.setShort_desc(Util.nullAsNil(t.getData().getContent()));

            // 设置收藏、分享等相关信息
            mediaData.setIs_favorite(t.getData().getIs_favor());
            mediaData.setIs_from_media_show(1);

            duration = mediaData.getMilliseconds();

            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(
                    Util.nullAsNil(mediaData.getShort_desc())
                    , null);

            // 保存数据到集合中
            MediaApplication.getInstance(mContext).getMusics()
                    .set(mPosition, mediaData);

            mThumbIv.setVisibility(View.VISIBLE);

            updateRelativeUIByMediaData(t.getData());
            updatePlayUIByMediaData(mediaData);
            handler(flag);

            // Media show items use the gift layout instead of the description block.
            mStoryRL.setVisibility(View.GONE);//隐藏简介Tv
            findViewById(R.id.media_show_detail_send_gift_rl).setVisibility(View.VISIBLE);//显示送红包布局
        }
    }

    /**
     * Sets the cover and the background of the top area. Media show audio always gets the default
     * round cover, whatever img is. Other audio uses img as a round cover. Video uses the image,
     * or a blurred copy of it, as the background.
     */
    private void setTopContainerBg(String img) {
        if (mIsFromMediaShow && mediaData.isAudio()) {
            // 设置缩略图
            String imgUrl = ImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.audio_play_default;
            ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
                    Utilities.getCircleOptions(Util.dip2px(mContext, 100.0F)));
            // 设置上方背景
            mContainer.setBackgroundColor(mContext.getResources().getColor(
                    R.color.dim_black));
            mOtherContainerVg.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.dim_black));
        } else if (!Util.isNullOrNil(img)) {
            if (mediaData.isAudio()) {
                // 设置缩略图
                ImageLoader.getInstance().displayImage(
                        img,
                        mThumbIv,
                        Utilities.getCircleOptions(Util.dip2px(mContext,
                                100.0F)));
                // 设置上方背景
                mContainer.setBackgroundColor(mContext.getResources().getColor(
                        R.color.dim_black));
                mOtherContainerVg.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.dim_black));
            } else {
                // For video, the bitmap is loaded without a target view, so it can serve as both
                // cover and background.
                ImageLoader.getInstance().loadImage(img,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, final Bitmap loadedImage) {
                                long time = System.currentTimeMillis();
                                // If img is empty and the item is not media show audio, nothing
                                // changes.
                                if (mThumbIv != null)
                                    mThumbIv.setImageBitmap(loadedImage);

                                // 大图直接作背景，小图模糊后作背景
                                if (loadedImage.getWidth()
                                        + loadedImage.getHeight() > 1600) {
                                    // View.setBackground exists only from API 16 (JELLY_BEAN).
                                    // Older versions use the deprecated setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // Each view gets its own BitmapDrawable instead of sharing
                                        // one drawable between the two views.
                                        mContainer
                                                .setBackground(new BitmapDrawable(
                                                        loadedImage));
                                        mOtherContainerVg
                                                .setBackground(new BitmapDrawable(
                                                        loadedImage));
                                    } else {
                                        mContainer
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        loadedImage));
                                        mOtherContainerVg
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        loadedImage));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // The blur is computed separately for each of the two
                                        // views.
                                        mContainer
                                                .setBackground(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                        mOtherContainerVg
                                                .setBackground(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                    } else {
                                        mContainer
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                        mOtherContainerVg
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                    }
                                }

                                // Logs how many milliseconds the cover and background step took.
                                com.brilemex.child.sdk.Log
                                        .i("childedu.MediaPlayerActivity", "blur cost = %s", (System
                                                .currentTimeMillis() - time));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                            }
                        });
            }
        }
    }

    /**
     * Sends a playback command. 1 is next, 2 is previous, 3 jumps to mPosition and 4 pauses. Any
     * other value does nothing.
     */
    private void handler(int what) {
        switch (what) {
        case 1:
            mIsPlaying = true;
            // The bound listener is used when present. A RemoteException is only logged, and no
            // broadcast is sent in its place.
            if (mMusicListener != null) {
                try {
                    mMusicListener.next();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.next() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.next() fail, %s", e.getMessage());
                }
            } else {
                // Without a listener, the command is broadcast with setPackage set to the app's
                // own package, so only that package receives it.
                mBroadcastIntent.setAction("childedu.action.NEXT");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            // Next, previous and jump show the loading state and open the volume. Pause does
            // neither.
            startLoading(false);
            openVolume();
            break;

        case 2:
            mIsPlaying = true;
            if (mMusicListener != null) {
                try {
                    mMusicListener.previous();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.previous() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.previous() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.PREVIOUS");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            startLoading(false);
            openVolume();
            break;

        case 3:
            mIsPlaying = false;
            if (mMusicListener != null) {
                try {
                    mMusicListener.jump(mPosition);

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.jump() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.jump() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.JUMP");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                // The same intent object is reused for every command. Only the action and, for a
                // jump, the position extra are set here.
                mBroadcastIntent.putExtra("position", mPosition);
                sendBroadcast(mBroadcastIntent);
            }
            startLoading(false);
            openVolume();
            break;

        case 4:
            if (mMusicListener != null) {
                try {
                    mMusicListener.pause();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.pause() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.pause() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.PAUSE");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            break;

        default:
            break;
        }
    }

}
