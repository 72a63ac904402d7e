package com.brilemex.child.util;

import android.content.Context;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logging that can also be written to the error log file, which the user can send from the
 * feedback screen as a zip.
 */
public class LogUtil {

    private static final String TAG = "childedu.LogUtil";

    private static final String ERROR_LOG_FILE = "error_log.txt";
    private static final String ERROR_LOG_ZIP_FILE = "error_log.zip";

    /** While set, the lines logged here are also written to the error log file. */
    public static boolean IS_INIT_RECORDER_TO_ERRORLOG = false;

    public static void v(String tag, String msg) {
        Log.v(tag, "%s", msg);
        if (IS_INIT_RECORDER_TO_ERRORLOG) {
            record(tag, msg);
        }
    }

    private static File logDir() {
        Context context = ApplicationHolder.getInstance().getContext();
        return context == null ? null : context.getFilesDir();
    }

    private static synchronized void record(String tag, String msg) {
        File dir = logDir();
        if (dir == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, ERROR_LOG_FILE), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                    + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e(TAG, "record failed: %s", e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Packs the error log file into a zip and returns the zip's path (an empty zip when nothing
     * was logged yet).
     */
    public static synchronized String getErrorLogZipFileName() {
        File dir = logDir();
        if (dir == null) {
            return ERROR_LOG_ZIP_FILE;
        }
        File zip = new File(dir, ERROR_LOG_ZIP_FILE);
        File log = new File(dir, ERROR_LOG_FILE);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            if (log.exists()) {
                out.putNextEntry(new ZipEntry(ERROR_LOG_FILE));
                FileInputStream in = new FileInputStream(log);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } catch (Exception e) {
            Log.e(TAG, "zip failed: %s", e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
        return zip.getAbsolutePath();
    }
}
