/*
 * Records microphone audio through one of two IHVoiceRecorder implementations picked by
 * createVoiceRecorder: a MediaRecorder writing AAC, or an AudioRecord whose samples a background
 * thread writes into a WAV file. Callers go initRecorder, startRecord, stopRecord; stopRecord
 * releases the recorder, so another recording needs initRecorder again. While recording,
 * getCurrentVolumeFB converts the latest peak amplitude with toDecibel. mergeVoice appends a
 * finished recording to another with appendFile; the WAV variant skips the appended header and
 * rewrites the base header built by wavHeader.
 */
package com.zennotra.kindergarten.audio.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 录音。类型 1：MediaRecorder 录成 AAC（ADTS 帧，可直接首尾相接合并）；
 * 类型 2：AudioRecord 录成 16 位单声道 PCM 的 WAV 文件。
 */
public class HVoiceRecordHelper {

    private static final String TAG = "childedu.HVoiceRecordHelper";

    public static final int TYPE_MEDIA_RECORDER = 1;
    public static final int TYPE_WAV = 2;

    public interface IHVoiceRecorder {

        void initRecorder(String path, int sampleRate) throws IOException;

        void startRecord();

        void stopRecord();

        boolean isRecording();

        /** 当前音量（分贝，0 到约 90） */
        double getCurrentVolumeFB();

        /** 把 appendPath 的录音接到 basePath 的录音后面，结果在 basePath */
        void mergeVoice(String basePath, String appendPath) throws IOException;
    }

    /**
     * Any type other than TYPE_WAV, including unknown values, yields the AAC recorder.
     */
    public static IHVoiceRecorder createVoiceRecorder(int type) {
        if (type == TYPE_WAV) {
            return new WavRecorder();
        }
        return new AacRecorder();
    }

    /**
     * 20·log10 of a 16-bit peak: 1 gives 0, 10 gives 20, 32767 gives about 90.3; zero or negative
     * amplitudes give 0 instead of negative infinity.
     */
    static double toDecibel(int amplitude) {
        return amplitude <= 0 ? 0 : 20 * Math.log10(amplitude);
    }

    /**
     * basePath is opened in append mode, so its bytes stay and appendPath's bytes, minus the first
     * skip bytes, follow them; both streams are closed even when copying throws.
     */
    static void appendFile(String basePath, String appendPath, long skip) throws IOException {
        InputStream in = new FileInputStream(appendPath);
        OutputStream out = new java.io.FileOutputStream(basePath, true);
        try {
            long skipped = 0;
            // InputStream.skip may skip fewer bytes than asked, so it repeats until skip is
            // reached; a return of 0 or less, e.g. a file shorter than skip, ends the loop instead
            // of spinning.
            while (skipped < skip) {
                long n = in.skip(skip - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static class AacRecorder implements IHVoiceRecorder {

        private MediaRecorder mRecorder;
        private boolean mIsRecording;

        @Override
        public void initRecorder(String path, int sampleRate) {
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // settings, with the output file set before prepare in startRecord.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(sampleRate);
            mRecorder.setAudioChannels(1);
            mRecorder.setOutputFile(path);
        }

        @Override
        public void startRecord() {
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            mRecorder.start();
            mIsRecording = true;
            Log.i(TAG, "aac record start");
        }

        @Override
        public void stopRecord() {
            if (mRecorder == null) {
                return;
            }
            // MediaRecorder.stop throws a RuntimeException when no audio was captured, e.g. right
            // after start; it is logged, and finally still releases and nulls the recorder so a
            // later stopRecord returns at once.
            try {
                if (mIsRecording) {
                    mRecorder.stop();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "stop fail, %s", e.getMessage());
            } finally {
                mIsRecording = false;
                mRecorder.release();
                mRecorder = null;
            }
        }

        @Override
        public boolean isRecording() {
            return mIsRecording;
        }

        @Override
        public double getCurrentVolumeFB() {
            if (mRecorder == null || !mIsRecording) {
                return 0;
            }
            // getMaxAmplitude reports the peak since its previous call, so each poll measures the
            // interval since the last one.
            return toDecibel(mRecorder.getMaxAmplitude());
        }

        @Override
        public void mergeVoice(String basePath, String appendPath) throws IOException {
            appendFile(basePath, appendPath, 0);
        }
    }

    private static class WavRecorder implements IHVoiceRecorder {

        /**
         * Length of the header wavHeader builds; mergeVoice skips this many bytes of the appended
         * file and counts everything after it in the base file as sample data.
         */
        private static final int HEADER_SIZE = 44;

        private AudioRecord mAudioRecord;
        private String mPath;
        private int mSampleRate;
        private int mBufferSize;
        /**
         * Shared with the writer thread: startRecord and stopRecord set mIsRecording, writeWav
         * loops on it and publishes each buffer's peak through mLastAmplitude.
         */
        private volatile boolean mIsRecording;
        private volatile int mLastAmplitude;
        private Thread mThread;

        @Override
        public void initRecorder(String path, int sampleRate) {
            mPath = path;
            mSampleRate = sampleRate;
            // Fallback when getMinBufferSize reports an error: a tenth of a second of 16-bit mono,
            // e.g. 16000 Hz gives 3200 bytes.
            mBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (mBufferSize <= 0) {
                mBufferSize = sampleRate * 2 / 10;
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        }

        @Override
        public void startRecord() {
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new RuntimeException("AudioRecord not initialized");
            }
            mAudioRecord.startRecording();
            mIsRecording = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeWav();
                }
            }, "HVoiceRecord");
            mThread.start();
            Log.i(TAG, "wav record start");
        }

        /**
         * Runs on the HVoiceRecord thread: truncates the file, writes a header with length 0,
         * appends each PCM buffer read, and once stopRecord clears mIsRecording seeks back and
         * writes the header with the real data length.
         */
        private void writeWav() {
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(mPath, "rw");
                file.setLength(0);
                file.write(wavHeader(mSampleRate, 0));
                byte[] buffer = new byte[mBufferSize];
                long dataLength = 0;
                while (mIsRecording) {
                    int len = mAudioRecord.read(buffer, 0, buffer.length);
                    if (len <= 0) {
                        continue;
                    }
                    file.write(buffer, 0, len);
                    dataLength += len;
                    int max = 0;
                    for (int i = 0; i + 1 < len; i += 2) {
                        // Little-endian 16-bit sample; the shift sign-extends the high byte and
                        // the short cast keeps the sign, so bytes 0x10, 0xFF give -240 and a peak
                        // of 240.
                        int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        if (sample > max) {
                            max = sample;
                        }
                    }
                    mLastAmplitude = max;
                }
                file.seek(0);
                file.write(wavHeader(mSampleRate, dataLength));
            } catch (IOException e) {
                Log.e(TAG, "write wav fail, %s", e.getMessage());
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close wav fail, %s", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void stopRecord() {
            if (mAudioRecord == null) {
                return;
            }
            // Clearing the flag first lets writeWav leave its loop and write the final header;
            // join waits up to 2 s for that before the AudioRecord is stopped and released.
            mIsRecording = false;
            try {
                if (mThread != null) {
                    mThread.join(2000);
                }
                mAudioRecord.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop fail, %s", e.getMessage());
            } finally {
                mAudioRecord.release();
                mAudioRecord = null;
                mThread = null;
            }
        }

        @Override
        public boolean isRecording() {
            return mIsRecording;
        }

        @Override
        public double getCurrentVolumeFB() {
            return mIsRecording ? toDecibel(mLastAmplitude) : 0;
        }

        @Override
        public void mergeVoice(String basePath, String appendPath) throws IOException {
            appendFile(basePath, appendPath, HEADER_SIZE);
            // E.g. a base of 44 + 32000 bytes plus an append of 44 + 16000 leaves 48044 bytes, so
            // the header is rewritten for 48000 data bytes at this recorder's sample rate.
            long dataLength = new File(basePath).length() - HEADER_SIZE;
            RandomAccessFile file = new RandomAccessFile(basePath, "rw");
            try {
                file.seek(0);
                file.write(wavHeader(mSampleRate, dataLength));
            } finally {
                file.close();
            }
        }
    }

    /**
     * 16 位单声道 PCM 的 WAV 头（44 字节）。
     */
    static byte[] wavHeader(int sampleRate, long dataLength) {
        // Mono 16-bit means 2 bytes per sample: 16000 Hz gives a byte rate of 32000, and the RIFF
        // size is the data length plus the 36 header bytes after that field.
        int byteRate = sampleRate * 2;
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        writeString(h, 0, "RIFF");
        writeInt(h, 4, (int) riffLength);
        writeString(h, 8, "WAVE");
        writeString(h, 12, "fmt ");
        writeInt(h, 16, 16);
        // Offsets 20, 22, 32 and 34 hold PCM format code 1, one channel, block align 2 and 16 bits
        // per sample; their high bytes stay 0.
        h[20] = 1;
        h[22] = 1;
        writeInt(h, 24, sampleRate);
        writeInt(h, 28, byteRate);
        h[32] = 2;
        h[34] = 16;
        writeString(h, 36, "data");
        writeInt(h, 40, (int) dataLength);
        return h;
    }

    private static void writeString(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian: 0x12345678 is stored as 78 56 34 12.
     */
    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
