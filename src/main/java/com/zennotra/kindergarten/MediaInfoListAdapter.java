/*
 * Binds a list of school media items to rows and plays them: getView fills a reused ViewHolder
 * with name, play count, formatted duration, series count, original/exclusive flag, lock icon and
 * a pay or VIP badge, and colours the playing row red. clickToPlay records the clicked position in
 * mPlayingIndex, then either plays audio through one shared MediaPlayer or opens BBVideoPlayer for
 * video, and calls notifyDataSetChanged so getView repaints the highlight. playAudio prepares and
 * starts the player on a worker thread while holding the adapter's monitor, which stopAudio and
 * pauseAudio also take because they are synchronized methods. Every playAudio call also starts
 * DownLoadService with the audio path.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.DownLoadService;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.apache.android.media.BBVideoPlayer;

public class MediaInfoListAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {

    public static final String TAG = "childedu.MediaInfoListAdapter";
    /**
     * Types 1 and 2 inflate the same picture-and-text layout; only type 0 uses the plain
     * media_info_list_item layout.
     */
    public static final int MEDIA_SHOW_TYPE_TEXT = 0;
    public static final int MEDIA_SHOW_TYPE_PIC_AND_TEXT = 1;
    public static final int MEDIA_SHOW_TYPE_PIC_AND_TEXT_COURSE = 2;

    private static final String CACHE_KEY_VIP_INFO = "cache_key_vip_info";

    private Context mContext;
    /**
     * Set to true by stopAudio and pauseAudio; stopAudio skips its pause step once this is true.
     */
    private boolean isPaused = false;
    private ResultSchoolMediaInfo mMedia;

    /**
     * 区分哪一个item在播放
     */
    private int mPlayingIndex = -1;
    private int mParentTypeId;
    private int mMediaShowType = MEDIA_SHOW_TYPE_TEXT;
    private boolean isFromKindergarten;
    private boolean mShouldHideDesc = false;

    private ArrayList<ResultSchoolMediaInfo.Data> mediaList;
    private MediaPlayer mediaPlayer;

    private ResultDailySync.SyncData syncData = null;
    /**
     * Starts false, is set from ConstantCode.ISVIP by the three-argument constructor, and is
     * overwritten by checkDailySync's callback.
     */
    private boolean mIsVip = false;

    public void setmShouldHideDesc(boolean mShouldHideDesc) {
        this.mShouldHideDesc = mShouldHideDesc;
    }

    public void setmParentTypeId(int mParentTypeId) {
        this.mParentTypeId = mParentTypeId;
    }

    /**
     * Only rows inflated after this call use the new layout; recycled convertViews keep the layout
     * and holder they were created with.
     */
    public void setMediaShowType(int mediaShowType){
    	mMediaShowType = mediaShowType;
    }

    /**
     * Only nameTv, playCountTv and dulationTv are filled for every layout; the other fields are
     * set only for the picture layouts and stay null for the plain text layout.
     */
    public static class ViewHolder{
        public TextView nameTv, seriesTv, playCountTv, dulationTv, seriesCountTv, resTypeTv;
        public ImageView thumbIv;
        public TextView shotDescTv;
        ImageView lockIv, vipIv, flagIv;
        TextView vipSymbolTv;
    }

    /**
     * Leaves mMediaShowType at MEDIA_SHOW_TYPE_TEXT, isFromKindergarten false and mIsVip false.
     */
    public MediaInfoListAdapter(Context context) {
        mContext = context;
    }


    public MediaInfoListAdapter(Context context,  int mediaShowType, boolean isFromKindergarten) {
        Log.i(TAG, "media_show_type = %s", mediaShowType);
        mContext = context;
        mMediaShowType = mediaShowType;
        this.isFromKindergarten = isFromKindergarten;

        mIsVip = ConstantCode.ISVIP;
    }


    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up once; later calls reuse the holder stored
        // in the tag, so per-row state must be set on every call or the recycled row shows a
        // previous item's values.
        if (convertView == null) {
            holder = new ViewHolder();
            if(mMediaShowType == MEDIA_SHOW_TYPE_PIC_AND_TEXT || mMediaShowType == MEDIA_SHOW_TYPE_PIC_AND_TEXT_COURSE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.media_info_list_item_pic_and_text_course,
                        null);
                holder.shotDescTv = (TextView) convertView.findViewById(R.id.media_info_short_desc);
                holder.thumbIv = (ImageView) convertView.findViewById(R.id.media_info_thumb_iv);
                holder.lockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
                holder.vipSymbolTv = (TextView) convertView.findViewById(R.id.media_info_vip_symbol_tv);
                holder.vipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
                holder.seriesCountTv = (TextView) convertView.findViewById(R.id.media_info_series_count);
                holder.resTypeTv = (TextView) convertView.findViewById(R.id.media_info_conner_vip_symbol_tv);
                holder.flagIv = (ImageView) convertView.findViewById(R.id.media_info_flag_iv);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.media_info_list_item,
                        null);
            }
            holder.nameTv = (TextView) convertView.findViewById(R.id.media_info_name);
            holder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
            holder.dulationTv = (TextView) convertView.findViewById(R.id.media_info_dulation);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item is logged and returned as a null row view.
        ResultSchoolMediaInfo.Data data = getDataSource().get(position);
        if(data == null){
            Log.e(TAG, "getItem(%s) = null", position);
            return null;
        }
        holder.nameTv.setText(data.getName());

        try {
            // Counts of 10000 or more are shown in units of ten thousand, rounded up by adding one
            // after integer division: 25000 gives 2 + 1 = "3万", and 10000 gives "2万"; smaller
            // counts and any exception all show "1万".
            if(!Util.isNullOrNil(data.getPlay_count()) && data.getPlay_count() >= 10000){
                int tenthousandCount = (data.getPlay_count())/10000;
                tenthousandCount += 1;
                holder.playCountTv.setText(tenthousandCount+"万");
            }else{
                holder.playCountTv.setText("1万");
            }

        }catch (Exception e){
            holder.playCountTv.setText("1万");
        }
        // Duration is written only for single items with a positive length; for example 3725
        // becomes 1 h, 125 s left, "1:02:05", while 125 becomes "02:05", and exactly 3600 falls to
        // the else branch and shows "60:00".
        int duration = data.getSeconds();
        if(duration > 0 && data.getSeries_id() == 0){
            if (duration > 3600) {
				int hour = duration / 3600;
				duration = duration % 3600;
				int min = duration / 60;
				int sec = duration % 60;
				holder.dulationTv.setText(hour + ":" + (min<10?"0"+min:min)
						+ ":" + (sec<10?"0"+sec:sec));
			} else {
				int min = duration / 60;
				int sec = duration % 60;
				holder.dulationTv.setText((min < 10 ? "0" + min : min) + ":" + (sec<10?"0"+sec:sec));
			}
        }

        // Series rows show the series name instead of the item name and "共N集" with the video
        // count; the img_url loaded here can be replaced by the thumb_img load further down when
        // that is also set.
        if(data.getSeries_id() != 0){
            holder.resTypeTv.setVisibility(View.VISIBLE);
            holder.dulationTv.setVisibility(View.GONE);
            holder.seriesCountTv.setVisibility(View.VISIBLE);
            holder.nameTv.setText(data.getSeries_name());
            if(Util.isNullOrNil(data.getImg_url()) == false) {
                ImageLoader.getInstance().displayImage(data.getImg_url(), holder.thumbIv, Utilities.getOptions());
            }
            holder.seriesCountTv.setText("共" + data.getVideo_count() + "集");
        }else {
            if(holder.seriesCountTv != null)
                holder.seriesCountTv.setVisibility(View.GONE);
            if(holder.dulationTv != null)
                holder.dulationTv.setVisibility(View.VISIBLE);
        }

        // A flag of 1 shows the original icon and 2 the exclusive one; any other non-zero value
        // makes the view visible without setting its background.
        if(data.getFlag() != 0 ){
            holder.flagIv.setVisibility(View.VISIBLE);
            if(data.getFlag() == 1)
                holder.flagIv.setBackgroundResource(R.drawable.ic_original);
            else if(data.getFlag() == 2) {
                holder.flagIv.setBackgroundResource(R.drawable.ic_exclusive);
            }

        }else if(holder.flagIv != null){
            holder.flagIv.setVisibility(View.GONE);
        }

        if(holder.shotDescTv != null)
            holder.shotDescTv.setText(Util.nullAsNil(data.getShort_desc()));

        // Runs after the series image load, so a non-empty thumb_img is the picture that ends up
        // shown.
        if(holder.thumbIv != null && Util.isNullOrNil(data.getThumb_img()) == false){
            ImageLoader.getInstance().displayImage(data.getThumb_img(), holder.thumbIv, Utilities.getOptions());
        }

        // Either lock condition shows the lock icon; the check on lockIv skips rows from the plain
        // layout.
        if(data.isShareLocked() || data.isPayLocked()){
            if(holder.lockIv != null)
                holder.lockIv.setVisibility(View.VISIBLE);
        }else{
            if(holder.lockIv != null)
                holder.lockIv.setVisibility(View.GONE);
        }


        // Row highlight follows mPlayingIndex, which clickToPlay sets before calling
        // notifyDataSetChanged.
        if (mPlayingIndex == position) {
            holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.blackgray));
        }

        // This block decides the badge last, so it also overrides the VISIBLE set for series rows
        // above; extra-pay takes precedence over VIP, giving black text on one shape, and VIP
        // gives white text on another.
        if(holder.resTypeTv != null){
            if(data.getIs_need_pay_extra() == 1){
                holder.resTypeTv.setVisibility(View.VISIBLE);
                holder.resTypeTv.setText(R.string.single);
                holder.resTypeTv.setTextColor(0xFF000000);
                holder.resTypeTv.setBackgroundResource(R.drawable.shape_round_moyellow);
            }else if(data.getIs_vip_res() == 1){
                holder.resTypeTv.setVisibility(View.VISIBLE);
                holder.resTypeTv.setText(R.string.vip);
                holder.resTypeTv.setTextColor(0xFFFFFFFF);
                holder.resTypeTv.setBackgroundResource(R.drawable.shape_round_moorange);
            }else{
                holder.resTypeTv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 检查用户vip状态
     */
    private void checkDailySync(String ops){
        // An empty ops string skips the request entirely.
        if(Util.isNullOrNil(ops)){
            return;
        }

        // Posted with zero delay, so the request starts from a later main-thread task rather than
        // inside the caller.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                API.dailySyncCheck(ops, new CallBack<ResultDailySync>() {
                    @Override
                    public void success(ResultDailySync result) {

                        if (result != null && result.getData() != null) {
                            if (result.getData().size() > 0) {
                                for (int i = 0; i < result.getData().size(); i++) {
                                    ResultDailySync.SyncData syncData = result.getData().get(i);
                                    if (syncData != null) {
                                        // Only entries with op 7 and a non-null payload are
                                        // parsed, as a JSON string, into VipInfo; if several
                                        // match, the last one decides mIsVip.
                                        if (syncData.getOp() == 7 && syncData.getData() != null) {
                                            ResultDailySync.SyncData.VipInfo data = (ResultDailySync.SyncData.VipInfo) JSON.parseObject(syncData.getData(), new TypeReference<ResultDailySync.SyncData.VipInfo>() {});
                                            if (data.getIs_vip() == 1) {
                                                mIsVip = true;
                                            } else {
                                                mIsVip = false;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "dailySyncCheck failure");
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        }, 0);
    }

    /**
     * An empty path only logs, so mPlayingIndex and the highlight stay unchanged; otherwise the
     * position becomes the playing one before audio or video starts.
     */
    public void clickToPlay(ResultSchoolMediaInfo.Data data, int position){
        Log.e(TAG, "onClick play");
        if (mContext != null) {

            if (Util.isNullOrNil(data.getPath()))
                Log.e(TAG, "media file path is null");
            else {
                boolean isClickPlayingItem = false;
                // Remembering whether the same row was clicked again lets playAudio treat that
                // click as a stop instead of a restart.
                if(mPlayingIndex == position){
                    isClickPlayingItem = true;
                }
                mPlayingIndex = position;

                if (data.isAudio()){
                    Log.i(TAG, "play audio %s", data.getPath());
                    playAudio(data.getPath(), isClickPlayingItem);
                }
                else {
                    Log.i(TAG, "play video %s", data.getPath());
                    Intent intent = new Intent();
                    intent.setClass(mContext, BBVideoPlayer.class);
                    intent.putExtra("url", data.getPath());
                    mContext.startActivity(intent);
                }

                // Repaints all rows so the old playing row loses its red colour and the new one
                // gains it.
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Player work runs on a worker thread because prepare blocks until the source is ready; the
     * download service is started on the calling thread right away.
     */
    private void playAudio(final String path, final boolean isClickPlayingItem) {

        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the adapter monitor keeps this sequence from interleaving with
                    // stopAudio or pauseAudio, which synchronize on the same object.
                    synchronized (MediaInfoListAdapter.this) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            Log.i(TAG, "音乐播放->暂停");
                            // Clicking the row that is currently playing stops it and returns, so
                            // mPlayingIndex still points at it and it stays highlighted; if it had
                            // already finished, isPlaying is false and the clip restarts.
                            if(isClickPlayingItem){
                                return;
                            }
                        }
                    }else {
                        mediaPlayer = new MediaPlayer();
                    }

                    // reset returns a stopped or reused player to the idle state that
                    // setDataSource requires, so the same player serves every clip.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Log.i(TAG, "playAudio 音乐播放中...");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "playAudio 播放异常！%s", e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        //加入缓存下载服务
        Intent audioCacheServe = new Intent(mContext.getApplicationContext(), DownLoadService.class);
        // The path goes under "downloadUrl" and the service is started on every call, including
        // clicks that only stop playback.
        Bundle bundle = new Bundle();
        bundle.putString("downloadUrl", path);
        audioCacheServe.putExtras(bundle);
        mContext.startService(audioCacheServe);

    }

    /**
     * Pauses first only if still playing and not already paused, then stops and releases the
     * player; setting it to null makes the next playAudio create a fresh MediaPlayer.
     */
    public synchronized void stopAudio(){

        try {
            if(mediaPlayer != null){
                if(isPaused == false && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPaused = true;
                    Log.e(TAG, "停止播放");
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            Log.e(TAG, "stopAudio 播放异常！ %s", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Calls stop rather than pause, so playback cannot resume in place; the next playAudio goes
     * through reset and prepare and starts the clip from the beginning.
     */
    public synchronized void pauseAudio(){
        try {
            if(mediaPlayer != null){
                mediaPlayer.stop();
                Log.e(TAG, "暂停...");
                isPaused = true;
            }
        }catch (Exception e){
            Log.e(TAG, "播放异常！ %s", e.getMessage());
            e.printStackTrace();
        }
    }
}
