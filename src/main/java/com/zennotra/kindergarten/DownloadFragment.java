/*
 * Lists downloaded audio or video files for one media type and lets the user multi-select and
 * delete them or tap one to play it. mType "1" selects the audio views, directory and layout, and
 * any other value uses the video ones, with "2" also picking the video directory. getDownloadData
 * rebuilds the list by matching cached download records against file names on disk. It runs from
 * init, from the refresh listener, after a deletion and on the download-finished broadcast. The
 * adapter's checkbox callbacks keep checkSum and positionList current for the delete button and
 * switch the select-all label.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultDownloadMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadFragment extends BaseFragment {
    private static final String TAG = "childedu.DownloadFragment";
    private Activity mActivity;
	private LinearLayout bottomLL;
	private PullToRefreshListView listView;
	private DownloadAdatper adapter;
	private MusicInfoReceiver musicInfoReceiver;
	private DrawableCenterTextView chooseTv;
	private DrawableCenterTextView deleteTv;
	private OnClickListener chooseClickListener; 
	private OnClickListener deleteClickListener;
	private File mDownloadDir;
	private String mDownloadDirStr;
	/**
	 * Entries shown in the list, in adapter order; rebuilt by getDownloadData and read by index
	 * when deleting.
	 */
	private List<ResultDownloadMediaInfo.Data> targetMediaList;
	/**
	 * Number of checked rows as last reported by the adapter; while it is zero the delete button
	 * only shows a prompt.
	 */
	private int checkSum;
	private String mType;
	private List<ResultDownloadMediaInfo.Data> downloadMediaList;
	/**
	 * Copy of the checked row indexes from the adapter callback; sorted in place before a
	 * deletion.
	 */
	private List<Integer> positionList;
	private TextValueListener textValueListener;
	private TextView tipsTv;//下载列表为空显示view
	/**
	 * Playback list built from targetMediaList in the same order, so a row index addresses the
	 * same item in both lists.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mediaList;
	
	public void setTextValueListener(TextValueListener textValueListener) {
		this.textValueListener = textValueListener;
	}
	
	/**
	 * 设置显示、隐藏View
	 * @param isShowFlag
	 */
	public void showOrHideComponent(boolean isShowFlag) {
		// The same flag drives the bottom action bar and the adapter's checkbox toggle, so edit
		// mode is switched as one unit.
		int visiable = isShowFlag ? View.VISIBLE : View.GONE;
		bottomLL.setVisibility(visiable);
		adapter.showOrHidenCheckBox(isShowFlag);
	}

	/**
	 * Used when the host creates the fragment; Android recreates fragments through the no-argument
	 * constructor below, which is why mType is also kept in the saved state.
	 */
	public DownloadFragment(String mType) {
		this.mType = mType;
	}

	public DownloadFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the type saved by onSaveInstanceState, since a recreated instance starts with a
		// null mType that init, getLayoutID and onHiddenChanged all dereference.
		if (savedInstanceState != null && savedInstanceState.getString("mType") != null) {
			mType = savedInstanceState.getString("mType");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mType", mType);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On hide, the bottom bar's visibility is stored under this type's key in the
		// activity-wide showMap; on show, that flag is read back and reported through
		// textValueListener so the host can update its own label.
		if (hidden) {
			boolean isBottomLLShow = bottomLL.getVisibility() == View.VISIBLE ? true : false;
			if (mType.equals("1")) {
				MineDownloadActivity.showMap.put("1", isBottomLLShow);
			} else if (mType.equals("2")) {
				MineDownloadActivity.showMap.put("2", isBottomLLShow);
			}
		} else {
			boolean isShowFlag = false;
			if (mType.equals("1")) {
				isShowFlag = MineDownloadActivity.showMap.get("1");
			} else if (mType.equals("2")) {
				isShowFlag = MineDownloadActivity.showMap.get("2");
			}
			textValueListener.onTextValueChanged(isShowFlag);
		}
	};
	
	@Override
	public void init() {
		mActivity = getActivity();
		// Views are looked up in the activity's hierarchy rather than in the fragment's own view,
		// using the audio or video ids by type.
		if ("1".equals(mType)) {
			listView = (PullToRefreshListView)mActivity.findViewById(R.id.fragment_collection_audio_listview);
			bottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_audio_ll);
			chooseTv = (DrawableCenterTextView)mActivity.findViewById(R.id.mine_collection_choose_audio_tv);
			deleteTv = (DrawableCenterTextView)mActivity.findViewById(R.id.mine_collection_delete_audio_tv);
			tipsTv = (TextView)mActivity.findViewById(R.id.fragment_collection_audio_tip_tv);
			tipsTv.setText("亲，您暂时无音频下载");
		} else {
			listView = (PullToRefreshListView)mActivity.findViewById(R.id.fragment_collection_video_listview);
			bottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_video_ll);
			chooseTv = (DrawableCenterTextView)mActivity.findViewById(R.id.mine_collection_choose_video_tv);
			deleteTv = (DrawableCenterTextView)mActivity.findViewById(R.id.mine_collection_delete_video_tv);
			tipsTv = (TextView)mActivity.findViewById(R.id.fragment_collection_video_tip_tv);
			tipsTv.setText("亲，您暂时无视频下载");
		}
		
		// Pulling is disabled in this library mode; the list is refreshed by the direct calls to
		// getDownloadData instead.
		listView.setMode(Mode.DISABLED);
		adapter = new DownloadAdatper(mActivity);
		listView.setAdapter(adapter);
		
		if (mType.equals("1")) {
			mDownloadDirStr = Utils.DOWNLOAD_AUDIO_DIR;
		} else if (mType.equals("2")) {
			mDownloadDirStr = Utils.DOWNLOAD_VIDEO_DIR;
		}
		mDownloadDir = new File(mDownloadDirStr);
		if (!mDownloadDir.exists()) {//下载的音频或视频文件目录不存在时显示tipsTV
			tipsTv.setVisibility(View.VISIBLE);
		} else {
			// Only when the directory exists is the list loaded and are the listeners and receiver
			// set up; otherwise the fragment shows just the tip.
			getDownloadData();
			
			listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					getDownloadData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				}
			});
			
			// Created here but registered in onResume; it stays null when the directory is
			// missing.
			musicInfoReceiver = new MusicInfoReceiver();
			
			chooseClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current label decides the action: choose_all checks every row and
					// switches the label to choose_none, choose_none does the reverse, and any
					// other text does nothing.
					if (chooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_all))) {//全选
						adapter.chooseCheckBox(true);//全选
						setChooseTv(false);
					} else if (chooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_none))) {//取消全选
						adapter.chooseCheckBox(false);
						setChooseTv(true);
					}
				}
			};
			
			deleteClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Positions are sorted ascending and walked from the last. Each entry's file
					// is looked up by its path_md5 inside the download directory, and only names
					// whose delete succeeded go into the toast. Example: deleting entries a and b
					// builds "a,b,", trimmed to "a,b". The list is then rebuilt from disk.
					if (checkSum != 0) {
						Collections.sort(positionList);
						String deleteInfo = "";
						for (int i = positionList.size() - 1; i >= 0; i--) {
							File file = new File(mDownloadDir, targetMediaList.get(positionList.get(i)).getPath_md5());
						    if (file.delete()) {
						    	deleteInfo += targetMediaList.get(positionList.get(i)).getName() + ",";
						    }
						    targetMediaList.remove(positionList.get(i));
						}
						if (deleteInfo.length() != 0) {
							deleteInfo = deleteInfo.substring(0, deleteInfo.length() - 1);
							Utilities.showShortToast(mActivity, "删除 " + deleteInfo + " 文件成功");
						}
						adapter.chooseCheckBox(false);
						getDownloadData();
					} else {
						Utilities.showShortToast(mActivity, "请选择文件");
					}
				}
			};
			
			adapter.setCheckboxHandler(new CheckboxHandler() {
				
				@Override
				public void onReceivedSum(int checkedSum) {
					// Example with 3 rows: a count of 3 switches the label to choose_none, 0
					// switches it back to choose_all, and 1 or 2 leave the label as it was; any
					// non-zero count turns delete brown.
					checkSum = checkedSum;
					if (checkedSum == adapter.getDataSource().size()) {//全部选中
						setChooseTv(false);
					} else if (checkedSum == 0) {//全部取消选住
						setChooseTv(true);
					}
					
					if (checkedSum != 0) {
						deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.brown));
					}
				}

				@Override
				public void onReceivedCheckedInfo(List<Integer> indexList) {
					// A new list holds the adapter's indexes, so later changes to indexList do not
					// alter the pending deletion.
					positionList = new ArrayList<Integer>();
					positionList.addAll(indexList);
				}
			});
			
			chooseTv.setOnClickListener(chooseClickListener);
			deleteTv.setOnClickListener(deleteClickListener);
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int pos = position - 1;//减去头部
					MediaApplication app = MediaApplication
							.getInstance(mActivity);
					// The whole mediaList goes to the player with the tapped index, and the same
					// index plus key_is_play_new travel in the intent.
					app.setMediaListAndPlayPos(mediaList, pos);
					Intent it = new Intent(mActivity, MediaPlayerActivity.class);
					it.putExtra("key_is_play_pos", pos);
					it.putExtra("key_is_play_new", true);
					mActivity.startActivity(it);
				}
			});
		}
		
	}
	
	/**
	 * Copies the id, name, audio flag and thumbnail of each download record into the player's item
	 * type, each passed through Util.nullAsNil; the output order matches data.
	 */
	private void generateMediaList(List<ResultDownloadMediaInfo.Data> data){
		mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		for(int i=0;i<data.size();i++){
			ResultSchoolMediaInfo.Data mData = new ResultSchoolMediaInfo.Data();
			mData.setMedia_id(Util.nullAsNil(data.get(i).getMedia_id()));
			mData.setName(Util.nullAsNil(data.get(i).getName()));
			mData.setIs_audio(Util.nullAsNil(data.get(i).getIs_audio()));
			mData.setThumb_img(Util.nullAsNil(data.get(i).getThumb_img()));
			mediaList.add(mData);
		}
	}
	
	/**
	 * true shows the choose_all label with the tick icon and a light gray delete button; false
	 * shows choose_none with the wrong icon and a brown one. setBounds is needed because
	 * setCompoundDrawables draws with the drawable's existing bounds.
	 */
	private void setChooseTv(boolean isChooseAll) {
		if (isChooseAll) {
			chooseTv.setText(mActivity.getResources().getString(R.string.choose_all));
			Drawable drawable = getResources().getDrawable(R.drawable.tick);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			chooseTv.setCompoundDrawables(drawable, null, null, null);
			deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
		} else {
			chooseTv.setText(mActivity.getResources().getString(R.string.choose_none));
			Drawable drawable = getResources().getDrawable(R.drawable.wrong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			chooseTv.setCompoundDrawables(drawable, null, null, null);
			deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.brown));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
		// Listens for the download-finished broadcast so a newly completed file appears in the
		// list.
		mActivity.registerReceiver(musicInfoReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		// The receiver exists only when init found the download directory.
		if (musicInfoReceiver != null) {
			mActivity.unregisterReceiver(musicInfoReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * With no cache, null data or an empty directory, the list is cleared and the tip shown; when
	 * listFiles returns null (directory unreadable) everything is left as is.
	 */
	private void getDownloadData() {
		//读取缓存中的数据
		ResultDownloadMediaInfo cacheData = (ResultDownloadMediaInfo) ApplicationHolder.getInstance().getACache()
				.getAsObject("cache_media_download_list");
		if (cacheData != null && cacheData.getData() != null) {
			downloadMediaList = cacheData.getData();
			File[] files = mDownloadDir.listFiles();
			if (files == null) {
				//目录无法读取时不做处理
			} else if (files.length == 0) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				tipsTv.setVisibility(View.VISIBLE);
			} else {
				tipsTv.setVisibility(View.GONE);
				targetMediaList = new ArrayList<ResultDownloadMediaInfo.Data>();
				// A record is kept when its audio flag matches the type ("1" means audio) and a
				// non-.tmp file is named exactly its path_md5; the break stops at the first match.
				// Example: with files abc and abc.tmp, record abc is kept and record def is
				// dropped.
				for (int i = 0; i < downloadMediaList.size(); i++) {
					boolean type = mType.equals("1") ? true : false;
					if (downloadMediaList.get(i).isAudio() == type) {
						for (int j = 0; j < files.length; j++) {
							if (!files[j].getName().endsWith(".tmp")) {
								if (downloadMediaList.get(i).getPath_md5().equals(files[j].getName())) {
									targetMediaList.add(downloadMediaList.get(i));
									break;
								}
							}
						}
					}
				}

				adapter.clear();
				adapter.addData(targetMediaList);
				generateMediaList(targetMediaList);
				// The tip follows the filtered result, since files can exist while none belong to
				// this type.
				if (targetMediaList.size() == 0) {
					tipsTv.setVisibility(View.VISIBLE);
				} else {
					tipsTv.setVisibility(View.GONE);
				}
			}
		} else {
			adapter.clear();
			adapter.notifyDataSetChanged();
			tipsTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public int getLayoutID() {
		// Follows the same rule as init: "1" is audio, any other value video.
		return mType.equals("1") ? R.layout.fragment_collection_audio : R.layout.fragment_collection_video;
	}

	private class MusicInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast reloads from cache and disk; the intent's contents are not
			// read.
			getDownloadData();
		}
	}
	
}
