/*
 * Hosts three child fragments in one container and switches between them with three buttons: all
 * are added once in init, then one is shown at a time by hiding the others. Each switch, including
 * the initial one, records an operation code through the app's reporting and sends it at once. The
 * header button opens the forum search screen.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * name:学生
 *
 */
public class KindergartenKidFragment extends BaseFragment implements View.OnClickListener{
	private HomepageNewFragment mHomepageNewFragment; 
	private LearnCategoryFragment2 mLearnCategoryFragment;
	private LearnRecordFragment mLearnRecordFragment; //学习记录
	private Button mRightBtn;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private List<Fragment>mFragmentList;
	private static final String TAG = "childedu.KindergartenCategoryFragment";
	@Override
	public int getLayoutID() {
		return R.layout.fragment_kid;
	}

	@Override
	public void init() {
		mHomepageNewFragment = new HomepageNewFragment();
		// The embedded homepage fragment hides its own title bar, since this screen supplies the
		// header.
		mHomepageNewFragment.setIsShowTitleBar(false);
		mLearnRecordFragment = new LearnRecordFragment();
		mLearnCategoryFragment = new LearnCategoryFragment2();
		// The list order fixes the index used by showFragment: 0 is the homepage, 1 is the
		// learning record and 2 is the category fragment.
		mFragmentList = new ArrayList<Fragment>();mFragmentList.add(mHomepageNewFragment);
		mFragmentList.add(mLearnRecordFragment);
		mFragmentList.add(mLearnCategoryFragment);
		// 显示fragment
		mFragmentManager = getActivity().getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		// All three are added in one transaction so that switching later only hides and shows
		// them, which keeps each fragment's state.
		mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(2));
		mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(1));
		mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(0));
		mTransaction.commit();
		// This starts the screen on index 0; the matching report call below uses the same
		// operation code as the resource button.
		showFragment(0);
		reportOperate(10004, 5, 0,
				0);
		mActivity.findViewById(R.id.kid_fragment_learn_record_rb).setOnClickListener(this);
		mActivity.findViewById(R.id.kid_fragment_learn_resource_rb).setOnClickListener(this);
		mActivity.findViewById(R.id.kid_fragment_learn_category_rb).setOnClickListener(this);
		mRightBtn=(Button)mActivity.findViewById(R.id.kid_fragment_header_btn);
		mRightBtn.setBackgroundResource(R.drawable.ic_action_search);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
	}
	
	private void showFragment(int index){
		// A null list or an out-of-range index is ignored, so a stray call leaves the current
		// fragment showing.
		if (mFragmentList == null || index < 0 || index >= mFragmentList.size()) {
			return;
		}
		mTransaction = mFragmentManager.beginTransaction();
		// Every fragment except the target is hidden in a fresh transaction, so exactly one stays
		// visible after commit.
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i != index) {
				mTransaction.hide(mFragmentList.get(i));
			}
		}
		mTransaction.show(mFragmentList.get(index));
		mTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.kid_fragment_learn_resource_rb){//全部资源
			 showFragment(0);
			 reportOperate(10004, 5, 0, 0);
		}else if(v.getId() == R.id.kid_fragment_learn_record_rb){ //学习记录
			 showFragment(1);
			 reportOperate(10004, 4, 0, 0);
		}else if(v.getId()==R.id.kid_fragment_learn_category_rb){
			showFragment(2);
			 reportOperate(10004, 6, 0, 0);
		}else if(v.getId() == R.id.kid_fragment_header_btn){//搜索
			Intent intent = new Intent(mActivity,ForumSearchActivity.class);
			mActivity.startActivity(intent);
		}
		
	}
	private void reportOperate(int functionType, int op, int timeCost,
			int type) {
		// The operation is recorded and then sent straight away, with the given time cost.
		ApplicationHolder.getInstance().getIApp()
				.addOrUpdateToReportMap(functionType, op, type);
		ApplicationHolder.getInstance().getIApp()
				.reportToServer(timeCost);
	}
}
