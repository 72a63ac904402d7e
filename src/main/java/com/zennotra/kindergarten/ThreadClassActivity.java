/*
 * Shows the forum category tree for one forum id. Cached or fetched data is turned into a title
 * row (icon plus name) and a GridLinearLayout for each top-level group, stacked in one vertical
 * container. onCreate reads the fid and an optional sub-forum filter from the intent, then posts
 * getThreadClass to the main thread 50 ms later. getThreadClass uses the app-wide ACache when the
 * entry for this fid holds data, and otherwise calls the API. Both paths end in updateUIByData,
 * which also writes the result back to the cache.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.ui.GridLinearLayout;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 论坛分层主题列表
 *
 */
public class ThreadClassActivity extends NewBaseActivity implements View.OnClickListener {
	public static final String TAG = "childedu.ThreadClassActivity";
	/**
	 * Prefix of the per-forum cache key; the fid is appended, so fid "12" is stored under
	 * "ThreadClass_cache12".
	 */
	private static final String CACHE_KEY = "ThreadClass_cache";
	/**
	 * Vertical content container; updateUIByData only adds views to it.
	 */
	private LinearLayout sView;
	private String mFid;
	/**
	 * When set, only the group whose fid equals this value is drawn; when null or empty, every
	 * group with thread classes is drawn.
	 */
	private String mFavSubFid;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_threadclass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.child_care_encyclopedia);

		sView = (LinearLayout) findViewById(R.id.forum_threadclass_content_ll);

		// Slot 0 of the header gets the search icon; tapping it opens the forum search screen
		// through goSearch.
		setHeaderRightButton(0, R.drawable.ic_action_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch(v);
			}
		});

		// 如果没有传入fid，则使用默认的fid
		mFid = getIntent().getStringExtra("key_fid");
		if (Util.isNullOrNil(mFid)) {
			mFid = "206";
		}

		// This extra may be absent; updateUIByData treats null or empty as no filter.
		mFavSubFid = getIntent().getStringExtra("key_fav_sub_fid");

		// Loading is posted 50 ms later on the main thread rather than run inline, so the cache
		// read and view inflation start after onCreate returns.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				getThreadClass(mFid, false);
			}
		}, 50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	public void goSearch(View view) {
		Intent i = new Intent(this, ForumSearchActivity.class);
		startActivity(i);
	}

    /**
     * isDialog true forces a network request even when a usable cache entry exists; onCreate
     * passes false, so a cached entry is shown without any request.
     */
    private void getThreadClass(final String fid, boolean isDialog) {
        Log.i(TAG, "getThreadClass %s, %s, %s", fid, isDialog, CACHE_KEY + fid);

        ResultThreadClass resultData = null;
        // A failed read, or a cached object of another type, lands in the catch and leaves
        // resultData null, which then takes the network path.
        try {
            resultData = (ResultThreadClass) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY + fid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An entry whose inf list is null counts as a miss, the same as no entry.
        if (isDialog || resultData == null || resultData.getInf() == null) {
            showCancelableLoadingProgress();
            API.getForumThreadClass(fid, new CallBack<ResultThreadClass>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultThreadClass t) {
                    ThreadClassActivity.this.dismissLoadingProgress();
                    updateUIByData(t);
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // On failure only the spinner is dismissed; nothing is drawn and nothing is
                    // cached.
                    ThreadClassActivity.this.dismissLoadingProgress();
                }

                @Override
                public void end() {
                }
            });
        } else {
            Log.i(TAG, "getThreadClass hit cache");
            updateUIByData(resultData);
        }
    }

    /**
     * Adds one title row and one grid per group that has thread classes, then caches the whole
     * result under the current mFid.
     */
    private void updateUIByData(ResultThreadClass resultData) {
        if (resultData == null || resultData.getInf() == null) {
            Log.e(TAG, "getForumThreadClass return null");
            return;
        }
        List<ResultThreadClass.ForumThreadClass> ftc = resultData.getInf();

        for (int i = 0; i < ftc.size(); i++) {
            List<ResultThreadClass.ThreadClass> tcList = ftc.get(i).getThreadclass();
            // Groups with an empty threadclass list get neither a title row nor a grid.
            if (tcList.size() > 0) {
                // With mFavSubFid "5", a group whose fid is "7" is skipped and only the group with
                // fid "5" is drawn.
                if (!Util.isNullOrNil(mFavSubFid) && !Util.nullAsNil(ftc.get(i).getFid()).equals(mFavSubFid)) {
                    continue;
                }

                View v = View.inflate(this, R.layout.threadclass_title, null);
                ImageView icon = (ImageView) v.findViewById(R.id.threadclass_title_icon_iv);
                TextView tv = (TextView) v.findViewById(R.id.threadclass_title_text_tv);

                // The icon URL is the common attachment base constant followed by the group's icon
                // path.
                ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTCOMMONPIC + ftc.get(i).getIcon(),
                        icon, Utilities.getAvatarOptions(true));

                tv.setText(ftc.get(i).getName());

                sView.addView(v);

                // The grid receives the group's thread classes, the page's fid and the group's own
                // fid.
                GridLinearLayout gll = new GridLinearLayout(this, tcList, mFid, ftc.get(i).getFid());
                sView.addView(gll);
            }
        }

        // The write happens whenever inf is non-empty, including when the data came from the
        // cache, and passes 86400 (60*60*24, the number of seconds in a day) as the lifetime.
        if (ftc.size() > 0) {
            Log.i(TAG, "save cache " + CACHE_KEY + mFid);
            ApplicationHolder.getInstance().getACache()
                    .put(CACHE_KEY + mFid, resultData, 60 * 60 * 24);
        }
    }
}
