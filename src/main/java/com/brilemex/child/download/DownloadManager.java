package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.mediaplayer.Constant;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：任务一个接一个在后台线程下载，状态写回下载记录，结束时广播
 * ACTION_DOWNLOAD_FINISH（"item" 为任务）或 ACTION_NETWORK_ERROR。
 */
public class DownloadManager {

    private static final String TAG = "childedu.DownloadManager";

    private static DownloadManager mInstance;

    private final Context mContext;
    private final List<DownloadTask> mTaskList = new ArrayList<DownloadTask>();
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }
        return mInstance;
    }

    public List<DownloadTask> getmTaskList() {
        return mTaskList;
    }

    /**
     * 加入队列；同一条下载记录（id）只加一次。
     */
    public synchronized void addTask(DownloadTask task) {
        for (DownloadTask t : mTaskList) {
            if (t == task || (t.getId() != -1 && t.getId() == task.getId())) {
                return;
            }
        }
        mTaskList.add(task);
    }

    public void startDownload(final DownloadTask task) {
        task.setDownloadState(1);
        updateDownloadInfo(task);
        sendDownloadBroadcast(Constant.ACTION_DOWNLOAD_START, task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.getDownloadState() == 4) {
                    return;
                }
                task.run();
                updateDownloadInfo(task);
                synchronized (DownloadManager.this) {
                    mTaskList.remove(task);
                }
                if (task.getDownloadState() == 3) {
                    sendDownloadBroadcast(Constant.ACTION_DOWNLOAD_FINISH, task);
                } else {
                    sendDownloadBroadcast(Constant.ACTION_DOWNLOAD_NETWORK_ERROR, task);
                }
            }
        });
    }

    public void pauseDownload(DownloadTask task) {
        task.setDownloadState(4);
        task.stop();
    }

    public void updateDownloadInfo(DownloadTask task) {
        if (task.getId() != -1) {
            DownloadDBHelper.updateDownloadInfo(mContext, task);
        }
    }

    /**
     * 停止所有下载，清空队列。
     */
    public synchronized void clear() {
        for (DownloadTask task : mTaskList) {
            task.stop();
        }
        mTaskList.clear();
        mExecutor.shutdownNow();
        mExecutor = Executors.newSingleThreadExecutor();
        Log.i(TAG, "clear");
    }

    private void sendDownloadBroadcast(String action, DownloadTask task) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("item", task);
        mContext.sendBroadcast(intent);
    }
}
