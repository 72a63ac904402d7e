/*
 * Shows a grid of share targets, builds the share text, title, link and image from intent extras
 * with fallbacks, and sends each tapped cell to ThirdPartyService. The list of cells and the click
 * mapping rest on the same test (kindergarten and a user type other than 1), so both must change
 * together. When the orientation extra is 0, the screen is locked to landscape and each platform
 * share also closes the full-screen player. UMShareAPI receives activity results and saved state,
 * and is released when the activity is destroyed.
 */
package com.brilemex.child.activity.alert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.FullScreenMediaPlayerActivity;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.umeng.social.tool.UMImageMark;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertShareActivity extends BaseActivity {
	private static final String TAG = "childedu.AlertShareActivity";
	private Context mContext;
	
	private String mShareContent;
	private String mShareTitle;
	private String mShareImg;
	private String mShareUrl;
	private int mMediaType;
	private int mUserType;
	
	private int mOrientation;
	
	/**
	 * Parallel arrays: the label and icon at each index belong together. This order fixes the grid
	 * positions used by the click switch below.
	 */
	private String        mNames[] = {"老师推荐", "微信", "微信朋友圈", "新浪微博","QQ", "QQ空间"};
	private int[]         mImages = new int[]{
										        R.drawable.teacher_introduce,
										        R.drawable.ic_login_weixin,
										        R.drawable.ic_login_weixin_quan,
										        R.drawable.ic_login_weibo,
										        R.drawable.ic_login_qq,
										        R.drawable.ic_login_qzone
	};
	
	private GridView mShareBoxGv;
	private ThirdPartyShare mThirdpartyShare;
	private ThirdPartyService mThirdPartyService;
	private ResultSchoolMediaInfo.Data data;
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginUtil.mobclickAgentEvent(this, "click_share");
		
		mContext = this;
		
		// The default of 1 keeps the normal orientation. Only an explicit 0 forces landscape and
		// lets finishFullScreenActivity act.
		mOrientation = getIntent().getIntExtra("share_media_orientation", 1);
		if(mOrientation == 0) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Sets the landscape flag inherited from BaseActivity.
			mIsLandscape = true;
		}
		
		setContentView(R.layout.activity_alert_share);
				
		mThirdpartyShare = new ThirdPartyShare(mContext);
		mThirdPartyService = new ThirdPartyService(mContext);
		// May be null. The success listener checks for this before starting playback.
		data = (ResultSchoolMediaInfo.Data) getIntent().getSerializableExtra("item");
		// On a successful share, the passed item becomes a one-entry playlist and the player opens
		// at it.
		mThirdPartyService.setmListener(new ShowLockActivity.ShareListener() {
			@Override
			public void onSuccess() {
			if (data != null) {
				// 将当前数据设为播放列表，从第0个开始播放
				ArrayList<ResultSchoolMediaInfo.Data> dataList = new ArrayList<ResultSchoolMediaInfo.Data>();
				dataList.add(data);

				// Playlist of exactly one entry, with playback starting at index 0, matching the
				// key_is_play_pos extra below.
				MediaApplication.getInstance(mContext).setMediaListAndPlayPos(dataList, 0);

				Intent intent = new Intent(mContext, MediaPlayerActivity.class);
				intent.putExtra("key_is_play_pos", 0);
				intent.putExtra("key_is_play_new", true);
				// 资源类型
				intent.putExtra("school_links_type_ids", data.getResource_type());
				// 是从那个页面跳转过来的
				intent.putExtra("is_from_learn_resource", false);
				// 跳到播放页面MediaPlayerActivity
				mContext.startActivity(intent);
			}
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCancel() {
			}
		});
		// Read once here and used again in the click listener, so the grid built now and the
		// position mapping used later agree.
		mUserType = Utilities.getUtypeInSchool(AlertShareActivity.this);
		
		mShareBoxGv = (GridView) findViewById(R.id.gv_alert_share);
		
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < mNames.length; i ++) {
			// Evaluated as (kindergarten && type != 1) || label differs from the teacher entry.
			// Every platform label always passes. The teacher entry passes only in the first case,
			// so the grid has 6 cells or 5.
			if(Util.isKindergarten(mContext) && mUserType != 1 || !mNames[i].equals("老师推荐")) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("image", mImages[i]);
			map.put("name", mNames[i]);
			arrayList.add(map);
			}
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, arrayList, R.layout.view_gridview_sharebox,
				new String[]{"image","name"},new int[]{R.id.ItemImage,R.id.ItemText});
		
		mShareBoxGv.setAdapter(adapter);
		
		//分享内容
		Intent i = getIntent();
		String ContentTmp = i.getStringExtra("ShareContent");
		String TitleTmp = i.getStringExtra("ShareTitle");
		String UrlTmp = i.getStringExtra("ShareUrl");
		String ImgTmp = i.getStringExtra("ShareImg");
		mMediaType = i.getIntExtra("media_type", 0);
		
		// For media shares, a missing title copies the content and missing content copies the
		// title. When both are missing, a generic sentence is built from the media type.
		if(mMediaType != 0) {
			if(!Util.isNullOrNil(ContentTmp) && Util.isNullOrNil(TitleTmp)) {
				TitleTmp = ContentTmp;
			} else if (Util.isNullOrNil(ContentTmp) && !Util.isNullOrNil(TitleTmp)) {
				ContentTmp = TitleTmp;
			} else if(Util.isNullOrNil(ContentTmp) && Util.isNullOrNil(TitleTmp)) {
				// Starts as the audio label, so a type other than 1 to 3 (e.g. 4) still gets the
				// audio wording.
				String typeStr = "音频";
				if(mMediaType == 1) {
					typeStr = "音频";
				} else if(mMediaType == 2) {
					typeStr = "视频";
				} else if(mMediaType == 3) {
					typeStr = "图片";
				}
				TitleTmp = "分享了一个" + typeStr + "，快看看吧";
				ContentTmp = TitleTmp;
			}
		} else {
			// Non-media shares fill content and title from string resources, each on its own.
			Log.e(TAG, "umeng share = ContentTmp=%s, TitleTmp=%s, UrlTmp=%s, ImgTmp=%s",ContentTmp,TitleTmp,UrlTmp,ImgTmp);
			if(Util.isNullOrNil(ContentTmp)) {
				ContentTmp = getString(R.string.social_share_default_message1);
			}
			if(Util.isNullOrNil(TitleTmp)) {
				TitleTmp = getString(R.string.social_share_default_title);
			}
		}
		
		// Link and image fall back to helper-provided defaults whenever they are null or empty,
		// whatever the media type.
		if(Util.isNullOrNil(UrlTmp)) {
			UrlTmp = ThirdPartyHelper.getShareDownloadUrl(this);
		}
		
		if(Util.isNullOrNil(ImgTmp)) {
			ImgTmp = ThirdPartyHelper.getShareDefaultImgUrl(this);
		}
		
		// Html.fromHtml turns markup into plain text. Content made only of tags ends up empty here
		// and then takes the title.
		mShareContent = Html.fromHtml(ContentTmp).toString();
		mShareTitle = Html.fromHtml(TitleTmp).toString();

		if (Util.isNullOrNil(mShareContent)) {
			mShareContent = mShareTitle;
		}

		mShareUrl = UrlTmp;
		mShareImg = ImgTmp;
		
		Log.e(TAG, mShareContent + "|" + mShareTitle + "|" + mShareUrl + "|" + mShareImg);

		mShareBoxGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same test as when the grid was built. With the teacher cell present, every
				// platform sits one position later than in the else branch, e.g. WeChat is 1 here
				// but 0 there.
				if (Util.isKindergarten(mContext) && mUserType!=1) {
					switch (position) {
					case 0:
						// The teacher entry does not call finishFullScreenActivity, so the
						// full-screen player stays open.
						mThirdPartyService.teacherRecommend( mShareTitle, mShareContent, mShareUrl, mShareImg);
					break;
					case 1:
						// Media type 3 shares only the image URL. Title, content and link are not
						// sent.
						if(mMediaType == 3) {
							mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN, mShareImg);
						} else {
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle, mShareContent, mShareUrl, mShareImg);
						}
						finishFullScreenActivity();
						break;
					case 2:
						if(mMediaType == 3) {
							mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareImg);
						} else {
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle, mShareContent, mShareUrl, mShareImg);
						}
						finishFullScreenActivity();
						break;
					case 3:
						if(mMediaType == 3) {
							mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.SINA, mShareImg);
						} else {
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle, mShareContent, mShareUrl, mShareImg);
						}
						finishFullScreenActivity();
						break;
					case 4:
						if(mMediaType == 3) {
							mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QQ, mShareImg);
						} else {
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle, mShareContent, mShareUrl, mShareImg);
						}
						finishFullScreenActivity();
						break;
					case 5:
						if(mMediaType == 3) {
							mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QZONE, mShareImg);
						} else {
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle, mShareContent, mShareUrl, mShareImg);
						}
						finishFullScreenActivity();
						break;
					}
				} else {
				// Five-cell layout: positions 0 to 4 map to the five platforms in mNames order.
				switch (position) {
				case 0:
					if(mMediaType == 3) {
						mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN, mShareImg);
					} else {
						mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle, mShareContent, mShareUrl, mShareImg);
					}
					break;
				case 1:
					if(mMediaType == 3) {
						mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareImg);
					} else {
						mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle, mShareContent, mShareUrl, mShareImg);
					}
					break;
				case 2:
					if(mMediaType == 3) {
						mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.SINA, mShareImg);
					} else {
						mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle, mShareContent, mShareUrl, mShareImg);
					}
					break;
				case 3:
					if(mMediaType == 3) {
						mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QQ, mShareImg);
					} else {
						mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle, mShareContent, mShareUrl, mShareImg);
					}
					break;
				case 4:
					if(mMediaType == 3) {
						mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QZONE, mShareImg);
					} else {
						mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle, mShareContent, mShareUrl, mShareImg);
					}
					break;
				}
				// Runs after any position in this branch, including one that matched no case.
				finishFullScreenActivity();
				}
			}
		});
		
		findViewById(R.id.btn_alert_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancel(v);
			}
		});
		dialog = new LoadingDialog(this);
		
	}



	/**
	 * Builds a watermark anchored at the bottom-right from the default watermark drawable.
	 */
	private void initMedia() {
		UMImageMark mark = new UMImageMark(); // 新建一个水印对象
		mark.setGravity(Gravity.RIGHT | Gravity.BOTTOM); // 将该水印放置到右下角
		Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.umsocial_defaultwatermark);
		mark.setMarkBitmap(baseBitmap); // 设置水印图
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Null check guards against a resume before the service was created. Dismissing here hides
		// the share loading dialog when the user comes back from a platform app.
		if (mThirdPartyService != null) {
			mThirdPartyService.dismissShareLoadingDlg();
		}
	}
	
	/**
	 * Only acts in landscape mode. Clearing the static reference makes later calls do nothing
	 * until a new player instance registers.
	 */
	private void finishFullScreenActivity() {
		if(mOrientation == 0 && FullScreenMediaPlayerActivity.mInstance != null) {
			FullScreenMediaPlayerActivity.mInstance.finish();
			FullScreenMediaPlayerActivity.mInstance = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passed on for every result, even with null data. The single sign-on handler and the exit
		// animation run only when data is present.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		
		if(data != null) {
		mThirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
		this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		Log.v(TAG, "mThirdPartyShare");
		}
	}
	
	/**
	 * Closes the sheet with the same slide animation used after a sign-on result.
	 */
	private void doCancel(View view) {
		this.finish();
		this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/***分享组件***/
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}

	
	@Override
	protected void onDestroy() {
		
		// Releases the share SDK before the base class tears the activity down.
		UMShareAPI.get(this).release();

		super.onDestroy();
		
	}
}
