/*
 * Shows the images of one class share message as a selectable grid and lets the user delete the
 * chosen ones on the server. The message arrives as the "item" extra, and its bar-separated
 * image_url is split into mImagesList, which drives the GridLayout tiles; each tile is tagged with
 * its path. Checking a tile's toggle adds its path to mSelectedList. The delete button first goes
 * through loadPermissionInfo, then deleteImage sends the joined paths and, on success, removes
 * those tiles and list entries. Images returned by the album screen are written to local files,
 * appended as tiles and tracked in mUploadFileList.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilemex.child.api.callback.ICallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the click listener for the header right button, the add button and the delete button,
 * and routes all three through onClick by view id.
 */
public class ClassShareImageMgrActivity extends NewBaseActivity implements View.OnClickListener{
	private final static String TAG = "childedu.ClassShareImageMgrActivity";
	private Context mContext;
	private boolean mIsImagesMgr;
	
	private View.OnClickListener mImageDeleteListener;
	private CompoundButton.OnCheckedChangeListener mChangeListener;
	/**
	 * Image paths in grid order: server URLs from the message plus local paths of added files; its
	 * size feeds the title and the delete label.
	 */
	private List<String> mImagesList;
	private List<String> mThumbsList;
	/**
	 * Positions last reported by the adapter listener; deleteImage works from mSelectedList
	 * instead.
	 */
	private List<Integer> mSelectedIndexList;
	private int mImagesSum;
	private TextView mTipTv;
	private RelativeLayout mBottomRL;
	private GridView mGridView;
	private GridLayout mImageGridLL;
	private Button mDeleteBtn;
	private Button mRightBtn;
	private Button mAddImageBtn;
	private ImageMgrAdapter mAdapter;
	/**
	 * Local files created by handleAddOneImage, kept in step with their tiles so the tile click
	 * listener can drop both together.
	 */
	private LinkedList<File> mUploadFileList;
	private ArrayList<String> mSelectedImgPathList;
	/**
	 * Upper bound on images per message; jump2AlbumActivity only offers the room left under it.
	 */
	private int mMaxCount = 48;
	/**
	 * Number used in output file names upload_picN.jpg; it only grows, so each picked image in a
	 * session gets its own name.
	 */
	private int mMaxIndex = 0;
	private ResultSchoolShareMsg.SchoolShareMessage mItem;
	/**
	 * Paths whose toggle is checked; the change listener keeps it free of duplicates.
	 */
	private List<String> mSelectedList;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_images_manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// initView must run first, because addListener wires the buttons and adapter it creates.
		initView();
		addListener();
	}

	private void initView(){
		// May be null, in which case the image list stays empty and deleteImage returns at once.
		mItem = (ResultSchoolShareMsg.SchoolShareMessage) getIntent().getSerializableExtra("item");
		findViewById(R.id.images_mgr_transfer_btn).setVisibility(View.GONE);
		// Defaults to false, which hides the bottom delete bar and the top area.
		mIsImagesMgr = getIntent().getBooleanExtra("is_images_manager", false);
		mTipTv = (TextView)findViewById(R.id.images_mgr_tip_tv);
		mDeleteBtn = (Button)findViewById(R.id.images_mgr_delete_button);
		mBottomRL = (RelativeLayout)findViewById(R.id.bottom_layout);
		mGridView = (GridView)findViewById(R.id.images_mgr_gridview);
		mAdapter = new ImageMgrAdapter(this, mIsImagesMgr);
		mGridView.setAdapter(mAdapter);
		
		// Fills mImagesList before the adapter and the title read it.
		generateImageList();
		mAdapter.addData(mImagesList);
		updateGridAndTipUI();
		mUploadFileList = new LinkedList<File>();
		
		if(mIsImagesMgr){
			mBottomRL.setVisibility(View.VISIBLE);
			this.setHeaderTitle("管理图片(" + mImagesList.size() + "张)");
		} else {
			mBottomRL.setVisibility(View.GONE);
			findViewById(R.id.images_mgr_top_rl).setVisibility(View.GONE);
			this.setHeaderTitle(mImagesSum + "张图片");
		}
		mDeleteBtn.setText("删除(0 / " + mImagesSum + ")");
		
		mSelectedImgPathList = new ArrayList<>();
		mRightBtn = (Button)findViewById(R.id.header_common_right_btn);
		mImageGridLL = (GridLayout)findViewById(R.id.images_mgr_gl);
		mAddImageBtn = (Button)findViewById(R.id.images_mgr_add_btn);
		// Created before updateDataAndUI, which reads its size and attaches mChangeListener to
		// every tile.
		mSelectedList = new ArrayList<>();
		mChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is tagged with its image path, so selection is tracked by path
				// rather than position, and two tiles with the same path share one entry.
				String path = (String)((ToggleButton)buttonView).getTag();
				if(path != null && mSelectedList != null && mImagesList != null){
					if(isChecked && !mSelectedList.contains(path)){
						mSelectedList.add(path);
					} else if(!isChecked && mSelectedList.contains(path)){
						mSelectedList.remove(path);
					}
					mDeleteBtn.setText("删除(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
				}
			}
		};
		
		updateDataAndUI();
		setHeaderRightButton(R.string.upload, 0, this);
		setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Both start hidden; the tile click listener can show mAddImageBtn again.
		mRightBtn.setVisibility(View.GONE);
		mAddImageBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back(){
		finish();
	}
	
	private void updateDataAndUI(){
		// The add button goes in first and tiles are inserted at index i ahead of it, so it stays
		// the last child, which the delete loop in deleteImage relies on.
		mImageGridLL.removeAllViews();
		mImageGridLL.addView(mAddImageBtn);
		
		if(mImagesList.size() == 48){
			mAddImageBtn.setVisibility(View.GONE);
		}
		
		for(int i=0; i<mImagesList.size(); i++){
			View v = getLayoutInflater().inflate(R.layout.item_images_mgr, mImageGridLL, false);
			ImageView imageView = (ImageView)v.findViewById(R.id.item_images_mgr_iv);
			ToggleButton toggleBtn = (ToggleButton)v.findViewById(R.id.item_images_mgr_btn);
			// The toggle's tag is used for selection and the tile's tag for finding the view to
			// remove after deletion.
			toggleBtn.setTag(Util.nullAsNil(mImagesList.get(i)));
			v.setTag(Util.nullAsNil(mImagesList.get(i)));
			toggleBtn.setOnCheckedChangeListener(mChangeListener);
			ImageLoader.getInstance().displayImage(Util.nullAsNil(mImagesList.get(i)), imageView,
					Utilities.getOptions());
			mImageGridLL.addView(v, i);
		}
		mDeleteBtn.setText("删除(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
		setHeaderTitle("管理图片(" + mImagesList.size() + "张)");
		
		if(mImagesList.size() == 0){
			mTipTv.setVisibility(View.VISIBLE);
		} else {
			mTipTv.setVisibility(View.GONE);
		}
	}

	private void updateGridAndTipUI(){
		// The tip text is shown only for an empty list.
		if(mImagesList.size() == 0){
			mGridView.setVisibility(View.GONE);
			mTipTv.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mTipTv.setVisibility(View.GONE);
		}
		setHeaderTitle("管理图片(" + mImagesList.size() + "张)");
	}
	
	private void generateImageList(){
		// Appends to any existing list, so it must run once; initView is its only caller.
		if(mImagesList == null){
			mImagesList = new ArrayList<>();
		}
		if(mItem != null && !Util.isNullOrNil(mItem.getImage_url())){
			// For example, "a.jpg|b.jpg" yields two entries; split drops trailing empty strings,
			// so "a.jpg|" yields one.
			String[] urls = mItem.getImage_url().split("\\|");
			for(int i=0; i<urls.length; i++){
				mImagesList.add(urls[i]);
			}
		}
	}
	
	private void addListener() {
		mDeleteBtn.setOnClickListener(this);
		mAddImageBtn.setOnClickListener(this);
		
		mAdapter.setListener(new ImagesManagerActivity.ImagesCountListener() {
			@Override
			public void onReceived(List<Integer> indexList) {
				if (indexList == null)
					return;
				mSelectedIndexList = indexList;
				mDeleteBtn.setText("删除(" + indexList.size() + " / " + mImagesList.size()
						+ ")");
			}
		});
		
		mImageDeleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only tiles added by handleAddOneImage get this listener; their tag is the
				// absolute output path, matched against each upload file's path.
				String path = (String)v.getTag();
				if(Util.isNullOrNil(path) || mUploadFileList == null
						|| mImageGridLL == null || mImagesList == null){
					return;
				}
				for(int t=0; t < mUploadFileList.size(); t++){
					File file = mUploadFileList.get(t);
					String imagePath = file.getAbsolutePath();
					if(imagePath.equals(path)){
						mImageGridLL.removeView(v);
						// The break right after removing by index means the shifted list is never
						// walked further.
						mUploadFileList.remove(t);
						file.delete();
						if(mImagesList.contains(path)){
							mImagesList.remove(path);
						}
						// Removing a tile frees a slot, so the add button is shown again.
						mAddImageBtn.setVisibility(View.VISIBLE);
						mImageGridLL.invalidate();
						break;
					}
				}
			}
		};
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn:
            // An empty list stops here with a toast before the upload list is looked at.
            if (mImagesList.size()<=0) {
                Utilities.showShortToast(mContext, "亲，没有可选择上传的图片哦");
                break;
            }
			if(mUploadFileList != null && mUploadFileList.size() > 0){
			}
			else{
				Utilities.showShortToast(mContext, R.string.please_choose_one_choice);
			}
			break;
		case R.id.images_mgr_add_btn:
            jump2AlbumActivity();
			break;
		case R.id.images_mgr_delete_button:
			// Deletion runs only if the permission step calls back; showLoadingDlg must be true
			// for that.
			loadPermissionInfo(false, true,new ICallBack() {
				@Override
				public void operate() {
					deleteImage();
				}
			});
			break;
		}
	}
	
	/**
	 * Makes sure permission info is cached, then runs the callback. A user type of 1 returns at
	 * once without calling back. Unless isRefresh is set, a cached entry with data skips the
	 * network. Otherwise the info is fetched and cached under the same key with 180 as the save
	 * time, and the callback runs only when data came back. On either path the callback also
	 * requires showLoadingDlg.
	 */
	void loadPermissionInfo(boolean isRefresh, final boolean showLoadingDlg
            ,final ICallBack callback ){
		if( Utilities.getUtypeInSchool(mContext) == 1){
			return;
		}
		ResultPermissionInfo cacheData = null;
		// A failed cache read is logged and treated as a miss.
		try{
			cacheData = (ResultPermissionInfo)ApplicationHolder.getInstance().getACache()
						.getAsObject("cache_key_permissions_info");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(!isRefresh && cacheData != null && cacheData.getData() != null ){
			Log.i(TAG, "getPermissionInfo hit cache");
            if(showLoadingDlg && callback != null){
                callback.operate();
            }
		}else{
			Log.v(TAG, "getPermissionInfo from net");
			API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>(){
				@Override
	             public void prepare(String url, AjaxParams params) {
					if(showLoadingDlg){
						showCancelableLoadingProgress();
					}
	           	 }
				@Override
				public void success(ResultPermissionInfo t) {
					if(t != null && t.getData() != null){

						ApplicationHolder.getInstance().getACache()
							.put("cache_key_permissions_info", t, 180);
                       if(showLoadingDlg && callback != null){
                           callback.operate();
                       }
					}else{
						Log.v(TAG, "get permissionInfo success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException errorMsg) {
					Log.v(TAG, "get permissionInfo failure, errorCode = " + 
							errorMsg.getCode() + "; errorMsg = " + errorMsg.getErrorMessage());
					// A failed fetch only shows a toast; the callback is not run.
					Utilities.showLongToast(mContext, R.string.network_fail_please_pull_down_refresh);
				}

				@Override
				public void end() {
					// Closes the progress dialog that prepare opened.
					dismissLoadingProgress();	
				}
			});
		}	
	}
	
	/**
	 * True only when cached permission data has role_id 1 or 2; it never fetches, so it depends on
	 * loadPermissionInfo having filled the cache.
	 */
	private boolean isManagerIdentity(){
        boolean flag = false;
        ResultPermissionInfo cacheData = null;
        try{
            cacheData = (ResultPermissionInfo)ApplicationHolder.getInstance().getACache()
                    .getAsObject("cache_key_permissions_info");
        }catch(Exception e){
            e.printStackTrace();
        }

        if(cacheData != null && cacheData.getData() != null ){
            int role_id = cacheData.getData().getRole_id();
            if(role_id == 1 || role_id == 2){
                flag = true;
            }
        }
        return flag;
    }

	/**
	 * Checks run in order: a message with images, a non-empty list, at least one selection, then
	 * the user must be the poster or a manager; each failed check returns, with at most a toast.
	 */
	private void deleteImage(){
		if(mItem == null || Util.isNullOrNil(mItem.getImage_url())){
			return;
		}
		if(mImagesList == null || mImagesList.size() == 0){
			Utilities.showShortToast(mContext, "亲，木有可选的图片哦");
			return;
		}
		if(mSelectedList == null || mSelectedList.size() == 0){
			Utilities.showShortToast(mContext, "亲，请选择图片哦");
			return;
		}

		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(
                ApplicationHolder.getInstance().getContext());
		if(!mItem.getUser_name().equals(memberInfo.username) && !isManagerIdentity()){
            Utilities.showShortToast(mContext, "亲，图片不是您发表的，没有权限删除哦");
            return ;
        }
		String imageUrls = "";
		// For example, a selection of [a, b] builds "a|b|", and the substring drops the final bar
		// to give "a|b"; the empty-selection check above guarantees there is a character to drop.
		for(int i=0; i<mSelectedList.size(); i++){
			imageUrls += mSelectedList.get(i) + "|";
		}
		imageUrls = imageUrls.substring(0, imageUrls.length()-1);
		API.deleteClassShareImage(Utilities.getUtypeInSchool(mContext),
				mItem.getMsg_id(), imageUrls, new CallBack<ResultBase>(){
			@Override
            public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
           	}

			@Override
			public void success(ResultBase t) {
				Utilities.showShortToast(mContext, R.string.delete_success);
				int i=0;
				// Starts at childCount-2 to skip the add button, which is always last, and walks
				// backwards so that removals never shift children not yet visited. For example,
				// three tiles plus the button give four children, so i runs 2, 1, 0.
				for(i=mImageGridLL.getChildCount()-2; i>=0; i--){
					View view = mImageGridLL.getChildAt(i);
					String path = (String)view.getTag();
					if(path != null && mSelectedList.contains(path)){
						mImageGridLL.removeView(view);
					}
				}
				for(i=0; i<mSelectedList.size(); i++){
					if(mImagesList.contains(mSelectedList.get(i))){
						mImagesList.remove(mSelectedList.get(i));
					}
				}
				if(mImagesList.size() < 48){
					mAddImageBtn.setVisibility(View.GONE);
				}
				// Cleared only after both loops, since both read it.
				mSelectedList.clear();
				
				mDeleteBtn.setText("删除(" + mSelectedList.size() + " / " + mImagesList.size()
						+ ")");
				setHeaderTitle("管理图片(" + mImagesList.size() + "张)");
				// Lets the calling screen know that the message's images changed.
				setResult(RESULT_OK);
			}

			@Override
			public void failure(int retCode, AppException errorMsg) {
				Utilities.showShortToast(mContext, errorMsg.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();	
			}
		});
	}
	
	/**
	 * 跳转相册
	 */
	private void jump2AlbumActivity(){
		// count is the number of images picked in this session; max_count is the room left, e.g.
		// 48 minus 40 existing images gives 8.
		int currentCount = mUploadFileList.size();
		Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 3);
        i.putExtra("count", currentCount);
        i.putExtra("max_count", mMaxCount - mImagesList.size());
		// Request code 3 is matched in onActivityResult.
		startActivityForResult(i, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 3:
			Uri originalUri = data.getData();
			Log.i(TAG, "onActivityResult pick photo originalUri = " + originalUri);
			
			// The picker reports its mode in the "avatar" extra: 4 returns one path with its
			// orientation, 5 returns parallel lists of paths and orientations.
			int mode = data.getIntExtra("avatar", 0);
			if(mode == 4){//单图模式
				Bundle bundle = data.getExtras();
				
				String picPath = bundle.getString("img_path");
                int orientation = bundle.getInt("orientation");
                handleAddOneImage(picPath, orientation, mMaxIndex);
                mMaxIndex++;
                
			}else if(mode == 5){//多图模式
				data.getExtras();
	            ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
	            ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
	            // The lists are used only when both exist and have equal length, since each path
	            // is paired with the orientation at the same index.
	            if (picPaths != null && picOrientations != null
	            		&&picPaths.size() == picOrientations.size()) {
	                for(int i=0; i<picPaths.size(); i++){
	                	// Indexes continue from mMaxIndex; e.g. with mMaxIndex 2 and three paths,
	                	// the files are upload_pic2 to upload_pic4, then mMaxIndex becomes 5.
	                	handleAddOneImage(picPaths.get(i), picOrientations.get(i),
	                			mMaxIndex+i);
	                }
	                mMaxIndex += picPaths.size();
	            }
			}
			break;
		}
	}
	
	/**
	 * Copies one picked image into 61learn/upload_images, under the app's files directory when
	 * external storage is not mounted and on external storage otherwise, then adds a tile for it;
	 * picIndex supplies the file name.
	 */
	private void handleAddOneImage(String picPath, int orientation, int picIndex)
	{
		String outputPicPath;
		File mFileDir;
		if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
            String mPath = this.getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, "/61learn/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() +
                    "/upload_pic"+ picIndex +".jpg";
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, "/61learn/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() +
                    "/upload_pic" + picIndex + ".jpg";
        }

        // The returned bitmap decides the outcome: null and zero row bytes each give their own
        // toast and add no tile.
        Bitmap bm = Utilities.createBitmapFile(picPath, outputPicPath, 680, 720, orientation);
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        Log.e(TAG, "outputPicPath ：" + outputPicPath);
        if (bm == null) {
        	Utilities.showShortToast(this, R.string.class_album_not_selected_image);
        } else if (bm.getRowBytes() == 0) {
        	Utilities.showShortToast(this, R.string.class_album_upload_image_fail);
        } else {
            View v = getLayoutInflater().inflate(R.layout.item_images_mgr, mImageGridLL, false);
			ImageView imageView = (ImageView)v.findViewById(R.id.item_images_mgr_iv);
			ToggleButton toggleBtn = (ToggleButton)v.findViewById(R.id.item_images_mgr_btn);
			toggleBtn.setTag(outputPicPath);
			toggleBtn.setOnCheckedChangeListener(mChangeListener);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bm);
            v.setTag(outputPicPath);
            v.setOnClickListener(mImageDeleteListener);
            // Inserted at the list's current size, which is just before the add button.
            mImageGridLL.addView(v, mImagesList.size());
            mImagesList.add(outputPicPath);
            mUploadFileList.add(new File(outputPicPath));
            mDeleteBtn.setText("删除(" + mSelectedList.size() + " / " + mImagesList.size() + ")");
            setHeaderTitle("管理图片(" + mImagesList.size() + "张)");

            // Reaching mMaxCount hides the add button.
            if(mImagesList.size() >= this.mMaxCount){
            	mAddImageBtn.setVisibility(View.GONE);
            }
        }
	}
	
}
