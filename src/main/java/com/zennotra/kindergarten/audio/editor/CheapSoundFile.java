/*
 * Loads the whole file into memory. A file that starts with RIFF is read as WAV chunks; anything
 * else is scanned for MP3 or ADTS frame headers. Either way, each frame gets an (offset, length)
 * pair in mFrames and a gain, and the bytes before the first frame are kept in mHeader. Objects
 * come from create, which runs readFile once. WriteFile then reads the source again through mFile
 * and copies a range of frames behind a copy of mHeader.
 */
package com.zennotra.kindergarten.audio.editor;

import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A recording read as frames without decoding it: MP3 and ADTS AAC frames are found by their
 * headers, WAV data is cut into frames of 1152 samples. Each frame has a byte offset and length
 * in the file and a gain (its loudness, 0..255) for the waveform. A run of frames can be written
 * out as a new file of the same kind.
 */
public class CheapSoundFile {

    private static final String TAG = "childedu.CheapSoundFile";

    /**
     * The WAV frame size, in samples; one frame's bytes are 1152 times the bytes per sample.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1152;

    /**
     * Called every 100 frames with the fraction of the file read; returning false ends the read,
     * and the frames found so far are kept.
     */
    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private File mFile;
    /**
     * For a WAV, everything up to the start of the data chunk's payload; for MP3 or AAC, the ID3
     * tag, or empty when there is none.
     */
    private byte[] mHeader = new byte[0];
    private final List<int[]> mFrames = new ArrayList<int[]>(); // offset, length
    private int[] mFrameGains = new int[0];
    /**
     * These defaults stay in use for whatever the file does not set; for example, MP3 and AAC
     * never change mChannels from 1.
     */
    private int mSampleRate = 44100;
    private int mSamplesPerFrame = 1152;
    private int mChannels = 1;
    private boolean mIsWav;
    private int mWavBitsPerSample = 16;

    /**
     * Reads the file; null when it holds no frames that could be read.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new IOException("no file " + fileName);
        }
        CheapSoundFile sound = new CheapSoundFile();
        sound.readFile(f, progressListener);
        // An existing file with no frames gives null instead of an exception, so callers must
        // check for both.
        if (sound.mFrames.isEmpty()) {
            Log.w(TAG, "no frames in %s", fileName);
            return null;
        }
        return sound;
    }

    private static byte[] readAll(File f) throws IOException {
        // The whole file is held in one array sized from its length.
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int off = 0;
            // Loops because read may return fewer bytes than asked; at end of stream it stops, and
            // any unread tail stays zero.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private void readFile(File f, ProgressListener listener) throws IOException {
        mFile = f;
        byte[] data = readAll(f);
        List<Integer> gains = new ArrayList<Integer>();
        // A file passes as WAV only if it is longer than 44 bytes and begins with RIFF; every
        // other file goes to the frame scanner.
        if (data.length > 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            readWav(data, gains, listener);
        } else {
            readFrames(data, gains, listener);
        }
        // One gain per frame, in frame order; both readers add a frame and its gain together, so
        // the two lists stay the same length even when progress stops the read early.
        mFrameGains = new int[gains.size()];
        for (int i = 0; i < mFrameGains.length; i++) {
            mFrameGains[i] = gains.get(i);
        }
    }

    private static int le16(byte[] d, int i) {
        // Unsigned little-endian 16-bit value; for example, the bytes 0x34, 0x12 give 0x1234.
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    private static int le32(byte[] d, int i) {
        return le16(d, i) | le16(d, i + 2) << 16;
    }

    private void readWav(byte[] data, List<Integer> gains, ProgressListener listener) {
        mIsWav = true;
        // Skips the 12-byte RIFF header and walks the chunks, each an id of 4 bytes and a length
        // of 4 bytes.
        int pos = 12;
        int dataStart = -1;
        int dataLen = 0;
        while (pos + 8 <= data.length) {
            int len = le32(data, pos + 4);
            if (data[pos] == 'f' && data[pos + 1] == 'm' && data[pos + 2] == 't') {
                // Channels, sample rate and bits per sample sit at bytes 2, 4 and 14 of the fmt
                // body, that is 10, 12 and 22 from the chunk id.
                mChannels = le16(data, pos + 10);
                mSampleRate = le32(data, pos + 12);
                mWavBitsPerSample = le16(data, pos + 22);
            } else if (data[pos] == 'd' && data[pos + 1] == 'a' && data[pos + 2] == 't' && data[pos + 3] == 'a') {
                dataStart = pos + 8;
                // The data length is cut to the bytes actually in the file, so a truncated file
                // still reads.
                dataLen = Math.min(len, data.length - dataStart);
                break;
            }
            // Chunks are padded to an even length; for example, a chunk of length 5 moves pos by 8
            // + 5 + 1 = 14.
            pos += 8 + len + (len & 1);
        }
        if (dataStart < 0) {
            return;
        }
        mHeader = new byte[dataStart];
        System.arraycopy(data, 0, mHeader, 0, dataStart);
        mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
        // The max(1, …) terms keep the size above zero; for example, 16-bit stereo gives 2 * 2 = 4
        // bytes per sample, so 4608 bytes per frame.
        int bytesPerSample = Math.max(1, mWavBitsPerSample / 8) * Math.max(1, mChannels);
        int frameBytes = mSamplesPerFrame * bytesPerSample;
        for (int off = 0; off < dataLen; off += frameBytes) {
            // The last frame may be shorter than frameBytes.
            int len = Math.min(frameBytes, dataLen - off);
            mFrames.add(new int[]{dataStart + off, len});
            long sum = 0;
            int n = 0;
            // Only the first 16-bit value of each sample step is read, as a signed short, so for
            // stereo this is the first channel.
            for (int i = dataStart + off; i + 1 < dataStart + off + len; i += bytesPerSample) {
                sum += Math.abs((short) le16(data, i));
                n++;
            }
            // Gain is twice the square root of the mean absolute sample, capped at 255; for
            // example, a mean of 1600 gives 40 * 2 = 80. A frame with no whole sample gets 0.
            gains.add(n == 0 ? 0 : (int) Math.min(255, Math.sqrt(sum / n) * 2));
            if (listener != null && (mFrames.size() % 100 == 0)
                    && !listener.reportProgress(off / (double) dataLen)) {
                return;
            }
        }
    }

    /**
     * Bitrates in kbit/s: the row is chosen by the version (row 0 for version 3), the column by
     * the top four bits of the third header byte; a 0 entry makes the header rejected.
     */
    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * Rows by version (3, then 2, then 0); the column is the 2-bit rate index, where index 3 is
     * rejected before the lookup.
     */
    private static final int[][] MP3_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};
    /**
     * Indexed by the 4-bit rate index; an index past the 13 entries makes the scanner skip that
     * byte.
     */
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
            12000, 11025, 8000, 7350};

    /**
     * MP3 (MPEG audio layer III) or ADTS AAC: frames follow one another, each starting with a
     * 12-bit sync. An ID3 tag at the front is kept as the header.
     */
    private void readFrames(byte[] data, List<Integer> gains, ProgressListener listener) {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The ID3 size uses 7 bits from each of four bytes; for example, 0, 0, 2, 1 gives (2
            // << 7) | 1 = 257, so frames start at 10 + 257 = 267.
            int size = (data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f);
            pos = Math.min(data.length, 10 + size);
        }
        mHeader = new byte[pos];
        System.arraycopy(data, 0, mHeader, 0, pos);
        // Starts at 1, so the gain division further down never divides by zero.
        int maxLen = 1;
        List<Integer> lengths = new ArrayList<Integer>();
        // At least 7 bytes are needed, since the ADTS length reads up to pos + 5.
        while (pos + 7 <= data.length) {
            int b1 = data[pos] & 0xff;
            int b2 = data[pos + 1] & 0xff;
            // Not a sync (0xFF followed by the top three bits set): the scan moves one byte and
            // tries again.
            if (b1 != 0xff || (b2 & 0xe0) != 0xe0) {
                pos++;
                continue;
            }
            int len;
            // Layer bits 0 are taken as ADTS AAC and 1 as layer III; other layers are skipped byte
            // by byte.
            int layer = (b2 >> 1) & 3;
            if (layer == 0) {
                // ADTS AAC
                int rateIndex = ((data[pos + 2] & 0xff) >> 2) & 0xf;
                if (rateIndex >= AAC_RATES.length) {
                    pos++;
                    continue;
                }
                mSampleRate = AAC_RATES[rateIndex];
                mSamplesPerFrame = 1024;
                // The ADTS frame length is 13 bits spread over bytes 3 to 5.
                len = ((data[pos + 3] & 3) << 11) | ((data[pos + 4] & 0xff) << 3) | ((data[pos + 5] & 0xff) >> 5);
            } else if (layer == 1) {
                // MPEG audio layer III
                int version = (b2 >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
                int b3 = data[pos + 2] & 0xff;
                int bitrate = MP3_BITRATES[version == 3 ? 0 : 1][b3 >> 4];
                int rateIndex = (b3 >> 2) & 3;
                // Rejects a bitrate index of 0 or 15, the sample rate index 3 and version 1.
                if (bitrate == 0 || rateIndex == 3 || version == 1) {
                    pos++;
                    continue;
                }
                mSampleRate = MP3_RATES[version == 3 ? 0 : (version == 2 ? 1 : 2)][rateIndex];
                mSamplesPerFrame = version == 3 ? 1152 : 576;
                int padding = (b3 >> 1) & 1;
                // For example, MPEG1 at 128 kbit/s and 44100 Hz with no padding: 144 * 128000 /
                // 44100 = 417 bytes.
                len = (version == 3 ? 144 : 72) * bitrate * 1000 / mSampleRate + padding;
            } else {
                pos++;
                continue;
            }
            // A length under 7, or a frame running past the end, ends the scan with no attempt to
            // resync, so the rest of the file is dropped.
            if (len < 7 || pos + len > data.length) {
                break;
            }
            mFrames.add(new int[]{pos, len});
            lengths.add(len);
            maxLen = Math.max(maxLen, len);
            // Jumps straight to where the next header should be instead of scanning byte by byte.
            pos += len;
            if (listener != null && (mFrames.size() % 100 == 0)
                    && !listener.reportProgress(pos / (double) data.length)) {
                break;
            }
        }
        // Without decoding, a frame's share of the bits stands for its loudness.
        for (int len : lengths) {
            // Gain is the frame's length relative to the longest, in integer math; for example,
            // 417 against a maximum of 418 gives 254.
            gains.add(len * 255 / maxLen);
        }
    }

    public int getNumFrames() {
        return mFrames.size();
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getFileSizeBytes() {
        // Measured from the file on disk at the time of the call, and 0 before any file has been
        // read.
        return mFile != null ? (int) mFile.length() : 0;
    }

    /**
     * The byte in the file where the frame starts (the end of the file past the last frame).
     */
    public int getSeekableFrameOffset(int frame) {
        // Frame 0 or less gives the first frame's offset, and frame count or more gives the byte
        // just past the last frame. The last-frame lookup relies on there being frames, which
        // create ensures.
        if (frame <= 0) {
            return mFrames.isEmpty() ? 0 : mFrames.get(0)[0];
        }
        if (frame >= mFrames.size()) {
            int[] last = mFrames.get(mFrames.size() - 1);
            return last[0] + last[1];
        }
        return mFrames.get(frame)[0];
    }

    /**
     * Writes numFrames frames from startFrame to outputFile, with the file's own header (a WAV
     * header gets the new lengths).
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The range is clamped; for example, startFrame 10 with numFrames 50 on a 40-frame file
        // writes frames 10 to 39.
        int start = Math.max(0, startFrame);
        int end = Math.min(mFrames.size(), start + Math.max(0, numFrames));
        // The source is read again through mFile, so it must still hold the same bytes as when it
        // was parsed.
        byte[] data = readAll(mFile);
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            int bytes = 0;
            for (int i = start; i < end; i++) {
                bytes += mFrames.get(i)[1];
            }
            byte[] header = mHeader.clone();
            // The RIFF size at byte 4 becomes the header length minus 8 plus the data bytes. The
            // last four header bytes are the data chunk's length field, because the header ends
            // right at the payload.
            if (mIsWav && header.length >= 44) {
                putLe32(header, 4, header.length - 8 + bytes);
                putLe32(header, header.length - 4, bytes);
            }
            // For MP3 or AAC the ID3 tag, if any, is copied unchanged.
            out.write(header);
            for (int i = start; i < end; i++) {
                int[] frame = mFrames.get(i);
                out.write(data, frame[0], frame[1]);
            }
        } finally {
            out.close();
        }
    }

    private static void putLe32(byte[] d, int i, int v) {
        // Little-endian write, the inverse of le32.
        d[i] = (byte) v;
        d[i + 1] = (byte) (v >> 8);
        d[i + 2] = (byte) (v >> 16);
        d[i + 3] = (byte) (v >> 24);
    }
}
