/*
 * Lets a user compose a mailbox message with text, up to a capped number of images and a set of
 * addressees, then uploads it. Addressees come either from the launching intent or from a chooser
 * screen, and both paths go through dealWithAddresseeList, which fills the display text and the
 * comma-joined id string used on send. Picked or captured photos return through onActivityResult
 * and are compressed on a worker thread by handleAddOneImage. A tile is then added on the main
 * thread and the file is recorded in mImages. A cached or fetched permission record decides the
 * manager flag, which chooses both the addressee screen and the send type.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.api.callback.ICallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

public class TeacherMailboxEditActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.TeacherMailEditActivity";
	private Context mContext;
	
	/**
	 * Shows a shortened addressee summary; it becomes clickable only after dealWithAddresseeList
	 * succeeds, opening the full list.
	 */
	private TextView mChooseTv;
	private EditText mContentEt;
	private GridLayout mImageGridLL;
	private View.OnClickListener mImageDeleteListener;
	
	/**
	 * Passed to the picker with the current image count so it can limit further choices.
	 */
	private int mMaxCount = 3;
	/**
	 * Compressed upload files in the order their tiles were added; the delete listener removes
	 * entries by matching absolute path.
	 */
	private LinkedList<File> mImages = new LinkedList<File>();
	/**
	 * Only ever increases, so each new image gets an upload_picN.jpg name not used earlier in this
	 * screen, even after deletions.
	 */
	private int mMaxIndex = 0;
	
	/**
	 * Comma-separated user ids with no trailing comma; an empty or null value blocks sending.
	 */
	private String mCheckUserIds;
	/**
	 * Full comma-and-space-joined nickname list shown in the dialog, unlike the two-name summary
	 * in mChooseTv.
	 */
	private String mCheckNicknames;
	
	private int mMsgType;
	
	/**
	 * Stays false when the school user type is 1, because getPermissionInfo returns early and
	 * never runs the callback.
	 */
	private boolean mIsManagerIdentity = false;
	
	private static final int QEQUEST_CODE_CHOOSE_ADDRESSEE = 111;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_teacher_mailbox_edit;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setHeaderTitle(R.string.edit);
		setHeaderRightButton(R.string.send, 0, this);
		// initView must run before getIntentValues, since dealWithAddresseeList writes to
		// mChooseTv, which is only looked up in initView.
		initView();
		getIntentValues();
		addListener();
	}
	
	/**
	 * 获取传递过来的值
	 */
	private void getIntentValues() {
		@SuppressWarnings("unchecked")
		ArrayList<ResultAddressee.Addressee> list = (ArrayList<ResultAddressee.Addressee>) getIntent().getSerializableExtra("item");
		dealWithAddresseeList(list);
		
		// Defaults to 25 when the launcher passed no value; it is forwarded unchanged to the
		// upload call.
		mMsgType = getIntent().getIntExtra("msg_type", 25);
	}
	
	private void initView() {
		mChooseTv = (TextView) findViewById(R.id.teacher_mailbox_edit_send_tv);
		mContentEt = (EditText) findViewById(R.id.teacher_mailbox_edit_content_et);
		mImageGridLL = (GridLayout) findViewById(R.id.teacher_mailbox_edit_gl);
		
		// isRefresh is false, so a cached permission record is used when present; the callback
		// only runs because showLoadingDlg is true.
		getPermissionInfo(false, true, new ICallBack() {
			
			@Override
			public void operate() {
				if (isManagerIdentity()) {
					mIsManagerIdentity = true;
				} else {
					mIsManagerIdentity = false;
				}
			}
		});
	}
	
	/**
	 * 判断是否为超级管理员或者班级管理员
	 * @return
	 */
	private boolean isManagerIdentity() {
		boolean flag = false;
		
		ResultPermissionInfo cacheData = null;
		try {
			// Reads the same cache key that getPermissionInfo writes; any read or cast exception
			// just leaves the flag false.
			cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (cacheData != null && cacheData.getData() != null) {
			int role_id = cacheData.getData().getRole_id();
			// Only role ids 1 and 2 set the flag; a missing record or any other role yields false.
			if (role_id == 1
					|| role_id == 2) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * 获取身份权限信息
	 * @param isRefresh
	 * @param showLoadingDlg 是否显示loading dialog
	 * @param callback
	 */
	private void getPermissionInfo(boolean isRefresh, final boolean showLoadingDlg, final ICallBack callback) {
		// Returns without calling the callback, so callers relying on it see no update for this
		// user type.
		if (Utilities.getUtypeInSchool(mContext) == 1) {
			return;
		}
		
		ResultPermissionInfo cacheData = null;
		try {
			cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With isRefresh false, a cached record with non-null data skips the network entirely.
		if (!isRefresh && cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getPermissionInfo hit cache");
		
			if (showLoadingDlg && callback != null) {
				callback.operate();
			}
			
			return;
		}
		
		Log.i(TAG, "getPermissionInfo from net");
		
		API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {
			
			@Override
			public void prepare(String url, AjaxParams params) {
				if (showLoadingDlg) {
					showCancelableLoadingProgress();
				}
			}
			
			@Override
			public void success(ResultPermissionInfo permissionInfo) {
				if (permissionInfo != null && permissionInfo.getData() != null) {
					// Stores the fresh record under the key that isManagerIdentity reads; a null
					// record or null data is not cached and the callback is skipped.
					ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", permissionInfo, 180);
					
					if (showLoadingDlg && callback != null) {
						callback.operate();
					}
				} else {
					Log.v(TAG, "get permissionInfo success, but data null");
				}
			}
			
			@Override
			public void failure(int retCode, AppException e) {
				Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
				Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
			}
			
			@Override
			public void end() {
				// Runs after success or failure, closing the dialog shown in prepare.
				dismissLoadingProgress();
			}
			
		});
	}

	private void addListener() {
		// When addressees were preset through the intent, the chooser row gets no listener, so the
		// preset list cannot be replaced.
		if (getIntent().getSerializableExtra("item") == null) {
			findViewById(R.id.teacher_mailbox_edit_send_ll).setOnClickListener(this);
		}
		findViewById(R.id.teacher_mailbox_edit_add_image_tv).setOnClickListener(this);
		
		mImageDeleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tags are set in handleAddOneImage: the plain tag is the output file path and
				// R.id.tag_item is the tile view to remove.
				String path = (String) v.getTag();
				View view = (View) v.getTag(R.id.tag_item);
				
				if (Util.isNullOrNil(path)
						|| mImages == null
						|| mImageGridLL == null
						|| view == null) {
					return;
				}
				
				// Removes the first matching entry's tile, list entry and file on disk, then
				// stops.
				for (int index = 0; index < mImages.size(); index++) {
					File file = mImages.get(index);
					String imagePath = file.getAbsolutePath();
					if (imagePath.equals(path)) {
						mImageGridLL.removeView(view);
						mImages.remove(index);
						file.delete();
						break;
					}
				}
			}
		};
		
		findViewById(R.id.teacher_mailbox_edit_ll).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
				
				// Returning false lets the touch keep propagating after the keyboard is hidden.
				return false;
			}
		});
		
		findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
				
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 添加图片
		if (v.getId() == R.id.teacher_mailbox_edit_add_image_tv) {
			// The picker is started with request code 3, which onActivityResult matches to read
			// the returned images.
			int imageCount = mImages == null ? 0 : mImages.size();
			Intent intent = new Intent(mContext, AlertButtonActivity.class);
			intent.putExtra("module_code", 3);
			intent.putExtra("count", imageCount);
			intent.putExtra("max_count", mMaxCount);
			startActivityForResult(intent, 3);
		} 
		// 选择收件人
		else if (v.getId() == R.id.teacher_mailbox_edit_send_ll) {
			// The manager flag picks the chooser screen; both use the same request code and return
			// an "item" list.
			if (mIsManagerIdentity) {
				Intent intent = new Intent(mContext, ChooseClassInTeacherOnlineActivity.class);
				startActivityForResult(intent, QEQUEST_CODE_CHOOSE_ADDRESSEE);
			} else {
				Intent intent = new Intent(mContext, ChooseAddresseeActivity.class);
				startActivityForResult(intent, QEQUEST_CODE_CHOOSE_ADDRESSEE);
			}
		}
		// 发送
		else if (v.getId() == R.id.header_common_right_btn) {
			String content = mContentEt.getText().toString().trim();
			
			// Text or at least one image is enough; an empty trimmed text with no images stops
			// here.
			if (Util.isNullOrNil(content) && mImages.size() == 0) {
				Utilities.showShortToast(mContext, "请输入内容或者添加图片");
				return;
			}
			
			if (Util.isNullOrNil(mCheckUserIds)) {
				Utilities.showShortToast(mContext, R.string.choose_addressee);
				return;
			}
			
			// 内容带有下划线时不发送
			if (!Util.isNullOrNil(content) && content.contains("_")) {
				Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
				return;
			}
			
			// Starts at 4, becomes 2 for user type 1, and the manager flag overrides both with 5.
			int sendType = 4;
			if (Utilities.getUtypeInSchool(mContext) == 1) {
				sendType = 2;
			}
			
			// 管理员身份使用单独的发送类型
			if (mIsManagerIdentity) {
				sendType = 5;
			}
			
			API.uploadTeacherMailboxInfo(Utilities.getUtypeInSchool(mContext), content, mImages, mCheckUserIds, sendType, mMsgType, new CallBack<ResultBase>() {
				@Override
				public void prepare(String url, AjaxParams params) {
					showCancelableLoadingProgress();
				}
				
				@Override
				public void success(ResultBase resultBase) {
					Utilities.showShortToast(mContext, R.string.upload_success);
					Log.v(TAG, "uploadTeacherMailboxInfo success");
					
					// Scoped to this app's package so only its own receivers get the update
					// signal.
					Intent intent = new Intent("childedu.action.ACTON_UPDATE_MSG");
					intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
		        	sendBroadcast(intent);
					
					// Only a successful upload returns RESULT_OK; on failure the screen stays open
					// with the text and images intact.
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void failure(int retCode, AppException e) {
					Utilities.showShortToast(mContext, e.getErrorMessage());
					Log.e(TAG, "uploadTeacherMailboxInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				}
				
				@Override
				public void end() {
					dismissLoadingProgress();
				}
			});
		}
		// 显示所有的收件人
		else if (v.getId() == R.id.teacher_mailbox_edit_send_tv) {
			if (!Util.isNullOrNil(mCheckNicknames)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(mCheckNicknames);
				builder.setTitle("");
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored, so an aborted chooser keeps the previous addressees.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case QEQUEST_CODE_CHOOSE_ADDRESSEE:
				@SuppressWarnings("unchecked")
				ArrayList<ResultAddressee.Addressee> list = (ArrayList<ResultAddressee.Addressee>) data.getSerializableExtra("item");
				dealWithAddresseeList(list);
				break;
			case 3:
				Uri originalUri = data.getData();
				Log.i(TAG, "onActivityResult pick photo originalUri = " +
						originalUri);
				// Mode 4 returns one path and orientation in the extras bundle; mode 5 returns
				// parallel path and orientation lists.
				int mode = data.getIntExtra("avatar", 0);

				// 拍摄。
				if (mode == 4) {
					Bundle bundle = data.getExtras();
					String picPath = bundle.getString("img_path");
					int orientation = bundle.getInt("orientation");

					handleAddOneImage(picPath, orientation, mMaxIndex);
					mMaxIndex++;
				} else if (mode == 5) {
					// 添加图片。
					ArrayList<String> picPaths = data
							.getStringArrayListExtra("img_path");
					ArrayList<Integer> picOrientations = data
							.getIntegerArrayListExtra("item_list");

					// Path and orientation lists must match in length; otherwise the whole batch
					// is dropped.
					if (picPaths == null || picOrientations == null
							|| picPaths.size() != picOrientations.size()) {
						break;
					}

					// For example, with mMaxIndex 2 and three picks, files upload_pic2,
					// upload_pic3 and upload_pic4 are produced and mMaxIndex becomes 5.
					for (int i = 0; i < picPaths.size(); i++) {
						handleAddOneImage(picPaths.get(i),
								picOrientations.get(i), mMaxIndex + i);
					}
					mMaxIndex += picPaths.size();
				}
				break;
			}
		}
	}
	
	/**
	 * 处理选择框的收件人
	 * @param list
	 */
	private void dealWithAddresseeList(ArrayList<ResultAddressee.Addressee> list) {
		// An empty or null list leaves earlier addressees and the summary unchanged.
		if (list == null || list.size() == 0) {
			return;
		}
		
		mCheckNicknames = "";
		String showNicknames = "";
		String userIds = "";
		
		// Null items are skipped; each kept item adds its nickname with ", " and its id with ",".
		for (int i = 0; i < list.size(); i++) {
			ResultAddressee.Addressee item = list.get(i);
			if (item != null) {
				mCheckNicknames += Util.nullAsNil(item.getNick_name()) + ", ";
				userIds = userIds + item.getUser_id() + ",";
			}
		}
		
		// The summary shows at most the first two entries.
		int showSize = 0;
		if (list.size() > 2) {
			showSize = 2;
		} else {
			showSize = list.size();
		}
		
		for (int i = 0; i < showSize; i++) {
			ResultAddressee.Addressee item = list.get(i);
			if (item != null) {
				showNicknames += Util.nullAsNil(item.getNick_name()) + ", ";
			}
		}
		
		// For example, addressees A, B, C with ids 7, 8, 9 give the summary "A, B......", the full
		// list "A, B, C" and ids "7,8,9"; a single addressee A gives just "A".
		if (list.size() > 2) {
			showNicknames = showNicknames.substring(0, showNicknames.length() - 2) + "......";
		} else {
			showNicknames = showNicknames.substring(0, showNicknames.length() - 2);
		}
		
		if (!Util.isNullOrNil(showNicknames)) {
			mChooseTv.setText(showNicknames);
			
			// Both trims drop the trailing separator left by the loop, one comma for ids and ", "
			// for nicknames.
			userIds = userIds.substring(0, userIds.length() - 1);
			
			mCheckNicknames = mCheckNicknames.substring(0, mCheckNicknames.length() - 2);
			mCheckUserIds = userIds;
			
			// Enables the full-list dialog only once there are addressees to show.
			mChooseTv.setOnClickListener(this);
		}
	}

	private void handleAddOneImage(final String picPath, final int orientation,
			final int picIndex) {
		final File mFileDir;
		final String outputPicPath;
		// Uses app-private storage when external storage is not mounted, otherwise the external
		// storage root; both use the same subfolder and file name.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic" + picIndex + ".jpg";
		} else {
			String mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic" + picIndex + ".jpg";

		}
		// Writes a .nomedia marker so the upload folder's images are not picked up by media
		// scanning.
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());

		final String path = outputPicPath;
		// Decoding and compressing run on a worker thread; the view work is posted back to the
		// main thread.
		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				// 压缩图片。
				final Bitmap bm = Utilities.createBitmapFile(picPath,
						path, 680,
						720, orientation);
				Log.e(TAG, "outputPicPath ：" + path);
				// A null or zero-row bitmap shows a toast and adds neither a tile nor a file to
				// mImages.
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
									mImageGridLL, false);
							ImageView imageView = (ImageView) v
									.findViewById(R.id.album_image_iv);
							ImageView deleteIv = (ImageView) v
									.findViewById(R.id.item_upload_album_image_delete_iv);
							RelativeLayout rl = (RelativeLayout) v
									.findViewById(R.id.item_upload_album_image_rl);
							deleteIv.setVisibility(View.VISIBLE);
							// 设置图片的宽度。
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							float density = metric.density;
							// Converts 95 density-independent units to pixels with rounding, for
							// example density 2.0 gives 95 * 2 + 0.5 = 190.5, truncated to 190.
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
							// These two tags are what mImageDeleteListener reads to find the file
							// and the tile.
							deleteIv.setTag(path);
							deleteIv.setTag(R.id.tag_item, v);
							deleteIv.setOnClickListener(mImageDeleteListener);

							// Inserting at index 0 places the newest image first in the grid.
							mImageGridLL.addView(v, 0);
							mImageGridLL.setVisibility(View.VISIBLE);
							// Added only after the tile exists, so every tracked file has a
							// matching tile for deletion.
							mImages.add(new File(path));
						}
					});
				}
			}
		});
	}
}
