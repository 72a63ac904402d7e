/*
 * Holds one download row and downloads it when run. run() fetches downloadUrl into
 * fileDir/tempName, resuming from the bytes already there when the server answers with a partial
 * response, and then renames the finished file to fileName. The only control from outside is
 * stop(), which sets a volatile flag that run() checks between buffers. The outcome is left in
 * downloadState for the caller to read after run() returns. The class is Serializable so it can
 * travel in broadcast extras; the transient stop flag is not carried.
 */
package com.brilemex.child.download;

import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个下载任务：下载记录的各项，run() 把 downloadUrl 下载到 fileDir/tempName，完成后改名为 fileName。
 * 下载状态 downloadState：1 等待，2 下载中，3 已完成，4 暂停或失败。
 * 已下载了一部分的临时文件从断点续传（服务器支持 Range 时）。
 */
public class DownloadTask implements Serializable, Runnable {

    private static final String TAG = "childedu.DownloadTask";

    private static final long serialVersionUID = 1L;

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Stays -1 until the row is saved; DownloadManager skips database updates while it has that
     * value.
     */
    private int id = -1;
    private String downloadUrl;
    private int downloadState;
    private String showName;
    private String fileDir;
    private String tempName;
    private String fileName;
    /** 1 音频，2 视频，3 文档，4 宝宝秀 */
    private int fileType;
    private int mediaId;
    private String thumbImg;
    private int isFromMediaShow;

    /**
     * Written by stop() on another thread and read inside the copy loop, which is why it is
     * volatile.
     */
    private transient volatile boolean mStopped;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public int getIsFromMediaShow() {
        return isFromMediaShow;
    }

    public void setIsFromMediaShow(int isFromMediaShow) {
        this.isFromMediaShow = isFromMediaShow;
    }

    /**
     * 让正在进行的 run() 停下，任务状态为暂停（4）。
     */
    void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        // Because the flag is cleared here, a stop() made before run() starts has no effect on
        // this run.
        mStopped = false;
        downloadState = 2;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = new File(fileDir);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + fileDir);
            }
            File temp = new File(dir, tempName);
            // Example: a 1,048,576-byte temp file sends "Range: bytes=1048576-", so only the rest
            // of the file is fetched.
            long done = temp.exists() ? temp.length() : 0;

            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // Any other status code goes to the catch with state 4 and leaves the temp file as it
            // was.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code);
            }
            // 服务器不支持续传时从头下载
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            in = conn.getInputStream();
            // With a 200 reply, append is false, so the old partial file is truncated and written
            // again from the start.
            out = new FileOutputStream(temp, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The check comes after a read but before the write, so the file only ever holds
                // fully written buffers. The temp file is kept for a later resume.
                if (mStopped) {
                    downloadState = 4;
                    Log.i(TAG, "stopped %s", showName);
                    return;
                }
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            File target = new File(dir, fileName);
            // The old target is removed first because File.renameTo may fail when the destination
            // already exists.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename to " + fileName);
            }
            downloadState = 3;
            Log.i(TAG, "finished %s", showName);
        } catch (Exception e) {
            // Every failure, from creating the directory to the rename, ends here; the partial
            // temp file is left for the next attempt.
            downloadState = 4;
            Log.e(TAG, "download %s fail, %s", showName, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close fail, %s", e.getMessage());
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
