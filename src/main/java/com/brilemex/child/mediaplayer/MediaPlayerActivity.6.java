package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.DownLoadService;
import java.util.List;
import org.apache.android.media.MediaDownloadManager;

public class MediaPlayerActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	int currentIndex;
	public static Context mContext;


	// Linear Layout
	private LinearLayout mCommentLL;
	
	// RelativeLayout
	private RelativeLayout mStoryRL;
	private RelativeLayout mSleepModeRL;
    private RelativeLayout mAvatarRL;

	// Buttons
    private ImageButton mDownloadIb;
	private Button mSubmitBtn;
	
	// ImageView
	private ImageView mThumbIv;
	private ImageView mShareIv;
    private ImageView mFullScreenIv;
    private ImageView mDownloadIv;
    private ImageView mAvatarIv;

	// TextView
	private TextView mTitleTv;
	private TextView mSongNameTv;
	private TextView mDulationTv;
    private TextView mAvatarTitleTv;
    private TextView mSenderTv;
    private TextView mAuthorTv;
    private TextView mSchoolTv;
    private TextView mTeacherTv;
    private TextView mAvatarDescTv;
    private TextView mBookLinkTv;
    private TextView mDateInfoTv;
    private TextView mPraiseInfoTv;
    private TextView mMediaTitleTv;
    private TextView mPraiseTv;
    private TextView mTipTv;
    private TextView mPlayCountTv;
    private CollapsibleTextView mMediaContentTv;

    // Complex Layout
    private LinearLayout mPraiseAndCommentLL;
    private LinearLayout mMediaShowLL;

	// SeekBar
	private SeekBar mSeekBar;
	
	ResultSchoolMediaInfo.Data mediaData;

	private SurfaceView mSurface;
	private boolean mIsStretch = false;
	
	private boolean mIsFromKindergarten;
    private boolean mIsFromMediaShow = false;
	private String mUserId;
    private int mCommentCount;
	int duration = 288888;
	private List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> mUpvoteUserList;

    private String mShareUrl;

	/**
	 * Refreshes the player area for one media item. A null argument leaves every view unchanged.
	 */
	private void updatePlayUIByMediaData(ResultSchoolMediaInfo.Data mediaData){
		if(mediaData != null){
		    Log.i("childedu.MediaPlayerActivity", "updateUIByMediaData %s", mediaData.getName());
			mTitleTv.setText(mediaData.getName());
			mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
			mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);
			mMediaContentTv.setVisibility(View.GONE);
			// The story section shows only when there is a description and the page was not opened
			// from a media show.
			if(Util.isNullOrNil(mediaData.getShort_desc())){
                mStoryRL.setVisibility(View.GONE);
            }else{
                if(!mIsFromMediaShow){
                    mStoryRL.setVisibility(View.VISIBLE);
                }else{
                    mStoryRL.setVisibility(View.GONE);
                }
            }
			setFavoriteValue(mediaData.isAudio());
			// Audio shows the thumbnail and sleep-mode controls. Video shows the surface and the
			// full-screen button and stops the thumbnail animation.
			if(mediaData.isAudio()){
				mFullScreenIv.setVisibility(View.GONE);
				mThumbIv.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.GONE);
                mSleepModeRL.setVisibility(View.VISIBLE);
			}else{
				clearThumbIvAnimation();
                mThumbIv.setVisibility(View.GONE);
                mFullScreenIv.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.VISIBLE);
                mSleepModeRL.setVisibility(View.GONE);
			}
			setTopContainerBg(mediaData.getThumb_img());
			setCollectionTvText();
			mSongNameTv.setText(Util.nullAsNil(mediaData.getName()));
			mDulationTv.setText(StrTime.getTime(duration));
			// Buffered progress is reset so the previous item's buffer doesn't show.
			mSeekBar.setSecondaryProgress(0);
			if(mediaData.getPlay_count() != 0){
                mPlayCountTv.setVisibility(View.VISIBLE);
                // Play counts are shown in units of 10,000. Integer division drops the last three
                // digits, and any nonzero count below 1000 is raised to 1, so the smallest shown
                // value is 0.1. Example: 123456 / 1000 = 123, and 123 / 10.0 = 12.3.
                int sum = mediaData.getPlay_count() / 1000;
                if(sum == 0){
                    sum = 1;
                }
                double result = sum / 10.0;
                mPlayCountTv.setText("播放数:" +result+ "万");
            }else{
                mPlayCountTv.setVisibility(View.GONE);
            }
			
		    // 是否正在下载
			MyHandlerThread.postToMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
				    boolean existedInLocal = DownLoadService.checkFileExist(mediaData, "", mIsFromKindergarten);
    				if(existedInLocal && DownloadDBHelper.getDownloadInfoByURL(mContext, MediaPlayerActivity.this.mediaData.getPath()) != null){
    				    if (mDownloadIb.getAnimation() != null) {
    					    mDownloadIb.clearAnimation();
                            mDownloadIb.setVisibility(View.GONE);
						}
    					mDownloadIv.setImageResource(R.drawable.media_downloaded);
    					mDownloadIv.setClickable(true);
    				}else if (MediaDownloadManager.getInstance().getDownloadingMap().containsKey(mediaData.getMedia_id())) {
                            // The rotate animation is created only once and then reused, so
                            // repeated refreshes restart the same animation. The icon can't be
                            // clicked while a download is in progress.
                            if (mDownloadIb.getAnimation() == null) {
                                Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                                rotate.setInterpolator(new LinearInterpolator());
                                mDownloadIb.setAnimation(rotate);
                            }
                            mDownloadIv.setClickable(false);
                            mDownloadIb.startAnimation(mDownloadIb.getAnimation());
                            mDownloadIb.setVisibility(View.VISIBLE);
                            mDownloadIv.setImageResource(R.drawable.media_no_download);
                    }else{
    				    if (mDownloadIb.getAnimation() != null) {
    				        mDownloadIb.clearAnimation();
                            mDownloadIb.setVisibility(View.GONE);
                        }
    					mDownloadIv.setImageResource(R.drawable.media_no_download);
    					mDownloadIv.setClickable(true);
    				}
				}
			}, 10L);
		}
	}
	
	/**
	 * Fills the sender card, labels, likes and comments of a media show item. Every label with an
	 * empty value is hidden instead of showing a bare prefix.
	 */
	private void updateRelativeUIByMediaData(ResultMediaInfoSingleInMediaShow.MediaShowDetail data) {
	    mAvatarRL.setVisibility(View.VISIBLE);
        if (!Util.isNullOrNil(data.getAvatar())) {
            ImageLoader.getInstance().displayImage(data.getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
        }
        mSenderTv.setText(Util.nullAsNil(data.getSender_name()));
        // 加载其他数据 标题 孩子姓名 学校 老师
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        if (Util.isNullOrNil(data.getTitle())) {
            mAvatarTitleTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("标题：" + Util.nullAsNil(data.getTitle()));
            // Only the label prefix is bold, and its length is taken from the same literal so the
            // span always matches.
            ss7.setSpan(b, 0, "标题：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAvatarTitleTv.setText(ss7);
        }
        
        if (Util.isNullOrNil(data.getChild_name())) {
            mAuthorTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("孩子姓名：" + Util.nullAsNil(data.getChild_name()));
            ss7.setSpan(b, 0, "孩子姓名：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAuthorTv.setText(ss7);
        }
        if (Util.isNullOrNil(data.getSchool_name())) {
            mSchoolTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("校园：" + Util.nullAsNil(data.getSchool_name()));
            ss7.setSpan(b, 0, "校园：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSchoolTv.setText(ss7);
        }
        if (Util.isNullOrNil(data.getTeacher())) {
            mTeacherTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("指导老师：" + Util.nullAsNil(data.getTeacher()));
            ss7.setSpan(b, 0, "指导老师：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTeacherTv.setText(ss7);
        }
        // The description comes from the mediaData field, not from data. That field must already
        // be set before this runs.
        if (Util.isNullOrNil(mediaData.getShort_desc())) {
            mAvatarDescTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("简介：" + Util.nullAsNil(mediaData.getShort_desc()));
            ss7.setSpan(b, 0, "简介：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAvatarDescTv.setText(ss7);
        }
        
        mBookLinkTv.setTag(data.getBook_link());
        // The link is stored as a tag in every case, but it is shown only for audio with a
        // non-empty link.
        if (!Util.isNullOrNil(data.getBook_link()) && mediaData.isAudio()) {
            mBookLinkTv.setVisibility(View.VISIBLE);
        } else {
            mBookLinkTv.setVisibility(View.GONE);
        }
        // 加载赞和评论
        mMediaShowLL.setVisibility(View.VISIBLE);
        // Server times are shifted by the local time zone offset before formatting, just as
        // comment times are below.
        mDateInfoTv.setText(Utilities.showDateInfo(data.getSend_time() + Utilities.getTimeZoneOffset()));
        // Both views carry the same list objects that are rendered here, so their click handlers
        // see the current likes and comments.
        mPraiseTv.setTag(R.id.tag_item, data.getUpvote_users());
        mPraiseTv.setTag(R.id.tag_item_1, data.getComment());
        mSubmitBtn.setTag(R.id.tag_item, data.getUpvote_users());
        mSubmitBtn.setTag(R.id.tag_item_1, data.getComment());
        mShareIv.setTag(Util.nullAsNil(data.getShare_url()));
        mShareUrl = Util.nullAsNil(data.getShare_url());
        mCommentCount = data.getComment_count();
        
        findViewById(R.id.media_player_line_tv).setVisibility(View.GONE);
        // The sender id is compared as a string with mUserId, so mUserId must not be null here.
        if(mUserId.equals("" + data.getSender())){
            findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.GONE);
        }
        updatePraiseAndCommentUIByData(data.getUpvote_users(), data.getComment(), mIsStretch);
    }
	
	/**
	 * Sets the like icon and the voter line, then rebuilds the comment rows. The whole block is
	 * hidden when both lists are empty.
	 */
	private void updatePraiseAndCommentUIByData(List<UpvoteUser> upvoteList, List<CommentInfo> commentList, boolean isStretch) {
	    // If either list is null, nothing is updated, including mUpvoteUserList, which keeps its
	    // previous value.
	    if (upvoteList == null || commentList == null) { // 数据为空，返回
            return;
        }
        // 赞信息的处理
        boolean isPraise = false;
        isPraise = isPraise(upvoteList);
        if (isPraise) {
            Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2_fill);
        } else {
            Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2);
        }
        if ((upvoteList == null || upvoteList.size() == 0) && (commentList == null || commentList.size() == 0)) {
            mPraiseAndCommentLL.setVisibility(View.GONE);
        } else {
            mPraiseAndCommentLL.setVisibility(View.VISIBLE);
            if (upvoteList == null || upvoteList.size() == 0) {
                mPraiseInfoTv.setVisibility(View.GONE);
            } else {
                mPraiseInfoTv.setText(showUpvoteNameInfo(upvoteList, false));
                mPraiseInfoTv.setVisibility(View.VISIBLE);
            }
        }
        mUpvoteUserList = upvoteList;
        // 评论信息的处理
        updateCommentUIByData(commentList, mIsStretch);
    }
	
	@SuppressWarnings("deprecation")
    private void updateCommentUIByData(List<CommentInfo> commentList, boolean isStretch){
	    if (commentList != null) {
                if (mIsStretch) {
                    mTipTv.setText("收回");
                } else {
                    mTipTv.setText("查看全部" + commentList.size() + "条评论");
                }
                // The full list is kept on the tip view even when only 4 rows are shown.
                mTipTv.setTag(commentList);
                if (commentList == null || commentList.size() == 0) {
                    mCommentLL.setVisibility(View.GONE);
                    mTipTv.setVisibility(View.GONE);
                } else {
                    mCommentLL.setVisibility(View.VISIBLE);
                    // Old rows are removed first so that repeated calls rebuild the list instead
                    // of appending duplicates.
                    mCommentLL.removeAllViews();
                    // Up to 4 comments are always shown in full. Above 4, the toggle tip appears
                    // and, when collapsed, only the first 4 rows are built.
                    if (commentList.size() <= 4) {
                        mTipTv.setVisibility(View.GONE);
                    } else {
                        mTipTv.setVisibility(View.VISIBLE);
                    }
                    int size = commentList.size();
                    if (size > 4 && !isStretch) {
                        size = 4;
                    }
                    for (int i = 0; i < size; i++) {
                        CommentInfo comment = commentList.get(i);
                        if (comment != null) {
                            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, null);
                            TextView nickName = (TextView) mView.findViewById(R.id.item_comment_info_nickname_tv);
                            TextView dateTv = (TextView) mView.findViewById(R.id.item_comment_info_date_tv);
                            TextView commentTv = (TextView) mView.findViewById(R.id.item_comment_info_content_tv);
                            TextView lineTv = (TextView) mView.findViewById(R.id.item_comment_info_tip_tv);
                            nickName.setText(Util.nullAsNil(comment.getNick_name()));
                            dateTv.setText(Utilities.formatTimeStamp3(comment.getAdd_time()
                                    + Utilities.getTimeZoneOffset()));
                            String content = Util.nullAsNil(comment.getContent());
                            int index = content.indexOf(":");
                            // A reply like "回复ab:hi" has its colon at index 4, so chars 2 to 4
                            // ("ab", the name after the 2-char prefix) get the blue span. A colon
                            // as the last char, or none at all, falls back to plain text with an
                            // empty 0..0 span.
                            if(content.startsWith("回复") && index != -1 && index != content.length()- 1){
                                MsgFaceUtils.handlerEmojiText(commentTv, content,
                                        MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(
                                                mContext.getResources().getColor(R.color.mediumblue)), 2 , index);
                            }else{
                                MsgFaceUtils.handlerEmojiText(commentTv, content,
                                        MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(
                                                mContext.getResources().getColor(R.color.mediumblue)), 0 , 0);
                            }
                            // The divider is hidden only on row size - 1. If that comment is null
                            // it is skipped, so the previous row keeps its divider.
                            if (i != size - 1) {
                                lineTv.setVisibility(View.VISIBLE);
                            } else {
                                lineTv.setVisibility(View.GONE);
                            }
                            mView.setTag(R.id.tag_item, comment);
                            mView.setOnClickListener(mCommentClickListener);
                            mCommentLL.addView(mView);
                        }
                    }
                }
            }	    
	}
	
	// 显示点赞的内容,当数据过长时
	private String showUpvoteNameInfo(List<UpvoteUser> upvoteUsers, boolean isShowAll) {
        String userInfo = "";
        if (upvoteUsers != null && upvoteUsers.size() != 0) {
            int size = upvoteUsers.size();
            // With more than 4 voters in short mode, at most the first 4 nicknames are listed, and
            // the count is the full list size. Example: 6 voters give "a, b, c, d  等6人". Voters
            // without a nickname still count toward N.
            if (size > 4 && !isShowAll) {
                for (int i = 0; i < 4; i++) {
                    UpvoteUser uu = upvoteUsers.get(i);
                    if (uu != null && !Util.isNullOrNil(uu.getNick_name())) {
                        userInfo += uu.getNick_name() + ", ";
                    }
                }
                // This strips the trailing ", ". If no voter had a nickname, the string stays
                // empty and only the suffix is shown.
                if (userInfo.length() >= 2) {
                    userInfo = userInfo.substring(0, userInfo.length() - 2);
                }
                userInfo += "  等" + size + "人";
            } else {
                for (int i = 0; i < size; i++) {
                    UpvoteUser uu = upvoteUsers.get(i);
                    if (uu != null && !Util.isNullOrNil(uu.getNick_name())) {
                        userInfo += uu.getNick_name() + ", ";
                    }
                }
                if (userInfo.length() >= 2) {
                    userInfo = userInfo.substring(0, userInfo.length() - 2);
                }
                if (isShowAll) {
                    userInfo += " 共" + size + "人点过赞";
                }
            }
        }
        return userInfo;
    }
	
	// 是否是赞
	private boolean isPraise(List<UpvoteUser> upvoteUsers) {
        boolean isPraise = false;
        if (upvoteUsers == null || upvoteUsers.size() == 0) {
            return isPraise;
        }
        for (int i = 0; i < upvoteUsers.size(); i++) {
            UpvoteUser uu = upvoteUsers.get(i);
            // The user id is compared as a string, and a null mUserId becomes "", so it never
            // matches a real id.
            if (uu != null && ("" + uu.getUser_id()).equals(Util.nullAsNil(mUserId))) {
                isPraise = true;
                break;
            }
        }
        return isPraise;
    }
}
