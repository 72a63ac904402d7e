/*
 * Shows the signed-in member's profile and lets them edit it, field by field. getData loads the
 * profile from the server, and updateUIByData fills the views and keeps a snapshot of the loaded
 * values. Each row starts a picker or editor activity whose request code equals the module code it
 * sends. onActivityResult writes the returned value into mMineInfo and sets a per-field change
 * flag by comparing it with the snapshot. The Save header button sends only the flagged fields
 * through RegBusiness.editInfo. Avatar changes skip this and upload as soon as a picture comes
 * back; the member's role decides what mExpandLL shows (children, pregnancy period, preparing note
 * or teaching major).
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.zennotra.kindergarten.IndexModifyPwdActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the profile rows, the three parent-status radio buttons and the header Save
 * button, all told apart by view id.
 */
public class MineInfoActivityForChildedu extends NewBaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag for the gallery and crop avatar paths in onActivityResult.
	 */
	private static final String TAG = "childedu.MineInfoActivityForChildedu";
	
	/**
	 * Set to this in onCreate so the anonymous listeners and callbacks can build intents and
	 * toasts.
	 */
	private Context mContext;

	private ImageView mAvatarIv;
	private TextView mUsernameTv;
	private TextView mNicknameTv;
	private TextView mGenderTv;
	private TextView mBirthdayTv;
	private TextView mProvinceCityTv;
	private TextView mSignatureTv;
	private TextView mScoreTv;
	private TextView mLevelTv;
	private LinearLayout mExpandLL;
	private LinearLayout mParentStatusLL;
	private RadioButton mHaveChildRb;
	private RadioButton mPregnantRb;
	private RadioButton mPreparePregnantRb;
	
	/**
	 * Snapshot of the values as loaded, filled only by updateUIByData and never changed by edits,
	 * so each result handler measures a new pick against the server value and not against the
	 * previous pick.
	 */
	private String mNickname;
	private String mGender;
	private String mBirthYear;
	private String mBirthMonth;
	private String mBirthDay;
	private String mProvince;
	private String mCity;
	private String mSignature;
	/**
	 * Loaded parent status: "0" preparing for pregnancy, "1" has a child, "2" pregnant, matching
	 * the radio buttons checked in updateUIByData.
	 */
	private String mPregnancyStatus;
	/**
	 * Loaded children JSON text, set only when the loaded status is "1"; otherwise it stays null
	 * and compares as "".
	 */
	private String mChildren;
	private String mPregnancyInfo;
	private String mMajorInfo;
	
	/**
	 * Working copy of the profile that every edit writes into; null until the first load succeeds,
	 * which the Save button and onActivityResult test for.
	 */
	private UserInfo mMineInfo;
	private MineBusiness mMineBusiness;
	
	/**
	 * Set by any of the three status radio buttons; it makes getJSONObjectInfo send
	 * "pregnancystatus".
	 */
	private boolean mIsPregnancyStatusChange;
	
	/**
	 * Each flag adds one key to the save request, and a result handler clears it again when the
	 * user picks the loaded value back.
	 */
	private boolean mIsNicknameChange = false;
	private boolean mIsGenderChange = false;
	private boolean mIsBirthYearChange = false;
	private boolean mIsBirthMonthChange = false;
	private boolean mIsBirthDayChange = false;
	private boolean mIsProvinceChange = false;
	private boolean mIsCityChange = false;
	private boolean mIsSignatureChanage = false;
	private boolean mIsChildrenChange = false;
	private boolean mIsPregnancyChange = false;//孕期信息更改
	private boolean mIsMajorChange = false;//专业信息更改
	/**
	 * Account uid from shared preferences, passed to getMemberProfile together with mRegInfo.uid.
	 */
	private String mUid;
	
	/**
	 * Credits from the loaded profile, 0 until then, handed to the level rule page.
	 */
	private int mScore;
	
	private RegInfo mRegInfo;
	private RegBusiness mRegBusiness;
	
	@Override
	protected int getContainerLayout() {
		// Layout the base activity inflates into its content container.
		return R.layout.activity_mine_info_for_childedu;
	}

	/**
	 * Sets the header and the Save button first, then binds views and starts loading in initView,
	 * then wires the listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.personal_profile);
		setHeaderRightButton(R.string.save, 0, MineInfoActivityForChildedu.this);
		
		initView();
		// Must follow initView, because it sets listeners on the radio button fields that initView
		// assigns.
		addListener();
	}

	/**
	 * Binds the views, creates the two business helpers and reads the uid and stored member info;
	 * getData reads mRegInfo.uid, so mRegInfo must be non-null when getData is called at the end.
	 */
	private void initView() {
		mAvatarIv = (ImageView)findViewById(R.id.mine_info_childedu_avatar_iv);
		mUsernameTv = (TextView)findViewById(R.id.mine_info_childedu_username_tv);
		mNicknameTv = (TextView)findViewById(R.id.mine_info_childedu_nickname_tv);
		mGenderTv = (TextView)findViewById(R.id.mine_info_childedu_gender_tv);
		mBirthdayTv = (TextView)findViewById(R.id.mine_info_childedu_birthday_tv);
		mProvinceCityTv = (TextView)findViewById(R.id.mine_info_childedu_province_city_tv);
		mSignatureTv = (TextView)findViewById(R.id.mine_info_childedu_signature_tv);
		mExpandLL = (LinearLayout)findViewById(R.id.mine_info_childedu_expand_ll);
		mScoreTv = (TextView)findViewById(R.id.mine_info_childedu_score_tv);
		mLevelTv = (TextView)findViewById(R.id.mine_info_childedu_level_tv);
		mParentStatusLL = (LinearLayout)findViewById(R.id.mine_info_parent_status_ll);
		mHaveChildRb = (RadioButton)findViewById(R.id.parent_status_have_child_rb);
		mPregnantRb = (RadioButton)findViewById(R.id.parent_status_pregnant_rb);
		mPreparePregnantRb = (RadioButton)findViewById(R.id.parent_status_prepare_pregnant_rb);
		
		mRegBusiness = new RegBusiness(mContext);
		mMineBusiness = new MineBusiness(mContext);
		mUid = Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid");
		mRegInfo=Utilities.getMemberInfoFromSharedPreferences(mContext);
		
		getData();
	}
	
	/**
	 * Loads the profile behind a cancelable progress dialog; on success the JSON goes to
	 * updateUIByData, and on any error the screen closes. Save calls this again when mMineInfo is
	 * still null.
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
					public void onAllError(Context c) {
						dismissLoadingProgress();
						finish();
					}
				});
	}
	
	/**
	 * Reads the "inf" object and fills every view from it. getJSONObject, getString and getInt
	 * throw when a key is missing or of the wrong type, and the catch below then leaves the rest
	 * of the screen unfilled.
	 */
	private void updateUIByData(JSONObject dataJson) {
		if (dataJson != null){
			try {
				JSONObject infJSONObject = dataJson.getJSONObject("inf");
				if (infJSONObject != null){

					String picUrl = infJSONObject.getString("avatar");
					// The avatar is only requested when the URL is non-empty; otherwise the
					// layout's default image stays.
					if(!Util.isNullOrNil(picUrl))
					{
						ImageLoader.getInstance().displayImage(
								picUrl,
								mAvatarIv, 
								Utilities.getInfoAvatarOptions());
					}
					
					// setDefaultValues runs before the snapshot fields are taken, so they hold the
					// normalized values: a loaded gender "0" is stored in mGender as "2".
					mMineInfo = new UserInfo(infJSONObject);
					setDefaultValues();
					
					if (mMineInfo != null){
						mScore = infJSONObject.getInt("credits");
						mScoreTv.setText(infJSONObject.getString("credits"));
						// The level text comes from the credit count through
						// Utilities.getLevelFromCredit.
						mLevelTv.setText(Utilities.getLevelFromCredit(infJSONObject.getInt("credits")));
						mUsernameTv.setText(Util.nullAsNil(mMineInfo.getNmae()));
						// The nickname comes from the raw JSON with optString, which yields ""
						// when the key is absent, and not from UserInfo.
						mNickname=Util.nullAsNil(infJSONObject.optString("nickname"));
						mGender = Util.nullAsNil(mMineInfo.getGender());
						mBirthYear = Util.nullAsNil(mMineInfo.getYear());
						mBirthMonth = Util.nullAsNil(mMineInfo.getMonth());
						mBirthDay = Util.nullAsNil(mMineInfo.getDay());
						mProvince = Util.nullAsNil(mMineInfo.getProvince());
						mCity = Util.nullAsNil(mMineInfo.getCity());
						mSignature = Util.nullAsNil(mMineInfo.getBio());
						
						mNicknameTv.setText(mNickname);
						if(!Util.isNullOrNil(mGender)) Utilities.getGenderTv(mContext, mGenderTv, mGender);
						mBirthdayTv.setText(Util.nullAsNil(mMineInfo.getBirthday()));
						mProvinceCityTv.setText(Util.nullAsNil(mMineInfo.getPlace()));
						mSignatureTv.setText(mSignature);
						
						// An empty role becomes parent "1" here; setDefaultValues skips empty
						// roles, so in that case the gender default is not applied either.
						if(Util.isNullOrNil(mMineInfo.getRollid())){
							mMineInfo.putRollid("1");
						}
						// A parent sees the status radio group, and the stored status picks the
						// checked button and the section below it; an empty or unknown status
						// checks nothing and adds no section. A teacher ("2") gets the major
						// section instead, and any other role leaves the group's visibility as
						// laid out.
						if (mMineInfo.getRollid().equals("1")){//家长
							mParentStatusLL.setVisibility(View.VISIBLE);
							mPregnancyStatus = mMineInfo.getPregnantstatus();
							if (Util.isNullOrNil(mPregnancyStatus)){
								
							}else{
								if (mMineInfo.getPregnantstatus().equals("0")){
									mPreparePregnantRb.setChecked(true);
									addPreparePregnantView();
								}else if (mMineInfo.getPregnantstatus().equals("1")){
									mHaveChildRb.setChecked(true);
									// The children text becomes the baseline that request 61 later
									// compares against.
									mChildren = Util.nullAsNil(mMineInfo.getChildrenArray().toString());
									addChildrenInfo();
								}else if (mMineInfo.getPregnantstatus().equals("2")){
									mPregnantRb.setChecked(true);
									mPregnancyInfo = Util.nullAsNil(mMineInfo.getPregnant());
									addPregnantView();
								}
							}
						}else if (mMineInfo.getRollid().equals("2")){//老师
							mParentStatusLL.setVisibility(View.GONE);
							mMajorInfo = Util.nullAsNil(mMineInfo.getMajor());
							addMajorView();
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//备孕中界面
	private void addPreparePregnantView() {
		if (mMineInfo != null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_prepare_pregnant, mExpandLL, false);
			TextView preparePregnantTv = (TextView)view.findViewById(R.id.item_prepare_pregnant_tv);
			preparePregnantTv.setText("备孕中");
			mExpandLL.addView(view);
			view.setOnClickListener(null);
		}
	}

	//怀孕界面
	private void addPregnantView() {
		if (mMineInfo != null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_pregnant, mExpandLL, false);
			TextView pregnantTitleTv = (TextView)view.findViewById(R.id.item_pregnant_title_tv);
			TextView pregnantContentTv = (TextView)view.findViewById(R.id.item_pregnant_content_tv);
			pregnantTitleTv.setText("怀孕周期");
			pregnantContentTv.setText(Util.nullAsNil(mMineInfo.getPregnant()));
			pregnantContentTv.setHint("请选择怀孕周期");
			pregnantContentTv.setOnClickListener(mPregnancyListener);
			mExpandLL.addView(view);
		}
	}
	
	//专业领域界面
	private void addMajorView() {
		if (mMineInfo != null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_pregnant, mExpandLL, false);
			TextView pregnantTitleTv = (TextView)view.findViewById(R.id.item_pregnant_title_tv);
			TextView pregnantContentTv = (TextView)view.findViewById(R.id.item_pregnant_content_tv);
			pregnantTitleTv.setText("专业领域");
			pregnantContentTv.setText(Util.nullAsNil(mMineInfo.getMajor()));
			pregnantContentTv.setOnClickListener(mMajorListener);
			mExpandLL.addView(view);
		}
	}
	
	/**
	 * Request code 7 matches the module code, so the picked period comes back in case 7 of
	 * onActivityResult.
	 */
	private View.OnClickListener mPregnancyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent pregnanctIntent = new Intent(mContext, AlertPickerActivity.class);
			pregnanctIntent.putExtra("module_code", 7);
			startActivityForResult(pregnanctIntent, 7);
		}
	};
	
	/**
	 * Passes mMineInfo.getRolltype() as "teacher_type" to the major picker; the result arrives in
	 * case 13.
	 */
	private View.OnClickListener mMajorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMineInfo != null){
				Intent majorIntent = new Intent(mContext, AlertPickerActivity.class);
				majorIntent.putExtra("module_code", 13);
				majorIntent.putExtra("teacher_type", mMineInfo.getRolltype());
				startActivityForResult(majorIntent, 13);
			}
		}
	};
	
	/**
	 * Normalizes the loaded profile, but only when a role id is present. A role that Util.getInt
	 * does not read as 1, 2 or 3 (for example "7") becomes "1". An empty or "0" gender becomes
	 * "2".
	 */
	private void setDefaultValues(){
        if (mMineInfo != null && !Util.isNullOrNil(mMineInfo.getRollid())){
            // unknown roll ids fall back to "1"
            if(Util.getInt(mMineInfo.getRollid()) != 1
                    && Util.getInt(mMineInfo.getRollid()) != 2
                    && Util.getInt(mMineInfo.getRollid()) != 3)
            {
                mMineInfo.putRollid("1");
            }

            if (Util.isNullOrNil(mMineInfo.getGender()) || mMineInfo.getGender().equals("0")){
                mMineInfo.putGender("2");
            }
        }
    }
	
	/**
	 * The rows and radio buttons all report to this activity's onClick.
	 */
	private void addListener() {
		findViewById(R.id.mine_info_childedu_avatar_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_nickname_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_gender_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_birthday_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_province_city_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_signature_rl).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_change_pwd_tv).setOnClickListener(this);
		findViewById(R.id.mine_info_childedu_level_score_rule_btn).setOnClickListener(this);
		mHaveChildRb.setOnClickListener(this);
		mPregnantRb.setOnClickListener(this);
		mPreparePregnantRb.setOnClickListener(this);
	}
	
	/**
	 * Opens the avatar source chooser with module and request code 3 and a single picture allowed
	 * (count 0, max 1). Its result carries an "avatar" code of 4, 5 or 69, which case 3 of
	 * onActivityResult handles.
	 */
	private void editAvatarInfo(){
		Intent alertBtnIntent = new Intent(this, AlertButtonActivity.class);
		alertBtnIntent.putExtra("module_code", 3);
		alertBtnIntent.putExtra("count", 0);
		alertBtnIntent.putExtra("max_count", 1);
		alertBtnIntent.putExtra("is_change_background_image", true);
		alertBtnIntent.putExtra("is_edit_avatar", true);
		startActivityForResult(alertBtnIntent, 3);
	}
	
	/**
	 * Opens the album picker directly with the same extras and request code 3, so its result
	 * follows the same avatar path.
	 */
	private void jump2AlbumActivity(){
		Intent galleryIntent = new Intent(mContext, AlbumActivity.class);
		galleryIntent.putExtra("module_code", 3);
		galleryIntent.putExtra("count", 0);
		galleryIntent.putExtra("max_count", 1);
		galleryIntent.putExtra("is_change_background_image", true);
		galleryIntent.putExtra("is_edit_avatar", true);
		startActivityForResult(galleryIntent, 3);
	}
	
	/**
	 * Sends the displayed nickname as the starting text; the edited one returns under the same
	 * "modify_nickname" key in case 81.
	 */
	private void editNicknameInfo(){
		Intent textRestultIntent = new Intent(this, TextResultActivity.class);
		textRestultIntent.putExtra("module_code", 81);
		textRestultIntent.putExtra("modify_nickname", mNicknameTv.getText().toString());
		startActivityForResult(textRestultIntent, 81);
	}
	
	/**
	 * The picked gender comes back as an int "gender" extra in case 2.
	 */
	private void editGenderInfo(){
		Intent alertBtnIntent = new Intent(this, AlertButtonActivity.class);
		alertBtnIntent.putExtra("module_code", 2);
		startActivityForResult(alertBtnIntent, 2);
	}
	
	/**
	 * The picked date comes back as an int array "birthdate" of year, month and day in case 6.
	 */
	private void editBirthdayInfo(){
		Intent alertPickerIntent = new Intent(this, AlertPickerActivity.class);
		alertPickerIntent.putExtra("module_code", 6);
		startActivityForResult(alertPickerIntent, 6);
	}
	
	/**
	 * The pick comes back as a string array "city" of province and city in case 15.
	 */
	private void editProvinceCityInfo(){
		Intent cityPickerIntent = new Intent(this, AlertPickerActivity.class);
		cityPickerIntent.putExtra("module_code", 15);
		startActivityForResult(cityPickerIntent, 15);
	}
	
	/**
	 * Sends the shown signature as "old_bio"; the new text returns as "bio" in case 16.
	 */
	private void editSignatureInfo(){
		Intent textRestultIntent = new Intent(this, TextResultActivity.class);
		textRestultIntent.putExtra("module_code", 16);
		textRestultIntent.putExtra("old_bio", mSignatureTv.getText().toString());
		startActivityForResult(textRestultIntent, 16);
	}
	
	private void jumpLevelScoreRulePage(){
		Intent intent = new Intent(this, RankRuleActivity.class);
		intent.putExtra("credits", mScore);
		startActivity(intent);
	}
	
	private void jump2ChangePwdActivity(){
		Intent intent = new Intent(this, IndexModifyPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Dispatches by view id. The status radio branches write the new status into mMineInfo at once
	 * and rebuild mExpandLL for it; the Save branch sends the changed fields.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mine_info_childedu_avatar_rl){//头像
			editAvatarInfo();
		} else if (v.getId() == R.id.mine_info_childedu_nickname_rl){//昵称
			editNicknameInfo();
		} else if (v.getId() == R.id.mine_info_childedu_gender_rl){//性别
			editGenderInfo();
		} else if (v.getId() == R.id.mine_info_childedu_birthday_rl){//生日
			editBirthdayInfo();
		} else if (v.getId() == R.id.mine_info_childedu_province_city_rl){//省市
			editProvinceCityInfo();
		} else if (v.getId() == R.id.mine_info_childedu_signature_rl){//签名
			editSignatureInfo();
		} else if (v.getId() == R.id.mine_info_childedu_change_pwd_tv){//更改密码
			jump2ChangePwdActivity();
		} else if (v.getId() == R.id.mine_info_childedu_level_score_rule_btn){//等级积分规则
			jumpLevelScoreRulePage();
		} else if (v.getId() == R.id.parent_status_have_child_rb){//已生子
			// Choosing "has a child" shows the stored children; with none, the children editor
			// opens straight away on request 61.
			mMineInfo.putPregnantstatus("1");
			if (!Util.nullAsNil(mPregnancyStatus).equals(mMineInfo.getPregnantstatus())){
				mIsPregnancyStatusChange = true;
			}else{
				mIsPregnancyStatusChange = true;
			}
			// The add methods only append, so the old section is removed first to avoid stacking
			// rows.
			mExpandLL.removeAllViews();
			// A child entry without "school" throws here; the exception is caught, so the
			// zero-children check below still runs.
			try {
				addChildrenInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mMineInfo.getChildCount() == 0){
				Intent childrenIntent = new Intent(mContext, ChildrenListActivity.class);
				childrenIntent.putExtra("child", mMineInfo.getChildrenArray().toString());
				childrenIntent.putExtra("module_code", 61);
				startActivityForResult(childrenIntent, 61);
			}
		} else if (v.getId() == R.id.parent_status_pregnant_rb){//怀孕中
			mMineInfo.putPregnantstatus("2");
			if (!Util.nullAsNil(mPregnancyStatus).equals(mMineInfo.getPregnantstatus())){
				mIsPregnancyStatusChange = true;
			}else{
				mIsPregnancyStatusChange = true;
			}
			mExpandLL.removeAllViews();
			// Removes the children-editor listener that addChildrenInfo put on mExpandLL, so
			// tapping the pregnancy section does not open the children list.
			mExpandLL.setOnClickListener(null);
			addPregnantView();
		} else if (v.getId() == R.id.parent_status_prepare_pregnant_rb){//备孕中
			mMineInfo.putPregnantstatus("0");
			if (!Util.nullAsNil(mPregnancyStatus).equals(mMineInfo.getPregnantstatus())){
				mIsPregnancyStatusChange = true;
			}else{
				mIsPregnancyStatusChange = true;
			}
			mExpandLL.removeAllViews();
			mExpandLL.setOnClickListener(null);
			addPreparePregnantView();
		} else if (v.getId() == R.id.header_common_right_btn){
			if (mMineInfo != null){
				try {
					if (mMineInfo.isFull()){
						showCancelableLoadingProgress();
						
						final String sNickname = mNicknameTv.getText().toString().trim();
						
						// With no change flag set, the request carries an empty JSON object.
						mRegBusiness.editInfo(getJSONObjectInfo(), new DataResponseCallBack(){
							
							@Override
							public void onSuccess(JSONObject json) {
								super.onSuccess(json);
								dismissLoadingProgress();
								ApplicationHolder.getInstance().getACache()
								.remove("cache_MineProfile");
								finish();
							}
							
							@Override
							public void onNetworkError(Context ctx) {
								super.onNetworkError(ctx);
								dismissLoadingProgress();
							}
							
							@Override
							public void onServerError(Context c, JSONObject failed) {
								super.onServerError(c, failed);
								dismissLoadingProgress();
							}
							
							@Override
							public void onApiFailure(Context c) {
								super.onApiFailure(c);
								dismissLoadingProgress();
							}
						});
					}else{
						Utilities.showShortToast(this, getString(R.string.reg_veriest)+ mMineInfo.isFullReturnString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Utilities.showShortToast(this, "个人资料获取失败，将再次向服务器获取");
				getData();
			}
		}
	}
	
	/**
	 * Builds the save request from the change flags, one key per flag. The nickname is read from
	 * the text view, because case 81 updates only the view. Example: if only the city differs from
	 * the loaded one, the result is just {"residecity": <new city>}. "major" is added only for
	 * role "2".
	 */
	private JSONObject getJSONObjectInfo() throws JSONException {
		JSONObject paramJson = new JSONObject();
		if (mIsNicknameChange == true){
			paramJson.put("nickname", mNicknameTv.getText().toString());
		}
		if (mIsGenderChange == true){
			paramJson.put("gender", Util.nullAsNil(mMineInfo.getGender()));
		}
		if (mIsBirthYearChange == true){
			paramJson.put("birthyear", Util.nullAsNil(mMineInfo.getYear()));
		}
		if (mIsBirthMonthChange == true){
			paramJson.put("birthmonth", Util.nullAsNil(mMineInfo.getMonth()));
		}
		if (mIsBirthDayChange == true){
			paramJson.put("birthday", Util.nullAsNil(mMineInfo.getDay()));
		}
		if (mIsProvinceChange == true){
			paramJson.put("resideprovince", Util.nullAsNil(mMineInfo.getProvince()));
		}
		if (mIsCityChange == true){
			paramJson.put("residecity", Util.nullAsNil(mMineInfo.getCity()));
		}
		if (mIsSignatureChanage == true){
			paramJson.put("bio", Util.nullAsNil(mMineInfo.getBio()));
		}
		if (mIsPregnancyStatusChange == true){
			paramJson.put("pregnancystatus", mMineInfo.getPregnantstatus());
		}
		if (mIsChildrenChange == true){
			paramJson.put("child", mMineInfo.getChildrenArray());
		}
		if (mIsPregnancyChange == true){
			paramJson.put("pregnancyperiod", mMineInfo.getPregnant());
		}
		if (mIsMajorChange == true && mMineInfo.getRollid().equals("2")){
			paramJson.put("major", mMineInfo.getMajor());
		}
		return paramJson;
	}
	
	/**
	 * Appends one item_child row per child showing nickname, gender, birthday, and school followed
	 * by grade. It is inflated with a null parent, so the row root's layout_ attributes are not
	 * applied. getString("school") throws when that key is missing, and the exception reaches the
	 * caller. Afterwards the whole section opens the children editor, even when there are no
	 * children.
	 */
	private void addChildrenInfo() throws JSONException {
		int childCount = mMineInfo.getChildCount();
		for (int i=0; i<childCount; i++){
			View childInfo = getLayoutInflater().inflate(R.layout.item_child, null);
			TextView childGenderTv = (TextView)childInfo.findViewById(R.id.item_child_gender);
			TextView childBirthdayTv = (TextView)childInfo.findViewById(R.id.item_child_birthday);
			TextView childGradeTv = (TextView)childInfo.findViewById(R.id.item_child_grade);
			TextView childNickTv = (TextView)childInfo.findViewById(R.id.item_child_nick);
			childNickTv.setText(mMineInfo.getChildNickName(i));
			Utilities.getGenderTv(this, childGenderTv, mMineInfo.getChildGender(i));
			childBirthdayTv.setText(mMineInfo.getChildBirthday(i));
			childGradeTv.setText(mMineInfo.getChild(i).getString("school")+mMineInfo.getChildGrade(i));
			// 将它添加到布局中去 
			mExpandLL.addView(childInfo); 
		}
		mExpandLL.setOnClickListener(mEditChildListener);
	}
	
	/**
	 * Builds a full-width divider image with 2dp side margins; it returns null when there is no
	 * context.
	 */
	private ImageView generateLineIv(){
		if (mContext == null) return null;
		ImageView lineIv = new ImageView(mContext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = Utilities.dip2px(this, 2.0F);
		param.setMargins(padding, 0, padding, 0);
		lineIv.setLayoutParams(param);
		lineIv.setScaleType(ImageView.ScaleType.FIT_XY);
		lineIv.setImageDrawable(getResources().getDrawable(R.drawable.suggestion_line));
		return lineIv;
	}
	
	/**
	 * Opens the children editor with the current children JSON; its result returns on request 61.
	 */
	private View.OnClickListener mEditChildListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMineInfo != null && mMineInfo.getChildrenArray() != null){
				Intent childrenIntent = new Intent(mContext, ChildrenListActivity.class);
				childrenIntent.putExtra("child", mMineInfo.getChildrenArray().toString());
				childrenIntent.putExtra("module_code", 61);
				startActivityForResult(childrenIntent, 61);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and results without data are ignored. Each request code matches the
		// module code sent with its intent, but 5, the crop.
		if (resultCode == RESULT_OK && data != null){
			// Edits that write into mMineInfo are ignored until the profile has loaded.
			if (mMineInfo == null && requestCode != 81 && requestCode != 3 && requestCode != 5) {
				return;
			}
			switch (requestCode) {
			case 5: // the system crop screen's picture (see res 69 below): kept as a file and
				// shown and uploaded by case 3 as a camera picture (4)
				Util.saveBitmap(getCacheDir(), "crop_avatar.png", data.getParcelableExtra("data"));
				// Rewriting the extras makes case 3 treat the cropped picture like a camera shot,
				// with "avatar" 4 and a single path string.
				data.putExtra("avatar", 4).putExtra("img_path", new File(getCacheDir(), "crop_avatar.png").getPath());
				// falls through
			case 3:
				String mAvatarPath;
                String mDirPath;
                // The upload folder sits under external storage when it is mounted and under the
                // app's files directory otherwise, and it is created when missing.
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    mDirPath = getFilesDir().getAbsolutePath();
                else
                    mDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                File mFileDir = new File(mDirPath, "/61learn/upload_images");
                if(!mFileDir.exists())
                    mFileDir.mkdirs();
                // Every new avatar is written to this one file, so the previous upload file is
                // overwritten.
                String outputAvatarPath = mFileDir.getAbsolutePath() + "/avatar.jpg"; // 输出图片
				Bundle extra = data.getExtras();
				// A result without an "avatar" extra reads 0, matches none of the branches, and
				// does nothing.
				int res = extra.getInt("avatar", 0);
				// Camera or crop: createAvatarFile writes the output file from the photo and
				// returns a bitmap, which is shown before the upload starts.
				if(res == 4)
				{
					String mPhotoPath = extra.getString("img_path");

					showLoadingProgress();
                    Bitmap bm = Utilities.createAvatarFile(mPhotoPath,outputAvatarPath);					
                    mAvatarIv.setImageBitmap(bm);
					mRegBusiness.uploadCameraAvatar(
							outputAvatarPath, new DataResponseCallBack() {

						@Override
						public void onSuccess(JSONObject json) {
							dismissLoadingProgress();
							// Both ImageLoader caches are cleared so images shown afterwards are
							// fetched again rather than served from the old cache.
							ImageLoader.getInstance().clearDiskCache();
							ImageLoader.getInstance().clearMemoryCache();
							Utilities.showShortToast(mContext,
									getString(R.string.change_success));
						}
						@Override
						public void onNetworkError(Context c) {
							super.onNetworkError(c);
							dismissLoadingProgress();
						}
						@Override
						public void onServerError(Context c, JSONObject failed) {
							super.onServerError(c, failed);
							Log.e("childedu.DataResponseCallBack", "上传头像错误，json:" + failed.toString());
							dismissLoadingProgress();
						}
						@Override
						public void onApiFailure(Context c) {
							super.onApiFailure(c);
							dismissLoadingProgress();
						}

                        @Override
                        public void onApiFailure(Context c, String url) {
                            super.onApiFailure(c, url);
                            dismissLoadingProgress();
                        }
					});
					
				}
				else if(res == 5)
				{
					ArrayList<String> imageResultPaths = data.getStringArrayListExtra("img_path");
					mAvatarPath = imageResultPaths.get(0);
	                Log.e(TAG, "gallery back to mineinfo");
					Bitmap b = Utilities.createAvatarFile(mAvatarPath,outputAvatarPath);					
					mAvatarIv.setImageBitmap(b);					
					showLoadingProgress();
					// A final copy so the anonymous task can capture the path.
					final String mOutputAvatarPath=outputAvatarPath;
					 // doInBackground clears the shared preferences through Utilities and both
					 // image caches off the main thread. onPostExecute then starts the upload on
					 // the main thread; the null string it passes in is not used.
					 AsyncTask<String,Float,String> myAsyncTask = new AsyncTask<String, Float, String>() {
						@Override
						protected String doInBackground(String... params) {
							return clearCachesInBackground(params);
						}
						@Override
						protected void onPostExecute(String s) {
							uploadGalleryAvatar(s);
						}

						protected String clearCachesInBackground(String... params) {
							Utilities.cleanSharedPreferences(mContext);
					        Utilities.imageLoader.clearDiskCache();
					        Utilities.imageLoader.clearMemoryCache();
					        return null;
						}
						
						protected void uploadGalleryAvatar(String s){
							mRegBusiness.uploadGalleryAvatar(
									mOutputAvatarPath, new DataResponseCallBack() {

								@Override
								public void onSuccess(JSONObject json) {
									dismissLoadingProgress();
									Utilities.showShortToast(mContext,
											getString(R.string.change_success));
								}
								@Override
								public void onNetworkError(Context c) {
									super.onNetworkError(c);
									dismissLoadingProgress();
								}
								@Override
								public void onServerError(Context c, JSONObject failed) {
									super.onServerError(c, failed);
									dismissLoadingProgress();
								}
								@Override
								public void onApiFailure(Context c) {
									super.onApiFailure(c);
									dismissLoadingProgress();
								}

                                @Override
                                public void onApiFailure(Context c, String url) {
                                    super.onApiFailure(c, url);
                                    dismissLoadingProgress();
                                }
							});									
						}
					}; 
					myAsyncTask.execute();
				}
				else if(res == 69)
				{
					Log.e(TAG,"----------jump in RES_CODE_CROP_PIC----------");

					Uri uri = data.getData();
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					//添加剪切信息
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);
					intent.putExtra("return-data", true);

					startActivityForResult(intent, 5);
				}
				break;
			case 81:
				// mNickname stays the loaded nickname, so every edit is compared against the
				// loaded one.
				if (!Util.nullAsNil(mNickname).equals(Util.nullAsNil(data.getStringExtra("modify_nickname")))){
					mIsNicknameChange = true;
				}else{
					mIsNicknameChange = false;
				}
				// The view is always updated, because Save reads the nickname from this view.
				mNicknameTv.setText(Util.nullAsNil(data.getStringExtra("modify_nickname")));
				break;
			// Gender arrives as an int and is stored as its string. Example: a loaded "0" was
			// normalized to "2", so picking 2 leaves the flag false.
			case 2:
				mGenderTv.setHint(null);
				int gender = data.getIntExtra("gender", 0);
				mMineInfo.putGender(String.valueOf(gender));
				Utilities.getGenderTv(mContext, mGenderTv, mMineInfo.getGender());
				if (!Util.nullAsNil(mGender).equals(mMineInfo.getGender())){
					mIsGenderChange = true;
				}else{
					mIsGenderChange = false;
				}
				break;
			// Year, month and day are flagged separately. Example: loaded 2015/3/8 and picked
			// 2015/4/8 sets only the month flag, so the request carries only "birthmonth".
			case 6:
				int[] finalDate = data.getIntArrayExtra("birthdate");
				mMineInfo.putYear(String.valueOf(finalDate[0]));
				mMineInfo.putMonth(String.valueOf(finalDate[1]));
				mMineInfo.putDay(String.valueOf(finalDate[2]));
				mBirthdayTv.setText(mMineInfo.getBirthday());
				if (!Util.nullAsNil(mBirthYear).equals(mMineInfo.getYear())){
					mIsBirthYearChange = true;
				}else{
					mIsBirthYearChange = false;
				}
				if (!Util.nullAsNil(mBirthMonth).equals(mMineInfo.getMonth())){
					mIsBirthMonthChange = true;
				}else{
					mIsBirthMonthChange = false;
				}
				if (!Util.nullAsNil(mBirthDay).equals(mMineInfo.getDay())){
					mIsBirthDayChange = true;
				}else{
					mIsBirthDayChange = false;
				}
				break;
			// A missing "city" array is ignored; index 0 is the province and index 1 is the city,
			// each flagged on its own.
			case 15:
				String[] cityArray = data.getStringArrayExtra("city");
				if (cityArray != null){
					mMineInfo.putProvince(Util.nullAsNil(cityArray[0]));
					mMineInfo.putCity(Util.nullAsNil(cityArray[1]));
					mProvinceCityTv.setText(mMineInfo.getPlace());
					if (!Util.nullAsNil(mProvince).equals(mMineInfo.getProvince())){
						mIsProvinceChange = true;
					}else{
						mIsProvinceChange = false;
					}
					if (!Util.nullAsNil(mCity).equals(mMineInfo.getCity())){
						mIsCityChange = true;
					}else{
						mIsCityChange = false;
					}
				}
				break;
			case 16:
				// The new signature is stored through both putBio and setField13, and only the
				// putBio value is compared and sent.
				mMineInfo.putBio(Util.nullAsNil(data.getStringExtra("bio")));
				mMineInfo.setField13(Util.nullAsNil(data.getStringExtra("bio")));
				mSignatureTv.setText(Util.nullAsNil(mMineInfo.getBio()));
				if (!Util.nullAsNil(mSignature).equals(Util.nullAsNil(mMineInfo.getBio()))){
					mIsSignatureChanage = true;
				}else{
					mIsSignatureChanage = false;
				}
				break;
			// The returned JSON replaces the children list, and the rows are rebuilt. Example: a
			// profile loaded as pregnant has mChildren null, which compares as "", so any returned
			// list is flagged as changed.
			case 61:
				String child_json = data.getStringExtra("child_info");
				if (child_json != null){
					try {
						mMineInfo.putChildrenStr(child_json);;
						mExpandLL.removeAllViews();
						addChildrenInfo();
						if (!Util.nullAsNil(mChildren).equals(mMineInfo.getChildrenArray().toString())){
							mIsChildrenChange = true;
						}else{
							mIsChildrenChange = false;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Stores the picked period and redraws its row in place of the old one before
			// comparing it with the loaded period.
			case 7:
				mMineInfo.putPregnant(Util.nullAsNil(data.getStringExtra("pregnant")));
				mExpandLL.removeAllViews();
				addPregnantView();
				if (!Util.nullAsNil(mPregnancyInfo).equals(mMineInfo.getPregnant())){
					mIsPregnancyChange = true;
				}else{
					mIsPregnancyChange = false;
				}
				
				break;
			case 13:
				// The major arrives under the capitalized "Major" key; it is redrawn and flagged,
				// though getJSONObjectInfo only sends it for role "2".
				mMineInfo.putMajor(Util.nullAsNil(data.getStringExtra("Major")));
				mExpandLL.removeAllViews();
				addMajorView();
				if (!Util.nullAsNil(mMajorInfo).equals(mMineInfo.getMajor())){
					mIsMajorChange = true;
				}else{
					mIsMajorChange = false;
				}
				break;
			// Request codes not listed above, such as those from screens opened with
			// startActivity, are ignored.
			default:
				break;
			}
		}
	}
}
