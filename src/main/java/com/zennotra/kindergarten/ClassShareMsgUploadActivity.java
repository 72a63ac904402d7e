/*
 * Screen for composing a class-share post: text plus up to mMaxCount pictures, optionally aimed at
 * chosen classes. The picker result arrives in onActivityResult, and handleAddOneImage re-encodes
 * each picture on a worker thread into a temp file before adding a tile on the main thread. The
 * confirm button validates the input and then sends the files in batches of mCountInOneBatch
 * through uploadInBatch, which chains itself from each success callback. The batch index and the
 * server message id are kept in fields, so a failed batch can be resumed by pressing the button
 * again.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMsgInfo;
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

/**
 * 班级相册或 班级剪影图片上传或编辑页面
 * 
 */
public class ClassShareMsgUploadActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "childedu.ClassShareMsgUploadActivity";
	private EditText mContentEt;
	private Button mAddImageBtn, mRightBtn;
	private GridLayout mImageGridLL;
	private LinearLayout mChooseLL, mClassAreaLL;
	private LinkedList<File> mImages = new LinkedList<File>();
	private Context mContext;
	/**
	 * mUploadIndex holds the batch to send on the next confirm press; it stays 0 until a batch
	 * fails.
	 */
	private int mMaxCount = 48, mUploadIndex;// 默认 48张图片的最大限制
	private Spinner mClassesSp;
	private String[] mClasses;
	private ImageView mSymbolIv;
	private boolean mShouldSelectClass;
	/**
	 * mClassList index 0 is always the synthetic "all classes" entry with code 0, and each
	 * checkbox's tag is its index in this list.
	 */
	private List<TabCode> mClassList, mSelectedClassList;
	private TextView mSelectedClassTv;
	private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
	private View.OnClickListener mImageDeleteListener;
	private View.OnClickListener mImageViewListener;
	/**
	 * Comma-joined class codes sent with every batch; rebuilt by updateSelectedTv whenever the
	 * selection changes.
	 */
	private String mSelectedClassId = "";
	private int mMsgType = 8;
	private int mCountInOneBatch = 12;
	/**
	 * Empty until the first batch succeeds, then set from the response and sent with later
	 * batches, so every batch targets the same message.
	 */
	private String mMsgId = "" ;
	/**
	 * Counter for temp file names; it only grows, so deleting a picture never lets a later one
	 * reuse its file name.
	 */
	private int mMaxIndex = 0 ;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_share_msg_upload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setHeaderTitle(getIntent().getStringExtra("title"));
		setHeaderRightButton(R.string.post_confirm, 0, this);
		
		initView();
	}

	private void initView() {
		mContext = this;
		mContentEt = (EditText) findViewById(R.id.class_share_msg_desc_et);
		mAddImageBtn = (Button) findViewById(R.id.album_upload_add_btn);
		mImageGridLL = (GridLayout) findViewById(R.id.class_share_msgs_gl);
		mClassesSp = (Spinner) findViewById(R.id.class_share_msg_classes_sp);
		mSymbolIv = (ImageView) findViewById(R.id.class_share_msg_publish_iv);
		mSelectedClassTv = (TextView) findViewById(R.id.class_share_msg_selected_class_tv);
		mClassAreaLL = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_3);
		mChooseLL = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_1);
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		
		// Type 10 presets the class id to "0", the same code the "all classes" entry carries.
		mMsgType = this.getIntent().getIntExtra("msg_type", 1);
		List<TabCode> tabCodes = (ArrayList<TabCode>) this.getIntent()
				.getSerializableExtra("key_class_list");

		mSelectedClassList = new ArrayList<TabCode>();

		if (mMsgType == 10) {
			mSelectedClassId = "0";
		}

		addListener();

		// The class picker is shown only when the caller passed a class list; mShouldSelectClass
		// then makes a class choice mandatory on confirm.
		if (tabCodes != null) {
			mShouldSelectClass = true;
			findViewById(R.id.class_share_msg_select_class_ll_1).setVisibility(
					View.VISIBLE);
			mClassList = new ArrayList<TabCode>();
			// 加上“全部班级”这一项
			TabCode tabCode = new TabCode(0, getResources().getString(
					R.string.all_class));
			mClassList.add(tabCode);

			for (int i = 0; i < tabCodes.size(); i++) {
				mClassList.add(tabCodes.get(i));
			}

			updateClassLLUI();
		} else {
			mShouldSelectClass = false;
		}

	}

	// 更新班级选择的界面
	private void updateClassLLUI() {
		mClassAreaLL.removeAllViews();

		// 班级选择区域动态加载
		for (int i = 0; i < mClassList.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_checkbox, mClassAreaLL, false);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.item_class_checkbox);
			checkBox.setText(mClassList.get(i).getName());
			checkBox.setTag(i);
			checkBox.setOnCheckedChangeListener(mOnCheckChangeListener);
			mClassAreaLL.addView(view);
		}
	}

	// 显示/隐藏班级选择界面
	private void showClassLL(boolean isShow) {
		if (isShow) {
			mClassAreaLL.setVisibility(View.VISIBLE);
		} else {
			mClassAreaLL.setVisibility(View.GONE);
		}
	}

	// 字段监听器
	private void addListener() {
		mAddImageBtn.setOnClickListener(this);
		mChooseLL.setOnClickListener(this);
		mContentEt.setOnClickListener(this);

		mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// ********************************** 解决checkbox点击时软键盘闪一下问题
				mContentEt.clearFocus();
				mContentEt.setFocusable(false);
				// **********************************************

				CheckBox checkBox = (CheckBox) buttonView;
				int position = (Integer) checkBox.getTag();

				// 选择
				if (isChecked) {

					// The contains check keeps a class from being listed twice if the same box
					// fires twice.
					if (!mSelectedClassList.contains(mClassList.get(position))) {
						mSelectedClassList.add(mClassList.get(position));
					}

					// the 0'th class is special: all classes
					if (position == 0) {
						// Calling setChecked(false) on another box fires this listener again for
						// that box, which runs the unchecked branch for it. The selection
						// therefore holds either "all classes" alone or any set of single classes.
						for (int i = 1; i < mClassList.size(); i++) {
							((CheckBox) ((ViewGroup) mClassAreaLL.getChildAt(i))
									.getChildAt(0)).setChecked(false);
							if (mSelectedClassList.contains(mClassList.get(i))) {
								mSelectedClassList.remove(mClassList.get(i));
							}
						}
					} else {
						((CheckBox) ((ViewGroup) mClassAreaLL.getChildAt(0))
								.getChildAt(0)).setChecked(false);
						if (mSelectedClassList.contains(mClassList.get(0))) {
							mSelectedClassList.remove(mClassList.get(0));
						}
					}
				} else {
					if (mSelectedClassList.contains(mClassList.get(position))) {
						mSelectedClassList.remove(mClassList.get(position));
					}
				}

				updateSelectedTv();
			}
		};

		mImageDeleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete icon carries the file path as its plain tag and its whole tile under
				// R.id.tag_item, both set in handleAddOneImage.
				String path = (String) v.getTag();
				View view = (View) v.getTag(R.id.tag_item);
				if (Util.isNullOrNil(path) || mImages == null
						|| mImageGridLL == null || view == null) {
					return;
				}
				for (int i = 0; i < mImages.size(); i++) {
					File file = mImages.get(i);
					String imagePath = file.getAbsolutePath();
					if (imagePath.equals(path)) {
						// The tile, the list entry and the temp file are removed together. The add
						// button is shown again because the count is now below mMaxCount.
						mImageGridLL.removeView(view);
						mImages.remove(i);
						file.delete();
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
				String path = (String) v.getTag();
				if (Util.isNullOrNil(path)) {
					return;
				}

				int index = -1;
				try {
					if (mImages != null) {
						for (int i = 0; i < mImages.size(); i++) {
							File file = mImages.get(i);
							String imagePath = file.getAbsolutePath();

							if (imagePath.equals(path)) {
								index = i;
								break;
							}
						}

						if (index == -1 || mImages.size() <= 0) {
							return;
						}

						// Every picture is passed as an {attachment, summary} object, with the
						// tapped one's index as the start position, so the viewer can page through
						// the whole set.
						JSONArray imageArr = new JSONArray();
						for (int i = 0; i < mImages.size(); i++) {
							JSONObject obj = new JSONObject();
							obj.put("attachment", mImages.get(i)
									.getAbsolutePath());
							obj.put("summary", "");
							imageArr.put(obj);
						}

						Intent intent = new Intent(mContext,
								PicViewPagerActivity.class);
						intent.putExtra("pic_urls", imageArr.toString());
						intent.putExtra("position", index);
						intent.putExtra("is_local_file", true);
						mContext.startActivity(intent);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	// 更新班级选择控件显示状态
	private void updateSelectedTv() {

		// Example: selecting classes with codes 3 and 5 gives "3,5". Clearing every box leaves the
		// id empty and shows the "none selected" text.
		String selectedClassStr = "";
		mSelectedClassId = "";
		if (mSelectedClassList.size() == 0) {
			selectedClassStr = getResources().getString(
					R.string.select_none_class);
		} else {
			for (int i = 0; i < mSelectedClassList.size(); i++) {
				selectedClassStr += mSelectedClassList.get(i).getName() + ",";
				mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
			}
			// 截取最后的","
			selectedClassStr = selectedClassStr.substring(0,
					selectedClassStr.length() - 1);
			mSelectedClassId = mSelectedClassId.substring(0,
					mSelectedClassId.length() - 1);
		}

		mSelectedClassTv.setText(selectedClassStr);
	}

	private void jump2AlbumActivity() {
		// The current count and the cap let the picker limit how many more pictures can be chosen.
		// Request code 3 is matched in onActivityResult.
		int count = mImages == null ? 0 : mImages.size();

		Intent albumIntent = new Intent(this, AlertButtonActivity.class);
		albumIntent.putExtra("module_code", 3);
		albumIntent.putExtra("count", count);
		albumIntent.putExtra("max_count", mMaxCount);
		startActivityForResult(albumIntent, 3);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.album_upload_add_btn) {
			jump2AlbumActivity();
		} else if (v.getId() == R.id.header_common_right_btn) {
			// 判断图片和内容是否为空
			if (!(mImages != null && mImages.size() > 0)
					&& Util.isNullOrNil(mContentEt.getText().toString().trim())) {
				Utilities.showShortToast(mContext,
						R.string.please_choose_one_choice);
				// 如果需要班级选择，必须选择班级
			} else if (!(mSelectedClassList != null
					&& mSelectedClassList.size() > 0) && mShouldSelectClass) {
				Utilities.showShortToast(mContext, R.string.select_class);
			} else if (mContentEt.getText().toString().trim().contains("_")) {
				Utilities.showShortToast(mContext,
						R.string.some_special_chars_tip);
			} else {
				uploadImages(mUploadIndex);
			}
		} else if (v.getId() == R.id.class_share_msg_select_class_ll_1) {

			// ********************************** 解决软键盘闪一下问题
			mContentEt.clearFocus();
			mContentEt.setFocusable(false);

			// The arrow icon toggles with the panel's visibility.
			if (mClassAreaLL.getVisibility() == View.VISIBLE) {
				showClassLL(false);
				mSymbolIv.setImageResource(R.drawable.btn_browser);// 展开
			} else {
				showClassLL(true);

				mSymbolIv.setImageResource(R.drawable.btn_browser2);// 隐藏
			}
		} else if (v.getId() == R.id.class_share_msg_desc_et) {
			// The text field is made non-focusable when the class area is used, so focus is
			// restored here before the keyboard is requested.
			mContentEt.setFocusable(true);
			mContentEt.setFocusableInTouchMode(true);
			mContentEt.requestFocus();
			mContentEt.findFocus();
			showInputMethod();
		}
	}

	public void showInputMethod() {
		InputMethodManager im = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(mContentEt, 0);
	}

	private void uploadImages(final int index) {

		if (mImages != null) {
			// Ceiling division, for example 25 images: 25 % 12 = 1, so times = 2 + 1 = 3. With no
			// images times is forced to 1, so a text-only post still makes one call.
			int times = (mImages.size() % mCountInOneBatch == 0) ? mImages
					.size() / mCountInOneBatch : mImages.size() / mCountInOneBatch + 1;

			uploadInBatch(index, mImages.size() == 0 ? 1 : times);
		}
	}

	/**
	 * 
	 * @param index
	 *            批次
	 * @param times
	 *            共批次
	 */
	private void uploadInBatch(final int index, final int times) {
		LinkedList<File> subFiles = new LinkedList<File>();
		// Every batch but the last takes exactly mCountInOneBatch files; the last takes the
		// remainder. With 25 images, batch 2 covers index 24 only, and with 0 images the list
		// stays empty.
		if ((index + 1) < times) {
			for (int i = index * mCountInOneBatch; i < (index + 1) * mCountInOneBatch; i++) {
				subFiles.add(mImages.get(i));
			}
		} else {
			for (int i = index * mCountInOneBatch; i < mImages.size(); i++) {
				subFiles.add(mImages.get(i));
			}
		}

		API.editSchoolShareMsg(Utilities.getUtypeInSchool(this),mMsgId, mMsgType, "", mContentEt
				.getText().toString().trim(), subFiles, mSelectedClassId,
				new CallBack<ResultMsgInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						// Cancelling the dialog calls cancelRequests to stop the request in
						// progress.
						showLoadingDialog(mContext.getString(R.string.post_confirm), true, new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								cancelRequests();
							}
						});
					}

					@Override
					public void success(ResultMsgInfo result) {
						// A response without a first data item is treated like a failure. The
						// batch index is kept, so pressing the button again retries this batch.
						if (result == null || result.getData() == null
								|| result.getData().isEmpty()
								|| result.getData().get(0) == null) {
							dismissLoadingProgress();
							mUploadIndex = index;
							mRightBtn.setText(R.string.continue_upload);
							return;
						}
						Log.i(TAG, "editSchoolShareMsg " +(index+1)
								+ " time success");
						
						mMsgId = result.getData().get(0).getMsg_id() ;
						
						// After the last batch the temp files are deleted and RESULT_OK is
						// returned before the screen closes. Otherwise the next batch is sent from
						// inside this callback.
						if (index + 1 == times) {
							// 删除临时图片文件
							deleteTempFiles();
							Utilities.showShortToast(mContext, result.getMsg());
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
							// success之后，index需要回到初始状态为0
							mUploadIndex = 0;
							mRightBtn.setText(R.string.upload);
							
						}
						if (index + 1 < times) {
							uploadInBatch(index + 1, times);
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "editSchoolShareMsg " + (index + 1)
								+ " time failure");
						Utilities.showShortToast(mContext, "第" + (index + 1)
								+ "批图片上传到相册失败： " + e.getErrorMessage());
						dismissLoadingProgress();
						// Later batches are not sent. The button switches to "continue", and the
						// next press resumes from this batch, reusing mMsgId from any earlier
						// success.
						mUploadIndex = index;
						mRightBtn.setText(R.string.continue_upload);
					}

					@Override
					public void end() {
						// The loading dialog is only dismissed after the last batch, so it stays
						// up across the chained batches; failure and empty responses dismiss it
						// themselves.
						if (index + 1 == times) {
							dismissLoadingProgress();
						}
					}
				});
	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 相册选择返回
		case 3:
			// Both modes give each picture a new mMaxIndex-based index for its temp file name.
			int mode = data
					.getIntExtra("avatar", 0);
			// 4: 拍照单张，5: 本地多张
			if (mode == 4) {
				Bundle bundle = data.getExtras();
				String picPath = bundle.getString("img_path");
				int orientation = bundle.getInt("orientation");
				handleAddOneImage(picPath, orientation,mMaxIndex);
				
				mMaxIndex ++ ;
				
			} else if (mode == 5) {
				ArrayList<String> picPaths = data
						.getStringArrayListExtra("img_path");
				ArrayList<Integer> picOrientations = data
						.getIntegerArrayListExtra("item_list");
				// Paths and orientations are paired by position, so a size mismatch drops the
				// whole selection.
				if (picPaths != null && picOrientations != null
						&& picPaths.size() == picOrientations.size()) {
					for (int i = 0; i < picPaths.size(); i++) {
						handleAddOneImage(picPaths.get(i),
								picOrientations.get(i).intValue(),mMaxIndex + i);
					}
					
					mMaxIndex += picPaths.size() ;
				}
			}
			break;
		default:
			break;
		}
	}

	private void handleAddOneImage(final String picPath, final int orientation,int picIndex) {
		File mFileDir;
		String outputPicPath;
		// The temp folder goes on external storage when it is mounted, and otherwise under the
		// app's private files folder. The name upload_pic<index>.jpg is unique per picture because
		// of mMaxIndex.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath,
					"/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic" + picIndex
					+ ".jpg";
		} else {
			String mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath,
					"/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic" + picIndex
					+ ".jpg";

		}
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());

		final String path = outputPicPath;
		// Decoding and writing the bitmap happen off the main thread. Only a valid bitmap leads to
		// a tile, which is added back on the main thread.
		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = Utilities.createBitmapFile(picPath, path,
						680,
						720,
						orientation);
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
									R.layout.item_upload_album_image, null);
							ImageView imageView = (ImageView) v
									.findViewById(R.id.album_image_iv);
							ImageView deleteIv = (ImageView) v
									.findViewById(R.id.item_upload_album_image_delete_iv);
							deleteIv.setVisibility(View.VISIBLE);
							imageView.setImageBitmap(bm);
							deleteIv.setTag(path);
							deleteIv.setTag(R.id.tag_item, v);
							deleteIv.setOnClickListener(mImageDeleteListener);
							v.setTag(path);
							v.setOnClickListener(mImageViewListener);
							// Inserting at the current image count keeps tile order in step with
							// mImages, which the delete and preview listeners search by path.
							mImageGridLL.addView(v, mImages.size());

							mImages.add(new File(path));

							// Reaching the cap hides the add button; deleting a tile shows it
							// again.
							if (mImages.size() >= mMaxCount) {
								mAddImageBtn.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		
		// Clears the keep-screen-on flag set in onCreate, which kept the screen awake through long
		// uploads.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onDestroy();
		
	}

}
