/*
 * Builds a single form screen that posts either a feeding-medicine request (msg_type 19) or a
 * principal's-mailbox message (msg_type 18), chosen by the launching intent. onCreate reads the
 * type first, then shapes the layout and wires listeners. The calendar, the send-to buttons and
 * the image picker each write into shared fields: mTime, mSendToType and mImages. Picked images
 * are decoded on a worker thread, then added to the grid on the main thread, and mImages is kept
 * in the same order as the grid thumbnails. The header confirm button sends the text together with
 * those fields through API.uploaMedicineOrMailInfo.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.CalendarView;
import com.brilemex.child.widget.DefinitionCalendarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineOrMailboxUploadActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.MedicineOrMailboxUploadActivity";

    private Context mContext;
    /**
     * Set only from the "msg_type" extra, with 0 when it is absent. It picks the header title and
     * the layout, and is sent unchanged with the upload.
     */
    private int mMsgType;//msg_type
    private TextView mDateTv;

    private TextView mContentLabelTv;
    private LinearLayout mSendToLL;
    private EditText mContentEt;

    private DefinitionCalendarView mDefinitionCalendarView;

    private GridLayout mImageGridLL;
    private Button mAddImageBtn;

    /**
     * mTimeInfo holds the chosen day as yyyy-MM-dd for display. mTime holds the same moment in
     * whole seconds. For a mailbox message mTime is forced to 0, so the upload carries no date.
     */
    private String mTimeInfo = "";
    private long mTime = 0;//日历时间选择
    /**
     * Starts at 1, the admin choice. onClick sets it to 2 when the teacher button is tapped and
     * back to 1 for the admin button.
     */
    private int mSendToType = 1;
    /**
     * Image cap. Once mImages reaches this size, the add button is hidden, and a delete shows it
     * again.
     */
    private int mMaxCount = 3;
    /**
     * Local files to upload, in the same order as their thumbnails in mImageGridLL. The add,
     * delete and preview code all rely on that match, by position or by absolute path.
     */
    private LinkedList<File> mImages = new LinkedList<File>();
    private View.OnClickListener mImageDeleteListener;
    private View.OnClickListener mImageViewListener;
    /**
     * Counter used to build unique upload_picN.jpg names. It only grows, even after deletes, so a
     * new pick never reuses the file name of an image still shown.
     */
    private int mMaxIndex = 0;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_medicine_or_mailbox_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the form is open. onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        setHeaderRightButton(R.string.post_confirm, 0, this);
        // Order matters: initView reads mMsgType, which getIntentValues sets. addListener needs
        // the views that initView looks up.
        getIntentValues();
        initView();
        addListener();
    }

    private void getIntentValues() {
        mMsgType = getIntent().getIntExtra("msg_type", 0);
        if (mMsgType == 19) {//喂药
            setHeaderTitle(R.string.eat_medicine);
        } else if (mMsgType == 18) {//校长信箱
            setHeaderTitle(R.string.master_mailbox);
        }
    }

    private void initView() {
        Date date = new Date();
        mTimeInfo = getDateInfo(date);
        mDateTv = (TextView)findViewById(R.id.medicine_or_mailbox_upload_date_tv);
        mDateTv.setText("已选择喂药日期：" + mTimeInfo);
        // Converts milliseconds to whole seconds by integer division; for example
        // 1,700,000,000,123 ms becomes 1,700,000,000 s. This is the unit sent as the upload time.
        mTime = date.getTime() / 1000;

        mContentLabelTv = (TextView)findViewById(R.id.medicine_or_mailbox_upload_content_label_tv);
        mSendToLL = (LinearLayout)findViewById(R.id.medicine_or_mailbox_upload_send_to_ll);
        mContentEt = (EditText)findViewById(R.id.medicine_or_mailbox_upload_content_et);
        mDefinitionCalendarView = (DefinitionCalendarView)findViewById(R.id.medicine_or_mailbox_upload_calendar_view);
        mDefinitionCalendarView.setmIsSelectDateBefore(false);

        mImageGridLL = (GridLayout)findViewById(R.id.medicine_or_mailbox_upload_gl);
        mAddImageBtn = (Button)findViewById(R.id.medicine_or_mailbox_upload_add_btn);

        // For the mailbox, the date line, the calendar and the send-to choice are hidden, and
        // mTime is reset to 0. The send type stays at its default of 1.
        if (mMsgType == 18) {//校长信箱
            mContentLabelTv.setText("内容");
            mDateTv.setVisibility(View.GONE);
            mDefinitionCalendarView.setVisibility(View.GONE);
            mTime = 0;
            mSendToLL.setVisibility(View.GONE);
        } else {
            mContentEt.setHint(R.string.feed_medicine_tip);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMsgType == 19) {//喂药
            // On each resume of the feeding screen, a hint to pick a date is shown after a 1000 ms
            // delay on the main thread.
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    Utilities.showShortToast(mContext, R.string.choose_feed_medicine_tip);
                }
            }, 1000);
        }
    }

    private void addListener() {
        mDefinitionCalendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // A null tap date is ignored, so the earlier choice in mTimeInfo and mTime stays
                // in place.
                if (downDate != null) {
                    mTimeInfo = getDateInfo(downDate);
                    mDateTv.setText("已选择喂药日期：" + mTimeInfo);
                    mTime = downDate.getTime() / 1000;
                }

            }
        });

        findViewById(R.id.medicine_or_mailbox_upload_admin_rb).setOnClickListener(this);
        findViewById(R.id.medicine_or_mailbox_upload_teacher_rb).setOnClickListener(this);
        mAddImageBtn.setOnClickListener(this);
        mImageDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete icon carries two tags, set in handleAddOneImage: the image's
                // absolute path as its plain tag, and its whole thumbnail view under
                // R.id.tag_item.
                String imageAbsPath = (String) v.getTag();
                View view = (View) v.getTag(R.id.tag_item);
                if (Util.isNullOrNil(imageAbsPath) || mImages == null || mImageGridLL == null || view == null) {
                    return;
                }
                // Linear search by absolute path. Only the first match is removed, together with
                // its view and its file on disk, and then the loop stops.
                for (int t = 0; t < mImages.size(); t++) {
                    File file = mImages.get(t);
                    String imagePath = file.getAbsolutePath();
                    if (imagePath.equals(imageAbsPath)) {
                        mImageGridLL.removeView(view);
                        mImages.remove(t);
                        file.delete();
                        // One image has just been removed, so the count is now below mMaxCount and
                        // the add button can be offered again.
                        mAddImageBtn.setVisibility(View.VISIBLE);
                        mImageGridLL.invalidate();
                        break;
                    }
                }
            }
        };

        mImageViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageAbsPath = (String) v.getTag();
                if (Util.isNullOrNil(imageAbsPath) || mImages == null) {
                    return;
                }
                // The index stays -1 when the tapped path is no longer in mImages; nothing is
                // opened in that case.
                int index = -1;
                try {
                    for (int t = 0; t < mImages.size(); t++) {
                        File file = mImages.get(t);
                        String imagePath = file.getAbsolutePath();
                        if (imagePath.equals(imageAbsPath)) {
                            index = t;
                            break;
                        }
                    }
                    if (index == -1 || mImages.size() <= 0) {
                        return;
                    }
                    // Passes every picked image to the viewer, not just the tapped one, as objects
                    // with "attachment" (the local path) and an empty "summary". The position
                    // extra selects the tapped entry, and is_local_file marks the entries as local
                    // paths.
                    JSONArray imageArr = new JSONArray();
                    for (int i = 0; i < mImages.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("attachment", mImages.get(i).getAbsolutePath());
                        obj.put("summary", "");
                        imageArr.put(obj);
                    }

                    Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                    intent.putExtra("pic_urls", imageArr.toString());
                    intent.putExtra("position", index);
                    intent.putExtra("is_local_file", true);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Touching the form body or the header hides the soft keyboard. Returning false lets the
        // touch continue to the touched view as usual.
        findViewById(R.id.medicine_or_mailbox_upload_total_ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });

        findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });
    }

    private void jump2AlbumActivity() {

        // The picker gets the current image count and the cap. Its answer comes back to
        // onActivityResult under request code 3.
        int i = mImages == null ? 0 : mImages.size();
        Intent intent = new Intent(this, AlertButtonActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", i);
        intent.putExtra("max_count", mMaxCount);
        startActivityForResult(intent, 3);
    }

    private String getDateInfo(Date date) {
        String s = "";
        // A null date gives an empty string instead of throwing.
        if (date == null) {
            return s;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        s = sdf.format(date);
        return s;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.medicine_or_mailbox_upload_admin_rb) {
            mSendToType = 1;
        } else if (v.getId() == R.id.medicine_or_mailbox_upload_teacher_rb) {
            mSendToType = 2;
        } else if (v.getId() == R.id.medicine_or_mailbox_upload_add_btn) {
            jump2AlbumActivity();
        } else if (v.getId() == R.id.header_common_right_btn) {
            // Blank or whitespace-only content is refused with a toast, so nothing is sent.
            String content = mContentEt.getText().toString().trim();
            if (Util.isNullOrNil(content)) {
                Utilities.showShortToast(mContext, R.string.please_input_content);
                return;
            }
            // Sends the user type, message type, send-to type, image files, text and time in
            // seconds (0 for the mailbox). The callback shows a cancelable progress dialog in
            // prepare and dismisses it in end.
            API.uploaMedicineOrMailInfo(Utilities.getUtypeInSchool(mContext), mMsgType, mSendToType, mImages, content, mTime, new CallBack<ResultBase>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    showCancelableLoadingProgress();
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                }

                @Override
                public void success(ResultBase resultBase) {
                    Log.v(TAG, "uploaMedicineOrMailInfo success");
                    Utilities.showShortToast(mContext, R.string.upload_success);
                    // On success, the screen sets RESULT_OK for its caller and closes 1000 ms
                    // after the toast.
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 1000);
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // On failure, the error code and message are logged and the message is shown;
                    // the form stays open so the user can retry.
                    Log.e(TAG, "uploaMedicineOrMailInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }
            });
        }
    }

    /**
     *
     * @param picPath
     * @param orientation 旋转角度
     */
    private void handleAddOneImage(final String picPath, final int orientation, int picIndex) {
        File mFileDir;
        String outputPicPath;
        // Uses the external storage root when it is mounted, otherwise the app's internal files
        // directory. The same upload_images subfolder is created under either root if it is
        // missing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, "/61learn/upload_images");
            if(!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            // File names come from picIndex; index 2, for example, gives upload_pic2.jpg in that
            // folder.
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, "/61learn/upload_images");
            if (!mFileDir.exists()) {//默认空间中没有图片上传缓存文件夹
                mFileDir.mkdirs(); // 创建文件夹
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        }

        Utilities.createNomediaFile(mFileDir.getAbsolutePath());//在上传图片文件夹下建立"no_media"文件，过滤文件夹
        final String path = outputPicPath;
        // The bitmap is built from picPath into path on a worker thread. A null result, or one
        // with 0 row bytes, shows a toast and adds nothing, so mImages only ever gets files whose
        // bitmap was produced.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = Utilities.createBitmapFile(picPath, path, 680, 720, orientation);
                if (bm == null) {
                    Utilities.showShortToast(mContext, R.string.class_album_not_selected_image);
                    return;
                }
                if (bm.getRowBytes() == 0) {
                    Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
                    return;
                }
                // Views can only be touched on the main thread, so inflating the thumbnail and
                // updating the grid and the list are posted back there.
                MyHandlerThread.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView;
                        ImageView deleteIv;
                        View v = getLayoutInflater().inflate(R.layout.item_upload_album_image, null);
                        imageView = (ImageView)v.findViewById(R.id.album_image_iv);
                        deleteIv = (ImageView)v.findViewById(R.id.item_upload_album_image_delete_iv);
                        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.item_upload_album_image_rl);
                        deleteIv.setVisibility(View.VISIBLE);
                        DisplayMetrics metric = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        float density = metric.density;
                        // Converts 95 dp to pixels, with +0.5 for rounding. At density 2.0 that is
                        // 190.5, cut to 190; at 1.5 it is 143.0, giving 143.
                        int width = (int) (95 * density + 0.5);  // 加0.5变成四舍五入
                        int height = (int) (95 * density + 0.5);  // 加0.5变成四舍五入
                        RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(width, height);
                        imageView.setLayoutParams(imgvwDimens);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        rl.setLayoutParams(params);

                        imageView.setImageBitmap(bm);
                        // These tags are exactly what mImageDeleteListener reads back: the item
                        // view under tag_item and the path as the plain tag.
                        deleteIv.setTag(R.id.tag_item, v);
                        deleteIv.setTag(path);
                        deleteIv.setOnClickListener(mImageDeleteListener);

                        v.setTag(path);
                        v.setOnClickListener(mImageViewListener);
                        // The view is inserted at the current list size before the file is
                        // appended. This puts the thumbnail right after the earlier ones, so grid
                        // order and mImages order stay the same.
                        mImageGridLL.addView(v, mImages.size());
                        mImages.add(new File(path));
                        // At the cap, the add button is hidden, so no further picks can start.
                        if (mImages.size() >= mMaxCount) {
                            mAddImageBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without touching the form. This also covers a null
        // data intent in that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                // Mode 4 returns one path and orientation as extras. Mode 5 returns matching lists
                // of paths and orientations. Any other mode is ignored.
                int mode = data.getIntExtra("avatar", 0);
                if (mode == 4){
                    Bundle bundle = data.getExtras();
                    String picPath = bundle.getString("img_path");
                    int orientation = bundle.getInt("orientation");
                    // The current counter is used for this file name and then moved on by one, so
                    // the next pick gets a fresh name.
                    handleAddOneImage(picPath, orientation, mMaxIndex);
                    mMaxIndex++;
                } else if (mode == 5) {
                    ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
                    ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
                    // The two lists are paired by position, so a missing list or a size mismatch
                    // drops the whole batch.
                    if (picPaths != null && picOrientations != null && picPaths.size() == picOrientations.size()) {
                        for (int i = 0; i < picPaths.size(); i++) {
                            // Each picture gets its own index; with mMaxIndex 2 and three
                            // pictures, the indexes are 2, 3 and 4, and the counter then becomes
                            // 5.
                            handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex + i);
                        }
                        mMaxIndex += picPaths.size();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the keep-screen-on flag that onCreate added, before the base class tears down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
