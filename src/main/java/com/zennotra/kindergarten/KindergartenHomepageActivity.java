/*
 * Hosts the kindergarten home screen: a footer of four tabs switches among four fragments (index,
 * kid, learn, mine) kept in one list, where the tab index in mCurrentSelectBtn is also the list
 * position. Only fragment 0 is added at start. The others are added the first time their tab is
 * chosen, and later tabs are shown or hidden through onCheckedChanged and showTab. The same
 * activity routes push intents by type to detail screens, and some of those routes first load
 * permission info. It also uploads avatar images returned from picker and crop screens, arms a
 * two-press back exit, and checks the login token on create.
 */
package com.zennotra.kindergarten;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.AITeacherMainActivity;
import com.brilemex.child.activity.DailyStoryActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.BaseBusiness;
import com.brilemex.child.dao.MyDatabaseHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.entity.ResultRet;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.MusicNotification;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.sdk.GlobalMemConfig;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.RequestParams;
import com.brilemex.child.api.callback.ICallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class KindergartenHomepageActivity extends NewBaseActivity {

	private static final String TAG = "childedu." + KindergartenHomepageActivity.class.getSimpleName();
	private Context mContext;

	/**
	 * Time of the first back press; a second press within 2000 ms of it moves the task to the
	 * back.
	 */
	private long mLastBackTime = 0;
	/**
	 * Armed by a first back press and cleared by the second, whether that second press came in
	 * time or not.
	 */
	private boolean mIsExit = false;

	/**
	 * Index of the highlighted footer tab, from 0 to 3; it is also used as the position in
	 * fragments, so both must stay in the same order.
	 */
	private int mCurrentSelectBtn = 0;
	public static final String CURRENT_SELECT_BTN = "CURRENT_SELECT_BTN";
	/**
	 * Static flag read once in onResume; when set, the activity switches back to tab 0 and clears
	 * the flag.
	 */
	public static boolean clickForum = false;

	/**
	 * Set when a double back press moved the task back and cleared in onResume; the delayed
	 * runnable in onBackPressed exits the process only while this is still true.
	 */
	boolean movedToBack = false;

	private View mPagerMainLL;
	private View mPagerLearnLL;
	private View mPagerMineLL;
	private View mPagerCategoryLL;

	private ImageView mPagerCategoryIv;
	private ImageView mPagerMainIv;
	private ImageView mPagerLearnIv;
	private ImageView mPagerMineIv;

	private TextView mPagerCategoryTv;
	private TextView mPagerMainTv;
	private TextView mPagerLearnTv;
	private TextView mPagerMineTv;

	private ImageView mMainNotifyIv;
	private ImageView mParentNotifyIv;
	private ImageView mMineNotifyIv;

	private TextView mMainNotifyTv;
	private TextView mParentNotifyTv;
	private TextView mMineNotifyTv;

	private IndexFragment mIndexFragment;
	private KindergartenKidFragment mKidFragment;
	private KindergartenLearnFragment mLearnFragment;
	private MineKindergartenAndHomeFragment mMineFragment;

	/**
	 * Filled in onCreate in tab order 0 to 3; onCheckedChanged and getCurrentFragment index it
	 * directly, so a different order would show the wrong fragment for a tab.
	 */
	protected List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Latest VIP info relayed from the index or mine fragment; it is handed to the mine fragment
	 * as arguments on the first mine tab click.
	 */
	private ResultDailySync.SyncData.VipInfo mVipInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderAreaGone();

		MyDatabaseHelper.changeDBVersionByVersion();
		
		// With module_code 39 and the gesture privacy preference set, the gesture unlock screen is
		// started on top of this one.
		int fromModule = getIntent().getIntExtra("module_code", 0);
		if(fromModule == 39){
			boolean hasGesture = Utilities.getBooleanFromAccountSharedPreferences(this,
					"preferences_privacy_gesture");
			if(hasGesture){
				Intent intent = new Intent(this, UnlockGesturePwdActivity.class);
				startActivity(intent);
			}
		}

		mPagerMainLL = findViewById(R.id.homepager_main_ll);
		mPagerMineLL = findViewById(R.id.kindergarten_homepage_mine_ll);
		mPagerLearnLL = findViewById(R.id.kindergarten_homepage_learn_ll);
		mPagerCategoryLL = findViewById(R.id.kindergarten_homepage_category_ll);

		mPagerCategoryIv = (ImageView) findViewById(R.id.kindergarten_homepage_category_iv);
		mPagerMainIv = (ImageView) findViewById(R.id.kindergarten_homepage_main_iv);
		mPagerMineIv = (ImageView) findViewById(R.id.kindergarten_homepage_mine_iv);
		mPagerLearnIv = (ImageView) findViewById(R.id.kindergarten_homepage_learn_iv);

		mPagerMainTv = (TextView) findViewById(R.id.kindergarten_homepage_main_tv);
		mPagerCategoryTv = (TextView) findViewById(R.id.kindergarten_homepage_category_tv);
		mPagerMineTv = (TextView) findViewById(R.id.kindergarten_homepage_mine_tv);
		mPagerLearnTv = (TextView) findViewById(R.id.kindergarten_homepage_learn_tv);

		this.mMainNotifyIv = (ImageView)findViewById(R.id.kindergarten_homepage_main_notifiy_iv);
		this.mParentNotifyIv = (ImageView)findViewById(R.id.kindergarten_homepage_learn_notifiy_iv);
		this.mMineNotifyIv = (ImageView)findViewById(R.id.kindergarten_homepage_mine_notifiy_iv);

		this.mMainNotifyTv = (TextView)findViewById(R.id.kindergarten_homepage_main_notifiy_tv);
		this.mParentNotifyTv = (TextView)findViewById(R.id.kindergarten_homepage_learn_notifiy_tv);
		this.mMineNotifyTv = (TextView)findViewById(R.id.kindergarten_homepage_mine_notifiy_tv);

		mContext = this;

		aiEntry = (GifImageView)findViewById(R.id.ai_entry_gif);
		aiEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KindergartenHomepageActivity.this, AITeacherMainActivity.class);
				startActivity(i);
			}
		});

		// On a fresh instance every fragment field is still null, so all four are created and
		// appended here in index order.
		if (mIndexFragment == null) {
			mIndexFragment = new IndexFragment();
			// The index fragment can update three badges: tabType 0 is the main badge, 2 the learn
			// badge and 3 the mine badge. Other types are ignored, and a count of zero or less
			// hides the badge.
			mIndexFragment.setmRedDotListener(new RedDotListener() {
				@Override
				public void updateRedDot(int tabType, int unreadCount) {
					if (tabType == 0){
						if(unreadCount>0){
							mMainNotifyTv.setVisibility(View.VISIBLE);
							mMainNotifyTv.setText(String.valueOf(unreadCount));
						}else {
							mMainNotifyTv.setVisibility(View.GONE);
						}
					}else if (tabType == 2){
						if(unreadCount>0){
							mParentNotifyTv.setVisibility(View.VISIBLE);
							mParentNotifyTv.setText(String.valueOf(unreadCount));
						}else {
							mParentNotifyTv.setVisibility(View.GONE);
						}
					}else if (tabType == 3){
						if(unreadCount>0){
							mMineNotifyTv.setVisibility(View.VISIBLE);
							mMineNotifyTv.setText(String.valueOf(unreadCount));
						}else {
							mMineNotifyTv.setVisibility(View.GONE);
						}
					}

				}
			});

			// Relays VIP info to the mine fragment once it exists, and keeps a copy in mVipInfo
			// for the first mine click.
			mIndexFragment.setmMsgTransInterface(new MsgTransInterface() {
				@Override
				public void onTransMsg(ResultDailySync.SyncData.VipInfo vipInfo) {
					mVipInfo = vipInfo;
					if(vipInfo != null && mMineFragment != null) {
						mMineFragment.setmVipInfo(vipInfo);
					}
				}
			});
			fragments.add(mIndexFragment);
		}
		if(mKidFragment==null){
			mKidFragment = new KindergartenKidFragment();
			fragments.add(mKidFragment);
		}
		if(mLearnFragment==null){
			mLearnFragment=new KindergartenLearnFragment();
			// This listener ignores tabType and always drives the learn badge, showing the count
			// when it is above zero.
			mLearnFragment.setmRedDotListener(new RedDotListener() {
				@Override
				public void updateRedDot(int tabType, int unreadCount) {
					if(unreadCount>0){
						mParentNotifyTv.setText(String.valueOf(unreadCount));
						mParentNotifyTv.setVisibility(View.VISIBLE);
					}else {
						mParentNotifyTv.setVisibility(View.GONE);

					}
				}
			});
			fragments.add(mLearnFragment);
		}
		if(mMineFragment==null){
			mMineFragment=new MineKindergartenAndHomeFragment();
			// The mine fragment's badges always go to the mine tab's counter.
			mMineFragment.setmRedDotListener(new RedDotListener() {
				@Override
				public void updateRedDot(int tabType, int unreadCount) {
					if(unreadCount>0){
						mMineNotifyTv.setText(String.valueOf(unreadCount));
						mMineNotifyTv.setVisibility(View.VISIBLE);

					}else {
						mMineNotifyTv.setVisibility(View.GONE);
					}
				}
			});
			mMineFragment.setmMsgTransInterface(new MsgTransInterface() {
				@Override
				public void onTransMsg(ResultDailySync.SyncData.VipInfo vipInfo) {
					mVipInfo = vipInfo;
					if(vipInfo != null && mMineFragment != null) {
						mMineFragment.setmVipInfo(vipInfo);
					}
				}
			});
			fragments.add(mMineFragment);
		}

		// Only the first fragment is added now; the others are added lazily by onCheckedChanged.
		FragmentTransaction ft = obtainFragmentTransaction();
		ft.add(R.id.content, fragments.get(0));
		ft.commitAllowingStateLoss();
		// mCurrentSelectBtn is still 0 here, so clickForum returns at once; initSelectedStyle
		// below paints the highlight for tab 0 instead.
		clickForum();
		initSelectedStyle();

		// A click on the main tab sends the "fresh" broadcast even when tab 0 is already selected,
		// because only clickForum returns early.
		mPagerMainLL.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				PluginUtil.mobclickAgentEvent(mContext, "click_forum");
				clickForum();
				Intent intent = new Intent("fresh");
				sendBroadcast(intent);
			}
		});
		// A repeat click does nothing. A logged-out user gets the temporary-registration broadcast
		// and stays on the current tab, because the old highlight is cleared only after the login
		// check passes.
		mPagerCategoryLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentSelectBtn == 1) {
					return;
				}
				PluginUtil.mobclickAgentEvent(mContext, "click_category_page");
				if(!Utilities.getLoginStatus(KindergartenHomepageActivity.this)) {
					sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
					return;
				}
				
				cleanSelectedStyle();
				mCurrentSelectBtn = 1;

				mPagerCategoryTv.setTextColor(getResources()
						.getColor(R.color.footer_blue));
				mPagerCategoryIv.setImageResource(R.drawable.ic_homepage_category_enable);
				onCheckedChanged(mCurrentSelectBtn);
			}
		});
		mPagerLearnLL.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				if (mCurrentSelectBtn == 2) {
					return;
				}

				cleanSelectedStyle();
				mCurrentSelectBtn = 2;
				mPagerLearnTv.setTextColor(getResources().getColor(R.color.footer_blue));
				mPagerLearnIv.setImageResource(R.drawable.ic_homepage_learn_enable);

				Log.i(TAG, "btnDiscover click");
				PluginUtil.mobclickAgentEvent(mContext, "click_discoverPage");
				onCheckedChanged(mCurrentSelectBtn);
			}
		});
		mPagerMineLL.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {

				// The counter is incremented before any early return, so arguments are set only on
				// the very first click, and only if VIP info had already arrived; later clicks
				// never refresh them.
				mMineClickCount++;
				if(mMineClickCount == 1 && mVipInfo != null) {
					Bundle bundle=new Bundle();
					bundle.putSerializable("item",mVipInfo);
					mMineFragment.setArguments(bundle);
				}
				if (mCurrentSelectBtn == 3) {
					return;
				}
				PluginUtil.mobclickAgentEvent(mContext, "click_me_page");

				// Same login gate as the category tab. Logged-in users also get the
				// "show_AvatarAlert" broadcast after the tab switches.
				if(!Utilities.getLoginStatus(KindergartenHomepageActivity.this)) {
					sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
					return;
				}

				cleanSelectedStyle();
				mCurrentSelectBtn = 3;
				mPagerMineTv.setTextColor(getResources().getColor(R.color.footer_blue));
				mPagerMineIv.setImageResource(R.drawable.ic_homepage_mine_enable);

				Log.i(TAG, "btnMine click");
				onCheckedChanged(mCurrentSelectBtn);
				sendBroadcast(new Intent("show_AvatarAlert"));
			}
		});

		/** 如果是新注册，不验证token */
		if(!getIntent().getBooleanExtra("key_is_new_reg", false)){
			checkToken();
		}
		// Reports the initial tab view; tab 0 maps to operation 1 in reportOperate.
		reportOperate(0);
		Intent intent = getIntent();
		// Push intents that start the activity are routed the same way as those delivered later to
		// onNewIntent.
		if(intent!=null&&intent.getBooleanExtra("is_push",false)){
			doPush(intent);
		}
	}

	/*----------------------------------- AiEntry -------------------------------------------*/
	private RelativeLayout aiRootRl;
	private GifImageView aiEntryGifIv;
	private GifImageView aiEntry;

	/**
	 * Places the draggable AI entry image at three quarters of the screen width and height. On a
	 * 1080x1920 display that gives a leftMargin of 810 and a topMargin of 1440. Dragging moves the
	 * image by changing those margins, and a drag is kept from firing the click listener.
	 */
	private void initAIEntryView() {
		aiRootRl = (RelativeLayout) findViewById(R.id.gif_root_rl);
		aiEntryGifIv = (GifImageView) findViewById(R.id.ai_entry_gif_iv);
		aiEntryGifIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KindergartenHomepageActivity.this, AITeacherMainActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)aiEntryGifIv.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lParams.leftMargin = (dm.widthPixels * 3) / 4;
		lParams.topMargin = (dm.heightPixels * 3) / 4;
		aiEntryGifIv.setLayoutParams(lParams);

		aiEntryGifIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// Stores the finger's offset from the view's margins, so during a move the
						// view keeps the same point under the finger.
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
						aiX = X - lParams.leftMargin;
						aiY = Y - lParams.topMargin;
						touchDownX = event.getRawX();
						touchDownY = event.getRawY();
						break;
					// A down event and a short tap return false, so the view's own click handling
					// still runs. For example, a release 12 px from the press point opens the AI
					// screen.
					case MotionEvent.ACTION_UP:
						float upX = event.getRawX();
						float upY = event.getRawY();

						// 移动超过阈值视为拖动，消费事件，不触发点击
						if(Math.abs(upX-touchDownX)>=30 ||
								Math.abs(upY-touchDownY)>=30){
							handled = true;
						}

						break;
					case MotionEvent.ACTION_MOVE:
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
						// A margin is applied only when both new margins are above -50, so the
						// image can slip at most about 50 px past the left or top edge.
						if (X - aiX > -50 && Y - aiY > -50) {
							layoutParams.leftMargin = X - aiX;
							layoutParams.topMargin = Y - aiY;
							v.setLayoutParams(layoutParams);
						}
						handled = true;
						break;
					// Other actions, such as cancel, redraw the container and consume the event.
					default:
						aiRootRl.invalidate();
						handled = true;
						break;
				}
				return handled;
			}
		});
	}
	/**
	 * Finger-to-margin offsets captured on touch down and used on each move.
	 */
	private int aiX, aiY;
	/**
	 * Raw screen coordinates of touch down, compared on release against the 30 px drag threshold.
	 */
	float touchDownX = 0, touchDownY = 0;

	/**
	 * Position of the fragment last shown by showTab; it can differ from mCurrentSelectBtn until
	 * onCheckedChanged runs.
	 */
	private int currentTab =0;
	private FragmentTransaction obtainFragmentTransaction() {
		return getSupportFragmentManager().beginTransaction();
	}

	/**
	 * Switches the visible fragment. It reports the tab and calls onPause directly on the outgoing
	 * fragment when the tab changes. It then calls onResume on the target if it was already added,
	 * or adds it in this transaction if not. After that, showTab shows the target and hides the
	 * rest, and this transaction is committed last. checkId must be between 0 and 3, or
	 * fragments.get throws.
	 */
	public void onCheckedChanged(int checkId) {
		reportOperate(checkId);
		Fragment fragment = fragments.get(checkId);
		FragmentTransaction ft = obtainFragmentTransaction();
		if(checkId!=currentTab){
			getCurrentFragment().onPause();// 调用切换前Fragment的onPause
		}

		if(fragment.isAdded()){
			fragment.onResume();//调用切换后要显示的Fragment的onResume

		}else {
			ft.add(R.id.content, fragment);
		}
		showTab(checkId); // 显示目标tab
		ft.commitAllowingStateLoss();
	}

	/**
	 * Maps tab index 0 to 3 onto operations 1 to 4, and any other index falls back to 1. Tab 2,
	 * for example, records operation 3 under report key 10001 before asking the app to report to
	 * the server.
	 */
	private void reportOperate(int checkId) {
		int op = 1;
		if(checkId == 0){
			op = 1;
		}else if(checkId == 1){
			op = 2;
		}else if(checkId == 2){
			op = 3;
		}else if(checkId == 3){
			op = 4;
		}
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(10001,
				op,
				0);
		ApplicationHolder.getInstance().getIApp().reportToServer(0);
	}

	//点击tab后fragment显示和隐藏
	private void showTab(int idx) {
		// Each fragment gets its own transaction committed with state loss allowed, so switching
		// still works after the state is saved. currentTab changes only after the loop, so
		// getCurrentFragment returns the new tab afterwards.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction();
			if (idx == i) {
				ft.show(fragment);//显示目标界面
			} else {
				ft.hide(fragment);//隐藏其他界面
			}
			ft.commitAllowingStateLoss();
		}

		//记录位置
		currentTab = idx;
	}

	/**
	 * Reads currentTab, so before the first showTab call it returns fragment 0.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Counts mine tab clicks; only the value 1 matters, for passing VIP info as arguments.
	 */
	private int mMineClickCount=0;
	/**
	 * Returns to tab 0 unless it is already selected. onResume and onNewIntent call this to bring
	 * the index fragment back to the front.
	 */
	public void clickForum() {
		if (mCurrentSelectBtn == 0) {
			return;
		}
		cleanSelectedStyle();
		mCurrentSelectBtn = 0;
		mPagerMainTv.setTextColor(getResources().getColor(R.color.footer_blue));
		mPagerMainIv.setImageResource(R.drawable.ic_homepage_index_enable);

		Log.i(TAG, "clickForum, select forum 0");
		onCheckedChanged(mCurrentSelectBtn);
	}

	/**
	 * Paints the highlight for whichever index is current. Tab 1 uses a different drawable here
	 * from the one its click handler sets.
	 */
	private void initSelectedStyle() {
		switch (mCurrentSelectBtn) {
			case 0:
				mPagerMainTv.setTextColor(getResources().getColor(R.color.footer_blue));
				mPagerMainIv.setImageResource(R.drawable.ic_homepage_index_enable);
				break;

			case 1:
				mPagerCategoryTv.setTextColor(getResources()
						.getColor(R.color.footer_blue));
				mPagerCategoryIv.setImageResource(R.drawable.iv_homepage_message_item_highl);
				break;

			case 2:
				mPagerLearnTv.setTextColor(getResources().getColor(R.color.footer_blue));
				mPagerLearnIv.setImageResource(R.drawable.ic_homepage_learn_enable);
				break;

			case 3:
				mPagerMineTv.setTextColor(getResources().getColor(R.color.footer_blue));
				mPagerMineIv.setImageResource(R.drawable.ic_homepage_mine_enable);
				break;

			default:
				break;
		}
	}

	/**
	 * Must run before mCurrentSelectBtn is changed, because it reads the old index to grey out the
	 * tab being left.
	 */
	private void cleanSelectedStyle() {
		switch (mCurrentSelectBtn) {
			case 0:
				mPagerMainTv.setTextColor(getResources().getColor(R.color.gray_font));
				mPagerMainIv.setImageResource(R.drawable.ic_homepage_index_normal);
				break;

			case 1:
				mPagerCategoryTv.setTextColor(getResources().getColor(R.color.gray_font));
				mPagerCategoryIv.setImageResource(R.drawable.ic_homepage_category_normal);
				break;

			case 2:
				mPagerLearnTv.setTextColor(getResources().getColor(R.color.gray_font));
				mPagerLearnIv.setImageResource(R.drawable.ic_homepage_learn_normal);
				break;

			case 3:
				mPagerMineTv.setTextColor(getResources().getColor(R.color.gray_font));
				mPagerMineIv.setImageResource(R.drawable.ic_homepage_mine_normal);
				break;

			default:
				break;
		}
	}

	/**
	 * 开启商城
	 * @param view
	 */
	public void goShoping(View view){
		// These handlers open shop or school web pages by appending a path to a host prefix
		// constant; the view argument is unused, so they suit layout onClick bindings.
		UIUtil.openWebView(this, "", ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/index.php");
	}
	/**
	 * 开启学校页面
	 * @param view
	 */
	public void goToSchool(View view){
		UIUtil.openWebView(this, "", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/&app=1");
	}
	/**
	 * 开启幸运彩蛋
	 * @param view
	 */
	public void goToLuckyEgg(View view){
		UIUtil.openWebView(this, "",
				ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/lucky_egg.php?egg_id=3&ch=4");
	}
	/**
	 * 开启团购抢购
	 * @param view
	 */
	public void goToQuickBuy(View view){
		UIUtil.openWebView(this, "",
				ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/topic.php?act=quick_buy_list&ch=4");
	}
	/**
	 * 开启论坛
	 * @param view
	 */
	public void goToBBS(View view){
		Intent intent=new Intent(this,ForumActivity.class);
		startActivity(intent);
	}
	/**
	 * 开启活动
	 * @param view
	 */
	public void goFindActivity(View view){
		UIUtil.openWebView(this, "",
				ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity&a=index&id=1&app=1");
	}

	/**
	 * 开启投票
	 * @param view
	 */
	public void goToVoteActivity(View view){
		UIUtil.goToVoteActivity(mContext, view, false);
	}

	/**
	 * Acts only on RESULT_OK, and super is called for every code. Request code 35, and any result
	 * carrying the "退出" extra, signs out. Signing out opens the sign screen, clears the stored
	 * current uid and finishes. Code 55 finishes, and code 75 is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode[%s], resultCode[%s], data[%s]", requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 35:
					ApplicationHolder.getInstance().getIApp()
							.goToSignActivity(this, new Intent());
					Utilities.saveStringToAccountSharedPreferences(this,
							"preferences_current_uid", null);
					finish();
					break;

				case 55:
					finish();
					break;
				case 75:
					break;

				case 5: // the system crop screen's picture (see res 69 below): kept as a file and
					// set and uploaded by case 82 as a camera picture (4)
					Util.saveBitmap(getCacheDir(), "crop_header.png", data.getParcelableExtra("data"));
					data.putExtra("avatar", 4).putExtra("img_path", new File(getCacheDir(), "crop_header.png").getPath());
					// falls through
				case 82:
					// The avatar goes to a fixed upload_images directory. That is the app's files
					// directory when external storage is not mounted, and the external storage
					// root when it is. The directory is created if missing, and each upload
					// overwrites the same avatar.jpg.
					final String outputAvatarPath;
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String mPath = this.getFilesDir().getAbsolutePath();
						File mFileDir = new File(mPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputAvatarPath = mFileDir.getAbsolutePath() + "/" + "avatar.jpg";
					} else {
						String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						File mFileDir = new File(mSdcardPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputAvatarPath = mFileDir.getAbsolutePath() + "/" + "avatar.jpg";
					}
					Bundle bundle = data.getExtras();
					// A missing "avatar" extra reads as 0, and no branch handles it, so nothing is
					// uploaded.
					int res = bundle.getInt("avatar", 0);
					if (res == 4) {
						final String path = bundle.getString("img_path");
						int orientation = bundle.getInt("orientation");
						// Writes a scaled copy to outputAvatarPath and keeps the bitmap. Only on
						// upload success does it become the mine fragment's header background.
						final Bitmap bm = Utilities.createBitmapFile(path, outputAvatarPath,
								1080, 360, orientation);

						File f = new File(path);
						RequestParams params = new RequestParams();

						JSONObject json = BaseBusiness.getBaseJsonObject(this);
						try {
							// This branch uploads the original file at path, not the scaled copy;
							// if it cannot be opened, the request still goes out without the
							// image.
							params.put("image", f);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						String param = Utilities.getUrlParams(json, "00143");

						showLoadingProgress();
						BaseBusiness base = new BaseBusiness(this);
						// Every failure callback also dismisses the progress dialog, so it never
						// stays up after an error.
						base.postDataToApi(ConstantCode.BASE_URL + param, params, new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								dismissLoadingProgress();
								if(mMineFragment != null){
									mMineFragment.setHeaderBg(bm);
								}
								Utilities.showShortToast(KindergartenHomepageActivity.this, getString(R.string.change_success));
								// Drops the cached mine profile so it is fetched again with the
								// new avatar.
								ApplicationHolder.getInstance().getACache().remove("cache_MineProfile");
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
							public void onApiFailure(Context context, String msg) {
								super.onApiFailure(context, msg);
								dismissLoadingProgress();
							}
						});
					} else if (res == 5) {
						// The picker returns a list of paths, and only the first is used, so the
						// list must hold at least one entry.
						ArrayList<String> pathList = data.getStringArrayListExtra("img_path");
						final String abPath = pathList.get(0);
						final Bitmap bm = Utilities.createBitmapFile(abPath, outputAvatarPath,
								1080, 360);
						final String mOutputAvatarPath = outputAvatarPath;

						// Clears preferences, the image loader's disk and memory caches, and the
						// cached profile on a background thread. It then uploads from the main
						// thread in onPostExecute. The null from clearCache reaches uploadAvatar,
						// which ignores it and sends the scaled file at mOutputAvatarPath.
						new AsyncTask() {
							@Override
							protected void onPostExecute(Object o) {
								uploadAvatar((String) o);
							}

							@Override
							protected Object doInBackground(Object[] params) {
								return clearCache((String[]) params);
							}

							protected String clearCache(String... params) {
								Utilities.cleanSharedPreferences(KindergartenHomepageActivity.this);
								Utilities.imageLoader.clearDiskCache();
								Utilities.imageLoader.clearMemoryCache();
								ApplicationHolder.getInstance().getACache().remove("cache_MineProfile");
								return null;
							}

							protected void uploadAvatar(String s) {
								File f = new File(mOutputAvatarPath);
								RequestParams params = new RequestParams();
								JSONObject json = BaseBusiness.getBaseJsonObject(KindergartenHomepageActivity.this);
								try {
									params.put("image", f);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								String param = Utilities.getUrlParams(json, "00143");

								showLoadingProgress();
								BaseBusiness base = new BaseBusiness(KindergartenHomepageActivity.this);
								base.postDataToApi(ConstantCode.BASE_URL + param, params, new DataResponseCallBack() {
									@Override
									public void onSuccess(JSONObject json) {
										dismissLoadingProgress();
										if(mMineFragment != null){
											mMineFragment.setHeaderBg(bm);
										}
										Utilities.showShortToast(KindergartenHomepageActivity.this, getString(R.string.change_success));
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
									public void onApiFailure(Context context, String msg) {
										super.onApiFailure(context, msg);
										dismissLoadingProgress();
									}
								});
							}
						}.execute(new String[0]);
					} else if (res == 69) //69 是crop标识
					{
						Log.e(TAG, "----------jump in RES_CODE_CROP_PIC----------");
						Uri uri = data.getData();
						// Asks the system crop screen for a square crop returned inline as data.
						// It comes back as request code 5, which saves the image and falls into
						// case 82 as avatar type 4.
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 300);
						intent.putExtra("outputY", 500);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 5);
					}
					break;
				default:
					Log.i(TAG, "onActivityResult default");
					if (data != null) {
						String tuichu = data.getStringExtra("退出");
						if (tuichu != null) {
							ApplicationHolder.getInstance().getIApp()
									.goToSignActivity(this, new Intent());
							Utilities.saveStringToAccountSharedPreferences(this,
									"preferences_current_uid", null);
							finish();
						}
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The first press shows a toast and arms exit. A second press within 2000 ms moves the task
	 * back, and a later one only disarms. For example, presses at 0 and 1500 ms move the task
	 * back. Presses at 0 and 2500 ms just disarm, so a third press shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		long currentBackTime = System.currentTimeMillis();
		if (mIsExit) {
			Log.i(TAG, "is exit = true");
			if (currentBackTime - mLastBackTime < 2000L) {
				Log.i(TAG, "move task to back");
				movedToBack = moveTaskToBack(false);
				mIsExit = false;

				// Two minutes (120000 ms) later the process exits, but only if the app is still in
				// the background and onResume has not cleared movedToBack in the meantime.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							Log.i(TAG, "should kill ps %s", isApplicationInBackground(KindergartenHomepageActivity.this));
							if (isApplicationInBackground(KindergartenHomepageActivity.this)
									&& movedToBack) {
								System.exit(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2 * 60 * 1000L);
			} else {
				mIsExit = false;
			}
		} else {
			Utilities.showShortToast(this, getString(R.string.back_again_exit));
			mLastBackTime = currentBackTime;
			mIsExit = true;
		}
	}

	/**
	 * Treats a null context, and any exception, as background. Otherwise it compares the package
	 * of the top running task with this app's. It returns false when they match or when no task is
	 * listed.
	 */
	public static boolean isApplicationInBackground(final Context context) {
		if (context == null) {
			return true;
		}
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Exception in isApplicationBroughtToBackground, %s", e.getMessage());
			return true;
		}

		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Coming back to the front cancels any pending exit scheduled by onBackPressed.
		movedToBack = false;
		if (clickForum) {
			clickForum = false;
			clickForum();
		}

		// WeChat app registration runs one second after resume, and its exceptions are only
		// logged.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					ApplicationHolder.getInstance().getIApp().registerWXApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000L);

		// When the global info-full flag is false, the activity finishes and resets the flag to
		// true, so this happens once per reset.
		if (!GlobalMemConfig.mIsInfoFull) {
			finish();
			GlobalMemConfig.mIsInfoFull = true;
		}
	}

	@Override
	public void onDestroy() {
		// While a player exists, the music notification is cancelled and the stop action is
		// broadcast, limited to this app's package.
		if (MediaApplication.getInstance(mContext).getPlayer() != null){
			if (MusicPlayerService.manager != null)
			{
				MusicNotification.cancelNotify(MusicPlayerService.manager);
			}
			Intent intent = new Intent("childedu.action.STOP");
			intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			sendBroadcast(intent);
		}
		// Each pending download is marked with state 4, saved and paused before the manager's task
		// list is cleared.
		for (int i = 0; i < DownloadManager.getInstance(mContext).getmTaskList().size(); i++)
		{
			DownloadTask task = DownloadManager.getInstance(mContext).getmTaskList().get(i);
			if (task != null)
			{
				task.setDownloadState(4);
				DownloadManager.getInstance(mContext).updateDownloadInfo(task);
				DownloadManager.getInstance(mContext).pauseDownload(task);
			}
		}
		DownloadManager.getInstance(mContext).clear();
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		// Stores the selected tab index under CURRENT_SELECT_BTN.
		outState.putInt(CURRENT_SELECT_BTN, mCurrentSelectBtn);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}


	/**
	 * Same sign-out sequence as request code 35: open the sign screen, clear the stored uid and
	 * finish.
	 */
	public void exit(){
		ApplicationHolder.getInstance().getIApp()
				.goToSignActivity(this, new Intent());
		Utilities.saveStringToAccountSharedPreferences(this,
				"preferences_current_uid", null);
		finish();
	}

	/**
	 * 开启搜索界面
	 */
	public void goSearch(View v) {
		Intent i = new Intent(this, ForumSearchActivity.class);
		startActivity(i);
	}

	/**
	 * Any ret other than 1 shows a token-invalid dialog whose button opens the login screen. A
	 * response missing its info is only logged, and so is a request failure.
	 */
	private void checkToken() {
		API.checkToken(new CallBack<ResultRet>() {

			@Override
			public void success(ResultRet t) {
				if (t != null && t.getInf() != null) {
					Log.i(TAG, "checkToken success %s", t.getInf().getRet());
					if (t.getInf().getRet() != 1) {
						new AlertDialog.Builder(KindergartenHomepageActivity.this)
								.setMessage(getString(R.string.token_invalid))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													   @Override
													   public void onClick(DialogInterface dialog, int which) {
														   startActivity(new Intent(KindergartenHomepageActivity.this, LoginRegActivity.class));
													   }
												   }
								).show();
					}
				} else {
					Log.e(TAG, "ex in checkToken success, ret null");
				}
			}

			@Override
			public void prepare(String url, AjaxParams ajaxParams) {

			}

			@Override
			public void failure(int code, AppException error) {
				Log.e(TAG, "checkToken failure");
			}

			@Override
			public void end() {

			}
		});
	}


	@Override
	protected int getContainerLayout() {
		return R.layout.activity_kindergarten_homepage;
	}


	/**
	 * Role from the permission info, whether cached or fetched; it is 0 until loadPermissionInfo
	 * has set it. The album push routes pass it on.
	 */
	private int role_id;
	/**
	 * Returns at once for school user type 1, whose callers take the parent route instead. Unless
	 * needUpdate is set, cached permission data is used without a request. The callback runs only
	 * when showLoadingDlg is true and data exists. A network result is cached with the value 900,
	 * and end always dismisses the progress.
	 */
	void loadPermissionInfo(boolean needUpdate, final boolean showLoadingDlg, final ICallBack callback){

		if(Utilities.getUtypeInSchool(mContext) == 1){
			return;
		}

		ResultPermissionInfo permissionInfo = null;
		try {
			permissionInfo = (ResultPermissionInfo) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!needUpdate && permissionInfo != null && permissionInfo.getData() != null){
			Log.i(TAG, "getPermissionInfo hit cache");
			role_id = permissionInfo.getData().getRole_id();

			if(showLoadingDlg && callback != null){
				callback.operate();
			}

			return;
		}

		Log.i(TAG, "getPermissionInfo from net");
		if(showLoadingDlg){
			showCancelableLoadingProgress();
		}

		API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {

			@Override
			public void prepare(String url, AjaxParams ajaxParams) {

			}

			@Override
			public void success(ResultPermissionInfo t) {
				if(t != null && t.getData() != null){
					role_id = t.getData().getRole_id();

					ApplicationHolder
							.getInstance()
							.getACache()
							.put("cache_key_permissions_info",
									t,
									900);
					if(showLoadingDlg && callback != null){
						callback.operate();
					}
				}else{
					Log.v(TAG, "get permissionInfo success, but data null");
				}
			}

			@Override
			public void failure(int errorNO, AppException e) {
				Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
				Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Marks the index fragment as opened from a notification and returns to tab 0 before
		// handling any push payload.
		mIndexFragment.setIsFromNotification(true);
		clickForum();
		if(intent.getBooleanExtra("is_push",false)){
			doPush(intent);
		}
	}

	/**
	 * Dispatches a push by its type extra, and unknown types do nothing. Class-related types
	 * (1002, 1004 to 1008) open directly for user type 1. For other users, permission info is
	 * loaded first, from cache if present, and the screen opens from its callback.
	 */
	private void doPush(Intent intent) {

		if(intent!=null){
			int type = intent.getIntExtra("type",0);
			final int linkId = intent.getIntExtra("link_id",0);
			final int info_id = intent.getIntExtra("info_id",0);
			final String title = Util.nullAsNil(intent.getStringExtra("title"));
			final String var1 = Util.nullAsNil(intent.getStringExtra("var1"));
			final String sync_key = intent.getStringExtra("sync_key");

			intent.getIntExtra("sync_key", 11);
			if(type == 1001){
				mIndexFragment.queryAndJumpToHealthyPage(3);
			}else if (type == 1016){
				mIndexFragment.queryAndJumpToHealthyPage(1);
			}else if(type == 1002){//二课堂
				if(Utilities.getUtypeInSchool(mContext) == 1){
					jumpSecondClassroomActivity(true);
				}else{
					loadPermissionInfo(false, true, new ICallBack() {
						@Override
						public void operate() {
							jumpSecondClassroomActivity(false);
						}
					});
				}
			}else if(type == 1006 || type == 1007 || type == 1008){//通知/作业
				// Maps push type to message type: 1007 gives 3, 1008 gives 5, and 1006 gives 1.
				final int msgType;
				if(type == 1007){
					msgType = 3;
				}else if(type == 1008){
					msgType = 5;
				}else{
					msgType = 1;
				}
				if(Utilities.getUtypeInSchool(mContext) == 1){
					jumpClassNoticeOrTaskActivity(true, msgType, title);
				}else{
					loadPermissionInfo(false, true, new ICallBack() {
						@Override
						public void operate() {
							jumpClassNoticeOrTaskActivity(false, msgType, title);
						}
					});
				}
			}else if(type == 1004 || type == 1005){
				/**相册*/
				final int mAlbumType;
				// Type 1004 opens album type 2, and 1005 opens album type 1. On the user type 1
				// route, role_id keeps whatever value it already had.
				if(type == 1004){
					mAlbumType = 2;
				}else{
					mAlbumType = 1;
				}
				if(Utilities.getUtypeInSchool(mContext) == 1){
					Intent intent0 = new Intent(mContext, ClassAlbumInfoActivity.class);
					intent0.putExtra("key_album_type", mAlbumType);
					intent0.putExtra("key_album_id", linkId);
					intent0.putExtra("role_id", role_id);
					mContext.startActivity(intent0);
				}else{
					loadPermissionInfo(false, true, new ICallBack() {
						@Override
						public void operate() {
							Intent intent0 = new Intent(mContext, ClassAlbumInfoActivity.class);
							intent0.putExtra("key_album_type", mAlbumType);
							intent0.putExtra("key_album_id", linkId);
							intent0.putExtra("role_id", role_id);
							mContext.startActivity(intent0);
						}
					});
				}
			}else if(type == 1009){
//				系统消息
				Intent intent0 = new Intent(mContext,SystemMsgActivity.class);
				intent0.putExtra("title","系统消息");
				mContext.startActivity(intent0);
			}else if(type == 1010){
//				育儿文章
				Intent intent0 = new Intent(mContext, HotArticleActivity.class);
				intent0.putExtra("is_from_kindergarten", true);
				intent0.putExtra("title","育儿文章");
				mContext.startActivity(intent0);
			}else if(type == 1011){
//			精选故事
				Intent intent0 = new Intent(mContext, DailyStoryActivity.class);
				intent0.putExtra("is_from_kindergarten", true);
				intent0.putExtra("title","精选故事");
				mContext.startActivity(intent0);
			}else if(type == 1012){
//				童书推荐
				Intent intent0 = new Intent(mContext, DailyReadActivity.class);
				intent0.putExtra("is_from_kindergarten", true);
				intent0.putExtra("title","童书推荐");
				mContext.startActivity(intent0);
			}else if(type == 1013){
				UIUtil.openWebView(mContext, title, var1);
			}else if(type == 1014){
//				跳转话题
				Intent i = new Intent(mContext, ForumDetailActivity.class);
				// Topic and forum ids are sent as strings built from the link_id and info_id
				// extras.
				i.putExtra("tid", linkId + "");
				i.putExtra("fid", info_id + "");
				mContext.startActivity(i);
			}else if(type == 1015){
				// Builds a one-item media list and plays position 0; an info_id of 1 marks the
				// item as audio, and any other value as not audio.
				ResultSchoolMediaInfo.Data item = new ResultSchoolMediaInfo.Data();
				item.setMedia_id(linkId);
				item.setIs_audio(info_id==1?1:0);
				item.setName(title);
				item.setLocked(0);
				ArrayList<ResultSchoolMediaInfo.Data> mMediaList = new ArrayList<>();
				mMediaList.add(item);
				MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList,
						0);
				Intent intent0 = new Intent(mContext,MediaPlayerActivity.class);
				intent0.putExtra("is_from_kindergarten",true);
				intent0.putExtra("key_is_play_pos", 0);
				intent0.putExtra("key_is_play_new", true);
				mContext.startActivity(intent0);

			}else if(type == 2018){
				Intent intent0 = new Intent(mContext, AITeacherMainActivity.class);
				intent0.putExtra("is_from_notification", true);
				intent0.putExtra("sync_key", sync_key);
				startActivity(intent0);
			}
		}

	}

	/**
	 * Reads only the cached permission info and never fetches. Roles 1 and 2 count as manager, and
	 * a cache miss or read error gives false.
	 */
	private boolean isManagerIdentity(){
		boolean flag = false;

		ResultPermissionInfo permissionInfo = null;
		try {
			permissionInfo = (ResultPermissionInfo) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(permissionInfo != null && permissionInfo.getData() != null){
			int role_id = permissionInfo.getData().getRole_id();
			if(role_id == 1 || role_id == 2){
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Parents and non-managers get the single class-circle screen, and managers get its tabbed
	 * variant; both receive msg_type 8.
	 */
	private void jumpSecondClassroomActivity(boolean isParent) {
		if(isParent){
			Intent intent = new Intent(mContext, ClassShareMsgActivity.class);
			intent.putExtra("msg_type", 8);
			intent.putExtra("title", mContext.getString(R.string.class_circle));
			mContext.startActivity(intent);
			return;
		}
		if(isManagerIdentity()){
			Intent intent = new Intent(mContext, ClassShareMsgTabActivity.class);
			intent.putExtra("msg_type", 8);
			intent.putExtra("title", mContext.getString(R.string.class_circle));
			mContext.startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, ClassShareMsgActivity.class);
			intent.putExtra("msg_type", 8);
			intent.putExtra("title", mContext.getString(R.string.class_circle));
			mContext.startActivity(intent);
		}
	}

	private void jumpClassNoticeOrTaskActivity(boolean isParent, int msgType, String typeName){

		// An empty title opens nothing, so a notice or task push without a title is dropped.
		if(Util.isNullOrNil(typeName)){
			return;
		}

		if(isParent){
			Intent intent = new Intent(mContext, ClassNoticeOrTaskActivity.class);
			intent.putExtra("title", typeName);
			intent.putExtra("msg_type", msgType);
			mContext.startActivity(intent);
			return;
		}

		if(isManagerIdentity()){
			Intent intent = new Intent(mContext, ClassNoticeOrTaskTabActivity.class);
			intent.putExtra("msg_type", msgType);
			intent.putExtra("title", typeName);
			mContext.startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, ClassNoticeOrTaskActivity.class);
			intent.putExtra("title", typeName);
			intent.putExtra("msg_type", msgType);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Finishes the activity held in its field, so that field must be set before the receiver gets
	 * a broadcast.
	 */
	protected class FinishHomeBroadcastReceiver extends BroadcastReceiver {
		KindergartenHomepageActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "receive broadcast, finish homepage");
			activity.finish();

		}
	}


	public interface MineFragmentCallBack {
		public void changeAccountByCache();
	}

	/**
	 * Lets fragments pass VIP info up to this activity, which forwards it to the mine fragment.
	 */
	public interface MsgTransInterface{
		public void onTransMsg(ResultDailySync.SyncData.VipInfo vipInfo);
	}
}
