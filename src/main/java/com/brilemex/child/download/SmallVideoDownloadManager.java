/*
 * Downloads a video from an address into the video tape directory, using a new thread for each
 * call. It writes to a temp file and renames that file when the download completes. Progress and
 * outcome go out as app-scoped broadcasts built by send. A single volatile flag is shared by every
 * thread started here: startDownload sets it to true, and setmStartFlag(false) makes each running
 * copy loop delete its temp file and quit without a broadcast.
 */
package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.audio.Utils;

import org.apache.android.media.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 小视频的保存：把视频下载到录像目录，文件名由地址而来。下载时发出
 * "childedu.action.ACTION_DOWNLOAD_START"、"...UPDATE"（"count" 为已完成的比例 0..1）和
 * "...FINISH"，失败时 "childedu.action.ACTION_NETWORK_ERROR"；"item" 说明是否用户点了保存。
 */
public class SmallVideoDownloadManager {

    private static final String TAG = "childedu.SmallVideoDownloadManager";

    private static SmallVideoDownloadManager sInstance;

    private final Context mContext;
    /** False stops a download in progress (the screen is gone). */
    private volatile boolean mStartFlag = false;

    private SmallVideoDownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmallVideoDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmallVideoDownloadManager(context);
        }
        return sInstance;
    }

    public void setmStartFlag(boolean startFlag) {
        mStartFlag = startFlag;
    }

    /**
     * Where the video of the address is kept.
     */
    public String getFilePath(String url) {
        if (url == null) {
            return null;
        }
        String name;
        try {
            // The file name is MD5.getMD5 of the address, or the string's hash code if that
            // throws, so a given address always maps to the same file.
            name = MD5.getMD5(url);
        } catch (java.security.NoSuchAlgorithmException e) {
            name = String.valueOf(url.hashCode());
        }
        // The extension is taken only when the last dot comes after the last slash. …/clip.mp4
        // keeps .mp4, while …/v.1/clip has its only dot in a directory name and gets .mp4.
        String suffix = url.lastIndexOf('.') > url.lastIndexOf('/') ? url.substring(url.lastIndexOf('.')) : ".mp4";
        return new File(Utils.DOWNLOAD_VIDEO_TAPE_DIR, name + suffix).getAbsolutePath();
    }

    private void send(String action, boolean isClickSave, float count) {
        Intent intent = new Intent(action);
        intent.putExtra("item", isClickSave);
        intent.putExtra("count", count);
        // The package name comes from the app holder, which limits delivery to this app.
        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        mContext.sendBroadcast(intent);
    }

    public void startDownload(final String url, final boolean isClickSave) {
        // Set before the thread starts, so a false left by an earlier setmStartFlag call does not
        // stop this download at once.
        mStartFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(getFilePath(url));
                File temp = new File(target.getAbsolutePath() + Utils.tempFileSuffix);
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    target.getParentFile().mkdirs();
                    send("childedu.action.ACTION_DOWNLOAD_START", isClickSave, 0);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // getContentLength is -1 when the server gives no length, and in that case no
                    // update broadcasts are sent.
                    int length = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (!mStartFlag) {
                            out.close();
                            in.close();
                            // A cancelled download leaves no partial file and sends no broadcast,
                            // because return skips both the rename and the catch.
                            temp.delete();
                            return;
                        }
                        out.write(buffer, 0, len);
                        done += len;
                        if (length > 0) {
                            // Example: 250,000 of 1,000,000 bytes gives a count of 0.25. One
                            // update is sent per buffer read.
                            send("childedu.action.ACTION_DOWNLOAD_UPDATE", isClickSave, done / (float) length);
                        }
                    }
                    out.close();
                    in.close();
                    if (!temp.renameTo(target)) {
                        // A failed rename goes to the catch and is reported the same way as a
                        // network error.
                        throw new java.io.IOException("cannot rename " + temp);
                    }
                    send("childedu.action.ACTION_DOWNLOAD_FINISH", isClickSave, 1);
                } catch (Exception e) {
                    Log.e(TAG, "download %s fail, %s", url, e.getMessage());
                    // Every failure, from opening the connection to the rename, produces this
                    // error broadcast with a count of 0.
                    send("childedu.action.ACTION_NETWORK_ERROR", isClickSave, 0);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
