package com.zennotra.kindergarten.audio;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the phone's storage: downloads by kind, uploads waiting to go, recordings
 * and temporary pictures. A download is written under its name plus tempFileSuffix until it is
 * complete.
 */
public class Utils {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "61learn";

    /** The sub-folder of the kindergarten app's documents. */
    public static final String DIRECTORY_KINDERGARTEN = File.separator + "kindergarten";

    public static final String DOWNLOAD_AUDIO_DIR = ROOT + "/download/audio";
    public static final String DOWNLOAD_VIDEO_DIR = ROOT + "/download/video";
    public static final String DOWNLOAD_VIDEO_TAPE_DIR = ROOT + "/download/video_tape";
    public static final String DOWNLOAD_DOCUMENT_DIR = ROOT + "/download/document";
    public static final String DOWNLOAD_MEDIA_SHOW_DIR = ROOT + "/download/media_show";
    public static final String DOWNLOAD_IMAGE_DIR = ROOT + "/download/image";
    public static final String UPLOAD_IMAGE_DIR = ROOT + "/upload_images";
    public static final String UPLOAD_DRAW_BOOK_DIR = ROOT + "/upload/draw_book";
    public static final String UPLOAD_SIMPLE_RECORD_DIR = ROOT + "/upload/simple_record";
    public static final String UPLOAD_HOMEWORK_RECORD_DIR = ROOT + "/upload/homework_record";
    public static final String VIDEO_RECORD_DIR = ROOT + "/video_record";
    public static final String IMAGE_TEMP_DIR = ROOT + "/image_temp";

    public static final String tempFileSuffix = ".tmp";
}
