/*
 * Shows two fragments of one type stacked in a single container, switched by two radio buttons,
 * while a header button toggles an edit mode. initView reuses the fragments tagged "1" and "2" if
 * both are found, or else makes and adds new ones, then opens on the first. showFragment hides
 * every other fragment in the list and shows the chosen one. The header button's own text holds
 * the edit state, and each tap sends the flag only to the fragment now visible. One listener,
 * given to both fragments, lets them set that text back to edit or cancel.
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

public class MineCollectionActivity extends NewBaseActivity implements View.OnClickListener{

	private final static String TAG="childedu.MineCollecitionActivity";
	
	private Context mContext;
	private List<Fragment> fragmentList;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	private RadioButton audioBtn;
	private RadioButton videoBtn;
	private CollectionFragment audioFragment;
	private CollectionFragment videoFragment;
	
	private static final String AUDIO_TYPE = "audio_type";
	private static final String VIDEO_TYPE = "video_type";
	
	public static Map<String,Boolean> showMap = new HashMap<String,Boolean>();
	private Button rightBtn ;
	private TextValueListener textValueListener;
	/**
	 * Edit mode flag: true when the header text goes from edit to cancel, false the other way, and
	 * passed to the visible fragment on each tap.
	 */
	private boolean showFlag ;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_collection;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		mContext = this;
		showFlag = false;
		setHeaderTitle(R.string.mine_collection);
		setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The button text, not showFlag, decides the toggle; text that matches neither
            	// string leaves showFlag as it was, and it is still passed on below.
            	if(rightBtn.getText().toString().equals(getResources().getString(R.string.edit))){
            		showFlag = true;
            		rightBtn.setText(getResources().getString(R.string.cancel));
            	}else if(rightBtn.getText().toString().equals(getResources().getString(R.string.cancel))){
            		showFlag = false;
            		rightBtn.setText(getResources().getString(R.string.edit));
            	}
            	// Only the visible fragment gets the flag: if the audio one is hidden, the video
            	// one receives it.
            	if(audioFragment.isVisible()){
            		audioFragment.showOrHideComponent(showFlag);
            	}else{
            		videoFragment.showOrHideComponent(showFlag);
            	}
          
            }
        });
		
		audioBtn = (RadioButton) findViewById(R.id.audio_collection_radio_btn);
		videoBtn = (RadioButton) findViewById(R.id.video_collection_radio_btn);
		
		// After a rotation the manager has restored both fragments: they are used again, and only
		// a first start adds new ones.
		fragmentManager = getSupportFragmentManager();
		audioFragment = (CollectionFragment) fragmentManager.findFragmentByTag("1");
		videoFragment = (CollectionFragment) fragmentManager.findFragmentByTag("2");
		// Reuse needs both tags found; if either is missing, two new fragments are made and added.
		boolean restored = audioFragment != null && videoFragment != null;
		if (!restored) {
			audioFragment = new CollectionFragment("1");
			videoFragment = new CollectionFragment("2");
		}
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(audioFragment);
		fragmentList.add(videoFragment);
		
		transaction = fragmentManager.beginTransaction();
		if (!restored) {
			// Video is added first and audio second; this order does not decide what is seen,
			// since showFragment(0) hides video right after.
			transaction.add(R.id.mine_collection_main_framelayout, fragmentList.get(1), "2");
			transaction.add(R.id.mine_collection_main_framelayout, fragmentList.get(0), "1");
		}
		transaction.commit();
		
		// Each start, restored or not, opens on the audio fragment at index 0.
		showFragment(0);
		
		// Assigned after the header click handler above, which reads it only when tapped, so it is
		// set by then.
		rightBtn= (Button) findViewById(R.id.header_common_right_btn);
		audioBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		// Changes only the button text; since the next header tap reads that text, this also
		// decides which mode that tap picks.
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
		// Radio ids map to list indexes: audio to 0, video to 1; other ids do nothing.
		switch (v.getId()) {
		case R.id.audio_collection_radio_btn:
			showFragment(0);
			break;
		case R.id.video_collection_radio_btn:
			showFragment(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns on a null list or an index outside 0..size-1, e.g. 2 with two fragments. Otherwise
	 * one new transaction hides all others and shows the chosen one: index 1 hides index 0 and
	 * shows 1.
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
