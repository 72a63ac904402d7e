/*
 * Lists the device's videos in a grid and lets the user open one in a single-video screen.
 * initView records whether external storage is mounted, shows a loading dialog and runs
 * getLoadMedia on a worker thread. That method queries MediaStore, writes a thumbnail for each row
 * and posts the finished array back to the main thread, which fills the adapter and hides the
 * dialog. Tapping a cell forwards the chosen VideoInfo and several intent extras to
 * LocalVideoSingleActivity. When that screen returns RESULT_OK, this one passes RESULT_OK on to
 * its own caller and finishes.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.adapter.LocalVideoListAdapter;
import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends NewBaseActivity {
	private static final String TAG = "childedu.LocalVideoListActivity";

    /**
     * Both paths start with a slash and are appended either to the external storage root or to the
     * app's files directory, as mSdcardExists decides.
     */
    private static final String LOCAL_VIDEO_DIR = "/61learn/local_video";
    private static final String LOCAL_VIDEO_THUMBNAIL_PATH = "/61learn/local_video/thumb_";
    private static final String THUMBNAIL_SUFFIX = ".jpg";
    
	private LocalVideoListAdapter mAdapter;
	private GridView mGridView;
	private TextView mTipTv;
	private Context mContext;
	/**
	 * Set in initView before the worker starts, then read on the worker thread to pick where
	 * thumbnails go.
	 */
	private boolean mSdcardExists = false;
	private int mCount=0;
	private int mPosition = 0;

	 @Override
	 protected int getContainerLayout() {
	    return R.layout.plugin_camera_album;
	 }
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.local_video);
        initView();
        addListener();
	}
    
    private void initView(){
		mTipTv = (TextView)findViewById(R.id.myText);
		mGridView = (GridView)findViewById(R.id.myGrid);
		mTipTv.setText("本地暂无视频");
		// The empty tip stays hidden until the worker reports zero videos.
		mTipTv.setVisibility(View.GONE);
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		// Only the mounted state counts as usable external storage; every other state sends
		// thumbnails to internal storage.
		if( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 手机没有外接SD卡
			mSdcardExists = false;
		}else {
			mSdcardExists = true;
		}
		
		// The main-thread Runnable posted at the end of getLoadMedia dismisses this dialog.
		this.showCancelableLoadingProgress();

		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				getLoadMedia();
			}
		});
	}
    
    /**
     * Runs off the main thread, so it touches no views itself; the adapter and tip are set inside
     * the Runnable posted back to the main thread.
     */
    public void getLoadMedia() {
        // A null projection returns all columns, and the rows come sorted by title.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
        List<VideoInfo> videoList = new ArrayList<VideoInfo>();
        // This 1-based row counter names each thumbnail file. It advances even for rows that are
        // later dropped, so with storage mounted the third row writes <storage
        // root>/61learn/local_video/thumb_3.jpg.
        int count = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	count++;
        	int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        	String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        	String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
        	String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
        	String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        	String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        	String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        	// Duration is read as an int and widened to long, then cast back to int for setTime.
        	long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        	long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        	String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
        	int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
        	int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
            File fileDir,fileSource;
            if(mSdcardExists){
                fileDir = 
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath(), LOCAL_VIDEO_DIR);
                fileSource =
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath(), 
                                        LOCAL_VIDEO_THUMBNAIL_PATH + count + THUMBNAIL_SUFFIX);
            }else{
                fileDir = new File(getFilesDir().getAbsolutePath(), LOCAL_VIDEO_DIR);
                fileSource = new File(getFilesDir().getAbsolutePath(), 
                		LOCAL_VIDEO_THUMBNAIL_PATH + count + THUMBNAIL_SUFFIX);
            }
        	// The folder is created by the first row that finds it missing; later rows skip this
        	// step.
        	if(!fileDir.exists()){
                fileDir.mkdirs();
        	}
        	
        	// Renders a 200 by 200 thumbnail into fileSource and returns whether that succeeded.
        	boolean ret = Utilities.transformVideoThumbnail2File(path, 200, 200, 1, fileSource.toString());
        	Utilities.createNomediaFile(fileDir.getAbsolutePath());
        	VideoInfo video  = new VideoInfo();
        	video.setPath(path);
        	// Rows whose thumbnail could not be made are left out entirely, so the grid can hold
        	// fewer videos than the cursor returned.
        	if (ret){
        		video.setThumbnails(fileSource.toString());
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(path); 

                // The retriever reads metadata from the video file itself; Util.getInt turns the
                // rotation string into the orientation.
                String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                video.setOrientation(Util.getInt(rotation));
                try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                
                video.setResolution(resolution);
                video.setTime((int)duration);
                video.setMimeType(mimeType);
                video.setSize(size);
                video.setBitrate(bitrate);
            	// The file's own width and height are preferred, with the MediaStore columns used
            	// when the retriever returns null.
            	video.setWidth(videoWidth != null ? Integer.valueOf(videoWidth) : width);
            	video.setHeight(videoHeight != null ? Integer.valueOf(videoHeight) : height);
                videoList.add(video);
        	}
            cursor.moveToNext();
        }
        cursor.close();
		// The list is copied into an array so that a final reference can be captured by the
		// main-thread Runnable.
		final VideoInfo[] videos = new VideoInfo[videoList.size()];
		for (int i = 0; i < videos.length; i++) {
			videos[i] = videoList.get(i);
		}
        MyHandlerThread.postToMainThread(new Runnable() {			
			@Override
			public void run() {
    			mAdapter = new LocalVideoListAdapter(mContext, videos);
    			mGridView.setAdapter(mAdapter);
    			// A fully transparent selector hides the grid's default press highlight.
    			mGridView.setSelector(new ColorDrawable(0));
    			// Zero videos, including the case where every thumbnail failed, shows the "no
    			// local video" tip.
    			if(videos.length==0){
    				mTipTv.setVisibility(View.VISIBLE);
    			}else{
    				mTipTv.setVisibility(View.GONE);
    			}
				dismissLoadingProgress();
			}
		});
		
    }
    
    private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// This dialog stays up until onActivityResult dismisses it when the detail screen
	    		// returns.
	    		showCancelableLoadingProgress();
	    		mPosition = position;
		        mAdapter.setmSelectedPosition(mPosition);
		        
                Serializable mTabCodes = getIntent().getSerializableExtra("key_class_list");
                Serializable mTabMediaShowCodes = getIntent().getSerializableExtra("item_list");
		        
		        VideoInfo item = (VideoInfo) mAdapter.getItem(mPosition);
                Intent it = new Intent(mContext, LocalVideoSingleActivity.class); 
                it.putExtra("item", item);
                it.putExtra("video_show_flag", getIntent().getIntExtra("video_show_flag", 0));
                // The two list extras are forwarded only if the caller supplied them, while the
                // int extras default to 0.
                if(mTabCodes != null){
                    it.putExtra("key_class_list", mTabCodes);
                }
                if(mTabMediaShowCodes != null){
                    it.putExtra("item_list", mTabMediaShowCodes);
                }
                it.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
                // count is the tapped position and max_count is the number of grid items, so
                // tapping the third of five cells sends 2 and 5.
                it.putExtra("count", position);
                it.putExtra("max_count", mAdapter.getCount());
                startActivityForResult(it, 0);
			}
        });
    }
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismissLoadingProgress();
		// Only RESULT_OK is passed on and closes this list; any other result leaves the grid open
		// for another pick.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}	
}
