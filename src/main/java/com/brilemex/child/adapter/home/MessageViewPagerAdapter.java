/*
 * Backs a ViewPager with caller-supplied page views, loading a paged Pm list into position 0 and a
 * paged notify list into position 1 through MineBusiness. For each instantiated page, its widgets,
 * list adapter and next page number go into maps keyed by the position as a decimal string. The
 * refresh listeners, network callbacks and bottom-bar click handlers all read and write these
 * shared maps. A load callback builds a new adapter for page 1 or appends rows for later pages,
 * then updates the empty text, reload icon and progress bar. Checkbox callbacks record checked
 * counts and ids, which the delete buttons join into one id string before reloading page 1.
 */
package com.brilemex.child.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.MineFeedAdapter2;
import com.brilemex.child.adapter.MineNotifyAdapter;
import com.brilemex.child.adapter.MinePmListAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "childedu.MessageViewPagerAdapter";
    /**
     * Page views indexed by pager position; getCount returns its size, and instantiateItem and
     * destroyItem fetch views from it by position.
     */
    private List<View> listViews;
    private ViewPager viewPager;
    private Context mContext;
    private MineBusiness mineBusiness;
    private Activity currentActivity;

    /**
     * List adapter per page, keyed by position as a string such as "0" or "1"; empty for a page
     * until its first successful load creates an adapter.
     */
    private Map<String, CommonListAdapter> messageAdapterMap;
    /**
     * Next page number to request per position, kept as a decimal string; "1" means only the first
     * page is due, and a successful load of page n stores n + 1.
     */
    private Map<String, String> indexMap;
    /**
     * The remaining maps share the same "" + position keys and are filled by findViewById, so they
     * hold entries only for pages that have been instantiated at least once.
     */
    private Map<String, PullToRefreshListView> messageListMap;
    private Map<String, TextView> tvListNothingMap;
    private Map<String, ImageView> reImageMap;
    private Map<String, ProgressBar> progressBarMap;

    public JSONArray jsonArray;
    /**
     * Set to the position of the most recent instantiateItem call.
     */
    private int currentIndex = 0;
    /**
     * Countdown of pages still to report POSITION_NONE after notifyDataSetChanged; see
     * getItemPosition.
     */
    private int mChildCount = 0;

    /**
     * Receives the loaded0/loaded1/loaded2 flags, and its notify views are hidden when the loaded
     * page is the one on screen.
     */
    MessageActivity messageActivity;

    /**
     * Bottom bar views per position; the select-all label and delete button inside it are tracked
     * in the two maps below.
     */
    private Map<String ,LinearLayout> mBottomLLMap;
    private Map<String ,DrawableCenterTextView> mChooseAllTvMap;
    private Map<String ,DrawableCenterTextView> mDeleteTvMap;

    /**
     * Checked ids reported by the page 0 and page 1 adapters; each report replaces the list with a
     * fresh copy, and they stay null until the first report arrives.
     */
    private List<Integer> mPmIdsList;
    private List<Integer> mNotifyIdsList;

    /**
     * Checked counts last reported by the adapters; a delete click compares them with zero before
     * anything is sent.
     */
    private int mPmCheckSum;
    private int mNotifyCheckSum;


    /**
     * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
     * here. MineBusiness is built from that Activity and shared by every request this adapter
     * makes.
     */
    public MessageViewPagerAdapter(Context context, ViewPager viewPager, List<View> listViews, MessageActivity messageActivity) {
        this.mContext = context;
        this.currentActivity = (Activity) context;
        this.listViews = listViews;
        this.viewPager = viewPager;

        this.messageActivity = messageActivity;
        this.mineBusiness = new MineBusiness(currentActivity);
        this.messageAdapterMap = new HashMap<String, CommonListAdapter>();
        this.messageListMap = new HashMap<String, PullToRefreshListView>();
        this.tvListNothingMap = new HashMap<String, TextView>();
        this.reImageMap = new HashMap<String, ImageView>();
        this.progressBarMap = new HashMap<String, ProgressBar>();
        this.indexMap = new HashMap<String, String>();

        this.mBottomLLMap = new HashMap<>();
        this.mChooseAllTvMap = new HashMap<>();
        this.mDeleteTvMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Takes a snapshot of the page count so that the next getCount() calls to getItemPosition
        // return POSITION_NONE. That makes ViewPager destroy and re-instantiate those pages, which
        // re-runs the widget lookup and the first-page load.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Example with two pages: after notifyDataSetChanged the counter is 2, the next two calls
        // return POSITION_NONE and count it down to 0, and later calls fall back to the
        // PagerAdapter default, POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Only the view is removed; the widget and adapter maps keep their entries for this
        // position, and the next instantiateItem overwrites them.
        Log.e(TAG, "___________destroyItem__________________:" + position);
        ((ViewPager) container).removeView(listViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        currentIndex = position;

        ViewPager vp = (ViewPager) container;
        // The page view is added, at child index 0, only while the pager holds fewer than three
        // children.
        if (vp.getChildCount() < 3) {
            ((ViewPager) container).addView(listViews.get(position), 0);
        }

        Log.e(TAG, "_________初始化position位置的界面:" + position);
        View currentView = listViews.get(position);
        // Order matters: initModel seeds the page counter, findViewById fills the widget maps, and
        // only then can initController and the load callbacks look up this position's list view,
        // empty text and progress views without getting null.
        initModel(position);
        findViewById(currentView, position);
        initController(position);
        // Every instantiation, including re-instantiation after notifyDataSetChanged, requests
        // page 1 network-first for this position.
        showContentByDiff(position, true, 1);

        return currentView;
    }

    private void initModel(int position) {
        // Seeds the counter only when absent, so a page re-created by the pager keeps the page
        // number it had reached.
        if (!indexMap.containsKey("" + position)) {
            indexMap.put("" + position, "1");
        }
    }

    private void initController(final int position) {
        // 上下拉事件监听
        messageListMap.get("" + position).setMode(PullToRefreshBase.Mode.BOTH);
        // Mode BOTH enables both gestures: pull-down reloads the first page and pull-up fetches
        // the page stored in indexMap.
        messageListMap.get("" + position).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the counter is still "1", nothing beyond the first page has loaded, so page
                // 1 is requested with isNetWorkFirst false. Otherwise the counter is reset to "1"
                // and page 1 is requested network-first, so the later page-1 branch replaces the
                // adapter instead of appending to it.
                if (indexMap.get("" + position).equals("1")) {
                    showContentByDiff(position, false, 1);
                } else {
                    Log.e(TAG, "下拉刷新开始");
                    indexMap.put("" + position, "" + 1);
                    showContentByDiff(position, true, 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page number held as a string in indexMap; for example, "3" after
                // two successful loads requests page 3, and the append branch then stores "4".
                showContentByDiff(position, true, Util.getInt(indexMap.get("" + position)));
            }
        });
    }

    private void findViewById(View currentView, final int position) {
        // Each view is looked up inside this page's own view, so the same ids resolve to different
        // widgets on different pages.
        TextView tvListNothing = (TextView) currentView.findViewById(R.id.tv_message_list_nothing);
        ProgressBar blogContentPro = (ProgressBar) currentView.findViewById(R.id.blogContentPro);
        ImageView reLoadImage = (ImageView) currentView.findViewById(R.id.reLoadImage);

        tvListNothingMap.put("" + position, tvListNothing);
        progressBarMap.put("" + position, blogContentPro);
        reImageMap.put("" + position, reLoadImage);

        reImageMap.get("" + position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the reload icon swaps it for the progress bar and reloads page 1
                // network-first; refreshComplete hides both again when the request finishes.
                reImageMap.get("" + position).setVisibility(View.INVISIBLE);
                progressBarMap.get("" + position).setVisibility(View.VISIBLE);
                showContentByDiff(position, true, 1);
            }
        });

        PullToRefreshListView messageListView = (PullToRefreshListView) currentView.findViewById(R.id.list_message_list);

        messageListMap.put("" + position, messageListView);

        //结果界面底部的按钮
        LinearLayout mBottomLL = (LinearLayout) currentView.findViewById(R.id.message_view_bottom_ll);
        DrawableCenterTextView mChooseAllTv = (DrawableCenterTextView) currentView.findViewById(R.id.message_view_choose_all_tv);
        DrawableCenterTextView mDeleteTv = (DrawableCenterTextView) currentView.findViewById(R.id.message_view_delete_tv);

        mBottomLLMap.put("" + position,mBottomLL);
        mChooseAllTvMap.put("" + position,mChooseAllTv);
        mDeleteTvMap.put("" + position,mDeleteTv);

        //设置点击事件
        mChooseAllTv.setTag(position);
        mChooseAllTv.setOnClickListener(mChooseClickListener);
        // Only positions 0 and 1 get a delete handler, and each handler works on its own list's
        // checked ids and counts.
        if(position == 0){
            mDeleteTv.setOnClickListener(mPmDeleteClickListener);
        }else if(position == 1){
            mDeleteTv.setOnClickListener(mNotifyDeleteClickListener);
        }
    }

    /**
     * Does nothing for a position whose bottom bar has not been stored yet. When the bar exists,
     * the adapter's checkbox visibility follows the bar's visibility, provided the adapter has
     * been created.
     */
    public void setBottomVisible(boolean visible,int position) {
        if (mBottomLLMap != null) {
            LinearLayout bottomLL = mBottomLLMap.get("" + position);
            if (bottomLL != null) {
                if (visible) {
                    bottomLL.setVisibility(View.VISIBLE);
                } else {
                    bottomLL.setVisibility(View.GONE);
                }
                CommonListAdapter adapter = messageAdapterMap.get("" + position);
                if (adapter != null) {
                    adapter.setCheckboxVisible(visible);
                }
            }
        }
    }

    private void getFeedList(final int position, boolean isNetWorkFirst, final int requestPage) {
        tvListNothingMap.get("" + position).setVisibility(View.GONE);
        mineBusiness.getFeed(requestPage, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                refreshComplete(position, 1);
                if (json != null) {
                    Log.e("childedu.DataResponseCallBack", "indexPage :" + indexMap.get("" + position) + "json:" + json.toString());
                    try {
                        JSONArray inf = json.getJSONArray("inf");
                        if (inf.length() == 0) {
                            if (requestPage == 1) {
                                tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                            }
                        } else {
                            messageActivity.loaded0 = true;
                            if (messageActivity.vPager_message_threeview.getCurrentItem() == position) {
                                messageActivity.tv_message_notify.setVisibility(View.GONE);
                            }

                            indexMap.put("" + position, "" + (requestPage + 1));
                            CommonListAdapter messageAdapter = messageAdapterMap.get("" + position);

                            if (messageAdapter != null && requestPage != 1) {
                                if (inf.length() == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("没有更多信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(View.GONE);
                                    dataAppendToAdapter(messageAdapter, json, true);
                                }
                            } else {
                                if (inf.length() == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("暂时没有信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(View.GONE);

                                    messageAdapter = new MineFeedAdapter2(currentActivity, inf);
                                    messageListMap.get("" + position).setAdapter(messageAdapter);
                                }

                                messageAdapterMap.put("" + position, messageAdapter);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                refreshComplete(position, 0);
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                refreshComplete(position, 0);
            }
        });
    }

    /**
     * Expects a response whose "inf" object holds a "list" array; an empty "inf" object leaves the
     * page unchanged.
     */
    private void getPmList(final int position, boolean isNetWorkFirst, final int requestPage) {
        tvListNothingMap.get("" + position).setVisibility(View.GONE);
        mineBusiness.getPmList(requestPage, isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("childedu.DataResponseCallBack", "------------私信onSuccess-------------------" + "requestPage:" + requestPage);
                // Runs before parsing, so the pull animation stops and the progress views settle
                // even if parsing then throws.
                refreshComplete(position, 1);
                if (json != null) {
                    try {
                        JSONObject inf = json.getJSONObject("inf");
                        if (inf.length() != 0) {
                            final JSONArray array = inf.getJSONArray("list");
                            // An empty list shows the empty text only for page 1; for a later page
                            // nothing changes and the counter stays where it was, so the next
                            // pull-up asks for the same page again.
                            if (array.length() == 0) {
                                if (requestPage == 1) {
                                    tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Sets the activity's loaded1 flag, and hides its
                                // tv_message_notify2 view only if this position is the page
                                // currently on screen.
                                messageActivity.loaded1 = true;
                                if (messageActivity.vPager_message_threeview.getCurrentItem() == position) {
                                    messageActivity.tv_message_notify2.setVisibility(View.GONE);
                                }

                                CommonListAdapter messageadapter = messageAdapterMap.get("" + position);
                                // Append path: a page after the first with an existing adapter
                                // advances the counter and adds the "list" rows from inf to the
                                // adapter's data.
                                if (messageadapter != null && requestPage != 1) {
                                    Log.e("childedu.DataResponseCallBack", "------------!(adapter == null || requestPage == 1)-------------------");
                                    if (inf.length() == 0) {
                                        tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                        tvListNothingMap.get("" + position).setText("没有更多信息");
                                    } else {
                                        tvListNothingMap.get("" + position).setVisibility(View.GONE);
                                        indexMap.put("" + position, "" + (requestPage + 1));
                                        dataAppendToAdapter(messageadapter, inf, false);
                                    }
                                } else {
                                    Log.e("childedu.DataResponseCallBack", "------------(adapter == null || requestPage == 1)-------------------");
                                    if (inf.length() == 0) {
                                        Log.e("childedu.DataResponseCallBack", "------------array等于0-------------------");
                                        tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                        tvListNothingMap.get("" + position).setText("暂时没有信息");
                                    } else {
                                        Log.e("childedu.DataResponseCallBack", "------------装载array-------------------");
                                        tvListNothingMap.get("" + position).setVisibility(View.GONE);
                                        messageadapter = new MinePmListAdapter(currentActivity, array);
                                        messageListMap.get("" + position).setAdapter(messageadapter);
                                        indexMap.put("" + position, "" + (requestPage + 1));
                                        final MinePmListAdapter adapter = (MinePmListAdapter) messageadapter;
                                        // A new checkbox handler is attached each time a new
                                        // adapter is built. Both callbacks write to the shared
                                        // mPmCheckSum and mPmIdsList that mPmDeleteClickListener
                                        // reads.
                                        adapter.setCheckboxHandler(new CheckboxHandler() {
                                            @Override
                                            public void onReceivedSum(int checkedSum) {
                                                mPmCheckSum = checkedSum;
                                                // Example with 5 rows: 5 checked switches the label
                                                // to choose-none, 0 checked switches it to
                                                // choose-all, and 2 checked leaves the label as it
                                                // was.
                                                if(checkedSum == adapter.getCount()){
                                                    setChooseTv(false,position);
                                                }else if(checkedSum == 0){
                                                    setChooseTv(true,position);
                                                }

                                                if(checkedSum != 0) {
                                                    // Uses key "0" directly, which is this page's key
                                                    // because showContentByDiff sends only position 0 to
                                                    // getPmList.
                                                    DrawableCenterTextView mDeleteTv = mDeleteTvMap.get("0");
                                                    mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
                                                }
                                            }

                                            @Override
                                            public void onReceivedCheckedInfo(List<Integer> pmIdsList) {
                                                if(pmIdsList != null){
                                                    // Copies the reported ids into a new list, so later
                                                    // changes the adapter makes to its own list do not
                                                    // alter the ids that will be deleted.
                                                    mPmIdsList = new ArrayList<Integer>();
                                                    mPmIdsList.addAll(pmIdsList);
                                                }
                                            }
                                        });
                                    }
                                    // The adapter is stored before initData runs, so the map
                                    // already points at the adapter that is being initialized.
                                    messageAdapterMap.put("" + position, messageadapter);

                                    messageadapter.initData();
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                refreshComplete(position, 0);
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                refreshComplete(position, 0);
            }
        });
    }

    private void getNotifyList(final int position, boolean isNetWorkFirst, final int requestPage) {
        tvListNothingMap.get("" + position).setVisibility(View.GONE);

        // The version and channel come from the hosting activity only when it is a
        // MessageActivity; otherwise, or when either value is null or empty, a fixed fallback
        // string is sent in its place.
        String androidVersion = "";
        String packageName = "";
        if(currentActivity instanceof MessageActivity){
            androidVersion = ((MessageActivity)currentActivity).getAndroidVersion();
            packageName = ((MessageActivity)currentActivity).getMetaDataFromActivity(currentActivity,"channel");
        }

        if(Util.isNullOrNil(androidVersion))
            androidVersion = "android8.0";
        if(Util.isNullOrNil(packageName))
            packageName = "tencent";

        // Expects a response with an integer "total" and a "data" array; if "total" is missing,
        // getInt throws and the catch below only logs it.
        mineBusiness.newGetNotifyList(requestPage, packageName, androidVersion, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                refreshComplete(position, 1);
                if (json != null) {
                    try {
                        int total = json.getInt("total");
                        // A total of zero or less shows the empty text only for page 1, and the
                        // page counter is left unchanged.
                        if (total <= 0) {
                            if (requestPage == 1) {
                                tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                            }
                        } else {
                            final JSONArray data = json.getJSONArray("data");

                            // Sets the activity's loaded2 flag, and hides tv_message_notify3 only
                            // if this position is the page on screen.
                            messageActivity.loaded2 = true;
                            if (messageActivity.vPager_message_threeview.getCurrentItem() == position) {
                                messageActivity.tv_message_notify3.setVisibility(View.GONE);
                            }
                            CommonListAdapter messageadapter = messageAdapterMap.get("" + position);

                            // Unlike getPmList, the counter is advanced before the branch, so it
                            // moves to requestPage + 1 on both the append path and the replace
                            // path.
                            indexMap.put("" + position, "" + (requestPage + 1));
                            if (messageadapter != null && requestPage != 1) {
                                if (total == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("没有更多信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(View.GONE);
                                    // Wraps the data array under "list" so that
                                    // dataAppendToAdapter, called with isINF false, can read it
                                    // with the same key the Pm list uses.
                                    dataAppendToAdapter(messageadapter, new JSONObject().put("list", data), false);
                                }
                            } else {
                                if (total == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("暂时没有信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(View.GONE);
                                    messageadapter = new MineNotifyAdapter(currentActivity,data,true);
                                    messageListMap.get("" + position).setAdapter(messageadapter);
                                }
                                // On the replace path the new adapter is stored and initialized,
                                // and a fresh checkbox handler is attached to it. Those callbacks
                                // feed mNotifyCheckSum and mNotifyIdsList for
                                // mNotifyDeleteClickListener.
                                messageAdapterMap.put("" + position, messageadapter);

                                messageadapter.initData();
                                final MineNotifyAdapter adapter = (MineNotifyAdapter) messageadapter;
                                adapter.setCheckboxHandler(new CheckboxHandler() {
                                    @Override
                                    public void onReceivedSum(int checkedSum) {
                                        mNotifyCheckSum = checkedSum;
                                        // Same label rule as the Pm page: all rows checked shows
                                        // choose-none, none checked shows choose-all, and any
                                        // nonzero count turns the delete button brown.
                                        if(checkedSum == adapter.getCount()){
                                            setChooseTv(false,position);
                                        }else if(checkedSum == 0){
                                            setChooseTv(true,position);
                                        }
                                        if(checkedSum != 0) {
                                            // Key "1" is this page's key because showContentByDiff
                                            // sends only position 1 to getNotifyList.
                                            DrawableCenterTextView mDeleteTv = mDeleteTvMap.get("1");
                                            mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
                                        }
                                    }

                                    @Override
                                    public void onReceivedCheckedInfo(List<Integer> notifyIdsList) {
                                        if(notifyIdsList != null){
                                            mNotifyIdsList = new ArrayList<Integer>();
                                            mNotifyIdsList.addAll(notifyIdsList);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from building the adapter ends up here and
                        // is only logged; refreshComplete has already run at the top of onSuccess.
                        Log.e("childedu.DataResponseCallBack", e.getMessage());
                    }

                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                refreshComplete(position, 0);
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                refreshComplete(position, 0);
            }

            // These three overrides only pass through to the base callback; unlike the network and
            // server error overrides they do not call refreshComplete.
            @Override
            public void onApiFailure(Context context) {
                super.onApiFailure(context);
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                super.onApiFailure(context, msg);
            }

            @Override
            public void onAllError(Context context) {
                super.onAllError(context);
            }
        });
    }

    /**
     * Chooses the loader by position: 0 loads the Pm list, 1 loads the notify list, and any other
     * position issues no request.
     */
    private void showContentByDiff(int position, boolean isNetWorkFirst, int requestPage) {
        Log.e(TAG, "刷新：" + position + "," +requestPage);
        switch (position) {
            case 0:
                getPmList(position, isNetWorkFirst, requestPage);
                break;
            case 1:
                getNotifyList(position, isNetWorkFirst, requestPage);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the rows from "inf" when isINF is true and from "list" otherwise. Each object is put
     * onto the adapter's jsonArray in response order, and the list is notified once after the
     * loop. An empty array only shows the all-loaded toast.
     */
    private void dataAppendToAdapter(CommonListAdapter messageAdapter, JSONObject json, boolean isINF) {
        try {
            JSONArray array;

            if (isINF) {
                array = json.getJSONArray("inf");
            } else {
                array = json.getJSONArray("list");
            }

            int length = array.length();
            if (length == 0) {
                Utilities.showShortToast(currentActivity, currentActivity.getString(R.string.all_load_done));
            } else {
                for (int i = 0; i < length; i++) {
                    JSONObject j = array.getJSONObject(i);
                    messageAdapter.jsonArray.put(j);
                }
                messageAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新之后的处理
     * @param position
     * @param succ_error 表示客户端或服务器是否有错误 0表示有错误，1表示正常
     */
    private void refreshComplete(int position, int succ_error) {
        // onRefreshComplete runs through postDelayed with a 200 ms delay instead of being called
        // at once.
        final PullToRefreshListView listView = messageListMap.get("" + position);
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }

        final CommonListAdapter commonListAdapter = messageAdapterMap.get("" + position);
        final String index = indexMap.get("" + position);
        Log.e(TAG, "index:" + index + ",commonListAdapter:" + commonListAdapter);

        // On success both the reload icon and the progress bar are hidden.
        if (succ_error == 1) {
            reImageMap.get("" + position).setVisibility(View.INVISIBLE);
            progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
        } else {
            // On error the icons change only if the page already has an adapter: the reload icon
            // appears when it holds rows, and both are hidden when it is empty. Without an
            // adapter, for example when the first load fails, the current visibility is kept.
            if (commonListAdapter != null) {
                if (commonListAdapter.jsonArray.length() != 0) {
                    reImageMap.get("" + position).setVisibility(View.VISIBLE);
                    progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
                } else {
                    reImageMap.get("" + position).setVisibility(View.INVISIBLE);
                    progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete(final PullToRefreshListView listView) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * 开始下拉刷新
     */
    private void setRefreshing(final PullToRefreshListView listView) {
        if (listView == null) {
            notifyDataSetChanged();
            Log.e(TAG, "————————空值——————————" + listView);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 200);
        }
    }

    /**
     * true shows the choose-all label with the tick icon and a light gray delete button; false
     * shows the choose-none label with the wrong icon and a brown delete button. Nothing changes
     * until both the label view and the adapter exist for the position.
     */
    private  void setChooseTv(boolean isChooseAllOrNone,int position){
        if(mChooseAllTvMap != null && mDeleteTvMap != null && messageAdapterMap != null){
            DrawableCenterTextView mChooseTv = mChooseAllTvMap.get(""+position);
            DrawableCenterTextView mDeleteTv = mDeleteTvMap.get(""+position);
            CommonListAdapter mAdapter = messageAdapterMap.get(""+position);

            if(mChooseTv != null && mAdapter != null) {
                if (isChooseAllOrNone) {
                    mChooseTv.setText(mContext.getResources().getString(R.string.choose_all));
                    Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.tick);
                    // setCompoundDrawables draws with the bounds that are already set, so the
                    // drawable is sized to its minimum width and height first.
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    mChooseTv.setCompoundDrawables(drawable1, null, null, null);

                    mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                } else {
                    mChooseTv.setText(mContext.getResources().getString(R.string.choose_none));
                    Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.wrong);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    mChooseTv.setCompoundDrawables(drawable1, null, null, null);

                    mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
                }
            }
        }
    }

    private View.OnClickListener mChooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer stored in findViewById, unboxed back to the page position.
            int position = (int) v.getTag();
            if(mChooseAllTvMap != null && messageAdapterMap != null) {
                DrawableCenterTextView mChooseTv = mChooseAllTvMap.get(""+position);
                CommonListAdapter mAdapter = messageAdapterMap.get(""+position);
                if(mChooseTv != null && mAdapter != null){
                    // The label text itself decides the action. The choose-all label checks every
                    // row and flips the label to choose-none; the choose-none label unchecks every
                    // row and flips it back. A label matching neither string does nothing.
                    if(mChooseTv.getText().toString().equals(mContext.getResources().getString(R.string.choose_all))){
                        mAdapter.chooseCheckBox(true);
                        setChooseTv(false,position);
                    }else if(mChooseTv.getText().toString().equals(mContext.getResources().getString(R.string.choose_none))){
                        mAdapter.chooseCheckBox(false);
                        setChooseTv(true,position);
                    }
                }
            }
        }
    };

    private View.OnClickListener mPmDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion starts only when the adapter has reported a nonzero checked count and a
            // non-empty id list; otherwise a prompt toast is shown instead of the dialog.
            if(mPmCheckSum == 0 || mPmIdsList.size() == 0){
                Utilities.showShortToast(mContext,R.string.please_choose_file);
            }else {
                // Deletion runs only after confirmation; the dialog cannot be dismissed by
                // touching outside it.
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String ids = "";
                                // Joins the ids with a trailing comma and then removes the last
                                // character. For example, [12, 7] becomes "12,7," and then "12,7";
                                // the size check above guarantees at least one id, so there is a
                                // comma to strip.
                                for(int i = 0 ;i < mPmIdsList.size() ;i++){
                                    ids += mPmIdsList.get(i) +",";
                                }
                                ids = ids.substring(0, ids.length() -1);
                                mineBusiness.delPmsInfo(ids, new DataResponseCallBack(){
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        super.onSuccess(json);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo success");

                                        Utilities.showShortToast(mContext,"删除成功");
                                        // On success the rows on screen are cleared first, then
                                        // page 1 is requested again network-first, and the checked
                                        // count and ids are reset so that the old selection cannot
                                        // be deleted twice.
                                        messageAdapterMap.get(""+0).setJsonArray(new JSONArray());
                                        messageAdapterMap.get(""+0).notifyDataSetChanged();

                                        getPmList(0,true,1);

                                        mPmCheckSum = 0;
                                        mPmIdsList.clear();
                                        messageAdapterMap.get(""+0).initData();

                                        // The activity is told to refresh its right button only
                                        // when the context is a MessageActivity.
                                        if(mContext instanceof MessageActivity){
                                            ((MessageActivity)mContext).setmRightBtn();
                                        }
                                    }

                                    // The failure callbacks only log and pass through to the base
                                    // callback; the list and the current selection are left as
                                    // they were.
                                    @Override
                                    public void onNetworkError(Context context) {
                                        super.onNetworkError(context);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: networkError");
                                    }

                                    @Override
                                    public void onServerError(Context context, JSONObject json) {
                                        super.onServerError(context, json);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: serverError");
                                    }

                                    @Override
                                    public void onApiFailure(Context context) {
                                        super.onApiFailure(context);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: apiFailure");
                                    }

                                    @Override
                                    public void onApiFailure(Context context, String msg) {
                                        super.onApiFailure(context, msg);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: apiFailure");
                                    }

                                    @Override
                                    public void onAllError(Context context) {
                                        super.onAllError(context);
                                        Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: allError");
                                    }
                                });
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    };

    private View.OnClickListener mNotifyDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the Pm delete, for position 1, using the notify ids and
            // delSystemMessage.
            if(mNotifyCheckSum == 0 || mNotifyIdsList.size() == 0){
                Utilities.showShortToast(mContext,R.string.please_choose_file);
            }else {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String ids = "";
                                // Builds the comma-separated id string the same way as the Pm
                                // delete; for example, [3] gives "3," and then "3".
                                for(int i = 0 ;i < mNotifyIdsList.size() ;i++){
                                    ids += mNotifyIdsList.get(i) +",";
                                }
                                ids = ids.substring(0, ids.length() -1);

                                mineBusiness.delSystemMessage(ids,new DataResponseCallBack(){
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        // On success the notify page is cleared, page 1 is
                                        // reloaded network-first, and the checked count and ids
                                        // are reset. Failure responses get no override here, so
                                        // the base callback's default handling applies.
                                        Utilities.showShortToast(mContext,"删除成功");
                                        messageAdapterMap.get(""+1).setJsonArray(new JSONArray());
                                        messageAdapterMap.get(""+1).notifyDataSetChanged();

                                        getNotifyList(1, true, 1);
                                        mNotifyCheckSum = 0;
                                        mNotifyIdsList.clear();
                                        messageAdapterMap.get(""+1).initData();

                                        if(mContext instanceof MessageActivity){
                                            ((MessageActivity)mContext).setmRightBtn();
                                        }
                                    }
                                });
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // As with the Pm delete, the confirmation dialog ignores touches outside it and
                // closes only through its buttons.
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    };
}
