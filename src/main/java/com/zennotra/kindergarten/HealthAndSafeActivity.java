/*
 * Hosts three tabs in one container: a clock-punch list, a punch web page and a health-data web
 * page. All three fragments are added once, and switching between them is done by hiding the
 * others and showing one. Intent flags choose the first tab and which radio buttons are visible.
 * Each web page URL is requested on first use, kept in a field and reused afterwards, so later
 * taps only switch fragments. Request op 3 maps to fragment index 1 and op 1 maps to index 2.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHealthyData;
import com.brilemex.child.fragment.WebFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * 健康安全
 * 
 */
public class HealthAndSafeActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.HealthAndSafeActivity";

	private ClockPunchInfoListFragment mClockFragment;
	private WebFragment mLoviPunchFragment;
	private WebFragment mHealthFragment;
	private RadioButton mClockPunchRb;
	private RadioButton mHealthRb;
	private RadioButton mLoviPunchRb;
	/**
	 * Both URLs start null, and null means the page has not been requested yet.
	 */
	private String mLoviPunchUrl;
	private String mHealthUrl;


	// for store three fragment to manage
	private List<Fragment> mFragmentList;
	private FragmentTransaction mTransaction;
	private FragmentManager mFragmentManager;
	public static Map<String, Boolean> mShowMap = new HashMap<String, Boolean>();
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_health_and_safe;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.health_and_safe);
		mClockPunchRb = (RadioButton) findViewById(R.id.clock_punch_btn);
		mLoviPunchRb = (RadioButton) findViewById(R.id.lovi_punch_btn);
		mHealthRb = (RadioButton) findViewById(R.id.lovi_health_btn);

		mClockFragment = new ClockPunchInfoListFragment();
		mLoviPunchFragment = new WebFragment();
		mHealthFragment = new WebFragment();

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mClockFragment);//360打卡
		mFragmentList.add(mLoviPunchFragment);//Lovi打卡
		mFragmentList.add(mHealthFragment);//健康数据

		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		// Adding all three up front means later switches only hide and show, so each fragment
		// keeps its state while it is hidden.
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(0));
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(1));
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(2));
		mTransaction.commit();
		
		boolean is360Punch = getIntent().getBooleanExtra("key_360_punch", false);
		boolean isLoviPunch = getIntent().getBooleanExtra("key_lovi_punch", false);
		boolean isLoviHealth = getIntent().getBooleanExtra("key_lovi_health", false);
		// With the 360 flag, the clock list shows first and the radio group appears only when
		// health is also enabled, offering just the clock and health buttons.
		if(is360Punch){
			showFragment(0);
			if(isLoviHealth){
				findViewById(R.id.mine_collection_rg).setVisibility(View.VISIBLE);
				mLoviPunchRb.setVisibility(View.GONE);
			}else{
				findViewById(R.id.mine_collection_rg).setVisibility(View.GONE);
			}
		}else{
			if (isLoviPunch && isLoviHealth) {
				// The punch URL is requested and fragment 1 is shown at once; on success the page
				// is set up and shown again.
				getHealthyData(3);
				showFragment(1);
				mClockPunchRb.setVisibility(View.GONE);
			}
		}
		
		mClockPunchRb.setOnClickListener(this);
		mHealthRb.setOnClickListener(this);
		mLoviPunchRb.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clock_punch_btn:
			mClockPunchRb.setBackgroundColor(getResources().getColor(R.color.mediumaquamarine));
			mHealthRb.setBackgroundColor(getResources().getColor(R.color.gainsboro_dark));
			showFragment(0);
			break;
		case R.id.lovi_punch_btn:
			getHealthyData(3);
			break;
		case R.id.lovi_health_btn:
			getHealthyData(1);
			break;
		default:
			break;
		}
	}
	
	// op: 3 = punch data, 1 = health data
	private void getHealthyData(final int op) {
		String url = null;
		int index = 1;
		if (op == 3) {
			url = mLoviPunchUrl;
			mLoviPunchRb.setBackgroundColor(getResources().getColor(R.color.mediumaquamarine));
			mHealthRb.setBackgroundColor(getResources().getColor(R.color.gainsboro_dark));
			index = 1;
		} else if (op == 1) {
			url = mHealthUrl;
			mHealthRb.setBackgroundColor(getResources().getColor(R.color.mediumaquamarine));
			mLoviPunchRb.setBackgroundColor(getResources().getColor(R.color.gainsboro_dark));
			index = 2;
		}
		if (Util.isNullOrNil(url)) {
			showCancelableLoadingProgress();
			API.queryHealthyData(op, new CallBack<ResultHealthyData>() {

				@Override
				public void prepare(String url, AjaxParams params) {
				}

				@Override
				public void success(ResultHealthyData t) {

					// The callback can arrive after the activity has begun finishing, so the UI
					// and fragments are left alone in that case.
					if (!isFinishing()) {
						if (t != null && t.getData() != null && !Util.isNullOrNil(t.getData().getUrl())) {
							if (op == 3) {
								mLoviPunchUrl = t.getData().getUrl();
								mLoviPunchFragment.setUrl(mLoviPunchUrl);
								// setUrl must come before init so the web fragment loads the
								// fetched address.
								mLoviPunchFragment.init();
								showFragment(1);
							} else if (op == 1) {
								mHealthUrl = t.getData().getUrl();
								mHealthFragment.setUrl(mHealthUrl);
								mHealthFragment.init();
								showFragment(2);
							}
							
							Log.i(TAG, "queryHealthyData url = %s", t.getData().getUrl());
						} else {
							// An empty URL leaves the field null, so the next tap on the button
							// queries again.
							Utilities.showShortToast(HealthAndSafeActivity.this, "出错了，链接为空");
						}
					}
				}

				@Override
				public void failure(int retCode, AppException e) {

					if (!isFinishing()) {
						Utilities.showShortToast(HealthAndSafeActivity.this, "出错了：" + e.getErrorMessage());
						
						// On failure the highlight moves onto the other web tab's button, the
						// reverse of what was set before the request.
						if (op == 3) {
							mLoviPunchRb.setBackgroundColor(getResources().getColor(R.color.gainsboro_dark));
							mHealthRb.setBackgroundColor(getResources().getColor(R.color.mediumaquamarine));
						} else if (op == 1) {
							mLoviPunchRb.setBackgroundColor(getResources().getColor(R.color.mediumaquamarine));
							mHealthRb.setBackgroundColor(getResources().getColor(R.color.gainsboro_dark));
						}
					}
				}

				@Override
				public void end() {
					dismissLoadingProgress();
				}
			});
		}else{
			showFragment(index);
		}
	}
	
	private void showFragment(int index) {

		// An out-of-range index or a list that is not built yet does nothing.
		if (mFragmentList != null && index >= 0 && index < mFragmentList.size()) {
			// A committed FragmentTransaction cannot be committed again, so each switch begins a
			// new one.
			mTransaction = mFragmentManager.beginTransaction();
			for (int i = 0; i < mFragmentList.size(); ++i) {
				if (i != index) {
					mTransaction.hide(mFragmentList.get(i));
				}
			}
			mTransaction.show(mFragmentList.get(index));
			mTransaction.commit();
		}
	}
}
