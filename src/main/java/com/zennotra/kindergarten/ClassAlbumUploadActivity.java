/*
 * Lets the user pick photos, shows each one as a tile in a grid, and uploads them to a class album
 * in sequential batches. Picked images come back through onActivityResult. handleAddOneImage
 * re-encodes each one to a JPEG under an upload_images directory via MyHandlerThread.postToWorker,
 * then adds the tile and its File to mImages on the main thread. Pressing the header button runs
 * uploadImages, which chains uploadInBatch calls from each batch's success callback. mImageId and
 * mUploadIndex carry state between batches, so a failed batch can be resent by pressing the button
 * again.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultImage;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * ClassName: ClassAlbumUploadActivity<br/>
 * Function: 班级相册-上传照片<br/>
 */
public class ClassAlbumUploadActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.ClassAlbumUploadActivity";

    /**
     * Kept distinct from the request code 3 used for the photo picker, so onActivityResult can
     * tell the two results apart.
     */
    private static final int REQUEST_CODE_CHOOSE_ALBUM = 100;

    /**
     * Holds the re-encoded JPEG files in tile order. Tile i of the grid and entry i here always
     * refer to the same image, because tiles are inserted at index mImages.size() just before the
     * add; batch slicing relies on this order.
     */
    private LinkedList<File> mImages = new LinkedList<File>();  //存放文件
    private Context mContext;
    private ImageView mAlbumCoverIv;
    private GridLayout mImageGridLL;
    private Button mAddImageBtn, mRightBtn;

    private String[] mAlbumNames;

    private View.OnClickListener mImageDeleteListener, mImageViewListener;

    /**
     * Zero means no album is chosen yet; onClick refuses to upload while this is 0 or less.
     */
    private int mTargetAlbumId = 0;

    private int mClassId;

    private String mAlbumCover;
    /**
     * Sent to the picker as max_count; the add button is hidden once mImages reaches this size and
     * shown again after any delete.
     */
    private int mMaxCount = 48;  //一次最多传48张
    private int mCountInOneBatch = 12;  //按批上传,一批上传12张图
    /**
     * Starts at 0, is replaced by the image_id of each successful batch response, and is sent with
     * the next batch's request.
     */
    private int mImageId = 0; //上传的图片id，用来连续上传
    private TextView mAlbumNameTv;
    /**
     * Suffix for output file names, advanced once per picked image and never lowered by deletes,
     * so new files get fresh names. Three single picks give upload_pic0..2, then a multi pick of
     * four gives upload_pic3..6.
     */
    private int mMaxIndex = 0;
    private ArrayList<ResultAlbumSingle.Album> mAlbums;

    /**
     * Batch index that the next press of the upload button starts from; set to the failed batch on
     * failure and reset to 0 after the last batch succeeds.
     */
    private int mUploadIndex; // 批次上传到第几批，如果传多张图片，如果上传失败可以接着上传，其中重要属性mImageId可以知道上传成功的图片
    private boolean mIsMasterAddAlbum;
    private String mMultiAlbumIds;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_album_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during picking and uploading; cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        setHeaderTitle(R.string.upload);
        setHeaderRightButton(R.string.upload, 0, this);
        setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackBtnClick();
            }
        });
        mUploadIndex = 0; //上传传的图片的批次
        mAlbumCoverIv = (ImageView) findViewById(R.id.album_upload_image_album_cover);
        mImageGridLL = (GridLayout) findViewById(R.id.album_upload_images_gl);

        mAddImageBtn = (Button) findViewById(R.id.album_upload_add_btn);

        mAlbumNameTv = (TextView) findViewById(R.id.album_upload_images_album_name_tv);
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        // The flag and the id string are passed unchanged to every addImageToAlbum call.
        mIsMasterAddAlbum = getIntent().getBooleanExtra("is_master_add_album", false);
        mMultiAlbumIds = Util.nullAsNil(getIntent().getStringExtra("multi_album_ids"));
        mAlbumCover = getIntent().getStringExtra("key_album_cover");
        if (!Util.isNullOrNil(mAlbumCover))
            ImageLoader.getInstance().displayImage(mAlbumCover, mAlbumCoverIv, Utilities.getOptions());
        mAddImageBtn.setOnClickListener(this);

        mClassId = getIntent().getIntExtra("class_id", 0);
        mTargetAlbumId = getIntent().getIntExtra("key_album_id", 0);
        String albumTitle = getIntent().getStringExtra("key_album_title");
        if (!Util.isNullOrNil(albumTitle)) {
            mAlbumNameTv.setText(albumTitle);
        }

        // An album list in the intent makes the album row clickable so ChooseAlbumActivity can be
        // opened. With exactly one album the row is hidden, so the intent's key_album_id stays the
        // target.
        if (getIntent().getSerializableExtra("key_album_list") != null) {
            findViewById(R.id.album_upload_images_select_album_ll).setOnClickListener(this);
            mAlbums = (ArrayList<ResultAlbumSingle.Album>) getIntent().getSerializableExtra("key_album_list");
            mAlbumNames = new String[mAlbums.size()];
            for (int i = 0; i < mAlbums.size(); i++) {
                mAlbumNames[i] = Util.nullAsNil(mAlbums.get(i).getTitle());
            }
            if (mAlbums.size() == 1) { //仅有一个相册时,不可选择其他相册
                findViewById(R.id.album_upload_images_select_album_ll).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.album_upload_images_select_album_ll).setOnClickListener(null);
            findViewById(R.id.album_upload_images_select_album_ll).setVisibility(View.GONE);
            if (mTargetAlbumId == 0 && mAlbumNames != null && mAlbumNames.length <= 0) {

            }
        }

        // The delete icon carries the image path as its plain tag and the whole tile under
        // R.id.tag_item. The first list entry with a matching absolute path is removed together
        // with its tile, and its file is deleted from disk. The add button is shown again because
        // the count is now below mMaxCount.
        mImageDeleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String path = (String) view.getTag();
                View v = (View) view.getTag(R.id.tag_item);
                if (!Util.isNullOrNil(path) && mImages != null
                        && mImageGridLL != null && v != null) {
                    for (int i = 0; i < mImages.size(); i++) {
                        File file = mImages.get(i);
                        String imagePath = file.getAbsolutePath();
                        if (imagePath.equals(path)) {
                            mImageGridLL.removeView(v);
                            mImages.remove(i);
                            file.delete();
                            mAddImageBtn.setVisibility(View.VISIBLE);
                            mImageGridLL.invalidate();
                            break;
                        }
                    }
                }
            }
        };

        // Finds the tapped tile's position by path, then passes every current local path to
        // PicViewPagerActivity as a JSON array of {attachment, summary} objects, opened at that
        // position. If the path is not found (index -1), nothing opens.
        mImageViewListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String path = (String) view.getTag();
                int index = -1;
                if (!Util.isNullOrNil(path) && mImages != null) {
                    try {
                        for (int i = 0; i < mImages.size(); i++) {
                            File file = mImages.get(i);
                            String imagePath = file.getAbsolutePath();
                            if (imagePath.equals(path)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1 && mImages.size() > 0) {
                            JSONArray jarr = new JSONArray();
                            JSONObject jsonObject;
                            for (int i = 0; i < mImages.size(); i++) {
                                jsonObject = new JSONObject();//JSONArray 内部元素
                                jsonObject.put("attachment", mImages.get(i).getAbsolutePath());
                                jsonObject.put("summary", "");
                                jarr.put(jsonObject);//添加jsonarray元素
                            }

                            Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                            intent.putExtra("pic_urls", jarr.toString());
                            intent.putExtra("position", index);
                            intent.putExtra("is_local_file", true);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The first time this runs for an account, a query dialog must be accepted before the
        // picker opens. Accepting stores the flag, so later launches open the picker straight
        // away; declining only shows a toast.
        boolean hasPermission = Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow");
        if (!hasPermission) {
            UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {
                @Override
                public void onNegative() {
                    Utilities.showShortToast(mContext, R.string.cancel);
                }

                @Override
                public void onPositive() {
                    Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
                    jump2AlbumActivity();
                }
            });
        } else {
            jump2AlbumActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_upload_add_btn) {
            jump2AlbumActivity();
        } else if (v.getId() == R.id.header_common_right_btn) {
            if (mImages != null && mImages.size() > 0) {
                if (mTargetAlbumId <= 0) {
                    Utilities.showShortToast(mContext, R.string.class_album_select_album_tips);
                } else {
                    // Starts from mUploadIndex rather than 0, so after a failure only the failed
                    // batch and later ones are sent.
                    uploadImages(mUploadIndex);
                }
            } else {
                Utilities.showShortToast(mContext, R.string.class_album_select_image_tips);
            }
        } else if (v.getId() == R.id.album_upload_images_select_album_ll) {
            if (mAlbumNames != null && mAlbumNames.length > 0) {
                Intent intent = new Intent(this, ChooseAlbumActivity.class);
                intent.putExtra("key_album_list", mAlbums);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_ALBUM);
            } else {
                Utilities.showShortToast(mContext, R.string.class_album_no_album_tips);
            }
        }
    }

    /**
     * Opens AlertButtonActivity with request code 3, which onActivityResult handles as a picker
     * result. The current image count and mMaxCount go along so the picker knows how many images
     * are already chosen and the most allowed.
     */
    private void jump2AlbumActivity() {
        int count = mImages == null ? 0 : mImages.size();
        Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 3);
        i.putExtra("count", count);
        i.putExtra("max_count", mMaxCount);
        startActivityForResult(i, 3);
    }


    private void uploadImages(int uploadIndex) {
        if (mImages != null) {
            // Ceiling division into batches of mCountInOneBatch: 25 images give 25 / 12 = 2 with
            // remainder 1, so 3 batches covering indices 0-11, 12-23 and 24.
            int times = mImages.size() % mCountInOneBatch == 0 ? mImages.size() / mCountInOneBatch : mImages.size() / mCountInOneBatch + 1;
            // An empty list still yields one batch, although onClick never calls this with an
            // empty list.
            times = mImages.size() == 0 ? 1 : times;
            uploadInBatch(uploadIndex, times);
        }
    }

    /**
     * Sends batch index out of times, then starts the next batch only from this batch's success
     * callback, so batches run one at a time in order. A batch before the last takes exactly
     * mCountInOneBatch files; the last takes whatever remains. With 25 images, index 2 takes only
     * file 24.
     */
    private void uploadInBatch(int index, final int times) {

        LinkedList<File> subFiles = new LinkedList<File>();
        if (index + 1 < times) {
            for (int i = index * mCountInOneBatch; i < (index + 1) * mCountInOneBatch; i++) { //mCountInOneBatch张图一批上传
                subFiles.add(mImages.get(i));
            }
        } else {
            for (int i = index * mCountInOneBatch; i < mImages.size(); i++) { //最后一批上传剩余的图
                subFiles.add(mImages.get(i));
            }
        }
        // Copied into a final local so the anonymous callback can read the batch index.
        final int finalindex = index;
        // The progress dialog opens for every batch, but end() dismisses it only for the last
        // batch. Between earlier batches it stays up until failure or a response without data
        // dismisses it.
        showCancelableLoadingProgress();
        API.addImageToAlbum(mClassId, Utilities.getUtypeInSchool(this), mTargetAlbumId, mImageId, "", mIsMasterAddAlbum, mMultiAlbumIds, subFiles, new CallBack<ResultImage>() {

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultImage t) {
                if (t != null && t.getData() != null) {
                    Log.i(TAG, "addImageToAlbum " + (finalindex + 1) + " time success");
                    mImageId = t.getData().getImage_id();
                    // Only after the last batch succeeds are the temp files deleted. mImages is
                    // not cleared, so the result's count is the number of images uploaded.
                    if (finalindex + 1 == times) {
                        //最后一批图成功上传，才删除临时文件
                        deleteTempFiles();
                        Utilities.showShortToast(mContext, R.string.upload_success);
                        Intent intent = new Intent();
                        intent.putExtra("count",mImages.size());
                        setResult(RESULT_OK,intent);
                        finish();
                        // Resets the resume state after finish(), for the case where the activity
                        // is still on screen.
                        mUploadIndex = 0;
                        mRightBtn.setText(R.string.upload);
                    }
                    // Only a response with data starts the next batch. One without data is
                    // handled below like a failed batch.
                    if (finalindex + 1 < times) {
                        uploadInBatch(finalindex + 1, times);
                    }
                } else {
                    // A response without data counts as a failed batch: the same batch index is
                    // stored for resuming, and the button text changes to continue.
                    Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
                    dismissLoadingProgress();
                    mUploadIndex = finalindex;
                    mRightBtn.setText(R.string.continue_upload);
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                // Records the failed batch so the next press of the upload button resends it,
                // keeping the mImageId from the last successful batch.
                Log.e(TAG, "addImageToAlbum " + (finalindex + 1) + " time failure");
                Utilities.showShortToast(mContext, "第" + (finalindex + 1) + "批图片上传到相册失败： " + e.getErrorMessage());
                dismissLoadingProgress();
                mUploadIndex = finalindex;
                mRightBtn.setText(R.string.continue_upload);
            }

            @Override
            public void end() {
                // Only the last batch dismisses the progress dialog here; earlier batches leave it
                // up for the next chained batch.
                if (finalindex + 1 == times) {
                    dismissLoadingProgress();
                }
            }
        });

    }

    /**
     * Deletes the files from disk but leaves the File entries in mImages, which the caller still
     * counts afterwards.
     */
    private void deleteTempFiles() {
        if (mImages != null) {
            for (int i = 0; i < mImages.size(); i++) {
                File file = mImages.get(i);
                if (file != null && file.exists()) file.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath = "";
        int oritentation = 0;
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    Uri originalUri = data.getData();
                    Log.v(TAG, "onActivityResult pick photo originalUri = " + originalUri);
                    int avatarMode = data.getIntExtra("avatar", 0);
                    if (avatarMode == 4) { //single pick
                        Bundle bundle = data.getExtras();
                        picPath = bundle.getString("img_path");
                        oritentation = bundle.getInt("orientation");
                        // mMaxIndex is passed before it is incremented, so this image takes the
                        // current index and the next pick gets the one after.
                        handleAddOneImage(picPath, oritentation, mMaxIndex);
                        mMaxIndex++;
                    } else if (avatarMode == 5) { //multi pick
                        Bundle bundle = data.getExtras();
                        ArrayList<String> picPathsList = data.getStringArrayListExtra("img_path");
                        ArrayList<Integer> orientationsList = data.getIntegerArrayListExtra("item_list");
                        // The two lists are paired by position, so they are used only when both
                        // are present and the same length; otherwise the whole multi pick is
                        // ignored.
                        if (picPathsList != null && orientationsList != null && picPathsList.size() == orientationsList.size()) {
                            for (int i = 0; i < picPathsList.size(); i++) {
                                handleAddOneImage(picPathsList.get(i), orientationsList.get(i), mMaxIndex + i);
                            }
                            mMaxIndex += picPathsList.size();
                        }
                    }
                    break;

                // Switches the target album to the chosen one and shows its thumbnail, or the
                // loading drawable when it has none.
                case REQUEST_CODE_CHOOSE_ALBUM:
                    ResultAlbumSingle.Album album = (ResultAlbumSingle.Album) data.getSerializableExtra("key_album");
                    mAlbumNameTv.setText(album.getTitle());
                    mTargetAlbumId = album.getAlbum_id();
                    if (!Util.isNullOrNil(album.getThumb()))
                        ImageLoader.getInstance().displayImage(album.getThumb(), mAlbumCoverIv, Utilities.getOptions());
                    else {
                        mAlbumCoverIv.setImageResource(R.drawable.iv_loading);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Re-encodes one picked image to upload_pic<picIndex>.jpg in a 61learn/upload_images
     * directory. The directory is under the app's files dir when external storage is not mounted,
     * otherwise under external storage. The bitmap is built through MyHandlerThread.postToWorker;
     * a tile is added only for a non-null bitmap with non-zero row bytes.
     */
    private void handleAddOneImage(final String picPath, final int orientation, final int picIndex) {
        String outputPicPath;
        File mFileDir;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, "/61learn/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, "/61learn/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        }
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        // Copied into a final local because both posted Runnables read it.
        final String path = outputPicPath;
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = Utilities.createBitmapFile(picPath, path, 680, 720, orientation);
                Log.e(TAG, "outputPicPath ：" + path);
                // A null bitmap means nothing usable was decoded; a bitmap with zero row bytes is
                // reported as an upload failure. Either way, no tile is added and no file is added
                // to mImages.
                if (bm == null || bm == null) {
                    Utilities.showShortToast(mContext, R.string.class_album_not_selected_image);
                } else if (bm != null && bm.getRowBytes() == 0) {
                    Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
                } else {
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tags wire the tile to the two listeners: both the tile and its
                            // delete icon carry the output path, and the icon also carries the
                            // tile so it can remove it.
                            View v = getLayoutInflater().inflate(R.layout.item_upload_album_image, null);
                            ImageView imageView = (ImageView) v.findViewById(R.id.album_image_iv);
                            ImageView deleteIv = (ImageView) v.findViewById(R.id.item_upload_album_image_delete_iv);
                            deleteIv.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bm);
                            deleteIv.setTag(path);
                            deleteIv.setTag(R.id.tag_item, v);
                            deleteIv.setOnClickListener(mImageDeleteListener);
                            v.setTag(path);
                            v.setOnClickListener(mImageViewListener);
                            // The tile goes in at the current list size before the File is
                            // appended, so grid position and list index stay equal.
                            mImageGridLL.addView(v, mImages.size());
                            mImages.add(new File(path));
                            if (mImages.size() >= mMaxCount) {
                                mAddImageBtn.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * When images have been picked, asks for confirmation before leaving. Confirming finishes the
     * activity without uploading; with no images it finishes at once.
     */
    private void onBackBtnClick() {
        if (mImages != null && mImages.size() > 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            //已有上传图片，提示是否退出，退出则不上传
            builder.setMessage(getString(R.string.cancel_confirm_tips));
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            showCancelableLoadingProgress();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
