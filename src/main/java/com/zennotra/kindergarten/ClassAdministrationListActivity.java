/*
 * Shows the teachers of one class and lets the header button toggle a checkbox mode in the list.
 * onCreate reads the class (item) and the school teacher list (item_1) from the intent. If both
 * are present, getData filters the list for that class, puts the class's own teacher first and
 * fills the adapter. When no teacher matches, both the header button and the footer link open
 * SelectInviteModeActivity with the class invite code.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ClassAdministrationListActivity extends NewBaseActivity implements View.OnClickListener{
	private final static String TAG="childedu.ClassAdministrationListActivity";
	private ClassAdministrationListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ResultTeacherAndClassListInfo.TeacherAdminClassInfo mItem;
	private ResultTeacherAndClassListInfo.TeacherAndClassListInfo mInfo;
	private List<ResultTeacherAndClassListInfo.TeacherInfo> mTargetTeacherList;
	private Button mRightBtn;
	private Context mContext;
	/**
	 * Flipped on each header click while teachers exist; true while the adapter shows checkboxes.
	 */
	private boolean mIsSettingFlag=false;
	private TextView mTipsTv;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_administration_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		mItem=(ResultTeacherAndClassListInfo.TeacherAdminClassInfo) getIntent().getSerializableExtra("item");
		mInfo=(ResultTeacherAndClassListInfo.TeacherAndClassListInfo) getIntent().getSerializableExtra("item_1");
		// If either extra is missing, onCreate returns right after super.onCreate, leaving the
		// title, list, adapter and header button unset.
		if(mItem==null||mInfo==null){
			return;
		}
		setHeaderTitle(Util.nullAsNil(mItem.getClass_name()));
		mRightBtn=(Button) findViewById(R.id.header_common_right_btn);
		mListView=(PullToRefreshListView) findViewById(R.id.class_administration_list_listview);
		mTipsTv=(TextView) findViewById(R.id.class_administration_list_tip_tv);
		// Pull-to-refresh is disabled, so the widget works as a plain list; the footer is added to
		// its inner ListView.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new ClassAdministrationListAdapter(mContext);
		mAdapter.setOrginalData(mItem);
		mListView.setAdapter(mAdapter);
		setHeaderRightButton(R.string.setting_class_manager, 0, this);
		getData();
		initFooterView();
	}
	
	private void initFooterView(){
		if(mContext!=null){
			View mFootView = LayoutInflater.from(mContext).inflate(R.layout.activity_class_administration_list_footerview, null);
			mFootView.findViewById(R.id.class_administration_list_footview_add_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToInviteActivity();
				}
			});
			mListView.getRefreshableView().addFooterView(mFootView);
		}
	}

	private void getData() {
		if(mItem!=null&&mInfo!=null&&mInfo.getTeacher_list()!=null){
			mTargetTeacherList=new ArrayList<ResultTeacherAndClassListInfo.TeacherInfo>();
			for(int i=0;i<mInfo.getTeacher_list().size();i++){
				ResultTeacherAndClassListInfo.TeacherInfo ti = mInfo.getTeacher_list().get(i);
				if(ti!=null){
					//是同一个班的老师,同时排除掉园长
					if((mItem.getClass_id()==ti.getClass_id()||ti.getClass_id()==0)&&ti.getRole_id()!=1){
						mTargetTeacherList.add(ti);
					}
				}
			}
			boolean hasHeaderMaster=false;
			// The teacher whose id matches mItem.getTeacher_id() is moved to index 0 and the
			// adapter is told through setHasHeaderMaster. If none matches, the order is kept and
			// the flag is false.
			for(int i=0;i<mTargetTeacherList.size();i++){
				ResultTeacherAndClassListInfo.TeacherInfo info=mTargetTeacherList.get(i);
				if(info.getTeacher_id()==mItem.getTeacher_id()){
					mTargetTeacherList.remove(i);
					mTargetTeacherList.add(0,info);
					hasHeaderMaster=true;
					break;
				}
			}
			mAdapter.setHasHeaderMaster(hasHeaderMaster);
			mAdapter.addData(mTargetTeacherList);
			if(mTargetTeacherList.size()!=0){
				mListView.setVisibility(View.VISIBLE);
				mTipsTv.setVisibility(View.GONE);
			}else{
				mListView.setVisibility(View.GONE);
				mTipsTv.setVisibility(View.VISIBLE);
				// With an empty list the header button is relabelled as invite, which matches the
				// empty-list branch in onClick.
				mRightBtn.setText(R.string.invite);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_common_right_btn://管理班级
			// When there are no teachers, a click opens the invite screen instead of toggling
			// checkbox mode, so mIsSettingFlag stays false.
			if(mTargetTeacherList==null||mTargetTeacherList.size()==0){
				jumpToInviteActivity();
				return;
			}
			mIsSettingFlag=!mIsSettingFlag;
			if(mIsSettingFlag){
				mAdapter.setShowCheckbox(true);
				mRightBtn.setText(R.string.finish);
			}else{
				mAdapter.setShowCheckbox(false);
				mRightBtn.setText(R.string.setting_class_manager);
			}
			break;
		}
	}

	private void jumpToInviteActivity() {
		if(mContext!=null&&mItem!=null){
			//邀请亲友家长加入
			Intent intent = new Intent(mContext, SelectInviteModeActivity.class);
			// The SchoolClass passed on carries only the invite code taken from mItem.
			ResultClass.SchoolClass classInfo = new ResultClass.SchoolClass();
			classInfo.setInvite_code(mItem.getInvite_code());
			intent.putExtra("item", classInfo);
			mContext.startActivity(intent);
		}
	}
}
