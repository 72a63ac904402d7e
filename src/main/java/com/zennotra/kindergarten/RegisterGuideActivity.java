/*
 * Explains the registration steps for the identity in the u_type extra: 2 shows the teacher
 * portrait and texts, and 1 shows the parent ones.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

public class RegisterGuideActivity extends NewBaseActivity {

	private static final String TAG = "childedu.RegisterGuideActivity";
	
	private ImageView mPortraitIv;
	private TextView mChooseIdentityTv;
	private TextView mInviteCodeTv;
	private TextView mFillNameTv;
	
	private int mSelectedUType;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_register_guide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPortraitIv = (ImageView)findViewById(R.id.choose_identity_portrait_iv);
		mChooseIdentityTv = (TextView)findViewById(R.id.choose_identity_tv);
		mInviteCodeTv = (TextView)findViewById(R.id.choose_identity_invite_code_tv);
		mFillNameTv = (TextView)findViewById(R.id.choose_identity_fill_content_1_tv);
		
		// Defaults to 1, so a missing extra shows the parent guide; values other than 1 and 2 keep
		// the layout defaults and leave the title empty.
		mSelectedUType = getIntent().getIntExtra("u_type", 1);
		String title = "";
		if(mSelectedUType == 2){
			// 老师注册
			title = getResources().getString(R.string.teacher_register_guide);
			mPortraitIv.setImageResource(R.drawable.ic_identity_teacher);
			mChooseIdentityTv.setText(R.string.choose_teacher_identity);
			mInviteCodeTv.setText(R.string.invite_code_teacher);
			mFillNameTv.setText(R.string.fill_content_teacher);
		}else if(mSelectedUType == 1){
			// 家长注册
			title = getResources().getString(R.string.parent_register_guide);
			mPortraitIv.setImageResource(R.drawable.ic_identity_parent);
			mChooseIdentityTv.setText(R.string.choose_parent_identity);
			mInviteCodeTv.setText(R.string.invite_code_parent);
			mFillNameTv.setText(R.string.fill_content_parent);
		}
		// Set after the branch, so an unknown type still gets a header, just with an empty title.
		setHeaderTitle(title);
	}

}
