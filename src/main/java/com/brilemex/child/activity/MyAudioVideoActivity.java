/*
 * Two-tab screen for the user's audio and video: one tab is a collection fragment, the other a
 * WebFragment loading the user's published media page. initView adds both fragments once, builds
 * the page URL from the member uid, token and client version read from shared preferences, and
 * shows the collection tab. The radio buttons switch tabs through showFragment, which hides every
 * other fragment and shows the chosen one. The header's right button opens a similar URL in a
 * separate web view.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.fragment.AudioVideoCollectionFragment;
import com.brilemex.child.fragment.WebFragment;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

public class MyAudioVideoActivity extends NewBaseActivity implements
		View.OnClickListener {

	private final static String TAG = "childedu.MyAudioVideoActivity";

	private Context mContext = this;

	private RadioButton mCollectionRb;
	private RadioButton mPublishRb;

	private AudioVideoCollectionFragment mCollectionFragment;
	private WebFragment mPublishFragment;

	private List<Fragment> mFragmentList;

	private FragmentManager mFragmentManager;
	/**
	 * Reassigned on every showFragment call, since each switch needs a newly begun transaction.
	 */
	private FragmentTransaction mTransaction;

	/**
	 * Static, so the value is shared by all instances and overwritten each time initView runs.
	 */
	private static String mPublishUrl = "";

	/**
	 * Index of the visible fragment; onClick compares against it to skip reselecting the current
	 * tab.
	 */
	private int mCurrentIndex = 0;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_my_audio_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		addListener();
	}

	private void initView() {
		setHeaderTitle("我的音视频");
		setHeaderRightButton("我要发布", this);

		mCollectionRb = (RadioButton) findViewById(R.id.my_audio_video_collection_rb);
		mPublishRb = (RadioButton) findViewById(R.id.my_audio_video_publish_rb);

		RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder
						.getInstance().getContext());

		// Built from the stored member's uid and token plus the client version.
		mPublishUrl = "http://school.example"
				+ "/mobile/school.php?m=default&c=extend&a=get_my_medias&uid="
				+ memberInfo.uid + "&token=" + memberInfo.token
				+ "&ver=" + Util.getClientVersion();

		mCollectionFragment = new AudioVideoCollectionFragment();
		mPublishFragment = new WebFragment();

		mFragmentList = new ArrayList<>();
		mFragmentList.add(mCollectionFragment);
		mFragmentList.add(mPublishFragment);

		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		// Both fragments go into one transaction, publish first, and showFragment(0) then hides
		// the publish fragment.
		mTransaction.add(R.id.my_audio_video_fragment_fl,
				mFragmentList.get(1));
		mTransaction.add(R.id.my_audio_video_fragment_fl,
				mFragmentList.get(0));
		mTransaction.commit();

		mPublishFragment.setUrl(mPublishUrl);

		showFragment(0);
	}

	private void addListener() {
		mCollectionRb.setOnClickListener(this);
		mPublishRb.setOnClickListener(this);
	}

	private void showFragment(int index) {
		// An out-of-range index or a null list does nothing, e.g. showFragment(2) with two
		// fragments.
		if (null == mFragmentList || index < 0 || index >= mFragmentList.size()) {
			return;
		}

		mTransaction = mFragmentManager.beginTransaction();

		// Every fragment except the chosen one is hidden, so only one is visible; showFragment(1)
		// hides index 0.
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i != index) {
				mTransaction.hide(mFragmentList.get(i));
			}
		}

		mCurrentIndex = index;

		mTransaction.show(mFragmentList.get(index));
		mTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_audio_video_collection_rb) {
			if (mCurrentIndex != 0) {
				showFragment(0);
			}
		} else if (v.getId() == R.id.my_audio_video_publish_rb) {
			if (mCurrentIndex != 1) {
				// The URL is set again and init is called only if the fragment's URL is empty;
				// otherwise the fragment is just shown.
				if (Util.isNullOrNil(mPublishFragment.getUrl())) {
					mPublishFragment.setUrl(mPublishUrl);
					mPublishFragment.init();
				}
				showFragment(1);
			}
		} else if (v.getId() == R.id.header_common_right_btn) {
			RegInfo memberInfo = Utilities
					.getMemberInfoFromSharedPreferences(ApplicationHolder
							.getInstance().getContext());

			// Differs from mPublishUrl only by the extra from=app parameter and the pagethree
			// anchor.
			String url = "http://school.example"
					+ "/mobile/school.php?m=default&c=extend&a=get_my_medias&uid="
					+ memberInfo.uid + "&token=" + memberInfo.token
					+ "&ver=" + Util.getClientVersion() + "&from=app#pagethree";
			// Opens a separate web view rather than switching to the publish tab.
			UIUtil.openWebView(mContext, url);
		}
	}
}
