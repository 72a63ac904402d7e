/*
 * Hub screen for kindergarten recruitment promotion, with three entries. The video and image
 * entries both open KindergartenAdmissionInfoActivity and differ only in the is_from_public_video
 * flag they pass. The third builds a micro-site URL from the school id in a stored link, the
 * current member's uid and the in-school user type, then opens it in a web view. When no link is
 * configured it shows a toast instead.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.kotlin.KindergartenAdmissionInfoActivity;

public class RecruitStudentBroadcastActivity extends NewBaseActivity{
	
	/**
	 * Base of the micro-site URL; the kindergarten id and the index path are appended to it.
	 */
	private final String link = "http://www.kindergarten-app.example/kindergarten/info/introduce/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderTitle("招生宣传");
		
		addListener();
	}
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_recruit_student_broadcast;
	}

	private void addListener() {
		// 公共视频宣传
		findViewById(R.id.kindergarten_public_video).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecruitStudentBroadcastActivity.this,
								KindergartenAdmissionInfoActivity.class);
						intent.putExtra("is_from_public_video", true);
						startActivity(intent);		
					}
				});

		// 公共图片宣传
		findViewById(R.id.kindergarten_public_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecruitStudentBroadcastActivity.this,
								KindergartenAdmissionInfoActivity.class);
						intent.putExtra("is_from_public_video", false);
						startActivity(intent);
					}
				});

		// 幼儿园园微网
		findViewById(R.id.kindergarten_mrc_school_net).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a stored link there is no id to extract, so a toast is shown
						// instead.
						if (!Util
								.isNullOrNil(ConstantCode.SCHOOL_MICRO_NET_LINKk)) {
							RegInfo mPersonalBean = Utilities
									.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
							String KindergartenID = Utilities.getURLParameterValue(ConstantCode.SCHOOL_MICRO_NET_LINKk, "id");
							// For example, if the stored link's id parameter is 42, the result is
							// the base, then 42/index?uid= with the member's uid, then &utype=
							// with the in-school type.
							String newUrl = link + KindergartenID + "/index?" + "uid=" + mPersonalBean.uid + "&utype="+Utilities.getUtypeInSchool(RecruitStudentBroadcastActivity.this);
							UIUtil.openWebView(RecruitStudentBroadcastActivity.this, "", newUrl);
						}
						else{
							Utilities.showShortToast(RecruitStudentBroadcastActivity.this, "暂无消息");
						}
					}
				});
	}

}
