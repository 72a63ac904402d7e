/*
 * Collects the remaining sign-up details for a parent, teacher or principal role, validates them,
 * submits the registration, then links the new account to a kindergarten and opens the home
 * screen. onCreate reads the registration mode, any prefilled school and class, and the chosen
 * role from the launching intent. Picker screens started for a result send their values back
 * through onActivityResult into the shared UserInfo mUInfo. The header's right button runs
 * goAddForum, which checks the form, builds the profile with getProfileJson and calls
 * SigninBusiness.doRegNew. Its callback, onRegOk, saves the account and calls bindSeller, which
 * retries failures with a growing delay before opening the home screen.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.entity.ResultRegisterInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ApiThirdParty;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegCompleteInfoActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.RegCompleteInfoActivity";

	/**
	 * Holds every registration value (role, child data, place, birthday, gender) and later
	 * produces the profile JSON sent with the sign-up request. It is created in onCreate with role
	 * id "1" before any role is picked.
	 */
	private UserInfo mUInfo;

	private RegBusiness mRegBusiness;

	private ImageView mIdentityPortraitIv;
	private TextView mIdentityTv, mTeacherTypeHeadTv, mTeacherTypeNormalTv;
	private TextView mGenderFemaleTv, mGenderMaleTv;
	private TextView mSelectParentTv;// 家长
	private TextView mSelectTeacherTv;// 老师
	private TextView mSelectSchoolTv;// 园长
	private LinearLayout mInvideCodeLL;
	private TextView mInvideCodeTv;
	private LinearLayout mSelectAreaLL;
	private EditText mUserNameEt, mNickNameEt, mChildNameEt, mTeacherNameEt;
	private EditText mPasswordEt, mEmailEt;
	private EditText mChildClass;
	private EditText mSchoolEt;
	private EditText mTeachClassEt, mTeachSchoolEt;// 老师所在学校
	private TextView mGenderTv, mChildBirthdayTv;
	private LinearLayout mTeacherOptionLL;
	private LinearLayout mChildOneLL;
	private boolean mIsPhoneNumberRegister;
	public boolean mIsAlertShare = true;

	private Context mContext;
	private TextView mParentGenderFemaleTv, mParentGenderMaleTv;
	/**
	 * Prefilled from the intent in reg_default mode, then re-read from the password field at
	 * submit time, so the field's current text is what gets sent.
	 */
	private String mPwd = "";// 密码
	/**
	 * Set only in reg_phone mode from the phone extra and empty otherwise. It is always forwarded
	 * to bindSeller, and to doRegNew in phone mode.
	 */
	private String mPhone = "";
	/**
	 * Registration mode taken from the string module_code extra: reg_default, reg_third_party or
	 * reg_phone. It stays empty when the extra is missing, and goAddForum then stops with the
	 * unknown-way toast.
	 */
	private String mRegModel = ""; // 注册方式
	/**
	 * 0 means no role chosen, 1 parent, 2 teacher, 3 principal. It is set from the u_type extra
	 * and by selectParents and selectTeacher, and it drives the nickname suffix and which fields
	 * are checked.
	 */
	private int mSelectedUserType;

	private ApiThirdParty mApiThirdParty;
	private TextView tvTeacherMajor;
	private TextView mCityTv;
	private TextView parentIdentifyTv;// 家长身份

	private String mProvance = "";
	private String mCityStr = "";

	/**
	 * 1 for father and 2 for mother, matching the suffix setNicknameValue appends. It is sent to
	 * bindSeller and defaults to 2.
	 */
	private int mParentGender = 2; // 家长
	/**
	 * 1 after tapping the head-teacher option and 2 after the normal-teacher option; sent to
	 * bindSeller.
	 */
	private int mTeacherType = 1;//老师职务
	/**
	 * 1 for male and 2 for female. onClick keeps it in step with the child gender stored in
	 * mUInfo.
	 */
	private int mChildGender = 2;

	/**
	 * Counts bindSeller retries. Because it is static, every instance of this activity in the
	 * process shares it.
	 */
	private static int bindSellerTryCount = 0;

	/**
	 * Supplies the layout resource the base activity shows; the findViewById calls in onCreate
	 * depend on it.
	 */
	@Override
	public int getContainerLayout() {
		return (R.layout.activity_reg_complete_info);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		/** 注册信息填写页面控件初始化 **/
		mIdentityPortraitIv = (ImageView) findViewById(R.id.identity_iv);
		mIdentityTv = (TextView) findViewById(R.id.identity_tv);
		mEmailEt = (EditText) findViewById(R.id.et_reginfo_email);
		mUserNameEt = (EditText) findViewById(R.id.user_name_et);// 用户名
		mNickNameEt = (EditText) findViewById(R.id.nick_name_et);// 昵称
		mPasswordEt = (EditText) findViewById(R.id.password);// 密码
		mSchoolEt = (EditText) findViewById(R.id.reg_child_school_et);// 孩子上的幼儿园
		mGenderFemaleTv = (TextView) findViewById(R.id.tv_reginfo_gender_female);
		mGenderFemaleTv.setOnClickListener(this);
		mGenderMaleTv = (TextView) findViewById(R.id.tv_reginfo_gender_male);
		mGenderMaleTv.setOnClickListener(this);

		mParentGenderFemaleTv = (TextView) findViewById(R.id.tv_reginfo_parent_gender_female);
		mParentGenderFemaleTv.setOnClickListener(this);

		mParentGenderMaleTv = (TextView) findViewById(R.id.tv_reginfo_parent_gender_male);
		mParentGenderMaleTv.setOnClickListener(this);

		mChildNameEt = (EditText) findViewById(R.id.reg_child_name_et);// 孩子的名字
		mTeacherTypeHeadTv = (TextView) findViewById(R.id.tv_reginfo_teacher_type_head);

		mTeacherTypeHeadTv.setOnClickListener(this);
		mTeacherTypeNormalTv = (TextView) findViewById(R.id.tv_reginfo_teacher_type_normal);
		mTeacherTypeNormalTv.setOnClickListener(this);

		mTeacherNameEt = (EditText) findViewById(R.id.reginfo_teacher_name_et);// 老师的名字
		mTeachClassEt = (EditText) findViewById(R.id.reginfo_teacher_class_et);// 老师班级
		mTeachSchoolEt = (EditText) findViewById(R.id.reginfo_teacher_school_et);// 老师学校

		mSelectParentTv = (TextView) findViewById(R.id.reg_select_parent_tv);
		mSelectParentTv.setOnClickListener(this);

		mSelectTeacherTv = (TextView) findViewById(R.id.reg_select_teacher_tv);
		mSelectTeacherTv.setOnClickListener(this);

		mSelectSchoolTv = (TextView) findViewById(R.id.reg_select_school_tv);
		mSelectSchoolTv.setOnClickListener(this);
		mInvideCodeLL = (LinearLayout) findViewById(R.id.ll_invide_code);

		mInvideCodeTv = (TextView) findViewById(R.id.tv_invide_code);
		mInvideCodeTv.setOnClickListener(this);
		mSelectAreaLL = (LinearLayout) findViewById(R.id.reg_select_area_ll);
		// Starts as role "1" so UserInfo has a role before any selection; selectParents or
		// selectTeacher overwrite it.
		mUInfo = new UserInfo();
		mUInfo.putRollid("1");

		mRegBusiness = new RegBusiness(this);
		mGenderTv = (TextView) findViewById(R.id.tv_reginfo_gender);
		mCityTv = (TextView) findViewById(R.id.tv_reginfo_city);

		mTeacherOptionLL = (LinearLayout) findViewById(R.id.layout_reginfo_teacher_option);
		tvTeacherMajor = (TextView) findViewById(R.id.tv_reginfo_teacher_major);

		// 选择孩子信息的一个整体LL
		mChildOneLL = (LinearLayout) findViewById(R.id.ll_child_one);
		// 孩子班级
		mChildClass = (EditText) findViewById(R.id.reg_child_class_et);// 孩子班级

		mChildBirthdayTv = (TextView) findViewById(R.id.reg_child_birthday);

		parentIdentifyTv = (TextView) findViewById(R.id.reg_parent_identify);

		mCityTv.setOnClickListener(this);

		// Here module_code is a string naming the mode, not one of the integer request codes used
		// elsewhere. Without it getRegData is skipped and mRegModel stays empty.
		Intent i = getIntent();
		if (i.hasExtra("module_code")) {
			mRegModel = i.getStringExtra("module_code");
			getRegData(i);
		}
		mIsPhoneNumberRegister = getIntent().getBooleanExtra(
				"is_phone_number_register", false);
		setHeaderTitle(R.string.reg_veriest);
		// The header's right button is the submit action for the whole form.
		setHeaderRightButton(R.string.feedback_right, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goAddForum(v, mIsPhoneNumberRegister);
					}
				});

		// isHide starts true, so the first tap reveals the password. setSelection keeps the cursor
		// at the end after the input type changes.
		shwoPwdIv = (ImageView) findViewById(R.id.show_pwd);
		shwoPwdIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mPasswordEt) {
					if (isHide) {
						shwoPwdIv.setImageResource(R.drawable.ic_sign_pwd_tip);
						mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mPasswordEt.setSelection(mPasswordEt.getText().length());
					} else {
						shwoPwdIv.setImageResource(R.drawable.ic_sign_pwd_no_show);
						mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mPasswordEt.setSelection(mPasswordEt.getText().length());
					}
					isHide = !isHide;
				}
			}
		});

		// A class name from the intent fills both the child's class and the teacher's class, since
		// each role shows only one of those fields.
		if (!Util.isNullOrNil(getIntent().getStringExtra("key_class_name"))) {
			mChildClass.setText(getIntent().getStringExtra("key_class_name"));
			mTeachClassEt.setText(getIntent().getStringExtra("key_class_name"));
		}

		// All four school and class fields are enabled first, so the lock below is the only step
		// that can disable them.
		mTeachSchoolEt.setEnabled(true);
		mSchoolEt.setEnabled(true);
		mTeachClassEt.setEnabled(true);
		mChildClass.setEnabled(true);

		// When the intent names a school, the school and class fields for both roles are filled
		// and locked. The class fields are locked even if no class name was given.
		if (!Util.isNullOrNil(getIntent().getStringExtra("key_school_name"))) {
			mSchoolEt.setText(getIntent().getStringExtra("key_school_name"));
			mTeachSchoolEt.setText(getIntent().getStringExtra(
					"key_school_name"));
			mTeachSchoolEt.setEnabled(false);
			mSchoolEt.setEnabled(false);

			mTeachClassEt.setEnabled(false);
			mChildClass.setEnabled(false);
		}
		// Any u_type other than 1, 2 or 3 leaves the role at 0 with no role panel set up, and
		// submitting then stops with the select-user-type toast.
		mSelectedUserType = getIntent().getIntExtra("u_type", 0);

		if (mSelectedUserType == 1) {
			mIdentityPortraitIv.setImageResource(R.drawable.ic_identity_parent);
			mIdentityTv.setText(R.string.is_parent);
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mChildNameEt.setText("");
			mNickNameEt.setText("");
			selectParents();
		} else if (mSelectedUserType == 2) {
			mIdentityPortraitIv.setImageResource(R.drawable.ic_identity_teacher);
			mIdentityTv.setText(R.string.is_teacher);
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mTeacherNameEt.setText("");
			mNickNameEt.setText("");
			selectTeacher(false);
		} else if (mSelectedUserType == 3) {
			mIdentityPortraitIv.setImageResource(R.drawable.ic_identity_master);
			mIdentityTv.setText(R.string.is_master);
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mNickNameEt.setText("");
			mTeacherNameEt.setText("");
			selectTeacher(true);
		}

		// The child gender defaults to female ("2"), matching mChildGender's initial value and the
		// highlighted label.
		mUInfo.putChildOneGender("2");
		mGenderFemaleTv.setTextColor(getResources().getColor(R.color.black));
		mGenderMaleTv.setTextColor(getResources().getColor(R.color.hint_gray));
		// Both name watchers rebuild the nickname on every edit, which overwrites anything typed
		// into the nickname field.
		mChildNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String name = s.toString().trim();
				setNicknameValue(name);
			}
		});

		mTeacherNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString().trim();
				setNicknameValue(name);
			}
		});
	}

	/**
	 * Appends a role suffix to the trimmed name: father or mother for parents (chosen by
	 * mParentGender), teacher for role 2, principal for role 3. For example, role 1 with
	 * mParentGender 1 and name "Li" gives "Li" plus the father suffix. An empty name leaves the
	 * nickname untouched, while role 0 with a name clears it.
	 */
	private void setNicknameValue(String name) {
		String nickname = "";
		if (!Util.isNullOrNil(name)) {
			if (mSelectedUserType == 1) {
				if (mParentGender == 1) {
					nickname = name + "爸爸";
				} else if (mParentGender == 2) {
					nickname = name + "妈妈";
				}
			} else if (mSelectedUserType == 2) {
				nickname = name + "老师";
			} else if (mSelectedUserType == 3) {
				nickname = name + "园长";
			}
			mNickNameEt.setText(nickname);
		}
	}

	private void initCity() {
	}

	/**
	 * Switches the form to the parent role. It sets role id "1", shows the child block through
	 * selectHaveChild and the invite-code row, hides the teacher options, and turns on only the
	 * parent icon. setBounds is needed because setCompoundDrawables draws each drawable with the
	 * bounds it already has.
	 */
	private void selectParents() {
		mSelectedUserType = 1;
		selectHaveChild();
		findViewById(R.id.reginfo_parent_gender_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.reginfo_teacher_type_ll).setVisibility(View.GONE);
		mUInfo.putRollid("1");

		final Drawable drawableP = getResources().getDrawable(
				R.drawable.ic_select_parent_on);// 家长
		drawableP.setBounds(0, 0, drawableP.getMinimumWidth(),
				drawableP.getMinimumHeight());

		final Drawable drawableT = getResources().getDrawable(
				R.drawable.ic_select_teacher_off);// 老师
		drawableT.setBounds(0, 0, drawableT.getMinimumWidth(),
				drawableT.getMinimumHeight());

		final Drawable drawableS = getResources().getDrawable(
				R.drawable.ic_select_school_off);// 园长
		drawableS.setBounds(0, 0, drawableS.getMinimumWidth(),
				drawableS.getMinimumHeight());
		mSelectParentTv.setCompoundDrawables(null, drawableP, null, null);
		mSelectTeacherTv.setCompoundDrawables(null, drawableT, null, null);
		mSelectSchoolTv.setCompoundDrawables(null, drawableS, null, null);
		mTeacherOptionLL.setVisibility(View.GONE);
		mInvideCodeLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by the teacher and principal roles. Both get role id "2" and roll type "1"; they
	 * differ in mSelectedUserType, the major string, the icons and which rows show. The principal
	 * path hides the teacher-type, class and invite-code rows, and both paths hide the child
	 * block.
	 */
	private void selectTeacher(boolean isSchoolMaster) {
		mUInfo.putRollid("2");
		mUInfo.putRolltype("1");
		findViewById(R.id.reginfo_parent_gender_ll).setVisibility(View.GONE);
		findViewById(R.id.reginfo_teacher_type_ll).setVisibility(View.VISIBLE);

		final Drawable drawableP = getResources().getDrawable(
				R.drawable.ic_select_parent_off);// 家长
		drawableP.setBounds(0, 0, drawableP.getMinimumWidth(),
				drawableP.getMinimumHeight());

		if (isSchoolMaster == false) {// 老师
			mSelectedUserType = 2;
			Drawable drawableT = getResources().getDrawable(
					R.drawable.ic_select_teacher_on);// 老师
			drawableT.setBounds(0, 0, drawableT.getMinimumWidth(),
					drawableT.getMinimumHeight());

			Drawable drawableS = getResources().getDrawable(
					R.drawable.ic_select_school_off);// 园长
			drawableS.setBounds(0, 0, drawableS.getMinimumWidth(),
					drawableS.getMinimumHeight());

			findViewById(R.id.reginfo_teach_class).setVisibility(View.VISIBLE);
			findViewById(R.id.reg_city_info_ll).setVisibility(View.VISIBLE);
			// onRegOk later copies this major value into the saved account's inf object.
			mUInfo.putMajor("幼儿园 班主任");
			mInvideCodeLL.setVisibility(View.VISIBLE);
			mSelectParentTv.setCompoundDrawables(null, drawableP, null, null);
			mSelectTeacherTv.setCompoundDrawables(null, drawableT, null, null);
			mSelectSchoolTv.setCompoundDrawables(null, drawableS, null, null);
		} else {
			mSelectedUserType = 3;
			Drawable drawableT = getResources().getDrawable(
					R.drawable.ic_select_teacher_off);
			// 老师
			drawableT.setBounds(0, 0, drawableT.getMinimumWidth(),
					drawableT.getMinimumHeight());

			Drawable drawableS = getResources().getDrawable(
					R.drawable.ic_select_school_on);
			// 园长
			drawableS.setBounds(0, 0, drawableS.getMinimumWidth(),
					drawableS.getMinimumHeight());

			findViewById(R.id.reginfo_teacher_type_ll).setVisibility(View.GONE);
			findViewById(R.id.reginfo_teach_class)
					.setVisibility(View.GONE);
			mUInfo.putMajor("幼儿园 园长");
			mSelectParentTv.setCompoundDrawables(null, drawableP, null, null);
			mSelectTeacherTv.setCompoundDrawables(null, drawableT, null, null);
			mSelectSchoolTv.setCompoundDrawables(null, drawableS, null, null);
			mInvideCodeLL.setVisibility(View.GONE);
		}

		mTeacherOptionLL.setVisibility(View.VISIBLE);
		mChildOneLL.setVisibility(View.GONE);
		findViewById(R.id.reg_city_info_ll).setVisibility(View.VISIBLE);
	}

	/**
	 * 选择头像
	 *
	 * @param view
	 */
	public void selectAvatar(View view) {

		// Request code 3 matches the module_code extra, and case 3 of onActivityResult handles the
		// picked image.
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		startActivityForResult(i, 3);
	}

	/**
	 * @Des 改变名字
	 * @param view
	 */
	public void changeName(View view) {

		// The current name is passed only when it is non-empty, so otherwise the editor opens
		// blank. The reply arrives in case 1.
		Intent i = new Intent(this, TextResultActivity.class);
		i.putExtra("module_code", 1);

		if (!"".equals(mUInfo.getNmae()) && mUInfo.getNmae() != null) {
			i.putExtra("old_name", mUInfo.getNmae());
		}
		startActivityForResult(i, 1);
	}

	/**
	 * @des 选择孩子性别
	 * @param view
	 */
	public void selectGender(View view) {
		// The reply lands in case 2, which stores the integer gender as a string.
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 2);
		startActivityForResult(i, 2);
	}

	/**
	 * @des 生日
	 * @param view
	 */
	public void selectBirthday(View view) {
		// The reply lands in case 6 as a year, month, day int array.
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 6);
		startActivityForResult(i, 6);
	}

	/**
	 * Uses the same picker as the birthday and identity selectors. Here module_code 15 picks a
	 * city, and case 15 reads a province and city pair.
	 */
	public void selectCity(View view) {
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 15);
		startActivityForResult(i, 15);
	}

	/**
	 * The parent form assumes exactly one child, with quantity 1 and pregnancy status "1".
	 */
	public void selectHaveChild() {
		mChildOneLL.setVisibility(View.VISIBLE);
		mUInfo.putChildQuantity(1);
		mUInfo.putPregnantstatus("1");
	}

	/**
	 * @des 孩子的和家长的身份
	 * @param view
	 */
	public void kindergartenSelectIdentify(View view) {
		// Case 1024 stores the picked text in mUInfo and in parentIdentifyTv; goAddForum checks
		// that TextView's text for parents.
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 1024);
		startActivityForResult(i, 1024);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled. Each case matches the request code its starter used,
		// and a cancelled picker leaves the form unchanged.
		if (Activity.RESULT_OK == resultCode) {
			Log.e(TAG, "resultCode:" + resultCode + "req:" + requestCode);

			switch (requestCode) {
				case 1:

					mUInfo.putNmae(data.getStringExtra("name"));
					break;
				case 2:

					// Clearing the hint lets the text written by Utilities.getGenderTv show
					// instead.
					mGenderTv.setHint(null);
					int gender = data.getIntExtra("gender", 0);
					mUInfo.putGender(String.valueOf(gender));
					Utilities.getGenderTv(this, mGenderTv, mUInfo.getGender());
					break;
				case 3: {

					// The target file is avatar.jpg in a fixed upload_images folder. It sits in
					// app-private storage when external storage is not mounted, and under the
					// external storage root otherwise; mkdirs creates the folder on first use.
					String outputAvatarPath = "";
					String mPath = "";
					if (!Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						mPath = getFilesDir().getAbsolutePath();

						File mFileDir = new File(mPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputAvatarPath = mFileDir.getAbsolutePath()
								+ "/avatar.jpg";
					} else {
						mPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath();
						File mFileDir = new File(mPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputAvatarPath = mFileDir.getAbsolutePath()
								+ "/avatar.jpg";
					}

					Bundle bundle = data.getExtras();

					// res 4 uploads from the camera path and res 5 from the gallery path; any
					// other value uploads nothing. img_path is only logged.
					int res = bundle.getInt("avatar", 0);
					String path = bundle.getString("img_path");
					if (res == 4) {
						// 从拍照返回来
						Log.e(TAG, "camera back to mineinfo,res=" + res);
						Log.e(TAG, "mineinfo-path:" + path);
						mRegBusiness.uploadCameraAvatar(outputAvatarPath,
								new DataResponseCallBack() {
									@Override
									public void onSuccess(JSONObject json) {
										// Both upload callbacks handle only success: they dismiss
										// the loading indicator and show a toast.
										dismissLoadingProgress();
										Utilities.showShortToast(
												RegCompleteInfoActivity.this,
												getString(R.string.change_success));
									}
								});
					} else if (res == 5) {
						// 从相册返回来
						Log.e(TAG, "gallery back to mineinfo");
						mRegBusiness.uploadGalleryAvatar(outputAvatarPath,
								new DataResponseCallBack() {

									@Override
									public void onSuccess(JSONObject json) {
										dismissLoadingProgress();

										Utilities.showShortToast(RegCompleteInfoActivity.this,
												getString(R.string.change_success));

									}
								});
					}
				}
				break;
				case 6: {
					// Example: {2015, 3, 8} is shown as "2015-3-8" with no zero padding, and each
					// part is also stored separately in mUInfo.
					int[] array = data.getIntArrayExtra("birthdate");
					String str = String.valueOf(array[0]) + "-"
							+ String.valueOf(array[1]) + "-"
							+ String.valueOf(array[2]);
					mUInfo.putYear(String.valueOf(array[0]));
					mUInfo.putMonth(String.valueOf(array[1]));
					mUInfo.putDay(String.valueOf(array[2]));
					mChildBirthdayTv.setText(str);
				}
				break;
				case 15:
					// place[0] is the province and place[1] the city. The label text comes from
					// mUInfo.getPlace, not straight from these two strings.
					String[] place = data.getStringArrayExtra("city");
					mProvance = place[0];
					mCityStr = place[1];

					mUInfo.putProvince(mProvance);
					mUInfo.putCity(mCityStr);
					mCityTv.setText(mUInfo.getPlace());
					break;
				// Sets pregnancy status "1" and replaces the children data with the returned JSON
				// string. A malformed string is only logged.
				case 66:
					mUInfo.putPregnantstatus("1");
					String children = data.getStringExtra("child_info");

					try {
						mUInfo.putChildrenStr(children);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				case 1024:
					mUInfo.setParents_indentity(data
							.getStringExtra("parent_identify"));
					parentIdentifyTv.setText(data
							.getStringExtra("parent_identify"));
					break;
				// The invite-code screen returns a school and a class. A non-null school name
				// replaces the invite-code label, and both class fields and both school fields are
				// overwritten so whichever role is shown gets the values.
				case ACT_REQUEST_INVITE_CODE:
					if (mInvideCodeTv != null
							&& data.getStringExtra("key_school_name") != null) {

						mInvideCodeTv.setText(data
								.getStringExtra("key_school_name"));
					}

					if (mChildClass != null) {
						mChildClass.setText(data.getStringExtra("key_class_name"));
						mTeachClassEt.setText(data.getStringExtra("key_class_name"));
					}
					if (mSchoolEt != null) {
						mSchoolEt.setText(data.getStringExtra("key_school_name"));
						mTeachSchoolEt.setText(data.getStringExtra("key_school_name"));
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private ImageView shwoPwdIv;

	/**
	 * True while the password is masked; the eye icon toggles it.
	 */
	private boolean isHide = true;

	/**
	 * Submit action. The checks run in a fixed order, and each failure shows one toast and
	 * returns: role chosen, nickname, password, then for parents the birthday and parent identity,
	 * then the username rules, then the role-specific fields and UserInfo.isFull. Only after all
	 * of them pass is the profile built and sent in the current mode.
	 */
	@SuppressWarnings("deprecation")
	public void goAddForum(View view, boolean isPhoneNumberRegister) {

		if (mSelectedUserType == 0) {
			Utilities.showShortToast(this, R.string.kindergarten_select_usertype);
			return;
		}

		if (Util.isNullOrNil(mNickNameEt.getText().toString().trim())) {
			Utilities.showShortToast(this, R.string.please_input_nickname);
			return;
		}

		mPwd = mPasswordEt.getText().toString().trim();
		if (Util.isNullOrNil(mPwd)) {
			Utilities.showShortToast(this, "密码不能为空");
			return;
		}

		if (mSelectedUserType == 1) {
			//家长
			String birthday = (String) mChildBirthdayTv.getText();
			if (Util.isNullOrNil(birthday)) {
				Utilities.showShortToast(this, "请选择孩子生日");
				return;
			}

			String identify = (String) parentIdentifyTv.getText();
			if (Util.isNullOrNil(identify)) {
				Utilities.showShortToast(this, "请选择家长身份");
				return;
			}

		}

		// The email is read in every mode but checked only in reg_default mode.
		String email = mEmailEt.getText().toString().trim();

		// 检查用户名是否有效
		if (!isUsernameValid(mUserNameEt.getText().toString().trim())) {
			return;
		}

		try {
			// Refreshes the children data in mUInfo before the completeness checks below read it.
			mUInfo.putChildren();

			boolean inputDetailOk = true;
			// The branch follows mUInfo's role, not mSelectedUserType. Parents need school, class
			// and child name; teachers need school and teacher name.
			if (mUInfo.isParent()) {
				// 如果是家长
				if (Util.isNullOrNil(mSchoolEt.getText().toString().trim())
						|| Util.isNullOrNil(mChildClass.getText().toString()
						.trim())
						|| Util.isNullOrNil(mChildNameEt.getText().toString()
						.trim())) {
					inputDetailOk = false;
				}
			} else if (mUInfo.isTeacher()) {
				// 如果是老师 无需孩子信息
				if (Util.isNullOrNil(mTeachSchoolEt.getText().toString().trim())

						|| Util.isNullOrNil(mTeacherNameEt.getText().toString()
						.trim())) {
					inputDetailOk = false;
				}
			}
			// If isFull fails or a detail is missing, the else branch shows the title with
			// isFullReturnString appended.
			if (mUInfo.isFull() && inputDetailOk) {
				mUInfo.putGender("1");

				String code = Util.nullAsNil(Utilities
						.getStringFromAccountSharedPreferences(mContext,
								"preferences_class_invite_code"));// 邀请码

				JSONObject jsonObj = getProfileJson();
				String regType = Util.nullAsNil(jsonObj.optString("regtype"));

				// reg_default needs a valid email. reg_phone needs a password of 6 to 20
				// characters (length above 5 and below 21) and also sends mPhone; a 5-character
				// password gets the too-short toast. Other modes stop with the unknown-way toast.
				if (mRegModel.equals("reg_default")) {

					if (isEmailValid(email)) {
						// In both modes the server reply goes to onRegOk.
						SigninBusiness signinBusiness = new SigninBusiness(
								RegCompleteInfoActivity.this);
						signinBusiness.doRegNew(jsonObj, mUserNameEt.getText()
								.toString().trim(), mPwd, email, "", mNickNameEt.getText().toString()
								.trim(), new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								RegCompleteInfoActivity.this.onRegOk(json);
							}
						});
					} else {
						return;
					}
				} else if (mRegModel.equals("reg_phone")) {
					mPwd = mPasswordEt.getText().toString().trim();
					if (mPwd.length() > 5 && mPwd.length() < 21) {
						SigninBusiness signinBusiness = new SigninBusiness(
								RegCompleteInfoActivity.this);
						signinBusiness.doRegNew(jsonObj, mUserNameEt.getText()
								.toString().trim(), mPwd, email, mPhone, mNickNameEt.getText().toString().trim(), new DataResponseCallBack() {

							@Override
							public void onSuccess(JSONObject json) {
								RegCompleteInfoActivity.this
										.onRegOk(json);
								// 只记录结果部分，不记录令牌
								Log.i("mdzz", "regist = %s", json.optJSONObject("res"));

							}
						});
					} else {
						Utilities.showShortToast(
								RegCompleteInfoActivity.this,
								R.string.pwd_too_short);
						return;
					}
				} else {
					Utilities.showShortToast(RegCompleteInfoActivity.this,
							R.string.unknown_reg_way);
					return;
				}
			} else {// 填写信息不完整
				Utilities.showShortToast(RegCompleteInfoActivity.this,
						getString(R.string.reg_veriest)
								+ mUInfo.isFullReturnString());
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a registration straight through API.registerNewAccount and handles the reply itself.
	 * prepare shows progress and end hides it. success turns the returned data into the same inf
	 * JSON shape onRegOk uses, adds the role fields, saves the account, clears the caches and
	 * opens the home screen.
	 */
	private void registerNewAccount(int uType, String account, String pwd,
									String email, String phone, String realName, String nickName,
									String code, String province, String city, String regType,
									int gender, String childName, int childGender, String schoolName) {

		API.registerNewAccount(uType, account, pwd, email, phone, realName, nickName,
				code, province, city, regType, gender, childName, childGender, schoolName, 
				new CallBack<ResultRegisterInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showLoadingProgress();
					}

					@Override
					public void success(ResultRegisterInfo t) {
						Log.v(TAG, "registerNewAccount success");
						// A reply without data is only logged, and the user stays on this screen.
						if (t != null && t.getData() != null) {
							JSONObject json = transferInfoToJSONObject(t.getData());

							if (json != null) {
								try {
									((JSONObject) json.get("inf")).put("roleid", mUInfo.getRollid());
									((JSONObject) json.get("inf")).put("roletype", mUInfo.getRolltype());
									((JSONObject) json.get("inf")).put("major", mUInfo.getMajor());
								} catch (Exception e) {
									e.printStackTrace();
								}

								Utilities.saveAccountInfo(
										RegCompleteInfoActivity.this, json);

								RegInfo memberInfo = Utilities
										.getMemberInfoFromSharedPreferences(ApplicationHolder
												.getInstance().getContext());
								// With no uid after saving, finish() runs. That makes isFinishing
								// true, so the home-screen launch below is skipped.
								if (memberInfo == null
										|| Util.isNullOrNil(memberInfo.uid)) {
									Utilities.showShortToast(
											RegCompleteInfoActivity.this,
											"有点情况，请登录试试");
									RegCompleteInfoActivity.this.finish();
								}

								ApplicationHolder.getInstance().getACache()
										.clear();
								Utilities.cleanSharedPreferences(mContext);
								// 清理图片缓存
								Utilities.imageLoader.clearDiskCache();
								Utilities.imageLoader.clearMemoryCache();
								// FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK removes this
								// registration screen and everything beneath it from the back
								// stack.
								if (!RegCompleteInfoActivity.this.isFinishing()) {
									Intent i = new Intent(
											RegCompleteInfoActivity.this,
											KindergartenHomepageActivity.class);
									i.putExtra("module_code", 39);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									i.putExtra("key_is_new_reg", true);
									i.putExtra("is_send_push_info", true);
									startActivity(i);
									RegCompleteInfoActivity.this.finish();
								}
							}
						} else {
							Log.v(TAG, "registerNewAccount success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "registerNewAccount fail, code = " + e.getCode()
								+ "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
	}

	/**
	 * Wraps the reply as {"inf": {uid, username, token, nickname, avatar}}, with each string
	 * passed through Util.nullAsNil. It returns null for null info. If a put fails, resultJson is
	 * returned without the inf key.
	 */
	private JSONObject transferInfoToJSONObject(ResultRegisterInfo.RegisterInfo info) {
		JSONObject resultJson = null;
		if (info != null) {
			JSONObject inf = new JSONObject();
			resultJson = new JSONObject();

			try {
				inf.put("uid", info.getUid());
				inf.put("username", Util.nullAsNil(info.getUsername()));
				inf.put("token", Util.nullAsNil(info.getToken()));
				inf.put("nickname", Util.nullAsNil(info.getNickname()));
				inf.put("avatar", Util.nullAsNil(info.getAvatar()));
				resultJson.put("inf", inf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultJson;
	}

	/**
	 * Handles the server reply. A null reply finishes the screen, and a res object with code 0 is
	 * shown as an error with its msg. Any other reply counts as success.
	 */
	private void onRegOk(JSONObject json) {// 注册成功
		if (json == null) {
			Utilities.showShortToast(this, "服务器返回数据异常，请重新注册或登录试试");
			finish();
		} else {
			final JSONObject resJson = json.optJSONObject("res");
			if (resJson != null && resJson.optInt("code") == 0) {
				Utilities.showShortToast(this, "错误提示 " + resJson.optString("msg"));
			} else {
				try {

					((JSONObject) json.get("inf")).put("roleid", mUInfo.getRollid());
					((JSONObject) json.get("inf")).put("roletype", mUInfo.getRolltype());
					((JSONObject) json.get("inf")).put("major", mUInfo.getMajor());
				} catch (Exception e) {

				}

				Utilities.saveAccountInfo(this, json);

				RegInfo memberInfo = Utilities
						.getMemberInfoFromSharedPreferences(ApplicationHolder
								.getInstance().getContext());
				// finish() here sets isFinishing, so the home-screen launch in the no-code branch
				// below is skipped, but the bind call still runs.
				if (memberInfo == null || Util.isNullOrNil(memberInfo.uid)) {
					Utilities.showShortToast(this, "有点情况，请登录试试");
					finish();
				}

				// Maps the role to utype: 3 for principal, 2 for teacher, otherwise 1. Leader is
				// tested first, so it wins when both checks hold.
				int utype = 1;

				// 判断老师 还是 园长 还是 家长
				if (mUInfo.isKindergartenLeader()) {
					utype = 3;
				} else if (mUInfo.isTeacher()) {
					utype = 2;
				}

				String code = "";// 邀请码
				// 园长
				if (utype == 3) {
					String teacherName = Util.nullAsNil(mTeacherNameEt.getText()
							.toString().trim());
					String schoolName = Util.nullAsNil(mTeachSchoolEt.getText()
							.toString().trim());
					Log.i(TAG,
							"bindSeller, code = %s, utype = %s, teacherType = %s, TeacherName = %s, schoolName = %s",
							code, utype, mTeacherType, mTeacherNameEt.getText().toString(), schoolName);
					showLoadingDialog("", false, null);
					bindSeller(code, utype, "", teacherName, schoolName, mPhone);

				} else {

					// Parents and teachers bind only when an invite code is stored in the account
					// preferences. Non-empty child name, teacher name and phone are saved first.
					code = Utilities.getStringFromAccountSharedPreferences(this,
							"preferences_class_invite_code");
					// 家长 或 老师
					if (!Util.isNullOrNil(code)) {
						final String childName = Util.nullAsNil(mChildNameEt.getText()
								.toString().trim());

						if (!Util.isNullOrNil(childName)) {
							Utilities.saveStringToAccountSharedPreferences(this,
									"preferences_child_name", childName);
						}

						final String teacherName = Util.nullAsNil(mTeacherNameEt.getText()
								.toString().trim());

						if (!Util.isNullOrNil(teacherName)) {
							Utilities.saveStringToAccountSharedPreferences(this,
									"preferences_teacher_name", teacherName);
						}

						if (!Util.isNullOrNil(mPhone)) {
							Utilities.saveStringToAccountSharedPreferences(this,
									"preferences_phone", mPhone);
						}

						String schoolName = Util.nullAsNil(mTeachSchoolEt.getText()
								.toString().trim());

						Log.i(
								TAG,
								"onRegOk, bind user to seller, code = %s, utype = %s, ChildName = %s, parentGender = %s, teacherType = %s, TeacherName = %s, schoolName = %s",
								code, utype, mChildNameEt.getText().toString(),
								mParentGender, mTeacherType, mTeacherNameEt.getText().toString(), schoolName);

						showLoadingDialog(getString(R.string.load_ing), false, null);
						bindSeller(code, utype, childName, teacherName, schoolName, mPhone);

					} else {
						// With no code there is nothing to bind, so the cleanup and home-screen
						// launch that normally follow a bind happen here.
						Log.e(TAG, "onRegOk but no code");
						ApplicationHolder.getInstance().getACache().clear();
						Utilities.cleanSharedPreferences(this);
						Utilities.imageLoader.clearDiskCache();
						Utilities.imageLoader.clearMemoryCache();
						if (!isFinishing()) {
							Intent i = new Intent(this, KindergartenHomepageActivity.class);
							i.putExtra("module_code", 39);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("key_is_new_reg", true);
							i.putExtra("is_send_push_info", true);
							startActivity(i);
							finish();
						}
					}
				}
			}
		}
	}

	/**
	 * Links the new account to a kindergarten, reading mParentGender and mTeacherType at call
	 * time. On success it clears the cache, preferences and image caches, dismisses progress and
	 * opens the home screen. On failure it retries with the same arguments.
	 */
	private void bindSeller(final String code, final int utype, final String childName, final String teacherName, final String schoolName, final String mobilePhone) {
		API.bindSeller(code, utype, childName, mParentGender, mTeacherType, teacherName, mobilePhone, schoolName,
				new CallBack<ResultKindergarten>() {
					@Override
					public void prepare(String url, AjaxParams params) {

					}

					@Override
					public void success(ResultKindergarten t) {
						Log.i(TAG, "bindSeller success");
						ApplicationHolder.getInstance().getACache()
								.clear();
						Utilities.cleanSharedPreferences(RegCompleteInfoActivity.this);
						// 清理图片缓存
						Utilities.imageLoader.clearDiskCache();
						Utilities.imageLoader.clearMemoryCache();
						dismissLoadingProgress();

						if (!RegCompleteInfoActivity.this.isFinishing()) {
							Intent i = new Intent(
									RegCompleteInfoActivity.this,
									KindergartenHomepageActivity.class);
							i.putExtra("module_code", 39);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("key_is_new_reg", true);
							i.putExtra("is_send_push_info", true);
							startActivity(i);
							RegCompleteInfoActivity.this.finish();
						}

					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "failure in onRegOk.bindSeller %s, bindSellerTryCount=%s",
								retCode, bindSellerTryCount);

						// Allows up to five retries. The counter is raised before scheduling, so
						// the delays are 200 + 300 × n ms: 500, 800, 1100, 1400 and 1700. Each
						// retry is posted to the main thread. On the next failure the loading
						// indicator is dismissed and the error message is shown.
						if (bindSellerTryCount < 5) {
							bindSellerTryCount++;
							MyHandlerThread.postToMainThreadDelayed( new Runnable() {
								@Override
								public void run() {
									bindSeller(code, utype, childName, teacherName, schoolName, mobilePhone);
								}
							}, 200+(bindSellerTryCount*300));

						} else {
							dismissLoadingProgress();
							Utilities.showLongToast(
									RegCompleteInfoActivity.this,
									e.getErrorMessage());
						}

					}

					@Override
					public void end() {
					}
				});

	}

	/**
	 * Each rule has its own toast: 3 to 15 characters, no characters rejected by
	 * Utilities.checkSpechars, not all digits, and no reserved prefix. For example, "ab" fails on
	 * length and "123456" fails as all digits.
	 */
	private boolean isUsernameValid(String name) {
		if (name.length() < 3 || name.length() > 15) {
			Utilities.showShortToast(this, "账号长度为3-15个字符");
			return false;
		} else {
			if (!Utilities.checkSpechars(name)) {
				Utilities.showShortToast(this, "账号不能包含特殊字符");
				return false;
			} else if (name.matches("[0-9]+")) {
				Utilities.showShortToast(this, "账号不能是全数字");
				return false;
			} else if (name.startsWith("孩教圈")) {
				Utilities.showShortToast(this, "账号不能以孩教圈开头");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Fills state for each mode from the intent. reg_default prefills the password and email
	 * fields; reg_third_party copies the provider fields into mApiThirdParty; reg_phone keeps the
	 * phone number. It must run after the password and email views are bound in onCreate.
	 */
	private void getRegData(Intent intent) {
		if (mRegModel.equals("reg_default")) {
			String email = Util.nullAsNil(intent.getStringExtra("email"));
			mPwd = intent.getStringExtra("password");
			mPasswordEt.setText(mPwd);
			mEmailEt.setText(email);
		} else if (mRegModel.equals("reg_third_party")) {
			mApiThirdParty = new ApiThirdParty();
			mApiThirdParty.typeName = intent.getStringExtra("typename");
			mApiThirdParty.openid = intent.getStringExtra("openid");
			mApiThirdParty.appKey = intent.getStringExtra("app_key");
			mApiThirdParty.accessToken = intent.getStringExtra("access_token");

			Log.e("apiThirdParty.typeName:"
							+ mApiThirdParty.typeName,
					",apiThirdParty.openid:" + mApiThirdParty.openid
							+ ",apiThirdParty.appKey:"
							+ mApiThirdParty.appKey);

			// equals is called on typeName, so the typename extra must be present in third-party
			// mode. One typename value also copies nickname and headimgurl.
			if (mApiThirdParty.typeName.equals("weixin")) {
				mApiThirdParty.nickname = intent.getStringExtra("nickname");
				mApiThirdParty.headimgurl = intent.getStringExtra("headimgurl");

			}

		} else if (mRegModel.equals("reg_phone")) {
			mPhone = intent.getStringExtra("phone");

		}
	}

	/**
	 * @param email
	 * @return
	 * @des 检查邮箱是否有效
	 */
	private boolean isEmailValid(String email) {
		// An empty email gets the fill-in toast; otherwise Utilities.checkEmail decides.
		if (email.length() == 0) {
			Utilities.showShortToast(this, "请填写邮箱");
			return false;
		}

		if (!Utilities.checkEmail(email)) {
			Utilities.showShortToast(this, "邮箱格式不正确");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies role-specific school and class text into mUInfo, takes its user info JSON, and adds
	 * regtype, gender and, for parents, pregnancystatus. The build's channel code is looked up in
	 * maket for a display label. A code missing from the map gives null, and JSONObject.put with
	 * null leaves regtype absent. It returns null if any JSON step fails.
	 */
	public JSONObject getProfileJson() {

		JSONObject userinfo = null;
		try {

			Map<String, String> maket = new HashMap<String, String>();
			maket.put("anzhuo", "安卓");
			maket.put("360", "360");
			maket.put("oppo", "oppo");
			maket.put("xiaomi", "小米");
			maket.put("91", "91");
			maket.put("wandoujia", "豌豆荚");
			maket.put("huawei", "华为");
			maket.put("tencent", "应用宝");
			maket.put("meizu", "魅族");
			maket.put("baidu", "百度");
			maket.put("jinliyi", "金立");
			maket.put("taobao", "淘宝");
			maket.put("other", "其他");
			maket.put("163", "网易");
			maket.put("10010", "联通沃");
			maket.put("10086", "移动");
			maket.put("aliyun", "阿里云");
			maket.put("anzhi", "安智");
			maket.put("googleplay", "谷歌");
			maket.put("jinshan", "金山");
			maket.put("kupai", "酷派");
			maket.put("lenovo", "联想");
			maket.put("samsung", "三星");
			maket.put("sougou", "搜狗");
			maket.put("sougoushoujizhushou", "搜狗手机助手");
			maket.put("uc", "uc市场");
			maket.put("zennotra", "Web网站");
			maket.put("yingyonghui", "应用汇");
			maket.put("youmeng", "友盟");

			// 判断老师 园长 家长
			if (mUInfo.isParent()) {
				mUInfo.putChildOneSchool(Util.nullAsNil(mSchoolEt
						.getText().toString()));
				mUInfo.putChildOneClassName(Util.nullAsNil(mChildClass
						.getText().toString()));
				mUInfo.putChildren();
			} else if (mUInfo.isTeacher()) {
				mUInfo.putTeacherSchoolName(Util.nullAsNil(mTeachSchoolEt
						.getText().toString()));
				mUInfo.putTeacherClass(Util.nullAsNil(mTeachClassEt.getText()
						.toString()));
			}

			userinfo = mUInfo.getUserinfo();

			userinfo.put("regtype", maket.get(ConstantCode.getChannelCode(this)));

			// 上传渠道号
			Log.e(TAG, "_________上传统计渠道号："
					+ maket.get(ConstantCode.getChannelCode(this)));

			// The profile's gender is fixed at "2", whatever gender mUInfo holds.
			userinfo.put("gender", "2");

			if (mSelectedUserType == 1) {
				// 家长
				userinfo.put("pregnancystatus", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return userinfo;

	}

	/**
	 * Dismisses the loading indicator so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {

		dismissLoadingProgress();

		super.onDestroy();
	}

	@Override
	public boolean isDestroyed() {
		return super.isDestroyed();
	}

	/**
	 * Dispatches every click listener registered in onCreate by view id. Gender options update the
	 * stored value and which label is black, and parent gender also rebuilds the nickname from the
	 * child name. Role buttons clear the name and nickname fields before switching, because the
	 * nickname suffix depends on the role.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_reginfo_gender_female) {
			mUInfo.putChildOneGender("2");
			mGenderFemaleTv.setTextColor(getResources().getColor(R.color.black));
			mGenderMaleTv
					.setTextColor(getResources().getColor(R.color.hint_gray));
			mChildGender = 2;
		} else if (v.getId() == R.id.tv_reginfo_gender_male) {
			mUInfo.putChildOneGender("1");
			mGenderFemaleTv
					.setTextColor(getResources().getColor(R.color.hint_gray));
			mGenderMaleTv
					.setTextColor(getResources().getColor(R.color.black));
			mChildGender = 1;
		} else if (v.getId() == R.id.tv_reginfo_parent_gender_female) {
			mParentGender = 2;
			mParentGenderFemaleTv.setTextColor(getResources().getColor(
					R.color.black));
			mParentGenderMaleTv.setTextColor(getResources().getColor(
					R.color.hint_gray));

			String name = mChildNameEt.getText().toString().trim();
			setNicknameValue(name);
		} else if (v.getId() == R.id.tv_reginfo_parent_gender_male) {
			mParentGender = 1;
			mParentGenderFemaleTv.setTextColor(getResources().getColor(
					R.color.hint_gray));
			mParentGenderMaleTv.setTextColor(getResources().getColor(
					R.color.black));
			String name = mChildNameEt.getText().toString().trim();
			setNicknameValue(name);
		} else if (v.getId() == R.id.tv_reginfo_teacher_type_head) {
			mTeacherType = 1;
			mTeacherTypeHeadTv.setTextColor(getResources().getColor(
					R.color.black));
			mTeacherTypeNormalTv.setTextColor(getResources().getColor(
					R.color.hint_gray));
		} else if (v.getId() == R.id.tv_reginfo_teacher_type_normal) {
			mTeacherType = 2;
			mTeacherTypeHeadTv.setTextColor(getResources().getColor(
					R.color.hint_gray));
			mTeacherTypeNormalTv.setTextColor(getResources().getColor(
					R.color.black));
		} else if (v.getId() == R.id.reg_select_parent_tv) {
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mChildNameEt.setText("");
			mNickNameEt.setText("");
			selectParents();
		} else if (v.getId() == R.id.reg_select_teacher_tv) {
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mTeacherNameEt.setText("");
			mNickNameEt.setText("");
			selectTeacher(false);
		} else if (v.getId() == R.id.reg_select_school_tv) {
			mSelectAreaLL.setVisibility(View.VISIBLE);
			mNickNameEt.setText("");
			mTeacherNameEt.setText("");
			selectTeacher(true);
		} else if (v.getId() == R.id.tv_invide_code) {// 邀请码

			// Uses the same role-to-utype mapping as onRegOk. The reply comes back under
			// ACT_REQUEST_INVITE_CODE.
			int utype = 1;
			// 判断版块
			if (mUInfo.isKindergartenLeader()) {
				utype = 3; // 幼儿园园长
			} else if (mUInfo.isTeacher()) {
				utype = 2;// 幼儿园老师
			}

			Intent intent = new Intent(RegCompleteInfoActivity.this,
					InviteCodeActivity.class);
			intent.putExtra("key_is_new_reg", true);
			intent.putExtra("u_type", utype);
			startActivityForResult(intent, ACT_REQUEST_INVITE_CODE);
		} else if (v.getId() == R.id.tv_reginfo_city) {
			selectCity(v);
		}
	}

	/**
	 * Request code for the invite-code screen. It is distinct from the picker codes 1, 2, 3, 6,
	 * 15, 66 and 1024 handled in onActivityResult.
	 */
	private static final int ACT_REQUEST_INVITE_CODE = 80;

}
