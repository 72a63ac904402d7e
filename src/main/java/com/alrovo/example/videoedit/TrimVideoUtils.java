/*
 * Opens the source with MediaExtractor, selects its video and audio tracks and adds each to an MP4
 * MediaMuxer. It then copies samples in extractor order from the seek point until the first sample
 * past endMs, with times rebased to the first sample written. The listener gets getResult on
 * success, or onError when the folder cannot be made or the source has nothing to cut. Other
 * failures are thrown to the caller after both objects are released.
 */
package com.alrovo.example.videoedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Cuts the part from startMs to endMs out of an MP4 video into a new file in the folder given,
 * copying the samples of each track as they are (no re-encoding); the video starts at the key
 * frame before startMs.
 */
public class TrimVideoUtils {

    private static final int BUFFER_SIZE = 1024 * 1024;

    public static void startTrim(File src, String dstDir, long startMs, long endMs, OnTrimVideoListener listener)
            throws Exception {
        File dir = new File(dstDir);
        if (!dir.exists() && !dir.mkdirs()) {
            listener.onError("无法创建目录");
            return;
        }
        // The name uses the current time in ms, so repeated trims go to separate files.
        File dst = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src.getAbsolutePath());
            muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each selected extractor track to the index the muxer gave it; samples whose
            // track is not in the map are not written.
            Map<Integer, Integer> tracks = new HashMap<Integer, Integer>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks.put(i, muxer.addTrack(format));
                }
            }
            if (tracks.isEmpty()) {
                listener.onError("视频没有可剪切的内容");
                return;
            }
            muxer.start();
            // Times here are in µs: startMs 5000 seeks to 5000000, landing on the key frame at or
            // before it so the video can be decoded from its first sample.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstTime = -1;
            while (true) {
                info.offset = 0;
                // A negative size means the selected tracks have no more samples; each sample must
                // fit in the 1 MiB buffer.
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // The loop stops at the first sample of any track that lies past the end, which
                // ends the copying for all tracks.
                if (time > endMs * 1000) {
                    break;
                }
                if (firstTime < 0) {
                    firstTime = time;
                }
                // For example, if the first sample is at 4000000 µs, a sample at 4500000 is
                // written at 500000.
                info.presentationTimeUs = time - firstTime;
                // The extractor's sync flag is turned into the muxer's key frame flag; any other
                // flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                Integer track = tracks.get(extractor.getSampleTrackIndex());
                if (track != null) {
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            // The Uri is parsed from a plain file path, so it carries no scheme.
            listener.getResult(Uri.parse(dst.getAbsolutePath()));
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
