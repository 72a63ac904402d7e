/*
 * Shows and edits the signed-in member's profile. The profile is loaded through MineBusiness, then
 * fills the text views and, when rollid is "1", a list of child rows. Each tapped row opens a
 * picker or text screen, and onActivityResult writes the returned value into the shared UserInfo
 * mMineInfo (the nickname into its view) and compares it with the value captured at load time,
 * setting one change flag per field. getJSONObjectInfo sends only the flagged fields, and
 * onBackPressed asks to save when any flag is set. Avatar choices skip the flags and are uploaded
 * as soon as they return.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.zennotra.kindergarten.IndexModifyPwdActivity;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料主Activity，入口
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class MineInfoActivityForKindergarten extends NewBaseActivity implements View.OnClickListener {

	private final static String TAG = "childedu.MineInfoActivityForKindergarten";
	// Set to this in onCreate so the anonymous listeners and callbacks can reach the activity as a
	// Context.
	private Context mContext;

	private TextView mUsernameTv;
	private ImageView mAvatarIv;
	private TextView mNicknameTv;
	private TextView mBirthdayTv;
	private TextView mGenderTv;
	private TextView mProvinceCityTv;
	private TextView mSignatureTv;

	// Holds one inflated row per child; addChildrenInfo replaces its contents and makes the whole
	// area open the child editor.
	private LinearLayout mExpandLL;

	private MineBusiness mMineBusiness;

	// Read from SharedPreferences in initView; its uid is the second id passed to
	// getMemberProfile, so it must be loaded before getData runs.
	private RegInfo mRegInfo;
	private String mUid;

	// 用户信息类
	private UserInfo mMineInfo;
	private boolean mIsExpandLLVisible;

	// bool属性，用来判断项目属性是否改变
	private boolean mIsNicknameChange = false;
	private boolean mIsGenderChange = false;
	private boolean mIsBirthYearChange = false;
	private boolean mIsBirthMonthChange = false;
	private boolean mIsBirthDayChange = false;
	private boolean mIsProvinceChange = false;
	private boolean mIsCityChange = false;
	private boolean mIsSignatureChanage = false;
	// Set by case 61 when the child array's JSON text differs from mChildren.
	private boolean mIsChildrenChange = false;

	// 属性值，用来和修改后的值比较
	private String mNickname;
	private String mGender;
	private String mBirthYear;
	private String mBirthMonth;
	private String mBirthDay;
	private String mProvince;
	private String mCity;
	private String mSignature;
	// JSON text of the child array, captured only when rollid is "1"; otherwise it stays null and
	// case 61 compares through Util.nullAsNil.
	private String mChildren;

	private RegBusiness mRegBusiness;
	private boolean canExit = true;
	
	// Ignores taps until a profile with a child array has loaded; otherwise it hands the current
	// array as text to ChildrenListActivity.
	private View.OnClickListener mEditChildListener = new View.OnClickListener() {				
		@Override
		public void onClick(View v) {
			if (mMineInfo == null || mMineInfo.getChildrenArray() == null) {
				return;
			}

			Intent i = new Intent(mContext, ChildrenListActivity.class);
			i.putExtra("child", mMineInfo.getChildrenArray().toString());
			i.putExtra("module_code", 61);
			// The edited list comes back under request code 61 as the "child_info" extra, handled
			// at the end of onActivityResult.
			startActivityForResult(i, 61);
		}
	};

	/**
	 * 布局资源
	 */
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_info_for_kindergarten;
	}

	/**
	 * Activity启动，创建View
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.personal_profile);
		// The right header button uses this activity as its listener; onClick routes
		// header_common_right_btn to save().
		setHeaderRightButton(R.string.save,0,this);
		// initView already starts the profile request, so the rows become clickable before data
		// arrive; this is why onActivityResult ignores most results while mMineInfo is null.
		initView();
		addListener();
		// The header back arrow goes through onBackPressed so the unsaved-changes dialog also
		// applies to it.
		setLeftBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mAvatarIv = (ImageView) findViewById(R.id.mine_info_avatar_iv);
		mUsernameTv = (TextView) findViewById(R.id.mine_info_username_tv);
		mNicknameTv = (TextView) findViewById(R.id.mine_info_nickname_tv);
		mGenderTv = (TextView) findViewById(R.id.mine_info_gender_tv);
		mBirthdayTv = (TextView) findViewById(R.id.mine_info_birthday_tv);
		mProvinceCityTv = (TextView) findViewById(R.id.mine_info_province_city_tv);
		mSignatureTv = (TextView) findViewById(R.id.mine_info_signature_tv);
		mExpandLL = (LinearLayout) findViewById(R.id.mine_info_expand_ll);

		// 根据用户在学校中的类型决定是否显示扩展区域
		if (Utilities.getUtypeInSchool(mContext) == 1) {
			mExpandLL.setVisibility(View.VISIBLE);
			mIsExpandLLVisible = true;
		} else {
			mExpandLL.setVisibility(View.GONE);
			mIsExpandLLVisible = false;
		}

		mRegBusiness = new RegBusiness(mContext);
		mMineBusiness = new MineBusiness(mContext);
		mUid = Utilities.getStringFromAccountSharedPreferences(mContext,
				"preferences_current_uid");
		mRegInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);

		// Must run last here: it uses mMineBusiness, mUid and mRegInfo, all set just above.
		getData();
	}

	/**
	 * 获取缓存数据和服务器获取到的数据
	 */
	private void getData() {
		showCancelableLoadingProgress();
		mMineBusiness.getMemberProfile(mUid, mRegInfo.uid, true, true,
				new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						dismissLoadingProgress();
						updateUIByData(json);
					}

					@Override
					public void onAllError(Context context) {
						dismissLoadingProgress();
						// A failed load closes the screen, so there is never an editable form
						// without data.
						finish();
					}

				});
	}

	/**
	 * 根据数据，更新UI
	 * 
	 * @param json
	 */
	private void updateUIByData(JSONObject json) {

		if (json == null) {
			return;
		}

		try {
			// getJSONObject and getString throw JSONException when "inf" or "avatar" is missing;
			// the catch below then leaves mMineInfo as it was, null on the first load, and save()
			// later reloads instead of sending.
			JSONObject inf = json.getJSONObject("inf");
			if (inf != null) {
				String picUrl = inf.getString("avatar");
				if (!Util.isNullOrNil(picUrl)) {
					ImageLoader.getInstance().displayImage(picUrl, mAvatarIv,
							Utilities.getInfoAvatarOptions());
				}

				mMineInfo = new UserInfo(inf);

				// 设置默认值
				setDefaultValues();

				if (mMineInfo != null) {

					mUsernameTv.setText(Util.nullAsNil(mMineInfo.getNmae()));

					// 赋值属性信息
					mNickname = Util.nullAsNil(inf.optString("nickname"));
					mGender = Util.nullAsNil(mMineInfo.getGender());
					mBirthYear = Util.nullAsNil(mMineInfo.getYear());
					mBirthMonth = Util.nullAsNil(mMineInfo.getMonth());
					mBirthDay = Util.nullAsNil(mMineInfo.getDay());
					mProvince = Util.nullAsNil(mMineInfo.getProvince());
					mCity = Util.nullAsNil(mMineInfo.getCity());
					mSignature = Util.nullAsNil(mMineInfo.getBio());

					mNicknameTv.setText(mNickname);
					// The gender view keeps its hint when no gender is known.
					if (!Util.isNullOrNil(mGender)) {
						Utilities.getGenderTv(mContext, mGenderTv, mGender);
					}

					mBirthdayTv
							.setText(Util.nullAsNil(mMineInfo.getBirthday()));
					mProvinceCityTv
							.setText(Util.nullAsNil(mMineInfo.getPlace()));
					mSignatureTv.setText(mSignature); // use getBio()
					
					// rollid缺失时默认为1
                    if ("".equals(mMineInfo.getRollid()) || null == mMineInfo.getRollid()) {
                        mMineInfo.putRollid("1");
                    }
					
					// rollid为1时设置孩子信息
					if ("1".equals(mMineInfo.getRollid())) {
						// This text is the baseline that case 61 compares the edited child array
						// against.
						mChildren = Util.nullAsNil(mMineInfo.getChildrenArray()
								.toString());
						addChildrenInfo();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 遍历，添加child_item到界面中
	 * 
	 * @throws JSONException
	 */
	private void addChildrenInfo() throws JSONException {
		// Clearing first lets case 61 call this again after an edit without duplicating rows.
		mExpandLL.removeAllViews();

		// One row per child; each grade line is prefixed with the same getChildOneSchool text for
		// every row.
		for (int i = 0; i < mMineInfo.getChildCount(); i++) {
			View childView = getLayoutInflater().inflate(
					R.layout.item_child, null);

			TextView childGenderTv = (TextView) childView
					.findViewById(R.id.item_child_gender);
			TextView childBirthdayTv = (TextView) childView
					.findViewById(R.id.item_child_birthday);
			TextView childGradeTv = (TextView) childView
					.findViewById(R.id.item_child_grade);

			Utilities.getGenderTv(this, childGenderTv,
					mMineInfo.getChildGender(i));
			childBirthdayTv.setText(mMineInfo.getChildBirthday(i));
			childGradeTv.setText(mMineInfo.getChildOneSchool()
					+ mMineInfo.getChildGrade(i));

			mExpandLL.addView(childView);
		}

		mExpandLL.setOnClickListener(mEditChildListener);

	}

	/**
	 * 个人信息设置默认值
	 */
	private void setDefaultValues() {
		// An empty rollid is left alone here; updateUIByData sets it to "1" right after this
		// returns.
		if (mMineInfo == null || Util.isNullOrNil(mMineInfo.getRollid())) {
			return;
		}

		// 设置默认值
		if (Util.getInt(mMineInfo.getRollid()) != 1
				&& Util.getInt(mMineInfo.getRollid()) != 2) {
			mMineInfo.putRollid("1");
		}

		// An empty or "0" gender defaults to "2".
		if (Util.isNullOrNil(mMineInfo.getGender())
				|| mMineInfo.getGender().equals("0")) {
			mMineInfo.putGender("2");
		}
	}

	/**
	 * 给View添加监听器
	 */
	private void addListener() {
		// Every profile row shares this activity's onClick; the header save button was registered
		// separately in onCreate.
		findViewById(R.id.mine_info_avatar_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_nickname_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_gender_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_birthday_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_province_city_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_signature_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_change_pwd_tv).setOnClickListener(this);
		
		
	}

	/**
	 * 编辑头像信息
	 */
	private void editAvatarInfo() {
		// Opens the avatar chooser under request code 3; its result carries an "avatar" code of 4,
		// 5 or 69 that case 3 switches on.
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		i.putExtra("count", 0);
		i.putExtra("max_count", 1); //修改头像只能选择一张
		i.putExtra("is_change_background_image", true);
		i.putExtra("is_edit_avatar", true);
		startActivityForResult(i, 3);
	}

	/**
	 * 调用相册
	 */
	private void jump2AlbumActivity() {
		Intent intent = new Intent(mContext, AlbumActivity.class);
		intent.putExtra("module_code", 3);
		intent.putExtra("count", 0);
		intent.putExtra("max_count", 1);
		intent.putExtra("is_change_background_image", true);
		intent.putExtra("is_edit_avatar", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 编辑昵称信息
	 */
	private void editNicknameInfo() {
		// Passes the text currently shown, so a second edit starts from the last accepted value,
		// while case 81 still compares with the loaded baseline.
		Intent i = new Intent(this, TextResultActivity.class);
		i.putExtra("module_code", 81);
		i.putExtra("modify_nickname", mNicknameTv.getText().toString());
		startActivityForResult(i, 81);
	}

	/**
	 * 编辑性别信息
	 */
	private void editGenderInfo() {
		// The chooser returns an int "gender" extra, read in case 2.
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 2);
		startActivityForResult(i, 2);
	}

	/**
	 * 编辑生日信息
	 */
	private void editBirthdayInfo() {
		// The picker returns an int array "birthdate" of year, month and day, read in case 6.
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 6);
		startActivityForResult(i, 6);
	}

	/**
	 * 编辑省份和城市信息
	 */
	private void editProvinceCityInfo() {
		// The picker returns a String array "city" of province and city, read in case 15.
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 15);
		startActivityForResult(i, 15);
	}

	/**
	 * 编辑个性签名信息
	 */
	private void editSignatureInfo() {
		// The old signature is taken from the view; the edited text returns as the "bio" extra in
		// case 16.
		Intent i = new Intent(this, TextResultActivity.class);
		i.putExtra("module_code", 16);
		i.putExtra("old_bio", mSignatureTv.getText().toString());
		startActivityForResult(i, 16);
	}

	/**
	 * 调用修改密码Activity
	 */
	private void jump2ChangePwdActivity() {
		// Started without a result, so changing the password never touches the change flags.
		Intent intent = new Intent(this, IndexModifyPwdActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 判断用户个人信息是否被修改过，没有的话直接退出，有的话需要询问是否需要保存
	 */
	@Override
	public void onBackPressed() {
		// Flags are cleared again when an edit returns to the loaded value, e.g. choosing the
		// original gender, so only real differences trigger the dialog.
		if (!mIsNicknameChange && !mIsGenderChange && !mIsBirthYearChange
				&& !mIsBirthMonthChange && !mIsBirthDayChange
				&& !mIsProvinceChange && !mIsCityChange
				&& !mIsSignatureChanage && !mIsChildrenChange) {
			
				finish();
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("个人信息修改未保存，是否保存？");
			builder.setTitle("");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// save() finishes the screen only when the upload succeeds; on failure the
					// user stays here with the flags still set.
					save();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Discards every edit; nothing is sent.
					finish();
				}
			});

			CustomDialog customDialog = builder.create();
			// Dismissing the dialog without choosing a button leaves the screen open.
			customDialog.setCancelable(true);
			customDialog.show();
		}
	}

	
	/**
	 * 保存用户修改的个人信息,如果输入出错给予提示
	 */
	private void save() {
		// 保存设置信息：判断，如果所有信息全填了，才能保存，
		// 如果没有填完，则提示哪些没有填完
		if (mMineInfo != null) {
			try {
				// Saving requires a complete profile; otherwise the toast appends
				// isFullReturnString to the reg_veriest message and nothing is sent.
				if (mMineInfo.isFull()) {
					showCancelableLoadingProgress();
					mNicknameTv.getText().toString().trim();
					// getJSONObjectInfo sends only flagged fields; with no flag set the object is
					// empty and editInfo is still called.
					mRegBusiness.editInfo(getJSONObjectInfo(),
							new DataResponseCallBack() {

								@Override
								public void onSuccess(JSONObject json) {
									super.onSuccess(json);
									dismissLoadingProgress();
									// 修改资料成功后，清空MineInfo缓存，跳出Activity
									ApplicationHolder.getInstance().getACache()
											.remove("cache_MineProfile");
									finish();
								}

								@Override
								public void onNetworkError(Context context) {
									// Failures only hide the progress, keeping the screen and
									// flags so the user can press save again.
									super.onNetworkError(context);
									dismissLoadingProgress();
								}

								@Override
								public void onServerError(Context context,JSONObject json) {
									super.onServerError(context, json);
									dismissLoadingProgress();
								}

								@Override
								public void onApiFailure(Context context) {
									super.onApiFailure(context);
									dismissLoadingProgress();
								}
							});
				} else {
					Utilities.showShortToast(this, getString(R.string.reg_veriest) + mMineInfo.isFullReturnString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Utilities.showShortToast(this, "个人资料获取失败，将再次向服务器获取");
			// With no profile loaded there is nothing to send, so the profile is requested again
			// instead.
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches profile rows to their editors and the header right button to save().
		if (v.getId() == R.id.mine_info_avatar_rl) {
			editAvatarInfo();
		} else if (v.getId() == R.id.mine_info_nickname_rl) {
			editNicknameInfo();
		} else if (v.getId() == R.id.mine_info_gender_rl) {
			editGenderInfo();
		} else if (v.getId() == R.id.mine_info_birthday_rl) {
			editBirthdayInfo();
		} else if (v.getId() == R.id.mine_info_province_city_rl) {
			editProvinceCityInfo();
		} else if (v.getId() == R.id.mine_info_signature_rl) {
			editSignatureInfo();
		} else if (v.getId() == R.id.mine_info_change_pwd_tv) {
			jump2ChangePwdActivity();
		}else if(v.getId() == R.id.header_common_right_btn){
			save();
		}

	}

	
	/**
	 * 将Activity中显示的内容转移到json中
	 * 
	 * @return
	 * @throws JSONException 
	 */
	private JSONObject getJSONObjectInfo() throws JSONException {
			JSONObject json = new JSONObject();
			// 获取可以被修改的值
			// {nickname | gender | birthyear | birthmonth|birthday
			// |resideprovince | residecity | bio}
			if (mIsNicknameChange) {
				// The nickname is read from the view because case 81 stores it there and not in
				// mMineInfo.
				json.put("nickname", mNicknameTv.getText().toString());
			}
			if (mIsGenderChange) {
				json.put("gender", Util.nullAsNil(mMineInfo.getGender()));
			}
			if (mIsBirthYearChange) {
				json.put("birthyear", Util.nullAsNil(mMineInfo.getYear()));
			}
			if (mIsBirthMonthChange) {
				json.put("birthmonth", Util.nullAsNil(mMineInfo.getMonth()));
			}
			if (mIsBirthDayChange) {
				json.put("birthday", Util.nullAsNil(mMineInfo.getDay()));
			}
			if (mIsProvinceChange) {
				json.put("resideprovince", Util.nullAsNil(mMineInfo.getProvince()));
			}
			if (mIsCityChange) {
				json.put("residecity", Util.nullAsNil(mMineInfo.getCity()));
			}
			if (mIsSignatureChanage) {
				json.put("bio", Util.nullAsNil(mMineInfo.getBio()));
			}

			// 孩子资料列表
			if (mIsChildrenChange) {
				// rollid为1，并且孩子资料列表不为空的情况下
				if (mMineInfo.getRollid().equals("1") && mMineInfo.getChildrenArray() != null) {
					// Puts the array object itself, not its text, under "child".
					json.put("child", mMineInfo.getChildrenArray());
				}
			}

			return json;
	}

	/**
	 * Activity跳转和返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and results without data change nothing. Each case number matches the
		// module_code and request code sent to that picker, but 5, the crop.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Edits that write into mMineInfo are ignored until the profile has loaded.
			if (mMineInfo == null && requestCode != 81 && requestCode != 3 && requestCode != 5) {
				return;
			}
			switch (requestCode) {
			case 81:
				if (!Util.nullAsNil(mNickname).equals(
						Util.nullAsNil(data.getStringExtra("modify_nickname")))) {
					mIsNicknameChange = true;
					// mNickname keeps the loaded nickname, so every edit is compared with it. The
					// accepted value is shown in mNicknameTv, which getJSONObjectInfo sends.
				} else {
					mIsNicknameChange = false;
				}
				// The view always shows the returned text, even when it matches the baseline.
				mNicknameTv.setText(Util.nullAsNil(data
						.getStringExtra("modify_nickname")));
				break;
			case 2:
				mGenderTv.setHint(null);
				// A missing extra yields 0, which is stored as "0"; against a baseline of "2" that
				// counts as a change.
				int gender = data.getIntExtra("gender", 0);
				mMineInfo.putGender(String.valueOf(gender));
				Utilities.getGenderTv(mContext, mGenderTv, mMineInfo.getGender());

				if (!Util.nullAsNil(mGender).equals(mMineInfo.getGender())) {
					mIsGenderChange = true;
				} else {
					mIsGenderChange = false;
				}
				break;
			case 5: // the system crop screen's picture (see res 69 below): kept as a file and
				// shown and uploaded by case 3 as a camera picture (4)
				Util.saveBitmap(getCacheDir(), "crop_avatar.png", data.getParcelableExtra("data"));
				// Rewrites the result so the following case 3 sees code 4 and an img_path pointing
				// at the saved crop file.
				data.putExtra("avatar", 4).putExtra("img_path", new File(getCacheDir(), "crop_avatar.png").getPath());
				// falls through
			case 3:

				// 如果SD卡不存在或无法使用，则无法把拍照的图片存入sd卡
				String mDirPath;
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断SDcard是否存在
					mDirPath = getFilesDir().getAbsolutePath();// /data/data/<包名>/getFilesDir
				} else {
					mDirPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}
				// Avatar files are staged in this fixed subfolder, created on first use.
				File mFileDir = new File(mDirPath, "/61learn/upload_images");
				if (!mFileDir.exists()) {
					mFileDir.mkdirs();
				}
				// The same file name is reused, so each new avatar overwrites the previous one.
				String outputAvatarPath = mFileDir.getAbsolutePath()
						+ "/avatar.jpg";

				Bundle bundle = data.getExtras();
				// The code picks the source: 4 a single path string, 5 a list of gallery paths, 69
				// a content uri that still needs cropping.
				int res = bundle.getInt("avatar", 0);
				if (res == 4) {
					String path = bundle.getString("img_path");

					showLoadingProgress();

					// createAvatarFile writes the avatar to outputAvatarPath and returns the
					// bitmap shown at once; the upload then reads that file.
					Bitmap bm = Utilities.createAvatarFile(path, outputAvatarPath);
					mAvatarIv.setImageBitmap(bm);
					mRegBusiness.uploadCameraAvatar(outputAvatarPath,
							new DataResponseCallBack() {

								@Override
								public void onSuccess(JSONObject json) {
									dismissLoadingProgress();
									// Clearing both image loader caches makes later screens fetch
									// the new avatar instead of a cached copy.
									ImageLoader.getInstance().clearDiskCache();
									ImageLoader.getInstance().clearMemoryCache();
									Utilities.showShortToast(mContext, getString(R.string.change_success));
								}

								@Override
								public void onNetworkError(Context context) {
									super.onNetworkError(context);
									dismissLoadingProgress();
								}

								@Override
								public void onServerError(Context context, JSONObject json) {
									super.onServerError(context, json);
									Log.e("childedu.DataResponseCallBack", "上传头像错误，json:" + json.toString());
									dismissLoadingProgress();
								}

								@Override
								public void onApiFailure(Context context) {
									super.onApiFailure(context);
									dismissLoadingProgress();
								}

								@Override
								public void onApiFailure(Context context, String message) {
									super.onApiFailure(context, message);
									dismissLoadingProgress();
								}
							});

				} else if (res == 5) {
					// The chooser was opened with max_count 1, so only the first path is used; an
					// empty list makes get(0) throw.
					final ArrayList<String> path = data.getStringArrayListExtra("img_path");
					String abPath = path.get(0);
					
					Log.e(TAG, "gallery back to mineinfo");

					Bitmap bitmap = Utilities.createAvatarFile(abPath,
							outputAvatarPath);
					mAvatarIv.setImageBitmap(bitmap);
					showLoadingProgress();
					// doInBackground clears caches off the main thread, then onPostExecute starts
					// the upload on the main thread; the result passed on is always null.
					new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							// 清空缓存，放后台处理
							clearCache(params);
							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							uploadGalleryAvatar(result);
						};

						protected void clearCache(String... params) {
							Utilities.cleanSharedPreferences(mContext);
							Utilities.imageLoader.clearDiskCache();
							Utilities.imageLoader.clearMemoryCache();
						}

						protected void uploadGalleryAvatar(String result) {
							final String mOutputAvatarPath = outputAvatarPath;
							mRegBusiness.uploadGalleryAvatar(
									mOutputAvatarPath,
									new DataResponseCallBack() {

										@Override
										public void onSuccess(JSONObject json) {
											dismissLoadingProgress();
											Utilities.showShortToast(mContext, getString(R.string.change_success));
										}

										@Override
										public void onNetworkError(Context context) {
											super.onNetworkError(context);
											dismissLoadingProgress();
										}

										@Override
										public void onServerError(Context context, JSONObject json) {
											super.onServerError(context, json);
											dismissLoadingProgress();
										}

										@Override
										public void onApiFailure(Context context) {
											super.onApiFailure(context);
											dismissLoadingProgress();
										}

										@Override
										public void onApiFailure(Context context, String message) {
											super.onApiFailure(context, message);
											dismissLoadingProgress();
										}

									});
						}

					}.execute();

				} else if (res == 69) {	

					Log.e(TAG, "----------jump in RES_CODE_CROP_PIC----------");
					Uri uri = data.getData();

					// Asks the system crop screen for a square 1:1 crop scaled to 300 by 300;
					// return-data puts the bitmap in the "data" extra that case 5 reads.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");

					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);

					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);

					intent.putExtra("return-data", true);

					// The cropped picture returns under request code 5, which case 5 converts and
					// passes on to case 3 as code 4.
					startActivityForResult(intent,
							5);

				}
				break;
			case 6:
				// Indexes 0, 1 and 2 are year, month and day; a missing array would throw here.
				int[] array = data.getIntArrayExtra("birthdate");
				mMineInfo.putYear(String.valueOf(array[0]));
				mMineInfo.putMonth(String.valueOf(array[1]));
				mMineInfo.putDay(String.valueOf(array[2]));
				// getBirthday is rebuilt from the three parts just stored.
				mBirthdayTv.setText(mMineInfo.getBirthday());

				// Each part is compared on its own: changing only the month from "3" to "4" sets
				// just mIsBirthMonthChange, so getJSONObjectInfo sends only "birthmonth".
				if (!Util.nullAsNil(mBirthYear).equals(mMineInfo.getYear())) {
					mIsBirthYearChange = true;
				} else {
					mIsBirthYearChange = false;
				}
				if (!Util.nullAsNil(mBirthMonth).equals(mMineInfo.getMonth())) {
					mIsBirthMonthChange = true;
				} else {
					mIsBirthMonthChange = false;
				}
				if (!Util.nullAsNil(mBirthDay).equals(mMineInfo.getDay())) {
					mIsBirthDayChange = true;
				} else {
					mIsBirthDayChange = false;
				}

				break;
			case 15:
				// Without a "city" array nothing changes and the flags keep their values.
				String[] place = data.getStringArrayExtra("city");
				if (place != null) {
					mMineInfo.putProvince(Util.nullAsNil(place[0]));
					mMineInfo.putCity(Util.nullAsNil(place[1]));
					mProvinceCityTv.setText(mMineInfo.getPlace());

					if (!Util.nullAsNil(mProvince).equals(mMineInfo.getProvince())) {
						mIsProvinceChange = true;
					} else {
						mIsProvinceChange = false;
					}
					if (!Util.nullAsNil(mCity).equals(mMineInfo.getCity())) {
						mIsCityChange = true;
					} else {
						mIsCityChange = false;
					}
				}
				break;
			case 16:
				// The new bio is stored both through putBio and setField13; the comparison and the
				// saved "bio" use getBio.
				mMineInfo.putBio(data.getStringExtra("bio"));
				mMineInfo.setField13(data.getStringExtra("bio"));
				mSignatureTv.setText(Util.nullAsNil(mMineInfo.getBio()));

				if (!Util.nullAsNil(mSignature).equals(Util.nullAsNil(mMineInfo.getBio()))) {
					mIsSignatureChanage = true;
				} else {
					mIsSignatureChanage = false;
				}
				break;
			case 61:
				// No "child_info" means the editor returned nothing to apply.
				String childInfo = data.getStringExtra("child_info");
				if (childInfo == null) {
					break;
				}

				try {
					// If this throws JSONException, the rows are not rebuilt and mIsChildrenChange
					// keeps its previous value.
					mMineInfo.putChildrenStr(childInfo);
					addChildrenInfo();

					// The comparison is on JSON text, so the same children in a different order
					// count as a change.
					if (!Util.nullAsNil(mChildren).equals(mMineInfo.getChildrenArray().toString())) {
						mIsChildrenChange = true;
					} else {
						mIsChildrenChange = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
		}
	}

}
