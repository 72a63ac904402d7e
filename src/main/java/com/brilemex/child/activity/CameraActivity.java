/*
 * Starts the system camera to write one JPEG into a camera folder under the app's files directory,
 * then hands that file back to the caller. The target file is chosen in onCreate and kept across
 * recreation through onSaveInstanceState. onActivityResult checks that the file exists and reads
 * its EXIF orientation before finishing. Any other outcome finishes with RESULT_CANCELED.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with the phone's camera app into the app's files; answers RESULT_OK with the
 * picture's path under "data" and its rotation in degrees under "orientation".
 */
public class CameraActivity extends Activity {

    private static final String TAG = "childedu.CameraActivity";

    private static final int REQUEST_CAPTURE = 1;

    private static final String STATE_PICTURE = "picture";

    /**
     * Where the camera app is asked to write. It is set in onCreate, either fresh or restored from
     * the saved state.
     */
    private File mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PICTURE) != null) {
            // the camera app is already open: wait for its result for the same file
            mPicture = new File(savedInstanceState.getString(STATE_PICTURE));
            return;
        }
        File dir = new File(getFilesDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each capture its own name, so an earlier picture is not
        // overwritten.
        mPicture = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes through a content URI: a file:// one may not leave the app
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPicture);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write to the content URI for this request.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no camera app");
            Utilities.showShortToast(this, "无法打开相机");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPicture != null) {
            outState.putString(STATE_PICTURE, mPicture.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK alone is not enough: the file must also exist, since only then is there a
        // picture to hand back.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && mPicture.exists()) {
            Intent result = new Intent();
            result.putExtra("data", mPicture.getAbsolutePath());
            result.putExtra("orientation", readOrientation(mPicture.getAbsolutePath()));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Maps the EXIF orientation tag to a rotation in degrees. ORIENTATION_ROTATE_90, for example,
     * gives 90, while normal, flipped or transposed values, a missing tag or an unreadable file
     * all give 0.
     */
    private static int readOrientation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            Log.w(TAG, "no exif in %s", path);
        }
        return 0;
    }
}
