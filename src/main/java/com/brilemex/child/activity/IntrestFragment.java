/*
 * Shows an interest page whose entries each open a message screen, a web page or a native activity
 * when tapped, and puts an unread count on the friend-message entry. init points each entry view
 * of the host activity at this fragment's single onClick, which picks the action by view id.
 * onResume recomputes the badge from three shared counters in GlobalMemConfig, so the number
 * reflects changes made on other screens. Views are found through mActivity, so the entries must
 * already be in the activity's view tree when init runs.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.R;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.GlobalMemConfig;

public class IntrestFragment extends BaseFragment implements View.OnClickListener{
	private TextView   mFriendMsgTv;//消息计数
	private TextView	mFriendMsgCountTv;
	
	@Override
	public void init() {
		mActivity.findViewById(R.id.intrest_friend_msg_ll).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_school_tv).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_kindergarten_tv).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_treasure_tv).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_game_tv).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_teacher_ll).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_parent_ll).setOnClickListener(this);
		mActivity.findViewById(R.id.intrest_activity_ll).setOnClickListener(this);
		// Kept for updateMsgCount; until init assigns it the field is null, which is why the
		// update checks it first.
		mFriendMsgTv = (TextView) mActivity.findViewById(R.id.intrest_friend_msg_count_tv);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_intrest;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateMsgCount();
	}
	
	/**
	 * 更新消息条数
	 */
	public void updateMsgCount(){
		if(mFriendMsgTv != null){
			// The badge shows the sum of the system, message and feed counts, e.g. 2 + 0 + 1 shows
			// "3"; a total of zero or less hides it entirely rather than showing 0.
			if (GlobalMemConfig.msgCount_sys + GlobalMemConfig.msgCount_msg + GlobalMemConfig.msgCount_feeds > 0) {
				mFriendMsgTv.setVisibility(View.VISIBLE);
				mFriendMsgTv.setText(GlobalMemConfig.msgCount_sys + GlobalMemConfig.msgCount_msg + GlobalMemConfig.msgCount_feeds + "");
	    	}else{
	    		mFriendMsgTv.setVisibility(View.GONE);
	    	} 
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view's id; a click on any other id does nothing.
		if(v.getId() == R.id.intrest_friend_msg_ll){
			Intent i=new Intent(mActivity,MessageActivity.class);
			startActivity(i);
		}
		else if(v.getId() == R.id.intrest_school_tv){
    		Utilities.openWebView(mActivity, "", "http://portal.example/mobile/&app=1");
    	}else if(v.getId() == R.id.intrest_kindergarten_tv){
    		Utilities.openWebView(mActivity, getString(R.string.kindergarten_app_name),getString(R.string.social_share_default_url_kid));
    	}else if(v.getId() == R.id.intrest_game_tv){
    		Utilities.openWebView(mActivity, "益智游戏", "http://portal.example/mobile/index.php?m=default&c=game");
    	}else if(v.getId() == R.id.intrest_teacher_ll){
    		// A user who is not logged in gets only a broadcast with this action string, for
    		// whatever receiver listens for it; the teacher screen opens only for a logged-in
    		// user.
    		if(!Utilities.getLoginStatus(getActivity())){
    			mActivity.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
    		}else{
    			if(Utilities.getLoginStatus(getActivity())){
    				Intent i=new Intent(getActivity(),TeacherActivity.class);
    				mActivity.startActivity(i);
    			}else{
    				Utilities.showShortToast(getActivity(), getActivity().getString(R.string.need_login_first));
    				ApplicationHolder.getInstance().getIApp().goToSignActivity(getActivity(), new Intent());
    			}	
    		} 
    	}else if(v.getId() == R.id.intrest_parent_ll){
    		Intent i=new Intent(mActivity,ParentCenterActivity.class);
    		mActivity.startActivity(i);
    	}else if(v.getId() == R.id.intrest_activity_ll){
    		Utilities.openWebView(mActivity, "", "http://portal.example/mobile/index.php?m=default&c=newactivity&a=index&id=1&app=1");
    	}else if(v.getId() == R.id.intrest_treasure_tv){
    		Utilities.openWebView(mActivity, "","http://portal.example/tool/others/treasure.html");
    	}
	}
}
