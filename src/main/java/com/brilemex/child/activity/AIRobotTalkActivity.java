/*
 * Shows a pull-to-refresh list of AI robot dialogues, plays each row's audio, and lets the user
 * delete or edit entries. The list is loaded in getData, which replaces the adapter contents with
 * each server reply. Deleting a row goes through a confirmation dialog, then deleteTalk, which
 * removes the row locally only after the server reports success. Playback uses a single
 * MediaPlayer shared by all rows; gifImageView1 and isRecord1 track which row is animating so its
 * static icon can be restored on a switch, on completion and in onPause. Creating or editing a
 * dialogue opens AISayActivity for a result, and an OK result triggers a pull-down refresh.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.AIRobotTalkAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

import pl.droidsonroids.gif.GifImageView;

public class AIRobotTalkActivity extends NewBaseActivity implements View.OnClickListener{
    /**
     * Shared by the create button, the row edit callback and the row click, so any successful
     * return from AISayActivity refreshes the list.
     */
    private static final int REQUEST_EDIT_TALK_CODE = 1219;

    private PullToRefreshListView mListView;
    private AIRobotTalkAdapter mAdapter;
    /**
     * Last successful list reply, kept so row clicks can map a list position back to its item. It
     * stays null until the first load succeeds, and row clicks are ignored until then.
     */
    private ResultAIRobotTalkList mData;
    /**
     * Icon view of the row whose clip is playing or preparing. isRecord1 records whether that row
     * uses the record icons or the robot icons.
     */
    private GifImageView gifImageView1;
    private boolean isRecord1 = false;
    private TextView tipTv;

    private MediaPlayer mediaPlayer;
    /**
     * Holds a dialogue id. It starts at -1 and is only read and written in the delete
     * confirmation.
     */
    private int currentPlayVoiceMsgId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        initView();
        addListener();
        getData(false);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_airobot_talk;
    }

    /**
     * The footer tip is added to the inner ListView, so it sits after the last data row and
     * scrolls with the list.
     */
    private void initView(){
        mListView = (PullToRefreshListView)findViewById(R.id.list_view);
        // Only pull-down is enabled, which matches the empty onPullUpToRefresh handler.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new AIRobotTalkAdapter(this);
        mListView.setAdapter(mAdapter);
        tipTv = (TextView)findViewById(R.id.tip_tv);
        View view = LayoutInflater.from(this).inflate(R.layout.ai_talk_bottom_tip, null);
        mListView.getRefreshableView().addFooterView(view);
    }

    private void addListener(){
        findViewById(R.id.back_bt).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        if(mAdapter !=  null){
            mAdapter.setItemClickListener(new AIRobotTalkAdapter.ItemClickListener() {
                @Override
                public void deleteItem(final int id, final int position) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(AIRobotTalkActivity.this);
                    builder.setMessage("是否删除该条对话，删除后将无法恢复!");
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                // When the deleted id matches currentPlayVoiceMsgId and audio is
                                // playing, playback stops before the delete request goes out. The
                                // adapter position is captured here and used later by deleteTalk's
                                // success callback.
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (currentPlayVoiceMsgId == id) {
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                        }
                                    } else {
                                        currentPlayVoiceMsgId = id;
                                    }
                                    deleteTalk(id, position);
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

                @Override
                public void playContent(String contentLink, GifImageView gifImageView, boolean isRecord) {
                    // Stops any clip already playing or preparing and puts its row's static icon
                    // back before the new row takes over. The record flag picks which static icon
                    // that row had.
                    if(gifImageView1 != null && mediaPlayer != null){
                        mediaPlayer.reset();
                        if(isRecord1){
                            gifImageView1.setImageResource(R.drawable.ai_play_record);
                        }else{
                            gifImageView1.setImageResource(R.drawable.ai_robot_play);
                        }
                    }
                    gifImageView1 = gifImageView;
                    isRecord1 = isRecord;
                    play(contentLink);
                }

                @Override
                public void playRecordVoice(String recordLink, GifImageView gifImageView, boolean isRecord) {
                    if(gifImageView1 != null && mediaPlayer != null){
                        mediaPlayer.reset();
                        if(isRecord1){
                            gifImageView1.setImageResource(R.drawable.ai_play_record);
                        }else{
                            gifImageView1.setImageResource(R.drawable.ai_robot_play);
                        }
                    }
                    gifImageView1 = gifImageView;
                    isRecord1 = isRecord;
                    play(recordLink);
                }

                @Override
                public void edit(ResultAIRobotTalkList.Info.ListInfo item) {
                    Intent intent = new Intent(AIRobotTalkActivity.this, AISayActivity.class);
                    intent.putExtra("is_msg_edit", true);
                    intent.putExtra("ai_edit_info", item);
                    startActivityForResult(intent, REQUEST_EDIT_TALK_CODE);
                }
            });
        }
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from data indexes, because index position-1 is
                // read. For example, with 3 items, positions 1 to 3 map to indexes 0 to 2. The
                // footer tip lands at position 4, which fails the size check and is ignored.
                if(mData != null ) {
                    if(position <= mData.getData().getList().size()){
                        ResultAIRobotTalkList.Info.ListInfo item = mData.getData().getList().get(position-1);
                        Intent intent = new Intent(AIRobotTalkActivity.this, AISayActivity.class);
                        intent.putExtra("is_msg_edit", true);
                        intent.putExtra("ai_edit_info", item);
                        startActivityForResult(intent, REQUEST_EDIT_TALK_CODE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.right_btn){
            Intent intent = new Intent(AIRobotTalkActivity.this, AISayActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_TALK_CODE);
        }else if(v.getId() == R.id.back_bt){
            AIRobotTalkActivity.this.finish();
        }
    }

    /**
     * On an empty or null path, a "no recording" toast is shown and the icon is left alone.
     * Otherwise the row's animated GIF is shown first and swapped back to the static icon on
     * completion or on a setup exception.
     */
    private void play(final String path){
        if (Util.isNullOrNil(path)) {
            Utilities.showShortToast(this, "暂无录音");
        }else{
            if(isRecord1){
                gifImageView1.setImageResource(R.drawable.ic_ai_play_record_gif);
            }else{
                gifImageView1.setImageResource(R.drawable.ic_ai_play_robot_gif);
            }
            // The player and its two listeners are created once and reused for every row. The
            // completion listener reads the fields at the moment it fires, so it always restores
            // whichever row is current at that time.
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(gifImageView1 != null){
                            if(isRecord1){
                                gifImageView1.setImageResource(R.drawable.ai_play_record);
                            }else{
                                gifImageView1.setImageResource(R.drawable.ai_robot_play);
                            }
                        }

                    }
                });
            }
            // A reset is needed before setDataSource because MediaPlayer only accepts a new source
            // in the Idle state. Playback starts from onPrepared once prepareAsync finishes.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            }catch (Exception e){
                Log.i("mdzz", "mediaPlayer exception："+e.getMessage());
                if(isRecord1){
                    gifImageView1.setImageResource(R.drawable.ai_play_record);
                }else{
                    gifImageView1.setImageResource(R.drawable.ai_robot_play);
                }
                Utilities.showShortToast(this, "操作失败");
            }
        }
    }

    /**
     * The request is posted to the main thread, so prepare can show the cancelable progress dialog
     * from there. end dismisses that dialog on both success and failure.
     */
    private void getData(final boolean isFresh){
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                API.getAIRobotTalkListData(new CallBack<ResultAIRobotTalkList>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        AIRobotTalkActivity.this.showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(final ResultAIRobotTalkList resultBase) {
                        Log.i("mdzz", "getData success");
                        // A reply missing its data or its list leaves mData and the adapter
                        // unchanged, but a pull refresh is still closed below.
                        if(resultBase != null){
                            if(resultBase.getData() != null){
                                if(resultBase.getData().getList() != null){
                                    mData = resultBase;
                                    if(mData.getData().getList().size() == 0){
                                        tipTv.setVisibility(View.VISIBLE);
                                    }else{
                                        tipTv.setVisibility(View.GONE);
                                    }
                                    if(mAdapter != null){
                                        // The list is cleared before adding, so each load replaces
                                        // the whole list rather than appending to it.
                                        mAdapter.clear();
                                        mAdapter.addData(resultBase.getData().getList());
                                    }
                                }
                            }
                        }
                        if(isFresh){
                            mListView.onRefreshComplete();
                        }
                    }
                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz", "getData failure： "+e.getErrorMessage());
                        if(isFresh){
                            mListView.onRefreshComplete();
                        }
                        Utilities.showShortToast(AIRobotTalkActivity.this, "操作失败");
                    }
                    @Override
                    public void end() {
                        AIRobotTalkActivity.this.dismissLoadingProgress();
                    }
                });
            }
        });

    }

    /**
     * Unlike getData, the request is posted to a worker thread, and its callbacks touch views
     * directly.
     */
    private void deleteTalk(final int id, final int position){
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.deleteAIRobotTalkData(id, new CallBack<ResultAIRobotTalkList>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        AIRobotTalkActivity.this.showLoadingProgress();
                    }

                    @Override
                    public void success(final ResultAIRobotTalkList resultBase) {
                        Log.i("mdzz", "deleteTalk success");
                        // The row is removed by the position captured when the dialog opened. This
                        // only happens when the reply's status equals 1. The server's message is
                        // shown as a toast in both cases.
                        if(mAdapter != null && resultBase.getData().getStatus() == 1){
                            mAdapter.remove(position);
                            // The empty tip is recomputed from the adapter's remaining rows, so
                            // deleting the last row shows it again.
                            if(mAdapter.getDataSource().size() == 0){
                                tipTv.setVisibility(View.VISIBLE);
                            }else{
                                tipTv.setVisibility(View.GONE);
                            }
                        }
                        Utilities.showShortToast(AIRobotTalkActivity.this, resultBase.getData().getMsg());
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz", "deleteTalk failure: "+e.getErrorMessage()+" error code: "+e.getCode());
                        Utilities.showShortToast(AIRobotTalkActivity.this, "操作失败");
                    }

                    @Override
                    public void end() {
                        AIRobotTalkActivity.this.dismissLoadingProgress();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_TALK_CODE){
            // setRefreshing sends the list into its refreshing state, which runs
            // onPullDownToRefresh and therefore getData(true).
            mListView.setRefreshing();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the player and puts back the row's static icon, because a
        // reset player never fires the completion listener that would otherwise restore it.
        if(gifImageView1 != null && mediaPlayer != null){
            mediaPlayer.reset();
            if(isRecord1){
                gifImageView1.setImageResource(R.drawable.ai_play_record);
            }else{
                gifImageView1.setImageResource(R.drawable.ai_robot_play);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            // The player is released and cleared, so a later play call would create a fresh
            // instance.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
