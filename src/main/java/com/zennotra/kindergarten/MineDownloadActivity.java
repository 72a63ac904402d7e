/*
 * Holds two download fragments in one container, switched by audio and video radio buttons, with a
 * header button that turns an edit mode on and off. initView looks up fragments tagged "1" and
 * "2", creates and adds both when either is missing, and shows index 0. The header button's text
 * is the edit state; each tap flips it and hands the flag to whichever fragment is visible. A
 * listener shared by both fragments lets them reset that text to edit or cancel.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.callback.TextValueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineDownloadActivity extends NewBaseActivity implements View.OnClickListener{
	
	private final static String TAG="childedu.MineDownloadActivity";

	private Context mContext;
	private List<Fragment> fragmentList;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	private RadioButton audioBtn;
	private RadioButton videoBtn;
	private DownloadFragment audioFragment;
	private DownloadFragment videoFragment;
	
	
	public static Map<String,Boolean> showMap = new HashMap<String,Boolean>();
	private Button rightBtn ;
	private TextValueListener textValueListener;
	/**
	 * True while the header reads cancel; sent to the visible fragment after each header tap.
	 */
	private boolean showFlag ;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_download;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		mContext = this;
		showFlag = false;
		setHeaderTitle(R.string.mine_download);
		setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The text picks the new mode: edit moves to true and cancel, cancel moves to
            	// false and edit; any other text keeps the old flag.
            	if(rightBtn.getText().toString().equals(getResources().getString(R.string.edit))){
            		showFlag = true;
            		rightBtn.setText(getResources().getString(R.string.cancel));
            	}else if(rightBtn.getText().toString().equals(getResources().getString(R.string.cancel))){
            		showFlag = false;
            		rightBtn.setText(getResources().getString(R.string.edit));
            	}
            	// The flag goes to the audio fragment if it is visible, otherwise to the video
            	// fragment.
            	if(audioFragment.isVisible()){
            		audioFragment.showOrHideComponent(showFlag);
            	}else{
            		videoFragment.showOrHideComponent(showFlag);
            	}
          
            }
        });
		
		audioBtn = (RadioButton) findViewById(R.id.audio_download_radio_btn);
		videoBtn = (RadioButton) findViewById(R.id.video_download_radio_btn);
		
		// After a rotation the manager has restored both fragments: they are used again, and only
		// a first start adds new ones.
		fragmentManager = getSupportFragmentManager();
		audioFragment = (DownloadFragment) fragmentManager.findFragmentByTag("1");
		videoFragment = (DownloadFragment) fragmentManager.findFragmentByTag("2");
		// Both found means the manager restored them; one missing leads to two fresh fragments
		// being made and added.
		boolean restored = audioFragment != null && videoFragment != null;
		if (!restored) {
			audioFragment = new DownloadFragment("1");
			videoFragment = new DownloadFragment("2");
		}
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(audioFragment);
		fragmentList.add(videoFragment);
		
		transaction = fragmentManager.beginTransaction();
		if (!restored) {
			// Order of adding does not pick the shown fragment; showFragment(0) below hides video
			// anyway.
			transaction.add(R.id.mine_download_main_framelayout, fragmentList.get(1), "2");
			transaction.add(R.id.mine_download_main_framelayout, fragmentList.get(0), "1");
		}
		transaction.commit();
		
		// Every start opens on audio, including after a restore.
		showFragment(0);
		
		// Set after the header handler is installed; that handler reads it only on a tap, when it
		// is already set.
		rightBtn= (Button) findViewById(R.id.header_common_right_btn);
		audioBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		// Sets only the text, true to cancel and false to edit; the header handler reads that text
		// on its next tap to choose the mode.
		textValueListener = new TextValueListener() {

			@Override
			public void onTextValueChanged(boolean isShowFlag) {
				if(isShowFlag){
					rightBtn.setText(getResources().getString(R.string.cancel));
				}else{
					rightBtn.setText(getResources().getString(R.string.edit));
				}
			}
		};
		audioFragment.setTextValueListener(textValueListener);
		videoFragment.setTextValueListener(textValueListener);
	}

	@Override
	public void onClick(View v) {
		// Audio id selects index 0, video id index 1; any other id is ignored.
		switch (v.getId()) {
		case R.id.audio_download_radio_btn:
			showFragment(0);
			break;
		case R.id.video_download_radio_btn:
			showFragment(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * An index outside 0..size-1, or a null list, does nothing. Otherwise it hides each fragment
	 * but the chosen one in a fresh transaction, e.g. index 0 hides 1 and shows 0.
	 */
	private void showFragment(final int index){
		if(fragmentList == null || !(index<fragmentList.size()&&index>=0)){
			return;
		}
		transaction = fragmentManager.beginTransaction();
		for(int i = 0 ; i < fragmentList.size() ; i++){
			if( i != index){ 
				transaction.hide(fragmentList.get(i));
			}
		}
		transaction.show(fragmentList.get(index));
		transaction.commit();
	}
}
