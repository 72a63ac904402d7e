package com.brilemex.child.mediaplayer;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.entity.ResultVideoDislikeInfo;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.zennotra.kindergarten.audio.DownLoadService;
import com.zennotra.kindergarten.audio.Utils;

import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.http.AjaxParams;

import org.apache.android.media.MD5;

public class MediaPlayerActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener
{
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;

    private EditText mInputCommentEt;//评论文本框
    private ImageView mCollectionIv;

    ImageView mAdvIv;
    private boolean mIsFromKindergarten;

    public static Context mContext;

    ResultSchoolMediaInfo.Data mediaData;

    private int mPosition;

    private boolean mIsFromMediaShow = false;
    private ImageButton forBidPlayIbt;

    private Dialog forbidOrCanPlayDialog;

    private TextView dialogTitleTv;
    private ImageView dialogCancelIv;
    private ImageView dialogConfirmIv;
    private LinearLayout dialogRootLl;
    private boolean currentVideoIsForbidPlay = false;

    /**
     * The dialog and its views are built once and reused. The title and both click listeners are
     * replaced on every call, so the most recent callbacks always apply.
     */
    private void showForbidOrCanPlayDialog(String title, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        if (forbidOrCanPlayDialog == null) {
            forbidOrCanPlayDialog = new Dialog(this, R.style.Dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.media_forbid_play_dialog_view, null);
            forbidOrCanPlayDialog.addContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialogTitleTv = (TextView)forbidOrCanPlayDialog.findViewById(R.id.title_tv);
            dialogCancelIv = (ImageView)forbidOrCanPlayDialog.findViewById(R.id.cancel_iv);
            dialogConfirmIv = (ImageView)forbidOrCanPlayDialog.findViewById(R.id.confirm_iv);
            dialogRootLl = (LinearLayout)forbidOrCanPlayDialog.findViewById(R.id.root_ll);

            // The cast requires root_ll's layout params to be FrameLayout params. The width is the
            // screen width minus 26dp, so on a 1080px-wide screen at 3x density the dialog is 1080
            // - 78 = 1002px wide.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogRootLl.getLayoutParams();
            params.width = com.brilemex.child.sdk.Util.screenWidth(this) - com.brilemex.child.sdk.Util.dp2px(this, 26.0F);
            dialogRootLl.setLayoutParams(params);

        }
        if (dialogTitleTv != null) {
            dialogTitleTv.setText(title);
        }
        if (dialogCancelIv != null) {
            dialogCancelIv.setOnClickListener(cancelListener);
        }
        if (dialogConfirmIv != null) {
            dialogConfirmIv.setOnClickListener(confirmListener);
        }

        forbidOrCanPlayDialog.show();
    }

    /**
     * Does nothing when mediaData is null. The media id is read before posting to the worker, and
     * the request runs there. The icon and currentVideoIsForbidPlay change only when the server
     * reports state 1. Any other state, or a failure, leaves them as they are.
     */
    private void addVideoDislikeData(ResultSchoolMediaInfo.Data mediaData, final boolean isAddDislike) {
        if (mediaData != null) {
            final int msgId = mediaData.getMedia_id();
            MyHandlerThread.postToWorker(new Runnable() {
                @Override
                public void run() {
                    API.addVideoPlayDislikeData(msgId, isAddDislike, new CallBack<ResultVideoDislikeInfo>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                        }

                        @Override
                        public void success(ResultVideoDislikeInfo resultBase) {
                            Log.i("mdzz","addVideoDislikeData success");
                            if (resultBase.getData().getState() == 1) {

                                Utilities.showShortToast(MediaPlayerActivity.this,resultBase.getData().getMsg());
                                if (isAddDislike) {
                                    forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_1);
                                    currentVideoIsForbidPlay = true;
                                }else {
                                    forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_2);
                                    currentVideoIsForbidPlay = false;
                                }
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.i("mdzz","addVideoDislikeData failure:"+e.getErrorMessage());

                        }

                        @Override
                        public void end() {
                        }

                    });
                }
            });

        }
    }

    public void hideInputManager() {
        InputMethodManager imm =
                (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the comment field's window token, so the field must already
        // be initialised.
        imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
    }

    /**
     * Cancelling or dismissing leaves the media untouched. Touching outside is disabled so only
     * the buttons close the dialog.
     */
    private void showDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
        builder.setTitle("");
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                API.deleteMediaShow(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(),
                        new CallBack<ResultBase>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                                // The loading progress shown here is dismissed in end().
                                showCancelableLoadingProgress();
                            }

                            @Override
                            public void success(ResultBase resultBase) {
                                Utilities.showShortToast(mContext, R.string.delete_success);
                                // Runs 500 ms after a successful delete. For audio it stops
                                // playback through the bound listener, or else through a STOP
                                // broadcast limited to this app's package. It then tells listeners
                                // in the same package to refresh the media show list and closes
                                // the screen.
                                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaData != null && mediaData.isAudio()) {
                                            if (mMusicListener != null) {
                                                try {
                                                    mMusicListener.stop();
                                                    Log.d("childedu.MediaPlayerActivity", "showDeleteDialog mMusicListener.stop() done");
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                    Log.e("childedu.MediaPlayerActivity", "showDeleteDialog mMusicListener.stop() fail, %s", e.getMessage());
                                                }
                                            } else {
                                                Intent it = new Intent("childedu.action.STOP");
                                                it.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                                                MediaPlayerActivity.this.sendBroadcast(it);
                                            }
                                        }
                                        Intent intent = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
                                        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                                        MediaPlayerActivity.this.sendBroadcast(intent);
                                        MediaPlayerActivity.this.finish();
                                    }
                                }, 500);

                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                Log.e("childedu.MediaPlayerActivity", "deleteMediaShow failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                                Utilities.showShortToast(mContext, e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The operation is recorded in the report map before the report with timeCost is sent.
     */
    private void reportOperate(int functionType, int op, int timeCost, int type) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    private MusicListener mMusicListener;
    AudioManager audioManager;

    int currentIndex;

    public boolean mIsPlaying = false;

    /**
     * Only video is drawn on the surface. Audio never binds the display. Errors from the shared
     * player are logged and swallowed so surface creation continues.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.i("childedu.MediaPlayerActivity", "surfaceCreated");
        if (MediaApplication.getInstance(mContext).getPlayer() != null && mediaData != null
                && !mediaData.isAudio()) {
            try {
                MediaApplication.getInstance(mContext).getPlayer().setDisplay(mSurfaceHolder);
                MediaApplication.getInstance(mContext).getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Log.i("childedu.MediaPlayerActivity", "surfaceChanged");
    }

    /**
     * Detaches the player from the surface being destroyed, but only for video, matching
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("childedu.MediaPlayerActivity", "surfaceDestroyed");
        if (MediaApplication.getInstance(mContext).getPlayer() != null && mediaData != null
                && !mediaData.isAudio()) {
            try {
                MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.v("childedu.MediaPlayerActivity", "mediaPlayer setDisplay(null) error");
            }
        }
    }

    /**
     * Requires mediaData to be non-null. Only is_favorite values 0 and 1 change the icon; any
     * other value leaves it unchanged.
     */
    private void setCollectionTvText() {
        if (mediaData.getIs_favorite() == 0) {
            mCollectionIv.setImageResource(R.drawable.media_no_collection);
        } else if (mediaData.getIs_favorite() == 1) {
            mCollectionIv.setImageResource(R.drawable.media_collection);
        }
    }

    public void showDownloadQueryDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage("该文件已下载好，可在主页“我的/我的下载”中查看。是否重新下载？");
        builder.setTitle("");
        builder.setPositiveButton(R.string.redownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // deleteMediaFile runs here and again inside startDownload.
                DownLoadService.deleteMediaFile(mediaData,
                        "", mIsFromKindergarten);
                startDownload();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        CustomDialog dialog = builder.create();
        // The dialog cannot be cancelled with the back key, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * An empty path does nothing. Any existing local file is deleted first. An existing record for
     * the same URL is reused instead of inserting a duplicate row.
     */
    private void startDownload() {
        final String url = mediaData.getPath();
        if (!Util.isNullOrNil(url)) {
            DownLoadService.deleteMediaFile(mediaData,
                    "", mIsFromKindergarten);
            DownloadTask task = DownloadDBHelper.getDownloadInfoByURL(mContext, url);
            if (task == null) {
                task = insertDataIntoDownload();
                // The task is queued and the toast shown only for a record with a valid id.
                if (task != null && task.getId() != -1) {
                    initDownloadTask(task);
                    Utilities.showLongToast(mContext, "加入下载队列中，请在“我/我的下载/下载中”查看");
                }
            } else {
                // states: 2 downloading, 1 waiting, 4 paused
                if (task.getDownloadState() == 2) {
                    Utilities.showShortToast(mContext, R.string.under_download);
                } else if (task.getDownloadState() == 1) {
                    // Waiting and paused tasks are both reset to waiting and handed to the manager
                    // again. States other than 1, 2 and 4 produce no action and no message.
                    task.setDownloadState(1);
                    initDownloadTask(task);
                    Utilities.showShortToast(mContext, R.string.start_download);
                } else if (task.getDownloadState() == 4) {
                    task.setDownloadState(1);
                    initDownloadTask(task);
                    Utilities.showShortToast(mContext, R.string.start_download);
                }
            }
        }
    }

    private void initDownloadTask(final DownloadTask task) {
        if (task != null) {
            // The task is registered with the manager before it is started.
            DownloadManager.getInstance(mContext).addTask(task);
            DownloadManager.getInstance(mContext).startDownload(task);
        }
    }

    /**
     * Returns null when mediaData is null or MD5 is unavailable. When is_from_media_show is 0,
     * audio gets fileType 1 and video gets 2. When it is 1, the media show directory and fileType
     * 4 are used. Any other value falls back to the audio directory with fileType 1.
     */
    private DownloadTask insertDataIntoDownload() {
        DownloadTask downloadTask = null;
        if (mediaData != null) {
            try {
                String dir = Utils.DOWNLOAD_AUDIO_DIR;
                int fileType = 1;
                if (mediaData.getIs_from_media_show() == 0) {
                    if (mediaData.isAudio()) {
                        dir = Utils.DOWNLOAD_AUDIO_DIR;
                    } else {
                        dir = Utils.DOWNLOAD_VIDEO_DIR;
                    }
                    fileType = mediaData.isAudio() ? 1 : 2;

                } else if (mediaData.getIs_from_media_show() == 1) {
                    dir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
                    fileType = 4;

                }

                downloadTask = new DownloadTask();
                downloadTask.setDownloadUrl(Util.nullAsNil(mediaData.getPath()));
                downloadTask.setDownloadState(1);
                downloadTask.setShowName(Util.nullAsNil(mediaData.getName()));
                downloadTask.setFileDir(dir);

                // The temp file and the final file are both named from the MD5 of the path. The
                // leading "." makes the final name a hidden file on Unix-style file systems.
                downloadTask.setTempName(MD5.getMD5(Util.nullAsNil(mediaData.getPath())) + Utils.tempFileSuffix);
                downloadTask.setFileType(fileType);

                downloadTask.setMediaId(mediaData.getMedia_id());
                downloadTask.setThumbImg(Util.nullAsNil(mediaData.getThumb_img()));

                downloadTask.setFileName("." + MD5.getMD5(Util.nullAsNil(mediaData.getPath())));
                downloadTask.setIsFromMediaShow(mediaData.getIs_from_media_show());

                // The id returned by the insert is stored on the task. Callers treat -1 as a
                // failed insert.
                int id = DownloadDBHelper.addDownloadInfo(mContext, downloadTask);
                downloadTask.setId(id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }

        return downloadTask;
    }

    /**
     * There are two entry paths. From the collection, the media is reloaded from the shared list
     * at key_is_play_pos (default 0). Otherwise the "item" extra updates the UI, and "item_1" is
     * optional.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            if (intent.getBooleanExtra("is_from_collection", false)) {
                mPosition = intent.getIntExtra("key_is_play_pos", 0);
                mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
                mIsFromMediaShow = intent.getBooleanExtra("is_from_media_show", false);

                if (mediaData != null) {
                    setCollectionTvText();
                    // Audio clears the player's display. Video shows the thumbnail and makes the
                    // surface visible until playback renders.
                    if (mediaData.isAudio()) {
                        if (MediaApplication.getInstance(mContext).getPlayer() != null) {
                            try {
                                MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.w("childedu.MediaPlayerActivity", "ex in mediaPlayer.setDisplay, %s", e.getMessage());
                            }
                        }
                    } else {
                        showThumbnail(mediaData.getThumb_img());
                        mSurface.setVisibility(View.VISIBLE);
                    }
                }
                // Set even when no media was found at the position.
                mIsPlaying = true;
                // The info request uses the source-specific API. Media show items also reload gift
                // data.
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(3, false);
                } else {
                    getMediaInfoFromMediaShow(3, false);
                    getGiftData(false);
                }
            } else {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo item = (ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo) intent.getSerializableExtra("item");
                updatePlayUIByMediaData(item);
                mPosition = intent.getIntExtra("key_is_play_pos", 0);
                mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
                setCollectionTvText();

                ResultMediaInfoSingleInMediaShow.MediaShowDetail data = (ResultMediaInfoSingleInMediaShow.MediaShowDetail) intent.getSerializableExtra("item_1");
                if (data != null) {
                    updateRelativeUIByMediaData(data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    final String qr = data.getStringExtra("scan_result");
                    Uri uri = Uri.parse(qr);
                    // A scanned http or https URL is opened as a page. Any other text must carry a
                    // "qr" query parameter, which is uploaded together with this media.
                    if (!Util.isNullOrNil(qr) && (qr.startsWith("http://") || qr.startsWith("https://"))) {
                        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(this,qr);
                    } else {
                        final String uid = uri.getQueryParameter("qr");
                        if (!Util.isNullOrNil(uid)) {
                            if (mediaData != null) {
                                // Type codes 1 audio, 2 video and 4 media show match the fileType
                                // values used for downloads.
                                int type = 1;
                                if (!mIsFromMediaShow) {
                                    type = mediaData.isAudio() ? 1 : 2;
                                } else {
                                    type = 4;
                                }

                                API.uploadScanResult(1, type, mediaData.getMedia_id(), "", uid, new CallBack<ResultBase>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                    }

                                    @Override
                                    public void success(ResultBase t) {
                                        Log.e("childedu.MediaPlayerActivity", "uploadScanResult success %s", uid);
                                        Utilities.showLongToast(MediaPlayerActivity.this, R.string.scanner_success);
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e("childedu.MediaPlayerActivity", "uploadScanResult failure");
                                        Utilities.showLongToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                    }
                                });
                            } else {
                                // Reached when the code has a uid but no media is loaded. A
                                // missing uid shows the media-data error instead.
                                Utilities.showLongToast(this, R.string.scanner_wrong_qrcode);
                            }
                        } else {
                            Utilities.showLongToast(this, R.string.scanner_media_data_error);
                        }
                    }
                }
                break;
            case 1217:
                // Any result code other than 1 opens the forbid/allow dialog.
                if (resultCode != 1) {
                    showForbidOrCanPlayDialog("解除禁止观看此视频", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                            // Confirming asks the server for the opposite of the current flag, so
                            // the same dialog both forbids and re-allows the video.
                            addVideoDislikeData(mediaData, !currentVideoIsForbidPlay);
                        }
                    });
                }
                break;
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK refreshes the gift data. Other results are ignored.
                    getGiftData(true);
                }
                break;
        }
    }

}
