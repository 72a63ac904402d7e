/*
 * Collects registration details for one of three roles (parent, teacher or child) and submits them
 * in one of three modes chosen by the launch intent. onCreate binds the views and reads
 * "module_code" into regModel, and getRegData reads that mode's extras. Each picker or button
 * dialog is opened with startActivityForResult. onActivityResult routes every request code into
 * the shared regInfo object and the matching view. goAddForum validates the input in a fixed order
 * and then either calls doRegNew, hands off to RegChildInfoActivity, or lets getProfileJson(true)
 * send an editInfo request. Helper methods at the end fetch, read and save images.
 */
package com.brilemex.child.activity.reg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.RegChildInfoActivity;
import com.brilemex.child.activity.RegInterestActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.business.BaseBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiThirdParty;
import com.brilemex.child.sdk.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegInfoActivity extends NewBaseActivity implements View.OnClickListener {
	/**
	 * Log tag used by onActivityResult, getProfileJson and the location callback.
	 */
	private final static String TAG = "childedu." + RegInfoActivity.class.getSimpleName();
	/**
	 * Directory name that saveFile appends to ALBUM_PATH or to B_PATH.
	 */
	private static final String emotionPath = "/kidEduCircle";
	/**
	 * Storage roots turned into strings by concatenating with "". saveFile uses ALBUM_PATH when
	 * external storage is mounted and B_PATH otherwise.
	 */
	private final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "";
	private final String B_PATH = Environment.getDataDirectory() + "";

	private EditText etName;
	private EditText etEmail;
	private EditText etPassword;
	private TextView tvGender;
	private TextView tvCity;
	private ImageView shwoPwdIv;
	private TextView tvTeacherMajor;
	private TextView tvTypeSchool;
	private TextView tvForPregnant;
	private TextView tvGotChild;
	private TextView tvGotPregnant;
	private Button completeBtn;
	private ImageView imgParent;
	private ImageView imgTeacher;
	private ImageView imageChild;
	private RelativeLayout layoutParentOption;
	private LinearLayout layoutTeacherOption;
	private TextView tvtTypeAgency;
	private ProgressDialog loadingProgress;
	private UserInfo regInfo;
	private RegBusiness regBusiness;
	private BaseBusiness baseBusiness;
	private LinearLayout layout_reginfo_got_child, layout_reginfo_got_pregnant,
			layout_reginfo_for_pregnant, llChildOne, llChildTwo;
	private TextView tvChildOneGender, tvChildOneGrade, tvChildTwoGender,
			tvChildTwoGrade;
	private Button btChildAdd;
	private ProgressBar pro_reg_city_progressBar;
	private TextView info_tv, selectIdentify;
	private String mFileName;
	private String mSaveMessage;
	private Bitmap mBitmap;
	private EditText mNickNameEt;
	private EditText mPasswordEt;
	private LinearLayout genderLl;
	private TextView boyTv, girlTv;
	private int chiidCount = 0;
	private BroadcastReceiver broadcastReceiver;
	private String latitude, longitude;
	/**
	 * Set to false by showAlertShare once the share alert has been started.
	 */
	public boolean ifAlertShare = true;
	
	private String filePath;
	/**
	 * In reg_default mode getRegData fills this from the intent, but goAddForum overwrites it from
	 * etPassword on every submit before the length check.
	 */
	private String pwd = "";
	/**
	 * Filled only in reg_phone mode by getRegData. It is then passed to doRegNew or to
	 * RegChildInfoActivity.
	 */
	private String phone = "";
	/**
	 * Compared against "reg_default", "reg_phone" and "reg_third_party" in getRegData and
	 * goAddForum. It stays "" when the intent has no module_code, and then goAddForum matches no
	 * mode branch and sends nothing.
	 */
	private String regModel = "";
	private String provance = "";
	private String cityStr = "";
	/**
	 * True while the password is masked. The show-password listener flips it after each tap.
	 */
	private boolean isHide = true;
	/**
	 * selectHaveChild sets this to true and both pregnancy selectors set it to false. In reg_phone
	 * mode, true sends the user to RegChildInfoActivity instead of registering from this screen.
	 */
	private boolean isHaveBaby = false;
	/**
	 * Gender from the boy/girl toggles or the gender picker, whichever was set last, "1" boy and
	 * "2" girl. Starts as girl, and goAddForum writes it into regInfo on every submit.
	 */
	private String gender = "2";
	private LinearLayout layoutEmail;
	private LinearLayout layoutPW;
	/**
	 * 1 means parent, 2 teacher and 3 child. selectParents, selectTeacher and selectChild set it,
	 * and selectIdentify reads it to pick which dialog to open.
	 */
	private int currenIdentifyIndex = 1;

	/**
	 * Built by getRegData only in third-party mode.
	 */
	private ApiThirdParty apiThirdParty;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_reg_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("注册");
		layoutPW = (LinearLayout) findViewById(R.id.reg_info_pwd_ll);
		layoutEmail = (LinearLayout) findViewById(R.id.layout_reginfo_email);
		etEmail = (EditText) findViewById(R.id.et_reginfo_email);
		etPassword = (EditText) findViewById(R.id.reg_info_pwd_et);
		mNickNameEt = (EditText) findViewById(R.id.nick_name_et);

		// The header button starts hidden but stays wired to onClick, which forwards to
		// goAddForum.
		completeBtn = (Button) findViewById(R.id.header_common_right_btn);
		completeBtn.setText(R.string.feedback_right);
		completeBtn.setVisibility(View.GONE);
		completeBtn.setOnClickListener(this);

		Intent i = getIntent();
		// getRegData writes to etEmail and layoutPW, so it must run after those views are bound
		// above. It does not touch regInfo, which is why regInfo can be created afterwards.
		if (i.hasExtra("module_code")) {
			regModel = i.getStringExtra("module_code");
			getRegData(i);
		}
		baseBusiness = new BaseBusiness(this);
		regInfo = new UserInfo();
		// The starting role is parent. This matches the checked parent box set below and the
		// default currenIdentifyIndex of 1.
		regInfo.putRollid("1");// 初始属性是家长
		regBusiness = new RegBusiness(this);
		pro_reg_city_progressBar = (ProgressBar) findViewById(R.id.pro_reg_city_progressBar);
		pro_reg_city_progressBar.setVisibility(View.GONE);

		etName = (EditText) findViewById(R.id.et_reginfo_name);
		tvGender = (TextView) findViewById(R.id.tv_reginfo_gender);
		tvCity = (TextView) findViewById(R.id.tv_reginfo_city);
		imgParent = (ImageView) findViewById(R.id.img_reginfo_parent);
		imgTeacher = (ImageView) findViewById(R.id.img_reginfo_teacher);
		imgParent.setImageResource(android.R.drawable.checkbox_on_background);
		layoutParentOption = (RelativeLayout) findViewById(R.id.layout_reginfo_parent_option);
		layoutTeacherOption = (LinearLayout) findViewById(R.id.layout_reginfo_teacher_option);
		tvTeacherMajor = (TextView) findViewById(R.id.tv_reginfo_teacher_major);
		tvTypeSchool = (TextView) findViewById(R.id.tv_reginfo_type_school);
		// The school and agency toggles each check themselves and uncheck the other, then set
		// rolltype to "1" or "2". They clear the chosen major because selectMajor passes rolltype
		// to the picker, so a major picked for one type may not belong to the other.
		tvTypeSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextDrawable(android.R.drawable.checkbox_on_background,
						tvTypeSchool);
				setTextDrawable(android.R.drawable.checkbox_off_background,
						tvtTypeAgency);
				regInfo.putRolltype("1");
				regInfo.putMajor(null);
				tvTeacherMajor.setText(null);
			}
		});
		tvtTypeAgency = (TextView) findViewById(R.id.tv_reginfo_type_agency);
		tvtTypeAgency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextDrawable(android.R.drawable.checkbox_on_background,
						tvtTypeAgency);
				setTextDrawable(android.R.drawable.checkbox_off_background,
						tvTypeSchool);
				regInfo.putRolltype("2");
				regInfo.putMajor(null);
				tvTeacherMajor.setText(null);
			}
		});
		tvGotChild = (TextView) findViewById(R.id.tv_reginfo_got_child);
		tvGotPregnant = (TextView) findViewById(R.id.tv_reginfo_got_pregnant);
		tvForPregnant = (TextView) findViewById(R.id.tv_reginfo_for_pregnant);
		llChildOne = (LinearLayout) findViewById(R.id.ll_child_one);
		llChildTwo = (LinearLayout) findViewById(R.id.ll_child_two);
		btChildAdd = (Button) findViewById(R.id.btn_child_add);
		tvChildOneGender = (TextView) findViewById(R.id.tv_child_one_gender);
		tvChildOneGrade = (TextView) findViewById(R.id.tv_child_one_grade);
		tvChildTwoGender = (TextView) findViewById(R.id.tv_child_two_gender);
		tvChildTwoGrade = (TextView) findViewById(R.id.tv_child_two_grade);
		imageChild = (ImageView) findViewById(R.id.img_reginfo_child);
		info_tv = (TextView) findViewById(R.id.info_tv);
		selectIdentify = (TextView) findViewById(R.id.identify_select_tv);

		layout_reginfo_got_pregnant = (LinearLayout) findViewById(R.id.layout_reginfo_got_pregnant);
		layout_reginfo_got_child = (LinearLayout) findViewById(R.id.layout_reginfo_got_child);
		layout_reginfo_for_pregnant = (LinearLayout) findViewById(R.id.layout_reginfo_for_pregnant);
		genderLl = (LinearLayout) findViewById(R.id.gender_ll);
		boyTv = (TextView) findViewById(R.id.child_ger_boy);
		girlTv = (TextView) findViewById(R.id.child_ger_girl);
		shwoPwdIv = (ImageView) findViewById(R.id.show_pwd);
		// Switches the password field between visible and masked input. After each change it puts
		// the cursor back at the end of the typed text.
		shwoPwdIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etPassword != null) {
					if (isHide) {
						shwoPwdIv
								.setImageResource(R.drawable.ic_sign_pwd_tip);
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						etPassword.setSelection(etPassword.getText().length());
					} else {
						shwoPwdIv
								.setImageResource(R.drawable.ic_sign_pwd_no_show);
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						etPassword.setSelection(etPassword.getText().length());
					}
					isHide = !isHide;
				}
			}
		});
		initCity();
	}

	private void initCity() {
	}

	/**
	 * Opens the button alert with module_code 8 and expects no result.
	 */
	private void showAlertShare() {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 8);
		startActivity(i);
		ifAlertShare = false;
	}

	/**
	 * The four child pickers use request codes 70 to 73 to tell child one from child two and
	 * gender from grade. module_code 10 selects the gender buttons and 9 the grade picker, and
	 * onActivityResult stores each answer in regInfo.
	 */
	public void selectChildOneGender(View view) {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 10);
		startActivityForResult(i, 70);
	}

	public void selectChildOneGrade(View view) {
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 9);
		startActivityForResult(i, 71);
	}

	public void selectChildTwoGender(View view) {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 10);
		startActivityForResult(i, 72);
	}

	public void selectChildTwoGrade(View view) {
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 9);
		startActivityForResult(i, 73);
	}

	/* 注册孩子 */
	public void selectChild(View view) {
		regInfo.putRollid("3");
		imgTeacher.setImageResource(android.R.drawable.checkbox_off_background);
		imgParent.setImageResource(android.R.drawable.checkbox_off_background);
		imageChild
				.setImageResource(android.R.drawable.checkbox_on_background);
		layoutParentOption.setVisibility(View.GONE);
		llChildOne.setVisibility(View.GONE);
		llChildTwo.setVisibility(View.GONE);
		btChildAdd.setVisibility(View.GONE);
		genderLl.setVisibility(View.VISIBLE);
		info_tv.setText("选择生日");
		selectIdentify.setText("");
		selectIdentify.setHint("选择孩子生日");
		currenIdentifyIndex = 3;
	}

	/* 家长注册 */
	public void selectParents(View view) {
		regInfo.putRollid("1");
		imgParent.setImageResource(android.R.drawable.checkbox_on_background);
		layoutParentOption.setVisibility(View.VISIBLE);
		imgTeacher.setImageResource(android.R.drawable.checkbox_off_background);
		imageChild
				.setImageResource(android.R.drawable.checkbox_off_background);
		layoutTeacherOption.setVisibility(View.GONE);
		genderLl.setVisibility(View.GONE);
		info_tv.setText("选择身份");
		selectIdentify.setText("");
		selectIdentify.setHint("选择家长身份");
		currenIdentifyIndex = 1;
	}

	/* 老师注册 */
	public void selectTeacher(View view) {
		regInfo.putRollid("2");
		regInfo.putRolltype("1");
		imgTeacher.setImageResource(android.R.drawable.checkbox_on_background);
		imgParent.setImageResource(android.R.drawable.checkbox_off_background);
		imageChild.setImageResource(android.R.drawable.checkbox_off_background);
		layoutParentOption.setVisibility(View.GONE);
		llChildOne.setVisibility(View.GONE);
		llChildTwo.setVisibility(View.GONE);
		btChildAdd.setVisibility(View.GONE);
		genderLl.setVisibility(View.VISIBLE);
		info_tv.setText("专业领域");
		selectIdentify.setText("");
		selectIdentify.setHint("选择老师身份");
		currenIdentifyIndex = 2;
	}

	/* 宝宝的性别 */
	public void clickSelectBoy(View view) {
		boyTv.setTextColor(getResources().getColor(R.color.title_bar_bg));
		boyTv.setBackgroundResource(R.drawable.child_info_selected_bg);

		girlTv.setTextColor(getResources().getColor(R.color.gray));
		girlTv.setBackgroundResource(R.drawable.child_info_select_bg);
		gender = "1";
	}

	/* 宝宝的性别 */
	public void clickSelectGirl(View view) {
		girlTv.setTextColor(getResources().getColor(R.color.title_bar_bg));
		girlTv.setBackgroundResource(R.drawable.child_info_selected_bg);

		boyTv.setTextColor(getResources().getColor(R.color.gray));
		boyTv.setBackgroundResource(R.drawable.child_info_select_bg);
		gender = "2";
	}

	/* 选择头像 */
	public void selectAvatar(View view) {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		startActivityForResult(i, 3);
	}

	/* 选择性别 */
	public void selectGender(View view) {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 2);
		startActivityForResult(i, 2);
	}

	/* 选择生日 */
	public void selectBirthday(View view) {
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 6);
		startActivityForResult(i, 6);
	}

	/*
	 * 选择城市
	 */
	public void selectCity(View view) {
		baseBusiness.cancelRequests();
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 15);
		startActivityForResult(i, 15);
	}

	/**
	 * Sets pregnancy status "1" and highlights the have-child box. isHaveBaby decides the
	 * reg_phone path in goAddForum.
	 */
	public void selectHaveChild(View view) {
		regInfo.putPregnantstatus("1");
		isHaveBaby = true;
		tvGotChild.setTextColor(getResources()
				.getColor(R.color.header_blue));
		tvGotPregnant.setTextColor(getResources().getColor(
				R.color.black_gray));
		tvForPregnant.setTextColor(getResources().getColor(
				R.color.black_gray));
		layout_reginfo_got_pregnant
				.setBackgroundResource(R.drawable.reg_child_state);
		layout_reginfo_got_child
				.setBackgroundResource(R.drawable.ic_reginfo_box);
		layout_reginfo_for_pregnant
				.setBackgroundResource(R.drawable.reg_child_state);

	}

	/**
	 * Toggles regInfo between one and two children and shows or hides the second child row to
	 * match. Any other count, such as 0, leaves both the view and regInfo unchanged.
	 */
	public void moreChild(View view) {
		if (regInfo.getChildQuantity() == 1) {
			btChildAdd.setText("取消“再添加一个孩子”");
			llChildTwo.setVisibility(View.VISIBLE);
			regInfo.putChildQuantity(2);
		} else if (regInfo.getChildQuantity() == 2) {
			btChildAdd.setText("再添加一个孩子");
			llChildTwo.setVisibility(View.GONE);
			regInfo.putChildQuantity(1);
		}
	}

	/*
	 * 怀孕情况
	 */
	public void selectGotPregnant(View view) {
		isHaveBaby = false;
		llChildOne.setVisibility(View.GONE);
		llChildTwo.setVisibility(View.GONE);
		btChildAdd.setVisibility(View.GONE);
		regInfo.putPregnantstatus("2");
		layout_reginfo_got_pregnant
				.setBackgroundResource(R.drawable.ic_reginfo_box);
		layout_reginfo_got_child
				.setBackgroundResource(R.drawable.reg_child_state);
		layout_reginfo_for_pregnant
				.setBackgroundResource(R.drawable.reg_child_state);
		tvGotChild.setTextColor(getResources().getColor(
				R.color.black_gray));
		tvForPregnant.setTextColor(getResources().getColor(
				R.color.black_gray));

		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 7);
		startActivityForResult(i, 7);
	}

	/**
	 * Sets status "0" and highlights only the for-pregnant box.
	 */
	public void selectForPregnant(View view) {
		isHaveBaby = false;
		llChildOne.setVisibility(View.GONE);
		llChildTwo.setVisibility(View.GONE);
		btChildAdd.setVisibility(View.GONE);
		regInfo.putPregnantstatus("0");
		tvGotChild.setTextColor(getResources().getColor(
				R.color.black_gray));
		tvGotPregnant.setTextColor(getResources().getColor(
				R.color.black_gray));
		tvForPregnant.setTextColor(getResources()
				.getColor(R.color.header_blue));
		layout_reginfo_got_pregnant
				.setBackgroundResource(R.drawable.reg_child_state);
		layout_reginfo_got_child
				.setBackgroundResource(R.drawable.reg_child_state);
		layout_reginfo_for_pregnant
				.setBackgroundResource(R.drawable.ic_reginfo_box);

	}

	/* 选择老师专业 */
	public void selectMajor(View view) {
		Intent i = new Intent(this, AlertPickerActivity.class);
		i.putExtra("module_code", 13);
		i.putExtra("teacher_type", regInfo.getRolltype());
		startActivityForResult(i, 13);
	}
	
	/**
	 * Picks the dialog from currenIdentifyIndex. Any value other than 1, 2 or 3 opens nothing.
	 */
	public void selectIdentify(View view){
		Intent i = new Intent(this, AlertPickerActivity.class);
		if(currenIdentifyIndex == 1){
			i.putExtra("module_code", 1024);
			startActivityForResult(i, 1024);
		}else if(currenIdentifyIndex == 2){
			i.putExtra("module_code", 13);
			i.putExtra("teacher_type", regInfo.getRolltype());
			startActivityForResult(i, 13);
		}else if(currenIdentifyIndex == 3){
			Intent i1 = new Intent(this, AlertPickerActivity.class);
			i1.putExtra("module_code", 6);
			startActivityForResult(i1, 6);
		}
	}

	@Override
	protected void onActivityResult(int req, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled dialog leaves regInfo and the views as they
		// were. Every case reads extras from data.
		if (RESULT_OK == resultCode) {
			Log.e(TAG, "resultCode:" + resultCode + "req:" + req);
			switch (req) {
			case 2: // gender
				tvGender.setHint(null);
				// Kept in the field too, which goAddForum writes into regInfo on submit.
				gender = String.valueOf(data.getIntExtra("gender", 0));
				regInfo.putGender(gender);
				Utilities.getGenderTv(this, tvGender, regInfo.getGender());
				break;
			case 6: // 选择的宝宝的生日
				// The array holds year, month and day. For example, {2015, 6, 1} shows as
				// "2015-6-1" with no zero padding, and the three parts are stored as separate
				// strings.
				int[] array = data.getIntArrayExtra("birthdate");
				String str = String.valueOf(array[0]) + "-"
						+ String.valueOf(array[1]) + "-"
						+ String.valueOf(array[2]);
				regInfo.putYear(String.valueOf(array[0]));
				regInfo.putMonth(String.valueOf(array[1]));
				regInfo.putDay(String.valueOf(array[2]));
				selectIdentify.setText(str);
				break;
			case 7: // 怀孕的孕龄
				regInfo.putPregnantstatus("2");
				regInfo.putPregnant(data.getStringExtra("pregnant"));
				tvGotPregnant.setTextColor(getResources().getColor(
						R.color.header_blue));
				break;
			// The major is shown both in the teacher section and in the identity row.
			case 13: // 老师选择的专业
				regInfo.putMajor(data.getStringExtra("Major"));
				tvTeacherMajor.setText(regInfo.getMajor());
				selectIdentify.setText(data.getStringExtra("Major"));
				break;
			case 15: // 城市
				// Index 0 is the province and index 1 the city. regInfo.getPlace then builds the
				// text shown in tvCity.
				String[] place = data.getStringArrayExtra("city");
				provance = place[0];
				cityStr = place[1];
				regInfo.putProvince(provance);
				regInfo.putCity(cityStr);
				tvCity.setText(regInfo.getPlace());
				break;
			// The child info arrives as a JSON string. If it fails to parse, only a stack trace is
			// printed, and status "1" is already stored.
			case 66:
				regInfo.putPregnantstatus("1");
				String children = data.getStringExtra("child_info");
				try {
					regInfo.putChildrenStr(children);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tvGotChild.setTextColor(getResources().getColor(
						R.color.header_blue));
				break;
			case 70:
				// A missing gender extra defaults to 0, so "0" is stored and shown.
				String tv = String.valueOf(data.getIntExtra("gender", 0));
				Utilities.getGenderTv(this, tvChildOneGender, tv);
				regInfo.putChildOneGender(tv);
				break;
			case 71:
				String childonegrade = data.getStringExtra("child_grade");
				tvChildOneGrade.setText(childonegrade);
				regInfo.putChildOneGrade(childonegrade);
				break;
			case 72:
				String tv2 = String.valueOf(data.getIntExtra("gender", 0));
				Utilities.getGenderTv(this, tvChildTwoGender, tv2);
				regInfo.putChildTwoGender(tv2);
				break;
			case 73:
				String childtwograde = data.getStringExtra("child_grade");
				tvChildTwoGrade.setText(childtwograde);
				regInfo.putChildTwoGrade(childtwograde);
				break;
			// The parent identity string is stored in regInfo and shown in the identity row.
			case 1024:
				regInfo.setParents_indentity(data.getStringExtra("parent_identify"));
				selectIdentify.setText(data.getStringExtra("parent_identify"));
				break;
			}
		}
	}

	@Override
	public void showLoadingProgress() {
		// Keeps the dialog in loadingProgress.
		loadingProgress = ProgressDialog.show(this, null,
				getString(R.string.loading));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*
	 * 右上角的按钮点击事件，注册流程
	 */
	public void goAddForum(View view) {

		final String name = etName.getText().toString().trim();
		final String email = etEmail.getText().toString().trim();
		if (Util.isNullOrNil(mNickNameEt.getText().toString())) {
			Utilities.showShortToast(this, R.string.please_input_nickname);
		} else {
			if (!isUsernameValid(name))
				return;
			try {
				// Children are merged before isFull so that the child entries count toward
				// completeness.
				regInfo.putChildren();
				if (regInfo.isFull()) {
					regInfo.putGender(gender);
					pwd = etPassword.getText().toString().trim();
					// The length is counted after trim. For example, "abc12" (5) is rejected and
					// "abcdef" (6) passes. Third-party mode skips this rule.
					if ((pwd.length() >= 6 && pwd.length() <= 20)
							|| regModel.equals("reg_third_party")) {
						if (regModel.equals("reg_default")) {
							// An email is required only in reg_default mode.
							if (!isEmailValid(email))
								return;
							showCancelableLoadingProgress();
							// With false, getProfileJson only builds the JSON. doRegNew sends it
							// with the credentials, and the phone argument is "" in this mode.
							JSONObject jsonObj = getProfileJson(false);
							// 注册的接口
							SigninBusiness signinBusiness = new SigninBusiness(
									RegInfoActivity.this);
							signinBusiness.doRegNew(jsonObj, name, pwd, email,
									"", mNickNameEt.getText().toString(),
									new DataResponseCallBack() {

										@Override
										public void onSuccess(JSONObject json) {
											// On success it saves the account, clears the app
											// cache, and moves to RegInterestActivity with
											// "reg_more_forum" before finishing. Each error
											// override below dismisses the dialog first and then
											// falls back to the default handling.
											dismissLoadingProgress();
											Utilities.saveAccountInfo(
													RegInfoActivity.this, json);
											ApplicationHolder.getInstance()
													.getACache().clear(); // clear
											Intent i = new Intent(
													RegInfoActivity.this,
													RegInterestActivity.class);
											i.putExtra("module_code",
													"reg_more_forum");
											startActivity(i);
											finish();
										}

										@Override
										public void onServerError(
												Context context, JSONObject json) {
											dismissLoadingProgress();
											super.onServerError(context, json);
										}

										@Override
										public void onNetworkError(
												Context context) {
											dismissLoadingProgress();
											super.onNetworkError(context);
										}

										@Override
										public void onApiFailure(Context context) {
											dismissLoadingProgress();
											super.onApiFailure(context);
										}

										@Override
										public void onApiFailure(
												Context context, String message) {
											dismissLoadingProgress();
											super.onApiFailure(context, message);
										}

										@Override
										public void onAllError(Context context) {
											dismissLoadingProgress();
											super.onAllError(context);
										}

									});
						} else if (regModel.equals("reg_phone")) {
							// With a child, this screen does not register. It hands regInfo to
							// AccurateAndHomepageDialogAdvHelper and the credentials to
							// RegChildInfoActivity, and it stays in the back stack.
							if (isHaveBaby) {
								Intent intent = new Intent(this,
										RegChildInfoActivity.class);
								AccurateAndHomepageDialogAdvHelper.setUserInfo(regInfo);
								intent.putExtra("name", name);
								intent.putExtra("pwd", pwd);
								intent.putExtra("email", email);
								intent.putExtra("phone", phone);
								intent.putExtra("nick_name", mNickNameEt
										.getText().toString());
								startActivity(intent);
							} else {
								showCancelableLoadingProgress();
								JSONObject jsonObj = getProfileJson(false);
								SigninBusiness signinBusiness = new SigninBusiness(
										this);
								signinBusiness.doRegNew(jsonObj, name, pwd,
										email, phone, mNickNameEt.getText()
												.toString(),
										new DataResponseCallBack() {
											@Override
											public void onSuccess(
													JSONObject json) {
												dismissLoadingProgress();
												Utilities.saveAccountInfo(
														RegInfoActivity.this,
														json);
												// start homepage
												ApplicationHolder
														.getInstance()
														.getACache().clear(); // clear
												// Goes to the homepage as a fresh task.
												setFinish();
											}

											@Override
											public void onNetworkError(
													Context context) {
												dismissLoadingProgress();
												super.onNetworkError(context);
											}

											@Override
											public void onServerError(
													Context context,
													JSONObject json) {
												dismissLoadingProgress();
												super.onServerError(context,
														json);
											}

											@Override
											public void onApiFailure(
													Context context) {
												dismissLoadingProgress();
												super.onApiFailure(context);
											}

											@Override
											public void onApiFailure(
													Context context,
													String message) {
												dismissLoadingProgress();
												super.onApiFailure(context,
														message);
											}

											@Override
											public void onAllError(
													Context context) {
												dismissLoadingProgress();
												super.onAllError(context);
											}
										});
							}
						} else if (regModel.equals("reg_third_party")) {
							// The returned JSON is discarded because getProfileJson(true) sends
							// the request itself.
							getProfileJson(true);
						}
					} else {
						Utilities.showShortToast(this, "密码长度不能小于6或大于20个字符");
					}
				} else {
					// The toast joins the reg_veriest text with whatever isFullReturnString
					// reports as missing.
					Utilities.showShortToast(this,
							getString(R.string.reg_veriest)
									+ regInfo.isFullReturnString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * NEW_TASK together with CLEAR_TASK clears the back stack, so the homepage becomes the only
	 * activity. The result is set before finish so a caller waiting on it receives RESULT_OK.
	 */
	public void setFinish() {
		Intent i = new Intent(this, HomepageActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		setResult(RESULT_OK, i);
		startActivity(i);
		finish();
	}

	/**
	 * Rules run in order and the first failure shows its toast. For example, "ab" fails the 3 to
	 * 15 length check, and "12345" passes the length check but fails the all-digits check. A name
	 * is rejected when Utilities.checkSpechars returns false or when it starts with the fixed
	 * prefix.
	 */
	private boolean isUsernameValid(String name) {
		if (name.length() < 3 || name.length() > 15) {
			Utilities.showShortToast(this, "用户名不能小于3或者大于15个字符");
			return false;
		} else if (!Utilities.checkSpechars(name)) {
			Utilities.showShortToast(this, "用户名不能包含特殊字符");
			return false;
		} else if (name.matches("[0-9]+")) {
			Utilities.showShortToast(this, "用户名不能是全数字");
			return false;
		} else if (name.startsWith("孩教圈")) {
			Utilities.showShortToast(this, "用户名不能以孩教圈开头");
			return false;
		}
		return true;
	}

	/**
	 * Reads the extras for the current mode. Only reg_phone shows the password row, and the other
	 * modes leave it as the layout defines it.
	 */
	private void getRegData(Intent i) {
		if (regModel.equals("reg_default")) {
			String email = i.getStringExtra("email");
			pwd = i.getStringExtra("password");
			etEmail.setText(email);
		} else if (regModel.equals("reg_third_party")) {
			apiThirdParty = new ApiThirdParty();
			apiThirdParty.typeName = i.getStringExtra("typename");
			apiThirdParty.openid = i.getStringExtra("openid");
			apiThirdParty.appKey = i.getStringExtra("app_key");
			apiThirdParty.accessToken = i.getStringExtra("access_token");
			Log.e("apiThirdParty.typeName:" + apiThirdParty.typeName,
					",apiThirdParty.openid:" + apiThirdParty.openid
							+ ",apiThirdParty.appKey:" + apiThirdParty.appKey);
			// The nickname and head image URL are read only for the one typeName value checked
			// here.
			if (apiThirdParty.typeName.equals("weixin")) {
				apiThirdParty.nickname = i.getStringExtra("nickname");
				apiThirdParty.headimgurl = i.getStringExtra("headimgurl");
			}
		} else if (regModel.equals("reg_phone")) {
			phone = i.getStringExtra("phone");
			layoutPW.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty address gets its own toast, and only a non-empty one goes to the format check.
	 */
	private boolean isEmailValid(String email) {
		if (email.length() == 0) {
			Utilities.showShortToast(this, "请填写邮箱");
			return false;
		} else if (!Utilities.checkEmail(email)) {
			Utilities.showShortToast(this, "邮箱格式不正确");
			return false;
		}
		return true;
	}

	// 组装上传数据
	private JSONObject getProfileJson(boolean isThirdPartyLogin) {
		JSONObject userinfo = null;
		try {
			// 注册渠道号与名称对照表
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

			userinfo = regInfo.getUserinfo();
			String channelCode = ConstantCode.getChannelCode(this);
			// 渠道信息，上传服务器
			userinfo.put("regtype", maket.get(channelCode));
			Log.e(TAG, "_________上传统计渠道号：" + maket.get(channelCode));
			userinfo.put("pregnancystatus", regInfo.getPregnantstatus());
			// True also sends an editInfo request and moves on to RegInterestActivity on success.
			// goAddForum passes true only in third-party mode.
			if (isThirdPartyLogin) {
				showCancelableLoadingProgress();
				regBusiness.editInfo(userinfo, "", new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						dismissLoadingProgress();
						Intent i = new Intent(RegInfoActivity.this,
								RegInterestActivity.class);
						i.putExtra("module_code", "reg_more_forum");
						startActivity(i);
						finish();
					}

					@Override
					public void onNetworkError(Context context) {
						dismissLoadingProgress();
						super.onNetworkError(context);
					}

					@Override
					public void onServerError(Context context, JSONObject json) {
						dismissLoadingProgress();
						super.onServerError(context, json);
					}

					@Override
					public void onApiFailure(Context context) {
						dismissLoadingProgress();
						super.onApiFailure(context);
					}

					@Override
					public void onApiFailure(Context context, String message) {
						dismissLoadingProgress();
						super.onApiFailure(context, message);
					}

					@Override
					public void onAllError(Context context) {
						dismissLoadingProgress();
						super.onAllError(context);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userinfo = null;
		}
		return userinfo;
	}

	/**
	 * Bounds are set by hand because setCompoundDrawables draws nothing for a drawable with empty
	 * bounds. The drawable goes on the right side.
	 */
	private void setTextDrawable(int ic, TextView view) {
		Drawable img = getResources().getDrawable(ic);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		view.setCompoundDrawables(null, null, img, null);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open dialog so it does not outlive the activity window while a request is
		// still pending.
		dismissLoadingProgress();
		super.onDestroy();

	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				longitude = intent.getStringExtra("longitude");
				latitude = intent.getStringExtra("latitude");
				Log.e("log", longitude + "|" + latitude);
				unregisterReceiver(broadcastReceiver);
				if ("error".equals(longitude)) {
					Utilities.showLongToast(RegInfoActivity.this,
							getString(R.string.location_error));
					pro_reg_city_progressBar.setVisibility(View.GONE);
					return;
				}
				Log.e(TAG,"开始请求");
				baseBusiness.getDataFromUrl(
						"http://216.58.208.32/maps/api/geocode/json?latlng="
								+ latitude + "," + longitude
								+ "%20&language=zh-CN&sensor=true",
						new DataResponseCallBack() {

							@Override
							public void onSuccess(JSONObject json) {
								super.onSuccess(json);
								Log.e("childedu.DataResponseCallBack","结果"+json.toString());
								JSONArray address_components;
								try {
									// Takes the first result's address_components. The third item
									// from the end is the province and the fourth from the end is
									// the city; with 6 components those are indices 3 and 2. A
									// short or empty array throws a JSONException that is caught
									// here.
									address_components = ((JSONObject) json
											.getJSONArray("results").get(0))
											.getJSONArray("address_components");
									String long_name = ((JSONObject) address_components
											.get(address_components.length() - 3))
											.getString("long_name");
									String long_name2 = ((JSONObject) address_components
											.get(address_components.length() - 4))
											.getString("long_name");
									Log.e("childedu.DataResponseCallBack","测试地址是：" + long_name + " "
											+ long_name2);
									regInfo.putProvince(long_name);
									regInfo.putCity(long_name2);
									tvCity.setText(regInfo.getPlace());
									pro_reg_city_progressBar
											.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("childedu.DataResponseCallBack","测试地址错误"+e.getLocalizedMessage());
								}
							}

							@Override
							public void onApiFailure(Context context) {
								super.onApiFailure(context);
								pro_reg_city_progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onApiFailure(Context context,
									String message) {
								super.onApiFailure(context, message);
								pro_reg_city_progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onNetworkError(Context context) {
								super.onNetworkError(context);
								pro_reg_city_progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onServerError(Context context,
									JSONObject json) {
								super.onServerError(context, json);
								pro_reg_city_progressBar.setVisibility(View.GONE);
							}
						});
			}

		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("location_bcr");
		registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	/**
	 * Unregisters the location receiver the first time this is queried. Nulling the field keeps a
	 * later query from unregistering it again.
	 */
	@Override
	public boolean isDestroyed() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		return super.isDestroyed();
	}

	/**
	 * Sends a GET with a 5-second connect timeout. It returns the whole body on HTTP 200 and null
	 * for any other status.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == 200) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * Returns the open response stream on HTTP 200 and null otherwise. The caller is responsible
	 * for closing the stream.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. The
	 * input stream is closed here, not by the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 保存图片到本地
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		String path;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = ALBUM_PATH + emotionPath;
		} else {
			path = B_PATH + emotionPath;
		}
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + "/" + fileName);
		if (!myCaptureFile.exists()) {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 83, bos);
			bos.flush();
			bos.close();
		}
	}

	/**
	 * Only the header button is handled here. It runs the same submit as onNextClick.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_common_right_btn){
			goAddForum(v);
		}
	}

	public void onNextClick(View view){
		goAddForum(view);
	}
	
}
