/*
 * Lets a user write a titled post with up to six attached images and send it through
 * API.uploadActivitiesOrBulletin. The intent's msg_type sets the header text, whether the
 * outside-link row is shown, and whether the link is sent. Images picked in AlertButtonActivity
 * come back through onActivityResult. For each one, handleAddOneImage writes a scaled, numbered
 * JPEG on a worker thread, then on the main thread adds a thumbnail to the grid and the file to
 * mImages. The delete and view listeners find an image by matching a thumbnail's path tag against
 * mImages. Publishing checks the input, shows a cancelable loading dialog, and on success finishes
 * with RESULT_OK after one second.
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitiesOrBulletinPublishActivity extends NewBaseActivity implements View.OnClickListener{

	private static final String TAG = "childedu.ActivitiesOrBulletinPublishActivity";

	private EditText mTitleEt, mContentEt;
	private GridLayout mImageGridLL;		//图片列表
	private TextView mTitleLabelTv, mContentLabelTv;
	private Button mAddImageBtn;
	private Context mContext;
	private View.OnClickListener mImageDeleteListener;
	private View.OnClickListener mImageViewListener;
	private LinearLayout outLinkLl;
	private EditText outLinkEt;
	private TextView linkTipTv;
	
	/**
	 * Upper bound on attached images. It is sent to the picker as max_count, and the add button is
	 * hidden once mImages reaches it.
	 */
	private int mMaxCount = 6;

	private int mMsgType;
	private String mTitle;
	
	/**
	 * Scaled image files, kept in the same order as their thumbnails in the grid. This list is
	 * what gets uploaded and what the image viewer receives.
	 */
	private LinkedList<File> mImages = new LinkedList<File>();
	/**
	 * Next number for an upload_pic file name. It only grows and deletion never lowers it, so a
	 * new image never reuses the number of a file that is still listed.
	 */
	private int mMaxIndex = 0;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_bulletin_or_activities_publish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Both this header button and the add button use this activity as their listener, and
		// onClick tells them apart by view id. getIntentValues must run before initView, because
		// initView branches on mMsgType.
		setHeaderRightButton(R.string.publish_publish, 0, this);

		//获取传递过来的数据
		getIntentValues();

		//初始化
		initView();

		//添加监听函数
		addListener();
	}
	private void getIntentValues() {
		// A missing extra gives 0. That leaves the header title unchanged and makes initView show
		// the link row.
		mMsgType = getIntent().getIntExtra("msg_type", 0);
		mTitle = getIntent().getStringExtra("title");
		//根据消息类型设置标题
		if(mMsgType == 15){
			setHeaderTitle(R.string.school_bulletin);
		}else if(mMsgType == 17){
			setHeaderTitle(R.string.activities);
		}
	}

	private void initView() {
		mTitleLabelTv = (TextView) findViewById(R.id.bulletin_or_activities_title_label_tv);
		mContentLabelTv = (TextView) findViewById(R.id.bulletin_or_activities_content_label_tv);
		mTitleEt = (EditText) findViewById(R.id.activities_or_bulletin_publish_title_et);
		mContentEt = (EditText) findViewById(R.id.activities_or_bulletin_publish_content_et);
		mImageGridLL = (GridLayout) findViewById(R.id.activities_or_bulletin_publish_gl);
		mAddImageBtn = (Button) findViewById(R.id.activities_or_bulletin_publish_add_btn);
		outLinkLl = (LinearLayout) findViewById(R.id.out_link_ll);
		outLinkEt = (EditText) findViewById(R.id.link_et);
		linkTipTv = (TextView) findViewById(R.id.link_tip_tv);

		// Only type 17 hides the outside-link row. Every other value shows it, including 15 and 0,
		// but onClick reads and sends the link only for 15.
		if(mMsgType == 17){
			mTitleLabelTv.setText("标题");
			mContentLabelTv.setText(R.string.content);
			outLinkLl.setVisibility(View.GONE);
			linkTipTv.setVisibility(View.GONE);
		}else {
			outLinkLl.setVisibility(View.VISIBLE);
			linkTipTv.setVisibility(View.VISIBLE);
		}
	}

	private void addListener() {
		mAddImageBtn.setOnClickListener(this);
		//点击删除图片，删除后显示添加图片按钮
		mImageDeleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取图片所在的磁盘路径对应的文件的标识，从图片集合中找到要删除图片，然后从GridLayout移除
				String path = (String) v.getTag();
				// The delete icon carries two tags: its default tag is the image path, and
				// tag_item holds the whole thumbnail view that must leave the grid.
				View view = (View) v.getTag(R.id.tag_item);
				if(Util.isNullOrNil(path) 
						|| mImages == null 
						|| mImageGridLL == null
						|| view == null){
					return;
				}
				//从图片集合中查找要删除的图片
				for(int t = 0; t < mImages.size(); t++){
					// The tag path was built from an absolute directory path, so it compares equal
					// as a string to the File's absolute path.
					File file = mImages.get(t);
					String imagePath = file.getAbsolutePath();
					if(imagePath.equals(path)){
						//从集合中移除
						mImageGridLL.removeView(view);
						// The element is removed by index and the loop breaks at once, so the loop
						// never reads shifted indices. Only the first matching path is deleted.
						mImages.remove(t);
						//删除磁盘上对应的文件
						file.delete();
						// Dropping below the cap always brings the add button back.
						mAddImageBtn.setVisibility(View.VISIBLE);
						//重绘GridLayout界面
						mImageGridLL.invalidate();
						break;
					}
				}
			}
		};
		
		//点击图片查看的监听事件
		mImageViewListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String path = (String) v.getTag();
				if(Util.isNullOrNil(path) 
						|| mImages == null){
					return;
				}
				try{
					int index = -1;
					for(int t = 0; t < mImages.size(); t++){
						File file = mImages.get(t);
						String imagePath = file.getAbsolutePath();
						if(imagePath.equals(path)){
							index = t;
							break;
						}
					}
					// The viewer gets every attached image as a JSON array of attachment/summary
					// objects, with position set to the tapped one. For example, tapping the
					// second of three images sends position 1.
					if(index != -1 && mImages.size() > 0){
						//启动图片查看组件ViewPager+ImageView
						JSONArray imageArr = new JSONArray();
						for(int i = 0; i < mImages.size(); i++){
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
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		//点击空白区域取消软键盘
		findViewById(R.id.bulletin_or_activities_total_ll).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Returning false lets the touch carry on to child views; this listener only hides
	            // the keyboard.
	            imm.hideSoftInputFromWindow(mContentEt.getWindowToken(),0); 
				return false;
			}
		});
		
		findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mContentEt.getWindowToken(),0); 
				return false;
			}
		});
	}

	private void jump2AlbumActivity() {
		// The current attachment count goes to the picker together with max_count.
		int i = mImages == null ? 0 : mImages.size();
		Intent i1 = new Intent(ActivitiesOrBulletinPublishActivity.this, 
				AlertButtonActivity.class);
		i1.putExtra("module_code", 3);
		i1.putExtra("count", i);
		i1.putExtra("max_count", mMaxCount);
		// Request code 3 is handled in case 3 of onActivityResult.
		startActivityForResult(i1, 3);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activities_or_bulletin_publish_add_btn){
			jump2AlbumActivity();
		}else if(v.getId() == R.id.header_common_right_btn){
			// The trimmed title and content are checked in order: empty title, empty content, then
			// an underscore in either. The first failed check shows its toast, and nothing is
			// sent.
			String title = mTitleEt.getText().toString().trim();
			String content = mContentEt.getText().toString().trim();
			if(Util.isNullOrNil(title)){
				Utilities.showShortToast(mContext, R.string.please_input_title);
			}else if(Util.isNullOrNil(content)){
				Utilities.showShortToast(mContext, R.string.please_input_content);
			}else if(title.contains("_") || content.contains("_")){
				Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
			}else{
				boolean isFromSchoolPublic = false;
				// Only type 15 reads the link field and sets the school-public flag. For other
				// types, outLink keeps its initial empty string.
				if(mMsgType == 15){
					outLink = outLinkEt.getText().toString();
					isFromSchoolPublic = true;
				}
				API.uploadActivitiesOrBulletin(Utilities.getUtypeInSchool(mContext), 
						mMsgType, title, content, isFromSchoolPublic,outLink, mImages, new CallBack<ResultBase>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}

					@Override
					public void success(ResultBase t) {
						Log.v(TAG, "uploadActivitiesOrBulletin success");
						Utilities.showShortToast(mContext, R.string.upload_success);
						// Finishing waits 1000 ms so the success toast can be seen. RESULT_OK
						// tells the caller that the post was sent.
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
						Log.e(TAG, "uploadActivitiesOrBulletin failure, code = "
								+ e.getCode() + "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						// Hides the cancelable dialog that prepare showed.
						dismissLoadingProgress();
					}
				});
			}
		}
	}

	/**
	 * Link text sent with the upload; onClick fills it only for type 15.
	 */
	String outLink="";

	/**
	 * picIndex becomes the file name upload_pic<picIndex>.jpg. Different indexes keep images from
	 * the same batch from overwriting each other while their scaling runs in parallel.
	 */
	private void handleAddOneImage(final String picPath, final int orientation, final int picIndex) {
		
		final String path;
		File mFileDir = null;
		// Without mounted external storage, the folder is created under the app's internal files
		// directory; otherwise it goes under the external storage root. The subfolder and file
		// name are the same in both cases.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}
			path = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		} else {
			String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}
			path = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		}
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		MyHandlerThread.postToWorker(new Runnable() {
			
			@Override
			public void run() {
				//进行图片的缩放
				Bitmap bm = Utilities.createBitmapFile(picPath, path, 680, 720, orientation);
				
				//选择图片不成功
				if(bm == null){
					Utilities.showShortToast(mContext, R.string.class_album_not_selected_image);
				}else if(bm.getRowBytes() == 0){
					Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
				}else{
					//生成预览图
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							//生成一个布局,设置事件,为其添加图片,最后加入GridLayout
							View v = getLayoutInflater().inflate(R.layout.item_upload_album_image, null);
							ImageView imageView = (ImageView) v.findViewById(R.id.album_image_iv);
							ImageView deleteIv = (ImageView) v.findViewById(R.id.item_upload_album_image_delete_iv);
							RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.item_upload_album_image_rl);
							
							//设置删除ICON可见
							deleteIv.setVisibility(View.VISIBLE);
							
							//动态计算大小边
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metric);
							float density = metric.density;
							// Converts 95 dp to pixels, rounded to nearest. Density 2.0 gives
							// 190.5, stored as 190; density 1.5 gives 143.
							int width = (int) (95 * density + 0.5);
							int height = (int) (95 * density + 0.5);
							RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(width, height);
							imageView.setLayoutParams(imgvwDimens);
							
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
							rl.setLayoutParams(params);
							
							//将预览图设置进去
							imageView.setImageBitmap(bm);
							
							deleteIv.setTag(path);
							deleteIv.setTag(R.id.tag_item, v);
							deleteIv.setOnClickListener(mImageDeleteListener);
							
							v.setTag(path);
							v.setOnClickListener(mImageViewListener);
							
							// The grid insert and the list add happen together on the main thread,
							// so inserting at index mImages.size() keeps thumbnails in list order.
							// For example, with two images attached, the new one goes to grid
							// index 2.
							mImageGridLL.addView(v, mImages.size());
							mImages.add(new File(path));
							if(mImages.size() >= mMaxCount){
								mAddImageBtn.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled or failed pick is ignored.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		
		switch(requestCode){
		case 3:
			//得到类型
			int mode = data.getIntExtra("avatar", 0);
			if(mode == 4){
				Bundle bundle = data.getExtras();
				String picPath = bundle.getString("img_path");
				int orientation = bundle.getInt("orientation");
				
				//处理添加图片的逻辑
				handleAddOneImage(picPath, orientation, mMaxIndex);
				// The counter is raised right after scheduling, so the next pick gets a new file
				// number even though scaling finishes later.
				mMaxIndex++;
			}else if(mode == 5){
				//图库返回
				ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
				ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
				if(picPaths == null || picOrientations == null){
					break;
				}
				// If the two lists differ in size, the whole batch is dropped rather than pairing
				// paths with the wrong orientations.
				if(picPaths.size() != picOrientations.size()){
					break;
				}
				for(int i = 0; i < picPaths.size(); i++){
					//处理添加图片的逻辑
					handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex + i);
				}
				// A batch uses numbers mMaxIndex to mMaxIndex+n-1. For example, starting at 2 with
				// three picks, it writes files 2, 3 and 4 and leaves mMaxIndex at 5.
				mMaxIndex = mMaxIndex + picPaths.size();
			}
			break;
		}
	}
}
