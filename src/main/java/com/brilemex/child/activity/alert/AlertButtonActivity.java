/*
 * Shows a small choice panel whose buttons, text line, share box and emoji grid are set up from
 * the int "module_code" extra, then reports the user's pick to the caller through setResult or by
 * opening another screen. For the photo prompt, it launches a camera, album or crop screen for a
 * result. onActivityResult then repackages the returned paths, together with the stored mPosition,
 * into its own result and finishes, so the caller sees a single round trip. imgPath is saved under
 * the "camera" key in onSaveInstanceState and read back in onCreate, so a camera path survives the
 * activity being recreated. A module code with no matching case sets up no buttons at all.
 */
package com.brilemex.child.activity.alert;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilemex.child.AppConfig;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.CameraActivity;
import com.brilemex.child.activity.LocalVideoListActivity;
import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ConstantModel;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.videorecorder.FFmpegRecorderActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every prompt reuses the same seven buttons. Each case in showContent decides which of them are
 * visible, what they say and what tapping them does.
 */
public class AlertButtonActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult compares against. The album screen opened by
	 * jump2AlbumActivity uses the literal 3 rather than ALBUM.
	 */
	public static final int ALBUM = 1111;
	public static final int CAMERA = 2;
	public static final int CROP = 3333;
	private static final String TAG="childedu.AlertButtonActivity";
	/**
	 * Video capture or pick results arrive with this code. On RESULT_OK this activity also returns
	 * RESULT_OK; on cancel it just finishes.
	 */
	private static final int REQUEST_CODE_UPLOAD_VIDEO = 6666;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btnShareUnlock;
	private LinearLayout mShareboxLL;
	private RegBusiness mRegBusiness;
	private Context mContext;
	private ThirdPartyService mThirdPartyService;
	private LinearLayout mLinearLayout;
	private TextView mText1Tv;
	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_button);
		mContext = this;
		btn1 = (Button) findViewById(R.id.btn_alert_button_1);
		btn2 = (Button) findViewById(R.id.btn_alert_button_2);
		btn3 = (Button) findViewById(R.id.btn_alert_button_3);
		btn4 = (Button) findViewById(R.id.btn_alert_button_4);
		btnShareUnlock = (Button) findViewById(R.id.btn_alert_button_share_unlock);
		btn5 = (Button) findViewById(R.id.btn_alert_button_5);
		btn6 = (Button) findViewById(R.id.btn_alert_button_6);
		mLinearLayout = (LinearLayout) findViewById(R.id.layout_alert_button);
		mText1Tv = (TextView) findViewById(R.id.tv_alert_button_1);
		mShareboxLL = (LinearLayout) findViewById(R.id.layout_reginfo_sharebox1);
		mImageView = (ImageView) findViewById(R.id.img_alert_button);

		// The screen is configured from the launching Intent on every creation. The saved camera
		// path is restored only when the activity is being recreated.
		showContent(getIntent());
	if(savedInstanceState!=null){
		// Restores the path written by setImageUri before recreation, so the request-code-4
		// branches of onActivityResult can still return it.
		imgPath =savedInstanceState.getString("camera");
		Log.e(TAG, "__________imgpath:"+imgPath);
	}
	}

	
	
	
	// 根据传递过来的module_code初始化不同类型的提示框
	private void showContent(Intent intent) {
		// A missing extra yields 0, which matches no case, so nothing is configured.
		int module_code = intent.getIntExtra("module_code", 0);
		switch (module_code) {
		case 2: {
			initGenderButtons();
			break;
		}
		case 10: {
			initChildGenderButtons();
			break;
		}
		case 26: {
			initOthersButtons(intent);
			break;
		}
		case 3: {
			intent.getBooleanExtra("avatar", false);
			// These values are only passed through to AlbumActivity. mPosition is stored in a
			// field rather than a local so that onActivityResult can echo it back later.
			final int currentCount = intent.getIntExtra("count", 0);
			final int maxCount = intent.getIntExtra("max_count", 0);
			final boolean isChangeBgImage = intent.getBooleanExtra("is_change_background_image",false);
			final boolean isEditAvatar = intent.getBooleanExtra("is_edit_avatar",false);//编辑的是不是头像
			mPosition = intent.getIntExtra("position", 0);
				// 警示框第一项popup_from_camera
				btn1.setText(R.string.pick_from_camera);
				btn1.setVisibility(Button.VISIBLE);
				// 警示框第二项pick_from_gallery
				btn2.setText(R.string.pick_from_gallery);
				btn2.setVisibility(Button.VISIBLE);
				// 警示框第三项cancel
				btn3.setText(R.string.cancel);
				btn3.setVisibility(Button.VISIBLE);
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The flag lives in account-scoped preferences. Until the user accepts the
						// dialog once, every tap shows it; accepting stores true, so later taps
						// open the camera directly. Declining only shows a toast and leaves this
						// prompt open.
						boolean isCameraPermissionAllow = Utilities.getBooleanFromAccountSharedPreferences(mContext,"preference_camera_permission_is_allow");
						if(!isCameraPermissionAllow){
							UIUtil.showQueryDialog(mContext, R.string.camera_permission_tip, new ButtonListener() {
								
								@Override
								public void onPositive() {
									Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_camera_permission_is_allow", true);
									// The CAMERA request code routes the captured path and
									// orientation to the CAMERA branch of onActivityResult.
									Util.go2ActivityForResult(AlertButtonActivity.this, CameraActivity.class, null, CAMERA, true);
								}
								
								@Override
								public void onNegative() {
									Utilities.showShortToast(mContext,R.string.cancel);
								}
							});
							
						}else{
							Util.go2ActivityForResult(AlertButtonActivity.this, CameraActivity.class, null, CAMERA, true);
						}
					}
				});
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Same one-time consent pattern as the camera button, stored under its own
						// preference key.
						boolean isGalleryPermissionAllow = Utilities.getBooleanFromAccountSharedPreferences(mContext,"preference_gallery_permission_is_allow");
						if(!isGalleryPermissionAllow){
							UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {

								@Override
								public void onPositive() {
									Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
									Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
									jump2AlbumActivity(currentCount, maxCount, isChangeBgImage, isEditAvatar);
								}

								@Override
								public void onNegative() {
									Utilities.showShortToast(mContext,R.string.cancel);
								}
							});
						}else{
							jump2AlbumActivity(currentCount, maxCount, isChangeBgImage, isEditAvatar);
						}
						
						
						
					}
					
				});
				btn3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			break;
		}
		// Confirm opens the share screen and finishes this one without setting a result.
		case 8: {
			mShareboxLL.setVisibility(View.VISIBLE);

			btn1.setVisibility(Button.VISIBLE);
			btn1.setText(R.string.confirm);
			btn1.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AlertButtonActivity.this,AlertShareActivity.class);
					startActivity(i);
					finish();
				}
			});
			// 警示框第三项cancel
			btn2.setVisibility(Button.VISIBLE);
			btn2.setText(R.string.cancel);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 29: {

			// This is the same Intent as the parameter, because onCreate passes getIntent() into
			// showContent.
			boolean isCollectied = getIntent().getBooleanExtra("collection",false);
			initPicViewPager(isCollectied);
			break;
		}
		case 35: {
			btn1.setVisibility(Button.VISIBLE);
			btn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm returns RESULT_OK with an empty Intent. Cancel finishes without
					// calling setResult, so the caller receives RESULT_CANCELED and can tell the
					// two apart.
					setResult(RESULT_OK, new Intent());
					finish();
				}
			});
			// 警示框第三项cancel
			btn2.setVisibility(Button.VISIBLE);
			btn1.setText(R.string.confirm);
			btn2.setText(R.string.cancel);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 55: {
			// Same confirm/cancel pattern as case 35, plus a fixed question shown in the text
			// line.
			mText1Tv.setVisibility(View.VISIBLE);
			mText1Tv.setText("是否要退出孩教圈？");
	
			btn1.setVisibility(Button.VISIBLE);
			btn1.setText(R.string.confirm);
			btn1.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			});
			
			// 警示框第三项cancel
			btn2.setVisibility(Button.VISIBLE);
			btn2.setText(R.string.cancel);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 62: {
			mText1Tv.setVisibility(View.VISIBLE);
			mText1Tv.setText("是否要退出此论坛？");
			
			btn1.setVisibility(Button.VISIBLE);
			btn1.setText(R.string.confirm);
			btn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			});
			// 警示框第三项cancel
			btn2.setVisibility(Button.VISIBLE);
			btn2.setText(R.string.cancel);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 73: {
			btn1.setText(R.string.open_vip);
			btn4.setText(R.string.cancel);
			btn1.setVisibility(Button.VISIBLE);
			btn4.setVisibility(Button.VISIBLE);
			
			btn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the VIP packages page in the app's web view and closes the prompt.
					String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=packages";
					UIUtil.openWebView(mContext, "", link);
					finish();
				}
			});
			
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 85: {
			// Every button in this case depends on the media item passed as "item". If it is
			// missing, none of the buttons is set up here.
			ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) getIntent().getSerializableExtra("item");
			if(item != null){
				btn1.setText(R.string.open_vip);
				btnShareUnlock.setText("分享解锁");
				
				// Price labels use the VIP price only when the user is a member, extra payment is
				// required and that price is non-zero. Otherwise they show the regular price.
				if (item != null && item.getIs_vip_member() == 1 && item.getIs_need_pay_extra() == 1 && item.getVip_media_price() != 0) {
					btn2.setText("购买单个音视频（VIP优惠价￥" + item.getVip_media_price() + "）");
				}else if(item != null){
					btn2.setText("购买单个音视频（￥" + item.getSingle_price() + "）");
					btn2.setVisibility(Button.GONE);
				}
				
				if (item != null && item.getIs_vip_member() == 1 && item.getIs_need_pay_extra() == 1 && item.getVip_series_price() != 0) {
					btn3.setText("购买这个系列（VIP优惠价￥" + item.getVip_series_price() + "）");
				}else if(item != null){
					btn3.setText("购买这个系列（￥" + item.getSeries_price() + "）");
					btn3.setVisibility(Button.GONE);
				}
				
				btn4.setText(R.string.cancel);
				
				if(module_code==86){
					btn2.setVisibility(Button.GONE); //购买单个音视频
				}else{
					btn2.setVisibility(Button.GONE);
				}
				// The series button becomes visible only when extra payment is required, and the
				// series_id check further down hides it again when series_id is 0. Example:
				// is_need_pay_extra 1 with series_id 0 leaves it hidden.
				if (item.getIs_need_pay_extra() == 1) {
					btn3.setVisibility(Button.VISIBLE);
		        }
				// The share-to-unlock button appears only when share_watch is exactly 1.
				if(item.getShare_watch() == 1){
					btnShareUnlock.setVisibility(Button.VISIBLE);
				}else{
					btnShareUnlock.setVisibility(Button.GONE);
				}
				btn4.setVisibility(Button.VISIBLE);
				
				Log.v(TAG, "is_vip_res = "  + item.getIs_vip_res() + "; " +
						"is_vip_member = "  + item.getIs_vip_member() + "; " +
						"is_need_pay_extra = " + item.getIs_need_pay_extra() + "; " +
						"is_already_pay_single = " + item.getIs_already_pay_single() + "; " +
						"is_already_pay_serial = " + item.getIs_already_pay_series());
				
				// The VIP button shows when judgeMediaCanPlay returns 2, and the next check forces
				// it visible for any non-member. Example: a member for whom judgeMediaCanPlay
				// returns 0 does not see it.
				if(Utilities.judgeMediaCanPlay(item) == 2){
					btn1.setVisibility(Button.VISIBLE);
				}else{
					btn1.setVisibility(Button.GONE);
				}
				
				if (item.getIs_vip_member() != 1) {
					btn1.setVisibility(Button.VISIBLE); //开通VIP
				}
				if (item.getSeries_id()==0)
					btn3.setVisibility(Button.GONE);
				btnShareUnlock.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The share link is the media prefix followed by the media id. Null text
						// fields are turned into nil values by nullAsNil before being passed on.
						String mShareUrl = ConstantCode.SHARE_MEDIA_PREFIX + item.getMedia_id();
						Intent intent = new Intent(AlertButtonActivity.this, AlertShareActivity.class);
						intent.putExtra("ShareContent", com.brilemex.child.sdk.Util.nullAsNil(item.getShort_desc()));
						intent.putExtra("ShareTitle", com.brilemex.child.sdk.Util.nullAsNil(item.getName()));
						intent.putExtra("ShareImg", com.brilemex.child.sdk.Util.nullAsNil(item.getThumb_img()));
						intent.putExtra("ShareUrl", mShareUrl);
						// media_type is 1 for audio and 2 for anything else. The whole item is
						// forwarded with it so the share screen can act on it.
						int type = 2;
						if (item.isAudio())
							type = 1;
						intent.putExtra("media_type",type);
						intent.putExtra("item", item);
						AlertButtonActivity.this.startActivity(intent);
						AlertButtonActivity.this.finish();
					}
				});
				btn1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=packages";
						UIUtil.openWebView(mContext, "", link);
						finish();
					}
				});
				
				btn2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens an order page for the single media, keyed by media_id.
						String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=medias_order&media_id=" + item.getMedia_id();
						UIUtil.openWebView(mContext, "", link);
						finish();
					}
				});
				
				btn3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens an order page for the whole series, keyed by series_id.
						String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=medias_order&series_id=" + item.getSeries_id();
						UIUtil.openWebView(mContext, "", link);
						finish();
					}
				});
				
				btn4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			break;
		}
		case 86: {
			// Series-level variant of case 85, driven by a MediaTypeInfo item instead of a single
			// media.
			ResultSchoolTypeInfoWithMedias.MediaTypeInfo item = (ResultSchoolTypeInfoWithMedias.MediaTypeInfo) getIntent().getSerializableExtra("item");
			
			if(item != null){
				btn1.setText("开通VIP");
				// The VIP series price is used only for members who must pay extra and whose VIP
				// price is non-zero. Otherwise the regular series price is shown.
				if(item.getIs_vip_member() == 1 && item.getIs_need_pay_extra() == 1 && item != null && item.getVip_series_price() != 0){
					btn2.setText("购买这个系列（VIP优惠价￥" + item.getVip_series_price() + "）");
				}else{
					btn2.setText("购买这个系列（￥" + item.getSeries_price() + "）");
				}
				btn3.setText(R.string.cancel);
				btn1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=packages";
						UIUtil.openWebView(mContext, "", link);
						finish();
					}
				});
				
				btn2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String link = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=medias_order&series_id=" + item.getSeries_id();
						UIUtil.openWebView(mContext, "", link);
						finish();
					}
				});
				
				btn3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				// The buy button shows only when extra payment is needed, and the VIP button only
				// when it is not. Non-members always see the VIP button. Example: a member with
				// is_need_pay_extra 1 sees only buy and cancel.
				if(item.getIs_need_pay_extra() == 0){
					btn1.setVisibility(Button.VISIBLE);
					btn2.setVisibility(Button.GONE);
				}else{
					btn1.setVisibility(Button.GONE);
					btn2.setVisibility(Button.VISIBLE);
				}
				
				if (item.getIs_vip_member() != 1){
					btn1.setVisibility(Button.VISIBLE);
				}
				
				btn3.setVisibility(Button.VISIBLE);
			}
			
			break;
		}
		case 84: {
			// These extras are read once and forwarded unchanged to whichever video screen the
			// user picks.
			final int videoShowFlag = intent.getIntExtra("video_show_flag",0);
			final Serializable mTabMediaShowCodes = intent.getSerializableExtra("item_list");
			final Serializable mTabCodes = intent.getSerializableExtra("key_class_list");
			final int msgType = intent.getIntExtra("msg_type",0);
			btn1.setText(R.string.pick_from_video);
			btn1.setVisibility(Button.VISIBLE);
			btn2.setText(R.string.pick_from_local_video);
			btn2.setVisibility(Button.VISIBLE);
			btn3.setText(R.string.cancel);
			btn3.setVisibility(Button.VISIBLE);
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FFmpegRecorderActivity.class);
					intent.putExtra("video_show_flag", videoShowFlag);
					// The list extras are copied only when present, so the target screen can tell
					// a missing list from an empty one.
					if(mTabMediaShowCodes !=null)
						intent.putExtra("item_list", mTabMediaShowCodes);
					if(mTabCodes !=null)
						intent.putExtra("key_class_list", mTabCodes);
					intent.putExtra("msg_type", msgType);
					// Only the recorder gets a time limit. It defaults to 20000 when the caller
					// did not send max_time.
					intent.putExtra("max_time", getIntent().getIntExtra("max_time", 20000));
					startActivityForResult(intent, REQUEST_CODE_UPLOAD_VIDEO);
					// With flag 3 this activity finishes right after launching the recorder, so
					// its result is not handled here.
					if(videoShowFlag==3){
						finish();
					}
				}
			});

			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mContext, LocalVideoListActivity.class);
					intent.putExtra("video_show_flag", videoShowFlag);
					if(mTabMediaShowCodes !=null)
						intent.putExtra("item_list", mTabMediaShowCodes);
					if(mTabCodes !=null)
						intent.putExtra("key_class_list", mTabCodes);
					intent.putExtra("msg_type", msgType);
					// Same request code as the recorder, so both video sources share the
					// upload-result handling in onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_UPLOAD_VIDEO);
					if(videoShowFlag==3){
						finish();
					}
			}
			});
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		case 25: {
			// Emoji picker: the grid is filled by getGridViewAdapter.
			GridView gv = (GridView) findViewById(R.id.gridview_alert_button);
			gv.setVisibility(View.VISIBLE);
			gv.setAdapter(getGridViewAdapter());
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					 // 得到表情的代码
					 String phiz = ConstantModel.FACE_RES_CODE[position];
					 Log.e("js671", "phiz:"+phiz);
					 Intent i = new Intent();
					 i.putExtra("phiz", phiz);
					 setResult(RESULT_OK, i);
					 finish();
				}
			});
			break;
		}
		case 67 : {

			// The child number is kept only so that confirming can return it to the caller as
			// "childnum".
			int Childnum = intent.getIntExtra("childnum",0);

			// 删除提示语
			mText1Tv.setVisibility(View.VISIBLE);
			mText1Tv.setText("是否要删除此孩子信息？");

			// 警示框第一项确定
			btn1.setVisibility(Button.VISIBLE);
			btn1.setText(R.string.confirm);
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("childnum",Childnum);
					setResult(RESULT_OK, i);
					finish();
				}
			});

			// 警示框第三项cancel
			btn2.setVisibility(Button.VISIBLE);
			btn2.setText(R.string.cancel);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		}
		}
	}

	/**
	 * Opens the multi-picture album with the counts, flags and stored position. Its result comes
	 * back under request code 3 and is handled by the requestCode == 3 branch of onActivityResult.
	 */
	private void jump2AlbumActivity(int currentCount, int maxCount, boolean isChangeBgImage, boolean isEditAvatar){
		Intent i = new Intent(AlertButtonActivity.this, AlbumActivity.class);
		i.putExtra("module_code", 3);
		i.putExtra("count", currentCount);
		i.putExtra("max_count", maxCount);
		i.putExtra("is_change_background_image", isChangeBgImage);
		i.putExtra("is_edit_avatar", isEditAvatar);
		i.putExtra("position", mPosition);
		startActivityForResult(i, 3);
	}

	/**
	 * Builds one map per drawable id under the key "image". SimpleAdapter binds that key to
	 * R.id.image in the view_phiz item layout. The method also paints the grid white as a side
	 * effect.
	 */
	private SimpleAdapter getGridViewAdapter(){
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int length = UIUtil.FACE_RES_INT.length;
		GridView mGridView = (GridView) findViewById(R.id.gridview_alert_button);
		mGridView.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", UIUtil.FACE_RES_INT[i]);
			listItems.add(listItem);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.view_phiz, 
				new String[] { "image" },
				new int[] { R.id.image });
		return simpleAdapter;
	}

	private void initOthersButtons(Intent intent) {
		final MineBusiness mineBusiness = new MineBusiness(this);
		// The target user's uid is captured for both the report action and the blacklist action.
		final String uid = intent.getStringExtra("uid");
		// 警示框第一项举报
		btn1.setText(R.string.others_inform);
		btn1.setVisibility(Button.VISIBLE);

		// 警示框第二项加入黑名单
		btn2.setText(R.string.others_blacklist);
		btn2.setVisibility(Button.VISIBLE);

		// 警示框第三项cancel
		btn3.setText(R.string.cancel);
		btn3.setVisibility(Button.VISIBLE);
		mRegBusiness = new RegBusiness(this);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 举报用户
				Intent i = new Intent(AlertButtonActivity.this,
						TextResultActivity.class);
				i.putExtra("module_code", 65);
				i.putExtra("rtype", "user");
				i.putExtra("uid", uid);
				startActivity(i);
				finish();

			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blacklist request is asynchronous and only a success callback is supplied.
				// The activity shows a progress toast and finishes immediately, without waiting
				// for the reply.
				mineBusiness.doBlackList(uid, "add",
						new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject resultObject) {
								Utilities.showShortToast(
										AlertButtonActivity.this,
										getString(R.string.operation_succeed));
							}
						});
				Utilities.showShortToast(AlertButtonActivity.this, "正在加入黑名单...");
				finish();
			}
		});
		// 警示框第三项cancel
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Cancel is placed on btn4 here, not btn3. Each choice returns a "gender" extra with
	 * RESULT_OK.
	 */
	private void initGenderButtons() {
		// 警示框第一项male
		btn1.setText(R.string.male);
		btn1.setVisibility(Button.VISIBLE);
		// 警示框第二项female
		btn2.setText(R.string.female);
		btn2.setVisibility(Button.VISIBLE);
		// 警示框第三项cancel
		btn4.setText(R.string.cancel);
		btn4.setVisibility(Button.VISIBLE);
		mRegBusiness = new RegBusiness(this);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 选择的是男
				Intent i = new Intent();
				// The second putExtra replaces the first value for the same key, so male returns
				// gender 1.
				i.putExtra("gender", 2);
				i.putExtra("gender", 1);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择的是女
				Intent i = new Intent();
				// Both calls write 2, so female returns gender 2.
				i.putExtra("gender", 2);
				i.putExtra("gender",
						2);

				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		// 警示框第三项cancel
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Same buttons and result values as initGenderButtons, selected by module code 10 instead of
	 * 2.
	 */
	private void initChildGenderButtons() {
		// 警示框第一项male
		btn1.setText(R.string.male);
		btn1.setVisibility(Button.VISIBLE);
		// 警示框第二项female
		btn2.setText(R.string.female);
		btn2.setVisibility(Button.VISIBLE);
		// 警示框第三项cancel
		btn4.setText(R.string.cancel);
		btn4.setVisibility(Button.VISIBLE);
		mRegBusiness = new RegBusiness(this);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 选择的是男
				Intent i = new Intent();
				// The later put wins, so the child's male choice also returns gender 1.
				i.putExtra("gender", 2);
				i.putExtra("gender", 1);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择的是女
				Intent i = new Intent();
				i.putExtra("gender", 2);
				i.putExtra("gender",
						2);

				setResult(RESULT_OK, i);
				finish();
			}
		});

		// 警示框第三项cancel
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化图片预览Dialog大图片，收藏与点赞，分享，保存到本地，取消
	 */
	private void initPicViewPager(boolean isCollectied) {
		// Every action here only returns a module_code (47, 48, 41, 53 or 83) and finishes,
		// leaving the caller to perform the action.
		btn1.setText(R.string.up);
		btn2.setText(R.string.favorite);
		btn3.setText(R.string.share);
		btn4.setText(R.string.save_to_sdcard);
		btn5.setText(R.string.favorite_img);
		btn6.setText(R.string.cancel);
		// The kindergarten check hides btn1 and btn2. However, the isCollectied check below sets
		// btn2 again, so a collected image still shows btn2 in kindergarten mode.
		if(com.brilemex.child.sdk.Util.isKindergarten(this)){
			btn1.setVisibility(Button.GONE);
			btn2.setVisibility(Button.GONE);
		}else{
			btn1.setVisibility(Button.VISIBLE);
			btn2.setVisibility(Button.VISIBLE);
		}
		btn3.setVisibility(Button.VISIBLE);
		btn4.setVisibility(Button.VISIBLE);
		btn5.setVisibility(Button.VISIBLE);
		btn6.setVisibility(Button.VISIBLE);
		// btn2 and btn5 are mutually exclusive: btn2 shows for an already collected image and btn5
		// for one that is not.
		if(isCollectied){
			btn2.setVisibility(Button.VISIBLE);
			btn5.setVisibility(Button.GONE);
		}else{
			btn2.setVisibility(Button.GONE);
			btn5.setVisibility(Button.VISIBLE);
		}
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 选择的是点赞
				Intent i = new Intent();
				i.putExtra("module_code",
						47);

				setResult(RESULT_OK, i);
				finish();
				
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择的是收藏
				Intent i = new Intent();
				i.putExtra("module_code",
						48);

				setResult(RESULT_OK, i);
				finish();
			}
		});

		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择的是分享
				Utilities.showShortToast(AlertButtonActivity.this, getString(R.string.share));
				Intent i = new Intent();
				i.putExtra("module_code",
						41);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存到sdcard
				Intent i = new Intent();
				i.putExtra("module_code",
						53);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存到图片本地收藏
				Intent i = new Intent();
				i.putExtra("module_code",
						83);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		btn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private String imgPath;
	/**
	 * Set in the photo case from the "position" extra. It is returned with the camera and album
	 * results so the caller knows which slot the picture belongs to.
	 */
	private int mPosition;//图片所在position
	
	private String getRealPathFromURI(Uri contentUri){  
	  
	        String result;  
	        String urlstr=String.valueOf(contentUri);
	        if(urlstr.contains("file://")){
	        	urlstr=urlstr.replace("file://", "");
	        	Log.e("childedu.AlertButtonActivity", "转化后的："+urlstr);
	        	return urlstr;
	        }
	        Cursor cursor = null;  
	        try{  
	        	String[] proj = { MediaStore.Images.Media.DATA };  
	        	cursor = getContentResolver().query(contentUri, proj, null, null, null);  
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	            cursor.moveToFirst();  
	            result = cursor.getString(column_index);
	        }catch(NoClassDefFoundError e){  
	            e.printStackTrace();
	            Log.e(TAG, "NoClassDefFoundError:"+e.getLocalizedMessage());
	            result=urlstr.replace("content:/", "");
	            Log.e("childedu.AlertButtonActivity", "转化后的："+result);
	        }  
	        return result;  
	    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "_____onActivityResult:"+requestCode+","+resultCode+","+data);
		super.onActivityResult(requestCode, resultCode, data);
		// Single-image pick: the path comes from the media DATA column. Any exception during the
		// lookup falls back to the Uri's own path.
		if (requestCode == ALBUM && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = AlertButtonActivity.this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String picturePath = null;
            try {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                picturePath = c.getString(columnIndex);
                c.close();
            } catch (Exception e) {
                picturePath = selectedImage.getPath();
            }
            Intent icamera = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("img_path", picturePath);
			// The avatar value tells the caller which result shape to read: 4 means one "img_path"
			// string, 5 means a list or a data Uri.
			bundle.putInt("avatar", 4);

			icamera.putExtras(bundle);
			setResult(RESULT_OK, icamera);
			finish();
			
		}else if (requestCode == CAMERA && resultCode == RESULT_OK) {
			/*用自定义的相机成功拍摄后可返回一个bundle对象*/
			String path = data.getStringExtra("data");
			// The camera screen returns its file path under "data" plus an orientation that
			// defaults to 0. Both are passed on together with mPosition.
			int orientation = data.getIntExtra("orientation", 0);
			Intent icamera = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("img_path", path);
			bundle.putInt("avatar", 4);
			bundle.putInt("orientation", orientation);
			bundle.putInt("position", mPosition);

			icamera.putExtras(bundle);
			setResult(RESULT_OK, icamera);
			finish();
			
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// Multi-pick from AlbumActivity: paths and their orientations are forwarded as
			// parallel lists, with orientations carried under "item_list".
			ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
			ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
			Intent intent = new Intent();
			intent.putExtra("avatar", 5);
			intent.putStringArrayListExtra("img_path", picPaths);
			intent.putIntegerArrayListExtra("item_list", picOrientations);
			intent.putExtra("position", mPosition);
			setResult(RESULT_OK, intent);
			finish();
		}else if (requestCode == CROP && resultCode == RESULT_OK) {
			/*裁剪成功后可返回一个bundle对象*/
			Intent icamera = new Intent();
			Bundle bundle = new Bundle();
			// mCropFile was set by cropPicture before the crop screen started; the crop output was
			// written into that file.
			bundle.putString("img_path", mCropFile.getAbsolutePath());
			bundle.putInt("avatar", 4);
			icamera.putExtras(bundle);
			setResult(RESULT_OK, icamera);
			finish();
		}else if(requestCode == REQUEST_CODE_UPLOAD_VIDEO && resultCode == RESULT_OK){
			// The video flow returns RESULT_OK without any data.
			setResult(RESULT_OK);
			finish();
			
		}else if(resultCode == RESULT_OK){
			Log.i("js671", "resultCode == RESULT_OK");
		switch (requestCode) {
  
    	case 4:
			Intent icamera=new Intent();
			Bundle bundle=new Bundle();
			Log.e("js671", "imagepath to bundle-imgPath>>>>"+imgPath);
			// Prefers the path reserved by setImageUri, or the one restored after recreation. Only
			// when neither exists does it resolve the returned data Uri.
			if(imgPath==null){
				Log.e(TAG, "imgPath==null");
				imgPath=Utilities.getRealPathFromURI(this,data.getData());
				bundle.putString("img_path", imgPath);
				Log.e("js671", "imagepath is null use appimg>>>>"+imgPath);
			}else{
				Log.e(TAG, "imgPath!=null:"+imgPath);
				bundle.putString("img_path", imgPath);
			}
			bundle.putInt("avatar", 4);
			icamera.putExtras(bundle);
    		setResult(RESULT_OK, icamera);
    		finish();
			break;
    	case 5:
    		Intent i1=new Intent();
    		i1.setData(data.getData());
			i1.putExtra("avatar", 5);
    		setResult(RESULT_OK, i1);
    		finish();
    		break;
    		default:
    			break;
    }
		}else if(resultCode == RESULT_CANCELED){
			Log.i("js671", "resultCode == 0");
			switch (requestCode) {
	    	case 4:
				Intent icamera=new Intent();
				Bundle bundle=new Bundle();
				Log.e("js671", "imagepath to bundle-imgPath>>>>"+imgPath);
				if(imgPath==null){
					Log.e(TAG, "imgPath==null");
					bundle.putString("img_path", ApplicationHolder.getInstance().getCameraImgPath());
					Log.e("js671", "imagepath is null use appimg>>>>"+ApplicationHolder.getInstance().getCameraImgPath());
				}else{
					Log.e(TAG, "imgPath!=null:"+imgPath);
					bundle.putString("img_path", imgPath);
				}
				bundle.putInt("avatar", 4);
				icamera.putExtras(bundle);
	    		setResult(RESULT_OK, icamera);
	    		finish();
				break;
	    	case 5:
	    		Intent i1=new Intent();
	    		i1.setData(data.getData());
				i1.putExtra("avatar", 5);
	    		setResult(RESULT_OK, i1);
	    		finish();
	    		break;
			// Cancelling the video flow closes this prompt without setting a result.
			case REQUEST_CODE_UPLOAD_VIDEO:
				finish();
				break;
	    		default:
	    			break;
	                                                    }

		}
	}

	/**
	 * Reserves a unique capture file in the external cache dir, named from the current time in
	 * milliseconds. The same path is stored in both imgPath and ApplicationHolder. The file Uri is
	 * returned even if creating the empty file failed.
	 */
	public Uri setImageUri() {
        /*使用拍照后的图片*/
		imgPath=getExternalCacheDir() + "/image"+new Date().getTime()+".jpg";
		ApplicationHolder.getInstance().setCameraImgPath(imgPath);
        File file=new File(imgPath.trim());
        if(!file.exists()){
	        try {  
	        	Log.e(TAG, "创建文件："+imgPath);
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        if(file.exists())
        	Log.e(TAG, "创建文件成功："+imgPath);
        Uri imageUri=Uri.fromFile(file);
        Log.e("js671", "path:"+imgPath);
        return imageUri;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same "camera" key that onCreate reads, so the pending capture path
		// survives recreation.
		outState.putString("camera", imgPath);
		Log.e(TAG, "________outState.putString(ConstantCode.RES_KEY_CAMERA, imgPath);_________"+imgPath);
	}
	
	@Override
	protected void onPause() {
		Log.e("js671", TAG+" onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.e("js671", TAG+" onResume");
		super.onResume();
	}
	@Override
	public void onDestroy() {
		Log.e("js671", TAG+ " onDestroy");
		super.onDestroy();
		}
	
	private File mCropFile;
	
	/*裁剪图片方法实现*/
    public void cropPicture(Uri uri,int aspectX,int aspectY,int outputX,int outputY) {

        // Starts the system crop action for the given image. return-data is false, so the cropped
        // picture goes to the EXTRA_OUTPUT file rather than into the result Intent. The result
        // arrives under CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        /*设置裁剪*/
        intent.putExtra("crop", "true");
        /*裁剪输出路径*/
        if(mCropFile == null) {
			// One fixed crop file is created lazily and then reused by every later crop in this
			// instance, so each new crop overwrites the previous one.
			mCropFile = new File(AppConfig.APP_FOLDER+"cropFile.jpg");
			if(!mCropFile.exists()){
				try {
					mCropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        Uri cropUri = Uri.fromFile(mCropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        /*裁剪格式*/
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP);
    }
}
