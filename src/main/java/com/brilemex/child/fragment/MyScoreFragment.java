/*
 * Shows the user's points balance and two swipeable record lists (points history and exchange
 * history), and must be hosted by a ScoreRewardActivity. init reads the balance from the host and
 * wires a two-button RadioGroup and a ViewPager so that each one drives the other. It also starts
 * both list loads, and each loader fetches its records once and keeps them for reuse. The help,
 * rule and get-more links open the rank-rule screen with the balance, and the submit button opens
 * the goods grid with the host's extras.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.GoodGridActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.adapter2.CreditListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Credit;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 *	我的积分
 */
public class MyScoreFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "childedu.MyScoreFragment";
	/**
	 * Balance copied from the host in init, shown in two text views and passed to the rank-rule
	 * screen.
	 */
	private int mCredits;
	
	private TextView mAmountTv;
	private TextView scoreTv;
	private TextView getMoreScoreTv;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Credit> mExchangeRecordList;
	private List<Credit> mPointsRecordList;
	private CreditListAdapter mAdapter1;
	private CreditListAdapter mAdapter2;
	
	@Override
	public void init() {
		mAmountTv = (TextView) mActivity.findViewById(R.id.amount);
		getMoreScoreTv = (TextView) mActivity.findViewById(R.id.get_more_score_tv);
		mRadioGroup = (RadioGroup) mActivity.findViewById(R.id.radiogroup);
		scoreTv = (TextView) mActivity.findViewById(R.id.score_tv);
		mViewPager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        PluginUtil.mobclickAgentEvent(mActivity, "click_mymoney");
        
		// The cast throws ClassCastException unless the fragment is attached to a
		// ScoreRewardActivity.
		mCredits = ((ScoreRewardActivity)mActivity).getmCredits();
		mAmountTv.setText(mCredits + "");
		scoreTv.setText(mCredits + "");
		
		// Button 1 maps to page 0 (points records) and button 2 maps to page 1 (exchange records);
		// any other id is ignored.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radiobutton1) {
					mViewPager.setCurrentItem(0);
				}else if (checkedId == R.id.radiobutton2) {
					mViewPager.setCurrentItem(1);
				}
			}
		});
		
		((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
		
		// The pager's own listener, added in initViewPager, closes the loop: a swipe checks the
		// matching button, and checking a button moves the pager.
		initViewPager();
		
		mActivity.findViewById(R.id.help).setOnClickListener(this);
		mActivity.findViewById(R.id.rule).setOnClickListener(this);
		mActivity.findViewById(R.id.submit).setOnClickListener(this);
		getMoreScoreTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the submit button goes to the goods grid, forwarding the host's intent extras along
		// with the true argument of go2Activity.
		if (v.getId() == R.id.submit) {
	        PluginUtil.mobclickAgentEvent(mActivity, "click_taskReword_exchange");
	        Util.go2Activity(mActivity, GoodGridActivity.class, mActivity.getIntent().getExtras(), true);
	        		
		}else if (v.getId() == R.id.help || v.getId() == R.id.rule || v.getId() == R.id.get_more_score_tv) {
			go2Rank(v);
		}
	}
	
	/**
	 * Opens the rank-rule screen with the current balance under the "credits" extra; the clicked
	 * view is not used.
	 */
	public void go2Rank(View v) {
		Intent intent = new Intent(mActivity, RankRuleActivity.class);
		intent.putExtra("credits", mCredits);
		startActivity(intent);
	}
	
	/**
	 * Page order must match the radio mapping in init: view1 with mAdapter1 is index 0 (points
	 * records) and view2 with mAdapter2 is index 1 (exchange records). Both requests start before
	 * the pager adapter is set, and their results fill the adapters whenever they arrive.
	 */
	private void initViewPager(){
		ListView view1=new ListView(mActivity);
		view1.setDividerHeight(0);
		mAdapter1 = new CreditListAdapter(mActivity);
        view1.setAdapter(mAdapter1);
        getPointsRecord();
		ListView view2=new ListView(mActivity);
		view2.setDividerHeight(0);
		mAdapter2 = new CreditListAdapter(mActivity);
		view2.setAdapter(mAdapter2);
		getExchangeRecord();
        
        List<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        mViewPager.setAdapter(new MyViewPagerAdapter(null, views));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Assumes the RadioGroup holds only RadioButtons in page order: page i checks
				// child i and unchecks the rest, so swiping to page 1 checks button 2.
				for (int i = 0; i<mRadioGroup.getChildCount(); i++) {
					if (position == i) {
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(true);
					}else{
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void getPointsRecord() {
        // A non-null list means an earlier request succeeded, so the adapter is refilled from
        // memory with no network call. On failure the field stays null and a later call requests
        // again.
        if (mPointsRecordList != null) {
        	mAdapter1.clear();
        	mAdapter1.addData(mPointsRecordList);
        }else {
            // prepare opens the loading dialog and end closes it; failure does nothing, so the
            // list stays empty.
            API.getPointsRecord(1, 1000000, new CallBack<ResultCreditList>() {
                @Override
                public void success(ResultCreditList result) {
                	// Clearing before adding keeps a repeated delivery from duplicating rows.
                	mPointsRecordList = result.getInf().getCreditList();
                	mAdapter1.clear();
                	mAdapter1.addData(mPointsRecordList);
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    showLoadingDialog("");
                }

                @Override
                public void failure(int retCode, AppException e) {
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
        }
    }
	
	private void getExchangeRecord() {
        if (mExchangeRecordList != null) {
        	mAdapter2.clear();
        	mAdapter2.addData(mExchangeRecordList);
        }else {
        	// Same flow as getPointsRecord, but filling mAdapter2 for page 1.
        	API.getExchangeRecord(1, 1000000, new CallBack<ResultCreditList>() {
                @Override
                public void success(ResultCreditList result) {
                	mExchangeRecordList = result.getInf().getCreditList();
                	mAdapter2.clear();
                	mAdapter2.addData(mExchangeRecordList);
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    showLoadingDialog("");
                }

                @Override
                public void failure(int retCode, AppException e) {
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
		}
    }

	@Override
	public int getLayoutID() {
		return R.layout.activity_my_wallet;
	}
}
