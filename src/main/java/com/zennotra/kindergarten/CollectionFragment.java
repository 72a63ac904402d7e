/*
 * Shows the user's collected audio or video items in a pull-to-refresh list, with mType "1"
 * picking audio and any other value picking video. getData fills the list from the disk cache, or
 * from the server when a refresh is forced or nothing is cached, and stores a fresh server result
 * for a day. A bottom bar, shown through showOrHideComponent, adds a choose-all/none toggle and a
 * delete button. The adapter's CheckboxHandler keeps checkSum and positionList current, and delete
 * uses them to build the id list. mediaList is rebuilt alongside the adapter data so that a tapped
 * row can hand the player a list whose indexes match the rows.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class CollectionFragment extends BaseFragment {

	private static final String TAG = "childedu.CollectionFragment";
	
	/**
	 * "1" selects the audio layout, views, cache key and API type; any other value selects video.
	 * It must be non-null before getLayoutID runs, because equals is called on it.
	 */
	private String mType;
	/**
	 * Static, and replaced in getData with the type-specific key before any read in this class.
	 */
	private static String CACHE_KEY = "media_collection_cache_";
	
	private Activity mActivity;
	private PullToRefreshListView listView;
	private CollectionAdatper adapter;
	/**
	 * Built in generateMediaList from the same list that fills the adapter, so index i here is
	 * adapter row i.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mediaList;
	
	private LinearLayout bottomLL;
	private DrawableCenterTextView chooseTv;
	private DrawableCenterTextView deleteTv;
	private View.OnClickListener chooseClickListener;
	private View.OnClickListener deleteClickListener;
	/**
	 * Last count reported by the adapter; delete sends a request only when this is nonzero.
	 */
	private int checkSum;
	/**
	 * Row indexes reported by the adapter; delete maps each one to its favorite id.
	 */
	private List<Integer> positionList;
	private TextView tipsTv;
	
	private TextValueListener textValueListener;
	public void setTextValueListener(TextValueListener textValueListener) {
		this.textValueListener = textValueListener;
	}
	
	public CollectionFragment(String mType) {
		this.mType = mType;
	}

	/**
	 * Used when the system recreates the fragment; mType is then restored from the saved bundle in
	 * onCreate.
	 */
	public CollectionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mType is restored before super.onCreate, so it is in place for anything the base class
		// does during creation.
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
	protected String getPageName() {
		return null;
	}

	@Override
	public int getLayoutID() {
		// The audio and video layouts carry separate view ids, which init picks with the same
		// test.
		return mType.equals("1") ? R.layout.fragment_collection_audio : R.layout.fragment_collection_video;
	}
	
	/**
	 * Switches selection mode on or off by showing the bottom bar and the adapter's checkboxes
	 * together.
	 */
	public void showOrHideComponent(boolean isShow) {
		int visibility = isShow ? View.VISIBLE : View.GONE;
		bottomLL.setVisibility(visibility);
		adapter.showOrHidenCheckBox(isShow);
	}
	
	/**
	 * isRefresh false with a non-null cached list renders the cache and sends no request.
	 * Otherwise the server is asked, and showLoadingDlg controls only whether a blocking dialog
	 * appears.
	 */
	private void getData(boolean isRefresh, boolean showLoadingDlg) {
		CACHE_KEY = mType.equals("1") ? "cache_audio_collection_list" : "cache_video_collection_list";
		ResultMediaCollectionList cacheData = (ResultMediaCollectionList) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
		if(cacheData != null && cacheData.getData() != null && isRefresh == false) {
			updateUIByData(cacheData.getData());
		} else {
			final String type = mType.equals("1") ? "audio" : "video";
			if(showLoadingDlg){
				showLoadingDialog("");
			}
			// The type argument is mType parsed as an int, so "1" is sent for audio.
			API.GetMediaCollectionList(Utilities.getUtypeInSchool(mActivity), 1, Util.getInt(mType), false, new CallBack<ResultMediaCollectionList>() {

				@Override
				public void prepare(String url, AjaxParams params) {}

				@Override
				public void success(ResultMediaCollectionList t) {
					
					// On a null result the list keeps whatever it showed before.
					if(t == null || t.getData() == null) {
						Log.i(TAG, "get " +type+ " collection list success, but data null");
					} else {
						updateUIByData(t.getData());
						// cached for one day (seconds)
						ApplicationHolder.getInstance().getACache().put(mType.equals("1") ? "cache_audio_collection_list" : "cache_video_collection_list", t, 86400);
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "get " +type+ " collection list failure; retCode = " + retCode + " " + e.getErrorMessage());
					Utilities.showShortToast(mActivity, e.getErrorMessage());
				}

				@Override
				public void end() {
					// Clears both the dialog and the pull-to-refresh spinner here, so one method
					// covers the initial load and pull refreshes.
					dismissLoadingDialog();
					listView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		
		super.onHiddenChanged(hidden);
		if (hidden) {
			// On hide, the bottom bar's visibility is saved under this type's key in the
			// activity's shared map, so the state can be restored when the tab returns.
			boolean isBottomLLShow = bottomLL.getVisibility() == View.VISIBLE ? true : false;
			if (mType.equals("1")) {
				MineCollectionActivity.showMap.put("1", isBottomLLShow);
			} else if (mType.equals("2")) {
				MineCollectionActivity.showMap.put("2", isBottomLLShow);
			}
		} else {
			// Stays false unless mType is "1" or "2".
			boolean isShowFlag = false;
			if (mType.equals("1")) {
				isShowFlag = MineCollectionActivity.showMap.get("1");
			} else if (mType.equals("2")) {
				isShowFlag = MineCollectionActivity.showMap.get("2");
			}
			
			// textValueListener must be set before the fragment is shown again, because it is
			// called without a null check.
			textValueListener.onTextValueChanged(isShowFlag);
		}
	}
	
	/**
	 * Replaces the rows, rebuilds the player list and shows the tip text only for an empty list.
	 */
	private void updateUIByData(List<ResultMediaCollectionList.MediaCollectionInfo> list) {
		adapter.clear();
		adapter.addData(list);
		generateMediaList(list);
		
		if(list.size() == 0) {
			tipsTv.setVisibility(View.VISIBLE);
		}else{
			tipsTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void init() {
		// Views are looked up in the host activity's hierarchy with type-specific ids, so audio
		// and video fragments in one activity don't collide.
		mActivity = getActivity();
		
		if("1".equals(mType)) {
			listView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_audio_listview);
			bottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_audio_ll);
			chooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_audio_tv);
			deleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_audio_tv);
			tipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_audio_tip_tv);
		}else{
			listView = (PullToRefreshListView) mActivity.findViewById(R.id.fragment_collection_video_listview);
			bottomLL = (LinearLayout) mActivity.findViewById(R.id.mine_collection_bottom_video_ll);
			chooseTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_choose_video_tv);
			deleteTv = (DrawableCenterTextView) mActivity.findViewById(R.id.mine_collection_delete_video_tv);
			tipsTv = (TextView) mActivity.findViewById(R.id.fragment_collection_video_tip_tv);
		}
		
		// Only pull-down is enabled; there is no paging.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		
		adapter = new CollectionAdatper(mActivity);
		listView.setAdapter(adapter);
		
		// The first load runs 300 ms later on the main thread, may use the cache and shows the
		// loading dialog.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData(false, true);
			}
		}, 300);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull always goes to the server and relies on the list's own spinner rather
				// than the dialog.
				getData(true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		
		chooseClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label text is the toggle state. If it reads "choose all", every row is
				// checked and the label flips; if it reads "choose none", all rows are cleared.
				if(chooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_all))) {
					adapter.chooseCheckBox(true);
					setChooseTv(false);
				} else if(chooseTv.getText().toString().equals(mActivity.getResources().getString(R.string.choose_none))) {
					adapter.chooseCheckBox(false);
					setChooseTv(true);
				}
			}
		};
		
		deleteClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ids are joined with a trailing comma, which is then cut off. For example,
				// checked rows 0 and 2 with favorite ids 11 and 15 give "11,15," and then "11,15".
				if(checkSum != 0) {
					showLoadingDialog("");
					String totalId = "";
					for(int i = 0 ; i < positionList.size() ; i ++) {
						totalId += adapter.getDataSource().get(positionList.get(i)).getFavorite_id() + ",";
					}
					totalId = totalId.substring(0, totalId.length() - 1);
					
					API.patchDeleteCollection(Utilities.getUtypeInSchool(mActivity), totalId, 1, new CallBack<ResultShare>() {

						@Override
						public void prepare(String url, AjaxParams params) {}
						
						@Override
						public void success(ResultShare t) {
							Utilities.showShortToast(mActivity, "删除成功");
							// Selection is cleared before reloading from the server, so the stale
							// indexes in positionList are not applied to the new rows.
							adapter.chooseCheckBox(false);
							getData(true,false);
						}
						
						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "delete collection failure; retCode = " + retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mActivity, e.getErrorMessage());
						}
						
						@Override
						public void end() {
							dismissLoadingDialog();
						}
					});
				} else {
					Utilities.showShortToast(mActivity, "请选择文件");
				}
			}
		};
		
		adapter.setCheckboxHandler(new CheckboxHandler() {
			
			@Override
			public void onReceivedSum(int checkedSum) {
				checkSum = checkedSum;
				// The all-checked test comes first, so an empty list reporting 0 takes the "choose
				// none" branch. A partial count leaves the label unchanged.
				if(checkedSum == adapter.getDataSource().size()) {
					setChooseTv(false);
				} else if(checkedSum == 0) {
					setChooseTv(true);
				}
				
				if(checkedSum != 0) {
					// Any nonzero count marks delete as active; the return to grey happens in
					// setChooseTv(true).
					deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
				}
			}

			@Override
			public void onReceivedCheckedInfo(List<Integer> indexList) {
				positionList = indexList;
			}
		});
		
		chooseTv.setOnClickListener(chooseClickListener);
		deleteTv.setOnClickListener(deleteClickListener);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header occupies the first list position
				position -= 1;
				// The adjusted position indexes mediaList, which lines up with the adapter rows.
				MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mediaList, position);
				
				Intent playerIntent = new Intent(mActivity, MediaPlayerActivity.class);
				playerIntent.putExtra("key_is_play_pos", position);
				playerIntent.putExtra("key_is_play_new", true);
				mActivity.startActivity(playerIntent);
			}
			
		});
	}
	
	/**
	 * Turns each collected item into the player's media type, marked as favorite, with null fields
	 * replaced through nullAsNil.
	 */
	private void generateMediaList(List<ResultMediaCollectionList.MediaCollectionInfo> list) {
		mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		
		for(int i = 0 ; i < list.size() ; i ++) {
			ResultSchoolMediaInfo.Data media = new ResultSchoolMediaInfo.Data();
			media.setIs_favorite(1);
			media.setMedia_id(Util.nullAsNil(list.get(i).getMedia_id()));
			media.setName(Util.nullAsNil(list.get(i).getMedia_name()));
			media.setIs_audio(Util.nullAsNil(list.get(i).getIs_audio()));
			media.setThumb_img(Util.nullAsNil(list.get(i).getImage_url()));
			
			mediaList.add(media);
		}
	}
	
	/**
	 * true shows the "choose all" label with a tick and a grey delete button; false shows "choose
	 * none" with the wrong icon and a brown delete button.
	 */
	private void setChooseTv(boolean isChooseAllOrNone) {
		if(isChooseAllOrNone) {
			chooseTv.setText(mActivity.getResources().getString(R.string.choose_all));
			Drawable right = getResources().getDrawable(R.drawable.tick);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; the icon goes at the left of the text.
			right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
			chooseTv.setCompoundDrawables(right, null, null, null);
			deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
		} else {
			chooseTv.setText(mActivity.getResources().getString(R.string.choose_none));
			Drawable right = getResources().getDrawable(R.drawable.wrong);
			right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
			chooseTv.setCompoundDrawables(right, null, null, null);
			deleteTv.setBackgroundColor(mActivity.getResources().getColor(R.color.light_brown));
		}
	}
}
