/*
 * Runs Runnables on one background HandlerThread or on the main looper through static helpers. The
 * thread and both Handlers are static, so every caller shares them. Constructing an instance
 * starts a new thread and clears the cached Handlers, and the worker Handler is then built lazily
 * on that newest thread's looper. The worker helpers need an instance to have been constructed
 * first, since thread is set only in init. The worker post helpers return -1 for a null Runnable
 * and 0 once it is posted.
 */
package com.brilemex.child.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.List;

public class MyHandlerThread {

    private static final String TAG = "childedu.MyHandlerThread";
    private static HandlerThread thread = null;
    private static Handler      workerHandler = null;
    private static Handler      mainHandler = null;

    //构造函数里初始化对象
    private void init() {
    	// Clearing the cached Handlers makes the next getWorkerHandler bind to the new thread
    	// instead of the previous thread's looper.
    	mainHandler = null;
    	workerHandler = null;
        thread = new HandlerThread("MyHandlerThread", Process.THREAD_PRIORITY_DEFAULT);
    	thread.start();
    }

    public MyHandlerThread(){       
    	init();
    }
    
    //获取正在运行的Looper
    public Looper getLooper() {
        return thread.getLooper();
    }
    
    public static Handler getWorkerHandler() {
    	if (workerHandler == null) {
    		// thread.getLooper() blocks until the started thread has prepared its looper.
    		workerHandler = new Handler(thread.getLooper());
    	}
    	return workerHandler;
    }
    
    private static Handler getMainHandler() {
    	if (mainHandler == null) {
    		mainHandler = new Handler(Looper.getMainLooper());
    	}
    	return mainHandler;
    }
    
    //Runnable 会被放到工作线程中执行
    public static int postToWorker(Runnable r){
        if (r == null){
            return -1;
        }
        getWorkerHandler().post(r);
        return 0;
    }
    
    public static int postToWorkerDelayed(Runnable r, long delayMillis) {
    	if (r == null) {
    		return -1;
    	}
    	getWorkerHandler().postDelayed(r, delayMillis);
    	return 0;
    }
    
    public static boolean isMainThread() {
    	// Compares thread ids, so the result is true only on the thread that owns the main looper.
    	return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }
    
    public boolean isThisHandlerThread() {
    	return Thread.currentThread().getId() == thread.getId();
    }
    
    public static void postToMainThread(Runnable run) {
    	if (run != null) {
    		getMainHandler().post(run);
    	}
    }
    public static void postToMainThreadDelayed(Runnable run, long delayed) {
    	if (run != null) {
    		getMainHandler().postDelayed(run, delayed);
    	}
    }
    
    public static void removeMainThreadCallbacks(List<Runnable> callbackList) {
    	if (callbackList != null) {
    		for (int i = 0; i < callbackList.size(); ++i) {
    			getMainHandler().removeCallbacks(callbackList.get(i));
    		}
    	}
    }
    
    public static void removeWorkerThreadCallbacks(Runnable runnable) {
    	if (runnable != null) {
    		getWorkerHandler().removeCallbacks(runnable);
    	}
    }

    /**
     * 工作线程任务回调接口
     */
    public interface IWaitWorkThread {

        /**
         * 在工作线程中执行的任务
         */
        public boolean doInBackground();

        /**
         * 工作线程完成后要进行的ui操作
         */
        public boolean onPostExecute();
    }

}
