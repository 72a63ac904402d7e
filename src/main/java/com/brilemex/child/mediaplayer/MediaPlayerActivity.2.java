package com.brilemex.child.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;
import org.json.JSONObject;

public class MediaPlayerActivity extends NewBaseActivity implements View.OnClickListener, SurfaceHolder.Callback{
    private TextView mCurrentTv;
    private TextView mDulationTv;
    private TextView mSongNameTv;
    private CollapsibleTextView mMediaContentTv;
    private ImageButton mPlayIb,mPreviousIb,mNextIb ,mPlayModeIb ,mDownloadIb;
    private ImageView mThumbIv;
    private ImageView mFullScreenIv;
    private CheckBox mHeaderADMuteCb;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private TextView mHeaderJumpADTv;
    private TextView mHeaderADSecTv;
    private RelativeLayout mHeaderADRL;
    private View mScannerIv;
    private TextView mTitleTv;
    private Button mBackBtn;
    private TextView mTeacherTv;
    private TextView mSchoolTv;
    private TextView mAuthorTv;
    private TextView mSenderTv;
    private int mParentTypeId;
    private TextView mBookLinkTv;
    private TextView mCheckMoreTv;
    private TextView mMoreTv;
    private LinearLayout mRelatedStoryRL;
    private LinearLayout mRelatedBookRL;
    private RelativeLayout mStoryRL;
    private RelativeLayout mSleepModeRL;
    private RelativeLayout mRelatedBookRL1;
    private RelativeLayout mRelatedStoryRL1;
    private TextView mMediaTitleTv;
    private ImageView mCollectionIv;
    private ImageView mDownloadIv;
    private ImageView mShareIv;
    
    private ImageButton forBidPlayIbt;
    private ImageButton canPlayIbt;

    private ImageView mLoadingIv;
    private TextView mSleepModeTv;
    private SeekBar mSeekBar;

    /**
     * Static, so it is shared by every instance and must be assigned before initView.
     */
    public static Context mContext;	
    int currentIndex;				
    AudioManager audioManager;	
    ImageView mAdvIv;
    private ViewGroup mContainer;
    private ViewGroup mOtherContainerVg;
    	
    /**
     * Feeds
     */
    private RelativeLayout mAvatarRL;
    private ImageView mAvatarIv;
    private TextView mAvatarTitleTv;
    private TextView mAvatarDescTv;
    private LinearLayout mMediaShowLL;
    private TextView mDateInfoTv;
    private TextView mPraiseTv;
    private TextView mPraiseInfoTv;
    private TextView mCommentTv;
    private LinearLayout mPraiseAndCommentLL;
    private LinearLayout mCommentLL;
    private LinearLayout mInputCommentLL;
    private EditText mInputCommentEt;
    private Button mSubmitBtn;
    private TextView mTipTv;

    private boolean mIsFromKindergarten;
    private ScrollView mRootScrollView;

    private View selectEmojiView;
    private ImageView mCommentFaceIv;
    private GridLayout mGiftGL;
    private TextView mPlayCountTv;

    private String mNickname;
    private String mUserId;

    private PullToRefreshListView mListView;
    private View.OnClickListener mPraiseClickListener;
    private View.OnClickListener mCommentDeleteListener;
    private LinearLayout mRecommendMediaComemntLL;
    private EditText mRecommendCommentEt;
    private View mFooterviewEmojiView;
    private ImageView mFooterviewCommentFaceIv;
    
    private PullToRefreshListView mRecommendListView;
    private HomepageNewFragment.AppDataAdapter mRecommendAdapter;
    
	/**
	 * Null until initView loads it. The click listeners read it later, at click time.
	 */
	ResultSchoolMediaInfo.Data mediaData;
	private int mPosition;
	
	/**
	 * Defaults to false. When true, the surface is resized and the comment footer is left out.
	 */
	private boolean mIsFromMediaShow=false;
    public Intent mBroadcastIntent;
	
    /**
     * 绑定Service  播放音频
     */
    private MusicServiceConnection mMyServiceConnection;

    /**
     * Receives the music service binder. mMusicListener stays null until the first connect and is
     * not cleared on disconnect.
     */
    private class MusicServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName componentName,IBinder iBinder){
            Log.i("childedu.MediaPlayerActivity", "MusicServiceConnection onServiceConnected...");
            // asInterface gives null for a null binder, so a failed bind leaves mMusicListener
            // null.
            mMusicListener = MusicListener.Stub.asInterface(iBinder);
            if(mMusicListener == null){
                Log.v("childedu.MediaPlayerActivity", "MusicServiceConnection mMusicListener is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName){
            Log.i("childedu.MediaPlayerActivity", "onServiceDisconnected...");
        }
    }
    
   
      private void initView() {
    	// mContext is static and must already be set before this runs; every lookup below uses it.
    	mIsFromKindergarten = Util.isKindergarten(mContext);
    	
        RegInfo memberInfo = Utilities
        		.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        mUserId = memberInfo.uid;
        try {
            // Nickname falls back in order: account JSON "nickname", then the member's nickname,
            // then the username. A missing or unparsable account leaves it null, so the fallbacks
            // apply.
            JSONObject userObject = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
            mNickname = userObject.getString("nickname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Util.isNullOrNil(mNickname)) {
            mNickname = memberInfo.nickname;
        }

        if (Util.isNullOrNil(mNickname)) {
            mNickname = memberInfo.username;
        }
    	        
        mListView = (PullToRefreshListView) findViewById(R.id.media_player_recommend_listview);
        
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_media_player_headerview, null);
        forBidPlayIbt = (ImageButton) headerView.findViewById(R.id.btn_forbid_play);
        canPlayIbt = (ImageButton) headerView.findViewById(R.id.btn_can_play);
        //通用头部
        mBackBtn = (Button) headerView.findViewById(R.id.header_common_back_btn);
        mScannerIv = (ImageView) headerView.findViewById(R.id.header_common_right_btn_iv);
        mTitleTv = (TextView) headerView.findViewById(R.id.header_common_title_tv);
        mAdvIv = (ImageView) headerView.findViewById(R.id.chose_albumlist);
        
        mContainer = (ViewGroup) headerView.findViewById(R.id.container);
        // Keeps the drawing cache after animations, so these containers are not re-rendered on
        // every animated frame.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mOtherContainerVg = (ViewGroup)headerView.findViewById(R.id.other_container_rl);
        mOtherContainerVg.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        
        
        mThumbIv = (ImageView) headerView.findViewById(R.id.header_thumb_img);
        mFullScreenIv = (ImageView) headerView.findViewById(R.id.header_fullscreen);
        mCollectionIv = (ImageView) headerView.findViewById(R.id.media_player_collection_iv);
        mLoadingIv = (ImageView) headerView.findViewById(R.id.media_loading);
        mHeaderADRL = (RelativeLayout) headerView.findViewById(R.id.media_player_header_ad_rl);
        mHeaderADSecTv = (TextView) headerView.findViewById(R.id.media_player_header_ad_sec_tv);
        mHeaderADMuteCb = (CheckBox) headerView.findViewById(R.id.media_player_header_mute_cb);
        mHeaderJumpADTv = (TextView) headerView.findViewById(R.id.media_player_header_jump_ad_tv);
        mSeekBar = (SeekBar) headerView.findViewById(R.id.my_seekbar);
        mCurrentTv=(TextView) headerView.findViewById(R.id.tv_current_time);
        mDulationTv=(TextView) headerView.findViewById(R.id.music_player_dulation_tv);
        mSongNameTv=(TextView) headerView.findViewById(R.id.tv_songname);
        mMediaTitleTv=(TextView)headerView.findViewById(R.id.media_player_story_title_tv);
        mMediaContentTv=(CollapsibleTextView)headerView.findViewById(R.id.media_player_content_tv);
        // The description collapses after 5 lines.
        mMediaContentTv.setMaxLineCount(5);
        
        mMoreTv = (TextView) headerView.findViewById(R.id.media_player_more_tv);
        mCheckMoreTv = (TextView) headerView.findViewById(R.id.media_player_check_more_tv);
        
        mRelatedStoryRL = (LinearLayout) headerView.findViewById(R.id.media_player_related_story_rl);
        mRelatedBookRL = (LinearLayout) headerView.findViewById(R.id.media_player_related_book_rl);
        mRelatedBookRL1 = (RelativeLayout) headerView.findViewById(R.id.media_player_related_book_rl_1);
        mRelatedStoryRL1 = (RelativeLayout) headerView.findViewById(R.id.media_player_related_story_rl_1);
        mStoryRL = (RelativeLayout) headerView.findViewById(R.id.media_player_story_rl);
        
        // The ad blocks start hidden.
        headerView.findViewById(R.id.media_player_adv43_ll).setVisibility(View.GONE);
        headerView.findViewById(R.id.media_player_adv44_ll).setVisibility(View.GONE);
        headerView.findViewById(R.id.media_player_adv45_ll).setVisibility(View.GONE);
         
        mPlayIb = (ImageButton) headerView.findViewById(R.id.btn_play);
        mPreviousIb = (ImageButton) headerView.findViewById(R.id.btn_previous);
        mNextIb = (ImageButton) headerView.findViewById(R.id.btn_next);
        mPlayModeIb = (ImageButton) headerView.findViewById(R.id.play_mode_ib);
        
        mDownloadIb = (ImageButton) headerView.findViewById(R.id.media_downloading);

        mDownloadIv = (ImageView) headerView.findViewById(R.id.media_player_download_iv);
        mShareIv = (ImageView) headerView.findViewById(R.id.media_player_share_iv);
        mSleepModeTv = (TextView) headerView.findViewById(R.id.media_play_sleep_mode_tv);
        mSleepModeRL = (RelativeLayout) headerView.findViewById(R.id.media_play_sleep_mode_rl);
        
        //feeds
        mAvatarRL = (RelativeLayout) headerView.findViewById(R.id.media_show_detail_avatar_rl);
        mAvatarIv = (ImageView) headerView.findViewById(R.id.media_show_detail_avatar_iv);
        mAvatarTitleTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_title_tv);
        mAvatarDescTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_desc_tv);
        mMediaShowLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_media_show_ll);
        mDateInfoTv = (TextView) headerView.findViewById(R.id.media_show_detail_dateinfo_tv);
        mPraiseTv = (TextView) headerView.findViewById(R.id.media_show_detail_praise_tv);
        mPraiseInfoTv = (TextView) headerView.findViewById(R.id.media_show_detail_praise_info_tv);

        mPraiseAndCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_praise_and_comment_ll);
        mCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_comment_info_ll);
        mInputCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_input_comment_ll);
        mInputCommentEt = (EditText) headerView.findViewById(R.id.media_show_detail_input_comment_et);
        mSubmitBtn = (Button) headerView.findViewById(R.id.media_show_detail_input_comment_btn);
        mCommentTv = (TextView) headerView.findViewById(R.id.media_show_detail_comment_tv);
        mTipTv = (TextView) headerView.findViewById(R.id.media_show_detail_tip_tv);
        // setFlags replaces the whole flag set of this paint with underline only; 274 does the
        // same through setPaintFlags.
        mTipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAuthorTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_author_tv);
        mSchoolTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_school_name_tv);
        mTeacherTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_teacher_name_tv);
        mSenderTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_sender_tv);
        mBookLinkTv = (TextView) headerView.findViewById(R.id.media_play_book_link_tv);
        mBookLinkTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRootScrollView = (ScrollView) headerView.findViewById(R.id.media_player_root_sv);
        selectEmojiView = headerView.findViewById(R.id.media_show_select_emoji);
        mCommentFaceIv = (ImageView) headerView.findViewById(R.id.media_show_detail_face_iv);
        mGiftGL = (GridLayout) headerView.findViewById(R.id.media_show_detail_gl);
        mPlayCountTv = (TextView) headerView.findViewById(R.id.media_player_play_count_tv);
        
        // This is the same view as mListView; both fields refer to one list.
        mRecommendListView = (PullToRefreshListView) findViewById(R.id.media_player_recommend_listview);

        // Pull-to-refresh is off; the list only scrolls the player header, the recommendations and
        // the footer together.
        mRecommendListView.setMode(PullToRefreshBase.Mode.DISABLED);
        
        ((ListView) mRecommendListView.getRefreshableView()).addHeaderView(headerView);
        mRecommendAdapter = new HomepageNewFragment.AppDataAdapter(mContext,true, false);
        mRecommendListView.setAdapter(mRecommendAdapter);
    	// Media opened from the media show gets no comment footer, so the footer fields stay null
    	// in that case.
    	if(!mIsFromMediaShow){
    		View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_media_player_footerview, null);
    		mRecommendMediaComemntLL = (LinearLayout) footerView.findViewById(R.id.media_playe_footerview_comment_ll);
    		mRecommendCommentEt = (EditText) footerView.findViewById(R.id.media_player_footerview_comment_et);
    		mFooterviewEmojiView = footerView.findViewById(R.id.media_player_footerview_select_emoji);
    		mFooterviewCommentFaceIv = (ImageView) footerView.findViewById(R.id.media_player_footerview_face_iv);
    		((ListView) mRecommendListView.getRefreshableView()).addFooterView(footerView);
    		
    		mRecommendCommentEt.setOnClickListener(this);
    	}

        
        
        mPraiseClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Both tags must be set by the row that owns this view. Here tag_item holds a
                // Boolean (whether the user already praised the comment), while the delete
                // listener reads the same key as the row View.
                if (view.getTag(R.id.tag_comment_id) == null || view.getTag(R.id.tag_item) == null) {
                    return;
                }
                
                // A repeat praise is refused on the client with a toast and sends no request.
                boolean isPraiseSelf = (Boolean) view.getTag(R.id.tag_item);
                if (isPraiseSelf) {
                    Utilities.showShortToast(mContext, "您已点过赞");
                    return;
                }
                
                final int commentId = (Integer) view.getTag(R.id.tag_comment_id);
                // mediaData is read when the click happens, not when the listener is built, so the
                // request always targets the currently shown media.
                API.praiseHandleInRecommendMedia(Utilities.getUtypeInSchool(mContext),
                		mediaData.getMedia_id(), 
                		commentId, 
                		new CallBack<ResultBase>() {
                    
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }
                    @Override
                    public void success(ResultBase t) {
                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                        Log.v("childedu.MediaPlayerActivity", "praiseHandleInRecommendMedia success");
                        // Records the praise locally before reloading, so the refreshed comments
                        // can show it as already praised.
                        insertCommentPraiseRecord(commentId);
                        getRecommendMediaCommentData(true);
                    }
                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e("childedu.MediaPlayerActivity", "praiseHandleInRecommendMedia failure, code = " + e.getCode()
                                + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }
                    
                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        };
        
        mCommentDeleteListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // tag_item holds the comment row View here, not the Boolean used by the praise
                // listener; it is removed from the comment list after a successful delete.
                if (v.getTag(R.id.tag_item) == null || v.getTag(R.id.tag_comment_id) == null) {
                    return;
                }
                
                final int commentId = (Integer) v.getTag(R.id.tag_comment_id);
                final View view = (View) v.getTag(R.id.tag_item);
                
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the request, so the loading progress from
                        // prepare is what shows while deleting.
                        dialog.dismiss();
                        try {
                            API.deleteMediaComment(Utilities.getUtypeInSchool(mContext), 
                                    mediaData.getMedia_id(), 
                                    commentId, 
                                    new CallBack<ResultBase>() {
                                        
                                        @Override
                                        public void prepare(String url, AjaxParams params) {
                                            showCancelableLoadingProgress();
                                        }
                                        @Override
                                        public void success(ResultBase t) {
                                            Log.i("childedu.MediaPlayerActivity", "deleteMediaComment success");
                                            Utilities.showShortToast(mContext, R.string.operation_succeed);
                                            mRecommendMediaComemntLL.removeView(view);
                                            // Drops the cached comment list for this media id, so
                                            // the next load cannot bring back the deleted comment.
                                            // The key is the prefix plus the media id, e.g. media
                                            // 42 gives "cache_key_recommend_media_comment42".
                                            ApplicationHolder.getInstance().getACache()
                                            	.remove("cache_key_recommend_media_comment"+mediaData.getMedia_id());
                                        }
                                        @Override
                                        public void failure(int retCode, AppException e) {
                                            Log.e("childedu.MediaPlayerActivity", "deleteMediaComment failure, code = %d, errormsg = %s", 
                                                    e.getCode(), e.getErrorMessage());
                                            Utilities.showShortToast(mContext, e.getErrorMessage());
                                        }
                                        
                                        @Override
                                        public void end() {
                                            dismissLoadingProgress();
                                        }
                                    });
                            

                        } catch (Exception e) {
                            // Only exceptions thrown while starting the request land here; request
                            // failures arrive through failure().
                            Log.e("childedu.MediaPlayerActivity", "ex in deleteSchoolShareMsg, %s", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                // Only the dialog buttons close it; a stray touch outside does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        };
        
        mBroadcastIntent = new Intent();
        mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        
        //配置surfaceview
        mSurface = (SurfaceView) findViewById(R.id.header_video_surface);
        // Only media opened from the media show resizes the surface.
        if(mIsFromMediaShow){
        	setmSurfaceSize();
        }
        mSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder = mSurface.getHolder();
        // Surface lifecycle events go to this activity, and playback display depends on them.
        mSurfaceHolder.addCallback(this);
        // PUSH_BUFFERS is ignored on Android 3.0 and later; older devices need it for MediaPlayer
        // video.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // A position of -1 means "show whatever is current": the index comes from
        // MediaApplication, and the thumb animation starts only if the shared player is already
        // playing.
        if (mPosition == -1) {
        	boolean isPlaying = MediaApplication.getInstance(mContext).isPlayerPlaying();
        	if (isPlaying) {
        		startThumbIvAnimation();
        	}
        	mPosition=MediaApplication.getInstance(mContext).getmCurrentIndex();
        }
       
        mMyServiceConnection = new MusicServiceConnection();
        String serviceName =  "com.brilemex.child.mediaplayer.MusicPlayerService";
        if(Util.isKindergarten(this)){
            serviceName =  "kindergarten.com.brilemex.child.mediaplayer.MusicPlayerService";
        }
        // The service is found by its action name, and the kindergarten build registers it under a
        // different prefix. setPackage on the next line pins the intent to this app, because
        // Android 5.0 and later reject bindService with an implicit intent.
        Intent intent = new Intent(serviceName);
        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        // BIND_AUTO_CREATE starts the service if it is not running. The connection is kept in a
        // field so the same object can unbind it.
        bindService(intent, mMyServiceConnection, Context.BIND_AUTO_CREATE);

        // Everything below depends on a media item at mPosition. With none there, the user goes
        // back to the homepage and the activity finishes, so nothing after this runs.
        mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
        if (mediaData == null) {
        	ApplicationHolder.getInstance().getIApp().goToHomepage(this);
            finish();
        } else { 
            // A parent type of 0 means none was given, so the item keeps its own resource type.
            if(mParentTypeId != 0 ) {
                mediaData.setResource_type(mParentTypeId);
            }
            
            if(mediaData.isAudio()){
            	// The flag passed is whether the item is audio: true here, false for video below.
            	setFavoriteValue(true);
            	
            	// For audio, any surface left attached to the shared player is detached, so audio
            	// playback does not keep drawing into a previous video surface. A failure here is
            	// only logged.
            	if (MediaApplication.getInstance(mContext).getPlayer() != null) {
                    try {
                    	MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w("childedu.MediaPlayerActivity", "ex in mediaPlayer.setDisplay, %s", e.getMessage());
                    }
                }
            }else{
            	// Video needs the surface shown; the player is attached to it through the
            	// SurfaceHolder callbacks registered above.
            	setFavoriteValue(false);
            	mSurface.setVisibility(View.VISIBLE);
            }
            
            // Runs only for a valid media item, after its resource type has been fixed above.
            getDisLikeData(mediaData);
            reportStatisticsData();
        }
    }

}
