/*
 * Drives a single screen that switches between login and email registration by toggling view
 * visibility, and it also offers guest entry, password recovery and phone registration. onCreate
 * reads the launching intent, wires every listener, and then applies the registration layout if it
 * was requested. It may also jump straight to the homepage for an account switch. The
 * mIsFromHomeActivity flag, set from the intent, decides whether the header back button shows and
 * whether a broadcast closes the homepage. Login and registration both check input locally and for
 * network before calling SigninBusiness, and they act only in its onSuccess callbacks.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.FindPasswordByPhoneActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity2.RegistStep1Activity;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.GlobalMemConfig;
import com.brilemex.child.sdk.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.LoginRegActivity";
	private ImageView shwoPwdIv;
	private EditText mUsernameEt;
	private EditText mPasswordEt;
	private TextView mForgotPwdTv;
	private TextView mSignOptionGoinTv;
	private Button mSubmitLoginBtn;
	private LinearLayout mSwitchLoginLL;
	private TextView mSwitchLoginTv;
	private ImageView mSwitchLoginIv;
	/**
	 * True only when the launching intent carries module_code 74. It then shows the header back
	 * button, sends the finish-homepage broadcast, and starts the homepage with a cleared task
	 * after login.
	 */
	private boolean mIsFromHomeActivity = false;
	private SigninBusiness mSigninBusiness;
	/**
	 * Filled from the "inf" object of a successful login response; stays null if that object is
	 * missing.
	 */
	private UserInfo mMineinf;
	private TextView mSwitchRegTv;
	private ImageView mSwitchRegIv;
	private Button mSubmitRegBtn;
	private CheckBox mUserAgreementCb;
	private EditText mEmailEt;
	private Context mContext;
	private LinearLayout mUsernameLL;
	private LinearLayout mEmailLL;
	private ImageView mBottomBannerIv;
	/**
	 * Counts taps on the bottom banner and is never reset, so the hidden row stays reachable once
	 * revealed.
	 */
	private int mBottomBannerClickCount;
	private LinearLayout mSwitchMailRegLL;
	private LinearLayout mConfirmLL;

	@Override
	public int getContainerLayout() {
		return R.layout.activity_login_reg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent i = getIntent();
		// Both conditions are needed: hasExtra guards against the 0 default being mistaken for a
		// real code, and only the exact value 74 sets the flag.
		if (i.hasExtra("module_code")
				&& 74 == i.getIntExtra("module_code", 0)) {
			mIsFromHomeActivity = true;
		}
		Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_home_is_normal_oncreate", true);

		mSigninBusiness = new SigninBusiness(this);

		mSwitchLoginLL = (LinearLayout) findViewById(R.id.layout_sign_switch_login);
		mSwitchLoginTv = (TextView) findViewById(R.id.tv_sign_switch_login);
		mSwitchLoginIv = (ImageView) findViewById(R.id.img_sign_switch_login);
		mForgotPwdTv = (TextView) findViewById(R.id.tv_sign_option_forget);
		mSignOptionGoinTv = (TextView) findViewById(R.id.tv_sign_option_goin);
		mSubmitLoginBtn = (Button) findViewById(R.id.btn_sign_submit_login);
		mUsernameEt = (EditText) findViewById(R.id.et_sign_username);
		mPasswordEt = (EditText) findViewById(R.id.et_sign_password);
		mEmailEt = (EditText) findViewById(R.id.et_sign_email);
		mEmailLL = (LinearLayout) findViewById(R.id.layout_sign_email);
		mUsernameLL = (LinearLayout) findViewById(R.id.layout_sign_username);
		mSwitchRegTv = (TextView) findViewById(R.id.tv_sign_switch_reg);
		mSwitchMailRegLL = (LinearLayout) findViewById(R.id.layout_sign_reg_mail);
		mSwitchRegIv = (ImageView) findViewById(R.id.img_sign_switch_reg);
		mSubmitRegBtn = (Button) findViewById(R.id.btn_sign_submit_reg);
		mUserAgreementCb = (CheckBox) findViewById(R.id.cb_sign_option_confirm);
		mBottomBannerIv = (ImageView) findViewById(R.id.reg_bottom_banner);
		mConfirmLL = (LinearLayout) findViewById(R.id.layout_sign_option_confirm);

		mBottomBannerIv.setOnClickListener(this);

		// 设置标题
		setHeaderTitle(R.string.kindergarten_app_name);

		if (mIsFromHomeActivity) {
			setHeaderLeftButtonVisibility(View.VISIBLE);
		} else {
			setHeaderLeftButtonVisibility(View.GONE);
		}
		// 隐藏密码相关
		shwoPwdIv = (ImageView) findViewById(R.id.show_pwd);
		shwoPwdIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPasswordEt != null) {
					// isHide starts true, so the first tap reveals the password and swaps the
					// icon; the flip below makes the next tap hide it again.
					if (isHide) {
						// 设置EditText文本为可见的
						shwoPwdIv.setImageResource(R.drawable.ic_sign_pwd_tip);
						mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						// Changing the input type resets the cursor, so it is moved back to the
						// end of the existing text.
						mPasswordEt.setSelection(mPasswordEt.getText().length());

					} else {
						// 设置EditText文本为隐藏的
						shwoPwdIv.setImageResource(R.drawable.ic_sign_pwd_no_show);
						mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mPasswordEt.setSelection(mPasswordEt.getText().length());
					}

					isHide = !isHide;

				}
			}
		});

		mForgotPwdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginRegActivity.this, FindPasswordByPhoneActivity.class);
				intent.putExtra("is_find_password", true);
				startActivity(intent);
			}
		});

		mSignOptionGoinTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用临时注册接口
				mSigninBusiness.doLinShiReg("", "", "", new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);

						Utilities.showShortToast(LoginRegActivity.this, Utilities.getApiMsg(json));
						Utilities.saveAccountInfo(LoginRegActivity.this, json);
						Intent i = new Intent(LoginRegActivity.this, KindergartenHomepageActivity.class);
						i.putExtra("module_code", 39);

						startActivity(i);
					}

				});
			}
		});

		// Opens directly in registration mode when the caller passes "reg". This applies the same
		// visibility changes as the mail-registration switch below, but it leaves the agreement
		// checkbox and confirm row untouched.
		if (i.hasExtra("login_reg") && i.getStringExtra("login_reg").equals("reg")) {
			mUsernameEt.setHint("请输入用户名，用户名不可修改哦");

			mSwitchLoginTv.setTextColor(Color.parseColor("#666666"));
			mSwitchLoginIv.setVisibility(View.GONE);
			mForgotPwdTv.setVisibility(View.GONE);
			mSubmitLoginBtn.setVisibility(View.GONE);
			mUsernameLL.setVisibility(View.GONE);

			mSwitchRegTv.setTextColor(Color.parseColor("#66ccff"));
			mSwitchRegIv.setVisibility(View.VISIBLE);
			mSubmitRegBtn.setVisibility(View.VISIBLE);
			mEmailLL.setVisibility(View.VISIBLE);

		}

		// Entering registration mode unchecks the agreement and shows its confirm row, so the user
		// must tick it before submitting.
		mSwitchMailRegLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmLL.setVisibility(View.VISIBLE);
				mUserAgreementCb.setChecked(false);
				mUsernameEt.setHint("请输入用户名，用户名不可修改哦");

				mSwitchLoginTv.setTextColor(Color.parseColor("#666666"));
				mSwitchLoginIv.setVisibility(View.GONE);
				mForgotPwdTv.setVisibility(View.GONE);
				mSubmitLoginBtn.setVisibility(View.GONE);
				mUsernameLL.setVisibility(View.GONE);

				mSwitchRegTv.setTextColor(Color.parseColor("#66ccff"));
				mSwitchRegIv.setVisibility(View.VISIBLE);
				mSubmitRegBtn.setVisibility(View.VISIBLE);
				mEmailLL.setVisibility(View.VISIBLE);

			}
		});

		// Entering login mode hides the confirm row and checks the agreement box, so the agreement
		// check in the login handler passes without user action.
		mSwitchLoginLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmLL.setVisibility(View.GONE);
				mUserAgreementCb.setChecked(true);
				mUsernameEt.setHint("请输入手机号/用户名/邮箱");

				mSwitchRegTv.setTextColor(Color.parseColor("#666666"));
				mSwitchRegIv.setVisibility(View.GONE);
				mSubmitRegBtn.setVisibility(View.GONE);
				mEmailLL.setVisibility(View.GONE);

				mSwitchLoginTv.setTextColor(Color.parseColor("#66ccff"));
				mSwitchLoginIv.setVisibility(View.VISIBLE);
				mForgotPwdTv.setVisibility(View.VISIBLE);
				mSubmitLoginBtn.setVisibility(View.VISIBLE);
				mUsernameLL.setVisibility(View.VISIBLE);
			}
		});

		// 登陆按钮
		mSubmitLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mUsernameEt.getText().toString().trim();
				String pwd = mPasswordEt.getText().toString().trim();

				// Checks run in order: agreement ticked, then non-empty name and password after
				// trimming, then network availability; only then is the server called.
				if (mUserAgreementCb.isChecked()) {
					if (name.length() == 0 || pwd.length() == 0) {
						Utilities.showShortToast(LoginRegActivity.this, getString(R.string.not_null));

					} else {
						if (Util.isNoNetwork(LoginRegActivity.this)) {
							Utilities.showShortToast(LoginRegActivity.this, "手机网络不可用，请检查您的手机网络连接");
						} else {
							// The broadcast to close the homepage is sent before the login
							// request, so it goes out even if the login later fails.
							if (mIsFromHomeActivity) {
								// 退出app启动页
								Intent iFinish = new Intent("action_finish_homepage");
								iFinish.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
								sendBroadcast(iFinish);
							}
							mSigninBusiness.doLogin(name, pwd, new DataResponseCallBack() {
								@Override
								public void onSuccess(JSONObject json) {
									// Clears the app cache, preferences and image caches before
									// saving the new account. saveAccountInfo must come after
									// cleanSharedPreferences, or the freshly saved account would
									// be erased.
									ApplicationHolder.getInstance().getACache().clear();
									Utilities.cleanSharedPreferences(LoginRegActivity.this);
									Utilities.imageLoader.clearDiskCache();
									Utilities.imageLoader.clearMemoryCache();
									Utilities.saveAccountInfo(LoginRegActivity.this, json);

									// A missing "inf" object only prints the stack trace; mMineinf
									// then keeps its earlier value, which is null on a first
									// login.
									try {
										JSONObject inf = json.getJSONObject("inf");
										mMineinf = new UserInfo(inf);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Both branches set the seller check flag and open the
									// homepage with is_send_push_info, then finish this screen.
									if (mMineinf != null && mMineinf.isFull()) {
										GlobalMemConfig.isNeedCheckSellerUserId = true;

										Intent intent = new Intent(LoginRegActivity.this,
												KindergartenHomepageActivity.class);
										// When opened from the homepage, CLEAR_TASK with NEW_TASK
										// starts the homepage in a fresh task and discards the old
										// back stack.
										if (mIsFromHomeActivity) {
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										intent.putExtra("is_send_push_info", true);
										startActivity(intent);
										finish();
									} else {
										GlobalMemConfig.isNeedCheckSellerUserId = true;

										// 跳转到主页面
										Intent intent = new Intent(LoginRegActivity.this,
												KindergartenHomepageActivity.class);
										if (mIsFromHomeActivity) {
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										intent.putExtra("is_send_push_info", true);
										startActivity(intent);
										finish();
									}

								}
							});
						}

					}

				} else {
					Utilities.showShortToast(LoginRegActivity.this, "请勾选用户协议");
				}

			}
		});

		// 立即注册按钮
		mSubmitRegBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "邮箱地址是：" + mEmailEt.getText());
				// Only the email and the agreement are checked before the request. Password length
				// and email format are checked after the server reports that the email can be
				// used.
				if (mEmailEt.getText().toString().trim().equals("")) {
					Utilities.showShortToast(LoginRegActivity.this, "请输入邮箱！");
				} else if (!mUserAgreementCb.isChecked()) {
					Utilities.showShortToast(LoginRegActivity.this, getString(R.string.user_agreement_null));
				} else {
					if (Util.isNoNetwork(LoginRegActivity.this)) {
						Utilities.showShortToast(LoginRegActivity.this, "手机网络不可用，请检查您的手机网络连接");
					} else {
						mSigninBusiness.doRegCheckEmailCanUse(mEmailEt.getText().toString().trim(),
								new DataResponseCallBack() {

									@Override
									public void onSuccess(JSONObject json) {
										super.onSuccess(json);

										String pwd = mPasswordEt.getText().toString().trim();
										String email = mEmailEt.getText().toString().trim();

										if (pwd.length() == 0 || email.length() == 0) {
											Utilities.showShortToast(LoginRegActivity.this,
													getString(R.string.not_null));
										} else {
											// Trimmed length must be at least 6: "abc12" (5
											// characters) is rejected, and "abc123" passes.
											if (pwd.length() < 6) {
												Utilities.showShortToast(LoginRegActivity.this, "密码太短了，至少要6个字符");
											} else {
												if (!Utilities.checkEmail(email)) {
													Utilities.showShortToast(LoginRegActivity.this, "邮箱格式不正确");
												} else {
													// 帐号密码通过, 进行友盟统计事件
													PluginUtil.mobclickAgentEvent(LoginRegActivity.this,
															"click_reg_user");
													Utilities.saveBooleanToAccountSharedPreferences(
															LoginRegActivity.this,
															"preferences_is_umeng_reg", true);
													Log.i("childedu.DataResponseCallBack",
															"click_reg_user");
													// 进入身份选择角色界面
													Intent i1 = new Intent(LoginRegActivity.this,
															ChooseIdentityActivity.class);
													// Here module_code is a String, unlike the int read
													// in onCreate. The email and password travel as
													// extras for the identity screen to finish
													// registration.
													i1.putExtra("module_code", "reg_default");
													i1.putExtra("email", email);
													i1.putExtra("password", pwd);
													startActivity(i1);
													// This screen is not finished here, so returning
													// from the identity screen lands back on it.
													if (mIsFromHomeActivity) {
														// 退出app启动页
														Intent iFinish = new Intent("action_finish_homepage");
														iFinish.setPackage(ApplicationHolder.getInstance().getIApp()
																.getAppPackageName());
														sendBroadcast(iFinish);
													}
												}
											}
										}

									}
								});
					}
				}
			}
		});

		// 如果是切换账号就跳转到主页
		Intent intent = getIntent();
		// An account switch skips the login form: it opens the homepage, clears the image and app
		// caches, and finishes, although the listeners above were already set up.
		if (intent != null && intent.getBooleanExtra("is_switch_login", false)) {
			GlobalMemConfig.isNeedCheckSellerUserId = true;

			Intent intent0 = new Intent(this, KindergartenHomepageActivity.class);
			intent0.putExtra("is_send_push_info", true);
			startActivity(intent0);

			Utilities.imageLoader.clearDiskCache();
			Utilities.imageLoader.clearMemoryCache();
			ApplicationHolder.getInstance().getACache().clear();
			finish();
		}
	}

	/**
	 * True while the password field is masked; the show-password toggle reads and flips it.
	 */
	private boolean isHide = true;

	@Override
	protected void onDestroy() {
		// dismissLoadingProgress is wrapped so that a failure to dismiss the dialog cannot stop
		// super.onDestroy from running.
		try {
			Log.e(TAG, "onDestroy onResume");
			dismissLoadingProgress();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}

	public void doOptionConfirm(View view) {
		UIUtil.openWebView(mContext,"","http://www.kinder-app.example/privacy.htm");
	}

	/**
	 * The public (View) signature is the form Android needs for handlers named in a layout's
	 * onClick attribute.
	 */
	public void phoneReg(View v) {
		// 跳转到手机号注册
        Bundle bundle = new Bundle();
        // Passes the home-origin flag on so the phone registration flow can act on it the same
        // way.
        bundle.putBoolean("isFromHomeActivity", mIsFromHomeActivity);
        Util.go2Activity(this, RegistStep1Activity.class,bundle, false);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_bottom_banner:
			mBottomBannerClickCount++;
			// The hidden email-registration row appears on the sixth tap, when the count first
			// exceeds 5; later taps keep it visible.
			if (mBottomBannerClickCount > 5) {
				mSwitchMailRegLL.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}

}
