/*
 * Shows the details of one dubbing video resource. init reads a ResultDrawVideoDetails from the
 * fragment arguments, looks up every view, sets up a horizontal list of finishers and a vertical
 * list of top entries, and then fills text, difficulty icons, the top-three rows and the collect
 * button through updataUiByData. onClick routes each tap by view id: it can toggle the extra info
 * rows, flip the collect state and send it to the server, open the recording screen, open the
 * share activity, or open one top entry's detail. The collect state lives in collection_type,
 * which the server's initial value, each tap and each callback write, and refreshCollectionStatus
 * keeps the icon and label matched to it. Every view lookup goes through mRootView, so init needs
 * it inflated first.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter.DrawVideoDoneAdapter;
import com.brilemex.child.adapter.DrawVideoGoodAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Detail screen for one resource; every view that init registers as clickable sends its taps to
 * onClick.
 */
public class DrawVideoResourceDetailsFragment extends BaseFragment implements
		View.OnClickListener{

	public static final String TAG = "DrawVideoResourceDetailsFragment";
	private RecyclerView drawVideoDoneRecyclerView,goodRecyclerView;
	private DrawVideoDoneAdapter mDrawVideoDoneAdapter;
	private DrawVideoGoodAdapter mDrawVideoGoodAdapter;
	private LinearLayout shareLl,finishLl;
	/**
	 * Shown only when the hot list has four or more entries.
	 */
	private RelativeLayout pkWithMeRl;
	private LinearLayout postLl,tinyiLl,videoCorrectLl,videoFromLl,number1Ll,number2Ll,number3Ll,collectLl;
	private ImageView moreDetailsIv,rankIv5,rankIv4,rankIv3,rankIv2,rankIv1,number1Iv,number2Iv,number3Iv;
	private TextView titleTv,detialTv,postTv,tinyiTv,videoCorrectTv,videoFromTv,postTv1,tinyiTv1,videoCorrectTv1,videoFromTv1,
	personDoneNumberTv,morPersonDoneTv,PKWithMeTv,collectionTv,shareTv,dubbingTv,number1Tv,number2Tv,number3Tv;
	private boolean mIsvideoDetialGone = true;
	private ResultDrawVideoDetails mResultDrawVideoDetails;

	/**
	 * Both lists are taken from the argument's data in init and stay null when no argument object
	 * is present; hotLists also drives the top-three rows and the PK area.
	 */
	private List<ResultDrawVideoDetails.DrawVideoFinishCount> finishUserDetialList;
	private ArrayList<ResultDrawVideoDetails.DrawVideoHotList> hotLists;
	/**
	 * Difficulty parsed from the data's level string; values 1 to 5 fill that many icons in
	 * setRankStart.
	 */
	private int level;
	private ImageView collectIv;
	/**
	 * 0 means not collected and 1 means collected; the click handler's flips and
	 * refreshCollectionStatus keep the icon and label in step with it.
	 */
	private int collection_type;
	//资源id
	private int msgId;

	@Override
	public void init() {
		// getArguments must return a Bundle or this line throws; a Bundle without this entry
		// leaves the details and both lists null.
		mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");
		if (mResultDrawVideoDetails != null){
			finishUserDetialList = mResultDrawVideoDetails.getData().getFinish_list();
			// The cast needs getHot_list to return an ArrayList at runtime; any other List type
			// throws ClassCastException here.
			hotLists = (ArrayList<ResultDrawVideoDetails.DrawVideoHotList>) mResultDrawVideoDetails.getData().getHot_list();
		}

		drawVideoDoneRecyclerView = (RecyclerView) mRootView.findViewById(R.id.my_recyclerView);
		pkWithMeRl = (RelativeLayout) mRootView.findViewById(R.id.rl_pk_with);
		finishLl = (LinearLayout) mRootView.findViewById(R.id.finish_person_ll);

		// This only turns the section on; when the list is null or empty, its visibility stays
		// whatever the layout gives it.
		if (finishUserDetialList !=null && finishUserDetialList.size()>0){
			finishLl.setVisibility(View.VISIBLE);
		}

		mDrawVideoDoneAdapter = new DrawVideoDoneAdapter(mActivity,(ArrayList)finishUserDetialList,mResultDrawVideoDetails);
		LinearLayoutManager lm = new LinearLayoutManager(mActivity);
		// 横线布局
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);

		drawVideoDoneRecyclerView.setLayoutManager(lm);
		drawVideoDoneRecyclerView.setAdapter(mDrawVideoDoneAdapter);

		goodRecyclerView = (RecyclerView) mRootView.findViewById(R.id.draw_video_good_recyclerView);
		mDrawVideoGoodAdapter = new DrawVideoGoodAdapter(mActivity, hotLists,mResultDrawVideoDetails);
		LinearLayoutManager lm1 = new LinearLayoutManager(mActivity);
		lm1.setOrientation(LinearLayoutManager.VERTICAL);
		goodRecyclerView.setAdapter(mDrawVideoGoodAdapter);
		goodRecyclerView.setLayoutManager(lm1);

		postLl = (LinearLayout) mRootView.findViewById(R.id.post_ll);
		tinyiLl = (LinearLayout) mRootView.findViewById(R.id.tingyi_ll);
		videoCorrectLl = (LinearLayout) mRootView.findViewById(R.id.correct_ll);
		videoFromLl = (LinearLayout) mRootView.findViewById(R.id.from_ll);

		moreDetailsIv = (ImageView) mRootView.findViewById(R.id.more_detail_iv);
		moreDetailsIv.setOnClickListener(this);

		rankIv5 = (ImageView) mRootView.findViewById(R.id.rank_5_iv);
		rankIv4 = (ImageView) mRootView.findViewById(R.id.rank_4_iv);
		rankIv3 = (ImageView) mRootView.findViewById(R.id.rank_3_iv);
		rankIv2 = (ImageView) mRootView.findViewById(R.id.rank_2_iv);
		rankIv1 = (ImageView) mRootView.findViewById(R.id.rank_1_iv);

		titleTv = (TextView) mRootView.findViewById(R.id.video_title_tv);
		detialTv = (TextView) mRootView.findViewById(R.id.video_detail_tv);
		postTv = (TextView) mRootView.findViewById(R.id.video_post_tv);
		tinyiTv = (TextView) mRootView.findViewById(R.id.video_tingyi_tv);
		videoCorrectTv = (TextView) mRootView.findViewById(R.id.video_shenjiao_tv);
		videoFromTv = (TextView) mRootView.findViewById(R.id.video_from_tv);
		postTv1 = (TextView) mRootView.findViewById(R.id.video_post_tv1);
		tinyiTv1 = (TextView) mRootView.findViewById(R.id.video_tingyi_tv1);
		videoCorrectTv1 = (TextView) mRootView.findViewById(R.id.video_shenjiao_tv1);
		videoFromTv1 = (TextView) mRootView.findViewById(R.id.video_from_tv1);

		personDoneNumberTv = (TextView) mRootView.findViewById(R.id.person_number_tv);
		morPersonDoneTv = (TextView) mRootView.findViewById(R.id.more_draw_video_done_tv);
		morPersonDoneTv.setOnClickListener(this);
		PKWithMeTv = (TextView) mRootView.findViewById(R.id.draw_video_pk_tv);
		PKWithMeTv.setOnClickListener(this);
		collectionTv = (TextView) mRootView.findViewById(R.id.bottom_collection_tv);

		shareTv = (TextView) mRootView.findViewById(R.id.bottom_share_tv);
		dubbingTv = (TextView) mRootView.findViewById(R.id.bottom_dubbing_tv);
		dubbingTv.setOnClickListener(this);

		number1Iv = (ImageView) mRootView.findViewById(R.id.number1_iv);
		number2Iv = (ImageView) mRootView.findViewById(R.id.number2_iv);
		number3Iv = (ImageView) mRootView.findViewById(R.id.number3_iv);
		number1Tv = (TextView) mRootView.findViewById(R.id.number_one_tv);
		number2Tv = (TextView) mRootView.findViewById(R.id.number_two_tv);
		number3Tv = (TextView) mRootView.findViewById(R.id.number_three_tv);

		number1Ll = (LinearLayout) mRootView.findViewById(R.id.ll_middle);
		number1Ll.setOnClickListener(this);
		number2Ll = (LinearLayout) mRootView.findViewById(R.id.ll_number2);
		number2Ll.setOnClickListener(this);
		number3Ll = (LinearLayout) mRootView.findViewById(R.id.ll_number3);
		number3Ll.setOnClickListener(this);

		collectLl = (LinearLayout) mRootView.findViewById(R.id.draw_video_collect_ll);
		collectLl.setOnClickListener(this);
		collectIv = (ImageView) mRootView.findViewById(R.id.draw_video_collect_iv);

		shareLl = (LinearLayout) mRootView.findViewById(R.id.bottom_share_ll);
		shareLl.setOnClickListener(this);

		// Runs last because it writes into the views looked up above.
		updataUiByData(mResultDrawVideoDetails);
	}

	@Override
	public int getLayoutID() {
		return R.layout.draw_video_resouuces_details_fragment;
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one view registered in init; the more-users branch does nothing.
		if (v.getId() == R.id.more_detail_iv) {
			//展开或关闭详情
			showOrHideVideoDetial();
		} else if (v.getId() == R.id.more_draw_video_done_tv) {
			//更多用户

		} else if (v.getId() == R.id.draw_video_collect_ll) {
			//收藏
			if (collection_type == 1){
				// The state flips before the request so the callbacks see the new value; failure
				// and a null success flip it back.
				collection_type =0;
			}else {
				collection_type = 1;
			}
			try {
				// A msg id that is not a decimal integer throws NumberFormatException here, the
				// catch below prints it, and no request is sent.
				msgId = Integer.valueOf(mResultDrawVideoDetails.getData().getMsg_id());
				API.handleDrawVideoCollection("2", msgId, new CallBack<ResultBase>() {
					@Override
					public void prepare(String url, AjaxParams params) {
						Log.v(TAG,"handleDubCollection prepare");
					}

					@Override
					public void success(ResultBase t) {
						// A null result takes the flip back, so the icon and text keep their old state.
						if (t == null) {
							Log.v(TAG,"handleDubCollection success");
							collection_type = collection_type == 1 ? 0 : 1;
						} else {
							// With a result, the flipped value is written through to the icon and
							// label, and the toast reports which way it went.
							refreshCollectionStatus(collection_type);
							if (collection_type ==1){
								Utilities.showShortToast(mActivity,"操作成功");
							}else {
								Utilities.showShortToast(mActivity,"已取消收藏");
							}
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.v(TAG,"updateMediaShowDubZan failure reason: + " +e.getErrorMessage() );
						// Undoes the flip made before the request, so the field again matches the
						// icon, which was never changed.
						collection_type = collection_type == 1 ? 0 : 1;
					}

					@Override
					public void end() {
						Log.v(TAG,"updateMediaShowDubZan end");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.bottom_dubbing_tv) {
			//去配音
			if (mResultDrawVideoDetails !=null){
				// Runs only when details exist; goToRecordingActivity takes the msg id from the
				// host activity, not from the details object.
				goToRecordingActivity(mResultDrawVideoDetails);
			}
		} else if (v.getId() == R.id.draw_video_pk_tv) {
			//pk
			if (mResultDrawVideoDetails !=null){
				// The PK button opens the same recording screen as the dubbing button, with the
				// same extras.
				goToRecordingActivity(mResultDrawVideoDetails);
			}
		} else if (v.getId() == R.id.bottom_share_ll) {
			//分享
			if (mResultDrawVideoDetails !=null){
				shareResource(mResultDrawVideoDetails);
			}
		} else if (v.getId() == R.id.ll_middle) {
			//配音王者
			if (mResultDrawVideoDetails !=null){
				// Positions 0, 1 and 2 pick hot list entries; updataUiByData makes each row
				// visible only when the list holds that entry.
				getDataToUserVideoDetailActivity(mResultDrawVideoDetails,0);
			}
		} else if (v.getId() == R.id.ll_number2) {
			if (mResultDrawVideoDetails !=null){
				getDataToUserVideoDetailActivity(mResultDrawVideoDetails,1);
			}
		} else if (v.getId() == R.id.ll_number3) {
			if (mResultDrawVideoDetails !=null){
				getDataToUserVideoDetailActivity(mResultDrawVideoDetails,2);
			}
		}
	}

	private void getDataToUserVideoDetailActivity(ResultDrawVideoDetails resultDrawVideoDetails,int position){
		Intent intent = new Intent(mActivity, DrawVideoUserDetailActivity.class);
		intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
		// get(position) throws IndexOutOfBoundsException if the hot list holds fewer than position
		// + 1 entries.
		intent.putExtra("draw_video_dubbing_id",resultDrawVideoDetails.getData().getHot_list().get(position).getDubbing_id());
		mActivity.startActivity(intent);
	}

	private void updataUiByData(ResultDrawVideoDetails resultDrawVideoDetails){
		if (resultDrawVideoDetails !=null){
			// The level string must parse as a decimal integer; Integer.valueOf throws
			// NumberFormatException otherwise, and nothing here catches it.
			level = Integer.valueOf(resultDrawVideoDetails.getData().getLevel());
			setRankStart(level);

			titleTv.setText(resultDrawVideoDetails.getData().getTitle());
			detialTv.setText(resultDrawVideoDetails.getData().getContent());
			personDoneNumberTv.setText("共有"+resultDrawVideoDetails.getData().getFinish_count()+"人完成配音");

			// Each of the three info rows falls back to the same placeholder text when
			// Util.isNullOrNil reports its value as null or empty.
			if (!Util.isNullOrNil(resultDrawVideoDetails.getData().getUploader())){
				postTv.setText(resultDrawVideoDetails.getData().getUploader());
			}else {
				postTv.setText("暂无");
			}

			if (!Util.isNullOrNil(resultDrawVideoDetails.getData().getEditors())){
				tinyiTv.setText(resultDrawVideoDetails.getData().getEditors());
			}else {
				tinyiTv.setText("暂无");
			}

			if (!Util.isNullOrNil(resultDrawVideoDetails.getData().getCopyright())){
				videoCorrectTv.setText(resultDrawVideoDetails.getData().getCopyright());
			}else {
				videoCorrectTv.setText("暂无");
			}

			// The top rows are filled by list size: with 2 entries, rows one and two are shown and
			// row three and the PK area are left as they were. The PK area needs at least 4
			// entries.
			if (hotLists !=null && hotLists.size() >0){
				number1Ll.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(hotLists.get(0).getAvatar(),number1Iv, Utilities.getAvatarOptions(true));
				number1Tv.setText(hotLists.get(0).getName());

				if (hotLists.size() >=2){
					number2Ll.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(hotLists.get(1).getAvatar(),number2Iv,Utilities.getAvatarOptions(true));
					number2Tv.setText(hotLists.get(1).getName());
				}

				if (hotLists.size() >=3){
					number3Ll.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(hotLists.get(2).getAvatar(),number3Iv,Utilities.getAvatarOptions(true));
					number3Tv.setText(hotLists.get(2).getName());
				}

				if (hotLists.size() >=4){
					pkWithMeRl.setVisibility(View.VISIBLE);
				}
			}

			// The server's collected flag seeds collection_type, so the first tap flips from this
			// value.
			refreshCollectionStatus(resultDrawVideoDetails.getData().getCollection_exist());
		}
	}


	//展开或关闭详情
	private void showOrHideVideoDetial(){
		// Both branches flip the flag, so successive calls alternate between showing the three
		// rows and hiding them, each with its own arrow drawable.
		if (mIsvideoDetialGone){
			postLl.setVisibility(View.VISIBLE);
			tinyiLl.setVisibility(View.VISIBLE);
			videoCorrectLl.setVisibility(View.VISIBLE);
			moreDetailsIv.setImageResource(R.drawable.ic_array_right_n_copy);
			// Equivalent to negating the flag.
			mIsvideoDetialGone = mIsvideoDetialGone? false:true;
		}else {
			postLl.setVisibility(View.GONE);
			tinyiLl.setVisibility(View.GONE);
			videoCorrectLl.setVisibility(View.GONE);
			moreDetailsIv.setImageResource(R.drawable.ic_array_right_n_copy_down);
			mIsvideoDetialGone = mIsvideoDetialGone? false:true;
		}
	}

	//启跳录制页面，去录制配音
	private void goToRecordingActivity(ResultDrawVideoDetails resultDrawVideoDetails){
		Intent intent = new Intent(mActivity,DrawVideoRecordingActivity.class);
		// This cast throws ClassCastException unless mActivity is a DrawVideoDetailActivity.
		intent.putExtra("msg_id",((DrawVideoDetailActivity)mActivity).getMsgId());
		intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
		mActivity.startActivity(intent);
	}


	//设置难度等级评分
	private void setRankStart(int level){
		// Level n fills icons from rankIv5 downward. For example, level 3 fills rankIv5, rankIv4
		// and rankIv3 and grays rankIv2 and rankIv1; levels outside 1 to 5 change no icon.
		switch (level) {
			case 1:
				rankIv5.setImageResource(R.drawable.mine_collection);
				rankIv4.setImageResource(R.drawable.draw_video_level_gray);
				rankIv3.setImageResource(R.drawable.draw_video_level_gray);
				rankIv2.setImageResource(R.drawable.draw_video_level_gray);
				rankIv1.setImageResource(R.drawable.draw_video_level_gray);
				break;
			case 2:
				rankIv5.setImageResource(R.drawable.mine_collection);
				rankIv4.setImageResource(R.drawable.mine_collection);
				rankIv3.setImageResource(R.drawable.draw_video_level_gray);
				rankIv2.setImageResource(R.drawable.draw_video_level_gray);
				rankIv1.setImageResource(R.drawable.draw_video_level_gray);
				break;
			case 3:
				rankIv5.setImageResource(R.drawable.mine_collection);
				rankIv4.setImageResource(R.drawable.mine_collection);
				rankIv3.setImageResource(R.drawable.mine_collection);
				rankIv2.setImageResource(R.drawable.draw_video_level_gray);
				rankIv1.setImageResource(R.drawable.draw_video_level_gray);
				break;
			case 4:
				rankIv5.setImageResource(R.drawable.mine_collection);
				rankIv4.setImageResource(R.drawable.mine_collection);
				rankIv3.setImageResource(R.drawable.mine_collection);
				rankIv2.setImageResource(R.drawable.mine_collection);
				rankIv1.setImageResource(R.drawable.draw_video_level_gray);
				break;
			case 5:
				rankIv5.setImageResource(R.drawable.mine_collection);
				rankIv4.setImageResource(R.drawable.mine_collection);
				rankIv3.setImageResource(R.drawable.mine_collection);
				rankIv2.setImageResource(R.drawable.mine_collection);
				rankIv1.setImageResource(R.drawable.mine_collection);
				break;
			default:
				break;
		}
	}

	private void refreshCollectionStatus(int collection_type){
		// The field is stored before the checks, so any value is kept, though only 0 and 1 change
		// the icon and label.
		this. collection_type = collection_type;
		if (collection_type ==0){
			collectIv.setImageResource(R.drawable.ic_draw_video_collect);
			collectionTv.setText("收藏");
		}else if (collection_type ==1){
			collectIv.setImageResource(R.drawable.mine_collection);
			collectionTv.setText("已收藏");
		}
	}

	private void shareResource(ResultDrawVideoDetails resultDrawVideoDetails) {
		// The share link is a fixed page address with the msg id appended as its id query
		// parameter.
		final String mShareUrl = "http://shop.example/mobile/dubbing_show.php?id=" + resultDrawVideoDetails.getData().getMsg_id();
		Intent intent = new Intent(mActivity, AlertShareActivity.class);
		intent.putExtra("ShareContent",Util.nullAsNil(resultDrawVideoDetails.getData().getContent()));
		intent.putExtra("ShareTitle","分享一个视频配音："+Util.nullAsNil(resultDrawVideoDetails.getData().getTitle()));
		intent.putExtra("ShareUrl",mShareUrl);
		intent.putExtra("ShareImg", Util.nullAsNil(resultDrawVideoDetails.getData().getCover()));
		mActivity.startActivity(intent);
	}

	/**
	 * Returns a fragment with no arguments; init reads getArguments, so the caller must attach a
	 * Bundle holding the details object before the fragment is shown.
	 */
	public static DrawVideoResourceDetailsFragment newInstance(){
		DrawVideoResourceDetailsFragment fragment = new DrawVideoResourceDetailsFragment();
		return fragment;
	}

}
