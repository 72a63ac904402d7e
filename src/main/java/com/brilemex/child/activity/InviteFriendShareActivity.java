/*
 * Shows a share sheet over a dimmed background, with six tappable rows that each pair a layout
 * with an icon, plus a cancel text. onCreate creates the icon list before the views are looked up,
 * because initView appends to it, and then reads the image link from the launching intent. Tapping
 * one of the five platform rows stores its index in selectItem and calls shareInviteImage. That
 * method maps the index to a Umeng SHARE_MEDIA target and hands the image URL to a
 * ThirdPartyService created on first use. Cancel, or any activity result, closes the screen.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 分享
 */
public class InviteFriendShareActivity extends NewBaseActivity implements View.OnClickListener {
	private LinearLayout refreshLl,friendLl,weChatLl,weboLl,qqLl,spaceLl;
	private ImageView refreshIv,friendIv,weChatIv,weboIv,qqIv,spaceIv;
	private TextView cancelTv;
	/**
	 * Index of the tapped row, in the same order as mList and selectIcon: 0 refresh, 1 WeChat
	 * circle, 2 WeChat, 3 Weibo, 4 QQ, 5 Qzone. shareInviteImage reads it, so onClick sets it
	 * before each call.
	 */
	private int selectItem = 0;
	private String mImageUrl;
	private ArrayList<ImageView> mList;
	private ThirdPartyService mThirdPartyService;
	
	/**
	 * Indexed like mList; setColorImage gives every row its icon from this array at startup.
	 */
	private int selectIcon[] = new int[]{R.drawable.ic_web_refresh, R.drawable.ic_friend_icon , R.drawable.ic_wechat_icon_select, 
			R.drawable.ic_webo_icon_select, R.drawable.ic_qq_icon_select, R.drawable.ic_zone_icon_select};
	private int disselectIcon[] = new int[]{R.drawable.ic_friend_icon_gray, R.drawable.ic_wechat_icon,
			R.drawable.ic_webo_icon , R.drawable.ic_qq_icon, R.drawable.ic_zone_icon};

	@Override
	protected int getContainerLayout() {
		return R.layout.invitefriendshareactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ARGB value 0x50000000 is black at alpha 0x50 (80 of 255), which dims the screen
		// behind the sheet.
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(0x50000000);
		setHeaderAreaGone();
		// init must run before initView, since initView adds each icon to mList.
		init();
		initView();
		getIntentValue();
	}
	
	private void getIntentValue() {
		// This link may be null or empty; shareInviteImage then falls back to a default image URL.
		mImageUrl = getIntent().getStringExtra("invite_friend_image_link");
	}

	private void initView(){
		refreshLl = (LinearLayout) findViewById(R.id.refresh_ll);
		refreshLl.setOnClickListener(this);
		refreshIv = (ImageView) findViewById(R.id.refresh_iv);
		// The order of these add calls fixes each icon's index, which must match the order of
		// selectIcon.
		mList.add(refreshIv);
		friendLl = (LinearLayout) findViewById(R.id.friend_ll);
		friendLl.setOnClickListener(this);
		friendIv = (ImageView) findViewById(R.id.friend_iv);
		mList.add(friendIv);
		weChatLl = (LinearLayout) findViewById(R.id.weChat_ll);
		weChatLl.setOnClickListener(this);
		weChatIv = (ImageView) findViewById(R.id.weChat_iv);
		mList.add(weChatIv);
		weboLl = (LinearLayout) findViewById(R.id.webo_ll);
		weboLl.setOnClickListener(this);
		weboIv = (ImageView) findViewById(R.id.webo_iv);
		mList.add(weboIv);
		qqLl = (LinearLayout) findViewById(R.id.qq_ll);
		qqLl.setOnClickListener(this);
		qqIv = (ImageView) findViewById(R.id.qq_iv);
		mList.add(qqIv);
		spaceLl = (LinearLayout) findViewById(R.id.space_ll);
		spaceLl.setOnClickListener(this);
		spaceIv = (ImageView) findViewById(R.id.space_iv);
		mList.add(spaceIv);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		cancelTv.setOnClickListener(this);
		setColorImage();
	}
	
	private void init(){
		mList = new ArrayList<ImageView>();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result closes the sheet, whatever its request or result code.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh_ll){
			// The refresh row only records index 0 and shares nothing; shareInviteImage's default
			// case would ignore index 0 as well.
			selectItem = 0;
		}else if(v.getId() == R.id.friend_ll){
			selectItem = 1;
			shareInviteImage(mImageUrl);
		}else if(v.getId() == R.id.weChat_ll){
			selectItem = 2;
			shareInviteImage(mImageUrl);
		}else if(v.getId() == R.id.webo_ll){
			selectItem = 3;
			shareInviteImage(mImageUrl);
		}else if(v.getId() == R.id.qq_ll){
			selectItem = 4;
			shareInviteImage(mImageUrl);
		}else if(v.getId() == R.id.space_ll){
			selectItem = 5;
			shareInviteImage(mImageUrl);
		}else if(v.getId() == R.id.cancel_tv){
			finish();
		}
	}
	
	private void changeUI(){
		if(mList == null || mList.size()==0) return;
		for(int i=0; i<mList.size(); i++) {
			if(i == selectItem){
				mList.get(i).setImageResource(selectIcon[i]);
			}else{
				mList.get(i).setImageResource(disselectIcon[i]);
			}
		}
	}
	
	private void setColorImage(){
		if(mList == null || mList.size()==0) return;
		for(int i=0; i<mList.size(); i++) {
			mList.get(i).setImageResource(selectIcon[i]);
		}
	}
	private void shareInviteImage(String url){
        // A null or empty link is replaced by ThirdPartyHelper's default share image URL.
        if(url == null || url.length()<=0){
            url = ThirdPartyHelper.getShareDefaultImgUrl(this);
        }
		// The service is created on the first share and reused for later taps while the activity
		// lives.
		if(mThirdPartyService == null){
			mThirdPartyService =new ThirdPartyService(this);
		}
	    // Cases 1 to 5 follow the onClick indices; index 0 or any other value falls to default and
	    // nothing is shared.
	    switch (selectItem) {
        case 1: //朋友圈
            mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, url);
            break;
        case 2: //微信
            mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN, url);
            break;
        case 3: //微博
            mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.SINA, url);
            break;
        case 4: //QQ
            mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QQ, url);
            break;
        case 5: //qq空间
            mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QZONE, url);
            break;

        default:
            break;
        }
	}
}
