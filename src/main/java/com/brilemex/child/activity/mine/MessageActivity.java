package com.brilemex.child.activity.mine;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.home.MessageViewPagerAdapter;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：私信和通知两页，左右滑动或点页签切换。The pages are loaded by MessageViewPagerAdapter;
 * the red dot of a page goes once its list has been loaded (loaded0, loaded1). The header's
 * right button turns the current page's selection (choose all, delete) on and off.
 */
public class MessageActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.MessageActivity";

    public ViewPager vPager_message_threeview;
    /** The red dots of the private-message, notification and feed tabs. */
    public TextView tv_message_notify;
    public TextView tv_message_notify2;
    public TextView tv_message_notify3;
    /** Whether the private messages, the notifications and the feed have been loaded. */
    public boolean loaded0;
    public boolean loaded1;
    public boolean loaded2;

    private TextView mPmTabTv;
    private TextView mNotifyTabTv;
    private MessageViewPagerAdapter mAdapter;
    private boolean mIsEditing;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_message_title);
        vPager_message_threeview = (ViewPager) findViewById(R.id.message_vp);
        tv_message_notify = (TextView) findViewById(R.id.message_pm_notify_tv);
        tv_message_notify2 = (TextView) findViewById(R.id.message_notify_notify_tv);
        tv_message_notify3 = (TextView) findViewById(R.id.message_feed_notify_tv);
        mPmTabTv = (TextView) findViewById(R.id.message_pm_tab_tv);
        mNotifyTabTv = (TextView) findViewById(R.id.message_notify_tab_tv);
        mPmTabTv.setOnClickListener(this);
        mNotifyTabTv.setOnClickListener(this);

        List<View> pages = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.view_message_list, vPager_message_threeview, false));
        pages.add(inflater.inflate(R.layout.view_message_list, vPager_message_threeview, false));
        mAdapter = new MessageViewPagerAdapter(this, vPager_message_threeview, pages, this);
        vPager_message_threeview.setAdapter(mAdapter);
        vPager_message_threeview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setmRightBtn();
                showTab(position);
            }
        });
        setmRightBtn();
        showTab(0);
    }

    private void showTab(int position) {
        mPmTabTv.setSelected(position == 0);
        mNotifyTabTv.setSelected(position == 1);
        if (position == 0 && loaded0) {
            tv_message_notify.setVisibility(View.GONE);
        } else if (position == 1 && loaded1) {
            tv_message_notify2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_pm_tab_tv) {
            vPager_message_threeview.setCurrentItem(0);
        } else if (v.getId() == R.id.message_notify_tab_tv) {
            vPager_message_threeview.setCurrentItem(1);
        }
    }

    /** Ends the selection of the pages and shows the right button as "edit" again. */
    public void setmRightBtn() {
        mIsEditing = false;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAdapter.setBottomVisible(false, i);
        }
        setHeaderRightButton(R.string.screens_message_edit, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsEditing = !mIsEditing;
                mAdapter.setBottomVisible(mIsEditing, vPager_message_threeview.getCurrentItem());
                setHeaderRightButton(getString(mIsEditing ? R.string.screens_message_cancel : R.string.screens_message_edit), this);
            }
        });
    }

    /** The Android version that the notification list asks with, such as "android8.0". */
    public String getAndroidVersion() {
        return "android" + Build.VERSION.RELEASE;
    }

    /** The value of the application's meta-data key, or "" when there is none. */
    public String getMetaDataFromActivity(Activity activity, String key) {
        return Util.nullAsNil(Util.getMetaValue(activity, key));
    }
}
