/*
 * Shows an encyclopedia page with up to six tabs, one per top-level category returned by a single
 * API call. Under the selected tab it lists a title row and a GridLinearLayout for each non-empty
 * group of that category. onCreate posts getThreadClass to the main thread after 50 ms;
 * getThreadClass reads one fixed ACache key and calls the API only on a miss, caching successful
 * responses with a lifetime of 86400 (60*60*24). updateUIByThreadClassData builds the tab header
 * and wires the tab clicks, and showOnTabThreadClass redraws the content for one tab. Tab clicks
 * read currentIndex, and showOnTabThreadClass sets it.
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
import com.brilemex.child.entity.ResultAllThreadClass;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.ui.GridLinearLayout;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 儿童保健百科
 *
 */
public class ThreadClassAllActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * Same string as ThreadClassActivity.TAG, so log lines from both screens share one tag.
     */
    public final static String TAG = "childedu.ThreadClassActivity";
    /**
     * One fixed key for the whole category list, unlike ThreadClassActivity, which keys its cache
     * by fid.
     */
    public final static String CACHE_KEY_THREAD_CLASS_DATA = "learnpage_cache_key_thread_class";
    private LinearLayout sView;
    /**
     * Tab labels in on-screen order; index k here matches category k in the response list.
     */
    private LinkedList<TextView> tabViews;
    /**
     * Inflated tab header; it is added again at the top of sView each time a tab is shown.
     */
    private View tabsV;
    /**
     * Index of the tab whose content is drawn; clicks on that same tab do nothing.
     */
    private int currentIndex;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_threadclass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.child_care_encyclopedia);

        sView = (LinearLayout) findViewById(R.id.forum_threadclass_content_ll);

        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getThreadClass(false);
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
     * isDialog true bypasses the cache; the only caller passes false.
     */
    private void getThreadClass(boolean isDialog) {
        Log.i(TAG, "getThreadClass %s, %s", isDialog, CACHE_KEY_THREAD_CLASS_DATA);

        ResultAllThreadClass resultData = null;
        // A read error, or a cached object of another type, leaves resultData null and falls
        // through to the network path.
        try {
            resultData = (ResultAllThreadClass) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY_THREAD_CLASS_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isDialog || resultData == null || resultData.getInf() == null) {
            // No loading progress is shown here, unlike ThreadClassActivity; a response is cached
            // before drawing, and only when its inf list is non-null.
            API.getAllForumThreadClass(new CallBack<ResultAllThreadClass>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultAllThreadClass t) {
                    if (t != null && t.getInf() != null) {
                        Log.i(TAG, "save cache %s", CACHE_KEY_THREAD_CLASS_DATA);
                        ApplicationHolder.getInstance().getACache()
                                .put(CACHE_KEY_THREAD_CLASS_DATA, t, 60 * 60 * 24);
                        updateUIByThreadClassData(t);
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // A failure is only logged, and the screen stays empty.
                    Log.e(TAG, "getAllForumThreadClass failure %s", e.getMessage());
                }

                @Override
                public void end() {
                }
            });
        } else {
            Log.i(TAG, "getThreadClass hit cache");
            updateUIByThreadClassData(resultData);
        }
    }

    /**
     * Rebuilds the header from scratch: it clears sView, inflates fresh tab views, attaches one
     * click listener per category and then shows tab 0.
     */
    private void updateUIByThreadClassData(ResultAllThreadClass resultData) {
        if (resultData == null || resultData.getInf() == null || resultData.getInf().size() <= 0) {
            Log.e(TAG, "getForumThreadClass return null");
            return;
        }

        // Clears earlier content so that a second call does not stack two headers.
        sView.removeAllViews();
        tabsV = View.inflate(this, R.layout.learn_knowledge_tabs, null);
        tabViews = new LinkedList<TextView>();
        tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab1_tv));
        tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab2_tv));
        tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab3_tv));

        // The first row holds tabs 1 to 3; with four or more categories the second row is made
        // visible and tabs 4 to 6 join the list. With 4 categories, six tab views exist, and tabs
        // 5 and 6 get no title or listener.
        if (resultData.getInf().size() > 3) {
            tabsV.findViewById(R.id.learn_knowledge_row2_ll).setVisibility(View.VISIBLE);
            tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab4_tv));
            tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab5_tv));
            tabViews.add((TextView) tabsV.findViewById(R.id.learn_knowledge_tab6_tv));
        }

        final List<ResultAllThreadClass.AllForumThreadClass> list = resultData.getInf();
        for (int k = 0; k < list.size(); k++) {
            ResultAllThreadClass.AllForumThreadClass data = list.get(k);
            tabViews.get(k).setText(data.getTitle());
            // The tag holds the tab's index, which the click listener reads back to choose the
            // category.
            tabViews.get(k).setTag(k);
            tabViews.get(k).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking a different tab clears sView before redrawing, because
                    // showOnTabThreadClass adds the header again.
                    if (currentIndex != (Integer) view.getTag()) {
                        sView.removeAllViews();
                        showOnTabThreadClass(list, (Integer) view.getTag());
                    }
                }
            });
        }

        showOnTabThreadClass(list, 0);
    }

    /**
     * Adds the tab header, colours the selected tab blue with white text and the others white with
     * gray text, then adds a title row and a grid for each group in the chosen category that has
     * thread classes.
     */
    private void showOnTabThreadClass(final List<ResultAllThreadClass.AllForumThreadClass> list, int pos) {
        // An empty list or an out-of-range pos leaves both the screen and currentIndex unchanged.
        if (list == null || list.size() <= 0 || pos >= list.size()) {
            return;
        }

        currentIndex = pos;
        // Both callers empty sView first, because Android refuses to add a view that still has a
        // parent.
        sView.addView(tabsV);
        for (int k = 0; k < list.size(); k++) {
            if (k == pos) {
                tabViews.get(k).setBackgroundColor(getResources().getColor(R.color.header_blue));
                tabViews.get(k).setTextColor(getResources().getColor(R.color.white));
            } else {
                tabViews.get(k).setBackgroundColor(getResources().getColor(R.color.white));
                tabViews.get(k).setTextColor(getResources().getColor(R.color.gray_font));
            }
        }

        // The groups come from the category's data list, in the same shape that
        // ThreadClassActivity draws.
        List<ResultThreadClass.ForumThreadClass> ftc = list.get(pos).getData();

        for (int i = 0; i < ftc.size(); i++) {
            List<ResultThreadClass.ThreadClass> tcList = ftc.get(i).getThreadclass();
            if (tcList.size() > 0) {
                View v = View.inflate(this, R.layout.threadclass_title, null);
                ImageView icon = (ImageView) v.findViewById(R.id.threadclass_title_icon_iv);
                TextView tv = (TextView) v.findViewById(R.id.threadclass_title_text_tv);

                ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTCOMMONPIC + ftc.get(i).getIcon(),
                        icon, Utilities.getAvatarOptions(true));

                tv.setText(ftc.get(i).getName());

                sView.addView(v);

                // Unlike ThreadClassActivity, the grid gets the category's fid in place of a page
                // fid, plus an extra false argument.
                GridLinearLayout gll = new GridLinearLayout(this, tcList, list.get(pos).getFid(),
                        ftc.get(i).getFid(), false);
                sView.addView(gll);
            }
        }
    }
}
