package com.brilemex.child.mediaplayer;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.SendGiftActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.scanner.ui.ScannerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.DownLoadService;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Player screen that also acts as the surface callback and the single click listener. onClick
 * dispatches on the view id. Every branch except back first scopes mBroadcastIntent to this app's
 * package, so mBroadcastIntent must already be set before any other control can be clicked.
 */
public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {

    private ImageView mCollectionIv;
    ResultSchoolMediaInfo.Data mediaData;
    AudioManager audioManager;
    public static Context mContext;
    private CollapsibleTextView mMediaContentTv;
    private TextView mMoreTv;
    int currentIndex;
    public Intent mBroadcastIntent;

    private int mPosition;
    private int mParentTypeId;
    private boolean mIsFromKindergarten;
    private ImageButton mPlayModeIb;
    /**
     * Starts at 2. The play-mode button cycles 2 -> 0 -> 1 -> 2, so the first tap always switches
     * to mode 0.
     */
    private int mPlayMode = 2;

    private LinearLayout mRelatedStoryRL;
    private TextView mCheckMoreTv;
    private boolean mIsFromLearnResource;
    private boolean mIsFromMediaShow = false;
    private String mShareUrl;

    private LinearLayout mInputCommentLL;
    private Button mSubmitBtn;
    private View selectEmojiView;
    private EditText mInputCommentEt;
    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;

    private String mNickname;
    private String mUserId;
    private String mReplyName;
    private int mCommentCount;
    private boolean mIsStretch = false;
    private List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> mUpvoteUserList;

    private PullToRefreshListView mListView;
    private EditText mRecommendCommentEt;
    private TextView mPraiseTv;
    private ScrollView mRootScrollView;
    
    private CheckBox mHeaderADMuteCb;
    private boolean mIsPlayingAD = false;
    private boolean currentVideoIsForbidPlay = false;
    private Dialog forbidOrCanPlayDialog;
    public boolean mIsPlaying = false;
    private View mFooterviewEmojiView;
    
    private boolean mIsReplyToSomeone;
    private boolean mIsFromMineCollection;
    private boolean mIsFromPlayHistory;
    private SelectFaceHelper.OnFaceOperateListenerImpl mFooterviewOnFaceOperateListener;
    private SelectFaceHelper mFooterviewFaceHelper;

    @Override
    public void onClick(View v) {
        // Back finishes the page and sends a package-scoped RESET_AD broadcast. Only app receivers
        // registered for that action get it.
        if (v.getId() == R.id.header_common_back_btn) {

            finish();

            Intent intent = new Intent("childedu.action.RESET_AD");
            intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            sendBroadcast(intent);

        } else {
            // Runs before the branch is chosen, so any branch that later sends mBroadcastIntent
            // stays inside this app's package.
            mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            if (v.getId() == R.id.btn_play) {
                // Audio toggles unconditionally. Video ignores the tap while mIsPlayingAD is true.
                // Both paths reset the shared MediaApplication.mAudioPlayAmount to 0 on a user
                // toggle.
                if(mediaData.getIs_audio()==1) {
                    Log.i("childedu.MediaPlayerActivity", "click btn_play");
                    MediaApplication.mAudioPlayAmount = 0;
                    // Passes the opposite of the current flag, so a tap while playing requests
                    // pause and a tap while paused requests play.
                    playOrPause(!mIsPlaying, false);
                }else{
                    // 视频在播放广告时不响应
                    if(!mIsPlayingAD) {
                        Log.i("childedu.MediaPlayerActivity", "click btn_play");
                        MediaApplication.mAudioPlayAmount = 0;
                        playOrPause(!mIsPlaying, false);
                    }
                }

            } else if (v.getId() == R.id.btn_previous) {
                onPreClick();


            } else if (v.getId() == R.id.btn_next) {
                onNextClick();


             } else if (v.getId() == R.id.play_mode_ib) {
                // Every tracked control reports with 10010 and its own second value: 7 here, 6
                // download, 3 fullscreen, 5 collection, 4 share, 8 scanner. Reusing a value would
                // merge two controls in the report.
                reportOperate(10010, 7, 0, 0);
                Log.i("childedu.MediaPlayerActivity", "click play_mode_ib");

                // 单曲循环 2
                // 顺序播放 0
                // 随机播放 1
                if (mPlayMode == 2) {// 切换到顺序播放
                    mPlayMode = 0;
                    mPlayModeIb.setImageResource(R.drawable.play_node1);
                    Utilities
                            .showShortToast(
                                    this,
                                    getString(
                                            R.string.media_player_playmode_auto_next));
                } else if (mPlayMode == 0) {// 切换到随机播放
                    mPlayMode = 1;
                    mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
                    Utilities.showShortToast(this,
                            getString(R.string.media_player_playmode_random));
                } else if (mPlayMode == 1) {// 切换到单曲循环
                    mPlayMode = 2;
                    mPlayModeIb.setImageResource(R.drawable.play_mode_only);
                    // In mode 2, video gets the play-once toast and audio gets the single-loop
                    // toast. Only the message differs; the mode value sent is 2 either way.
                    if (!mediaData.isAudio()) {
                        Utilities
                                .showShortToast(
                                        this,
                                        getString(
                                                R.string.media_player_playmode_play_once));
                    } else {
                        Utilities
                                .showShortToast(
                                        this,
                                        getString(
                                                R.string.media_player_playmode_single_circulation));
                    }
                }
                // setAction overwrites whatever action the shared intent last carried. The
                // "play_mode" extra stays on the intent afterwards. The action must match the
                // receiver's filter exactly as spelled. If mPlayMode held a value other than 0, 1
                // or 2, none of the branches above change it, but it is still broadcast.
                mBroadcastIntent
                        .setAction("childedu.action.PALY_MODE");
                mBroadcastIntent.putExtra("play_mode", mPlayMode);
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            } else if (v.getId() == R.id.media_player_download_iv) {
                reportOperate(10010, 6, 0, 0);
                // When not logged in, the tap is handed to the "show_linshiRegBroadcastReceiver"
                // broadcast with a flag for this page and whether the item is audio. The same
                // hand-off repeats in the collection, praise, comment, face and gift branches.
                if (!Utilities.getLoginStatus(mContext)) {// 未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // 添加到下载管理;
                    // 已下载的不再重复下载
                    if (mediaData != null
                            && !Util.isNullOrNil(mediaData.getPath())) {
                        if (DownLoadService.checkFileExist(mediaData, "",
                                mIsFromKindergarten)&& DownloadDBHelper
                                .getDownloadInfoByURL(mContext,
                                        mediaData.getPath())!=null) {
                            Utilities.showShortToast(mContext,
                                    R.string.downloaded_tip);//已下载完成
                        } else {
                            startDownload();
                        }
                    } else {
                        Log.e("childedu.MediaPlayerActivity", "music is null or music path is null");
                    }
                }
            } else if (v.getId() == R.id.header_fullscreen) {
                reportOperate(10010, 3, 0, 0);
                // Fullscreen gets the current position plus every source flag, so it can work from
                // the same list and origin as this page.
                Intent intent = new Intent(mContext.getApplicationContext(),
                        FullScreenMediaPlayerActivity.class);
                intent.putExtra("is_from_media_show", mIsFromMediaShow);
                intent.putExtra("shareurl", Util.nullAsNil(mShareUrl));
                intent.putExtra("key_not_set_display_null",true);
                intent.putExtra("key_is_play_pos", mPosition);
                intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
                intent.putExtra("school_links_type_ids", mParentTypeId);
                intent.putExtra("is_from_learn_resource", mIsFromLearnResource);
                intent.putExtra("is_from_play_history", mIsFromPlayHistory);
                intent.putExtra("is_from_mine_collection", mIsFromMineCollection);

                startActivity(intent);

            } else if (v.getId() == R.id.media_player_more_tv) {
                // The label text itself is the expanded/collapsed state. It is compared with the
                // two resource strings, and if it matches neither, the tap does nothing.
                if (mMoreTv.getText().toString()
                        .equals(getResources().getString(R.string.more_1))) {
                    mMediaContentTv.setVisibility(View.VISIBLE);
                    mMoreTv.setText(getResources().getString(
                            R.string.shrink_up_1));
                } else if (mMoreTv.getText().toString()
                        .equals(getResources().getString(R.string.shrink_up_1))) {
                    mMediaContentTv.setVisibility(View.GONE);
                    mMoreTv.setText(getResources().getString(R.string.more_1));
                }
            } else if (v.getId() == R.id.media_player_check_more_tv) {
                // The view's tag must hold the full related list. The loop starts at index 2, so
                // items 0 and 1 are never added here. For 5 items it appends 3 rows; for 2 or
                // fewer it appends none. Hiding the button first keeps a second tap from appending
                // the same rows again.
                mCheckMoreTv.setVisibility(View.GONE);
                List<ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo> relatedInfoList = (List<ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo>) v.getTag();
                for (int i = 2; i < relatedInfoList.size(); i++) {
                    ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo item
                            = relatedInfoList.get(i);
                    View relatedStoryView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_daily_story_detail_related_story
                                    , mRelatedStoryRL, false);
                    ImageView relatedIv = (ImageView) relatedStoryView.findViewById(
                            R.id.item_related_story_avatar_iv);
                    TextView titleTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_title_tv);
                    TextView sumTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_sum_tv);
                    TextView durationTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_duration_tv);
                    // A null image URL shows the loading drawable instead of requesting an image.
                    if (item.getImage_url() != null) {
                        ImageLoader.getInstance().displayImage(item.getImage_url(),
                                relatedIv,Utilities.getOptions());

                    } else {
                        relatedIv.setImageResource(R.drawable.iv_loading);
                    }
                    titleTv.setText(Util.nullAsNil(item.getTitle()));
                    sumTv.setText(item.getPlay_count() + "");
                    durationTv.setText(StrTime.getTime(item.getSeconds()));
                    // Each row carries its own item as its tag for mRelatedStoryClickListener.
                    relatedStoryView.setTag(item);
                    relatedStoryView.setOnClickListener(mRelatedStoryClickListener);
                    mRelatedStoryRL.addView(relatedStoryView);
                }
            } else if (v.getId() == R.id.media_player_collection_iv) {
                reportOperate(10010, 5, 0, 0);
                if (!Utilities.getLoginStatus(mContext)) {// 未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);

                } else {
                    final int isAudio = mediaData.getIs_audio();
                    final String mediaName = mediaData.getName();
                    final int mediaId = mediaData.getMedia_id();
                    final String imageUrl = mediaData.getThumb_img();

                    // Disabled until end() re-enables it, so a second tap cannot send another
                    // collection request while one is in flight.
                    mCollectionIv.setClickable(false);
                    // Type 1 is used for normal media and 5 when opened from the media show.
                    int type = 1;
                    if (mIsFromMediaShow) {
                        type = 5;
                    }
                    API.handleCollection(Utilities.getUtypeInSchool(this), type,
                            0
                                    , mediaId + "",
                            mediaName, isAudio, imageUrl, mediaData.getPath(), new CallBack<ResultShare>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {
                                }

                                @Override
                                public void success(ResultShare t) {
                                    // On success the local flag flips 0 <-> 1; any other value is
                                    // left unchanged. The item is then written back into the
                                    // shared music list at mPosition, so other users of that list
                                    // see the new state.
                                    if (mediaData.getIs_favorite() == 0) {
                                        mediaData.setIs_favorite(1);
                                    } else if (mediaData.getIs_favorite() == 1) {
                                        mediaData.setIs_favorite(0);
                                    }
                                    MediaApplication.getInstance(mContext)
                                            .getMusics().set(mPosition, mediaData);
                                    setCollectionTvText();
                                    // Normal media refreshes the collection list for category 1
                                    // (audio) or 2 (video). Media-show items instead drop their
                                    // cached entry keyed by media id, so the next load fetches
                                    // fresh data.
                                    if (!mIsFromMediaShow) {
                                        int mediaCategory = (isAudio == 1)? 1: 2;
                                        UIUtil.judgeAndGetMediaCollectionList(mContext, 1
                                                , mediaCategory, true);
                                    } else {
                                        ApplicationHolder.getInstance().getACache()
                                                .remove("cache_key_media_data_in_media_show_"
                                                        + mediaData.getMedia_id());
                                    }
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Log.e("childedu.MediaPlayerActivity", "handle collection failure; retCode = "
                                            + retCode + " " + e.getErrorMessage());
                                    Utilities.showShortToast(mContext, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    mCollectionIv.setClickable(true);
                                }
                            });
                }
            } else if (v.getId() == R.id.media_player_share_iv) {
                reportOperate(10010, 4, 0, 0);
                String shareUrl = "";
                // Media-show shares use the URL stored on the view's tag. If it is empty, a toast
                // is shown and the share page never opens.
                if (mIsFromMediaShow) {// 如果是从班级展示页面进来的，则使用详情中的分享链接
                    shareUrl = (String) v.getTag();
                    if (Util.isNullOrNil(shareUrl)) {
                        Utilities.showShortToast(mContext, R.string.share_url_is_null);
                        return;
                    }
                }

                Intent intent = new Intent(this, AlertShareActivity.class);
                intent.putExtra("ShareContent", Util.nullAsNil(mediaData.getShort_desc()));
                intent.putExtra("ShareTitle", Util.nullAsNil(mediaData.getName()));
                intent.putExtra("ShareImg", Util.nullAsNil(mediaData.getThumb_img()));
                if (!mIsFromMediaShow) {
                    // Other sources build the URL as SHARE_MEDIA_PREFIX plus the media id, e.g.
                    // media id 123 appends "123".
                    shareUrl = ConstantCode.SHARE_MEDIA_PREFIX
                            + mediaData.getMedia_id();
                    intent.putExtra("ShareUrl", shareUrl);
                } else {
                    intent.putExtra("ShareUrl", shareUrl);
                }
                // The initial 2 is always overwritten: audio sends 1, video sends 2.
                int type = 2;
                if (mediaData.isAudio()) {// 音频
                    type = 1;
                } else {// 视频
                    type = 2;
                }
                intent.putExtra("media_type", type);
                startActivity(intent);
            } else if (v.getId() == R.id.header_common_right_btn_iv) {
                reportOperate(10010, 8, 0, 0);
                Intent intent = new Intent(mContext, ScannerActivity.class);
                // Request code 1 identifies the scanner's result when it returns; 1234 and 1217
                // below do the same for the gift and gesture-unlock pages.
                startActivityForResult(intent, 1);
            } else if(v.getId() == R.id.media_play_sleep_mode_rl){
                Intent intent = new Intent(mContext, SleepModeSettingActivity.class);
                mContext.startActivity(intent);
            } else if (v.getId() == R.id.media_show_detail_praise_info_tv) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
                customBuilder.setMessage(showUpvoteNameInfo(mUpvoteUserList, true));
                customBuilder.setTitle("");
                customBuilder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = customBuilder.create();
                dialog.setCancelable(true);
                dialog.show();
            } else if (v.getId() == R.id.media_show_detail_praise_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> upvoteList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser>) v.getTag(R.id.tag_item);
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag(R.id.tag_item_1);
                    // The praise button must carry both the upvote list and the comment list as
                    // tags. If either is missing, the tap returns silently with no request.
                    if (upvoteList == null || commentList == null) return;
                    String praiseaction;
                    // The action toggles: a user already in the upvote list sends "downvote",
                    // anyone else sends "upvote".
                    if (!isPraise(upvoteList)) {
                        praiseaction = "upvote";
                    } else {
                        praiseaction = "downvote";
                    }
                    // Final copy so the callback can read the action that was actually sent.
                    final String praiseType = praiseaction;
                    API.handlePraiseInMediaShow(Utilities.getUtypeInSchool(mContext),
                            Util.isKindergarten(mContext), mediaData.getMedia_id(),
                            praiseaction, new CallBack<ResultBase>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {
                                    showCancelableLoadingProgress();
                                }

                                @Override
                                public void success(ResultBase resultBase) {
                                    Log.v("childedu.MediaPlayerActivity", "handlePraiseInMediaShow success");
                                    Utilities.showLongToast(mContext,
                                            R.string.operation_succeed);
                                    // On downvote, only the first entry whose user id, as a
                                    // string, equals mUserId is removed. Null entries are skipped.
                                    if (!praiseType.equals("upvote")) {
                                        for (int i = 0; i < upvoteList.size(); i++) {
                                            ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser upvoteUser
                                                    = upvoteList.get(i);
                                            if (upvoteUser == null) continue;
                                            if ((upvoteUser.getUser_id() + "")
                                                    .equals(mUserId)) {
                                                upvoteList.remove(upvoteUser);
                                                break;
                                            }
                                        }
                                    } else {
                                        ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser upvoteUser
                                                = new ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser();
                                        // mUserId must be a numeric string here; Integer.valueOf
                                        // throws on anything else.
                                        upvoteUser.setUser_id(Integer.valueOf(mUserId));
                                        upvoteUser.setNick_name(mNickname);
                                        upvoteList.add(upvoteUser);
                                    }
                                    updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch);
                                    // Both buttons are re-tagged with the updated list, so the
                                    // next praise or comment tap reads the current state.
                                    mPraiseTv.setTag(R.id.tag_item, upvoteList);
                                    mSubmitBtn.setTag(R.id.tag_item, upvoteList);
                                    // The media-show cache entry is dropped and RESULT_OK is set,
                                    // so the calling page receives RESULT_OK when this one
                                    // finishes.
                                    ApplicationHolder.getInstance().getACache()
                                            .remove("cache_key_media_data_in_media_show_"
                                                    + mediaData.getMedia_id());
                                    setResult(RESULT_OK);
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Log.v("childedu.MediaPlayerActivity", "handlePraiseInMediaShow failure");
                                    Utilities.showShortToast(mContext, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    dismissLoadingProgress();
                                }
                            });

                }
            } else if (v.getId() == R.id.media_show_detail_comment_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    mInputCommentEt.setHint("");
                    // Opens and clears the input when it is hidden, or when it was left in reply
                    // mode, which switches it to a plain comment. Otherwise it hides the input,
                    // the keyboard and the emoji panel. The reply flag is always cleared
                    // afterwards.
                    if ((mInputCommentLL.getVisibility() == View.GONE) || mIsReplyToSomeone) {
                        mInputCommentLL.setVisibility(View.VISIBLE);
                        mInputCommentEt.setFocusable(true);
                        mInputCommentEt.setFocusableInTouchMode(true);
                        mInputCommentEt.requestFocus();
                        mInputCommentEt.setText("");
                    } else {
                        if (mInputCommentLL.getVisibility() == View.VISIBLE) {
                            mInputCommentLL.setVisibility(View.GONE);
                            hideInputManager();
                            selectEmojiView.setVisibility(View.GONE);
                        }
                    }
                    mIsReplyToSomeone = false;
                }
            } else if (v.getId() == R.id.media_show_detail_input_comment_btn) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> upvoteList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser>) v.getTag(R.id.tag_item);
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag(R.id.tag_item_1);
                    // Input that is empty after trimming is refused. Any "_" in the text is also
                    // refused before a request is made.
                    if (Util.isNullOrNil(mInputCommentEt.getText().toString().trim())) {
                        Utilities.showShortToast(mContext, R.string.please_input_comment);
                    } else {
                        String commentStr = mInputCommentEt.getText().toString().trim();
                        if (commentStr.contains("_")) {
                            Utilities.showShortToast(mContext
                                    , R.string.some_special_chars_tip);
                        } else {
                            if (mIsReplyToSomeone) {
                                // A reply is sent with the target's name prefixed, e.g. replying
                                // to name N with "hi" sends "回复N:hi". A null name gives "回复:hi".
                                commentStr = "回复" + Util.nullAsNil(mReplyName)
                                        + ":" + commentStr;
                            }
                            // Final copy so the callback stores exactly the text that was sent,
                            // prefix included.
                            final String commmentStr = commentStr;
                            API.submitCommentInMediaShow(Utilities.getUtypeInSchool(mContext),
                                    mediaData.getMedia_id(), commentStr, new CallBack<ResultBase>() {
                                        @Override
                                        public void prepare(String url, AjaxParams params) {
                                            showCancelableLoadingProgress();
                                        }

                                        @Override
                                        public void success(ResultBase resultBase) {
                                            Log.v("childedu.MediaPlayerActivity", "submitCommentInMediaShow successs");
                                            Utilities.showShortToast(mContext, R.string.operation_succeed);
                                            ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo commentInfo
                                                    = new ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo();
                                            commentInfo.setNick_name(mNickname);
                                            commentInfo.setContent(commmentStr);
                                            commentInfo.setUser_id(Integer.valueOf(mUserId));
                                            commentInfo.setMsg_id(mediaData.getMedia_id());
                                            // Current time in seconds minus
                                            // Utilities.getTimeZoneOffset(). Because it is
                                            // subtracted from a seconds value, the offset must
                                            // also be in seconds.
                                            commentInfo.setAdd_time(System.currentTimeMillis() / 1000
                                                    - Utilities.getTimeZoneOffset());
                                            // The comment is appended locally instead of
                                            // reloading, and mCommentCount is kept in step by one.
                                            commentList.add(commentInfo);
                                            mCommentCount++;
                                            updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch);
                                            mSubmitBtn.setTag(R.id.tag_item_1, commentList);
                                            mInputCommentLL.setVisibility(View.GONE);
                                            selectEmojiView.setVisibility(View.GONE);
                                            mInputCommentEt.setText("");
                                            // Keeps the soft keyboard hidden after a successful
                                            // submit now that the input row is gone.
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            ApplicationHolder.getInstance().getACache()
                                                    .remove("cache_key_media_data_in_media_show_"
                                                            + mediaData.getMedia_id());
                                            setResult(RESULT_OK);
                                        }

                                        @Override
                                        public void failure(int retCode, AppException e) {
                                            Log.e("childedu.MediaPlayerActivity", "submitCommentInMediaShow failure, code " + e.getCode() +
                                                    "; errormsg = " + e.getErrorMessage());
                                            Utilities.showShortToast(mContext, e.getErrorMessage());
                                        }

                                        @Override
                                        public void end() {
                                            dismissLoadingProgress();
                                        }
                                    });
                        }
                    }
                }
            } else if (v.getId() == R.id.media_show_detail_tip_tv) {
                final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                        = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag();
                if (commentList == null) return;
                // mIsStretch is shared with the praise and comment refreshes, so they redraw in
                // whichever state was last chosen here.
                mIsStretch = !mIsStretch;
                updateCommentUIByData(commentList, mIsStretch);
            } else if (v.getId() == R.id.media_show_detail_delete_tv) {
                showDeleteDialog();
            } else if (v.getId() == R.id.media_player_header_jump_ad_tv) {
                //跳转开通VIP页面
                Intent intent = new Intent(mContext, VipMemberActivity.class);
                intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
                mContext.startActivity(intent);
            } else if (v.getId() == R.id.media_player_header_mute_cb) {
                // A CheckBox flips its checked state before the click listener runs, so isChecked
                // here is the new state: checked means sound on.
                if(mHeaderADMuteCb.isChecked()) {
                    openVolume();
                    Utilities.showShortToast(mContext, "声音已打开");
                } else {
                    closeVolume();
                    Utilities.showShortToast(mContext, "声音已关闭");
                }
            } else if (v.getId() == R.id.media_play_book_link_tv) {
                String linkUrl = (String) v.getTag();
                // An empty link URL makes the tap do nothing.
                if (!Util.isNullOrNil(linkUrl)) {
                    UIUtil.openWebView(mContext, "", linkUrl);
                }
            } else if (v.getId() == R.id.media_show_detail_face_iv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // The listener and helper are created once, bound to the comment input and
                    // emoji panel, and reused on later taps.
                    if (mOnFaceOperateListener == null) {
                        mOnFaceOperateListener =
                                new SelectFaceHelper.OnFaceOperateListenerImpl(mInputCommentEt);
                    }
                    if (mFaceHelper == null) {
                        mFaceHelper = new SelectFaceHelper(this, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                        mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
                    }
                    if (selectEmojiView.getVisibility() == View.VISIBLE) {
                        selectEmojiView.setVisibility(View.GONE);
                    } else {
                        selectEmojiView.setVisibility(View.VISIBLE);
                        hideInputManager();
                        // Runs 150 ms later so the panel and keyboard changes have taken effect
                        // before scrolling. The scroll is skipped once the activity is finishing.
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootScrollView != null && !MediaPlayerActivity.this.isFinishing()) {
                                    mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                                // ListView ignores setStackFromBottom when the value is unchanged,
                                // so it is cleared first and then set again to make the list
                                // re-anchor at the bottom.
                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                    mListView.getRefreshableView().setStackFromBottom(false);
                                }
                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                            }
                        }, 150);

                    }
                }
            } else if (v.getId() == R.id.media_show_detail_send_gift_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(mContext, SendGiftActivity.class);
                    intent.putExtra("msg_id", mediaData.getMedia_id());
                    startActivityForResult(intent, 1234);
                }
            } else if (v.getId() == R.id.media_player_footerview_comment_btn) {//评论
                if(mRecommendCommentEt != null) {
                    String commentStr = mRecommendCommentEt.getText().toString().trim();
                    if (Util.isNullOrNil(commentStr)) {
                        Utilities.showShortToast(mContext, R.string.please_input_comment);
                    } else {
                        API.commentInRecommendMedia(Utilities.getUtypeInSchool(mContext),
                                mediaData.getMedia_id(), commentStr, new CallBack<ResultBase>() {
                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        showCancelableLoadingProgress();
                                    }

                                    @Override
                                    public void success(ResultBase resultBase) {
                                        Log.v("childedu.MediaPlayerActivity", "commentInRecommendMedia success");
                                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                                        mRecommendCommentEt.setText("");
                                        // After a recommend comment succeeds, the list is reloaded
                                        // from the server rather than appended locally.
                                        getRecommendMediaCommentData(true);
                                        hideInputManager();
                                        mFooterviewEmojiView.setVisibility(View.GONE);
                                        // 500 ms delay, then the same clear-then-set trick to jump
                                        // the list to the bottom.
                                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                                    mListView.getRefreshableView().setStackFromBottom(false);
                                                }
                                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                                            }
                                        }, 500);
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.v("childedu.MediaPlayerActivity", "commentInRecommendMedia failure, code = " + e.getCode() +
                                                "; errormsg = " + e.getErrorMessage());
                                        Utilities.showShortToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                        dismissLoadingProgress();
                                    }
                                });
                    }
                }
            } else if (v.getId() == R.id.media_player_footerview_face_iv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // Separate listener, helper and panel for the footer input, so the two emoji
                    // panels do not share state.
                    if (mFooterviewOnFaceOperateListener == null) {
                        mFooterviewOnFaceOperateListener =
                                new SelectFaceHelper.OnFaceOperateListenerImpl(mRecommendCommentEt);
                    }
                    if (mFooterviewFaceHelper == null) {
                        mFooterviewFaceHelper = new SelectFaceHelper(this, mFooterviewEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                        mFooterviewFaceHelper.setFaceOpreateListener(mFooterviewOnFaceOperateListener);
                    }
                    if (mFooterviewEmojiView.getVisibility() == View.VISIBLE) {
                        mFooterviewEmojiView.setVisibility(View.GONE);
                    } else {
                        mFooterviewEmojiView.setVisibility(View.VISIBLE);
                        hideInputManager();
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootScrollView != null && !MediaPlayerActivity.this.isFinishing()) {
                                    mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                    mListView.getRefreshableView().setStackFromBottom(false);
                                }
                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                            }
                        }, 150);

                    }
                }
            } else if (v.getId() == R.id.media_player_footerview_comment_et) {
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only on API 24 and above. showSoftInput uses SHOW_FORCED (2), and
                        // toggleSoftInput passes SHOW_IMPLICIT and HIDE_IMPLICIT_ONLY (both 1).
                        // Below 24 this branch does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            final InputMethodManager imm = (InputMethodManager) MediaPlayerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mRecommendCommentEt, 2);
                            imm.toggleSoftInput(1, 1);
                        }
                    }
                }, 500);
            } else if (v.getId() == R.id.media_player_adv43_iv
                    || v.getId() == R.id.media_player_adv44_iv
                    || v.getId() == R.id.media_player_adv45_1_iv
                    || v.getId() == R.id.media_player_adv45_2_iv
                    || v.getId() == R.id.media_player_adv45_3_iv
                    || v.getId() == R.id.media_player_adv45_4_iv) {
                // All six ad images share one branch; each image's tag holds its link URL.
                String adLinkUrl = (String) v.getTag();
                UIUtil.openWebView(mContext, adLinkUrl);
            } else if (v.getId() == R.id.btn_forbid_play) {//禁止观看
                String content = "";
                // The dialog text follows the current state: lifting the block when the video is
                // blocked, blocking it otherwise.
                if (currentVideoIsForbidPlay) {//取消禁止
                    content = "解除禁止观看此视频";
                } else {//确实要禁止
                    content = "禁止观看此视频";
                }

                //判断是否设置了手势密码
                boolean hasGuesturePwd
                        = Utilities.getBooleanFromAccountSharedPreferences(this,
                        "preferences_privacy_gesture");
                // Lifting a block requires passing the gesture unlock page first when a gesture
                // password is set. Blocking, or lifting without a password, goes straight to the
                // confirm dialog.
                if (currentVideoIsForbidPlay && hasGuesturePwd) {
                    Intent intent = new Intent(this, UnlockGesturePwdActivity.class);
                    intent.putExtra("is_from_video_play_activity", true);
                    startActivityForResult(intent, 1217);
                } else {
                    showForbidOrCanPlayDialog(content, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                            //调接口进行相应的操作
                            addVideoDislikeData(mediaData, !currentVideoIsForbidPlay);
                        }
                    });
                }
            } else if (v.getId() == R.id.btn_can_play) {//解除禁止观看

            }
        }
    }

}
