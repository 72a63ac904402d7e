/*
 * Lets a user grant or withdraw manager status for teachers, with one confirmation dialog per
 * teacher. onCreate takes a teacher list from the intent or, when the "size" extra is 0, loads it
 * through API.queryTeacherAndClassInfo. Both paths end in the list overload of updateUIByData,
 * which drops role_id 1 entries and shows either only managers or only non-managers. Confirming a
 * choice calls API.setTeacherRoleToMgr, removes that teacher from the shown list and sets
 * mIsChange. Once mIsChange is set, leaving the screen returns RESULT_OK to the caller.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.dialog.CustomDialog;
import com.zennotra.kindergarten.adapter.ChooseTeacherAdapter;
import com.zennotra.kindergarten.adapter.IOnListItemChoose;
import com.zennotra.kindergarten.adapter.TeacherAndClass;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ChooseTeacherActivity extends NewBaseActivity {
	
	private final String TAG="childedu.ChooseTeacherActivity";
	
	/**
	 * mTeachers is the list as received from the intent; mTargetTeachers is the filtered subset
	 * given to the adapter and kept in step with it when an entry is removed.
	 */
	private List<TeacherAndClass> mTeachers;
	private List<TeacherAndClass> mTargetTeachers;
	private ChooseTeacherAdapter mAdapter;
	private Context mContext;
	/**
	 * Set after the first successful role change and read by both the header back button and
	 * onBackPressed to decide whether to return RESULT_OK.
	 */
	private boolean mIsChange;
	/**
	 * true lists current managers so they can be removed, false lists non-managers so they can be
	 * added; this choice drives the title, the tips text and the filter in updateUIByData.
	 */
	private boolean mIsManager;
	private ListView mTeacherListLv;
	private TextView mTeacherTipsTv;
	private TextView mTeacherCountTv;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_choose_teacher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsManager=getIntent().getBooleanExtra("is_manager",false);
		if(mIsManager){
			setHeaderTitle(R.string.garden_authority_all_mgr_teacher);
		}else{
			setHeaderTitle(R.string.add_manager);
		}
		setHeaderLeftButton("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsChange){
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					finish();
				}
				
			}
		});
		mTeacherListLv=(ListView) findViewById(R.id.choose_teacher_listview);
		mTeacherTipsTv=(TextView) findViewById(R.id.choose_teacher_tips_tv);
		if(mIsManager){
			mTeacherTipsTv.setText(R.string.teacher_select_remove_tips);
		}else{
			mTeacherTipsTv.setText(R.string.teacher_select_add_tips);
		}
		mTeacherCountTv=(TextView) findViewById(R.id.choose_teacher_count_tv);
		// The unchecked cast and the extras reads sit inside try, so a wrongly typed extra prints
		// a stack trace instead of crashing onCreate, and the list then stays empty.
		try{
			mTeachers=(List<TeacherAndClass>)getIntent().getSerializableExtra("teacher_and_class_list");
			// A missing "size" extra gives -1, so only an explicit 0 triggers the network load.
			// Any other value uses the passed list, which may be null; the list overload skips a
			// null list.
			int gardenMgrSize=getIntent().getIntExtra("size",-1);
			if(gardenMgrSize==0){
				getDataFromNet();
			}else{
				updateUIByData(mTeachers);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void getDataFromNet() {
		int utype = Utilities.getUtypeInSchool(mContext);
		API.queryTeacherAndClassInfo(utype, new CallBack<ResultTeacherAndClassListInfo>(){

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultTeacherAndClassListInfo t) {
				if(t!=null&&t.getData()!=null){
					// The whole response is cached under the key administration_info_cache before
					// the UI is built from it.
					ApplicationHolder.getInstance().getACache().put("administration_info_cache", t, 60);
					updateUIByData(t);
				}else{
					Log.i(TAG, "queryTeacherAndClassInfo success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage());
				Log.v(TAG, "queryTeacherAndClassInfo failure:"+e.getErrorMessage()+"; code = "+e.getCode());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
			
		});
	}
	
	private void updateUIByData(ResultTeacherAndClassListInfo t){
		if(t==null||t.getData()==null){
			return;
		}
		// Server TeacherInfo entries are converted into TeacherAndClass, skipping nulls and
		// entries with role_id 0, so network data reaches the same list overload as intent data.
		LinkedList<TeacherAndClass>teachers=new LinkedList<TeacherAndClass>();
		List<ResultTeacherAndClassListInfo.TeacherInfo> tList = t.getData().getTeacher_list(); 
		if(tList!=null){
			for(int i=0;i<tList.size();i++){
				ResultTeacherAndClassListInfo.TeacherInfo tInfo = tList.get(i);
				if(tInfo!=null&&tInfo.getRole_id()!=0){
					TeacherAndClass teacher = new TeacherAndClass();
					teacher.setAvatar(tInfo.getAvatar());
					teacher.setClass_id(tInfo.getClass_id());
					teacher.setName(tInfo.getName());
					teacher.setRole_id(tInfo.getRole_id());
					teacher.setTeacher_id(tInfo.getTeacher_id());
					teachers.add(teacher);
				}
			}
		}
		updateUIByData(teachers);
	}
	
	/**
	 * The parameter shadows the field, so removals below change whatever list is passed in; on the
	 * intent path that list is the field itself.
	 */
	private void updateUIByData(List<TeacherAndClass> mTeachers) {
		if(mTeachers!=null){
			//把园长排除
			for(int i=0;i<mTeachers.size();i++){
				TeacherAndClass item=mTeachers.get(i);
				if(item!=null){
					if(item.getRole_id()==1){
						mTeachers.remove(item);
						// Stepping i back after a removal rechecks the element that moved into the
						// freed slot. For roles [1, 1, 2], index 0 is removed twice and the loop
						// ends with only the role 2 entry left.
						i--;
					}
				}
			}
			mTargetTeachers=new ArrayList<TeacherAndClass>();
			for(int i=0;i<mTeachers.size();i++){
				TeacherAndClass item=mTeachers.get(i);
				// Example: with entries B (isManager true) and C (false), mIsManager true shows
				// only B and mIsManager false shows only C.
				if(mIsManager){
					if(item.isManager()){
						mTargetTeachers.add(item);
					}
				}else{
					if(!item.isManager()){
						mTargetTeachers.add(item);
					}
				}
			}
			mAdapter=new ChooseTeacherAdapter(this,mTargetTeachers,new IOnListItemChoose() {
				
				@Override
				public void onChoose(final int id,final boolean state,final String msg) {
					// A negative id is logged and ignored without opening a dialog.
					if(id<0){
						Log.e(TAG,"onChoose, wrong teacher_id %s, %s",id,msg);
					}else{
						final CustomDialog.Builder builder = new CustomDialog.Builder(ChooseTeacherActivity.this);
						// state selects the add or remove confirmation text, and the teacher's msg
						// is formatted into it.
						if(state){
							builder.setMessage(String.format(getString(R.string.teacher_select_confirm),msg));
						}else{
							builder.setMessage(String.format(getString(R.string.teacher_select_remove_confirm),msg));
						}
						builder.setTitle("");
						builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The dialog is dismissed before the request starts. prepare shows
								// a cancelable progress indicator and end hides it, whatever the
								// outcome.
								API.setTeacherRoleToMgr(id, state, new CallBack<ResultBase>(){

									@Override
									public void success(ResultBase t) {
										Log.i(TAG, "setTeacherRoleToMgr success");
										Utilities.showShortToast(mContext, R.string.operation_succeed);
										mIsChange=true;
										Intent intent = new Intent();
										// RESULT_OK is set at once, in addition to the back
										// handlers, so the caller sees the change however this
										// screen is closed.
										setResult(Activity.RESULT_OK, intent);
										// Only the first entry with the changed id is removed,
										// both from mTargetTeachers and from the adapter at the
										// same index, and the count text is refreshed from the new
										// size.
										for(int i=0;i<mTargetTeachers.size();i++){
											TeacherAndClass item = mTargetTeachers.get(i);
											if (item != null && item.getTeacher_id() == id) {
												mTargetTeachers.remove(item);
												mAdapter.remove(i);
												mTeacherCountTv.setText(String.format(getString(R.string.teacher_count_fmt), mTargetTeachers.size()));
												break;
											}
										}
									}

									@Override
									public void prepare(String url, AjaxParams params) {
										showCancelableLoadingProgress();
									}

									@Override
									public void failure(int retCode,AppException e) {
										Log.e(TAG, "setTeacherRoleToMgr failure %s",e.getErrorMessage());
										Utilities.showShortToast(mContext, getString(R.string.operation_failure)+": "+e.getErrorMessage());
									}

									@Override
									public void end() {
										dismissLoadingProgress();
									}});
							}

						});

						builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						CustomDialog dialog = builder.create();
						dialog.show();
					}
				}
				
			});
			mTeacherListLv.setAdapter(mAdapter);
			if(mTargetTeachers!=null){
				mTeacherCountTv.setText(String.format(getString(R.string.teacher_count_fmt), mTargetTeachers.size()));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// After any change, back returns RESULT_OK with an empty intent; otherwise the default
		// back behaviour applies.
		if(mIsChange){
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	
}
