/*
 * Path constants for the app's download, upload and recording folders, all under one root on
 * external storage. Each folder path ends in "/", so a file name can be appended to it directly.
 */
package com.zennotra.kindergarten.audio;

import android.os.Environment;

/**
 * 下载、上传和录制文件所在的目录（外部存储的 61learn 目录下）。
 */
public class Utils {

    /**
     * Computed once, when the class is loaded, from the external storage directory; every constant
     * below is built from it then and does not follow later changes to that path.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/61learn";

    /**
     * The paths are only strings; nothing in this class creates these folders.
     */
    public static final String DOWNLOAD_AUDIO_DIR = ROOT_DIR + "/download/audio/";
    public static final String DOWNLOAD_VIDEO_DIR = ROOT_DIR + "/download/video/";
    public static final String DOWNLOAD_MEDIA_SHOW_DIR = ROOT_DIR + "/download/media_show/";
    public static final String DOWNLOAD_DOCUMENT_DIR = ROOT_DIR + "/download/document/";
    public static final String DOWNLOAD_IMAGE_DIR = ROOT_DIR + "/download/image/";
    public static final String DOWNLOAD_VIDEO_TAPE_DIR = ROOT_DIR + "/download/video_tape/";
    public static final String IMAGE_TEMP_DIR = ROOT_DIR + "/image_temp/";
    public static final String UPLOAD_IMAGE_DIR = ROOT_DIR + "/upload/image/";
    public static final String UPLOAD_DRAW_BOOK_DIR = ROOT_DIR + "/upload/draw_book/";
    public static final String UPLOAD_SIMPLE_RECORD_DIR = ROOT_DIR + "/upload/simple_record/";
    public static final String UPLOAD_HOMEWORK_RECORD_DIR = ROOT_DIR + "/upload/homework_record/";
    public static final String VIDEO_RECORD_DIR = ROOT_DIR + "/video_record/";

    /** 幼儿园版的下载放在各下载目录的这个子目录中 */
    public static final String DIRECTORY_KINDERGARTEN = "kindergarten/";

    /** 下载中的临时文件的后缀 */
    public static final String tempFileSuffix = ".tmp";
}
