/*
 * Shows recently played media in three tabs, each a RecentPlayFragment built for one media type
 * code. All three sit in one container and are switched by hiding all but one. onCreate reads the
 * intent extras, and initView then builds the fragments, swaps out any the fragment manager
 * restored, commits them at once and shows a first tab. addListener afterwards wires the tab
 * buttons and the header to the fields that initView set. Opened from the parent center, the
 * screen hides the tab bar and the edit button, starts on the second tab and gives that tab type
 * 3000 in place of 2.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

public class RecentPlayActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu." + RecentPlayActivity.class.getSimpleName();

    private Button mRightBtn;
    private RadioButton mAudioBtn;
    private RadioButton mVideoBtn;
    private RadioButton mMediaShowBtn;
    private RecentPlayFragment mAudioFragment;
    private RecentPlayFragment mVideoFragment;
    private RecentPlayFragment mMedisShowFragment;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private List<RecentPlayFragment> mFragmentList;
    private RelativeLayout mBottomRL;
    private ImageView mThumbIv;
    private TextView mNameTv;
    private ImageView mPlayIv;
    private ImageView mNextIv;

    //当前展示的fragment的索引值
    private int mCurrentFragmentId;

    //用于判断是否需要展示checkbox
    private boolean mShowFlag = false;
    /**
     * One instance is shared by all three fragments; it is created at the end of initView and
     * handed to them in addListener.
     */
    private TextValueListener mTextValueListener;

    // 是否是家长中心的禁看记录
    private boolean isFromParentCenter = false;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_recent_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which branches on it for the title, the tab bar, the second tab's
        // type and the starting tab.
        isFromParentCenter = getIntent().getBooleanExtra("is_from_parent_center", false);
        initView();
        addListener();
    }

    private void initView() {
        mContext = RecentPlayActivity.this;
        if (isFromParentCenter) {
            setHeaderTitle("禁看记录");
        } else {
            setHeaderTitle(R.string.recent_play);
        }
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        mAudioBtn = (RadioButton) findViewById(R.id.recent_listen_radio_btn);
        mVideoBtn = (RadioButton) findViewById(R.id.recent_watch_radio_btn);
        mMediaShowBtn = (RadioButton) findViewById(R.id.recent_media_show_radio_btn);
        mBottomRL = (RelativeLayout) findViewById(R.id.recent_play_bottom_rl);
        mThumbIv = (ImageView) findViewById(R.id.recent_play_bottom_thumb_iv);
        mNameTv = (TextView) findViewById(R.id.recent_play_bottom_name_tv);
        mPlayIv = (ImageView) findViewById(R.id.recent_play_bottom_play_iv);
        mNextIv = (ImageView) findViewById(R.id.recent_play_bottom_next_iv);

        /*判断是否从幼儿园过来的*/
        boolean isFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);

        // With the tab bar gone, only the tab chosen below can be seen, which is why parent center
        // mode starts on index 1.
        if (isFromParentCenter) {
            findViewById(R.id.recent_play_rg).setVisibility(View.GONE);
        }

        mFragmentList = new ArrayList<RecentPlayFragment>();
        // Type 1 fills the audio tab; the same type and kindergarten flag are passed again through
        // the arguments bundle below. Only this fragment gets a MediaInfoListener, so the bottom
        // bar follows the audio list alone.
        mAudioFragment = new RecentPlayFragment(1, isFromKindergarten);
        mAudioFragment.setmMediaInfoListener(new MediaInfoListener() {
            @Override
            public void updateMediaInfo(List<ResultSchoolMediaInfo.Data> mediaInfoList, int index) {
                // A null list, or an index outside the list such as 3 for a list of three, leaves
                // the bottom bar as it was.
                if (mediaInfoList == null || index < 0 || index >= mediaInfoList.size()) {
                    return;
                }

                if (mediaInfoList.size()==0){
                    mBottomRL.setVisibility(View.GONE);
                }else {
                    ResultSchoolMediaInfo.Data data = mediaInfoList.get(index);
                    if (data != null) {
                        // Without a thumbnail URL the iv_loading drawable is shown, so the
                        // previous item's image does not stay on screen.
                        if (!Util.isNullOrNil(data.getThumb_img())) {
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                    .displayImage(data.getThumb_img(), mThumbIv, Utilities.getOptions());
                        } else {
                            mThumbIv.setImageResource(R.drawable.iv_loading);
                        }

                        mNameTv.setText(Util.nullAsNil(data.getName()));
                    }
                }
            }
        });
        Bundle args = new Bundle();
        args.putInt("media_type", 1);
        args.putBoolean("is_from_kindergarten", isFromKindergarten);
        mAudioFragment.setArguments(args);

        // Parent center mode gives the second tab type 3000 instead of 2; in both branches the
        // constructor value and the bundle value are kept equal.
        if (isFromParentCenter) {
            mVideoFragment = new RecentPlayFragment(3000, isFromKindergarten);
            Bundle args2 = new Bundle();
            args2.putInt("media_type", 3000);
            args2.putBoolean("is_from_kindergarten", isFromKindergarten);
            mVideoFragment.setArguments(args2);
        } else {
            mVideoFragment = new RecentPlayFragment(2, isFromKindergarten);
            Bundle args2 = new Bundle();
            args2.putInt("media_type", 2);
            args2.putBoolean("is_from_kindergarten", isFromKindergarten);
            mVideoFragment.setArguments(args2);
        }


        mMedisShowFragment = new RecentPlayFragment(4, isFromKindergarten);
        Bundle args3 = new Bundle();
        args3.putInt("media_type", 4);
        args3.putBoolean("is_from_kindergarten", isFromKindergarten);
        mMedisShowFragment.setArguments(args3);

        // List order sets the tab index: 0 is audio, 1 is video or type 3000, and 2 is media show.
        // showFragment, onClick and the edit button all index into this list.
        mFragmentList.add(mAudioFragment);
        mFragmentList.add(mVideoFragment);
        mFragmentList.add(mMedisShowFragment);

        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        // After a rotation the manager has restored the old fragments; they are removed, at once,
        // before they build their views, and the three new ones take their place.
        for (Fragment restored : mFragmentManager.getFragments()) {
            mTransaction.remove(restored);
        }
        // The fragments are added from last to first into the same container; which one is seen is
        // decided afterwards by showFragment hiding the other two.
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(2));
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(1));
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(0));
        // commitNow runs the transaction before returning, so the fragments are attached by the
        // time showFragment starts its own transaction.
        mTransaction.commitNow();

        if (isFromParentCenter) {
            showFragment(1);
        } else {
            showFragment(0);
        }
        // The button's text holds the toggle state. Edit turns checkbox mode on and changes the
        // text to Cancel, and Cancel turns it off again; any other text leaves mShowFlag
        // unchanged.
        setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightBtn.getText().toString().equals(getResources().getString(R.string.edit))) {
                    mShowFlag = true;
                    mRightBtn.setText(getResources().getString(R.string.cancel));
                } else if (mRightBtn.getText().toString().equals(getResources().getString(R.string.cancel))) {
                    mShowFlag = false;
                    mRightBtn.setText(getResources().getString(R.string.edit));
                }

                // Only the visible fragment, the one at mCurrentFragmentId, is told; the other two
                // keep whatever mode they had.
                mFragmentList.get(mCurrentFragmentId).showOrHideComponent(mShowFlag);

                mFragmentList.get(mCurrentFragmentId).setBottomGone();

            }
        });

        if (isFromParentCenter) {
            setHeaderRightButtonVisibility(View.GONE);
        }

        // Lets a fragment set the header text itself: true shows Cancel and false shows Edit.
        // Because the header click decides by reading that text, its next press toggles from the
        // state the fragment reported.
        mTextValueListener = new TextValueListener() {
            @Override
            public void onTextValueChanged(boolean flag) {
                if (flag) {
                    mRightBtn.setText(getResources().getString(R.string.cancel));
                } else {
                    mRightBtn.setText(getResources().getString(R.string.edit));
                }
            }
        };

    }

    /**
     * Uses the buttons and fragments created in initView, so it must run after it, as onCreate
     * does.
     */
    private void addListener() {
        mAudioBtn.setOnClickListener(this);
        mVideoBtn.setOnClickListener(this);
        mMediaShowBtn.setOnClickListener(this);
        mAudioFragment.setTextValueListener(mTextValueListener);
        mVideoFragment.setTextValueListener(mTextValueListener);
        mMedisShowFragment.setTextValueListener(mTextValueListener);
        findViewById(R.id.header_common).setOnClickListener(this);
    }

    /**
     * Switches tabs. An index outside 0 to 2 is ignored; otherwise it is recorded for the edit
     * button, every other fragment is hidden and the chosen one is shown. For example,
     * showFragment(2) hides 0 and 1, shows 2 and sets mCurrentFragmentId to 2.
     */
    private void showFragment(int index) {
        if (mFragmentList == null || index < 0 || index >= mFragmentList.size()) {
            return;
        }
        mCurrentFragmentId = index;
        mTransaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i != index) {
                mTransaction.hide(mFragmentList.get(i));
            }
            mFragmentList.get(i).setBottomGone();
        }
        mTransaction.show(mFragmentList.get(index));
        // A plain commit is applied later on the main thread, unlike the commitNow used when the
        // fragments were added.
        mTransaction.commit();
    }

    /**
     * The three radio buttons map to list indexes 0, 1 and 2, in the order the fragments were
     * added to mFragmentList.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recent_listen_radio_btn) {
            showFragment(0);
        } else if (v.getId() == R.id.recent_watch_radio_btn) {
            showFragment(1);
        } else if (v.getId() == R.id.recent_media_show_radio_btn) {
            showFragment(2);
        } else if (v.getId() == R.id.header_common) {
            if (mFragmentList != null) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    mFragmentList.get(i).setBottomGone();
                }
            }
        }
    }

    public interface MyOnTouchListener {

        public boolean onTouch(MotionEvent ev);

    }


    /**
     * Implemented in initView for the audio fragment, where it shows the item at index from list
     * in the bottom bar.
     */
    public interface MediaInfoListener {

        public void updateMediaInfo(List<ResultSchoolMediaInfo.Data> list, int index);
    }
}
