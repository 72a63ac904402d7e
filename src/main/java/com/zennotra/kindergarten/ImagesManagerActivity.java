/*
 * Shows one class-album entry's images in a grid where the user can select and delete server
 * images, pick local pictures to upload in batches, edit the entry's description, or move images
 * to another album. Image URLs come from the "|"-separated string of the album passed in the
 * intent and are kept in mImagesList, which drives every count in the header and the delete button
 * label. Picked pictures are scaled into temporary files on a worker thread, then added to the
 * grid and to mUploadFileList on the main thread. Toggles fill mSelectedList, which the delete
 * request and the upload-queue cleanup both read. Leaving reports RESULT_OK to the caller once a
 * delete or upload has succeeded.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultImage;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as its own click listener for the header upload button, the add, delete, edit/save and
 * transfer controls, and routes each by view id in onClick.
 */
public class ImagesManagerActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.ImagesManagerActivity";
	private Context mContext;
	private TextView mTipTv;
	private Button mDeleteBtn;
	private RelativeLayout mBottomRL;
	private int mClassId;
	private GridView mGridView;  
	private EditText mImagesDescEt;
	private TextView mEditSaveTv;
	/**
	 * Holds both server image URLs and local temporary file paths; grid children and this list are
	 * kept in the same order.
	 */
	private List<String> mImagesList;
	private ImageMgrAdapter mAdapter;
	private View.OnClickListener mImageDeleteListener;
	private ResultAlbumImage.AlbumImage mAlbum;
	/**
	 * Set once in onCreate from the initial list size, so it does not follow later adds or
	 * deletes.
	 */
	private int mImagesSum;
	private boolean mIsImagesMgr;
	private ArrayList<String > mSelectedImgPathList;

	private String mImagesDesc;
	private int mIndex;
	/**
	 * Filled only by the adapter's callback; the delete flow uses mSelectedList instead.
	 */
	private List<Integer> mSelectedIndexList;
	/**
	 * Paths of the currently checked toggles, without duplicates, used to build the delete request
	 * and to prune the upload queue.
	 */
	private List<String> mSelectedList;
	private boolean mIsDeleteSucceess; 
	private boolean mIsUpdateSucess;
	
	private CompoundButton.OnCheckedChangeListener mChangeListener;
	
	private static final int REQUEST_CODE_IMAGE_TRANSFER = 888;
	
	private GridLayout mImageGridLL;
	private Button mRightBtn;
	private Button mAddImageBtn;
	private LinkedList<File> mUploadFileList; // local images waiting to be uploaded
	/**
	 * Cap on images in the album, counting both server images and queued local ones; it hides the
	 * add button and limits the picker.
	 */
	private int mMaxCount = 48;
	
	private int mUploadIndex;     // batch to resume from after a failed upload
	
	/**
	 * Files per upload request; for example 25 queued files go out as requests of 12, 12 and 1.
	 */
	private int mCountInOneBatch = 12;
	private boolean mIsUploadImageSuccess = false;
	private int mAlbumType;
	
	private int mMaxIndex = 0; // next index used to name the temporary upload files

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_images_manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept on for the whole activity and cleared in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mContext = this;
		mIsDeleteSucceess = false;
		mIsUpdateSucess = false;
		// The album entry, the manager flag, the class id and the album type all come from the
		// launching intent; class id falls back to -1 and album type to 0.
		mAlbum = (ResultAlbumImage.AlbumImage) getIntent().getSerializableExtra("item");
		mIsImagesMgr = getIntent().getBooleanExtra("is_images_manager", false);
		mClassId = getIntent().getIntExtra("class_id", -1);
		mAlbumType = getIntent().getIntExtra("key_album_type", 0);
		mTipTv = (TextView) findViewById(R.id.images_mgr_tip_tv);
		mDeleteBtn = (Button) findViewById(R.id.images_mgr_delete_button);
		mBottomRL = (RelativeLayout) findViewById(R.id.bottom_layout);
		mDeleteBtn.setOnClickListener(this);
		
		mGridView = (GridView) findViewById(R.id.images_mgr_gridview);
		mImagesDescEt = (EditText) findViewById(R.id.images_mgr_desc_et);
		mEditSaveTv = (TextView) findViewById(R.id.images_mgr_edit_save_tv);
		mAdapter = new ImageMgrAdapter(this, mIsImagesMgr);
		mGridView.setAdapter(mAdapter);
		
		// The list must be filled before it is handed to the adapter and before the sizes below
		// are read.
		generateImageList();
		mAdapter.addData(mImagesList);

		mImagesDescEt.setText(Util.nullAsNil(mAlbum.getImg_desc()));
		mEditSaveTv.setOnClickListener(this);
		findViewById(R.id.images_mgr_transfer_btn).setOnClickListener(this);
		
		updateGridAndTipUI();
		
		// Created before any click can reach jump2AlbumActivity or back, which both read it.
		mUploadFileList = new LinkedList<File>();

		mImagesSum = mImagesList.size();
		// Only manager mode shows the bottom bar; otherwise the top bar is hidden and the title
		// shows the plain image count.
		if(mIsImagesMgr){
			mBottomRL.setVisibility(View.VISIBLE);
			setHeaderTitle("\u7ba1\u7406\u56fe\u7247(" + mImagesList.size() + "\u5f20)");
		}else{
			mBottomRL.setVisibility(View.GONE);
			findViewById(R.id.images_mgr_top_rl).setVisibility(View.GONE);
			setHeaderTitle(mImagesSum + "\u5f20\u56fe\u7247");
		}
		mDeleteBtn.setText("\u5220\u9664(0 / " + mImagesSum + ")");

		// Keeps the label in step with the adapter's selection; a null list from the adapter is
		// ignored.
		mAdapter.setListener(new ImagesCountListener() {
			
			@Override
			public void onReceived(List<Integer> indexList) {
				if(indexList!= null){
					mSelectedIndexList = indexList;
					mDeleteBtn.setText("\u5220\u9664(" + indexList.size() + " / " + mImagesList.size() + ")");
				}
			}
		});
		
		mSelectedImgPathList = new ArrayList<String>();
		
		setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		mImageGridLL = (GridLayout) findViewById(R.id.images_mgr_gl);
		mAddImageBtn = (Button) findViewById(R.id.images_mgr_add_btn);
		
		mSelectedList = new ArrayList<String>();
		// Shared by every toggle in the GridLayout: the toggle's tag is the image path, and the
		// contains checks keep mSelectedList free of duplicates when a toggle fires twice with the
		// same state.
		mChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String path = (String) ((ToggleButton)buttonView).getTag();
				if(path == null || mSelectedList == null || mImagesList == null){
					return;
				}
				if(isChecked){
					if(!mSelectedList.contains(path)){
						mSelectedList.add(path);
					}
				}else{
					if(mSelectedList.contains(path)){
						mSelectedList.remove(path);
					}
				}
				mDeleteBtn.setText("\u5220\u9664(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
			}
		};
		// Needs mSelectedList, mChangeListener, mAddImageBtn and mImageGridLL, so it has to run
		// after all of them are set.
		updateDataAndUI();
		mAddImageBtn.setOnClickListener(this);
		
		// The right header button is the upload button handled under header_common_right_btn in
		// onClick.
		setHeaderRightButton(R.string.upload, 0, this);
		
		
		// removes a not yet uploaded local image when it is clicked
		mImageDeleteListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String path = (String) v.getTag();
				if(Util.isNullOrNil(path) || mUploadFileList == null || mImageGridLL == null || mImagesList == null){
					return;
				}
				// Matches the clicked view's tag against queued files, so only images added in
				// this session can be removed this way.
				for(int i = 0; i < mUploadFileList.size(); i++){
					File file = mUploadFileList.get(i);
					String imagePath = file.getAbsolutePath();
					if(imagePath.equals(path)){
						mImageGridLL.removeView(v);
						// Removes by index rather than by object, so the entry found in this
						// iteration is the one dropped.
						mUploadFileList.remove(i);
						
						// The temporary copy is no longer needed once it leaves the queue.
						file.delete();
						if(mImagesList.contains(path)){
							mImagesList.remove(path);
						}
						if(mSelectedList != null){
							mSelectedList.remove(path);
							mDeleteBtn.setText("\u5220\u9664(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
						}
						// One image fewer means the list is below mMaxCount again, so the add
						// button can come back.
						mAddImageBtn.setVisibility(View.VISIBLE);
						
						mImageGridLL.invalidate();
						return;
					}
				}
			}
		};
	}
	
	
	/**
	 * Rebuilds the GridLayout from mImagesList: the add button is added first and each image view
	 * is inserted at index i, which pushes the add button to the end. With 3 images the children
	 * end up as image0, image1, image2, add button.
	 */
	private void updateDataAndUI(){
		mImageGridLL.removeAllViews();
		mImageGridLL.addView(mAddImageBtn);
		
		// At the limit of mMaxCount, no more images can be added.
		if(mImagesList.size() == mMaxCount){
			mAddImageBtn.setVisibility(View.GONE);
		}
		for (int i = 0; i < mImagesList.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.item_images_mgr, mImageGridLL, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.item_images_mgr_iv);
			ToggleButton toggleBtn = (ToggleButton) v.findViewById(R.id.item_images_mgr_btn);
			toggleBtn.setTag(Util.nullAsNil(mImagesList.get(i)));
			v.setTag(Util.nullAsNil(mImagesList.get(i)));
			
			toggleBtn.setOnCheckedChangeListener(mChangeListener);
			ImageLoader.getInstance().displayImage(Util.nullAsNil(mImagesList.get(i)), imageView, Utilities.getOptions());
			// Server images get no click listener, unlike local ones, so clicking them never
			// removes them.
			mImageGridLL.addView(v, i);
		}
		mDeleteBtn.setText("\u5220\u9664(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
		setHeaderTitle("\u7ba1\u7406\u56fe\u7247(" + mImagesList.size() + "\u5f20)");
		
		if(mImagesList.size() == 0){
			mTipTv.setVisibility(View.VISIBLE);
		}else{
			mTipTv.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * With files still queued for upload, asks for confirmation before leaving; otherwise it
	 * leaves at once. In both paths RESULT_OK is set only if a delete or upload has succeeded.
	 */
	private void back() {
		if(mUploadFileList == null){
			finish();
		}else if(mUploadFileList.size() != 0){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage("\u5f53\u524d\u8fd8\u6709\u672a\u4e0a\u4f20\u7684\u56fe\u7247\uff0c\u786e\u5b9a\u8981\u8fd4\u56de\u5417\uff1f");
			builder.setTitle("");
			
			builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(mIsDeleteSucceess || mIsUploadImageSuccess){
						Intent intent = new Intent();
						setResult(RESULT_OK,intent);
					}
					finish();
				}
			});
			
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			CustomDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
			
		}else{
			if(mIsDeleteSucceess || mIsUploadImageSuccess){
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
			}
			finish();
		}
	}

	/**
	 * Hides the GridView either way and shows the tip only for an empty list; the images shown are
	 * in the GridLayout.
	 */
	private void updateGridAndTipUI() {
		if (mImagesList.size() == 0) {
			mGridView.setVisibility(View.GONE);
			mTipTv.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mTipTv.setVisibility(View.GONE);
		}
		
		setHeaderTitle("\u7ba1\u7406\u56fe\u7247(" + mImagesList.size() + "\u5f20)");
	}

	// splits the album's "|"-separated image urls into mImagesList
	private void generateImageList() {

		// Created lazily so later appends go to the same list the adapter was given.
		if (mImagesList == null) {
			mImagesList = new ArrayList<String>();
		}
		String images;
		if (mAlbum == null || Util.isNullOrNil(mAlbum.getImages())) {
			return;
		} else {
			images = mAlbum.getImages();
			// For example "a.jpg|b.jpg" gives ["a.jpg", "b.jpg"]; the pipe is escaped because
			// split takes a regex.
			String[] urls = images.split("\\|");
			for (int i = 0; i < urls.length; i++) {
				mImagesList.add(urls[i]);
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn:
			// An empty list blocks upload before the queue is checked; a non-empty list with
			// nothing queued gets a different toast.
			if (mImagesList.size() <= 0) {
				Utilities.showShortToast(mContext, "\u4eb2\uff0c\u6ca1\u6709\u53ef\u9009\u62e9\u4e0a\u4f20\u7684\u56fe\u7247\u54e6");
				return;
			} else {
				if (mUploadFileList == null || mUploadFileList.size() <= 0) {
					Utilities.showShortToast(mContext, R.string.please_choose_one_choice);
				} else {
					// Starts at mUploadIndex, which is 0 normally and the failed batch after a
					// failure, so a retry resumes instead of sending earlier batches again.
					uploadImages(mUploadIndex);
				}
			}
			break;
		case R.id.images_mgr_edit_save_tv:
			// The label text decides the mode: "edit" turns on editing and shows the keyboard,
			// "save" sends the description to the server.
			if (mEditSaveTv.getText().toString().equals(mContext.getResources().getString(R.string.edit))) {
				mEditSaveTv.setText(R.string.save);
				mImagesDescEt.setEnabled(true);
				mImagesDescEt.requestFocus();
				mImagesDescEt.setFocusable(true);
				mImagesDescEt.setSelection(mImagesDescEt.getText().toString().length());

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mImagesDescEt, 0);
			} else if (mEditSaveTv.getText().toString().equals(mContext.getResources().getString(R.string.save))) {

				showCancelableLoadingProgress();
				API.updateImageDesc(Utilities.getUtypeInSchool(mContext), 
						mAlbum.getImg_id(), mClassId , mImagesDescEt.getText().toString(), 
						new CallBack<ResultBase>() {
					@Override
					public void success(ResultBase t) {
						mIsUpdateSucess = true;
						Utilities.showShortToast(mContext, R.string.operation_succeed);
						mEditSaveTv.setText(R.string.edit);
						mImagesDescEt.clearFocus();
						mImagesDescEt.setEnabled(false);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mImagesDescEt.getWindowToken(), 0);
					}
					@Override
					public void prepare(String url, AjaxParams params) {
					}
					// On failure the label stays on save, so the user can press it again to retry.
					@Override
					public void failure(int retCode, AppException e) {
						Log.v(TAG, "update images desc fail : %s, error code = %s" , e.getErrorMessage(), e.getCode());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}
					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
			break;
		case R.id.images_mgr_add_btn:
			jump2AlbumActivity();
			break;
		case R.id.images_mgr_delete_button:
			// Returns without feedback when the album had no server image string, whatever is in
			// the local list.
			if (mAlbum == null || Util.isNullOrNil(mAlbum.getImages())) {
				return;
			}
			if (mImagesList == null || mImagesList.size() == 0) {
				Utilities.showShortToast(mContext, "\u4eb2\uff0c\u6728\u6709\u53ef\u9009\u7684\u56fe\u7247\u54e6");
			} else if (mSelectedList == null || mSelectedList.size() == 0) {
				Utilities.showShortToast(mContext, "\u4eb2\uff0c\u8bf7\u9009\u62e9\u56fe\u7247\u54e6");
			} else {

				showCancelableLoadingProgress();
				// Joins the selected paths with "|" and drops the trailing one; for ["a", "b"] the
				// loop gives "a|b|" and substring gives "a|b". The selection is non-empty here, so
				// the substring never gets a negative length.
				String imageUrls = "";
				for(int i = 0; i < mSelectedList.size(); i++){
					imageUrls += mSelectedList.get(i) + "|";
				}
				imageUrls = imageUrls.substring(0, imageUrls.length() -1);
				
				API.deleteAlbumImage(Utilities.getUtypeInSchool(mContext), 
						mAlbum.getImg_id(), mClassId, imageUrls, 
						new CallBack<ResultBase>() {
					
					@Override
					public void success(ResultBase t) {
						mIsDeleteSucceess = true;
						Utilities.showShortToast(mContext, R.string.delete_success);
						
						// the last child is the add button
						for(int i = mImageGridLL.getChildCount() - 2; i >= 0; i--){
							View view = mImageGridLL.getChildAt(i);
							String path = (String) view.getTag();
							if(path == null){
								continue;
							}else if(!mSelectedList.contains(path)){
							}else{
								mImageGridLL.removeView(view);
							}
						}
						// Removes each deleted path from the list once; paths not in the list are
						// skipped.
						for(int i = 0; i < mSelectedList.size(); i++){
							if(mImagesList.contains(mSelectedList.get(i))){
								mImagesList.remove(mSelectedList.get(i));
							}
						}
						
						if(mImagesList.size() < mMaxCount){
							mAddImageBtn.setVisibility(View.VISIBLE);
						}
						
						// Drops deleted local files from the upload queue; it must run before
						// mSelectedList is cleared below.
						updateUploadFileList();
						
						mSelectedList.clear();
						mDeleteBtn.setText("\u5220\u9664(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
						setHeaderTitle("\u7ba1\u7406\u56fe\u7247(" + mImagesList.size() + "\u5f20)");
					}
					@Override
					public void prepare(String url, AjaxParams params) {
					}
					
					@Override
					public void failure(int retCode, AppException e) {
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}
					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
			break;
		// Moving images happens in another screen; its RESULT_OK is passed on in onActivityResult.
		case R.id.images_mgr_transfer_btn:
			Intent intent = new Intent(mContext, TransferImageChooseAlbumActivity.class);
        	intent.putExtra("item", mAlbum);
        	intent.putExtra("class_id", mClassId);
        	intent.putExtra("key_album_type", mAlbumType);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_TRANSFER);
		default:
			break;
		}
	}
	
	/**
	 * Opens the picker with request code 3, which onActivityResult handles. It passes the queued
	 * count and the room left, for example 40 images give a max_count of 8.
	 */
	private void jump2AlbumActivity(){
		int currentCount = mUploadFileList.size();
		
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3); 
		i.putExtra("count", currentCount);
		i.putExtra("max_count", (mMaxCount - mImagesList.size()));
		startActivityForResult(i, 3);
	}
	
	/**
	 * Walks backwards because entries are removed while iterating; a file goes when its absolute
	 * path is among the selected paths.
	 */
	private void updateUploadFileList(){
		if(mImagesList == null || mUploadFileList == null || mSelectedList == null){
			return;
		}
		
		int size = mUploadFileList.size();
		for(int i = size - 1; i >= 0; i--){
			File file = mUploadFileList.get(i);
			if(mSelectedList.contains(file.getAbsolutePath())){
				mUploadFileList.remove(file);
			}
		}
	} 
	
	/**
	 * Works out the batch count by ceiling division, for example 25 files give 25 % 12 = 1, so 25
	 * / 12 + 1 = 3 batches, and 24 files give exactly 2. An empty queue is treated as one batch.
	 */
	private void uploadImages(int index){
		if(mUploadFileList == null){
			 return;
		 }else{
		    int times = mUploadFileList.size() % mCountInOneBatch == 0 ?
							mUploadFileList.size() / mCountInOneBatch :
								mUploadFileList.size() / mCountInOneBatch + 1;
		    uploadInBatch(index, mUploadFileList.size() == 0 ? 1 : times  );
		 }
	}
	
	/**
	 * Sends batch index and, on success, calls itself for the next one, so the batches go out one
	 * after another, never at the same time.
	 */
	private void uploadInBatch(final int index, final int times){
		LinkedList<File> subFiles = new LinkedList<File>();
		
		// Every batch except the last takes exactly mCountInOneBatch files; the last takes the
		// rest. With 25 files, index 2 takes only file 24.
		if(index + 1 < times){
			for(int i = index * mCountInOneBatch; i < (index + 1) * mCountInOneBatch; i++){
				subFiles.add(mUploadFileList.get(i));
			}
		}else{
			for(int i = index * mCountInOneBatch; i < mUploadFileList.size(); i++){
				subFiles.add(mUploadFileList.get(i));
			}			
		}
		
		showCancelableLoadingProgress();
		API.addImageToAlbum(mClassId, Utilities.getUtypeInSchool(mContext), 
				mAlbum.getAlbum_id(), mAlbum.getImg_id(), "", true,
				"" , subFiles , new CallBack<ResultImage>() {

			@Override
			public void prepare(String url, AjaxParams params) {}

			@Override
			public void success(ResultImage t) {
				Log.i(TAG, "addImageToAlbum " + (index + 1) + " time success");
				// After the last batch the temporary files are deleted, the queue and resume index
				// are reset, and the activity closes with RESULT_OK.
				if(index + 1 >= times){
        			mIsUploadImageSuccess = true;
					deleteTempFiles();
					Utilities.showShortToast(mContext, R.string.upload_success);
					mUploadIndex = 0;
					mUploadFileList.clear();
					mRightBtn.setText(R.string.upload);
					
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					finish();
				}
				
				if(index + 1 < times){
					uploadInBatch(index + 1, times);
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "addImageToAlbum " + (index + 1) + " time failure");
				Utilities.showShortToast(mContext, "\u7b2c" + (index + 1) + "\u6279\u56fe\u7247\u4e0a\u4f20\u5230\u76f8\u518c\u5931\u8d25\uff1a " + e.getErrorMessage());
				dismissLoadingProgress();
				mUploadIndex = index;
				mRightBtn.setText(R.string.continue_upload);
			}
			

			@Override
			public void end() {
				// The progress stays up across the chained batches and is dismissed only when the
				// last one ends.
				if(index + 1 == times){
					dismissLoadingProgress();
				}
			}
		});
	}

	/**
	 * Ignores results without data or without RESULT_OK. A transfer result sets RESULT_OK for this
	 * activity's caller; picker results add the chosen pictures.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null){
			return;
		}
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case REQUEST_CODE_IMAGE_TRANSFER:
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					break;
				// Mode 4 carries one path and orientation in the extras; mode 5 carries parallel
				// lists, which are used only when both are present and equal in size.
				case 3:
					Uri originalUri = data.getData();
					Log.i(TAG, "onActivityResult pick photo originalUri = " + originalUri);
					int mode = data.getIntExtra("avatar", 0);
					if(mode == 4) {  // this is one picture
						Bundle bundle = data.getExtras();
						String picPath = bundle.getString("img_path");
						int orientation = bundle.getInt("orientation");
					
						handleAddOneImage(picPath, orientation, mMaxIndex);
						// Bumped after each pick, so every picked picture gets its own temporary
						// file name.
						mMaxIndex ++;
					} else if(mode == 5) {  // a list of pictures
						data.getExtras();
						ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
						ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
						if(picPaths != null && picOrientations != null && picPaths.size() == picOrientations.size()){
							for(int i = 0; i < picPaths.size(); i++){
								// Gives consecutive indices; with mMaxIndex at 2 and three
								// pictures, the files are upload_pic2, upload_pic3 and
								// upload_pic4, and mMaxIndex becomes 5.
								handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex +i);
							}
							mMaxIndex += picPaths.size();
						}
					}
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Deletes each queued file that still exists; it is called before the queue is cleared, or the
	 * files would no longer be reachable.
	 */
	private void deleteTempFiles(){
		if(mUploadFileList == null){
			return;
		}else{
			for(int i=0; i<mUploadFileList.size(); i++){
				File file = mUploadFileList.get(i);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
	}
	
	// scales the picked image into a temporary file and adds it to the grid
	private void handleAddOneImage(final String picPath, final int orientation, int picIndex){
		 // Chooses internal storage when external storage is not mounted and external storage
		 // otherwise; both use the same subfolder and name pattern and create the folder when it
		 // is missing.
		 final File mFileDir;
		 final String outputPicPath;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// no sd card: use the internal files directory
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}

			// The name comes only from picIndex, so an earlier file with the same index is
			// overwritten.
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		}else{
			String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}

			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		}

		// keeps the temporary images out of the media gallery
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());

		final String path = outputPicPath;
		MyHandlerThread.postToWorker(new Runnable() {
			public void run() {
				// Decoding and scaling run on the worker thread; a null bitmap or one with zero
				// row bytes shows a toast and adds nothing.
				final Bitmap bm = Utilities.createBitmapFile(picPath, path, 
						680, 720, orientation);
				Log.e(TAG, "outputPicPath \uff1a" + path);
				if(bm == null){
					Utilities.showShortToast(ImagesManagerActivity.this, R.string.class_album_not_selected_image);
				}else if(bm.getRowBytes() == 0){
					Utilities.showShortToast(ImagesManagerActivity.this, R.string.class_album_upload_image_fail);
				}else{
					// View and list changes are posted to the main thread, because Android views
					// may only be changed there.
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							View v = getLayoutInflater().inflate(R.layout.item_images_mgr, mImageGridLL, false);
							ImageView imageView = (ImageView) v.findViewById(R.id.item_images_mgr_iv);
							ToggleButton toggleBtn = (ToggleButton) v.findViewById(R.id.item_images_mgr_btn);
							toggleBtn.setTag(path);
							toggleBtn.setOnCheckedChangeListener(mChangeListener);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setImageBitmap(bm);
							v.setTag(path);
							
							v.setOnClickListener(mImageDeleteListener);
							mImageGridLL.addView(v, mImagesList.size());  // insert before the add button
							mImagesList.add(path);
							
							// The file is queued only after its view is in the grid, so every
							// queued file has a view whose tag the delete listener can match.
							mUploadFileList.add(new File(path));
							
							mDeleteBtn.setText("\u5220\u9664(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
							setHeaderTitle("\u7ba1\u7406\u56fe\u7247(" + mImagesList.size() + "\u5f20)");
							// Uses >=, so the add button hides once the cap is reached.
							if(mImagesList.size() >= mMaxCount){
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
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	
	/**
	 * The adapter reports the selected positions through this callback after its selection
	 * changes.
	 */
	public interface ImagesCountListener{
		public void  onReceived(List<Integer> indexList);
	}

}
