/*
 * A screen for composing a recommendation post made of text, an optional link with a description,
 * a capped number of local images and, when the launching intent carries a class list, a set of
 * target classes. The album screen returns picked images to onActivityResult. handleAddOneImage
 * compresses each one into an upload folder on a worker thread, then on the main thread adds it to
 * both mImageGridLL and mImages. One checkbox listener keeps mSelectedClassList and the
 * comma-joined mSelectedClassId in step. The header button validates the input, calls
 * API.editTeacherRecommend and, on success, deletes the compressed files and finishes with
 * RESULT_OK.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherRecommendPublishActivity extends NewBaseActivity implements
		View.OnClickListener {

	private final static String TAG = "childedu.TeacherRecommendPublishActivity" ;
	
	private Context mContext;

	private EditText mContentEt;
	private EditText mJumpUrlEt;
	private EditText mUrlDescEt;
	private TextView mAddLinkTv;
	private Button mAddImageBtn;
	private GridLayout mImageGridLL;

	/**
	 * The image limit. It is passed to the album screen, and the add button is hidden once mImages
	 * reaches it.
	 */
	private int mMaxCount = 3;

	/**
	 * Compressed upload files in display order. Each new image view goes into the grid at index
	 * mImages.size() just before its file is appended here, so grid order follows list order.
	 */
	private LinkedList<File> mImages = new LinkedList<File>();

	/**
	 * The message type sent with every submit; nothing in this class changes it.
	 */
	private int mMsgType = 3;
	/**
	 * Chosen again on each submit: 4 when the link field is empty, 2 when it holds text.
	 */
	private int mShowType = 4;

	private LinearLayout mChooseLL;
	private LinearLayout mClassAreaLL;
	private View.OnClickListener mImageDeleteListener;
	private View.OnClickListener mImageViewListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;

	private TextView mSelectedClassTv;

	/**
	 * The checked classes. Entry 0 of mClassList, the all-classes item, is never kept together
	 * with any other entry.
	 */
	private List<TabCode> mSelectedClassList;
	/**
	 * The checkbox source: an all-classes TabCode with code 0, followed by the intent's classes in
	 * order. Each checkbox's tag is its index in this list.
	 */
	private List<TabCode> mClassList;
	/**
	 * The codes of mSelectedClassList joined with commas and sent on submit. updateSelectedTv
	 * rebuilds it, and it is empty when nothing is checked.
	 */
	private String mSelectedClassId = "";

	private ImageView mSymbolIv;
	public static final int REQUEST_CODE_SYSTEM_RECOMMEND = 681;

	private ArrayList<TabCode> mTabCodes;
	/**
	 * True only when the intent supplied key_class_list. Submit then demands at least one checked
	 * class.
	 */
	private boolean mShouldSelectClass;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_teacher_recommend_publish;
	}

	@Override
	/***
	 * 添加一个Flag,使得屏幕在该界面的时候常亮，不自动锁屏
	 ****/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while composing; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setHeaderTitle(R.string.publish_teacher_recommend);
		setHeaderRightButton(R.string.post_confirm, 0, this);
		initView();
	}

	private void initView() {
		mContext = this;
		mContentEt = (EditText) findViewById(R.id.teacher_recommend_publish_content_et);
		mJumpUrlEt = (EditText) findViewById(R.id.teacher_recommend_publish_jump_url_et);
		mUrlDescEt = (EditText) findViewById(R.id.teacher_recommend_publish_jump_url_desc_et);
		mAddLinkTv = (TextView) findViewById(R.id.teacher_recommend_add_link_tv);
		mAddImageBtn = (Button) findViewById(R.id.teacher_recommend_publish_add_btn);
		mImageGridLL = (GridLayout) findViewById(R.id.teacher_recommend_publish_gl);
		// /选择班级控件
		mChooseLL = (LinearLayout) findViewById(R.id.teacher_recommend_publish_select_class_ll_1);
		mClassAreaLL = (LinearLayout) findViewById(R.id.teacher_recommend_publish_select_class_ll_2);
		mSelectedClassTv = (TextView) findViewById(R.id.teacher_recommend_publish_selected_class_tv);
		mSymbolIv = (ImageView) findViewById(R.id.teacher_recommend_publish_iv);

		// /已经选择的班级列表 初始化
		mSelectedClassList = new ArrayList<TabCode>();

		// Must run before updateClassLLUI below, because that call attaches mOnCheckChangeListener
		// to each checkbox and would attach null otherwise.
		addListener();

		// 根据参数显示更新班级选择区

		mTabCodes = (ArrayList<TabCode>) (getIntent()
				.getSerializableExtra("key_class_list"));
		// Without this extra the class area is never filled, and submit skips the class check.
		if (null != mTabCodes) {
			mShouldSelectClass = true;
			mChooseLL.setVisibility(View.VISIBLE);
			mClassList = new ArrayList<TabCode>();
			TabCode tabCode = new TabCode(0, getResources().getString(
					R.string.all_class));
			mClassList.add(tabCode);

			for (int j = 0; j < mTabCodes.size(); j++) {
				mClassList.add(mTabCodes.get(j));
			}
			updateClassLLUI();
		} else
			mShouldSelectClass = false;

	}

	private void addListener() {
		mAddLinkTv.setOnClickListener(this);

		mAddImageBtn.setOnClickListener(this);

		mChooseLL.setOnClickListener(this);

		findViewById(R.id.teacher_recommend_publish_system_rl)
				.setOnClickListener(this);

		mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox mHotCb = (CheckBox) buttonView;
				int position = (Integer) (mHotCb.getTag());
				if (isChecked) {
					if (!mSelectedClassList.contains(mClassList.get(position)))
						mSelectedClassList.add(mClassList.get(position));

					// Checking "all" unchecks every other box. Each setChecked(false) re-enters
					// this listener with isChecked false, which also removes that class. Example:
					// with class 2 checked, checking "all" leaves the list as [all].
					if (position == 0) // 所有班级
					{
						for (int i = 1; i < mClassList.size(); i++) {
							CheckBox item = (CheckBox) ((ViewGroup) mClassAreaLL
									.getChildAt(i)).getChildAt(0);
							item.setChecked(false);
							if (mSelectedClassList.contains(mClassList.get(i)))
								mSelectedClassList.remove(mClassList.get(i));
						}
					} else {
						// Checking any single class unchecks the all-classes box, which is the
						// first child of row 0, so "all" drops out of the selection.
						CheckBox item = (CheckBox) ((ViewGroup) mClassAreaLL
								.getChildAt(0)).getChildAt(0);
						item.setChecked(false);

						if (mSelectedClassList.contains(mClassList.get(0)))
							mSelectedClassList.remove(mClassList.get(0));
					}

				} else {
					if (mSelectedClassList.contains(mClassList.get(position)))
						mSelectedClassList.remove(mClassList.get(position));
				}

				// Runs on every callback, including the nested ones from setChecked above, so the
				// label and ids always match the final list.
				updateSelectedTv();
			}
		};

		mImageDeleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag();
				// The delete icon carries two tags: the file path, and the whole item view to take
				// out of the grid.
				View view = (View) v.getTag(R.id.tag_item);

				if (Util.isNullOrNil(path) || mImages == null
						|| mImageGridLL == null || view == null)
					return;

				// Only the first file with a matching path is removed. The add button reappears
				// because the count is now below the limit.
				for (int t = 0; t < mImages.size(); t++) {
					if (mImages.get(t).getAbsolutePath().equals(path)) {
						mImageGridLL.removeView(view);
						mImages.remove(t);
						mAddImageBtn.setVisibility(View.VISIBLE);
						mImageGridLL.invalidate();
						return;
					}
				}

			}
		};

		mImageViewListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag();
				if (Util.isNullOrNil(path) || mImages == null)
					return;
				try {
					int index = -1;
					for (int t = 0; t < mImages.size(); t++) {
						File file = mImages.get(t);
						String filePath = file.getAbsolutePath();
						if (filePath.equals(path)) {
							index = t;
							break;
						}
					}

					// Stops when the tapped view's path is no longer in mImages, for example after
					// it was deleted.
					if (index == -1 || mImages.size() <= 0)
						return;

					// Sends every attached image rather than just the tapped one, so the viewer
					// can page through them all and open at index.
					JSONArray imageArr = new JSONArray();
					for (int i = 0; i < mImages.size(); i++) {
						JSONObject obj = new JSONObject();
						obj.put("attachment", mImages.get(i).getAbsolutePath());
						obj.put("summary", "");
						imageArr.put(obj);
					}

					Intent intent = new Intent(mContext,
							PicViewPagerActivity.class);
					intent.putExtra("pic_urls", imageArr.toString());
					intent.putExtra("position", index);
					intent.putExtra("is_local_file", true);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

	}

	/**
	 * 调用相册Activity
	 */
	private void jump2AlbumActivity() {
		// Passes the current count along with mMaxCount so the album screen knows how many more
		// may be picked.
		int count = (mImages == null) ? 0 : mImages.size();

		Intent i = new Intent(mContext, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		i.putExtra("count", count);
		i.putExtra("max_count", mMaxCount);
		// Request code 3 is handled by case 3 in onActivityResult.
		startActivityForResult(i, 3);
	}

	/**
	 * Rebuilds the label and ids together, then trims the trailing comma. Example: selected A
	 * (code 5) and B (code 7) give "A,B" and "5,7"; an empty list gives the none-selected text and
	 * an empty id string.
	 */
	private void updateSelectedTv() {
		String title = "";

		mSelectedClassId = "";

		if (mSelectedClassList.size() == 0)
			title = getResources().getString(R.string.select_none_class);
		else {
			for (int i = 0; i < mSelectedClassList.size(); i++) {
				title += mSelectedClassList.get(i).getName() + ",";
				mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
			}
			title = title.substring(0, title.length() - 1);
			mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId
					.length() - 1);
		}
		mSelectedClassTv.setText(title);
	}

	private void updateClassLLUI() {
		// Clears old rows first so a rebuild does not duplicate them. The row index must match
		// mClassList, since the listener reads child i.
		mClassAreaLL.removeAllViews();

		for (int i = 0; i < mClassList.size(); i++) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_checkbox, mClassAreaLL, false);
			CheckBox mClassCb = (CheckBox) v
					.findViewById(R.id.item_class_checkbox);
			mClassCb.setText(mClassList.get(i).getName());
			mClassCb.setTag(i);
			mClassCb.setOnCheckedChangeListener(mOnCheckChangeListener);
			mClassAreaLL.addView(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				int avatarMod = data.getIntExtra("avatar", 0);
				Bundle bundle = data.getExtras();
				// Mode 4 returns one image through img_path and orientation in the extras. Mode 5
				// returns parallel lists of paths and orientations.
				if (avatarMod == 4) {
					String path = bundle.getString("img_path");
					int orientation = bundle.getInt("orientation");
					handleAddOneImage(path, orientation, mMaxIndex);
					mMaxIndex++;
				} else if (avatarMod == 5) {
					ArrayList<String> picPathList = data
							.getStringArrayListExtra("img_path");
					ArrayList<Integer> orientationPathList = data
							.getIntegerArrayListExtra("item_list");
					// Mismatched or missing lists are dropped as a whole, because paths and
					// orientations pair up by index.
					if (picPathList == null || orientationPathList == null
							|| picPathList.size() != orientationPathList.size()) {
						return;
					}

					for (int i = 0; i < picPathList.size(); i++) {
						String path = picPathList.get(i);
						// Each picked image gets its own file number. Example: with mMaxIndex 2
						// and three picks, the files are upload_pic2, 3 and 4, and mMaxIndex
						// becomes 5.
						handleAddOneImage(path, orientationPathList.get(i),
								mMaxIndex + i);
					}
					mMaxIndex += picPathList.size();
				}
				break;
			}
		}
		
		// Sits outside the data check, so a successful system-recommend screen also closes this
		// one with RESULT_OK even when it returns no data.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SYSTEM_RECOMMEND)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	/**
	 * The next file number for compressed images. It only ever grows, so a new image never reuses
	 * the name of one still in mImages.
	 */
	private int mMaxIndex = 0;

	private void handleAddOneImage(final String picPath,
			final int orientation, final int picIndex) {
		File mFileDir;
		String outputPicPath;
		final String output;
		// Falls back to the app's internal files folder when external storage is not mounted; both
		// branches build the same subfolder and naming.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ picIndex + ".jpg";
		} else {
			String mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ picIndex + ".jpg";
		}
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		output = outputPicPath;

		// Compressing and rotating runs on a worker thread. Only a successful bitmap reaches the
		// main-thread post that touches views and mImages.
		Runnable r = new Runnable() {
			@Override
			public void run() {

				// 压缩并旋转所选图片到上传目录
				final Bitmap bm = Utilities.createBitmapFile(picPath, output,
						680, 720, orientation);
				Log.e(TAG, "outputPicPath ：" + output);
				// A null bitmap and a bitmap with zero row bytes show different toasts, and
				// neither one adds anything.
				if (bm == null) {
					Utilities.showShortToast(mContext,
							R.string.class_album_not_selected_image);
				} else if (bm.getRowBytes() == 0) {
					Utilities.showShortToast(mContext,
							R.string.class_album_upload_image_fail);
				} else {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							View v = getLayoutInflater().inflate(
									R.layout.item_upload_album_image,
									null);
							ImageView imageView = (ImageView) v
									.findViewById(R.id.album_image_iv);
							ImageView deleteIv = (ImageView) v
									.findViewById(R.id.item_upload_album_image_delete_iv);
							RelativeLayout rl = (RelativeLayout) v
									.findViewById(R.id.item_upload_album_image_rl);
							deleteIv.setVisibility(View.VISIBLE);

							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay()
									.getMetrics(metric);
							float density = metric.density;

							// Converts 95 dp to pixels and rounds to the nearest whole pixel.
							// Example: density 2.0 gives (int)(190 + 0.5) = 190.
							int width = (int) (95 * density + 0.5);
							int height = (int) (95 * density + 0.5);
							RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(
									width, height);

							imageView.setLayoutParams(imgvwDimens);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									width, height);

							rl.setLayoutParams(params);

							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

							imageView.setImageBitmap(bm);
							// The path and item-view tags are what mImageDeleteListener reads, and
							// the item's own path tag is what mImageViewListener reads.
							deleteIv.setTag(output);
							deleteIv.setTag(R.id.tag_item, v);
							deleteIv.setOnClickListener(mImageDeleteListener);
							v.setTag(output);
							v.setOnClickListener(mImageViewListener);

							// Inserts before appending to mImages, so the new view lands at the
							// index its file will take in the list.
							mImageGridLL.addView(v, mImages.size());

							mImages.add(new File(output));

							// Hides the add button once the limit is reached; deleting an image
							// shows it again.
							if (mImages.size() >= mMaxCount) {
								mAddImageBtn.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		};

		MyHandlerThread.postToWorker(r);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn: {

			String content = mContentEt.getText().toString().trim();
			
			String jumpUrl = mJumpUrlEt.getText().toString().trim();
			String jumpUrlDesc = mUrlDescEt.getText().toString().trim();
			// The link field is read whether or not it is visible. Hiding it does not clear it, so
			// hidden text still makes this a link post.
			if (Util.isNullOrNil(jumpUrl)) {
				mShowType = 4;
			} else {
				mShowType = 2;
			}
			

			// Text or at least one image is required only for non-link posts; a link post may be
			// otherwise empty.
			if (mShowType == 4 && Util.isNullOrNil(content)
					&& (mImages == null || mImages.size() == 0)) {
				Utilities.showShortToast(mContext,
						R.string.please_fill_content_or_choose_picture);
				return;
			}
			
			if(mShowType == 2 && !jumpUrl.startsWith("http://") && !jumpUrl.startsWith("https://"))
			{
				Utilities.showShortToast(mContext,
						R.string.link_tip);
				return;
			}
			
			// Passes when a class is checked, or when this screen was opened without a class list.
			if (null != mSelectedClassList && mSelectedClassList.size() > 0
					|| !mShouldSelectClass) {
			} else {
				Utilities.showShortToast(mContext,
						R.string.select_class);
				return;
			}

			
			// Content containing an underscore is refused before any request is sent.
			if(mContentEt.getText().toString().trim().contains("_"))
			{
				Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
				return;
			}

			// prepare shows a cancelable progress dialog and end dismisses it. success and failure
			// each show their own toast, and only success closes the screen.
			API
					.editTeacherRecommend(Utilities.getUtypeInSchool(this),
							mMsgType, mShowType, content,jumpUrl,jumpUrlDesc, mImages,mSelectedClassId,
							new CallBack<ResultShare>() {

								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress();
								}

								@Override
								public void success(ResultShare t) {
									Log.i(TAG, "editTeacherRecommend success");
									Utilities.showShortToast(mContext,
											R.string.upload_success);
									// The compressed copies are removed only after a successful
									// upload; on failure they stay so the user can retry.
									deleteTempFiles();
									setResult(Activity.RESULT_OK);
									finish();
							
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.e(TAG, "editTeacherRecommend failure");
									Utilities.showShortToast(mContext,
											e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress();
								}
							});
			break;
		}
		case R.id.teacher_recommend_publish_system_rl: {
			Intent intent = new Intent(this,
					SystemRecommendActivity.class);
			
			// Forwards the class list, if any, so the system-recommend screen can offer the same
			// classes. Its RESULT_OK also finishes this screen.
			if(null != mTabCodes)
			intent.putExtra("key_class_list",mTabCodes);
			startActivityForResult(intent, REQUEST_CODE_SYSTEM_RECOMMEND);
			break;
		}

	
		case R.id.teacher_recommend_publish_add_btn: {
			jump2AlbumActivity();
			break;
		}
		case R.id.teacher_recommend_add_link_tv: {
			// Shows or hides the link and description fields together without clearing their text.
			if (mJumpUrlEt.getVisibility() == View.VISIBLE)
			{
				mJumpUrlEt.setVisibility(View.GONE);
				mUrlDescEt.setVisibility(View.GONE);
			}
			else
			{
				mJumpUrlEt.setVisibility(View.VISIBLE);
				mUrlDescEt.setVisibility(View.VISIBLE);
			}
			break;
		}
		
		case R.id.teacher_recommend_publish_select_class_ll_1: {
			// The arrow image switches along with the expanded or collapsed state of the class
			// area.
			if (mClassAreaLL.getVisibility() == View.VISIBLE) {
				showClassLL(false);
				mSymbolIv.setImageResource(R.drawable.btn_browser);
			} else {
				showClassLL(true);
				mSymbolIv.setImageResource(R.drawable.btn_browser2);
			}
			break;
		}
		}
	}

	/**
	 * Deletes only the compressed copies in the upload folder; the user's original picked files
	 * are never touched. mImages itself is left as it is.
	 */
	private void deleteTempFiles() {
		if (mImages != null) {
			for (int i = 0; i < mImages.size(); i++) {
				File file = mImages.get(i);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
	}
	
	
	private void showClassLL(boolean isShow) {
		if (isShow)
			mClassAreaLL.setVisibility(View.VISIBLE);
		else
			mClassAreaLL.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the flag set in onCreate before the window goes away.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
