package com.brilemex.child.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultVideoDislikeInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

@SuppressWarnings("deprecation")
public class MediaPlayerActivity extends NewBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	
	private DisplayMetrics dm;
	ImageView mAdvIv;
	
	ResultSchoolMediaInfo.Data mediaData;
	
	private GridLayout mGiftGL;
	
	public static Context mContext;
	
	/**
	 * 音效
	 */
	AudioManager audioManager;
	
	int mIndex;
	
	private ViewGroup mContainer;
	private ViewGroup mOtherContainerVg;
	private SurfaceView mSurface;
	private ImageView mThumbIv;
	
	private boolean mIsFromLearnResource;
	private boolean mIsFromMineCollection;
	private boolean mIsFromPlayHistory;
	private boolean mIsFromMediaShow = false;
	private int mParentTypeId;
	
	private View.OnClickListener mShowListener;
	
	//视频是否最禁用
	private boolean currentVideoIsForbidPlay = false;
	//视频禁用按钮
	private ImageButton forBidPlayIbt;
	
	/**
	 * Fetches the play restriction for this media id on a worker thread. It then decides whether
	 * to block playback or to load the media data.
	 */
	private void getDisLikeData(final ResultSchoolMediaInfo.Data rData) {
		if (null == rData) {
			return;
		}
		
		final int msgId = rData.getMedia_id();
		
		MyHandlerThread.postToWorker(new Runnable() {
			
			@Override
			public void run() {
				API.getVideoPlayDislikeData(msgId, new CallBack<ResultVideoDislikeInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultVideoDislikeInfo t) {
						
						Log.i("mdzz", "getDisLikeData success");
						// When the value is 1 the video is marked as forbidden and no media info
						// is loaded. Every other value loads it, through the normal or the media
						// show path.
						if (1 == t.getData().getIs_dislike()) {
							forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_1);
							currentVideoIsForbidPlay = true;

							Utilities.showShortToast(MediaPlayerActivity.this, "当前视频设置为禁止观看");
							
						} else {
							
							forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_2);

							if (false == mIsFromMediaShow) {
								
								mediaData.setIs_from_media_show(0);
								getMediaDataInfo(0, true);
							} else {
								// The listener must be assigned before getGiftData runs. Gift rows
								// only get a click handler if mShowListener is already set when
								// they are built.
								mShowListener = new View.OnClickListener() {
									
									@SuppressWarnings("unchecked")
									@Override
									public void onClick(View v) {
										List<ResultGiftInfo.Gift.GiftInfo> list = (List<ResultGiftInfo.Gift.GiftInfo>) v.getTag();
										// An empty list must return here, because the
										// trailing-separator trim below needs at least one name.
										if (null == list || list.size() == 0) {
											return;
										}
										
										String tips = "";
										// Unlike the row text, the dialog lists every giver, not
										// just the first five.
										for (int i = 0;i < list.size();i++) {
											ResultGiftInfo.Gift.GiftInfo info = list.get(i);
											if (null != info) {
												String tmp = Util.isNullOrNil(info.getNick_name()) ? Util.nullAsNil(info.getUser_name()) : info.getNick_name();
												tips += tmp;
												tips += ", ";
											}
										}
										
										tips = tips.substring(0, tips.length() - 2);
										CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
										builder.setMessage(tips);
										builder.setTitle("");
										builder.setPositiveButton(R.string.confirm,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										
										CustomDialog dialog = builder.create();
										dialog.setCancelable(true);
										dialog.show();
									}
								};

								mediaData.setIs_from_media_show(1);
								getMediaInfoFromMediaShow(0, false);
								getGiftData(false);
							}
							
						}

					}

					@Override
					public void failure(int retCode, AppException error) {
						Log.i("mdzz", "getDisLikeData failure :" + error.getErrorMessage());
					}

					@Override
					public void end() {
					}
				});
			}
		});
	}

	@SuppressLint("NewApi")
	void showThumbnail(String imgUrl) {
		
		if (!Util.isNullOrNil(imgUrl)) {
			
			// Audio shows a round 100dp cover on a dim background. Video instead uses a blurred
			// copy of the cover as the background.
			if (mediaData.isAudio()) {
				
				ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
						Utilities.getCircleOptions(Util.dip2px(mContext, 100)));
				mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
				mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
				
			} else {
				
				ImageLoader.getInstance().loadImage(imgUrl, Utilities.getOptions(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (null != mThumbIv) {
							mThumbIv.setImageBitmap(loadedImage);
						}
						
						if (null != mContainer) {
							long startTs = System.currentTimeMillis();
							// setBackground exists from API 16; older versions fall back to
							// setBackgroundDrawable.
							if (Build.VERSION.SDK_INT >= 16) {
								// Each container gets its own blurred bitmap with radius 32, so
								// the two views do not share one drawable.
								mContainer.setBackground(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
								mOtherContainerVg.setBackground(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
							} else {
								mContainer.setBackgroundDrawable(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
								mOtherContainerVg.setBackgroundDrawable(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
							}
							long endTs = System.currentTimeMillis();
							Log.i("childedu.MediaPlayerActivity", "blur cost = %s", (endTs - startTs));
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}
	
	/***
	 * 根据本地收藏列表缓存设置是否收藏，音视频秀入口除外
	 * @param isAudio 是否是音频
	 */
	private void setFavoriteValue(boolean isAudio) {
		// The media show entry is skipped. Its favorite state is left as it came.
		if (!mIsFromMediaShow) {
			
			int msgId = mediaData.getMedia_id();
			
			// Audio and video favorites are cached under separate keys.
			final String CACHE_KEY = isAudio ? "cache_audio_collection_list" : "cache_video_collection_list";
			ResultMediaCollectionList localData = null;
			try {
				localData = (ResultMediaCollectionList) ApplicationHolder
						.getInstance().getACache()
						.getAsObject(CACHE_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If the cache is missing or unreadable, is_favorite keeps its current value. Only a
			// readable list can set it to 1 or 0.
			if (localData != null && localData.getData() != null) {
				boolean hasCollection = false;
				for (int i = 0;i < localData.getData().size();i++) {
					if (msgId == localData.getData().get(i).getMedia_id()) {
						mediaData.setIs_favorite(1);
						hasCollection = true;
						break;
					}
				}
				
				if (!hasCollection) {
					mediaData.setIs_favorite(0);
				}
			}
		}
	}
	
	private void reportStatisticsData() {
		int functionId = mediaData.isAudio() ? 10008 : 10009;
		// The checks run in order: entry flags first, then the parent type. An unmatched parent
		// type reports 0.
		int opType = 0;
		if (mIsFromLearnResource) {//学习资源
			opType = 5;
		} else if (mIsFromPlayHistory) {//播放历史
			opType = 9;
		} else if (mIsFromMineCollection) {//我的收藏
			opType = 10;
		} else if (mIsFromMediaShow) {//音视频秀入口
			opType = mediaData.isAudio() ? 7 : 6;
		} else if (mParentTypeId == 1) {
			opType = 3;
		} else if (mParentTypeId == 7) {
			opType = 1;
		} else if (mParentTypeId == 19) {
			opType = 2;
		} else if (mParentTypeId == 13) {
			opType = 4;
		}
		
		//日志采集
		reportOperate(functionId, opType, 0, mediaData.getMedia_id());
	}
	
	@SuppressWarnings("unchecked")
	public void getGiftData(boolean ignoreCacheData) {
		ResultGiftInfo localData = null;
		try {
			localData = (ResultGiftInfo) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_key_media_show_gift_info_" + mediaData.getMedia_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A cache hit draws the cached gifts immediately, but the network request still follows,
		// so the view is refreshed with fresh data either way.
		if (!ignoreCacheData && localData != null && localData.getData() != null) {
			Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
			updateUIByData(localData);
		}
		
		Log.i("childedu.MediaPlayerActivity", "getGiftData from net");
		showCancelableLoadingProgress();
		
		MyHandlerThread.postToWorkerDelayed(new Runnable() {
			@Override
			public void run() {
				int utype = Utilities.getUtypeInSchool(mContext);
				API.getGiftInfoInMediaShow(utype, mediaData.getMedia_id(), 0, new CallBack<ResultGiftInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultGiftInfo t) {
						if (null != t && null != t.getData()) {
							// Cached per media id with a lifetime of 180, so reopening the same
							// item soon after can draw from the cache first.
							ApplicationHolder.getInstance().getACache().put("cache_key_media_show_gift_info_" + mediaData.getMedia_id(), t, 180);
							updateUIByData(t);
						} else {
							Log.i("childedu.MediaPlayerActivity", "getGiftInfoInMediaShow success, but data null");
							Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
						}
					}

					@Override
					public void failure(int retCode, AppException error) {
						Log.v("childedu.MediaPlayerActivity", "getGiftInfoInMediaShow failure");
						showFailureDialog();
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
		}, 100);
	}
	
	private void updateUIByData(ResultGiftInfo info) {
		if (info == null || info.getData() == null) {
			return;
		}
		
		// Cleared first, so drawing from the cache and then from the network does not duplicate
		// rows.
		mGiftGL.removeAllViews();
		
		ResultGiftInfo.Gift data = info.getData();
		// Rows are added in gift code order 1 to 8, and only for codes that have givers.
		if (data.getGift_code1() != null && data.getGift_code1().size() != 0) {
			updataGiftUIForEach(1, data.getGift_code1());
		}
		
		if (data.getGift_code2() != null && data.getGift_code2().size() != 0) {
			updataGiftUIForEach(2, data.getGift_code2());
		}
		
		if (data.getGift_code3() != null && data.getGift_code3().size() != 0) {
			updataGiftUIForEach(3, data.getGift_code3());
		}
		
		if (data.getGift_code4() != null && data.getGift_code4().size() != 0) {
			updataGiftUIForEach(4, data.getGift_code4());
		}
		
		if (data.getGift_code5() != null && data.getGift_code5().size() != 0) {
			updataGiftUIForEach(5, data.getGift_code5());
		}
		
		if (data.getGift_code6() != null && data.getGift_code6().size() != 0) {
			updataGiftUIForEach(6, data.getGift_code6());
		}
		
		if (data.getGift_code7() != null && data.getGift_code7().size() != 0) {
			updataGiftUIForEach(7, data.getGift_code7());
		}
		
		if (data.getGift_code8() != null && data.getGift_code8().size() != 0) {
			updataGiftUIForEach(8, data.getGift_code8());
		}
	}
	
	private void updataGiftUIForEach(int code, List<ResultGiftInfo.Gift.GiftInfo> list) {
		if (code < 1 || code > 8) {
			return;
		}
		
		if (null == list) {
			return;
		}
		
		if (list.size() == 0) {
			return;
		}
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, mGiftGL, false);
		view.findViewById(R.id.item_comment_info_nickname_tv).setVisibility(View.GONE);
		view.findViewById(R.id.item_comment_info_date_tv).setVisibility(View.GONE);
		view.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.GONE);
		
		TextView contextTv = (TextView) view.findViewById(R.id.item_comment_info_content_tv);
		contextTv.setGravity(Gravity.CENTER_VERTICAL);
		String name = "";
		
		//如果礼物多于5个，只显示5个
		int giftSize = 0;
		// At most five names are shown. The full count is still reported below, for example "等7人次"
		// when there are 7 entries.
		if (list.size() > 5) {
			giftSize = 5;
		} else {
			giftSize = list.size();
		}
		
		for (int i = 0;i < giftSize;i++) {
			ResultGiftInfo.Gift.GiftInfo info = list.get(i);
			if (null != info) {
				String tmp = Util.isNullOrNil(info.getNick_name()) ? Util.nullAsNil(info.getUser_name()) : info.getNick_name();
				name += tmp;
				name += ", ";
			}
		}

		// Removes the trailing ", " left by the loop.
		if (giftSize > 0) {
			name = name.substring(0, name.length() - 2);
		}

		if (list.size() > 5) {
			name += "等" + list.size() + "人次";
		}
		
		contextTv.setText(name);
		// Preloaded with the code 1 icon, so drawable is never null for the valid codes 1 to 8.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
		if (1 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
		} else if (2 == code){
			drawable = getResources().getDrawable(R.drawable.ic_red_five_star_xh);
		} else if (3 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_small_red_flower_xh);
		} else if (4 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_small_diploma_xh);
		} else if (5 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_magic_wand_xh);
		} else if (6 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_energy_ball_xh);
		} else if (7 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_golden_crown_xh);
		} else if (8 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_blue_diamond_xh);
		}
		
		// Compound drawables need bounds set explicitly, or they are not drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		contextTv.setCompoundDrawables(drawable, null, null, null);
		contextTv.setCompoundDrawablePadding(Util.dip2px(mContext, 10));
		// The full, uncapped list is stored on the view so the click dialog can show every giver.
		contextTv.setTag(list);
		if (mShowListener != null) {
			contextTv.setOnClickListener(mShowListener);
		}
		
		mGiftGL.addView(view);
	}
	
	/**
	 * 调整surfaceview大小
	 */
	private void setmSurfaceSize() {
		// Resizing applies only to the media show entry. Other entries keep the layout's own
		// surface size.
		if (!mIsFromMediaShow) {
			return;
		}
		
		if (MediaApplication.getInstance(this).getPlayer() == null) {
			return;
		}
		
		MediaApplication.getInstance(this).getPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Fit the video inside the surface while keeping its aspect ratio: divide both
				// sides by the larger of the two shrink ratios. For example, 1280x720 into
				// 1080x540 gives ratios 1.185 and 1.333; dividing by 1.333 yields 960x540, which
				// fills the height and leaves side bars.
				float algoRatio = ((float) width) / ((float) mSurface.getWidth());
				float algoRatioHeightWeight = ((float) height) / ((float) mSurface.getHeight());
				if (algoRatio < algoRatioHeightWeight) {
					algoRatio = algoRatioHeightWeight;
				}
				
				int scaleWidth = (int) Math.ceil(((float) width) / algoRatio);
				int scaleHeight = (int) Math.ceil(((float) height) / algoRatio);
				
				RelativeLayout mHeadVideoLl = (RelativeLayout) findViewById(R.id.media_player_header_rl);
				LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) mHeadVideoLl.getLayoutParams();
				RelativeLayout.LayoutParams sParam = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
				// Fixes the header at 260dp, rounded to the nearest pixel. At density 3.0 this is
				// 780px. The surface is then centred inside it.
				llParam.height = (int) (260 * dm.density + 0.5);
				
				llParam.gravity = Gravity.CENTER;
				
				sParam.height = scaleHeight;
				sParam.width = scaleWidth;
				
				mHeadVideoLl.setLayoutParams(llParam);
				mSurface.setLayoutParams(sParam);
			}
		});
	}
}
