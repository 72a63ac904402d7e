/*
 * Runs on its own thread: it opens the video, takes pictures at evenly spaced times, scales and
 * saves each one, and posts each file and its time to the handler one by one. stopExtract, called
 * from another thread, ends the loop before the next picture, but the picture in progress still
 * finishes. The retriever is released however the loop ends.
 */
package com.alrovo.example.videoedit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Takes count pictures evenly from start to end of a video, scaled to width x height, saves each
 * into the folder and hands it to the handler (what 0, obj a VideoEditInfo) as it is ready.
 */
public class ExtractFrameWorkThread extends Thread {

    public static final int MSG_SAVE_SUCCESS = 0;

    private final int mWidth;
    private final int mHeight;
    private final Handler mHandler;
    private final String mVideoPath;
    private final String mOutDir;
    private final long mStart;
    private final long mEnd;
    private final int mCount;
    private volatile boolean mStop = false;

    public ExtractFrameWorkThread(int width, int height, Handler handler, String videoPath, String outDir,
                                  long start, long end, int count) {
        mWidth = width;
        mHeight = height;
        mHandler = handler;
        mVideoPath = videoPath;
        mOutDir = outDir;
        mStart = start;
        mEnd = end;
        mCount = count;
    }

    public void stopExtract() {
        mStop = true;
    }

    @Override
    public void run() {
        ExtractVideoInfoUtil util;
        try {
            // If the video cannot be opened, the thread ends without sending any message.
            util = new ExtractVideoInfoUtil(mVideoPath);
        } catch (RuntimeException e) {
            return;
        }
        try {
            // The span is split into count equal steps. For example, start 0, end 10000 and count
            // 10 give a step of 1000 and times 0, 1000 … 9000, so end itself is never taken. A
            // count of 0 takes nothing.
            long step = mCount > 0 ? (mEnd - mStart) / mCount : 0;
            for (int i = 0; i < mCount && !mStop; i++) {
                long time = mStart + i * step;
                Bitmap frame = util.extractFrame(time);
                if (frame == null) {
                    // A time with no picture is skipped, so fewer than count messages may arrive.
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
                try {
                    VideoEditInfo info = new VideoEditInfo();
                    info.path = PictureUtils.saveImageToSD(scaled, mOutDir, "thumb_" + time + ".jpg");
                    info.time = time;
                    Message msg = mHandler.obtainMessage(MSG_SAVE_SUCCESS, info);
                    mHandler.sendMessage(msg);
                } catch (java.io.IOException e) {
                    // picture not saved, the strip keeps a gap
                } finally {
                    // createScaledBitmap can return the same bitmap when the size already matches,
                    // so scaled is recycled only when it is a separate object; frame is recycled
                    // once either way.
                    if (scaled != frame) {
                        scaled.recycle();
                    }
                    frame.recycle();
                }
            }
        } finally {
            util.release();
        }
    }
}
