/*
 * Shows the details of one anchor. The anchor passed in the intent sets the title. Three fragments
 * (media, albums, brief introduction) share one container and are switched by hiding all but one.
 * The full profile is then read from the app cache or fetched from the API, and it fills the
 * avatar and title and gives each fragment its part. The media and album fragments also get a
 * listener through which they can push newer anchor info back to refresh the title, avatar and
 * introduction. A failed fetch offers a retry or leaves the page.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Description:金牌园丁详情
 */

public class GoldAnchorInfoActivity extends NewBaseActivity implements View.OnClickListener{

    private final static String TAG = "childedu." + GoldAnchorInfoActivity.class.getSimpleName();

    private Context mContext;

    /**
     * Prefix of the per-anchor cache key. The full key is prefix, anchor id and page, e.g. anchor
     * 42 gives "cache_key_gold_anchor_info_42_1".
     */
    public final static String CACHE_KEY = "cache_key_gold_anchor_info";
    /**
     * Anchor from the launching intent; its id drives the fragment arguments, the cache key and
     * the request.
     */
    private ResultGoldAnchorInfo.GoldAnchorInfo item;
    private ImageView mAnchorIv;
    private TextView mPlayCountTv, mFansCountTv;

    private GoldAnchorMediaFragment mMediaFragment;
    private GoldAnchorAlbumFragment mAlbumFragment;
    private GoldAnchorBriefIntroduceFragment mIntroduceFragment;

    /**
     * Order is meaningful: index 0 is media, 1 albums, 2 introduction. Fragment tags, showFragment
     * and onClick all rely on these indexes.
     */
    protected List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;

    private int mCurrentFragmentId = 0;

    private UpdateInfoListener mUpdateInfListener;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gold_anchor_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        item = (ResultGoldAnchorInfo.GoldAnchorInfo)getIntent().getSerializableExtra("item");
        // Without an item nothing is bound, no fragments are added and no request is made, so the
        // later methods may assume item is non-null.
        if (item != null) {
            setHeaderTitle(Util.nullAsNil(item.getAnchor_name()));
            initView();
            addListener();
        }
    }

    private void initView() {
        mAnchorIv = (ImageView) findViewById(R.id.gold_anchor_info_thumb_iv);
        mPlayCountTv = (TextView) findViewById(R.id.gold_anchor_info_play_count_tv);
        mFansCountTv = (TextView) findViewById(R.id.gold_anchor_info_fans_count_tv);

        mMediaFragment = new GoldAnchorMediaFragment();
        Bundle bundle = new Bundle();
        // One bundle serves both the media and the album fragment; the introduction fragment gets
        // no arguments and receives its text through setData instead.
        bundle.putInt("anchor_id", item.getAnchor_id());
        mMediaFragment.setArguments(bundle);
        mAlbumFragment = new GoldAnchorAlbumFragment();
        mAlbumFragment.setArguments(bundle);
        mIntroduceFragment = new GoldAnchorBriefIntroduceFragment();

        fragments = new ArrayList<Fragment>();
        fragments.add(mMediaFragment);
        fragments.add(mAlbumFragment);
        fragments.add(mIntroduceFragment);

        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        // After the activity is recreated, the FragmentManager restores fragments under these
        // tags, so they are removed first to avoid stacking duplicates in the container.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment old = mFragmentManager.findFragmentByTag(TAG + "_" + i);
            if (old != null) {
                mTransaction.remove(old);
            }
        }
        // Added in reverse so the media fragment ends up on top; showFragment(0) then hides the
        // other two anyway.
        mTransaction.add(R.id.gold_anchor_info_content_fl, fragments.get(2), TAG + "_" + 2);
        mTransaction.add(R.id.gold_anchor_info_content_fl, fragments.get(1), TAG + "_" + 1);
        mTransaction.add(R.id.gold_anchor_info_content_fl, fragments.get(0), TAG + "_" + 0);
        mTransaction.commit();
        showFragment(0);

        // Posted rather than called directly, so the load starts only after onCreate has returned.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    private void getData() {
        ResultGoldAnchorPerson info = null;
        try {
            // A cache read that throws is treated as a miss and leaves info null.
            info = (ResultGoldAnchorPerson) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + item.getAnchor_id() + "_1");
        } catch (Exception e) {
            Log.v(TAG, "get ResultGoldAnchorPerson hit cache");
        }
        // A cached object counts only if it has data; otherwise the API is asked for page 1,
        // matching the "_1" suffix of the key.
        if(info != null && info.getData() != null) {
            updateUIByData(info);
        } else {
            API.getGoldAnchorInfo(item.getAnchor_id(), 1, new CallBack<ResultGoldAnchorPerson>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    showCancelableLoadingProgress();
                }

                @Override
                public void success(ResultGoldAnchorPerson t) {
                    // Only a response that carries an anchor is cached, for 60 * 60 * 24 = 86400
                    // seconds (one day). Other responses are logged and leave the UI unchanged.
                    if(t != null && t.getData() != null && t.getData().getAnchor() != null) {
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + item.getAnchor_id() + "_1", t, 60 * 60 * 24);
                        updateUIByData(t);
                    } else {
                        Log.v(TAG, "getGoldAnchorInfo data error");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.v(TAG, "getGoldAnchorInfo failure, code = " + e.getCode() + ", errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                    // The request failed, so the user is offered a retry or an exit.
                    showFailureDialog();
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                }
            });
        }
    }

    private void showFailureDialog() {
        // Skipped when the activity is finishing, since a dialog cannot be shown on a window that
        // is going away.
        if(!isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.get_msg_error));
            builder.setTitle("");
            builder.setPositiveButton("重新获取数据", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getData();
                }
            });

            builder.setNegativeButton("退出该页面", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            CustomDialog dialog = builder.create();
            // Not cancelable, so the user must pick either retry, which calls getData again, or
            // exit.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void updateUIByData(ResultGoldAnchorPerson t) {
        // Same guard as the success callback, so cached and fresh data are checked alike.
        if(t != null && t.getData() != null && t.getData().getAnchor() != null) {
            ResultGoldAnchorInfo.GoldAnchorInfo info = t.getData().getAnchor();
            if(!Util.isNullOrNil(info.getAvatar_url())) {
                ImageLoader.getInstance().displayImage(info.getAvatar_url(), mAnchorIv, Utilities.getAvatarOptions(true));
            }
            setHeaderTitle(Util.nullAsNil(info.getAnchor_name()));

            // Each fragment gets its slice of the profile: media list, collection list and
            // description text.
            mMediaFragment.setData(t.getData().getMedia_list());
            mAlbumFragment.setData(t.getData().getCollection_list());
            mIntroduceFragment.setData(t.getData().getAnchor().getAnchor_desc());
        }
    }

    private void showFragment(int pos) {
        // Out-of-range indexes are ignored, e.g. showFragment(3) with three fragments changes
        // nothing.
        if (fragments != null && pos >= 0 && pos < fragments.size()) {
            mCurrentFragmentId = pos;
            // A new transaction is needed each time, because a committed transaction cannot be
            // reused.
            mTransaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i != pos) {
                    mTransaction.hide(fragments.get(i));
                }
            }
            mTransaction.show(fragments.get(pos));
            mTransaction.commit();
        }
    }

    private void addListener() {
        findViewById(R.id.gold_anchor_info_media_rb).setOnClickListener(this);
        findViewById(R.id.gold_anchor_info_album_rb).setOnClickListener(this);
        findViewById(R.id.gold_anchor_info_brief_introduce_rb).setOnClickListener(this);

        // Handed to the media and album fragments so they can report newer anchor details. The
        // avatar is only reloaded when a URL is present.
        mUpdateInfListener = new UpdateInfoListener() {
            @Override
            public void updateAnchorInfo(ResultGoldAnchorInfo.GoldAnchorInfo info) {
                if(info != null) {
                    setHeaderTitle(Util.nullAsNil(info.getAnchor_name()));
                    if(!Util.isNullOrNil(info.getAvatar_url())) {
                        ImageLoader.getInstance().displayImage(info.getAvatar_url(), mAnchorIv, Utilities.getAvatarOptions(true));
                    }
                    // A null description becomes an empty string before reaching the fragment.
                    mIntroduceFragment.setData(Util.nullAsNil(info.getAnchor_desc()));
                }
            }
        };

        mMediaFragment.setmUpdateInfoListener(mUpdateInfListener);
        mAlbumFragment.setmUpdateInfoListener(mUpdateInfListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the header's right button are ignored. The three radio buttons map to the
        // fragment indexes 0, 1 and 2.
        if (id != R.id.header_common_right_btn) {
            if (id == R.id.gold_anchor_info_media_rb) {
                mCurrentFragmentId = 0;
                showFragment(mCurrentFragmentId);
            } else if (id == R.id.gold_anchor_info_album_rb) {
                mCurrentFragmentId = 1;
                showFragment(mCurrentFragmentId);
            } else if (id == R.id.gold_anchor_info_brief_introduce_rb) {
                mCurrentFragmentId = 2;
                showFragment(mCurrentFragmentId);
            }
        }
    }

    /**
     * Callback through which child fragments pass fresh anchor info back to this activity.
     */
    public interface UpdateInfoListener {
        void updateAnchorInfo(ResultGoldAnchorInfo.GoldAnchorInfo info);
    }
}
