/*
 * Builds a learning-resources screen from three parts: a horizontal strip of link subtypes, a
 * pull-to-refresh list of media sections, and four fixed category tiles whose labels and images
 * come from cached icon data. init sets up the views, the first load, the tile click listeners and
 * two broadcast receivers that onDestroy must unregister. getData fetches the subtypes, draws
 * cached sections when not forced, then fetches fresh sections and stores them in the cache.
 * onResume re-applies the cached icon info each time the fragment comes back, and the receivers
 * trigger forced reloads.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.MediaAllSeriesActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LearnResourceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "childedu.LearnResourceFragment";
    private static final String CACHE_KEY_LEARN_RESOURCE = "cache_key_learn_resource";

    /**
     * One adapter is created in initView and reused for every load; updateUIByData only swaps its
     * data and notifies it.
     */
    private HomepageNewFragment.AppDataAdapter mAdapter;
    private PullToRefreshListView mListView;
    private UnlockBroadcastReceiver mBroadcastReceiver;

    private RecyclerView mTypeRecyclerView;
    /**
     * Tile views are added in slot order (song, video show, story, course). updateIconUIByData
     * indexes these lists by an icon's id minus one, so the order must stay in step with those
     * ids.
     */
    private List<TextView> mTextViewList;
    private List<ImageView> mImageViewList;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Kept so the next subtype response can remove the old listener before adding a new one.
     */
    private RecyclerView.OnItemTouchListener mTypeTouchListener;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_resource;
    }

    /**
     * initView must run before addListener. It creates the adapter and receivers that later
     * callbacks and onDestroy rely on.
     */
    @Override
    public void init() {
        initView();
        addListener();
    }

    private void initView() {
        // Views are looked up through the activity's view hierarchy, not mRootView, so the
        // fragment's layout must already be attached when this runs.
        mListView = (PullToRefreshListView)mActivity.findViewById(R.id.learn_resource_list_lv);
        mAdapter = new HomepageNewFragment.AppDataAdapter(mActivity, true, false);
        mAdapter.setmIsLearnResource(true);
        // The radius is half of 90 dp converted to pixels and rounded. For example, density 2.0
        // gives (int)(180.5) = 180, and 180 / 2 = 90.
        mAdapter.setmRadius((int)(Util.getDensity(mActivity)*90 + 0.5) / 2);
        mListView.setAdapter(mAdapter);


        mTypeRecyclerView = (RecyclerView)mActivity.findViewById(R.id.learn_resource_type_rc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTypeRecyclerView.setLayoutManager(layoutManager);

        mTextViewList = new ArrayList<>();
        mTextViewList.add((TextView)mActivity.findViewById(R.id.learn_resource_baby_song_tv));
        mTextViewList.add((TextView)mActivity.findViewById(R.id.learn_resource_baby_video_show_tv));
        mTextViewList.add((TextView)mActivity.findViewById(R.id.learn_resource_baby_story_tv));
        mTextViewList.add((TextView)mActivity.findViewById(R.id.learn_resource_baby_course_tv));

        mImageViewList = new ArrayList<>();
        mImageViewList.add((ImageView) mActivity.findViewById(R.id.learn_resource_baby_song_iv));
        mImageViewList.add((ImageView)mActivity.findViewById(R.id.learn_resource_baby_video_show_iv));
        mImageViewList.add((ImageView)mActivity.findViewById(R.id.learn_resource_baby_story_iv));
        mImageViewList.add((ImageView)mActivity.findViewById(R.id.learn_resource_baby_course_iv));

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });


        // The first load is not forced, so cached sections can appear at once, and it shows the
        // loading dialog while the network request runs.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true);
            }
        });

        // Both receivers are registered on the activity. Each registration is paired with an
        // unregister in onDestroy.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        mActivity.registerReceiver(mBroadcastReceiver, filter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter vipFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        mActivity.registerReceiver(mVipOrMediaStateReceiver, vipFilter);
    }

    /**
     * Icon info is re-read on every resume, so an updated cached icon list shows up when the user
     * returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getIconData();
    }

    /**
     * Reads the icon info cached under "cache_key_icon_info". A missing entry does nothing, and a
     * failed read or cast is caught and logged, leaving the tiles as they were.
     */
    private void getIconData(){

        try {
            ResultDailySync.SyncData syncData = (ResultDailySync.SyncData) ApplicationHolder
                    .getInstance()
                    .getACache()
                    .getAsObject("cache_key_icon_info");
            if (syncData!=null){

                updateIconUIByData(syncData.getData());
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "checkIconInfo get cache exception");
        }

    }
    /**
     * The UI is changed only when the JSON parses to at least eight entries and the four tile text
     * views exist. Parse failures and short lists return early without touching any tile.
     */
    private void updateIconUIByData(String data) {
        if(com.brilemex.child.sdk.Util.isNullOrNil(data)) {
            Log.v(TAG, "icon list info is null");
            return;
        }

        List<ResultDailySync.SyncData.IconInfo> icon_lists = null;
        try {
            icon_lists = JSON.parseObject(data, new TypeReference<ArrayList<ResultDailySync.SyncData.IconInfo>>(){});
            if(icon_lists == null || icon_lists.size() < 8) {
                Log.v(TAG, "icon info is null or not large enough");
                return;
            }

            if(mTextViewList == null || mTextViewList.size() < 4) {
                Log.v(TAG, "textViewList is null or not large enough");
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "exception in updateIconUIByData, %s", e.getMessage());
            return;
        }
        // Entries from index 4 on hold this page's icons; each entry's id is its 1-based slot
        for(int i=0; i<mTextViewList.size() && i < mImageViewList.size() && i<icon_lists.size()-4; i++) {
            // Example: with eight entries and four tiles, i runs from 0 to 3. If entry 5 has id 2,
            // its name goes to mTextViewList[1] and its image to mImageViewList[1]. Ids past the
            // end of a list are skipped by the size checks.
            int real_postion = icon_lists.get(i+4).getId();
            if(!com.brilemex.child.sdk.Util.isNullOrNil(icon_lists.get(i+4).getIcon_name()) && real_postion-1 < mTextViewList.size())
                mTextViewList.get(real_postion-1).setText(com.brilemex.child.sdk.Util.nullAsNil(icon_lists.get(i+4).getIcon_name()));
            if(!com.brilemex.child.sdk.Util.isNullOrNil(icon_lists.get(i+4).getIcon_path()) && real_postion-1 < mImageViewList.size())
                ImageLoader.getInstance().displayImage(icon_lists.get(i+4).getIcon_path(), mImageViewList.get(real_postion-1));
        }
    }

    /**
     * bForce skips the cached draw, and bShowDlg shows the loading dialog. Callers use (false,
     * true) for the first load, (true, false) for pull-down and the purchase-state broadcast, and
     * (true, true) for the unlock broadcast.
     */
    private void getData(boolean bForce, boolean bShowDlg) {
        try {

            // The subtype strip is requested on every call, whatever the flags say, and rebuilt on
            // each successful response.
            API.schoolGetLinksSubTypes(392, new CallBack<ResultSchoolLinksType>() {
                @Override
                public void prepare(String url, AjaxParams params) {

                }

                @Override
                public void success(ResultSchoolLinksType t) {
                    if (t != null && t.getData() != null) {
                        Log.i(TAG, "getTypeInfo success");
                        updateRecyclerViewByData(t);
                    } else {
                        Log.e(TAG, "getTypeInfo resp error");
                    }
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    Log.e(TAG, "getTypeInfo failure");
                }

                @Override
                public void end() {

                }
            });


            // A failed cache read is swallowed, and cacheData stays null so only the network
            // result will fill the list.
            ResultHomePageData cacheData = null;
            try {
                cacheData = (ResultHomePageData) ApplicationHolder.getInstance()
                        .getACache().getAsObject(CACHE_KEY_LEARN_RESOURCE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-forced load draws the cached sections at once. The network request below still
            // runs and replaces them on success.
            if (!bForce && cacheData != null && cacheData.getData() != null) {
                Log.i(TAG, "get HomePageData hit cache");
                updateUIByData(cacheData);
            }


            // The loading dialog is opened in prepare, so it appears only for callers that pass
            // bShowDlg.
            API.getLearnResourceData(new CallBack<ResultHomePageData>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    if (bShowDlg) {
                        showLoadingDialog("");
                    }
                }

                @Override
                public void success(ResultHomePageData t) {
                    if (t != null && t.getData() != null) {
                        Log.v(TAG, "getLearnResourceData success");
                        // A fresh response is stored under the same key that the cached draw above
                        // reads, with a 14400 lifetime, so the next non-forced load can use it.
                        ApplicationHolder.getInstance()
                                .getACache()
                                .put(CACHE_KEY_LEARN_RESOURCE, t, 14400);
                        updateUIByData(t);
                    } else {
                        Log.i(TAG, "getLearnResourceData success, but data null");
                    }
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    Log.e(TAG, "getLearnResourceData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    // The server's error message is shown to the user as well as logged.
                    Utilities.showShortToast(mActivity, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // Runs whatever bShowDlg was, so it both hides the dialog and ends the
                    // pull-down indicator after success or failure.
                    dismissLoadingDialog();
                    mListView.onRefreshComplete();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "exception in getAd %s", e.getMessage());
        }
    }

    /**
     * Each response builds a new ResourceTypeAdapter over that response's list rather than
     * updating the existing one.
     */
    private void updateRecyclerViewByData(ResultSchoolLinksType t) {
        ResourceTypeAdapter adapter = new ResourceTypeAdapter(t.getData());
        mTypeRecyclerView.setAdapter(adapter);
        // The previous listener is removed first. Without this, every reload would stack another
        // touch listener on the strip.
        if (mTypeTouchListener != null) {
            mTypeRecyclerView.removeOnItemTouchListener(mTypeTouchListener);
        }
        mTypeRecyclerView.addOnItemTouchListener(mTypeTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning false leaves touches to the item views, whose click listeners set in
                // onBindViewHolder handle navigation.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                Log.i(TAG, "RecyclerView Click");
                rv.getTag();
                if(e.getAction()== MotionEvent.ACTION_UP){
                    Intent intent = new Intent(mActivity, LinkListTabActivity.class);
                    intent.putExtra("title", mActivity.getString(R.string.kindergarten_song));
                    intent.putExtra("school_links_type_ids", 1);
                    intent.putExtra("is_from_kindergarten", true);
                    intent.putExtra( "key_show_title_back_btn", true);
                    mActivity.startActivity(intent);
                }


            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Registers the cache key with MediaCacheManager, then converts the response into adapter rows
     * and refreshes the shared list adapter.
     */
    private void updateUIByData(ResultHomePageData t) {
        if (t == null || t.getData() == null) {
            Log.e(TAG, "data error");
            return;
        }

        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY_LEARN_RESOURCE);
        List<HomepageNewFragment.AppDataAdapterData> list = HomepageNewFragment.AppDataAdapter.getAppDataAdapterDataList(t);
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Registers the VIP tile and the four category tiles. onClick decides what each click does.
     */
    private void addListener() {
        mActivity.findViewById(R.id.learn_resource_baby_vip_ll).setOnClickListener(this);
        mActivity.findViewById(R.id.learn_resource_baby_song_ll).setOnClickListener(this);
        mActivity.findViewById(R.id.learn_resource_baby_video_show_ll).setOnClickListener(this);
        mActivity.findViewById(R.id.learn_resource_baby_story_ll).setOnClickListener(this);
        mActivity.findViewById(R.id.learn_resource_baby_course_ll).setOnClickListener(this);
    }

    /**
     * Each category tile first reports an operation code (18, 17, 16 or 19 under function 10004).
     * It then opens LinkListTabActivity with its title string and its type id (1, 19, 7 or 13).
     * Only the song tile also passes key_show_title_back_btn.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.learn_resource_baby_song_ll) {

            reportOperate(10004, 18, 0, 0);
            Intent intent = new Intent(mActivity, LinkListTabActivity.class);
            intent.putExtra("title", mActivity.getString(R.string.kindergarten_song));
            intent.putExtra("school_links_type_ids", 1);
            intent.putExtra("is_from_kindergarten", true);
            intent.putExtra( "key_show_title_back_btn", true);
            mActivity.startActivity(intent);

        } else if (v.getId() == R.id.learn_resource_baby_video_show_ll) {
            reportOperate(10004, 17, 0, 0);
            Intent intent = new Intent(mActivity, LinkListTabActivity.class);
            intent.putExtra("is_from_kindergarten", true);
            intent.putExtra("title", mActivity.getString(R.string.kindergarten_video_show));
            intent.putExtra("school_links_type_ids", 19);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.learn_resource_baby_story_ll) {
            reportOperate(10004, 16, 0, 0);
            Intent intent = new Intent(mActivity, LinkListTabActivity.class);
            intent.putExtra("is_from_kindergarten", true);
            intent.putExtra("title", mActivity.getString(R.string.kindergarten_story));
            intent.putExtra("school_links_type_ids", 7);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.learn_resource_baby_course_ll) {
            reportOperate(10004, 19, 0, 0);
            Intent intent = new Intent(mActivity, LinkListTabActivity.class);
            intent.putExtra("is_from_kindergarten", true);
            intent.putExtra("title", mActivity.getString(R.string.kindergarten_course));
            intent.putExtra("school_links_type_ids", 13);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Records the operation, with extend, in the app's report map, then sends the report with
     * time_cost. Every caller here passes 0 for both time_cost and extend.
     */
    private void reportOperate(int functionType, int op, int time_cost, int extend) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, extend);
        ApplicationHolder.getInstance().getIApp().reportToServer(time_cost);
    }

    /**
     * The null checks cover the case where initView never ran. The receivers are unregistered
     * before super.onDestroy().
     */
    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null){
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mVipOrMediaStateReceiver != null){
            mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * Adapter for the horizontal strip. It binds each subtype's icon and name and routes a click
     * by the subtype's type id.
     */
    private class ResourceTypeAdapter extends RecyclerView.Adapter<ResourceTypeAdapter.ViewHolder>{
        private List<ResultSchoolLinksType.Data> listData;

        public ResourceTypeAdapter(List<ResultSchoolLinksType.Data> list){
            this.listData =list;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_learn_res_fragment_rc,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder  holder, final int position) {
            // An item that Util.isNullOrNil rejects gets the default drawable as its background
            // instead of a loaded image.
            if(!com.brilemex.child.sdk.Util.isNullOrNil(listData.get(position))){
               ImageLoader.getInstance().displayImage(listData.get(position).getIcon_img(), holder.iv, Utilities.getOptions());
            }else {
                holder.iv.setBackgroundResource(R.drawable.ic_childedu_default);
            }

            if (!com.brilemex.child.sdk.Util.isNullOrNil(listData.get(position))){
                holder.tv.setText(listData.get(position).getType_name());
            }
            // The captured position is used when the click happens, so the click reads whatever
            // item is at that index in listData at that time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 393 opens MediaAllSeriesActivity with the whole item. Every other type
                    // opens LinkListTabActivity with the item's name and type id.
                    if (listData.get(position).getType_id() == 393){
                        Intent intent = new Intent(mActivity, MediaAllSeriesActivity.class);
                        // The cast requires the item to be Serializable at runtime, otherwise it
                        // throws ClassCastException.
                        intent.putExtra("item", (Serializable) listData.get(position));
                        mActivity.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mActivity, LinkListTabActivity.class);
                        intent.putExtra("title", listData.get(position).getType_name());
                        intent.putExtra("school_links_type_ids", listData.get(position).getType_id());
                        intent.putExtra("is_from_kindergarten", true);
                        intent.putExtra( "key_show_title_back_btn", true);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        public List<ResultSchoolLinksType.Data> getListData() {
            return listData;
        }

        /**
         * Holds the icon and label views from item_learn_res_fragment_rc, so binding doesn't
         * repeat findViewById.
         */
        public  class ViewHolder extends RecyclerView.ViewHolder{
             public ImageView iv;
             private TextView tv;
            public ViewHolder(View itemView) {
                super(itemView);
             iv = (ImageView)itemView.findViewById(R.id.item_learn_resource_iv);
             tv = (TextView)itemView.findViewById(R.id.item_learn_resource_tv);
            }
        }
    }

    /**
     * Reacts to ACTION_UNLOCK_MEDIA with a forced reload that shows the loading dialog.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")){
                getData(true,true);
            }
        }
    }

    /**
     * Reacts to the VIP or purchase-state update with a forced reload and no dialog.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
                getData(true, false);
            }
        }
    }
}
