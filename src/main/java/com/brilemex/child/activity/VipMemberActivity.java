/*
 * Hosts four VIP member tabs (intro, open, zone, protocol) as fragments stacked in one container,
 * and switches tabs by hiding every fragment except the selected one. onCreate binds the tab
 * buttons, calls init to build and add the fragments, then reads the launch intent for a starting
 * tab and an expiry tip. init also registers a purchase-state broadcast receiver, which onDestroy
 * unregisters, and posts the first data load. getData shows cached intro data at once unless
 * forced, then always requests fresh data and feeds the intro and zone fragments plus banner
 * images for the other tabs.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.VipMemberIntroFragment;
import com.brilemex.child.fragment.VipMemberOpenFragment;
import com.brilemex.child.fragment.VipMemberProtocolFragment;
import com.brilemex.child.fragment.VipMemberZoneFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.LinkListTabActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * VIP收费介绍
 */
public class VipMemberActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.VipMemberActivity";
    /**
     * Key under which getData looks up a previously stored ResultVipMemberIntro in the app-wide
     * cache.
     */
    private static final String CACHE_KEY = "vip_member_activity_cache_key";
    
    private FragmentManager mFragmentManager;
    /**
     * Replaced with a new transaction in each showFragment call, because a transaction cannot be
     * reused once it has been committed.
     */
    private FragmentTransaction mTransaction;
    
    /**
     * Positions 0 to 3 must match the tab indexes used by onClick and setTabTextColor, and the
     * "vip_member_fragment_" + i tags used in init.
     */
    private List<Fragment> mFragmentList;
    private VipMemberIntroFragment mVipMemberIntroFragment;
    private VipMemberOpenFragment mVipMemberOpenFragment;
    private VipMemberZoneFragment mVipMemberZoneFragment;
    private VipMemberProtocolFragment mVipMemberProtocolFragment;
    
    private RadioButton introRb;
    private RadioButton openRb;
    private RadioButton zoneRb;
    private RadioButton protocolRb;
    /**
     * -1 means the intent asked for no tab, so the tab 0 chosen in init stays on screen.
     */
    private int showIndex = -1;
    private VipOrMediaStateReceiver mVipOrMedaiStateReceiver;
    private TextView mVipMemberTipTv;
    
    /**
     * Gives outside code access to the open-tab fragment.
     */
    public VipMemberOpenFragment getmVipMemberOpenFragment() {
        return mVipMemberOpenFragment;
    }
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_vip_member;
    }

    @Override
    public void onClick(View v) {
        // Maps each radio button to its tab index. The header right button opens the link list
        // screen instead, passing a fixed title, type id and back-button flag.
        if (v.getId() == R.id.vip_member_fragment_intro_rb) {
            showFragment(0);
        } else if (v.getId() == R.id.vip_member_fragment_open_rb) {
            showFragment(1);
        } else if (v.getId() == R.id.vip_member_fragment_zone_rb) {
            showFragment(2);
        } else if (v.getId() == R.id.vip_member_fragment_protocol_rb) {
            showFragment(3);
        } else if (v.getId() == R.id.header_common_right_btn) {
            Intent intent = new Intent(this, LinkListTabActivity.class);
            intent.putExtra("title", "VIP专区");
            intent.putExtra("school_links_type_ids", 158);
            intent.putExtra("is_from_kindergarten",Util.isKindergarten(this));
            intent.putExtra("key_show_title_back_btn",true);
            
            startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeaderTitle(R.string.vip_member);
        // Clicks on the header's right button are routed to onClick above.
        setHeaderRightButton(R.string.vip_zone, -1, this);
        
        introRb = (RadioButton) findViewById(R.id.vip_member_fragment_intro_rb);
        openRb = (RadioButton) findViewById(R.id.vip_member_fragment_open_rb);
        zoneRb = (RadioButton) findViewById(R.id.vip_member_fragment_zone_rb);
        protocolRb = (RadioButton) findViewById(R.id.vip_member_fragment_protocol_rb);
        
        // init must run before handleIntent, because handleIntent writes to mVipMemberTipTv, which
        // init assigns. Swapping the two would throw a NullPointerException whenever a VipInfo
        // item is passed.
        init();
        handleIntent();
        
        // init has already shown tab 0, so this only overrides it when the intent supplied an
        // index.
        if (showIndex != -1) {
            showFragment(showIndex);
        }
    }

    /**
     * Despite its name, this sets the checked state so only the button for the given index is
     * checked. It returns early if any button was not found, and an index outside 0 to 3 changes
     * nothing.
     */
    private void setTabTextColor(int index) {
        if (introRb == null || openRb == null || zoneRb == null
                || protocolRb == null) {
            return;
        }

        switch (index) {
        case 0: {
            introRb.setChecked(true);
            openRb.setChecked(false);
            zoneRb.setChecked(false);
            protocolRb.setChecked(false);
        }
            break;

        case 1: {
            introRb.setChecked(false);
            openRb.setChecked(true);
            zoneRb.setChecked(false);
            protocolRb.setChecked(false);
        }
            break;

        case 2: {
            introRb.setChecked(false);
            openRb.setChecked(false);
            zoneRb.setChecked(true);
            protocolRb.setChecked(false);
        }
            break;

        case 3: {
            introRb.setChecked(false);
            openRb.setChecked(false);
            zoneRb.setChecked(false);
            protocolRb.setChecked(true);
        }
            break;
        }
    }
    
    private void init() {
        mVipMemberIntroFragment = new VipMemberIntroFragment();
        mVipMemberOpenFragment = new VipMemberOpenFragment();
        mVipMemberZoneFragment = new VipMemberZoneFragment();
        mVipMemberProtocolFragment = new VipMemberProtocolFragment();
        
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mVipMemberIntroFragment);
        mFragmentList.add(mVipMemberOpenFragment);
        mFragmentList.add(mVipMemberZoneFragment);
        mFragmentList.add(mVipMemberProtocolFragment);
        
        mFragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores fragments under the same
        // tags. Removing them first keeps the container from holding duplicate copies.
        mTransaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment old = mFragmentManager.findFragmentByTag("vip_member_fragment_" + i);
            if (old != null) {
                mTransaction.remove(old);
            }
        }
        
        // Added in reverse order, so intro is added last and sits on top. The showFragment(0) call
        // below then hides the other three anyway.
        mTransaction.add(R.id.vip_member_fragment_fl, mFragmentList.get(3), "vip_member_fragment_3");
        mTransaction.add(R.id.vip_member_fragment_fl, mFragmentList.get(2), "vip_member_fragment_2");
        mTransaction.add(R.id.vip_member_fragment_fl, mFragmentList.get(1), "vip_member_fragment_1");
        mTransaction.add(R.id.vip_member_fragment_fl, mFragmentList.get(0), "vip_member_fragment_0");
        
        mTransaction.commit();
        
        // Its transaction is committed after the add transaction above, so the hide and show steps
        // run after the fragments are added.
        showFragment(0);
        
        findViewById(R.id.vip_member_fragment_intro_rb).setOnClickListener(this);
        findViewById(R.id.vip_member_fragment_open_rb).setOnClickListener(this);
        findViewById(R.id.vip_member_fragment_zone_rb).setOnClickListener(this);
        findViewById(R.id.vip_member_fragment_protocol_rb).setOnClickListener(this);
        
        mVipMemberTipTv = (TextView) findViewById(R.id.vip_member_tip_tv);
        
        mVipOrMedaiStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(mVipOrMedaiStateReceiver, filter);
        
        // Posted to the main thread rather than called directly, so the first load runs after
        // onCreate returns. It shows the loading dialog and does not skip the cache. By then the
        // tabs' views exist, and the 开通 tab is handed the VIP packages page.
        MyHandlerThread.postToMainThread(new Runnable() {
            
            @Override
            public void run() {
                getData(false, true);
                mVipMemberOpenFragment.setPayUrl(ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=packages");
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // The null check covers the case where the receiver was never created.
        if (mVipOrMedaiStateReceiver != null) {
            unregisterReceiver(mVipOrMedaiStateReceiver);
        }
        super.onDestroy();
    }
    
    private void handleIntent() {
        // Reads the starting tab index. An optional serializable "item" carries VipInfo: a VIP
        // user sees the tip with the expiry date formatted to the day, and a non-VIP user has the
        // tip hidden. Without an item, the tip keeps its layout default.
        showIndex = getIntent().getIntExtra("vip_info_show_index", -1);
        if (getIntent().getSerializableExtra("item")!=null) {
            ResultDailySync.SyncData.VipInfo mVipInfo = (com.brilemex.child.entity.ResultDailySync.SyncData.VipInfo) getIntent().getSerializableExtra("item");
            if(mVipInfo.isVip()){
                mVipMemberTipTv.setVisibility(View.VISIBLE);
                mVipMemberTipTv.setText("您已开通VIP，到期："+Utilities.formatTimeStampUtilDay(mVipInfo.getVip_end_time()));
            }else{
                mVipMemberTipTv.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Example: index 2 hides fragments 0, 1 and 3, then shows 2 in one commit. The button state is
     * updated before the bounds check, but that call ignores invalid indexes anyway, and a null
     * list (before init) returns early.
     */
    private void showFragment(int index) {
        setTabTextColor(index);
        
        if (mFragmentList == null 
                || index < 0
                || index >= mFragmentList.size()) {
            return;
        }
        
        mTransaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i == index) {
                continue;
            }
            
            mTransaction.hide(mFragmentList.get(i));
        }
        
        mTransaction.show(mFragmentList.get(index));
        mTransaction.commit();
    }
    
    /**
     * Skips showing cached data and shows no loading dialog. It still sends the network request.
     */
    public void forceRefreshData() {
        getData(true, false);
    }
    
    /**
     * Example: getData(false, true) with cached data shows that data in the intro tab right away,
     * shows the dialog, then replaces it once the request succeeds. Errors from reading the cache
     * are only printed, so the request still goes out.
     */
    private void getData(final boolean isForceRefresh,final boolean isShowDialog) {
        ResultVipMemberIntro result = null;
        try {
            result = (ResultVipMemberIntro) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (result != null 
                && result.getData() != null
                && !isForceRefresh) {
            mVipMemberIntroFragment.updateUIByData(result);
        }
        
        // The request is sent on every call, whether or not cached data was shown.
        API.getVipMemberIntro(Utilities.getUtypeInSchool(this),
                new CallBack<ResultVipMemberIntro>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        // prepare runs before the request, so the cancelable dialog only appears
                        // for callers that asked for it.
                        if(isShowDialog){
                            showCancelableLoadingProgress();
                        }
                    }

                    @Override
                    public void success(ResultVipMemberIntro t) {
                        // A response without data leaves the tabs as they are.
                        if (t == null 
                                || t.getData() == null) {
                            Log.v(TAG, "getVipMemberIntro success, but data null");
                            return;
                        }
                        
                        Log.v(TAG, "getVipMemberIntro success");
                        
                        mVipMemberIntroFragment.updateUIByData(t);
                        mVipMemberZoneFragment.updateUIByData(t);
                        
                        // Banner positions 1, 2 and 3 go to the open, zone and protocol tabs. They
                        // are set only when the banner list holds at least four entries.
                        if (t.getData().getBanner() == null
                                || t.getData().getBanner().size() < 4) {
                            return;
                        }
                        mVipMemberOpenFragment.setBanner(t
                                .getData()
                                .getBanner()
                                .get(1)
                                .getImg_url());
                        mVipMemberZoneFragment.setBanner(t
                                .getData()
                                .getBanner()
                                .get(2)
                                .getImg_url());
                        mVipMemberProtocolFragment.setBanner(t
                                .getData()
                                .getBanner()
                                .get(3)
                                .getImg_url());
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // Logs the code and message from the exception, not retCode, and shows the
                        // message as a short toast.
                        Log.e(TAG, "getVipMemberIntro failure, code = "
                                + e.getCode() + "; errormsg = "
                                + e.getErrorMessage());
                        Utilities.showShortToast(VipMemberActivity.this,
                                e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        // Dismisses the dialog even when none was shown, and ends the
                        // pull-to-refresh state on both list views, so neither stays spinning
                        // after success or failure.
                        dismissLoadingProgress();
                        mVipMemberIntroFragment.getListView().onRefreshComplete();
                        mVipMemberZoneFragment.getListView().onRefreshComplete();
                    }
                });
    }
    
    /**
     * On a VIP or media purchase update, tells the intro fragment to refresh its VIP status. The
     * action is checked again even though the filter only admits this one action.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                mVipMemberIntroFragment.updateVipStatus();
            }
        }
    }
    
    /**
     * Adds type, op and isTimerType to the app's report map, then reports to the server with memo.
     * memo goes only to the server call, not into the map.
     */
    private void reportOperate(int type, int op, int memo, int isTimerType) {
        ApplicationHolder.getInstance()
                         .getIApp()
                         .addOrUpdateToReportMap(type, op, isTimerType);
        ApplicationHolder.getInstance().getIApp().reportToServer(memo);
    }
}
