package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;

import org.apache.android.media.MediaDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：任务一个接一个地在后台下载，状态写进下载记录；下载完成时发出
 * "childedu.action.ACTION_DOWNLOAD_FINISH"，失败时发出 "childedu.action.ACTION_NETWORK_ERROR"，
 * 任务放在 "item" 中。
 */
public class DownloadManager {

    private static final String TAG = "childedu.DownloadManager";

    private static DownloadManager sInstance;

    private final Context mContext;
    private final List<DownloadTask> mTaskList = new ArrayList<DownloadTask>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public List<DownloadTask> getmTaskList() {
        return mTaskList;
    }

    /**
     * Queues the task once; a task of the same address replaces the one queued before.
     */
    public synchronized void addTask(DownloadTask task) {
        for (int i = 0; i < mTaskList.size(); i++) {
            DownloadTask t = mTaskList.get(i);
            if (t.getDownloadUrl() != null && t.getDownloadUrl().equals(task.getDownloadUrl())) {
                mTaskList.set(i, task);
                return;
            }
        }
        mTaskList.add(task);
    }

    public void startDownload(final DownloadTask task) {
        task.setDownloadState(1);
        updateDownloadInfo(task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.getDownloadState() == 4) {
                    return;
                }
                MediaDownloadManager.getInstance().getDownloadingMap()
                        .put(task.getMediaId(), new File(task.getFileDir(), task.getTempName()).getAbsolutePath());
                updateDownloadInfo(task);
                task.run();
                MediaDownloadManager.getInstance().getDownloadingMap().remove(task.getMediaId());
                updateDownloadInfo(task);
                String action = task.getDownloadState() == 3
                        ? "childedu.action.ACTION_DOWNLOAD_FINISH" : "childedu.action.ACTION_NETWORK_ERROR";
                Log.i(TAG, "%s %s", action, task.getShowName());
                synchronized (DownloadManager.this) {
                    if (task.getDownloadState() == 3) {
                        mTaskList.remove(task);
                    }
                }
                Intent intent = new Intent(action);
                intent.putExtra("item", task);
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                mContext.sendBroadcast(intent);
            }
        });
    }

    public void updateDownloadInfo(DownloadTask task) {
        if (task.getId() != -1) {
            DownloadDBHelper.updateDownloadInfo(mContext, task);
        }
    }

    /**
     * Stops the task; what was downloaded stays for the next start.
     */
    public void pauseDownload(DownloadTask task) {
        task.stop();
        task.setDownloadState(4);
        updateDownloadInfo(task);
    }

    public synchronized void clear() {
        for (DownloadTask task : mTaskList) {
            task.stop();
        }
        mTaskList.clear();
    }
}
