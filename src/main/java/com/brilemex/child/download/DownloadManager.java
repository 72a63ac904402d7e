/*
 * Runs downloads one at a time on a single-thread executor and reports each step. startDownload
 * marks a task as waiting, saves that to its download row and broadcasts the start. The queued job
 * then runs the task, saves its final state, drops it from the task list and broadcasts either the
 * finish or the error. addTask fills the task list; startDownload does not add to it.
 * pauseDownload and clear stop tasks through DownloadTask.stop.
 */
package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultDownloadMediaInfo;
import com.brilemex.child.mediaplayer.Constant;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.ACache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：任务一个接一个在后台线程下载，状态写回下载记录，结束时广播
 * ACTION_DOWNLOAD_FINISH（"item" 为任务）或 ACTION_NETWORK_ERROR。
 * 下载完的媒体记入 ACache 的 "cache_media_download_list"（"我的下载"按它列出下载目录中的文件）。
 */
public class DownloadManager {

    private static final String TAG = "childedu.DownloadManager";

    private static DownloadManager mInstance;

    private final Context mContext;
    private final List<DownloadTask> mTaskList = new ArrayList<DownloadTask>();
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        // The application context is kept, and the given context is used only when that is null,
        // since this singleton lives in a static field for the life of the process.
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
            // Tasks match by reference or by the same saved id. Unsaved tasks (id -1) match only
            // by reference, so two unsaved copies of one download can both be queued.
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
        // The single-thread executor runs jobs in the order they were submitted, so a second task
        // waits until the first run() returns.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A task paused while still waiting is skipped here. This state check is needed
                // because run() clears the stop flag when it starts.
                if (task.getDownloadState() == 4) {
                    return;
                }
                task.run();
                updateDownloadInfo(task);
                synchronized (DownloadManager.this) {
                    mTaskList.remove(task);
                }
                if (task.getDownloadState() == 3) {
                    addToDownloadList(task);
                    sendDownloadBroadcast(Constant.ACTION_DOWNLOAD_FINISH, task);
                } else {
                    // This branch also covers a pause during the download, because run() sets
                    // state 4 when it is stopped.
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
        // shutdownNow drops the jobs still waiting and interrupts the running one. A fresh
        // executor is created so that later startDownload calls still work.
        mExecutor.shutdownNow();
        mExecutor = Executors.newSingleThreadExecutor();
        Log.i(TAG, "clear");
    }

    /**
     * 把下载完的媒体放到已下载列表的最前面（同一个文件只留一条）：文件名即 path_md5，类型 1 为音频。
     */
    private void addToDownloadList(DownloadTask task) {
        ACache cache = ApplicationHolder.getInstance().getACache();
        ResultDownloadMediaInfo list = (ResultDownloadMediaInfo) cache.getAsObject("cache_media_download_list");
        List<ResultDownloadMediaInfo.Data> items = new ArrayList<ResultDownloadMediaInfo.Data>();
        for (int i = 0; list != null && list.getData() != null && i < list.getData().size(); i++) {
            // Example: the list A, B, C, where B's path_md5 equals this file name, becomes new
            // item, A, C.
            if (!task.getFileName().equals(list.getData().get(i).getPath_md5())) {
                items.add(list.getData().get(i));
            }
        }
        ResultDownloadMediaInfo.Data item = new ResultDownloadMediaInfo.Data();
        item.setMedia_id(task.getMediaId());
        item.setName(task.getShowName());
        item.setIs_audio(task.getFileType() == 1 ? 1 : 0);
        item.setThumb_img(task.getThumbImg());
        item.setPath_md5(task.getFileName());
        items.add(0, item);
        list = new ResultDownloadMediaInfo();
        list.setData(items);
        cache.put("cache_media_download_list", list);
    }

    private void sendDownloadBroadcast(String action, DownloadTask task) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app; the task travels in the extra as a
        // Serializable.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("item", task);
        mContext.sendBroadcast(intent);
    }
}
