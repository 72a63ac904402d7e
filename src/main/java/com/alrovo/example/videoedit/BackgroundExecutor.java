package com.alrovo.example.videoedit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, after their delay.
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static void execute(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task.mDelay > 0) {
                        TimeUnit.MILLISECONDS.sleep(task.mDelay);
                    }
                    task.execute();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * A piece of work; the id and the serial name it may carry only name it.
     */
    public abstract static class Task {
        private final String mId;
        private final long mDelay;
        private final String mSerial;

        public Task(String id, long delay, String serial) {
            mId = id;
            mDelay = delay;
            mSerial = serial;
        }

        public abstract void execute();
    }
}
