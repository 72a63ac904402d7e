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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local copies of the media that the app plays. Started with "downloadUrl" (the audio that a
 * list plays), the service fetches that file into the audio download directory, under the name
 * that the players' download tasks give it, unless it is there already. The static methods find
 * and delete the local copy of a media: the players name it "." and the MD5 of its path, or the
 * MD5 alone, in the directory of its kind (audio, video, or a show).
 */
public class DownLoadService extends Service {

    private static final String TAG = "childedu.DownLoadService";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        final DownloadTask task = Util.isNullOrNil(url) ? null : newTask(url);
        if (task == null || checkFileExist(task)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "caching %s", task.getDownloadUrl());
                task.run();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    private static DownloadTask newTask(String url) {
        DownloadTask task = new DownloadTask();
        task.setDownloadUrl(url);
        task.setShowName("");
        task.setFileDir(Utils.DOWNLOAD_AUDIO_DIR);
        task.setFileType(1);
        task.setTempName(MD5.getMD5(url) + Utils.tempFileSuffix);
        task.setFileName("." + MD5.getMD5(url));
        return task;
    }

    /** whether the finished file of the task is there */
    public static boolean checkFileExist(DownloadTask task) {
        return task != null && new File(task.getFileDir(), task.getFileName()).exists();
    }

    /**
     * Whether the media has a local copy. name is the file's name, or "" for the names that the
     * players give it; the kindergarten edition downloads into the same directories.
     */
    public static boolean checkFileExist(ResultSchoolMediaInfo.Data data, String name, boolean isFromKindergarten) {
        for (File file : files(data, name)) {
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /** deletes the local copy of the media and its unfinished download */
    public static void deleteMediaFile(ResultSchoolMediaInfo.Data data, String name, boolean isFromKindergarten) {
        File[] files = files(data, name);
        for (File file : files) {
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "cannot delete %s", file.getPath());
            }
        }
        if (files.length > 0) {
            new File(files[0].getParentFile(), MD5.getMD5(data.getPath()) + Utils.tempFileSuffix).delete();
        }
    }

    private static File[] files(ResultSchoolMediaInfo.Data data, String name) {
        if (data == null || Util.isNullOrNil(data.getPath())) {
            return new File[0];
        }
        String dir = data.getIs_from_media_show() == 1 ? Utils.DOWNLOAD_MEDIA_SHOW_DIR
                : data.isAudio() ? Utils.DOWNLOAD_AUDIO_DIR : Utils.DOWNLOAD_VIDEO_DIR;
        String md5 = MD5.getMD5(data.getPath());
        if (!Util.isNullOrNil(name)) {
            return new File[]{new File(dir, name)};
        }
        return new File[]{new File(dir, "." + md5), new File(dir, md5)};
    }
}
