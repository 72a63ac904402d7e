/*
 * Settings screen that shows account details, the push toggle, the gesture-lock toggle, version
 * status and the local cache size, and sends every row tap to the matching action. initView reads
 * saved state and fills the views: account preferences, cached newest-version info and login
 * status. addListener then wires the rows to the one onClick dispatcher, so it must run after
 * initView has assigned the button and account-row fields. The cache size is summed over a fixed
 * set of directories, and clearing deletes the top-level files of those same directories before
 * the label is recomputed. Turning gesture lock on goes through CreateGesturePwdActivity with
 * request 37, and the flag is saved only when that activity returns result code 1.
 */
package com.brilemex.child.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MusicNotification;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.plugin.lockpattern.CreateGesturePwdActivity;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.LogUtil;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity1 extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.SettingActivity1";
	
	private TextView mCacheTv;
	private TextView mNameTv;
	private ImageView mAvatarIv;
	private ImageView mSeparatorIv;
	private ImageView mMsgPushSwitchIv;
	private ImageView mGestureIv;
	private Context mContext;
	private RelativeLayout mAccountRL;
	private RelativeLayout mAddAccountRL;
	private TextView mVersionInfoTv, mIsTestVersionTv;
	
	/**
	 * mIsPush mirrors the saved push setting and is flipped after each toggle; mIsNewestVersion is
	 * true when cached newest-version info was found, and the update row then opens the download
	 * URL.
	 */
	private boolean mIsPush, mIsNewestVersion;
	private Button mLogoutBtn;
	private boolean mIsLoginStatus;

	@Override
	protected int getContainerLayout() {
		// Layout the base activity uses for this screen's content.
		return R.layout.activity_setting;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		setHeaderTitle(R.string.setting);
		
		initView();
		// Listener wiring comes after initView because it dereferences mLogoutBtn, mAccountRL and
		// mAddAccountRL, which initView assigns.
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the button label and the logout branch reflect a login or
		// logout done on another screen.
		mIsLoginStatus = Utilities.getLoginStatus(this);
		mLogoutBtn.setText(mIsLoginStatus ? "退出登录" : "请登录");
	}
	
	private void initView() {
		mAccountRL =(RelativeLayout)findViewById(R.id.setting_account_rl);
		mAddAccountRL =(RelativeLayout)findViewById(R.id.setting_add_account_rl);
		mAvatarIv = (ImageView)findViewById(R.id.setting_avatar_iv);
		mNameTv = (TextView)findViewById(R.id.setting_name_tv);
		mSeparatorIv = (ImageView)findViewById(R.id.setting_separator_iv);
		mMsgPushSwitchIv = (ImageView)findViewById(R.id.setting_push_switch_iv);
		mVersionInfoTv = (TextView)findViewById(R.id.setting_version_tv);
		mIsTestVersionTv = (TextView)findViewById(R.id.setting_test_version_tv);
		mLogoutBtn = (Button)findViewById(R.id.setting_logout_btn);
		mCacheTv = (TextView)findViewById(R.id.setting_cache_tv);
		mGestureIv = (ImageView) findViewById(R.id.img_setting_privacy_gesture);
		// Only the checked image is set here; when the flag is false the checkbox keeps the image
		// from the layout.
		if (getPrivacySettingStatus("preferences_privacy_gesture")) {
			mGestureIv.setImageResource(android.R.drawable.checkbox_on_background);
		}
		// This row gets its own listener rather than this, so taps go to switchGesture.
		this.findViewById(R.id.privacy_setting_switch_gesture_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchGesture(v);
			}
		});
		
		mIsPush = Utilities.getAccountPushSetting(mContext);
		if (mIsPush) {
			mMsgPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_open);
		} else {
			mMsgPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_close);
		}
		
		ResultDailySync.SyncData newestVerInfo = null;
		// Any failure reading or casting the cached entry is caught and leaves newestVerInfo null,
		// which the next branch treats as already up to date.
		try {
			newestVerInfo = (ResultDailySync.SyncData)ApplicationHolder.getInstance().getACache().getAsObject("cache_key_newest_version_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (newestVerInfo != null) {
			mVersionInfoTv.setText("有新版本 V" + Util.nullAsNil(newestVerInfo.getData()));
			mIsNewestVersion = true;
		} else {
			mVersionInfoTv.setText("已是最新版本，当前版本V" + Utilities.getVersionName(mContext));
			mIsNewestVersion = false;
		}
		
		// mIsLoginStatus is a snapshot taken here and refreshed in onResume. The logout button branch acts on it, not on the
		// live login status the other branches query.
		if(!Utilities.getLoginStatus(this)){
			mIsLoginStatus=false;
			mLogoutBtn.setText("请登录");
		}else{
			mIsLoginStatus=true;
			mLogoutBtn.setText("退出登录");
		}
		
		// The label shows megabytes with at most two decimals, as returned by getTotalCache.
		mCacheTv.setText("缓存（" + getTotalCache() + "M）");
		
		initAccountInfo();
		// The account and add-account rows, and their separator, are shown only when
		// Util.isKindergarten is true.
		if(Util.isKindergarten(mContext)) {
			mAccountRL.setVisibility(View.VISIBLE);
			mAddAccountRL.setVisibility(View.VISIBLE);
			mSeparatorIv.setVisibility(View.VISIBLE);
		} else {
			mAccountRL.setVisibility(View.GONE);
			mAddAccountRL.setVisibility(View.GONE);
			mSeparatorIv.setVisibility(View.GONE);
		}
	}
	
	private void initAccountInfo(){
		RegInfo userinfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
		// With no stored member info, the name and avatar keep their layout defaults.
		if(userinfo != null) {
			mNameTv.setText(userinfo.nickname);
			ImageLoader.getInstance().displayImage(userinfo.avatarUrl, mAvatarIv, Utilities.getAvatarOptions(true));
		}
	}
	
	/**
	 * Sums the per-directory sizes in MB, each already truncated to hundredths, and includes only
	 * .jpg files from IMAGE_TEMP_DIR. The directory list must match the one cleared in onClick, or
	 * the label will not drop to zero after a clear.
	 */
	private float getTotalCache(){
		float totalCache = 0;
		totalCache += getCacheMemory(Utilities.imageLoader.getDiskCache().getDirectory().getAbsolutePath());
		totalCache += getCacheMemory(Utils.DOWNLOAD_VIDEO_TAPE_DIR);
		totalCache += getCacheMemory(Utils.DOWNLOAD_AUDIO_DIR);
		totalCache += getCacheMemory(Utils.DOWNLOAD_VIDEO_DIR);
		totalCache += getCacheMemory(Utils.DOWNLOAD_DOCUMENT_DIR);
		totalCache += getCacheMemory(Utils.DOWNLOAD_MEDIA_SHOW_DIR);
		
		totalCache += getCacheMemory(Utils.UPLOAD_IMAGE_DIR);
		totalCache += getCacheMemory(Utils.VIDEO_RECORD_DIR);
		totalCache += getCacheMemory(Utils.UPLOAD_DRAW_BOOK_DIR);
		totalCache += getCacheMemory(Utils.UPLOAD_SIMPLE_RECORD_DIR);
		totalCache += getCacheMemory(Utils.UPLOAD_HOMEWORK_RECORD_DIR);
		totalCache += getCacheImageMemory(Utils.IMAGE_TEMP_DIR);
		
		totalCache += getCacheMemory(Utils.DOWNLOAD_IMAGE_DIR);
		
		// Float addition can leave the total just under a hundredth. For example, 1.23 + 1.24 may
		// come out as 2.4699998; (int)(246.99998) is 246, so the result is 2.46. The step
		// truncates and does not round.
		int iret = (int) (totalCache * 100) ;
		totalCache = ((float) iret) / 100;
		return totalCache;
	}
	
	private void addListener() {
		this.findViewById(R.id.setting_privacy_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_black_list_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_push_switch_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_clear_cache_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_feedback_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_software_update_rl).setOnClickListener(this);
		this.findViewById(R.id.setting_about_us_rl).setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mAccountRL.setOnClickListener(this);
		mAddAccountRL.setOnClickListener(this);
	}
	
	private boolean getPrivacySettingStatus(String key) {
		// The privacy flags are read from and written to account-scoped shared preferences, so
		// each account keeps its own gesture setting.
		return Utilities.getBooleanFromAccountSharedPreferences(this, key);
	}
	
	private void setPrivacySettingStatus(String key, boolean status) {
		Utilities.saveBooleanToAccountSharedPreferences(this, key, status);
	}

	/**
	 * 手势密码
	 * @param v
	 */
	private void switchGesture(View v) {
		// Turning the lock off takes effect at once. Turning it on only launches the
		// password-creation screen; the flag and checkbox change later in onActivityResult, so
		// backing out of that screen leaves the lock off.
		boolean isChecked = getPrivacySettingStatus("preferences_privacy_gesture");
		if(isChecked){
			mGestureIv.setImageResource(android.R.drawable.checkbox_off_background);
			setPrivacySettingStatus("preferences_privacy_gesture", false);
		} else {
			Intent intent = new Intent(this,CreateGesturePwdActivity.class);
			intent.putExtra("module_code", 37);
			startActivityForResult(intent, 37);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.setting_privacy_rl) { //隐私设置
			if (!Utilities.getLoginStatus(mContext)) {
				ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
				Utilities.showLongToast(mContext, getString(R.string.need_login_first));
			} else {
				Intent intent = new Intent(mContext, PrivacySettingActivity.class);
				startActivity(intent);
			}
		} else if(view.getId() == R.id.privacy_setting_switch_gesture_rl) {//手势设置
			if (!Utilities.getLoginStatus(mContext)) {
				ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
				Utilities.showLongToast(mContext, getString(R.string.need_login_first));
			}
		} else if(view.getId() == R.id.setting_black_list_rl) { //黑名单
			Intent intent = new Intent(mContext, CommonListActivity.class);
			intent.putExtra("module_code", 28);
			startActivity(intent);
		} else if (view.getId() == R.id.setting_push_switch_rl) { //开关
			// The stored setting, the switch image and the push agent are all updated before
			// mIsPush is flipped, so the field always names the state just applied.
			if (mIsPush) {
				Utilities.setAccountPushSetting(mContext, false);
				mMsgPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_close);
				Utilities.showShortToast(mContext, "推送关闭");
				ApplicationHolder.getInstance().getIApp().enablePushAgent(false);
			} else {
				Utilities.setAccountPushSetting(mContext, true);
				mMsgPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_open);
				Utilities.showShortToast(mContext, "推送打开");
				ApplicationHolder.getInstance().getIApp().enablePushAgent(true);
			}
			mIsPush = !mIsPush;
		} else if (view.getId() == R.id.setting_clear_cache_rl) { //清除缓存
			// Clears shared preferences and the image loader's disk and memory caches, then the
			// download, upload and recording directories; IMAGE_TEMP_DIR loses only its .jpg
			// files.
			Utilities.cleanSharedPreferences(mContext);
			Utilities.imageLoader.clearDiskCache();
			Utilities.imageLoader.clearMemoryCache();
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_VIDEO_TAPE_DIR);
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_AUDIO_DIR);
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_VIDEO_DIR);
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_DOCUMENT_DIR);
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_MEDIA_SHOW_DIR);
			clearCacheMemoryByDirectory(Utils.UPLOAD_IMAGE_DIR);
			clearCacheMemoryByDirectory(Utils.VIDEO_RECORD_DIR);
			clearCacheMemoryByDirectory(Utils.UPLOAD_DRAW_BOOK_DIR);
			clearCacheMemoryByDirectory(Utils.UPLOAD_SIMPLE_RECORD_DIR);
			clearCacheMemoryByDirectory(Utils.UPLOAD_HOMEWORK_RECORD_DIR);
			clearImageCacheMemoryByDirectory(Utils.IMAGE_TEMP_DIR);
			clearCacheMemoryByDirectory(Utils.DOWNLOAD_IMAGE_DIR);
			
			// The size is recomputed after the deletions, so the label shows what is left, such as
			// subdirectories, which are not removed.
			mCacheTv.setText("缓存（" + getTotalCache() + "M）");
			
			// Download task records are removed after their files are gone.
			DownloadDBHelper.removeAllDownloadTask(mContext);
			Utilities.showShortToast(mContext, "缓存已清除");
		} else if (view.getId() == R.id.setting_feedback_rl) { //意见反馈
			Intent intent = new Intent(mContext, FeedbackActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.setting_software_update_rl) { //检测更新
			// With no cached newer-version info, the tap only shows a toast and the current
			// version name.
			if (!mIsNewestVersion) {
				Utilities.showShortToast(mContext, "已是最新版本，无需更新");
				mVersionInfoTv.setText("v" + Utilities.getVersionName(mContext));
			} else {
				try {
			        Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);
			        // Opens the app download URL with ACTION_VIEW; ActivityNotFoundException is
			        // thrown when no installed app can handle it, and the catch turns that into a
			        // toast.
			        intent.setData(Uri.parse(Util.getAPPDownloadUrl(mContext)));
			        startActivity(intent);
			    } catch (ActivityNotFoundException exception) {
			    	Utilities.showShortToast(mContext, "请安装浏览器");
			    }
			}
		} else if (view.getId() == R.id.setting_about_us_rl) { //关于我们
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.setting_logout_btn) { //退出
			// This acts on the login snapshot taken in initView and onResume, not on a fresh
			// query.
			if (mIsLoginStatus == false) {
				ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
			} else {
				
				CustomDialog.Builder dig = new CustomDialog.Builder(mContext);
				String str="确认要退出登录吗？";
				dig.setMessage(str);

				dig.setTitle("");
				dig.setPositiveButton(R.string.logout,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								
								Intent loginIntent = new Intent();
								// NEW_TASK with CLEAR_TASK starts sign-in in a fresh task and
								// drops the existing back stack.
								loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, loginIntent);
								// Nulling the current uid and the account list is what marks the
								// user as logged out in account preferences.
								Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", null);
								Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_account_list", null);
								AsyncHttpClientUsage.reSetAsyncHttpClient();
								// RESULT_OK tells the home page (request 55) to close as well.
								setResult(RESULT_OK);
								finish();
								
								// The stop broadcast goes out only while a player instance exists,
								// and setPackage keeps it inside this app.
								if (MediaApplication.getInstance(mContext).getPlayer() != null) {
									// 停止音乐播放
									Intent colseIntent = new Intent("childedu.action.STOP"); 
									colseIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
									sendBroadcast(colseIntent);
									
									if (MusicPlayerService.manager != null) {
										MusicNotification.cancelNotify(MusicPlayerService.manager);
									}
								}
								
								//清空已选图片
								if(Bimp.tempSelectBitmap!=null){
									Bimp.tempSelectBitmap.clear();
								}
								//清空视频上传记录
								UploadingVideoManager.getInstance().clear();
								LogUtil.IS_INIT_RECORDER_TO_ERRORLOG=false;
								
								ConstantInfo.getInstance().setmVipInfo(null);
							}
						});

				dig.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog commonDialog = dig.create();
				// Not cancelable, so the dialog closes only through one of its two buttons.
				commonDialog.setCancelable(false);
				commonDialog.show();
				
			}
		} else if(view.getId() ==R.id.setting_account_rl) { //账户
			if (!Utilities.getLoginStatus(mContext)) {
				// Not logged in: instead of opening the account list, this sends the
				// "show_linshiRegBroadcastReceiver" broadcast.
				Intent intent = new Intent("show_linshiRegBroadcastReceiver");
				sendBroadcast(intent);
			} else {
				Intent intent =new Intent(mContext,MultiAccountActivity.class);
				startActivity(intent);
			}
			
		} else if(view.getId() ==R.id.setting_add_account_rl) { //添加账户
			Intent intent =new Intent();
			// module_code 74 tells the sign-in flow that the user is adding an account.
			intent.putExtra("module_code", 74);
			ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
		} 
	}
	
	/**
	 * Counts only regular files directly inside dirPath, with no recursion, and returns the size
	 * in MB truncated to hundredths. For example, 1,572,864 bytes gives 157,286,400 / 1,048,576 =
	 * 150, so 1.5; 5,000 bytes gives 500,000 / 1,048,576 = 0, so totals under about 10 KB count as
	 * 0.
	 */
	private float getCacheMemory(String dirPath){
		if (Util.isNullOrNil(dirPath)) 
			return 0;
		long cacheSize = 0;
		
		File cacheFile = new File(dirPath);
		if (cacheFile.isDirectory() && cacheFile.exists()) {
			for (int i = 0; i < cacheFile.listFiles().length; i++) {
				File file = cacheFile.listFiles()[i];
				if (file.exists() && file.isFile()){
					cacheSize += file.length();
				}
			}
		}
		
		// The multiply and divide are done on long values before the cast, so the fraction is cut
		// off rather than rounded.
		float cacheMemory = (int)(100 * cacheSize / (1024 * 1024));
		
		return cacheMemory/100;
	}
	/**
	 * Same calculation as getCacheMemory, but only files whose path ends in .jpg, compared
	 * case-insensitively, are counted.
	 */
	private float getCacheImageMemory(String dirPath){
		if (Util.isNullOrNil(dirPath)) 
			return 0;
		long cacheSize = 0;
		
		File cacheFile = new File(dirPath);
		if (cacheFile.isDirectory() && cacheFile.exists()) {
			for (int i = 0; i < cacheFile.listFiles().length; i++) {
				File file = cacheFile.listFiles()[i];
				if (file.exists() && file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")){
					cacheSize += file.length();
				}
			}
		}
		
		float cacheMemory = (int)(100 * cacheSize / (1024 * 1024));
		
		return cacheMemory/100;
	}
	
	/**
	 * Deletes regular files directly inside dirPath and leaves subdirectories alone. Files are
	 * collected into a list before any deletion, so the loop over the directory listing is not
	 * affected by removals.
	 */
	private void clearCacheMemoryByDirectory(String dirPath){
		if (Util.isNullOrNil(dirPath)) 
			return;
		File cacheFile = new File(dirPath);
		if (cacheFile.isDirectory() && cacheFile.exists()) {
			List<File> fileList = new ArrayList<File>();
			for (int i = 0; i < cacheFile.listFiles().length; i++) {
				File file = cacheFile.listFiles()[i];
				if (file.isFile() && file.exists()){
					fileList.add(file);
				}
			}
			for(int i=0;i<fileList.size();i++){
				fileList.get(i).delete();
			}
		}
	}
	/**
	 * Same as clearCacheMemoryByDirectory but limited to .jpg files, matching what
	 * getCacheImageMemory counts.
	 */
	private void clearImageCacheMemoryByDirectory(String dirPath){
		if (Util.isNullOrNil(dirPath)) 
			return;
		File cacheFile = new File(dirPath);
		if (cacheFile.isDirectory() && cacheFile.exists()) {
			List<File> fileList = new ArrayList<File>();
			for (int i = 0; i < cacheFile.listFiles().length; i++) {
				File file = cacheFile.listFiles()[i];
				if (file.isFile() && file.exists() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")){
					fileList.add(file);
				}
			}
			for(int i=0;i<fileList.size();i++){
				fileList.get(i).delete();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 37 marks gesture lock as on; any other result leaves the
		// flag and checkbox as switchGesture left them.
		if (resultCode == RESULT_OK) {
		} else if (resultCode == 1) {
			if (requestCode == 37) {
				mGestureIv.setImageResource(android.R.drawable.checkbox_on_background);
				setPrivacySettingStatus("preferences_privacy_gesture", true);
			}
		}
	}

}
