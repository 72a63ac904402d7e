/*
 * Shows a list of previously played media for one media type and lets the user replay, share,
 * favorite, download or delete its entries. init reads the type and binds the matching set of
 * views. It then fills a RecentPlayAdapter, either from the local play_record table or, for type
 * 3000, from a server list of forbidden videos. After that it wires the listeners and registers a
 * download broadcast receiver, which onDestroy unregisters. Tapping a row's operate control stores
 * its index in mPosition and opens a bottom action panel, and every panel action reads the
 * adapter's data list at that index. A separate checkbox mode, driven by counts and positions
 * reported from the adapter, deletes several history rows at once.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.entity.ResultVideoDislikeInfo;
import com.brilemex.child.entity.ResultVideoDislikeListInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.audio.DownLoadService;
import com.zennotra.kindergarten.audio.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.apache.android.media.MD5;

/**
 * The views, the query and the share, delete and download behaviour all follow mMediaType. Type 1
 * uses the audio layout and rows with is_audio = 1, and type 2 uses the video layout with is_audio
 * = 0. Type 4 uses the media-show layout and rows flagged as coming from media show. Type 3000
 * reuses the video layout but is filled from the server.
 */
public class RecentPlayFragment extends BaseFragment {
    
    private final static String TAG = "childedu.RecentPlayFragment";
    
    /**
     * Selects the layout, view ids, query, collection type and delete path. The two-argument
     * constructor sets it, and init overwrites it whenever an arguments bundle is present.
     */
    private int mMediaType;
    /**
     * Passed to the DownLoadService file checks and to MediaPlayerActivity as the
     * is_from_kindergarten extra.
     */
    private boolean mIsFromKindergarten;
    
    /**
     * Optional; when set, addListener hands it the adapter's list once the listeners are wired.
     */
    private RecentPlayActivity.MediaInfoListener mMediaInfoListener;
    
    private PullToRefreshListView mListView;
    private RecentPlayAdapter mAdapter;

    /**
     * Buttons of the per-item panel mBottomRL; each one acts on the item at mPosition and does
     * nothing while mPosition is still -1.
     */
    private TextView mBottomBroadcastTv;
    private TextView mBottomShareTv;
    private TextView mBottomDeleteTv;
    private TextView mBottomCollectTv;
    private TextView mBottomDownloadTv;
    private TextView mBottomCancelTv;
    
    /**
     * Bar shown in checkbox mode that holds the choose-all and delete controls; onHiddenChanged
     * remembers its visibility across hide and show.
     */
    private LinearLayout mBottomLL;
    private DrawableCenterTextView mChooseTv;
    private DrawableCenterTextView mDeleteTv;
    private View.OnClickListener mChooseClickListener;
    private View.OnClickListener mDeleteClickListener;
    
    /**
     * Adapter positions of the checked rows, replaced on each onReceivedCheckedInfo callback and
     * read by the batch delete.
     */
    private List<Integer> mPositionList;
    
    /**
     * Snapshot of mBottomLL's visibility, taken when the fragment is hidden and reported through
     * mTextValueListener when it is shown again.
     */
    private boolean mIsBottomLLShow;
    
    /**
     * onHiddenChanged calls this directly when the fragment becomes visible, so it must be set
     * before the fragment is shown again after a hide.
     */
    private TextValueListener mTextValueListener;
    
    //记录被点击的项
    private int mPosition = -1;
    
    /**
     * Per-item action panel, toggled by the adapter's operate callback and hidden by the cancel
     * button, a row tap or a successful delete.
     */
    private RelativeLayout mBottomRL;
    private TextView mMediaNameTv;
    
    /**
     * Registered at the end of init and unregistered in onDestroy.
     */
    private DownloadReceiver mDownloadReceiver;
    
    /**
     * Download progress button; endLoading clears its animation and hides it when a broadcast
     * matches the selected item.
     */
    private ImageButton mDownloadIb;
    
    /**
     * Latest count of checked rows from the adapter; zero makes the batch delete show a prompt
     * instead of the confirm dialog.
     */
    private int mCheckSum;
    
    /**
     * Empty-list message, made visible whenever the loaded or remaining list has no items.
     */
    private TextView mTipsTv;
    
    /**
     * Fragments are re-created through the no-argument constructor, so the type must also be
     * present in the arguments bundle that init reads.
     */
    public RecentPlayFragment() {
        super();
    }
    
    /**
     * Sets the type and origin directly; if an arguments bundle also exists, init replaces these
     * values with the bundle's.
     */
    public RecentPlayFragment(int type, boolean isFromKindergarten){
        super();
        mMediaType = type;
        mIsFromKindergarten = isFromKindergarten;
    }

    /**
     * Types 2 and 3000 share the video layout, which is why init looks up the same video view ids
     * for both; any other type yields layout 0.
     */
    @Override
    public int getLayoutID() {
        int layoutId = 0;
        if(mMediaType == 1){
            layoutId = R.layout.fragment_recent_play_audio;
        } else if(mMediaType == 2){
            layoutId = R.layout.fragment_recent_play_video;
        } else if(mMediaType == 4){
            layoutId = R.layout.fragment_recent_play_media_show;
        } else if(mMediaType == 3000){
            layoutId = R.layout.fragment_recent_play_video;
        }
        return layoutId;
    }
    
    public void setmMediaInfoListener(RecentPlayActivity.MediaInfoListener mMediaInfoListener) {
        this.mMediaInfoListener = mMediaInfoListener;
    }

    /**
     * Callback the adapter invokes with a row's data-list index when that row's operate control is
     * tapped; the implementation in addListener stores the index in mPosition and toggles the
     * action panel.
     */
    public static interface ShowOrHideListener{
        public void operate(int position);
    }
    
    public void setTextValueListener(TextValueListener mTextValueListener) {
        this.mTextValueListener = mTextValueListener;
    }

    /**
     * The order of steps matters. Views are bound before the adapter is attached. Data is loaded
     * before addListener, so mMediaInfoListener receives a filled list for the local types. The
     * receiver is registered last.
     */
    @Override
    public void init() {
        // Values from the arguments take precedence over the ones passed to the constructor.
        Bundle bundle = getArguments();
        if(bundle != null){
            mMediaType = bundle.getInt("media_type");
            mIsFromKindergarten = bundle.getBoolean("is_from_kindergarten");
        }
        
        // Each branch binds the same set of fields to a type-specific group of ids, so the code
        // after this block works the same way for every type.
        if(mMediaType == 1){
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_recent_play_audio_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.fragment_recent_play_audio_bottom_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_choose_audio_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_delete_audio_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_recent_play_audio_tip_tv);
            
            mBottomRL = (RelativeLayout) mActivity.findViewById(R.id.fragment_recent_play_audio_bottom_rl);
            mMediaNameTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_media_name_tv);
            mBottomDeleteTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_delete_tv);
            mBottomDownloadTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_download_tv);
            mBottomCollectTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_collect_tv);
            mBottomBroadcastTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_broadcast_tv);
            mBottomShareTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_share_tv);
            mBottomCancelTv = (TextView) mActivity.findViewById(R.id.recent_play_audio_cancel_tv);
            
            mDownloadIb = (ImageButton) mActivity.findViewById(R.id.recent_play_audio_downloading_ib);
        } else if(mMediaType == 2 || mMediaType == 3000){
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_recent_play_video_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.fragment_recent_play_video_bottom_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_choose_video_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_delete_video_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_recent_play_video_tip_tv);
            
            mBottomRL = (RelativeLayout) mActivity.findViewById(R.id.fragment_recent_play_video_bottom_rl);
            mMediaNameTv = (TextView) mActivity.findViewById(R.id.recent_play_video_media_name_tv);
            mBottomDeleteTv = (TextView) mActivity.findViewById(R.id.recent_play_video_delete_tv);
            mBottomDownloadTv = (TextView) mActivity.findViewById(R.id.recent_play_video_download_tv);
            mBottomCollectTv = (TextView) mActivity.findViewById(R.id.recent_play_video_collect_tv);
            mBottomBroadcastTv = (TextView) mActivity.findViewById(R.id.recent_play_video_broadcast_tv);
            mBottomShareTv = (TextView) mActivity.findViewById(R.id.recent_play_video_share_tv);
            mBottomCancelTv = (TextView) mActivity.findViewById(R.id.recent_play_video_cancel_tv);
            
            mDownloadIb = (ImageButton) mActivity.findViewById(R.id.recent_play_video_downloading_ib);
        } else if(mMediaType == 4){
            mListView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_recent_play_media_show_listview);
            mBottomLL = (LinearLayout) mActivity.findViewById(R.id.fragment_recent_play_media_show_bottom_ll);
            mChooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_choose_media_show_tv);
            mDeleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.fragment_recent_play_delete_media_show_tv);
            mTipsTv = (TextView) mActivity.findViewById(R.id.fragment_recent_play_media_show_tip_tv);
            
            mBottomRL = (RelativeLayout) mActivity.findViewById(R.id.fragment_recent_play_media_show_bottom_rl);
            mMediaNameTv = (TextView) mActivity.findViewById(R.id.recent_play__media_show_media_name_tv);
            mBottomDeleteTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_delete_tv);
            mBottomDownloadTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_download_tv);
            mBottomCollectTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_collect_tv);
            mBottomBroadcastTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_broadcast_tv);
            mBottomShareTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_share_tv);
            mBottomCancelTv = (TextView) mActivity.findViewById(R.id.recent_play_media_show_cancel_tv);
            
            mDownloadIb = (ImageButton) mActivity.findViewById(R.id.recent_play_media_show_downloading_ib);
        }
        
        // Pull-to-refresh is switched off; the list is refilled only by explicit calls to getData
        // or the server load.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        
        mAdapter = new RecentPlayAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        
        // Type 4 reads the media-show rows and type 3000 asks the server; every other type reads
        // local audio or video rows.
        if(mMediaType == 4){
            getData(true);
        } else if(mMediaType == 3000) {
            getForbidPlayVideoData();
        } else {
            getData(false);
        }
        
        addListener();
        
        // Listens for the four download outcome actions; the receiver only reacts once an item has
        // been selected.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST");
        filter.addAction("childedu.action.ACTION_LINK_ERROR");
        filter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        mActivity.registerReceiver(mDownloadReceiver, filter);
        
    }
    
    /**
     * Rebuilds the adapter from play_record synchronously on the calling thread, with the most
     * recent play first. For mMediaType 1 the filter becomes is_audio = 1 and is_from_media_show =
     * 0. For media show it keeps every is_audio value except -1, but only rows with
     * is_from_media_show = 1. Each row is mapped by column position into a
     * ResultSchoolMediaInfo.Data whose is_audio and is_from_media_show come from the fragment
     * rather than from the row.
     */
    private void getData(boolean isFromMediaShow){
        // Clearing first lets this method also serve as the reload after a batch delete.
        mAdapter.clear();
        
        MyDatabaseDao dao = new MyDatabaseDao(mActivity);
        String tableName = "play_record";
        String[] columns = {
                "media_id",
                "media_name",
                "thumb_img",
                "seconds",
                "is_favorite",
                "path",
                "parent_type_id"
        };
        String selection = "is_audio = ? and is_from_media_show = ?";
        String[] selectionArgs = new String[]{(mMediaType == 1 ? 1 : 0) + "","0"}; //音频、视频
        if(isFromMediaShow){
            selection = "is_audio <> ? and is_from_media_show = ?";
            selectionArgs = new String[]{"-1", "1"};
        }
        String groupBy = null;
        String having = null;
        String orderBy = "last_play_time desc"; //按照最后播放时间降序排序
        
        // Each result row holds its values in the order of the columns array, so the get(n)
        // indexes below depend on that order.
        List<List<Object>> result = dao.queryRecords(DBConstants.DB_USER_SEPERATE, tableName, columns, selection, 
                selectionArgs, groupBy, having, orderBy);
        
        List<ResultSchoolMediaInfo.Data> dataList = new ArrayList<ResultSchoolMediaInfo.Data>();
        // A null or empty result leaves dataList empty, which ends with the tip being shown.
        if(result != null && result.size() != 0){
            for(int i = 0; i < result.size(); i++){
                List<Object> item = result.get(i);
                if(item != null){
                    ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
                    data.setMedia_id(Integer.valueOf(item.get(0).toString()));
                    data.setName(Util.nullAsNil(item.get(1).toString()));
                    data.setThumb_img(Util.nullAsNil(item.get(2).toString()));
                    // A null seconds value becomes 0 instead of being parsed.
                    if(item.get(3) == null){
                        data.setSeconds(0);
                    } else {
                        data.setSeconds(Util.getInt(item.get(3).toString()));
                    }
                    // Any failure to read or parse is_favorite falls back to 0, which
                    // setCollectionTvText shows as not favorited.
                    try {
                        data.setIs_favorite(Integer.valueOf(item.get(4).toString())); 
                    } catch (Exception e) {
                        data.setIs_favorite(0);
                    }
                    data.setIs_audio(mMediaType == 1 ? 1 : 0);
                    data.setPath(item.get(5).toString());
                    if(item.size() > 6){  //没有资源类型列时默认为0
                        data.setResource_type(Integer.valueOf(item.get(6).toString()));
                    } else {
                        data.setResource_type(0);
                    }
                    if(isFromMediaShow){
                        data.setIs_from_media_show(1);
                    } else {
                        data.setIs_from_media_show(0);
                    }
                    dataList.add(data);
                }
            }
        }
        
        // Data is appended first and initData is called after it, the same order the server load
        // uses.
        mAdapter.addData(dataList);
        mAdapter.initData();
        
        if(dataList.size() == 0){
            mTipsTv.setVisibility(View.VISIBLE);
        } else {
            mTipsTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * 获取禁止播放的视频数据
     */
    private void getForbidPlayVideoData(){
        // Loads the server's forbidden-video list asynchronously. prepare empties the adapter and
        // shows a loading dialog, success fills the adapter, and end dismisses the dialog. Only
        // the media id, name, thumbnail and is_audio are copied, so these rows carry no path or
        // favorite state. On failure only a log line is written, and the list stays empty.
        API.getDislikeVideoListData(new CallBack<ResultVideoDislikeListInfo>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                mAdapter.clear();
                showLoadingDialog("");
            }
            
            @Override
            public void success(ResultVideoDislikeListInfo t) {
                Log.i("mdzz", "getForbidPlayVideoData success");
                List<ResultSchoolMediaInfo.Data> dataList = new ArrayList<ResultSchoolMediaInfo.Data>();
                // A null data object, a null video list or an empty list all produce an empty
                // dataList and the tip text.
                if(t.getData() != null && t.getData().getVideo() != null && t.getData().getVideo().size() != 0){
                    for(int i = 0; i < t.getData().getVideo().size(); i++){
                        ResultVideoDislikeListInfo.Info.VideoInfo videoInfo = t.getData().getVideo().get(i);
                        ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
                        data.setMedia_id(videoInfo.getMedia_id());
                        data.setName(videoInfo.getName());
                        data.setThumb_img(videoInfo.getThumb_img());
                        data.setIs_audio(videoInfo.getIs_audio());
                        dataList.add(data);
                    }
                }
                
                mAdapter.addData(dataList);
                mAdapter.initData();
                
                if(dataList.size() == 0){
                    mTipsTv.setVisibility(View.VISIBLE);
                    mTipsTv.setText("没有设置禁止播放视频");
                } else {
                    mTipsTv.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void failure(int retCode, AppException e) {
                Log.i("mdzz", "getForbidPlayVideoData failure: " + e.getErrorMessage());
            }
            
            @Override
            public void end() {
                dismissLoadingDialog();
            }
        });
    }
    
    /**
     * Wires row clicks, the action panel buttons, the checkbox callbacks and the batch controls,
     * then passes the list to mMediaInfoListener. Every handler reads the adapter's list at the
     * moment it fires, so it sees any removals made in the meantime.
     */
    private void addListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // While the action panel is open, a row tap only closes it and does not start
                // playback.
                if(mBottomRL.getVisibility() == View.VISIBLE){
                    mBottomRL.setVisibility(View.GONE);
                } else {
                    //更新全局播放列表数据和播放位
                    int playIndex = position - 1;
                    // The adapter's own list becomes the global playlist, with playIndex as the
                    // starting item; for example, a click reported at position 3 starts the item
                    // at index 2.
                    MediaApplication.getInstance(mActivity).setMediaListAndPlayPos
                    ((ArrayList<ResultSchoolMediaInfo.Data>)mAdapter.getDataSource(), playIndex);

                    Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                    //从0开始，传递给播放Activity
                    intent.putExtra("key_is_play_pos", playIndex);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
                    if(mMediaType == 4){
                        intent.putExtra("is_from_media_show", true);
                    } else {
                        intent.putExtra("is_from_media_show", false);
                    }
                    // Unlike the panel's play button, a row tap also marks the start as coming
                    // from the play history.
                    intent.putExtra("is_from_play_history", true);
                    mActivity.startActivity(intent);
                }
            }
        });
        
        mAdapter.setmShowOrHideListener(new ShowOrHideListener() {
            
            @Override
            public void operate(int position) {
                mPosition = position; //记录被点击的项
                
                // The tapped row's data fills the panel's title, favorite label and download icon
                // before the panel is toggled.
                ResultSchoolMediaInfo.Data data = mAdapter.getDataSource().get(position);
                if(data != null){
                    mMediaNameTv.setText(Util.nullAsNil(data.getName()));
                    
                    setCollectionTvText(data.getIs_favorite());
                    
                    
                    
                    // The downloaded icon needs both the file on disk and a download record for
                    // the item's path; if either is missing, the plain download icon is shown.
                    if(DownLoadService.checkFileExist(data, "", mIsFromKindergarten)
                            && DownloadDBHelper.getDownloadInfoByURL(mActivity, data.getPath()) != null){
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.ic_operate_downloaded);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mBottomDownloadTv.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.ic_operate_download);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mBottomDownloadTv.setCompoundDrawables(null, drawable, null, null);
                    }
                    
                    // The panel is toggled, so tapping an operate control while it is open closes
                    // it, even though the fields above were already refreshed for the new
                    // position.
                    if(mBottomRL.getVisibility() == View.GONE){
                        mBottomRL.setVisibility(View.VISIBLE);
                    } else if(mBottomRL.getVisibility() == View.VISIBLE){
                        mBottomRL.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        
        mBottomCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomRL.setVisibility(View.GONE);
            }
        });
        
        
        // Plays from the selected item using mPosition unchanged, because it already indexes the
        // data list.
        mBottomBroadcastTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPosition != -1){
                    MediaApplication.getInstance(mActivity).setMediaListAndPlayPos
                        (((ArrayList<ResultSchoolMediaInfo.Data>)mAdapter.getDataSource()), mPosition);
                    
                    Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                    //position从0开始
                    intent.putExtra("key_is_play_pos", mPosition);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
                    if(mMediaType == 4){
                        intent.putExtra("is_from_media_show", true);
                    } else {
                        intent.putExtra("is_from_media_show", false);
                    }
                    mActivity.startActivity(intent);
                }
            }
        });
        
        
        // Items that are not from media show share a URL built from SHARE_MEDIA_PREFIX and the
        // media id. Media-show items need a share URL from per-item detail. That detail is read
        // from the ACache entry keyed by the media id, or is fetched from the server on a miss or
        // a cache read error and then cached with a save time of 900. doShare runs in both paths.
        mBottomShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPosition != -1){
                    final ResultSchoolMediaInfo.Data mediaData = mAdapter.getDataSource().get(mPosition);
                    if(mediaData != null){
                        
                        if(mMediaType != 4){
                            Intent intent = new Intent(mActivity, AlertShareActivity.class);
                            intent.putExtra("ShareContent", Util.nullAsNil(mediaData.getShort_desc()));
                            intent.putExtra("ShareTitle", Util.nullAsNil(mediaData.getName()));
                            String url = ConstantCode.SHARE_MEDIA_PREFIX + mediaData.getMedia_id();
                            intent.putExtra("ShareUrl", url);
                            intent.putExtra("ShareImg", Util.nullAsNil(mediaData.getThumb_img()));
                            startActivity(intent);
                        } else {
                            ResultMediaInfoSingleInMediaShow t = null;
                            try {
                                t = (ResultMediaInfoSingleInMediaShow) ApplicationHolder.getInstance().
                                        getACache().getAsObject("cache_key_media_data_in_media_show_" + mediaData.getMedia_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(t != null && t.getData() != null){
                                doShare(mediaData, t);
                            } else {
                                API.getMediaInfoInMediaShow(Utilities.getUtypeInSchool(mActivity), mediaData.getMedia_id(), new CallBack<ResultMediaInfoSingleInMediaShow>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        showLoadingDialog("");
                                    }

                                    @Override
                                    public void success(
                                            ResultMediaInfoSingleInMediaShow t) {
                                        if(t != null && t.getData() != null){
                                            doShare(mediaData, t);
                                            // Caching happens after sharing and only for responses
                                            // that have data, so a failed or empty fetch is
                                            // repeated on the next tap.
                                            ApplicationHolder.getInstance().
                                                    getACache().put("cache_key_media_data_in_media_show_" + mediaData.getMedia_id(), t, 900);
                                        }
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.v(TAG, "getMediaInfoInMediaShow failure");
                                        Utilities.showShortToast(mActivity, "未获取到分享链接，请重试");
                                    }

                                    @Override
                                    public void end() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                        
                    }
                }
                
            }
        });
        
        // Types other than 3000 delete the history row locally. Type 3000 asks the server to add
        // the video to the dislike list, and the row disappears only after the server confirms.
        mBottomDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPosition != -1){
                    
                    if(mMediaType != 3000){
                        ResultSchoolMediaInfo.Data mediaData = mAdapter.getDataSource().get(mPosition);
                        if(mediaData != null){
                            MyDatabaseDao dao = new MyDatabaseDao(mActivity);
                            String tableName = "play_record";
                            String whereClause = "media_id = ? and is_from_media_show = ?";
                            String[] whereArgs = {
                                    mediaData.getMedia_id() + "",
                                    (mMediaType == 4 ? 1 : 0) + ""
                            };
                            // The UI changes only when exactly one row was deleted; if zero rows
                            // (or more than one) match, the list stays as it is and no toast is
                            // shown.
                            int result = dao.delete(DBConstants.DB_USER_SEPERATE, tableName, whereClause, whereArgs);
                            if(result == 1){
                                mBottomRL.setVisibility(View.GONE);
                                // mPosition is not reset, so after the removal it points at the
                                // following item until the next operate call.
                                mAdapter.getDataSource().remove(mPosition);
                                mAdapter.notifyDataSetChanged();
                                if(mAdapter.getDataSource().size() == 0){
                                    mTipsTv.setVisibility(View.VISIBLE);
                                } else {
                                    mTipsTv.setVisibility(View.GONE);
                                }
                                Utilities.showShortToast(mActivity, R.string.delete_success);
                            }
                        }
                    } else {
                        ResultSchoolMediaInfo.Data mediaData = mAdapter.getDataSource().get(mPosition);
                        addVideoDislikeData(mediaData, false);
                    }
                }
            }
        });
        
        
        // Toggles the server-side favorite for the selected item. The button stays unclickable
        // until end(), so a second tap cannot send an overlapping request. Media-show items use
        // collection type 5, and all other types use type 1.
        mBottomCollectTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mPosition != -1){
                    final ResultSchoolMediaInfo.Data mediaData = mAdapter.getDataSource().get(mPosition);
                    if(mediaData != null){
                        
                        final int isAudio = mediaData.getIs_audio(); 
                        final String mediaName = mediaData.getName();
                        final int mediaId = mediaData.getMedia_id();
                        final String imageUrl = mediaData.getThumb_img();
                        
                        mBottomCollectTv.setClickable(false);
                        int type = 1;
                        if(mMediaType == 4){
                            type = 5;
                        }
                        API.handleCollection(Utilities.getUtypeInSchool(mActivity), type, 0, mediaId + "", mediaName, isAudio, imageUrl, mediaData.getPath(),
                                new CallBack<ResultShare>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        
                                    }

                                    @Override
                                    public void success(ResultShare t) {
                                        //更新收藏状态
                                        if(mediaData.getIs_favorite() == 0){
                                            mediaData.setIs_favorite(1);
                                        } else if(mediaData.getIs_favorite() == 1){
                                            mediaData.setIs_favorite(0);
                                        }
                                        // The item may have moved or been removed while the
                                        // request ran, so its index is looked up again. The panel
                                        // label updates only if that item is still the selected
                                        // one.
                                        int index = mAdapter.getDataSource().indexOf(mediaData);
                                        if(index != -1){
                                            mAdapter.getDataSource().set(index, mediaData);
                                        }
                                        //更新收藏按钮状态
                                        if(index != -1 && index == mPosition){
                                            setCollectionTvText(mediaData.getIs_favorite());
                                        }
                                        
                                        if(mMediaType != 4){
                                            // An isAudio of 1 maps to 1, and any other value maps
                                            // to 2, when refreshing the collection list.
                                            int is_audio = isAudio == 1 ? 1 : 2;
                                            UIUtil.judgeAndGetMediaCollectionList(mActivity, 1, is_audio, true);
                                        } else {
                                            //删除该条媒体资料在头条中的缓存数据，使其刷新
                                            ApplicationHolder.getInstance().
                                                    getACache().remove("cache_key_media_data_in_media_show_" + mediaData.getMedia_id());
                                        }
                                        
                                        //更新播放历史库里的数据
                                        updateLocalDatabaseData(mediaData);
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e(TAG, "handle collection failure; retCode = " + retCode + " " + e.getErrorMessage());
                                        Utilities.showShortToast(mActivity, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                        mBottomCollectTv.setClickable(true);; 
                                    }
                        });
                    }
                }
            }
        });
        
        
        // Downloads the selected item unless its file already exists and a download record exists
        // for its path, in which case only a toast is shown. An item with no path is only logged.
        mBottomDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPosition != -1){
                    //开始下载
                    final ResultSchoolMediaInfo.Data mediaData = mAdapter.getDataSource().get(mPosition);
                    if(mediaData != null && !Util.isNullOrNil(mediaData.getPath())){
                        if(DownLoadService.checkFileExist(mediaData, "", mIsFromKindergarten)
                                && DownloadDBHelper.getDownloadInfoByURL(mActivity, mediaData.getPath()) != null){
                            //当前url下载过了
                            Utilities.showShortToast(mActivity, R.string.downloaded_tip);
                        } else {
                            startDownload(mediaData);
                        }
                    } else {
                        Log.e(TAG, "music is null or music path is null");
                    }
                }
            }
        });
        
        
        // The adapter reports how many rows are checked and at which positions; these drive the
        // choose label, the delete button colour and the batch delete.
        mAdapter.setCheckboxHandler(new CheckboxHandler() {
            
            @Override
            public void onReceivedSum(int sum) {
                mCheckSum = sum;
                // With 5 rows, 5 checked switches the label to choose-none and 0 checked switches
                // it to choose-all. A count of 3 leaves the label unchanged, while the delete
                // button still turns brown below.
                if(sum == mAdapter.getDataSource().size()){
                    setChooseTv(false);
                } else if(sum == 0){
                    setChooseTv(true);
                }
                if(sum != 0){
                    mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
                }
            }
            
            @Override
            public void onReceivedCheckedInfo(List<Integer> positionList) {
                // The positions are copied into a new list, so later changes to the adapter's list
                // object do not affect the batch delete.
                mPositionList = new ArrayList<Integer>();
                mPositionList.addAll(positionList);
            }
        });
        
        // Decides by the current label text: choose-all checks every row and flips the label, and
        // choose-none unchecks every row.
        mChooseClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mChooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_all))){
                    mAdapter.chooseCheckBox(true);
                    setChooseTv(false);
                } else if(mChooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_none))){
                    mAdapter.chooseCheckBox(false);
                    setChooseTv(true);
                }
            }
        };
        
        // With nothing checked this only prompts. Otherwise it asks for confirmation, deletes each
        // checked row's history entry by media id and origin flag, and then reloads the list.
        mDeleteClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCheckSum == 0){
                    Utilities.showShortToast(mActivity, R.string.please_choose_file);
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(R.string.delete_confirm_tips));
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    
                                    Collections.sort(mPositionList); //从小到大排序
                                    
                                    int successSum = 0;
                                    for(int i = 0; i < mPositionList.size(); i++){
                                        // Rows are looked up by position in the adapter list,
                                        // which stays unchanged for the whole loop because nothing
                                        // is removed from it here.
                                        ResultSchoolMediaInfo.Data data = mAdapter.getDataSource().get(mPositionList.get(i));
                                        int media_id = data.getMedia_id();
                                        
                                        MyDatabaseDao dao = new MyDatabaseDao(mActivity);
                                        String tableName = "play_record";
                                        String whereClause = "media_id = ? and is_from_media_show = ?";
                                        String[] whereArgs = {
                                                media_id + "",
                                                (mMediaType == 4 ? 1 : 0) + ""
                                        };
                                        int result = dao.delete(DBConstants.DB_USER_SEPERATE, tableName, whereClause, whereArgs);
                                        if(result == 1){
                                            successSum = successSum + 1;
                                        }
                                    }
                                    // The success toast appears only when every checked row
                                    // deleted exactly one database row; a partial success shows no
                                    // toast, but the reload still shows what remains.
                                    if(successSum == mPositionList.size()){
                                        Utilities.showShortToast(mActivity, R.string.delete_success);
                                    }
                                    
                                    // Reloading from the database replaces the whole list instead
                                    // of removing rows from the adapter by position.
                                    if(mMediaType == 4){
                                        getData(true);
                                    } else {
                                        getData(false);
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog customDialog = builder.create();
                    customDialog.setCanceledOnTouchOutside(false);
                    customDialog.show();
                }
            }
        };
        
        mChooseTv.setOnClickListener(mChooseClickListener);
        
        mDeleteTv.setOnClickListener(mDeleteClickListener);
        
        //将数据传递给播放控制器
        if(mMediaInfoListener != null){
            // For the local types, getData has already filled this list, because init loads the
            // data before calling addListener; the list is passed with index 0.
            mMediaInfoListener.updateMediaInfo(mAdapter.getDataSource(), 0);
        }
    }
    
    /**
     * 添加视频禁止播放数据
     * @param mediaData
     * @param  undo 是否是撤销删除操作
     */
    private void addVideoDislikeData(final ResultSchoolMediaInfo.Data mediaData, final boolean undo){
        if(mediaData != null){
            final int msgId = mediaData.getMedia_id();
            MyHandlerThread.postToWorker(new Runnable() {
                
                @Override
                public void run() {
                    API.addVideoPlayDislikeData(msgId, undo, new CallBack<ResultVideoDislikeInfo>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                        }
                        
                        @Override
                        public void success(ResultVideoDislikeInfo resultBase) {
                            Log.i("mdzz", "addVideoDislikeData success");
                            // State 1 means the server accepted the change. The deleted item's row
                            // is removed only for a plain delete; an undo never touches the list.
                            if(resultBase.getData().getState() == 1){
                                if(!undo){
                                    mBottomRL.setVisibility(View.GONE);
                                    mAdapter.getDataSource().remove(mediaData);
                                    mAdapter.notifyDataSetChanged();
                                    if(mAdapter.getDataSource().size() == 0){
                                        mTipsTv.setVisibility(View.VISIBLE);
                                    } else {
                                        mTipsTv.setVisibility(View.GONE);
                                    }
                                    Utilities.showShortToast(mActivity, R.string.delete_success);
                                }
                            }
                        }
                        
                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.i("mdzz", "addVideoDislikeData failure:" + e.getErrorMessage());
                        }
                        
                        @Override
                        public void end() {
                        }
                    });
                }
            });
        }
    }
    
    
    /**
     * 头条分享
     * @param mediaData
     * @param t
     */
    private void doShare(ResultSchoolMediaInfo.Data mediaData, ResultMediaInfoSingleInMediaShow t){
        if(mediaData != null && t != null && t.getData() != null){
            String url = t.getData().getShare_url();
            //如果链接为空字符串，则不能分享
            if(Util.isNullOrNil(url)){
                Utilities.showShortToast(mActivity, "链接为空，不能分享");
            } else {
                
                Intent intent = new Intent(mActivity, AlertShareActivity.class);
                intent.putExtra("ShareContent", Util.nullAsNil(mediaData.getShort_desc()));
                intent.putExtra("ShareTitle", Util.nullAsNil(mediaData.getName()));
                intent.putExtra("ShareUrl", url);
                intent.putExtra("ShareImg", Util.nullAsNil(mediaData.getThumb_img()));
                startActivity(intent);
            }
        }
    }
    
    /**
     * Removes any earlier local file for the item, then acts on the download record for its URL.
     * With no record, it creates and starts a new task. State 2 only shows a toast, and states 1
     * or 4 are reset to 1 and restarted. Any other state does nothing.
     */
    private void startDownload(ResultSchoolMediaInfo.Data mediaData){
        String url = mediaData.getPath();
        
        if(Util.isNullOrNil(url)){
            return;
        }
        
        //如果有之前的md5名称就删除
        DownLoadService.deleteMediaFile(mediaData, "", mIsFromKindergarten);
        
        // The record is looked up by download URL, which is the item's path.
        DownloadTask info1 = DownloadDBHelper.getDownloadInfoByURL(mActivity, url);
        if(info1 == null){
            DownloadTask info = insertDataIntoDownload(mediaData);

            // A null task, as returned after a hashing failure, or an id of -1 from the insert
            // ends the attempt without a message.
            if(info == null || info.getId() == -1){
                return;
            } else {
                initDownloadTask(info);
                Utilities.showLongToast(mActivity, "加入下载队列中，请在“我/我的下载/下载中”查看");
            }
        } else if(info1.getDownloadState() == 2){
            Utilities.showShortToast(mActivity, "正在下载中...");
        } else if(info1.getDownloadState() == 1 || info1.getDownloadState() == 4){
            info1.setDownloadState(1);
            initDownloadTask(info1);
            Utilities.showShortToast(mActivity, "开始下载");
        }
    }
    
    /**
     * The task is added to DownloadManager before startDownload is called on it.
     */
    private void initDownloadTask(DownloadTask info){
        if(info != null){
            DownloadManager.getInstance(mActivity).addTask(info);
            DownloadManager.getInstance(mActivity).startDownload(info);
        }
    }
    
    /**
     * Builds and stores a download record for the item. Audio goes to the audio directory and
     * everything else to the video directory, while type 4 overrides both with the media-show
     * directory and file type 4. Both the temp name and the file name come from the MD5 of the
     * path, so the same URL always maps to the same names. The id returned by the insert is stored
     * on the task, and a missing MD5 algorithm yields null.
     */
    private DownloadTask insertDataIntoDownload(ResultSchoolMediaInfo.Data mMediaData){
        
        DownloadTask info = null;
        try {
            if(mMediaData != null){
                String filePath = "";
                if(mMediaData.isAudio()){
                    filePath = Utils.DOWNLOAD_AUDIO_DIR;
                } else {
                    filePath = Utils.DOWNLOAD_VIDEO_DIR;
                }
                if(mMediaType == 4){
                    filePath = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
                }
                
                info = new DownloadTask();
                info.setDownloadUrl(Util.nullAsNil(mMediaData.getPath()));
                info.setDownloadState(1);
                info.setShowName(Util.nullAsNil(mMediaData.getName()));
                info.setFileDir(filePath);
                info.setTempName(MD5.getMD5(Util.nullAsNil(mMediaData.getPath())) + Utils.tempFileSuffix);
                info.setFileType(mMediaData.isAudio() ? 1 : 2);
                info.setIsFromMediaShow(0);
                
                if(mMediaType == 4){
                    info.setFileType(4);
                    info.setIsFromMediaShow(1);
                }
                info.setMediaId(mMediaData.getMedia_id());
                info.setThumbImg(Util.nullAsNil(mMediaData.getThumb_img()));
                info.setFileName(MD5.getMD5(Util.nullAsNil(mMediaData.getPath())));
                int result = DownloadDBHelper.addDownloadInfo(mActivity, info);
                info.setId(result);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            info = null;
        }
        
        return info;
    }
    
    /**
     * 设置全选显示文本
     * @param isChooseAll
     */
    private void setChooseTv(boolean isChooseAll){
        if(isChooseAll){
            mChooseTv.setText(mActivity.getResources().getString(R.string.choose_all));
            Drawable drawable = getResources().getDrawable(
                    R.drawable.tick);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mChooseTv.setCompoundDrawables(drawable, null, null, null);
            mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
        } else {
            mChooseTv.setText(mActivity.getResources().getString(R.string.choose_none));
            Drawable drawable = getResources().getDrawable(
                    R.drawable.wrong);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mChooseTv.setCompoundDrawables(drawable, null, null, null);
            mDeleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
        }
    }
    
    /**
     * 提示文件已下载，询问是否重新下载
     * @param mediaData
     */
    public void showDownloadQueryDialog(final ResultSchoolMediaInfo.Data mediaData){
        if(mediaData != null){
            CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
            builder.setMessage("该文件已下载好，可在主页“我的/我的下载”中查看。是否重新下载？");
            builder.setTitle("");
            builder.setPositiveButton("重新下载",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DownLoadService.deleteMediaFile(mediaData, "", mIsFromKindergarten);
                            startDownload(mediaData);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog customDialog = builder.create();
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }
    
    /**
     * 结束转圈的下载
     * @param info
     * @return
     */
    private boolean endLoading(DownloadTask info){
        boolean endOk = false;
        if(info != null && mPosition > -1 && mPosition < mAdapter.getDataSource().size()){
            if(info.getMediaId() != mAdapter.getDataSource().get(mPosition).getMedia_id()){
                //do nothing
            } else {
                if(mDownloadIb.getAnimation() != null){
                    mDownloadIb.clearAnimation();
                }
                mDownloadIb.setVisibility(View.GONE);
                mBottomDownloadTv.setClickable(true);
                endOk = true;
            }
        }
        return endOk;
    }
    
    /**
     * 取消收藏或收藏成功后，立即更新本地数据库
     * @param mediaData
     */
    private void updateLocalDatabaseData(ResultSchoolMediaInfo.Data mediaData){
        if(mediaData != null){
            MyDatabaseDao dao = new MyDatabaseDao(mActivity);
            String tableName = "play_record";
            String whereClause = "media_id = ? and is_from_media_show = ?";
            String[] whereArgs = {
                    mediaData.getMedia_id() + "",
                    (mMediaType == 4 ? 1 : 0) + ""
            };
            ContentValues values = new ContentValues();
            values.put("is_favorite", mediaData.getIs_favorite());
            dao.update(DBConstants.DB_USER_SEPERATE, tableName, values, whereClause, whereArgs);
        }
    }
    
    /**
     * 更新是否收藏对应的TextView
     * @param isFavorite
     */
    private void setCollectionTvText(int isFavorite){
        if(isFavorite == 0){
            mBottomCollectTv.setText(R.string.no_favorite);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_operate_favour);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mBottomCollectTv.setCompoundDrawables(null, drawable, null, null);
        } else if(isFavorite == 1){
            mBottomCollectTv.setText(R.string.favorite);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_operate_favour_done);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mBottomCollectTv.setCompoundDrawables(null, drawable, null, null);
        }
    }
    
    /**
     * Enters or leaves checkbox mode by showing or hiding the batch bar and the adapter's
     * checkboxes together.
     */
    public void showOrHideComponent(boolean isShow){
        int mode = isShow ? View.VISIBLE : View.GONE;
        mBottomLL.setVisibility(mode);
        mAdapter.showOrHidenCheckBox(isShow);
    }

    /**
     * Saves the batch bar's visibility when the fragment is hidden and reports it to
     * mTextValueListener when the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            mIsBottomLLShow = mBottomLL.getVisibility() == View.VISIBLE ? true : false;
        } else {
            mTextValueListener.onTextValueChanged(mIsBottomLLShow);
        }
    }
    
    /**
     * Can be called before init; a null panel is simply skipped.
     */
    public void setBottomGone(){
        if(mBottomRL != null && mBottomRL.getVisibility() == View.VISIBLE){
            mBottomRL.setVisibility(View.GONE);
        }
    }
    
    /**
     * Handles download outcome broadcasts that carry the task in the item extra, and ignores them
     * until an item has been selected. endLoading decides whether the broadcast matches the
     * selected item. The finish toast is always shown, but the downloaded icon is set only on a
     * match, and each error action shows its own failure toast.
     */
    private class DownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadTask info = (DownloadTask)intent.getSerializableExtra("item"); 
            if(info != null && mPosition != -1){
                boolean endLoadingResult = endLoading(info);
                String action = intent.getAction();
                if(action.equals("childedu.action.ACTION_DOWNLOAD_FINISH")){
                    Utilities.showShortToast(mActivity, "文件“"+ Util.nullAsNil(info.getShowName()) +"”已下载好，" + "可在主页“我的/我的下载”中查看。");
                    if(endLoadingResult){
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_operate_downloaded);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mBottomDownloadTv.setCompoundDrawables(null, drawable, null, null);
                    }
                } else if(intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST")){
                    Utilities.showShortToast(mActivity, "“" + Util.nullAsNil(info.getShowName()) + "”下载失败："+ "文件不存在");
                } else if(action.equals("childedu.action.ACTION_LINK_ERROR")){
                    Utilities.showShortToast(mActivity, "“" + Util.nullAsNil(info.getShowName()) + "”下载失败："+ "链接错误");
                } else if(action.equals("childedu.action.ACTION_NETWORK_ERROR")){
                    Utilities.showShortToast(mActivity, "“" + Util.nullAsNil(info.getShowName()) + "”下载失败："+ "网络异常");
                } 
            }
        }
    }
    
    /**
     * Unregisters the receiver that init registered, before the superclass teardown; clearing the
     * field stops a repeated call from unregistering it twice.
     */
    @Override
    public void onDestroy() {
        if(mDownloadReceiver != null){
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        super.onDestroy();
    }
}
