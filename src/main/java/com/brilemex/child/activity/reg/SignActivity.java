/*
 * Runs the sign-in screen, which toggles one layout between a login mode and an email registration
 * mode. It also starts third-party logins through a shared ThirdPartyLogin and a guest session,
 * then hands off to mainClass, RegInfoActivity or RegistStep1Activity. Everything is wired in
 * onCreate: views are looked up first, then listeners are attached, and the "login_reg" extra can
 * switch the screen into registration mode before the user acts. The isFromHomeActivity flag,
 * taken from the launching intent, decides whether a broadcast is sent to close the homepage when
 * a login or registration goes ahead.
 */
package com.brilemex.child.activity.reg;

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
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity2.RegistStep1Activity;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiThirdParty;
import com.brilemex.child.model.ThirdPartyLogin;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.sdk.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends NewBaseActivity implements OnClickListener {

	/**
	 * Tag for this class's own log calls; several calls below pass the same text as a literal
	 * instead.
	 */
	private static final String TAG = "childedu.SignActivity";

	 private Button btnSubmitLogin;
	 private EditText etUsername;
	 private EditText etPassword;
	 
	 private LinearLayout btnSwitchLogin;
	 private LinearLayout btnSwitchReg;
	 private TextView tvSwitchLogin;
	 private ImageView imgSwitchLogin;
	 private TextView tvForgotPwd;
	 private TextView tvSwitchReg;
	 private LinearLayout layoutOptionReg;
	 private LinearLayout layoutUsername;
	 
	 private ImageView imgSwitchReg;
	 
	 private EditText etEmail;
	 private CheckBox cbUserAgreement;
	 private LinearLayout layoutEmail;
	 private Button btnSubmitReg;
	 private TextView tvReadnow;
	 private UserInfo mineinf;
	 private SigninBusiness signinBusiness;
	 /**
	  * Becomes true only when the launching intent carries module_code 74. It then drives the
	  * homepage-closing broadcast and is forwarded to phone registration.
	  */
	 private boolean isFromHomeActivity = false;
	 private boolean isMultiaccount = false;
     /**
      * Activity opened after every successful sign-in, guest session or "read now" tap.
      */
     private  Class mainClass=HomepageActivity.class;
     private TextView mLookAroundTv;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sign;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderAreaGone();
		 Intent i = getIntent();
			// hasExtra is checked first, so an intent without module_code leaves the flag false
			// instead of falling back to the default 0.
			if(i.hasExtra("module_code")) {
				int moduleCode = i.getIntExtra("module_code", 0);
				if(74 == moduleCode) {
					isFromHomeActivity = true;
				}
			}

		// This flag is written as true on every creation of this screen, before any login happens.
		Utilities.saveBooleanToAccountSharedPreferences(this,
				"preferences_home_is_normal_oncreate", true);
		// thirdpartyLogin must exist before any third-party button is tapped or onActivityResult
		// is called, since both use it without a null check.
		thirdpartyLogin=new ThirdPartyLogin(this);
		isMultiaccount = getIntent().getBooleanExtra("is_multiaccount", false);
		signinBusiness = new SigninBusiness(this);
		btnSwitchLogin = (LinearLayout) findViewById(R.id.layout_sign_switch_login);
		tvSwitchLogin =(TextView) findViewById(R.id.tv_sign_switch_login);
		imgSwitchLogin = (ImageView) findViewById(R.id.img_sign_switch_login);

		logoIv = (ImageView) findViewById(R.id.img_sign_logo);
		logoIv.setOnClickListener(this);

		tvForgotPwd = (TextView) findViewById(R.id.tv_sign_option_forget);
		mLookAroundTv= (TextView) findViewById(R.id.sign_option_look_around_tv) ;
		showPwdIv= (ImageView) findViewById(R.id.pwd_show_iv) ;
		
		btnSubmitLogin = (Button) findViewById(R.id.btn_sign_submit_login);
		etUsername = (EditText) findViewById(R.id.et_sign_username);
		etPassword = (EditText) findViewById(R.id.et_sign_password);

		etEmail = (EditText) findViewById(R.id.et_sign_email);
		layoutEmail = (LinearLayout) findViewById(R.id.layout_sign_email);
		layoutUsername = (LinearLayout) findViewById(R.id.layout_sign_username);
		
		tvSwitchReg = (TextView) findViewById(R.id.tv_sign_switch_reg);
		
		btnSwitchReg = (LinearLayout) findViewById(R.id.layout_sign_switch_reg);
		imgSwitchReg = (ImageView) findViewById(R.id.img_sign_switch_reg);
		
		layoutOptionReg = (LinearLayout) findViewById(R.id.layout_sign_option_confirm);
		btnSubmitReg = (Button) findViewById(R.id.btn_sign_submit_reg);
		tvReadnow = (TextView) findViewById(R.id.tv_sign_readnow);
		cbUserAgreement = (CheckBox) findViewById(R.id.cb_sign_option_confirm);

		tvForgotPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SignActivity.this, FindPasswordByPhoneActivity.class);
				intent.putExtra("is_find_password", true);
				startActivity(intent);
			}
		});

		findViewById(R.id.sign_qq_weixin_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goQQWeiboLogin(v);

			}
		});
		findViewById(R.id.img_sign_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goQQLogin(v);
			}
		});



		findViewById(R.id.img_sign_weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goWeiboLogin(v);
			}
		});
		
		findViewById(R.id.sign_phone_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneReg(v);
			}
		});
		
		findViewById(R.id.tv_sign_option_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doOptionConfirm(v);
			}
		});
		// Guest entry: doLinShiReg is called with three empty strings. On success it stores the
		// returned account, opens mainClass with module_code 39 and closes this screen; on failure
		// only the callback's default handling runs.
		mLookAroundTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signinBusiness.doLinShiReg("", "", "", new DataResponseCallBack(){
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						Utilities.showShortToast(SignActivity.this, Utilities.getApiMsg(json));
						Utilities.saveAccountInfo(SignActivity.this, json);
						Intent i = new Intent(SignActivity.this, mainClass);
						i.putExtra("module_code", 39);
						startActivity(i);
						finish();
					}					
				});
			}
			
		});
		 // hasExtra is tested before getStringExtra, so a missing extra never reaches equals on
		 // null. When the value is "reg", the screen opens in registration mode with the same view
		 // changes as tapping btnSwitchReg, except that the agreement box is not reset here.
		 if(i.hasExtra("login_reg")&&i.getStringExtra("login_reg").equals("reg")){
			 etUsername.setHint ("请输入用户名，用户名不可修改哦");
			 tvSwitchLogin.setTextColor(Color.parseColor("#ffffff"));
			 imgSwitchLogin.setVisibility(View.GONE);

			 tvForgotPwd.setVisibility(View.GONE);
			 btnSubmitLogin.setVisibility(View.GONE);
			 // Hiding the username row leaves registration with only the email and password
			 // fields. The password field is shared by both modes.
			 layoutUsername.setVisibility(View.GONE);
			 
			 tvSwitchReg.setTextColor(Color.parseColor("#66ccff"));
				
					imgSwitchReg.setVisibility(View.VISIBLE);
				layoutOptionReg.setVisibility(View.VISIBLE);
					btnSubmitReg.setVisibility(View.VISIBLE);
					
				 layoutEmail.setVisibility(View.VISIBLE);
		}
		
		btnSwitchReg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutOptionReg.setVisibility(View.VISIBLE);

				// Unticking the agreement here makes the user tick it again before btnSubmitReg
				// will proceed. Login mode sets it back to true, and the login handler never reads
				// it.
				cbUserAgreement.setChecked(false);
				etUsername.setHint ("请输入用户名，用户名不可修改哦");
				tvSwitchLogin.setTextColor(Color.parseColor("#ffffff"));
						imgSwitchLogin.setVisibility(View.GONE);
				
					tvForgotPwd.setVisibility(View.GONE);
					btnSubmitLogin.setVisibility(View.GONE);
					layoutUsername.setVisibility(View.GONE);
					
						tvSwitchReg.setTextColor(Color.parseColor("#66ccff"));
							
								imgSwitchReg.setVisibility(View.VISIBLE);
								layoutOptionReg.setVisibility(View.VISIBLE);
							btnSubmitReg.setVisibility(View.VISIBLE);
							
						 layoutEmail.setVisibility(View.VISIBLE);
        	 
			}
			
		});

		btnSwitchLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutOptionReg.setVisibility(View.GONE);
				cbUserAgreement.setChecked(true);
				
				etUsername.setHint ("请输入手机号/用户名/邮箱");
				tvSwitchReg.setTextColor(Color.parseColor("#ffffff"));
				imgSwitchReg.setVisibility(View.GONE);
				
				btnSubmitReg.setVisibility(View.GONE);
				layoutEmail.setVisibility(View.GONE);
				
				tvSwitchLogin.setTextColor(Color.parseColor("#66ccff"));
				imgSwitchLogin.setVisibility(View.VISIBLE);
				
				tvForgotPwd.setVisibility(View.VISIBLE);
				btnSubmitLogin.setVisibility(View.VISIBLE);
				layoutUsername.setVisibility(View.VISIBLE);
			}
			
		});
		
		// Login: both fields are trimmed and must be non-empty. The homepage-closing broadcast is
		// sent before doLogin is called, so it goes out whatever the server answers.
		btnSubmitLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = etUsername.getText().toString().trim();
				final String pwd = etPassword.getText().toString().trim();
				if (name.length() == 0 || pwd.length() == 0) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.not_null));
					return;
				}
				if (isFromHomeActivity) {
					// 发送广播关闭首页
					Intent iFinish = new Intent("action_finish_homepage");
					// setPackage limits the broadcast to receivers in this app's own package.
					iFinish.setPackage(ApplicationHolder.getInstance().getIApp()
							.getAppPackageName());
					SignActivity.this.sendBroadcast(iFinish);
				}
				
				signinBusiness.doLogin(name, pwd, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject obj) {
							// The account is saved before "inf" is parsed. If that key is missing
							// or malformed, the exception is only printed and mineinf keeps its
							// previous value, null on a first attempt.
							Utilities.saveAccountInfo(SignActivity.this, obj);
							try {
								JSONObject inf = obj.getJSONObject("inf");
								mineinf = new UserInfo(inf);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							 // Whether or not mineinf is full, the same steps follow: open
							 // mainClass, clear the ACache, shared preferences and the image
							 // loader's disk and memory caches, then finish.
							 if (mineinf != null && mineinf.isFull()) {
								
								startActivity(new Intent(SignActivity.this,mainClass ));
									ApplicationHolder.getInstance().getACache()
											.clear();
									Utilities.cleanSharedPreferences(SignActivity.this);
									Utilities.imageLoader.clearDiskCache();
									Utilities.imageLoader.clearMemoryCache();
									
									finish();
							}else{
								startActivity(new Intent(SignActivity.this,mainClass ));
								ApplicationHolder.getInstance().getACache()
										.clear();
								Utilities.cleanSharedPreferences(SignActivity.this);
								Utilities.imageLoader.clearDiskCache();
								Utilities.imageLoader.clearMemoryCache();
								
								finish();
							}
						
							
						
					}
				});
			}
		});
		
	
		
		// Registration checks run in a fixed order and each one stops at its first failure: empty
		// fields, password shorter than 6 characters after trimming (for example "abc12" is
		// rejected), bad email format, then the unticked agreement. Only then is the email checked
		// with the server.
		btnSubmitReg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email, pwd;
				// Logs the raw untrimmed email at error level each time the button is tapped.
				Log.e(TAG, "邮箱地址是："+etEmail.getText());
				pwd = etPassword.getText().toString().trim();
				email = etEmail.getText().toString().trim();
				if (pwd.length() == 0 || email.length() == 0) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.not_null));
					return;
				}
				if (pwd.length() < 6) {
					Utilities.showShortToast(SignActivity.this,
							"密码太短了，至少要6个字符");
					return;
				}
				if (!Utilities.checkEmail(email)) {
					Utilities.showShortToast(SignActivity.this, "邮箱格式不正确");
					return;
				}
				if (!cbUserAgreement.isChecked()) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.user_agreement_null));
					return;
				}
				
				// Only after the server accepts the email does the analytics event fire and the
				// flag get stored. The email and password then go to RegInfoActivity under
				// module_code "reg_default". This screen stays open, while the homepage may be
				// told to close.
				signinBusiness.doRegCheckEmailCanUse(email, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						//友盟统计
						PluginUtil.mobclickAgentEvent(SignActivity.this, "click_reg_user");
						 Utilities.saveBooleanToAccountSharedPreferences(SignActivity.this,
								 "preferences_is_umeng_reg", true);
						Log.i("childedu.DataResponseCallBack", "click_reg_user");
				
						
								Intent i = new Intent(SignActivity.this, RegInfoActivity.class);
								i.putExtra("module_code", "reg_default");
								i.putExtra("email", email);
								i.putExtra("password", pwd);
								startActivity(i);
								
								if (isFromHomeActivity) {
									// 发送广播关闭首页
									Intent iFinish = new Intent("action_finish_homepage");
									iFinish.setPackage(ApplicationHolder.getInstance().getIApp()
											.getAppPackageName());
									SignActivity.this.sendBroadcast(iFinish);
								}
								
					}

				
				});
			}
		});

		tvReadnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SignActivity.this, mainClass));
				finish();
			}
		});
		// isHidePwd starts true, so the first tap shows the password as plain text and flips the
		// flag. Changing the input type can move the caret, so each branch puts it back at the end
		// of the text.
		showPwdIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check guards against etPassword not having been looked up.
				if (etPassword != null) {
					if (isHidePwd) {
						showPwdIv.setImageResource(R.drawable.ic_sign_pwd_tip);
						etPassword
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						etPassword.setSelection(etPassword.getText().length());
					} else {
						etPassword
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						showPwdIv
								.setImageResource(R.drawable.ic_sign_pwd_no_show);
						etPassword.setSelection(etPassword.getText().length());
					}
					isHidePwd = !isHidePwd;
				}
			}
		});
	}

	
   /**
    * Created in onCreate. It is shared by the third-party login methods and by onActivityResult,
    * which feeds results back into it.
    */
   private ThirdPartyLogin thirdpartyLogin;
   
	//微博登录
	private void goWeiboLogin(View view) {
		thirdpartyLogin.SinaSet();
		thirdpartyLogin.loginComplete(thirdpartyLogin.sina, new UmThirdPartyCallback() {
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				firstThirdPartyLogin(apiThirdParty);

			}

			@Override
			public void goHomePage() {
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				SignActivity.this.finish();
			}
		});
	}
	/**
	 * Shows a cancelable progress dialog and prepares the weixin flow with WeiXinSet. Both
	 * callback paths dismiss the dialog before moving on, and onDestroy dismisses it too if the
	 * screen closes first.
	 */
	private void goQQWeiboLogin(View view) {
		showCancelableLoadingProgress();
		thirdpartyLogin.WeiXinSet();
		Log.e("childedu.SignActivity", "尚没有授权了");
		thirdpartyLogin.loginComplete(thirdpartyLogin.weixin, new UmThirdPartyCallback() {
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				dismissLoadingProgress();
				Log.e("childedu.SignActivity", "firstLogin");
				firstThirdPartyLogin(apiThirdParty);

			}

			@Override
			public void goHomePage() {
				dismissLoadingProgress();
				Log.e("childedu.SignActivity", "goHomePage");
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				SignActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The dismiss call is wrapped so that a failure only prints a message and super.onDestroy
		// still runs.
		try {
			Log.e("childedu.SignActivity", "onDestroy onResume");

			dismissLoadingProgress();

		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}

	/**
	 * Unlike the other two third-party methods, no setup call on thirdpartyLogin comes before
	 * loginComplete here.
	 */
	private void goQQLogin(View view) {
		thirdpartyLogin.loginComplete(thirdpartyLogin.qq, new UmThirdPartyCallback() {
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				firstThirdPartyLogin(apiThirdParty);
			}

			@Override
			public void goHomePage() {
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				SignActivity.this.finish();
			}
		});

	}


   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to thirdpartyLogin after the base class has handled them, so that
		// a login started from this screen can deliver its outcome to the callbacks above.
		thirdpartyLogin.SsoActivityResult(requestCode, resultCode, data);
		
	}

	//第一次三方登录
	private void firstThirdPartyLogin(final ApiThirdParty apiThirdParty) {
		PluginUtil.mobclickAgentEvent(this, "click_reg_user");
		 Utilities.saveBooleanToAccountSharedPreferences(this,
				 "preferences_is_umeng_reg", true);
		Log.i(TAG, "click_reg_user");
        Intent i1 = new Intent(SignActivity.this, RegInfoActivity.class);
        i1.putExtra("module_code", "reg_third_party");
        i1.putExtra("typename", apiThirdParty.typeName);
        i1.putExtra("app_key", apiThirdParty.appKey);
        i1.putExtra("access_token", apiThirdParty.accessToken);
        i1.putExtra("openid", apiThirdParty.openid);
        // Nickname and avatar URL are added only when they are present, so the receiver may find
        // these extras missing.
        if(apiThirdParty.nickname != null){
        	i1.putExtra("nickname", apiThirdParty.nickname);
        }

        if(apiThirdParty.headimgurl != null) {
        	i1.putExtra("headimgurl", apiThirdParty.headimgurl);
        }

        startActivity(i1);
	}

	/**
	 * Passes isFromHomeActivity on as a Bundle entry, since this path does not send the homepage
	 * broadcast itself.
	 */
	private void phoneReg(View v) {
		Bundle bl = new Bundle();
		bl.putBoolean("isFromHomeActivity", isFromHomeActivity);
		Util.go2Activity(SignActivity.this,
				RegistStep1Activity.class, bl, false);
	}
	
	/**
	 * Opens the agreement page in the app's web view with an empty title.
	 */
	private void doOptionConfirm(View v) {
		UIUtil.openWebView(SignActivity.this, "", "http://www.kidsapp.example/privacy.htm");
	}
	
	@Override
	protected void onPause() {
		Log.e("childedu.SignActivity", "SignActivity onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.e("childedu.SignActivity", "SignActivity onResume");
		super.onResume();
	}


	private ImageView logoIv;
	/**
	 * Counts logo taps over the life of this instance and is never reset.
	 */
	private int logoClickCount = 0; // logo点击次数
	private ImageView showPwdIv;
	/**
	 * True while etPassword hides its text. It must stay in step with the input type and the icon
	 * set by the toggle.
	 */
	private boolean isHidePwd = true;
	

	// logo点击超过5次后显示注册入口
	@Override
	public void onClick(View v) {
		// The registration switch appears on the sixth tap, when the count first passes 5. Further
		// taps only set it visible again. This listener is registered on the logo alone.
		logoClickCount++;
		if (logoClickCount > 5) {
			btnSwitchReg.setVisibility(View.VISIBLE);
		}
	}
}
