package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaPlayerActivity extends NewBaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {

    public static MediaPlayerActivity mInstance;

    private View mScannerIv;
    ImageView mAdvIv;

    private ImageButton forBidPlayIbt;
    private ImageButton canPlayIbt;
    private ImageView mThumbIv;
    private ImageView mLoadingIv;
    private RelativeLayout mSleepModeRL;
    private ImageButton mPlayIb;
    private ImageButton mPreviousIb;
    private ImageButton mNextIb;
    private ImageButton mPlayModeIb;
    private SeekBar mSeekBar;
    private ImageView mDownloadIv;
    private ImageView mFullScreenIv;
    private ImageView mCollectionIv;
    private ImageView mShareIv;
    private RelativeLayout mRelatedStoryRL1, mRelatedBookRL1;
    private LinearLayout mRelatedStoryRL, mRelatedBookRL;
    private TextView mMoreTv;

    private Button mBackBtn;

    private CheckBox mHeaderADMuteCb;
    private TextView mHeaderJumpADTv;

    private TextView mCommentTv, mPraiseTv;
    private TextView mCheckMoreTv;
    private ImageView mCommentFaceIv, mFooterviewCommentFaceIv;

    private TextView mPraiseInfoTv;
    private TextView mBookLinkTv;
    private Button mSubmitBtn;
    private TextView mTipTv;

    public static Context mContext;
    AudioManager audioManager;
    Thread mProgressThread;
    ResultSchoolMediaInfo.Data mediaData;
    int currentIndex;
    int mLastSeekProgress = 0;
    private int mPlayMode = 2;

    public Intent mBroadcastIntent;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private LoadingReceiver mLoadingReceiver;
    private SleepModeReceiver mSleepModeReceiver;
    private MusicInfoReceiver mMusicInfoReceiver;
    private MusicServiceConnection mMyServiceConnection;
    private MusicListener mMusicListener;
    private boolean mShouldPausePlay = false;
    private boolean mIsFromMediaShow = false;
    private boolean mIsPlayInit = false;

    private boolean currentVideoIsForbidPlay = false;

    boolean isProgressRunning = true;

    public boolean mIsPlaying = false;

    private void updateRelativeUIByMediaData(ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo mediaData) {
        if (mediaData == null) {
            Log.e("childedu.MediaPlayerActivity", "updateUIByMediaData mediaData is null");
            return;
        }

        mMoreTv.setText(R.string.more_1);

        // A null or empty book list hides both book containers.
        if (mediaData.getRelated_book_list() != null && mediaData.getRelated_book_list().size() != 0) {
            mRelatedBookRL.setVisibility(View.VISIBLE);
            mRelatedBookRL1.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch so repeated calls do not duplicate them.
            mRelatedBookRL.removeAllViews();
            for (int i = 0; i < mediaData.getRelated_book_list().size(); i++) {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedBookInfo bookInfo = mediaData
                        .getRelated_book_list().get(i);

                View viewItem = LayoutInflater.from(mContext).inflate(
                        R.layout.item_daily_story_detail_related_book, mRelatedBookRL, false);

                ImageView avatarIv = (ImageView) viewItem
                        .findViewById(R.id.item_related_book_icon_iv);
                TextView titleTv = (TextView) viewItem.findViewById(R.id.item_related_book_title_tv);
                TextView contentTv = (TextView) viewItem
                        .findViewById(R.id.item_related_book_desc_tv);
                RelativeLayout shoppingRl = (RelativeLayout) viewItem
                        .findViewById(R.id.item_related_book_shopping_cart_rl);

                if (bookInfo.getImage_url() != null) {
                    ImageLoader.getInstance().displayImage(bookInfo.getImage_url(), avatarIv,
                            Utilities.getOptions());
                } else {
                    avatarIv.setImageResource(R.drawable.iv_loading);
                }

                titleTv.setText(Util.nullAsNil(bookInfo.getTitle()));
                contentTv.setText(Util.nullAsNil(bookInfo.getShort_desc()));

                // The tag carries the book link for the shopping click listener.
                viewItem.setTag(bookInfo.getLink());
                viewItem.setOnClickListener(mShoppingClickListener);
                mRelatedBookRL.addView(viewItem);
            }
        } else {
            mRelatedBookRL.setVisibility(View.GONE);
            mRelatedBookRL1.setVisibility(View.GONE);
        }

        if (mediaData.getRelated_story_list() != null
                && mediaData.getRelated_story_list().size() != 0) {
            mRelatedStoryRL.setVisibility(View.VISIBLE);
            mRelatedStoryRL1.setVisibility(View.VISIBLE);
            mRelatedStoryRL.removeAllViews();

            // at most two related stories are shown inline, the rest behind "check more"
            int shouldShowSongCount;
            // Example: with 5 related stories, 2 rows are built and "check more" carries all 5 in
            // its tag; with 2 or fewer, every story is shown and "check more" is hidden.
            if (mediaData.getRelated_story_list().size() > 2) {
                shouldShowSongCount = 2;
            } else {
                shouldShowSongCount = mediaData.getRelated_story_list().size();
            }

            if (mediaData.getRelated_story_list().size() <= 2) {
                mCheckMoreTv.setVisibility(View.GONE);
            } else {
                mCheckMoreTv.setVisibility(View.VISIBLE);
                mCheckMoreTv.setTag(mediaData.getRelated_story_list());
            }

            for (int i = 0; i < shouldShowSongCount; i++) {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo data = mediaData
                        .getRelated_story_list().get(i);

                View viewItem = LayoutInflater.from(mContext).inflate(
                        R.layout.item_daily_story_detail_related_story, mRelatedStoryRL, false);
                ImageView avatarIv = (ImageView) viewItem
                        .findViewById(R.id.item_related_story_avatar_iv);
                TextView titleTv = (TextView) viewItem
                        .findViewById(R.id.item_related_story_title_tv);
                TextView sumTv = (TextView) viewItem.findViewById(R.id.item_related_story_sum_tv);
                TextView durationTv = (TextView) viewItem
                        .findViewById(R.id.item_related_story_duration_tv);

                if (data.getImage_url() != null) {
                    ImageLoader.getInstance().displayImage(data.getImage_url(), avatarIv,
                            Utilities.getOptions());
                } else {
                    avatarIv.setImageResource(R.drawable.iv_loading);
                }

                titleTv.setText(Util.nullAsNil(data.getTitle()));
                // Concatenated with an empty string so the count goes through the String overload
                // of setText rather than being read as a resource id.
                sumTv.setText(data.getPlay_count() + "");

                durationTv.setText(StrTime.getTime(data.getSeconds()));

                // The whole story object is the tag, so the click listener can open it without
                // another lookup.
                viewItem.setTag(data);
                viewItem.setOnClickListener(mRelatedStoryClickListener);
                mRelatedStoryRL.addView(viewItem);
            }

        } else {
            mRelatedStoryRL.setVisibility(View.GONE);
            mRelatedStoryRL1.setVisibility(View.GONE);
            mCheckMoreTv.setVisibility(View.GONE);
        }
    }

    private void showFailureDialog() {
        // Skipped while finishing, because a dialog cannot be shown on a window that is going
        // away.
        if (!this.isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.get_msg_error));
            builder.setTitle("");
            builder.setPositiveButton(R.string.reload_data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reload goes back through whichever source opened the page; the media-show
                    // path also reloads gift data.
                    if (!mIsFromMediaShow) {
                        getMediaDataInfo(0, true);
                    } else {
                        getMediaInfoFromMediaShow(0, true);
                        getGiftData(true);
                    }

                }
            });

            builder.setNegativeButton(R.string.exit_page,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MediaPlayerActivity.this.finish();
                        }
                    });

            CustomDialog dialog = builder.create();
            // Not cancelable, so the user must either reload or leave; the page is never left
            // without data and without a prompt.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void clearThumbIvAnimation() {
        if (mThumbIv.getAnimation() != null) {
            mThumbIv.clearAnimation();
        }
    }

    private void clearLoading() {
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
        mLoadingIv.setVisibility(View.GONE);
    }

    private void startThumbIvAnimation() {
        Animation animation;
        // The rotation is loaded only once; later calls reattach and restart the same animation.
        if (mThumbIv.getAnimation() == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim_cd);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            mThumbIv.setAnimation(animation);
        } else {
            animation = mThumbIv.getAnimation();
            mThumbIv.setAnimation(animation);
        }
        mThumbIv.startAnimation(animation);
    }

    private void showMediaDueTipDialog(final boolean isVideo, final boolean isTimeLimit) {
        if (!this.isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            String msg;
            // For video the time-limit flag is ignored; only audio distinguishes a used-up play
            // count from a used-up play time.
            if (isVideo) {
                msg = mContext.getString(R.string.video_play_amount_is_due);
            } else {
                if (!isTimeLimit) {
                    msg = mContext.getString(R.string.audio_play_amount_is_due);
                } else {
                    msg = mContext.getString(R.string.audio_play_time_is_due);
                }
            }
            builder.setMessage(msg);
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming always stops playback before closing, through the bound listener
                    // or, if none is bound, a package-restricted stop broadcast.
                    if (mMusicListener != null) {
                        try {
                            mMusicListener.stop();
                            Log.d("childedu.MediaPlayerActivity", "mMusicListener.stop() done");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e("childedu.MediaPlayerActivity", "mMusicListener.stop() fail, %s", e.getMessage());
                        }
                    } else {
                        Intent intent = new Intent("childedu.action.STOP");
                        intent.setPackage(ApplicationHolder.getInstance().getIApp()
                                .getAppPackageName());
                        sendBroadcast(intent);
                    }
                    MediaPlayerActivity.this.finish();
                }
            });

            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stored mode overrides the field default of 2; only 0, 1 and 2 change the icon, any
        // other value leaves it as it was.
        mPlayMode = MediaApplication.musicPreference.getPlayMode(mContext);
        if (mPlayMode == 0) {
            mPlayModeIb.setImageResource(R.drawable.play_node1);

        } else if (mPlayMode == 1) {
            mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
        } else if (mPlayMode == 2) {
            mPlayModeIb.setImageResource(R.drawable.play_mode_only);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (mediaData != null) {
            // Each resume starts a new progress thread; onStop clears isProgressRunning so the
            // previous one can end.
            isProgressRunning = true;
            mProgressThread = new ProgeressThread();
            mProgressThread.start();
        }

        // A video paused earlier is resumed once and the flag is cleared; audio is not resumed
        // here.
        if (mShouldPausePlay && mediaData != null && !mediaData.isAudio()) {
            mShouldPausePlay = false;
            playOrPause(true, false);
        }

        // These two receivers are registered on every resume and unregistered in onStop, so the
        // two methods must stay paired.
        IntentFilter filter3 = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter3);

        IntentFilter filter4 = new IntentFilter(
                "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter4);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Restricted to this app's package so only its own components receive the reset.
        Intent i = new Intent("childedu.action.RESET_AD");
        i.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Video playback ends with this page; audio is left running in the player.
        if (mediaData != null && !mediaData.isAudio()) {
            if (mMusicListener != null) {
                try {
                    mMusicListener.stop();
                    Log.d("childedu.MediaPlayerActivity", "mMusicListener.stop() done");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("childedu.MediaPlayerActivity", "mMusicListener.stop() fail, %s", e.getMessage());
                }
            } else {
                Intent intent = new Intent("childedu.action.STOP");
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);
            }
        }

        // All three unregisters share one try block, so an exception on one skips the ones after
        // it.
        try {
            if (mMusicInfoReceiver != null) {
                unregisterReceiver(mMusicInfoReceiver);
            }

            if (mLoadingReceiver != null) {
                unregisterReceiver(mLoadingReceiver);
            }

            if (mSleepModeReceiver != null) {
                unregisterReceiver(mSleepModeReceiver);
            }

        } catch (Exception e) {
            Log.e("childedu.MediaPlayerActivity", "ex in unregisterReceiver %s", e.getMessage());
            e.printStackTrace();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cleared so the static reference does not keep a destroyed activity reachable.
        mInstance = null;

        stopTimer();

        mShouldPausePlay = false;

        if (mMyServiceConnection != null) {
            unbindService(mMyServiceConnection);
        }

        clearThumbIvAnimation();
    }

    @Override
    protected void onStop() {
        // Cleared before the receivers go so the progress thread stops while the page is hidden.
        isProgressRunning = false;

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        if (mVipOrMediaStateReceiver != null) {
            unregisterReceiver(mVipOrMediaStateReceiver);
        }

        super.onStop();
    }

    private void addListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progres, boolean fromUser) {
                if (fromUser) {
                    // ignore small moves to avoid flooding the player with seek requests
                    if (Math.abs(progres - mLastSeekProgress) < 5) {
                        return;
                    }

                    mLastSeekProgress = progres;
                    mBroadcastIntent = new Intent("childedu.action.SEEK");
                    mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp()
                            .getAppPackageName());
                    mBroadcastIntent.putExtra("seekcurr", mLastSeekProgress);
                    sendBroadcast(mBroadcastIntent);
                    // Snaps the bar back to the value that was sent, so dropped small moves leave
                    // no visual drift from what the player was told.
                    seekBar.setProgress(mLastSeekProgress);

                    // Forced, so the spinner shows and the play button is disabled even while the
                    // player reports playing, until the seek settles.
                    startLoading(true);
                }
            }
        });

        forBidPlayIbt.setOnClickListener(this);
        canPlayIbt.setOnClickListener(this);
        mAdvIv.setOnClickListener(this);

        mPlayIb.setOnClickListener(this);
        mPreviousIb.setOnClickListener(this);
        mNextIb.setOnClickListener(this);
        mPlayModeIb.setOnClickListener(this);
        mDownloadIv.setOnClickListener(this);
        mFullScreenIv.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);
        mCheckMoreTv.setOnClickListener(this);
        mCollectionIv.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mSleepModeRL.setOnClickListener(this);
        mScannerIv.setOnClickListener(this);
        mPraiseInfoTv.setOnClickListener(this);
        mPraiseTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mTipTv.setOnClickListener(this);
        mHeaderADMuteCb.setOnClickListener(this);
        mHeaderJumpADTv.setOnClickListener(this);
        this.findViewById(R.id.media_show_detail_delete_tv).setOnClickListener(this);
        mBookLinkTv.setOnClickListener(this);

        // The footer comment button is wired only outside the media-show mode.
        if (!mIsFromMediaShow) {
            this.findViewById(R.id.media_player_footerview_comment_btn).setOnClickListener(this);
        }

        // The face icons may be absent from the layout, hence the null checks.
        if (mCommentFaceIv != null) {
            mCommentFaceIv.setOnClickListener(this);
        }

        if (mFooterviewCommentFaceIv != null) {
            mFooterviewCommentFaceIv.setOnClickListener(this);
        }

        this.findViewById(R.id.media_show_detail_send_gift_tv).setOnClickListener(this);
    }

    private void playOrPause(boolean mIsPlay, boolean isJumpToOther) {

        // The forbid flag overrides every play or pause request: nothing is sent and the button
        // state is left as is.
        if (currentVideoIsForbidPlay) {
            Utilities.showShortToast(this, "当前视频设置为禁止播放");
        } else {
            if (mIsPlay) {
                mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                // mBroadcastIntent must already exist here; its action is set on both branches
                // even when the bound listener is used, so it always reflects the last requested
                // state.
                mBroadcastIntent.setAction("childedu.action.PLAY");
                mIsPlaying = true;
                if ((mediaData == null || mediaData.isAudio())
                        && MediaApplication.getInstance(mContext).isPlayerPlaying()) {
                    mThumbIv.setVisibility(View.VISIBLE);
                }

                startLoading(false);
                startTimerOrSetAmountText();
                // The spinning thumbnail is only for audio, and only after playback has been
                // initialised; video always has it cleared.
                if (mediaData.isAudio()) {
                    if (mIsPlayInit) {
                        startThumbIvAnimation();
                    }
                } else {
                    clearThumbIvAnimation();
                }
            } else {
                // A pause while the player is not yet playing is refused with a "connecting" toast
                // and no state change, unless the caller is leaving for other media, which must
                // pause regardless.
                if (!MediaApplication.getInstance(mContext).isPlayerPlaying() && !isJumpToOther) {
                    Utilities.showShortToast(mContext, R.string.connecting_resources);
                    return;
                }
                mBroadcastIntent.setAction("childedu.action.PAUSE");
                mIsPlaying = false;
                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                clearThumbIvAnimation();
            }

            // Prefer the bound listener; fall back to a package-restricted broadcast when no
            // listener is bound yet.
            if (mMusicListener != null) {
                try {
                    if (mIsPlay) {
                        mMusicListener.play();
                    } else {
                        mMusicListener.pause();
                    }
                    Log.d("childedu.MediaPlayerActivity", "playOrPause() isPlay=%s", mIsPlay);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("childedu.MediaPlayerActivity", "playOrPause() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp()
                        .getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
        }
    }

    private void startLoading(boolean forceDisabled) {
        boolean isPlayerPlaying = MediaApplication.getInstance(mContext).isPlayerPlaying();
        // Does nothing when the player is already playing, unless forced; a seek forces it because
        // playback restarts from a new position.
        if (!isPlayerPlaying || forceDisabled) {
            mPlayIb.setEnabled(false);

            Animation animation;
            // The rotation is loaded once and kept on the view, so repeated calls reuse the same
            // animation instead of stacking new ones.
            if (mLoadingIv.getAnimation() == null) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                mLoadingIv.setAnimation(animation);
            }

            mLoadingIv.startAnimation(mLoadingIv.getAnimation());
            mLoadingIv.setVisibility(View.VISIBLE);
        }
    }


}
