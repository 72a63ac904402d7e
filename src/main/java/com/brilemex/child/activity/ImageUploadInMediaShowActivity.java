/*
 * Collects a photo plus title, description, child, school and tutor fields, then uploads them
 * under a chosen category. onCreate reads the type id from the intent (default 3; 4 sends "baby"
 * instead of "article") and the tab list. It builds one checkbox per tab that allows upload and
 * asks the server for school info to prefill the child, school and tutor fields. A photo is picked
 * through AlertButtonActivity, then re-rendered with a rotation into one fixed output file whose
 * path becomes mImagePath. The header upload button checks title, category and image, uploads,
 * deletes the output file and finishes with RESULT_OK.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaShoeSchoolInfo;
import com.brilemex.child.entity.ResultShowTab.TabMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 上传图片
 */
public class ImageUploadInMediaShowActivity extends NewBaseActivity implements OnClickListener {
    private static final String TAG = "childedu.ImageUploadInMediaShowActivity";
    private TextView mTitleTv;
    private EditText mTitleEt;
    private EditText mTutorEt;//指导老师
    private EditText mChildNameEt;
    private EditText mSchoolNameEt;
    private TextView mDescTv;
    private EditText mDescEt;
    private GridLayout mGL;
    private ImageView mImageIv;

    private Context mContext;
    private ArrayList<TabMediaShow> mTabList;
    /**
     * Holds 3 or 4, read from "key_typeid". It picks the header title, whether the tutor row is
     * made visible, and the ask type sent to the server.
     */
    private int mTypeId;//类型id
    /**
     * Server code of the checked category, sent in both requests. It stays 0 until a checkbox is
     * tapped.
     */
    private int mSelectedTypeId;
    /**
     * Path of the processed output file, not the picked source. Null or empty means no image is
     * ready, which blocks the upload.
     */
    private String mImagePath;
    /**
     * The upload button refuses to send while this is still -1.
     */
    private int mCurrentIndex = -1;//当前选中的类别的位置

    /**
     * Contains only the tabs that allow upload, in intent order. Each checkbox's tag is an index
     * into this list, and each grid child sits at that same index.
     */
    private List<TabMediaShow> mTargetTabList = new ArrayList<>();
    private OnClickListener mOnClickListener;

    private TextView mRateBitmapIv;
    /**
     * Rotation in degrees applied when re-rendering sourcePicPath. The rotate button adds 90 and
     * wraps 360 back to 0.
     */
    private int mOrientation = 0;//图片的角度
    /**
     * The originally picked image. Rotation re-renders from this file rather than from the output
     * file in mImagePath.
     */
    private String sourcePicPath;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_image_upload_in_media_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        setHeaderRightButton(R.string.upload, 0, this);
        // The order matters: initView needs mTypeId and mTabList, and getData reads the edit texts
        // that initView looks up.
        getIntentValues();
        initView();
        addListener();
        getData();
    }

    private void getIntentValues() {
        // Falls back to type 3 when the extra is absent.
        mTypeId = getIntent().getIntExtra("key_typeid", 3);
        mTabList = (ArrayList<TabMediaShow>) getIntent().getSerializableExtra("item_list");
    }

    private void initView() {
        if (mTypeId == 3) {
            setHeaderTitle(R.string.upload_photo_1);
        } else if (mTypeId == 4) {
            setHeaderTitle("上传照片");
        }
        mTitleTv = (TextView) findViewById(R.id.image_upload_title_tv);
        mTitleEt = (EditText) findViewById(R.id.image_upload_title_et);
        mTutorEt = (EditText) findViewById(R.id.image_upload_tutor_et);
        mChildNameEt = (EditText) findViewById(R.id.image_upload_child_name_et);
        mSchoolNameEt = (EditText) findViewById(R.id.image_upload_school_name_et);
        mDescTv = (TextView) findViewById(R.id.image_upload_desc_tv);
        mDescEt = (EditText) findViewById(R.id.image_upload_desc_et);
        mGL = (GridLayout) findViewById(R.id.image_upload_gl);
        mImageIv = (ImageView) findViewById(R.id.image_upload_image_iv);
        mRateBitmapIv = (TextView) findViewById(R.id.rotate_bitmap_iv);
        mRateBitmapIv.setOnClickListener(this);
        // Only type 3 makes the tutor row visible; type 4 leaves it as the layout defines it.
        if (mTypeId == 3) {
            findViewById(R.id.image_upload_tutor_ll).setVisibility(View.VISIBLE);
        } else if (mTypeId == 4) {

        }

        //gridLayout add entry
        if (mTabList != null) {
            // Skips null tabs and tabs that do not allow upload, so the checkbox indices count
            // only the allowed tabs.
            for (int i = 0;i < mTabList.size();i++) {
                TabMediaShow item = mTabList.get(i);
                if (item != null && item.isAllowUpload()) {
                    mTargetTabList.add(item);
                }
            }

            // One shared listener makes the checkboxes behave like a radio group. Tapping a new
            // index unchecks every other box, then the tapped box is forced checked, so tapping
            // the already-checked box keeps it checked instead of clearing it.
            mOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int index = (Integer) checkBox.getTag();
                    if (index >= 0 && index < mTargetTabList.size()) {
                        if (mCurrentIndex != index) {
                            //需要重置
                            for (int j = 0;j < mTargetTabList.size(); j++) {
                                if (j != index) {
                                    // Each grid child is an inflated item row whose first child is
                                    // its checkbox. This relies on the children being added in the
                                    // same order as mTargetTabList.
                                    CheckBox tmp = (CheckBox)((ViewGroup)mGL.getChildAt(j)).getChildAt(0);
                                    tmp.setChecked(false);
                                }
                            }
                            mCurrentIndex = index;
                        }
                        checkBox.setChecked(true);
                        // For example, tapping the box tagged 1 sets mCurrentIndex to 1 and
                        // mSelectedTypeId to the code of mTargetTabList.get(1).
                        mSelectedTypeId = mTargetTabList.get(index).getCode();
                    }
                }
            };

            if (mTargetTabList != null) {
                for (int i = 0; i < mTargetTabList.size(); i++) {
                    TabMediaShow item = mTargetTabList.get(i);
                    if (item == null) {
                        continue;
                    }
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mGL, false);
                    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_class_checkbox);
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    checkBox.setText(Util.nullAsNil(item.getName()));
                    // The tag is the index into mTargetTabList that the shared listener reads
                    // back.
                    checkBox.setTag(i);
                    checkBox.setOnClickListener(mOnClickListener);
                    mGL.addView(convertView);
                }
            }
        }
    }

    private void getData() {
        // Type 4 sends "baby"; any other type sends "article".
        String askType = "article";
        if (mTypeId == 4) {
            askType = "baby";
        }
        // This runs right after the views are built, so it sends whatever the fields hold at
        // creation and mSelectedTypeId is still 0. Only the response is used, to prefill the form.
        API.getMediaShowSchoolInfo(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext),
                mSelectedTypeId, askType, mTitleEt.getText().toString().trim(),
                mDescEt.getText().toString().trim(),
                mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(),
                mTutorEt.getText().toString().trim(), "",
                mImagePath, "", 0, 0, "", 0, new CallBack<ResultMediaShoeSchoolInfo>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultMediaShoeSchoolInfo resultBase) {
                        // Null data is only logged, and the form is left as it was.
                        if (resultBase.getData() == null) {
                            Log.i(TAG, "success,but data is null!");
                        } else {
                            // Each field is overwritten only when the server returns a non-null
                            // value for it, so the other fields keep their text.
                            if (mChildNameEt != null && resultBase.getData().getChild_name() != null) {
                                mChildNameEt.setText(resultBase.getData().getChild_name());
                            }

                            if (mSchoolNameEt != null && resultBase.getData().getSchool_name() != null) {
                                mSchoolNameEt.setText(resultBase.getData().getSchool_name());
                            }

                            if (mTutorEt != null && resultBase.getData().getTeacher() != null) {
                                mTutorEt.setText(resultBase.getData().getTeacher());
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException exception) {
                        Log.v(TAG, "getMediaShowSchoolInfo failure");
                        Utilities.showShortToast(mContext, exception.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }

    private void addListener() {
        mImageIv.setOnClickListener(this);
        findViewById(R.id.image_upload_reupload_tv).setOnClickListener(this);
        findViewById(R.id.image_upload_delete_tv).setOnClickListener(this);
        findViewById(R.id.image_upload_total_ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //edittext的键盘取消
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Touching the page or the header hides the keyboard. Returning false lets the
                // touch carry on to normal handling. The child-name field's window token serves
                // for every field in this window.
                imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
                return false;
            }
        });
        findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //edittext的键盘取消
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_common_right_btn) {
            // Checks run in order: title, then category, then image. The first one missing shows
            // its toast, and nothing is sent.
            if (Util.isNullOrNil(mTitleEt.getText().toString().trim())) {
                Utilities.showShortToast(mContext, R.string.please_input_title);
            } else if (mCurrentIndex == -1) {
                Utilities.showShortToast(mContext,"请选择上传的类别");
            } else if (Util.isNullOrNil(mImagePath)) {
                Utilities.showShortToast(mContext, R.string.please_choose_image);
            } else {
                String askType = "article";
                if (mTypeId == 4) {
                    askType = "baby";
                }
                // Sends the same values as the prefill request, now with the chosen category and
                // the processed image path.
                API.uploadMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext),
                        mSelectedTypeId, askType, mTitleEt.getText().toString().trim(),
                        mDescEt.getText().toString().trim(),
                        mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(),
                        mTutorEt.getText().toString().trim(), "",
                        mImagePath, "", 0, 0, "", 0, new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase resultBase) {
                        Log.v(TAG, "uploadMediaShow success");
                        Utilities.showShortToast(mContext, "上传成功");
                        //成功之后，删除本地的图片

                        deleteTempFile();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException exception) {
                        Log.v(TAG, "uploadMediaShow failure");
                        Utilities.showShortToast(mContext, exception.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        } else if (v.getId() == R.id.image_upload_image_iv || v.getId() == R.id.image_upload_reupload_tv) {
            // Opens the picker with a maximum of 1 image and request code 3, which
            // onActivityResult checks for.
            Intent intent = new Intent(mContext, AlertButtonActivity.class);
            intent.putExtra("module_code", 3);
            intent.putExtra("count", 0);
            intent.putExtra("max_count", 1);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.image_upload_delete_tv) {
            // Clears the chosen image and resets the rotation. sourcePicPath is kept, so tapping
            // rotate re-renders the last picked source.
            mImagePath = "";
            mImageIv.setImageResource(R.drawable.ic_image_add);
            mOrientation = 0;
        } else if (v.getId() == R.id.rotate_bitmap_iv) {
            // The old output is removed before re-rendering, and handleAddOneImage writes to the
            // same fixed path again.
            deleteTempFile();
            if (Util.isNullOrNil(sourcePicPath)) {
                Utilities.showShortToast(this, "请先选择图片");
            } else {
                // For example, starting from 270 gives 360, which wraps to 0.
                mOrientation = mOrientation + 90;
                if (mOrientation == 360) {
                    mOrientation = 0;
                }
                handleAddOneImage(sourcePicPath, mOrientation);
            }
        }
    }

    /**
     * Deletes only when a path is set and the file exists.
     */
    private void deleteTempFile() {
        if (!Util.isNullOrNil(mImagePath)) {
            File f = new File(mImagePath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request code 3 are handled.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 3) {
            data.getData();
            int mode = data.getIntExtra("avatar", 0);
            Log.v(TAG, "onActivityResult pick photo mode = " + mode);
            // Mode 4 returns a single path and orientation as extras. Mode 5 returns two lists
            // that must have equal sizes: paths under "img_path" and orientations under
            // "item_list".
            if (mode == 4) {
                Bundle bundle = data.getExtras();
                int orientation;
                String src = bundle.getString("img_path");
                sourcePicPath = src;
                orientation = bundle.getInt("orientation");
                mOrientation = orientation;
                handleAddOneImage(src, orientation);
            } else if (mode == 5){
                ArrayList<String> list = data.getStringArrayListExtra("img_path");
                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("item_list");
                if (list != null
                        && orientations != null
                        && list.size() == orientations.size()) {
                    // Every entry is rendered to the same output file, so only the last entry ends
                    // up in the preview, in mImagePath and in the rotation state. For example,
                    // with three paths the third one wins.
                    for (int i = 0; i < list.size(); i++) {
                        handleAddOneImage(list.get(i), orientations.get(i));
                        sourcePicPath = list.get(i);
                        mOrientation = orientations.get(i);
                    }
                }
            }
        }
    }

    /**
     * The output folder is kidsedu/upload_images under internal files when external storage is not
     * mounted, and under the external storage root otherwise. The file name is always
     * upload_pic0.jpg, so each pick or rotation overwrites the previous output.
     */
    private void handleAddOneImage(String src, int orientation) {
        File mFileDir;
        String outputPicPath;

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, "/kidsedu/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }

            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
                    + 0 + ".jpg";
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mFileDir = new File(mSdcardPath, "/kidsedu/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }

            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
                    + 0 + ".jpg";
        }
        // Passes the source, the output path, the sizes 680 and 720, and the rotation to
        // Utilities.createBitmapFile. It then calls createNomediaFile on the folder.
        Bitmap bm = Utilities.createBitmapFile(src, outputPicPath, 680, 720, orientation);
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());

        Log.e(TAG, "outputPicPath ：" + outputPicPath);
        // When no usable bitmap comes back, the method returns early and the previous preview and
        // mImagePath stay as they were.
        if (null == bm || bm.getRowBytes() == 0) {
            return;
        }

        mImageIv.setImageBitmap(bm);
        // mImagePath is only set once a bitmap with data exists, which is what the upload check
        // relies on.
        mImagePath = outputPicPath;

    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
