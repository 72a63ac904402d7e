/*
 * Runs a screen for writing a forum post that must carry at least one uploaded picture. The user
 * types a message, picks one of three boards and adds images, which arrive through the launching
 * intent or through the album screen in onActivityResult. Each image is resized, uploaded, then
 * inserted into mArrayBitmap ahead of a trailing add placeholder, together with the server's aid.
 * After every insert, mUploadImageCode is rebuilt from the whole list. doPost checks the text and
 * images, then postForum sends the message with the attach code to the board in mFid, and a
 * successful reply opens the new thread.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.HuatiListActivity;
import com.brilemex.child.adapter.HorizontalScrollViewAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.PhotoHorizontalScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the three board choice views; onClick at the end of the
 * class handles them.
 */
public class BabyShowPostActivity extends NewBaseActivity implements View.OnClickListener {

    public static final String TAG = "childedu.BabyShowPostActivity";

    /**
     * Topic text passed in when the screen is opened from the topic list; onCreate writes it into
     * the message field.
     */
    private String mSubject;
    private EditText mMessageEt;
    /**
     * Receives activity results for third-party sign-in; onActivityResult forwards every result
     * whose request code is not 12.
     */
    private ThirdPartyShare mThirdpartyShare;
    private Context mContext;
    /**
     * Created lazily before an upload, and created anew in postForum; upload and post calls share
     * this field.
     */
    private ForumBusiness mForumBusiness;
    /**
     * Prefix taken from the launching intent. After a successful post, the cache entry under this
     * prefix plus the current board id is removed; when it is null, nothing is removed.
     */
    private String mCacheKey;
    private TextView mChoice1Tv, mChoice2Tv, mChoice3Tv;
    /** 论坛板块ID */
    private String mFid;
    /**
     * Path of the last file made by setImageUri; it is kept across recreation under the key
     * camera.
     */
    private String mImgPath;

    /** 已上传图片的附件代码 */
    private String mUploadImageCode = "";

    private PhotoHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * Entries shown in the strip, each a map holding aid (String) and image (Bitmap). The add
     * placeholder with aid 0 stays last because every insert in this class goes at size() - 1, so
     * uploaded images sit before it in the order they were added.
     */
    private ArrayList<Map<String, Object>> mArrayBitmap = null;
    /**
     * Count passed to the album screen. It is the list size, placeholder included, when the strip
     * is tapped, and it is replaced by the number of paths in a multi-pick result.
     */
    private int mCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // finish() only asks for the screen to close, so the setup below still runs for a user who
        // is not logged in.
        if (!Utilities.getLoginStatus(this)) {
            startActivity(new Intent(this, LoginRegActivity.class));
            Utilities.showLongToast(this, getString(R.string.need_login_first));
            finish();
        }

        mContext = this;

        mChoice1Tv = (TextView) findViewById(R.id.baby_show_bbs1);
        mChoice2Tv = (TextView) findViewById(R.id.baby_show_bbs2);
        mChoice3Tv = (TextView) findViewById(R.id.baby_show_bbs3);

        // The header's right button submits through doPost, which validates everything before a
        // request is sent.
        setHeaderRightButton(R.string.post_confirm, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPost(v);
            }
        });

        // The three choice views share this activity's onClick, which sets mFid.
        mChoice1Tv.setOnClickListener(this);
        mChoice2Tv.setOnClickListener(this);
        mChoice3Tv.setOnClickListener(this);

        mHorizontalScrollView = (PhotoHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        mArrayBitmap = new ArrayList<Map<String, Object>>();
        // The add icon becomes the tail entry. Its aid 0 marks it as not uploaded, so the attach
        // code skips it, and doPost refuses to post while it is the first entry.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.iv_forum_new_post_jiahao);

        HashMap<String, Object> bmMap = new HashMap<String, Object>();
        bmMap.put("aid", "0");
        bmMap.put("image", bmp);
        mArrayBitmap.add(bmMap);

        mAdapter = new HorizontalScrollViewAdapter(this, mArrayBitmap);
        mHorizontalScrollView.setCurrentImageChangeListener(new PhotoHorizontalScrollView.CurrentImageChangeListener() {
            
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
                viewIndicator.setBackgroundColor(Color.parseColor("#E2DACD"));
                Log.e(TAG, "setCurrentImageChangeListener");
            }
        });
        mHorizontalScrollView.setOnItemClickListener(new PhotoHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                view.setBackgroundColor(Color.parseColor("#E2DACD"));
                Log.e(TAG, "mHorizontalScrollView ItemClickListener");
                // The size includes the placeholder, so a value below 4 means at most two images
                // so far; with three images plus the placeholder, a toast refuses more. Example:
                // one image gives size 2, so the album opens with count 2.
                if (mArrayBitmap.size() < 4) {
                    mCount = mArrayBitmap.size();
                    // Consent is asked only while the preference is unset; answering yes stores
                    // it, and later taps go straight to gotoPic.
                    if (!Utilities.getBooleanFromAccountSharedPreferences(mContext,
                            "preference_gallery_permission_is_allow")) {
                        UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip,
                                new ButtonListener() {

                                    @Override
                                    public void onPositive() {
                                        Utilities.saveBooleanToAccountSharedPreferences(mContext,
                                                "preference_gallery_permission_is_allow",
                                                true);
                                        gotoPic();
                                    }

                                    @Override
                                    public void onNegative() {
                                        Utilities.showShortToast(mContext, R.string.cancel);
                                    }
                                });
                    } else {
                        gotoPic();
                    }
                } else {
                    Utilities.showShortToast(BabyShowPostActivity.this, "暂时只能传三张图片哦");
                }
            }
        });
        mHorizontalScrollView.setAdapter(mAdapter);
        mThirdpartyShare = new ThirdPartyShare(this);

        mMessageEt = (EditText) findViewById(R.id.et_post_message);
        mMessageEt.setVerticalScrollBarEnabled(true);

        Intent i = getIntent();

        // Default board id, the same value the first choice view sets in onClick.
        mFid = "226";
        mCacheKey = i.getStringExtra("key_cache_key");

        mMessageEt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the EditText, so typing and its own
                // scrolling still work.
                return false;
            }
        });

        // Restores the camera file path that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            mImgPath = savedInstanceState.getString("camera");
        }

        String from = i.getStringExtra("from");
        // Only a caller that sets from to sub_huati_activity gets the message pre-filled with its
        // subject; the null check comes first, so a missing extra is skipped.
        if (from != null && from.equals("sub_huati_activity")) {
            mSubject = i.getStringExtra("subject");
            mMessageEt.setText(mSubject);
        }

        // Runs after the strip and adapter exist, because it inserts into the list and refreshes
        // the view.
        processIntentInput();
    }

    /**
     * Adds images handed over by the launching intent. When photo is true, outputPicPath is a list
     * and every decoded image takes the same aid extra; otherwise it is a single path. Each image
     * is decoded at reduced size and inserted before the placeholder, and the attach code is then
     * rebuilt.
     */
    private void processIntentInput() {
        // 获取需要上传的图片路径信息
        Boolean flag = getIntent().getBooleanExtra("photo", false);
        String aid = getIntent().getStringExtra("aid");
        String outputPicPath;
        Bitmap bm;
        if (flag) {
            ArrayList<String> outputPicPaths = getIntent().getStringArrayListExtra("outputPicPath");
            for (String outputPicPath2 : outputPicPaths) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves both sides: a 700 x 1050 file decodes to 350 x 525, a
                // quarter of the pixels.
                options.inSampleSize = 2;
                bm = BitmapFactory.decodeFile(outputPicPath2, options);
                // A null bitmap or zero row bytes counts as failure. The toast and return stop at
                // the first bad file, keep the images added before it, and skip the visibility
                // change at the end.
                if (bm != null && bm.getRowBytes() != 0) {
                    HashMap<String, Object> bmMap = new HashMap<String, Object>();
                    bmMap.put("aid", aid); // key-value
                    bmMap.put("image", bm); // key-value
                    mArrayBitmap.add(mArrayBitmap.size() - 1, bmMap);

                    mHorizontalScrollView.notifyDataSetChanged();

                    mUploadImageCode = "";
                    // The code is rebuilt from the whole list rather than appended. Example: aids
                    // 11 and 12 plus the placeholder give two lines, each a newline followed by
                    // the aid wrapped in attach tags, in list order.
                    for (int i = 0; i < mArrayBitmap.size(); i++) {
                        String imgaid = (String) mArrayBitmap.get(i).get("aid");
                        if (!imgaid.equals("0")) {
                            mUploadImageCode += "\n" + "[attach]" + imgaid + "[/attach]";
                        }

                    }
                } else {
                    Utilities.showShortToast(this, "上传图片失败，请稍后再试！");
                    return;
                }
            }
        } else {
            outputPicPath = getIntent().getStringExtra("outputPicPath");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bm = BitmapFactory.decodeFile(outputPicPath, options);
            // In the single-path case a failed decode returns without a toast.
            if (bm == null || bm.getRowBytes() == 0) {
                return;
            }

            HashMap<String, Object> bmMap = new HashMap<String, Object>();
            bmMap.put("aid", aid); // key-value
            bmMap.put("image", bm); // key-value
            mArrayBitmap.add(mArrayBitmap.size() - 1, bmMap);

            mHorizontalScrollView.notifyDataSetChanged();

            mUploadImageCode = "";
            for (int i = 0; i < mArrayBitmap.size(); i++) {
                String imgaid = (String) mArrayBitmap.get(i).get("aid");
                if (!imgaid.equals("0")) {
                    mUploadImageCode += "\n" + "[attach]" + imgaid + "[/attach]";
                }

            }
        }
        // Reached only when no decode failed.
        mHorizontalScrollView.setVisibility(View.VISIBLE);

    }

    /** 
     * 提交发帖请求
     * @param view
     */
    public void doPost(View view) {
        // Images are inserted before the placeholder, so the first entry has aid 0 exactly when
        // nothing has been added; a null aid is turned into a string by Util.nullAsNil before the
        // compare.
        if (mArrayBitmap == null || mArrayBitmap.size() <= 0 || mArrayBitmap.get(0) == null
                || Util.nullAsNil(mArrayBitmap.get(0).get("aid")).equals("0")) {
            Toast.makeText(this, "您还未上传图片哦", Toast.LENGTH_SHORT).show();
            return;
        }

        String msg = String.valueOf(mMessageEt.getText());
        try {
            // The subject is whatever Utilities.getHuatiSubjectInMessage extracts from the text,
            // and it must be 5 to 60 characters long. Example: a result of 4 or 61 characters
            // stops here with a toast.
            String emt_subject = Utilities.getHuatiSubjectInMessage(msg);
            Log.e(TAG, "正则匹配的结果：" + emt_subject);
            if (emt_subject.length() < 5) {
                Toast.makeText(this, "字数太少，请改改", Toast.LENGTH_SHORT).show();
                return;
            }
            if (emt_subject.length() > 60) {
                Toast.makeText(this, "字数太多，请改改", Toast.LENGTH_SHORT).show();
                return;
            }

            // 内容严苛检查
            int differentCharCount = Util.getDifferentCharCount(emt_subject, 0);
            if (differentCharCount < 3) {
                Toast.makeText(this, "内容有问题哟，请改改", Toast.LENGTH_SHORT).show();
                return;
            }

            // The remaining checks apply to the whole message: at least 10 characters, more than 3
            // by the same distinct-character helper, and more than 2 by Util.getChineseCharCount.
            // Each failure shows its own toast and returns before anything is sent.
            if (msg.length() < 10) {
                Toast.makeText(this, "内容长度不得小于10个字", Toast.LENGTH_SHORT).show();
                return;
            }

            if (Util.getDifferentCharCount(msg, 0) <= 3) {
                Toast.makeText(this, "内容无意义，请改改", Toast.LENGTH_SHORT).show();
                return;
            }

            if (Util.getChineseCharCount(msg) <= 2) {
                Toast.makeText(this, "外星文看不懂哦，请说中文", Toast.LENGTH_SHORT).show();
                return;
            }

            // postForum receives msg but reads the field again to build the post.
            postForum(msg);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.e(TAG, "发帖图文并排异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * The message is the field text, three spaces, then the attach code, so the attachments follow
     * the text. The subject is extracted again with the same helper doPost checked it with.
     */
    private void postForum(String msg) {
        ForumPost post = new ForumPost();
        post.message = mMessageEt.getText().toString() + "   " + mUploadImageCode;
        post.subject = Utilities.getHuatiSubjectInMessage(mMessageEt.getText().toString());
        post.fid = mFid;
        Log.i(TAG, "sub:" + post.subject + ",msg:" + post.message);
        // A fresh ForumBusiness replaces any instance created for uploads.
        mForumBusiness = new ForumBusiness(this);
        mForumBusiness.doPost(post, new DataResponseCallBack() {

            @Override
            public void onSuccess(org.json.JSONObject json) {
                PostFinishIntent(json);
            };
        });
    }

    private void PostFinishIntent(org.json.JSONObject json) {
        // The key joins the prefix with the board selected now, so switching boards before posting
        // changes which entry is removed.
        if (mCacheKey != null) {
            ApplicationHolder.getInstance().getACache().remove(mCacheKey + mFid);
        }
        Intent i = new Intent(this, ForumDetailActivity.class);
        try {
            // The thread opens only once "inf.tid" is read. On a JSON error it logs and the screen
            // finishes without opening the thread.
            String tid = json.getJSONObject("inf").getString("tid");
            i.putExtra("fid", mFid);
            i.putExtra("tid", tid);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            Log.e(TAG, "exception in PostFinishIntent %s, json = %s", e.getMessage(), json);
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Opens the album with module code 3 and mCount; the pick returns to onActivityResult under
     * request code 3.
     */
    private void gotoPic() {
        // 从相册选取
        Intent i = new Intent(BabyShowPostActivity.this, AlbumActivity.class);
        i.putExtra("module_code", 3);
        i.putExtra("count", mCount);

        startActivityForResult(i, 3);
    }

    /**
     * 系统回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult " + requestCode + "," + resultCode + "," + data);
        // Request 12 comes from showHuati and is kept from the share handler; every other result
        // reaches it first, whatever its result code.
        if (requestCode != 12) {
            mThirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
        }

        // Work is done only for RESULT_OK with request 3; request 12 has no case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:// 从相册选取照片
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Log.e(TAG, "pick photo originalUri=" + originalUri);
                    String picPath = null;
                    String outputPicPath;
                    // The avatar extra chooses the branch: 4 for a single picture path, 5 for a
                    // gallery pick; any other value reaches the break without effect.
                    int mode = data.getIntExtra("avatar", 0);
                    // When external storage is not mounted, the resized file goes under the app's
                    // files dir. In both branches the folder is made if absent and the name
                    // upload_pic.jpg is reused, so each pick overwrites the previous file.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 没有SDCard的情况
                        String mPath = getFilesDir().getAbsolutePath();
                        File mFileDir = new File(mPath, "/61learn/upload_images");
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                        outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
                    } else {
                        String mSdcardPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath();
                        File mFileDir = new File(mSdcardPath, "/61learn/upload_images");
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                        outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
                    }

                    if (mode == 4) {
                        Bundle bundle = data.getExtras();
                        picPath = bundle.getString("img_path");

                        Log.e(TAG, "mode == CAMERA，picPath：" + picPath);
                        // The image is resized into outputPicPath with 700, 1050 and orientation
                        // 0; a null result skips the upload with no message.
                        Bitmap m = Utilities.createBitmapFile(picPath, outputPicPath, 700, 1050, 0);
                        Log.e(TAG, "outputPicPath ：" + outputPicPath);
                        if (m != null) {
                            if (mForumBusiness == null) {
                                mForumBusiness = new ForumBusiness(this);
                            }
                            // On success, the server's inf.aid is paired with a half-size decode
                            // of the same file and inserted before the placeholder. A reply
                            // without aid changes nothing, and a JSON error is only printed.
                            mForumBusiness.uploadGalleryFile(outputPicPath,
                                    new DataResponseCallBack() {

                                        @Override
                                        public void onSuccess(org.json.JSONObject json) {
                                            try {
                                                // The progress indicator is dismissed before
                                                // parsing, so it also closes when inf is missing.
                                                dismissLoadingProgress();
                                                JSONObject inf = json.getJSONObject("inf");
                                                if (inf.has("aid")) {
                                                    String aid = inf.getString("aid");
                                                    Utilities
                                                            .showShortToast(
                                                                    BabyShowPostActivity.this,
                                                                    getString(R.string.pic_upload_succeed));

                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inSampleSize = 2;
                                                    Bitmap bm = BitmapFactory.decodeFile(
                                                            outputPicPath, options);
                                                    if (bm == null || bm.getRowBytes() == 0) {
                                                        Utilities.showShortToast(
                                                                BabyShowPostActivity.this,
                                                                "上传图片失败，请稍后再试！");
                                                        return;
                                                    }

                                                    HashMap<String, Object> bmMap = new HashMap<String, Object>();
                                                    bmMap.put("aid", aid); // key-value
                                                    bmMap.put("image", bm); // key-value
                                                    mArrayBitmap.add(mArrayBitmap.size() - 1, bmMap);

                                                    mHorizontalScrollView.notifyDataSetChanged();

                                                    mUploadImageCode = "";
                                                    for (int i = 0; i < mArrayBitmap.size(); i++) {
                                                        String imgaid = (String) mArrayBitmap
                                                                .get(i).get("aid");
                                                        if (!imgaid.equals("0")) {
                                                            mUploadImageCode += "\n"
                                                                    + "[attach]" + imgaid
                                                                    + "[/attach]";
                                                        }

                                                    }
                                                    mHorizontalScrollView
                                                            .setVisibility(View.VISIBLE);

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onNetworkError(Context context) {
                                            Utilities.showShortToast(context,
                                                    context.getString(R.string.error_network));
                                            Log.e("childedu.DataResponseCallBack",
                                                    context.getString(R.string.error_network));
                                        }
                                    });
                        }
                    } else if (mode == 5) {
                        // 从文件夹选取
                        data.getExtras();

                        ArrayList<String> picPaths = data
                                .getStringArrayListExtra("img_path");
                        ArrayList<Integer> picOrientations = data
                                .getIntegerArrayListExtra("item_list");

                        // Paths and orientations pair up by index. A null list or a size mismatch
                        // leaves the switch through break, adding nothing.
                        if (picPaths != null && picOrientations != null) {
                            if (picPaths.size() != picOrientations.size())
                                break;
                        }
                        if (picPaths == null || picOrientations == null) {
                            break;
                        }

                        // mCount now holds how many images were picked, for the next album
                        // request.
                        mCount = picPaths.size();
                        Bitmap m;
                        // Only indexes 0 to 2 are handled, so a fourth path or later is ignored. A
                        // null from createBitmapFile leaves the loop, so images after a failed one
                        // are not uploaded, while uploads already started go on.
                        for (int i = 0; i < picPaths.size(); i++) {
                            Log.e(TAG, "mode == GALLERY，picPath：" + picPath);
                            if (i == 0) {
                                m = Utilities.createBitmapFile(picPaths.get(i), outputPicPath, 700,
                                        1050, picOrientations.get(i));
                                Log.e(TAG, "outputPicPath ：" + outputPicPath);
                                if (m == null) {
                                    break;
                                }

                                if (mForumBusiness == null) {
                                    mForumBusiness = new ForumBusiness(this);
                                }
                                // The pick index goes with the path into uploadGalleryFiles.
                                uploadGallery(outputPicPath, i);
                            } else if (i == 1) {
                                // The second and third images use their own files in the external
                                // cache dir, so each upload callback decodes its own image rather
                                // than a file overwritten by the next resize.
                                String outputPicPath2 = getExternalCacheDir() + "/upload_pic1.jpg";
                                m = Utilities.createBitmapFile(picPaths.get(i), outputPicPath2, 700,
                                        1050, picOrientations.get(i));
                                Log.e(TAG, "outputPicPath ：" + outputPicPath);
                                if (m == null) {
                                    break;
                                }

                                if (mForumBusiness == null) {
                                    mForumBusiness = new ForumBusiness(this);
                                }
                                uploadGallery(outputPicPath2, i);
                            } else if (i == 2) {
                                String outputPicPath3 = getExternalCacheDir() + "/upload_pic2.jpg";
                                m = Utilities.createBitmapFile(picPaths.get(i), outputPicPath3, 700,
                                        1050, picOrientations.get(i));
                                Log.e(TAG, "outputPicPath ：" + outputPicPath);
                                if (m == null) {
                                    break;
                                }

                                if (mForumBusiness == null) {
                                    mForumBusiness = new ForumBusiness(this);
                                }
                                uploadGallery(outputPicPath3, i);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Uses the same success handling as the single-picture branch, but through uploadGalleryFiles
     * with the pick index. path2 is final so the callback can decode the file that was uploaded.
     */
    private void uploadGallery(final String path2, int i) {
        mForumBusiness.uploadGalleryFiles(path2, i,
                new DataResponseCallBack() {

                    @Override
                    public void onSuccess(org.json.JSONObject json) {
                        try {
                            dismissLoadingProgress();
                            JSONObject inf = json.getJSONObject("inf");
                            // A reply without inf.aid leaves the strip unchanged and shows no
                            // message.
                            if (inf.has("aid")) {
                                String aid = inf.getString("aid");
                                Utilities
                                        .showShortToast(
                                                BabyShowPostActivity.this,
                                                getString(R.string.pic_upload_succeed));

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap bm = BitmapFactory.decodeFile(
                                        path2, options);
                                if (bm == null || bm.getRowBytes() == 0) {
                                    Utilities.showShortToast(
                                            BabyShowPostActivity.this,
                                            "上传图片失败，请稍后再试！");
                                    return;
                                }

                                HashMap<String, Object> bmMap = new HashMap<String, Object>();
                                bmMap.put("aid", aid); // key-value
                                bmMap.put("image", bm); // key-value
                                // The insert goes before the placeholder, which keeps it last.
                                mArrayBitmap.add(mArrayBitmap.size() - 1, bmMap);

                                mHorizontalScrollView.notifyDataSetChanged();

                                mUploadImageCode = "";
                                for (int i = 0; i < mArrayBitmap.size(); i++) {
                                    String imgaid = (String) mArrayBitmap
                                            .get(i).get("aid");
                                    if (!imgaid.equals("0")) {
                                        mUploadImageCode += "\n"
                                                + "[attach]" + imgaid
                                                + "[/attach]";
                                    }

                                }
                                mHorizontalScrollView
                                        .setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNetworkError(Context context) {
                        Utilities.showShortToast(context,
                                context.getString(R.string.error_network));
                        Log.e("childedu.DataResponseCallBack",
                                context.getString(R.string.error_network));
                    }
                });
    }

    /**
     * 隐藏editText输入法面板 
     * @param ct
     */
    public void hideInputManager(Context ct) {
        // ct must be an Activity with a focused view; a failed cast or a null focus throws, and
        // the exception is caught, logged and ignored.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    ((Activity) ct).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path from setImageUri so that onCreate can restore it after
        // recreation.
        outState.putString("camera", mImgPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 让内容输入框获取焦点
     * @param v
     */
    public void editContent(View v) {
        // Moves focus to the message field.
        mMessageEt.requestFocus();
    }

    @Override
    public void goBack(View view) {
        // Both the header back button and the system back key route through safeBack.
        safeBack();

    }

    @Override
    public void onBackPressed() {
        safeBack();
    }

    private void safeBack() {
        // Confirmation is asked only when the message field has text; images alone close the
        // screen without asking. Closing clears the shared Bimp.tempSelectBitmap selection when it
        // exists, and answering no keeps the screen open.
        if (!mMessageEt.getText().toString().equals("")) {
            new AlertDialog.Builder(this).setTitle("确认").setMessage("是否取消发送？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Bimp.tempSelectBitmap != null) {
                                Bimp.tempSelectBitmap.clear();
                            }
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            if (Bimp.tempSelectBitmap != null) {
                Bimp.tempSelectBitmap.clear();
            }
            finish();
        }
    }

    public Uri setImageUri() {
        // The file is named after the current time in milliseconds inside the external cache dir,
        // and mImgPath remembers it. The URI is returned even when the file could not be created.
        String mPath = getExternalCacheDir() + "/" + "image" + (new Date().getTime()) + ".jpg";
        mImgPath = mPath;
        File file = new File(mPath.trim());
        // Creation is retried until the file exists. An IOException is logged and ends the tries.
        while (!file.exists()) {
            try {
                Log.e(TAG, "创建文件：" + mPath);
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        // Success is only logged; a failed creation is not reported to the caller.
        if (file.exists()) {
            Log.e(TAG, "创建文件成功：" + mPath);
        }

        Uri imgUri = Uri.fromFile(file);
        Log.e("js671", "path:" + mPath);
        return imgUri;
    }

    /**
     * 打开话题列表
     * @param v
     */
    public void showHuati(View v) {
        // Opens the topic list under request 12, which onActivityResult keeps from the share
        // handler.
        Intent j = new Intent(this, HuatiListActivity.class);
        startActivityForResult(j, 12);
    }

    @Override
    public int getContainerLayout() {
        // Supplies this screen's layout to the base class.
        return R.layout.baby_show_post;
    }

    /**
     * Choice markers, loaded once in the first onClick and then reused.
     */
    private Drawable mDefDrawable;
    private Drawable mCheckDrawable;

    @Override
    public void onClick(View v) {
        // setCompoundDrawables draws nothing without bounds, so each drawable gets its minimum
        // size as bounds when it is first loaded.
        if (mDefDrawable == null) {
            mDefDrawable = getResources().getDrawable(R.drawable.check_default);
            mDefDrawable.setBounds(0, 0, mDefDrawable.getMinimumWidth(),
                    mDefDrawable.getMinimumHeight());
        }
        if (mCheckDrawable == null) {
            mCheckDrawable = getResources().getDrawable(R.drawable.check_checked);
            mCheckDrawable.setBounds(0, 0, mCheckDrawable.getMinimumWidth(),
                    mCheckDrawable.getMinimumHeight());
        }

        // Each choice sets mFid to its board id and marks only itself as checked. Example: tapping
        // the second choice sets 227, which postForum uses and PostFinishIntent passes on to the
        // thread screen.
        if (v.getId() == R.id.baby_show_bbs1) {
            mFid = "226";
            mChoice1Tv.setCompoundDrawables(mCheckDrawable, null, null, null);
            mChoice2Tv.setCompoundDrawables(mDefDrawable, null, null, null);
            mChoice3Tv.setCompoundDrawables(mDefDrawable, null, null, null);

        } else if (v.getId() == R.id.baby_show_bbs2) {
            mFid = "227";
            mChoice1Tv.setCompoundDrawables(mDefDrawable, null, null, null);
            mChoice2Tv.setCompoundDrawables(mCheckDrawable, null, null, null);
            mChoice3Tv.setCompoundDrawables(mDefDrawable, null, null, null);

        } else if (v.getId() == R.id.baby_show_bbs3) {
            mFid = "228";
            mChoice1Tv.setCompoundDrawables(mDefDrawable, null, null, null);
            mChoice2Tv.setCompoundDrawables(mDefDrawable, null, null, null);
            mChoice3Tv.setCompoundDrawables(mCheckDrawable, null, null, null);

        }
    }

}
