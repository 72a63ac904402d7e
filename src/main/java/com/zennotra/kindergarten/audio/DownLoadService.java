package com.zennotra.kindergarten.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.apache.android.media.MD5;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the media that is played: started with a "downloadUrl", it downloads that file into the
 * audio folder in the background. Its static checks say whether a media (or a download task) is
 * on the phone, in the folder of its kind under "." plus the MD5 of its address.
 */
public class DownLoadService extends Service {

    private static final String TAG = "childedu.DownLoadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent != null ? intent.getStringExtra("downloadUrl") : null;
        if (Util.isNullOrNil(url) || new File(Utils.DOWNLOAD_AUDIO_DIR, "." + md5(url)).exists()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final int id = startId;
        final DownloadTask task = new DownloadTask();
        task.setDownloadUrl(url);
        task.setFileDir(Utils.DOWNLOAD_AUDIO_DIR);
        task.setTempName(md5(url) + Utils.tempFileSuffix);
        task.setFileName("." + md5(url));
        task.setShowName(url);
        task.setFileType(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
                Log.i(TAG, "cache %s state %s", url, task.getDownloadState());
                stopSelf(id);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** The name that the player gives the media's file: the MD5 of its address. */
    private static String md5(String text) {
        try {
            return MD5.getMD5(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File mediaFile(ResultSchoolMediaInfo.Data data) {
        String dir;
        if (data.getIs_from_media_show() == 1) {
            dir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
        } else if (data.getIs_from_media_show() == 0 && !data.isAudio()) {
            dir = Utils.DOWNLOAD_VIDEO_DIR;
        } else {
            dir = Utils.DOWNLOAD_AUDIO_DIR;
        }
        return new File(dir, "." + md5(Util.nullAsNil(data.getPath())));
    }

    /**
     * Whether the media is on the phone. The folder and the app are told by the media itself.
     */
    public static boolean checkFileExist(ResultSchoolMediaInfo.Data data, String dir, boolean isFromKindergarten) {
        return data != null && !Util.isNullOrNil(data.getPath()) && mediaFile(data).exists();
    }

    public static boolean checkFileExist(DownloadTask task) {
        return task != null && task.getFileDir() != null && task.getFileName() != null
                && new File(task.getFileDir(), task.getFileName()).exists();
    }

    /**
     * Removes the media's file and what was downloaded of it.
     */
    public static void deleteMediaFile(ResultSchoolMediaInfo.Data data, String dir, boolean isFromKindergarten) {
        if (data == null || Util.isNullOrNil(data.getPath())) {
            return;
        }
        File file = mediaFile(data);
        File temp = new File(file.getParentFile(), md5(data.getPath()) + Utils.tempFileSuffix);
        boolean deleted = file.delete() | temp.delete();
        Log.i(TAG, "deleteMediaFile %s %s", data.getMedia_id(), deleted);
    }
}
