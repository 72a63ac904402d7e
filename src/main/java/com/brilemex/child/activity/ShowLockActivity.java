/*
 * Shows a translucent overlay asking the user to share a locked media item to unlock it.
 * getIntentValues reads the media list and position from the launching intent and picks artwork
 * and tip by the item's locked code. onClick builds share text, link and image for the tapped
 * target, and the listener set in initView handles success. On success it broadcasts the unlock
 * action that SearchMediaActivity reloads on, then opens the player or closes back to it.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class ShowLockActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Share link prefix; onClick appends the item's media id.
     */
    private static String mShareUrl = "http://school.example/mobile/school.php?m=default&c=extend&a=play&is_unlock_share=1&id=";

    /**
     * Index of the item to unlock in mMediaList; 0 when the extra is missing.
     */
    private int mPosition;

    private Context mContext;

    /**
     * When true, a successful unlock only closes this overlay instead of starting another player.
     */
    private boolean mIsFromMediaPlayerActivity;

    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;

    private ResultSchoolMediaInfo.Data mMediaItem;

    private int mParentTypeId;

    private ThirdPartyService mThirdPartyService;

    private boolean mIsFromKindergarten;

    private boolean mIsFromMediaShow;
    private LinearLayout show_lock_ll;


    private static final String TAG = "childedu.ShowLockActivity";

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_show_lock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base layout's background with translucent black and hides the header bar to
        // form an overlay.
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
        setHeaderAreaGone();

        mContext = this;

        getIntentValues();

        initView();
        addListener();

    }

    private void getIntentValues() {
        // Looked up here because the artwork chosen below is applied to this layout.
        show_lock_ll = (LinearLayout)findViewById(R.id.show_lock_ll);
        mPosition = getIntent().getIntExtra("key_is_play_pos", 0);
        mIsFromMediaShow = getIntent().getBooleanExtra("is_from_media_show", false);
        mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);
        mMediaList = (ArrayList<ResultSchoolMediaInfo.Data>) getIntent().getSerializableExtra(
                "item");
        // mMediaItem stays null when the list is missing or too short for mPosition, and onClick
        // then ignores every tap.
        if (mMediaList != null && mMediaList.size() > mPosition) {
            mMediaItem = mMediaList.get(mPosition);
            //根据分享获得不同的图片显示
            if(mMediaItem.getLocked()==3){
                show_lock_ll.setBackgroundResource(R.drawable.ic_share_unlock_b);
                findViewById(R.id.tip_tv_share).setVisibility(View.GONE);
                TextView tv = (TextView)findViewById(R.id.tip_share_tv);
                tv.setVisibility(View.VISIBLE);
                TextPaint tp = tv.getPaint();
                tp.setFakeBoldText(true);
            }else if(mMediaItem.getLocked()==1){
                show_lock_ll.setBackgroundResource(R.drawable.ic_share_unlocked_a);
                findViewById(R.id.tip_tv_share).setVisibility(View.VISIBLE);
                findViewById(R.id.tip_share_tv).setVisibility(View.GONE);
            }
        }
        mIsFromMediaPlayerActivity = getIntent().getBooleanExtra("is_from_media_player_activity", false);
    }

    private void initView() {
        mIsFromKindergarten = Util.isKindergarten(mContext);
        mThirdPartyService = new ThirdPartyService(mContext);
        // Only onSuccess acts; errors and cancellations leave the overlay open.
        mThirdPartyService.setmListener(new ShareListener() {

            @Override
            public void onSuccess() {
                // Limited to this app's package; SearchMediaActivity's receiver reloads its list
                // on this action.
                Intent intent = new Intent("childedu.action.ACTION_UNLOCK_MEDIA");
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);

                // Lets a caller that started this overlay for a result know the item is unlocked.
                setResult(Activity.RESULT_OK);

                if (!mIsFromMediaPlayerActivity) {
                    Utilities.showShortToast(mContext, "解锁成功，即将跳转到播放页面");
                    // Waits one second so the toast can be read, then stores list and position in
                    // MediaApplication, starts the player at mPosition and closes the overlay.
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
			    		MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, mPosition);

			    		Intent intent = new Intent(mContext, MediaPlayerActivity.class);
			    		intent.putExtra("key_is_play_pos", mPosition);
			    		intent.putExtra("key_is_play_new", true);
			    		intent.putExtra("school_links_type_ids", mMediaItem.getResource_type());
			    		intent.putExtra("is_from_learn_resource", false);
			    		startActivity(intent);
			    		finish();
                        }
                    }, 1000);
                } else {
                    Utilities.showShortToast(mContext, "解锁成功");
                    finish();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addListener() {
        findViewById(R.id.wechat_tv).setOnClickListener(this);
        findViewById(R.id.we_circle_tv).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String title;
        String content, url, img;
        if (mMediaItem == null) {
            return;
        }
        // The circle button and the share row both post to WEIXIN_CIRCLE; the chat button below
        // builds the same content for WEIXIN.
        if (v.getId() == R.id.we_circle_tv || v.getId() == R.id.ll_share) {
            title = "我在孩教圈观看\"" + mMediaItem.getName() + "\",赶快和孩子一起学习吧";
            content = mMediaItem.getShort_desc();
            url = mShareUrl + mMediaItem.getMedia_id();
            img = mMediaItem.getThumb_img();
            if (Util.isNullOrNil(title)) {
                title = getString(R.string.social_share_default_title);
            }
            // An empty description or thumbnail falls back to the default share message and image.
            if (Util.isNullOrNil(content)) {
                content = getString(R.string.social_share_default_message1);
            }
            if (Util.isNullOrNil(img)) {
                img = ThirdPartyHelper.getShareDefaultImgUrl(mContext);
            }
            mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE,
                    title,
                    content, url, img);
        } else if (v.getId() == R.id.wechat_tv) {
            title = "我在孩教圈观看\"" + mMediaItem.getName() + "\",赶快和孩子一起学习吧";
            content = mMediaItem.getShort_desc();
            url = mShareUrl + mMediaItem.getMedia_id();
            img = mMediaItem.getThumb_img();
            if (Util.isNullOrNil(title)) {
                title = getString(R.string.social_share_default_title);
            }
            if (Util.isNullOrNil(content)) {
                content = getString(R.string.social_share_default_message1);
            }
            if (Util.isNullOrNil(img)) {
                img = ThirdPartyHelper.getShareDefaultImgUrl(mContext);
            }
            mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, title,
                    content, url, img);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the share target closes the share loading dialog however the share ended.
        if (mThirdPartyService != null)
            mThirdPartyService.dismissShareLoadingDlg();
    }

    /**
     * 分享微信接口
     */
    public interface ShareListener {
        void onSuccess();

        void onError();

        void onCancel();
    }


}
