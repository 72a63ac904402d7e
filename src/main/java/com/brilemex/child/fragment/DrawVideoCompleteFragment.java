/*
 * Shows the result screen after a drawing-video recording. init reads the complete data, detail
 * data, total score and count from the fragment arguments, then picks a face icon from the average
 * score and shows the people count from the result. Five share targets act as a single-choice
 * selector: selectItem drives both the icon highlighting in changeUI and the platform chosen in
 * shareResourceUrl. The share button builds the link, title, text and image from the detail data,
 * with defaults for empty values, and the save button only finishes the activity.
 */
package com.brilemex.child.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class DrawVideoCompleteFragment extends BaseFragment implements View.OnClickListener {

	private ImageView completeIv;// 完成时的表情图标
	private TextView shitPeopleNumberTv;// 比你少的人数
	private LinearLayout friendLl;// 分享到朋友圈
	private ImageView friendIv;	
	private LinearLayout weChatLl;// 分享到微信
	private ImageView weChatIv;	
	private LinearLayout weboLl;// 分享到微博
	private ImageView weboIv;	
	private LinearLayout qqLl;// 分享到QQ
	private ImageView qqIv;	
	private LinearLayout spaceLl;// 分享到空间
	private ImageView spaceIv;	
	private LinearLayout saveLl;// 保存
	private LinearLayout shareLl;// 分享
	private LinearLayout containLl;// 表情背景父亲
	private ThirdPartyService mThirdPartyService; 
	
	/**
	 * Holds friendIv, weChatIv, weboIv, qqIv and spaceIv in that order, which must match the
	 * selectItem values in onClick, the icon arrays and the share switch.
	 */
	private ArrayList<ImageView> mList;
	private ResultDrawVideoCompleteData mResultDrawVideoCompleteData;
	private ResultDrawVideoDetails mResultDrawVideoDetails;
	private String msg_id;
	private String mShareUrl;
	private String mShareTitle;
	private String mShareContent;
	private String mShareImg;
	private int totalScore;// 总分
	private int size;// 一共多少张
	
	/**
	 * Index into mList and the two icon arrays; 0 selects the first target until the user taps
	 * another.
	 */
	private int selectItem = 0;
	/**
	 * selectIcon and disselectIcon run parallel to mList: entry i holds the highlighted icon and
	 * the gray icon for target i.
	 */
	private int[] selectIcon = new int[]{R.drawable.ic_friend_icon,R.drawable.ic_wechat_icon_select,R.drawable.ic_webo_icon_select,
			R.drawable.ic_qq_icon_select ,R.drawable.ic_zone_icon_select};
	private int[] disselectIcon = new int[]{R.drawable.ic_friend_icon_gray,R.drawable.ic_wechat_icon,R.drawable.ic_webo_icon,
			R.drawable.ic_qq_icon ,R.drawable.ic_zone_icon};
	
	
	public static DrawVideoCompleteFragment newInstance() {
		DrawVideoCompleteFragment fragment = new DrawVideoCompleteFragment();
		return fragment;
	}
	
	@Override
	public void init() {
		
		// The arguments must carry all four keys. total_score and size are unboxed from Integer,
		// so a missing one fails with a NullPointerException.
		mResultDrawVideoCompleteData = (ResultDrawVideoCompleteData)getArguments().get("key_draw_video_complete");
		mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("key_draw_video_detail_data");
		// msg_id is read once here and used later in the share link.
		msg_id = mResultDrawVideoDetails.getData().getMsg_id();
		totalScore = (Integer)getArguments().get("total_score");
		size = (Integer)getArguments().get("size");
		mList = new ArrayList<ImageView>();
		completeIv = (ImageView)mRootView.findViewById(R.id.complete_iv);
		shitPeopleNumberTv = (TextView)mRootView.findViewById(R.id.shit_people_number);
		friendLl = (LinearLayout)mRootView.findViewById(R.id.friend_ll);
		friendLl.setOnClickListener(this);
		friendIv = (ImageView)mRootView.findViewById(R.id.friend_iv);
		mList.add(friendIv);
		weChatLl = (LinearLayout)mRootView.findViewById(R.id.weChat_ll);
		weChatLl.setOnClickListener(this);
		weChatIv = (ImageView)mRootView.findViewById(R.id.weChat_iv);
		mList.add(weChatIv);
		weboLl = (LinearLayout)mRootView.findViewById(R.id.webo_ll);
		weboLl.setOnClickListener(this);
		weboIv = (ImageView)mRootView.findViewById(R.id.webo_iv);
		mList.add(weboIv);
		qqLl = (LinearLayout)mRootView.findViewById(R.id.qq_ll);
		qqLl.setOnClickListener(this);
		qqIv = (ImageView)mRootView.findViewById(R.id.qq_iv);
		mList.add(qqIv);
		spaceLl = (LinearLayout)mRootView.findViewById(R.id.space_ll);
		spaceLl.setOnClickListener(this);
		spaceIv = (ImageView)mRootView.findViewById(R.id.space_iv);
		mList.add(spaceIv);
		saveLl = (LinearLayout)mRootView.findViewById(R.id.save_ll);
		saveLl.setOnClickListener(this);
		shareLl = (LinearLayout)mRootView.findViewById(R.id.share_ll);
		shareLl.setOnClickListener(this);
		containLl = (LinearLayout)mRootView.findViewById(R.id.contain_ll);
		
		// The average uses integer division; for example, totalScore 250 and size 3 give 83, which
		// falls in the 80–100 band.
		updataUI(mResultDrawVideoCompleteData,totalScore/size);
		
		// Applies the initial highlight for selectItem 0.
		changeUI();
	}
	@Override
	public int getLayoutID() {
		
		return R.layout.draw_video_complete_fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping a target only changes the selection and redraws the icons; nothing is shared
		// until share_ll is tapped.
		if(v.getId() == R.id.friend_ll){
			selectItem = 0;
			changeUI();
			
		}else if(v.getId() == R.id.weChat_ll){
			selectItem = 1;
			changeUI();
			
		}else if(v.getId() == R.id.webo_ll){
			selectItem = 2;
			changeUI();
			
		}else if(v.getId() == R.id.qq_ll){
			selectItem = 3;
			changeUI();
			
		}else if(v.getId() == R.id.space_ll){
			selectItem = 4;
			changeUI();
			
		}else if(v.getId() == R.id.save_ll){
			mActivity.finish();
			
		}else if(v.getId() == R.id.share_ll){
			shareResourceUrl();
		}
		}
		/**
		 * The bands are 0–19, 20–39, 40–79 and 80–100. The lowest band sets its icon without
		 * calling startAnimation, and a score outside 0–100 leaves the icon unchanged. The cast
		 * requires the host activity to be DrawVideoRecordingActivity.
		 */
		private void updataUI(ResultDrawVideoCompleteData resultDrawVideoCompleteData,int score) {
			int shitPeopleCount = resultDrawVideoCompleteData.getData().getPeople();
			shitPeopleNumberTv.setText(String.valueOf(shitPeopleCount));
			if(score >= 0 && score < 20){
				completeIv.setImageResource(R.drawable.ic_very_shit_iv);
				
			}else if(score >= 20 && score < 40){
				completeIv.setImageResource(R.drawable.ic_shit_iv);
				((DrawVideoRecordingActivity)mActivity).startAnimation(false);
				
			}else if(score >= 40 && score < 80){
				completeIv.setImageResource(R.drawable.ic_normal_iv);
				((DrawVideoRecordingActivity)mActivity).startAnimation(false);
				
			}else if(score >= 80  && score <= 100) {
				completeIv.setImageResource(R.drawable.ic_good_iv);
				((DrawVideoRecordingActivity)mActivity).startAnimation(false);
			}
		}
		
		private void changeUI () {
			// Skips redrawing when init has not yet built the icon list.
			if(mList == null || mList.size() == 0){
				return;
			}
			for(int i = 0 ; i < mList.size() ; i++){
				if(i == selectItem){
					mList.get(i).setImageResource(selectIcon[i]);
				}else{
					mList.get(i).setImageResource(disselectIcon[i]);
				}
			}
		}
		/**
		 * 分享到所选平台
		 */
		private void shareResourceUrl() {
			if (mResultDrawVideoDetails == null) {			
				Utilities.showLongToast(mActivity, "暂时无法分享!");
			
			} else {
				// The share service is created on the first share and reused for later shares.
				if (mThirdPartyService == null) {
					mThirdPartyService = new ThirdPartyService(mActivity);
				}
				
				RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
				// uid comes from the member info saved in shared preferences and goes into the
				// link together with msg_id.
				String uid = memberInfo.uid;
				// 分享给小伙伴的地址
				mShareUrl = "http://shop.example/mobile/dubbing_show.php?id=" + msg_id + "&uid="+ uid+ "";
				
				
				String Title = mResultDrawVideoDetails.getData().getTitle();
				// A null or empty title, content or cover each falls back to a default string
				// resource or the default image URL.
				if (Util.isNullOrNil(Title))
				{
					Title = getString(R.string.social_share_default_title);
				}
				mShareTitle = Title;
				
				String Content = mResultDrawVideoDetails.getData().getContent();
				if (Util.isNullOrNil(Content)){
					Content = getString(R.string.social_share_default_message1);
				}
				mShareContent = Content;
				
				
				String ImageUrl = mResultDrawVideoDetails.getData().getCover();
				if (Util.isNullOrNil(ImageUrl)){
					ImageUrl = ThirdPartyHelper.getShareDefaultImgUrl(mActivity);
				}
				mShareImg = ImageUrl;
				
				// The case numbers follow the mList order, and a value outside 0–4 shares nothing.
				switch (selectItem) {
				case 0:
					mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;
				case 1:
					mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;
				case 2:
					mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;
				case 3:
					mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;
				case 4:
					mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;

				default:
					break;
				}
				
			}
		}
	@Override
	public void onPause() {
		super.onPause();
	}
}
