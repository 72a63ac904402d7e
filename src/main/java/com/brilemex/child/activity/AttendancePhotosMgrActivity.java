/*
 * Lets the member view and replace six attendance photos. onCreate links each of the six image
 * slots to a gallery pick and loads the current photos from the server into them. A picked picture
 * is copied into the cache directory, and its path is kept per slot in mNewPaths, which is the
 * state that picking and upload share. Upload sends all six slot paths in one call, with null for
 * the slots left unchanged, then clears the paths and reloads from the server.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAttendancePhotos;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 考勤照片: the six photos by which the school's attendance knows the member. A slot takes a new
 * picture from the gallery; upload sends the slots that changed.
 */
public class AttendancePhotosMgrActivity extends NewBaseActivity {

    private static final String TAG = "childedu.AttendancePhotosMgrActivity";

    /**
     * Fixed slot count. SLOT_IDS, mSlots and mNewPaths all have this length, and upload passes
     * exactly six paths, so changing it means changing all of them.
     */
    private static final int SLOTS = 6;
    private static final int REQUEST_PICK = 1;

    private static final int[] SLOT_IDS = {R.id.attendance_photo_1_iv, R.id.attendance_photo_2_iv,
            R.id.attendance_photo_3_iv, R.id.attendance_photo_4_iv, R.id.attendance_photo_5_iv,
            R.id.attendance_photo_6_iv};

    private final ImageView[] mSlots = new ImageView[SLOTS];
    /**
     * Local path of a newly picked picture for each slot, or null while the slot still shows the
     * server photo; a non-null entry is what upload treats as changed.
     */
    private final String[] mNewPaths = new String[SLOTS];
    /**
     * Slot whose gallery pick is pending. It is -1 until a slot is tapped, and onActivityResult
     * drops any result while it is still negative.
     */
    private int mPickingSlot = -1;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_attendance_photos_mgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("考勤照片");
        for (int i = 0; i < SLOTS; i++) {
            // Copied to a final local so each listener keeps its own index rather than the loop
            // variable.
            final int slot = i;
            mSlots[i] = (ImageView) findViewById(SLOT_IDS[i]);
            mSlots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPickingSlot = slot;
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(pick, REQUEST_PICK);
                }
            });
        }
        ((Button) findViewById(R.id.attendance_photo_upload_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        getData();
    }

    private void getData() {
        API.getAttendancePhotosInfo(Utilities.getUtypeInSchool(this), new CallBack<ResultAttendancePhotos>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultAttendancePhotos t) {
                if (t == null || t.getData() == null) {
                    return;
                }
                // Fills at most six slots even if the server sends more entries, and fewer if it
                // sends fewer; for example, three entries fill slots 0 to 2 and leave 3 to 5 as
                // they are.
                for (int i = 0; i < SLOTS && i < t.getData().size(); i++) {
                    if (!Util.isNullOrNil(t.getData().get(i))) {
                        ImageLoader.getInstance().displayImage(t.getData().get(i), mSlots[i], Utilities.getOptions());
                    }
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(AttendancePhotosMgrActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null
                || mPickingSlot < 0) {
            return;
        }
        // One cache file per slot: slot 2, for example, writes attendance_2.jpg. Picking again for
        // the same slot overwrites the earlier copy instead of adding files.
        File file = new File(getCacheDir(), "attendance_" + mPickingSlot + ".jpg");
        // If the copy fails, the slot keeps its old picture and mNewPaths is left as it was, so
        // upload does not send it.
        if (copy(data.getData(), file)) {
            mNewPaths[mPickingSlot] = file.getAbsolutePath();
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), mSlots[mPickingSlot],
                    Utilities.getOptions());
        }
    }

    private boolean copy(Uri uri, File to) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(to);
            try {
                // Streams in 8 KB chunks. read returns -1 at end of stream, and only the n bytes
                // actually read are written.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "picture not read: %s", e.getMessage());
            return false;
        }
    }

    private void upload() {
        boolean any = false;
        for (String path : mNewPaths) {
            // any becomes true as soon as one slot holds a new path.
            any |= path != null;
        }
        if (!any) {
            Utilities.showShortToast(this, "请先选择照片");
            return;
        }
        // All six paths go in slot order, with null marking a slot to leave as it is.
        API.uploadAttendancePhotos(Utilities.getUtypeInSchool(this), mNewPaths[0], mNewPaths[1], mNewPaths[2],
                mNewPaths[3], mNewPaths[4], mNewPaths[5], new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Utilities.showShortToast(AttendancePhotosMgrActivity.this, R.string.upload_success);
                        // Clearing the paths before getData means the next upload starts with
                        // nothing changed; the reload then shows what the server now holds.
                        for (int i = 0; i < SLOTS; i++) {
                            mNewPaths[i] = null;
                        }
                        getData();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Utilities.showShortToast(AttendancePhotosMgrActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
