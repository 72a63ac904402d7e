/*
 * Binds class notice items to list rows and handles every tap inside a row: deletion, read
 * confirmation, the unread-names popup, the image viewer, link opening, the homework screens and
 * voice playback. Voice playback shares one MediaPlayer for the recording and one for looping
 * background music. A worker thread prepares the recording asynchronously. The prepared callback
 * then starts playback, a one-second timer that updates the playing row's time label, and the
 * background music. The completion callback restores the icon. The host must call setUnreadHandler
 * before read confirmation is used, and releasePlayerAndTimer when the list is done, after which
 * playback is skipped.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClassNotice.ClassNoticeData;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UnreadHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeAdapter extends OneDataSourceAdapter<ClassNoticeData> implements View.OnClickListener {
	
	private static final String TAG = "childedu.ClassNoticeAdapter";
	private Context mContext;
	/**
	 * Message type fixed at construction. getView and the click paths branch on the values 1, 3, 5
	 * and 10, and it picks the report op in playRemoteVoiceInWorker.
	 */
	private int mMsgType;
	/**
	 * User type fixed at construction. Value 1 gets the confirm-read controls; any other value
	 * gets the unread count, the names popup and the delete button.
	 */
	private int mUtype;
	
	/**
	 * Icon and time label of the row currently playing, read from the tags of the tapped record
	 * layout. The timer, the completion listener and the reset methods all write to these views.
	 */
	private ImageView mRecordIv;
	private TextView mRecordTimeTv;
	/**
	 * List position of the item whose voice is playing, or -1 when none. Together with
	 * mRecordType, it decides whether a tap stops playback or starts it.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Matches the tag_type that getView stores on each record layout: 1 for the main voice, 2 for
	 * the other one.
	 */
	private int mRecordType = 0;  //1 简单录音 2 背景音乐录音
	/**
	 * Background track for the next prepared voice: 0 means none; values 1 to 8 map to raw
	 * resources in getBgMusicResId.
	 */
	private int mBgMusicType;
	private AnimationDrawable mAnimationDrawable;
	private MediaPlayer mMediaPlayer;
	private MediaPlayer mBgMusicPlayer;
	private Timer mPlayVoiceTimer;
	/**
	 * Length of the current recording in whole seconds, and the seconds counted so far by the
	 * timer.
	 */
	private int mTotalTime;
	private int mCurrentTime;
	/**
	 * When true, a user whose type is not 1 sees the delete button on every item, except for type
	 * 10 messages.
	 */
	private boolean mIsManager;
	/**
	 * Compared with getIs_latest to show or hide the latest marker.
	 */
	private static final int ENUM_IS_LATESET = 1;
	private static final int ENUM_IS_NOT_LATEST = 0;
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private OnClickListener mImageViewClickListener;
	private OnClickListener mUnreadClickListener;
	private OnClickListener mShowUnreadInfoClickListener;
	private OnClickListener mOnDeleteListener;
	
	/**
	 * cancel() is called before most taps are handled; confirm(position) is called from
	 * showPopupWindow.
	 */
	private ClassNoticeOrTaskActivity.UnSubmitListener mUnSubmitListener;
	
	/**
	 * Supplied by the host. It receives "has_read" before the confirm request and "unread" when
	 * that request fails.
	 */
	private UnreadHandler mUnreadHandler;
	
	
	/**
	 * cacheKey is used only after a successful delete, to drop the cached list. msgType is passed
	 * to the delete and confirm API calls and tested by the image click listener.
	 */
	public ClassNoticeAdapter(Context context, int utype, final String cacheKey, final int msgType) {
		mContext = context;
		mMsgType = msgType;
		mUtype = utype;
		
		mMediaPlayer = new MediaPlayer();
		mBgMusicPlayer = new MediaPlayer();
		
		// Clears the loading flag so the next tap can start playback again. Returning false makes
		// MediaPlayer also call the completion listener, which resets the icon and the position.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isVoiceLoading = false;
				Utilities.showShortToast(mContext, "网络不良，获取录音数据失败");
				return false;
			}
		});
		
		// Runs once prepareAsync in playRemoteVoiceInWorker finishes. The timer fires at 0 ms and
		// then every 1000 ms. The check runs on the timer thread, and the increment is posted to
		// the main thread. Example with mTotalTime 3: the ticks at 0, 1 and 2 seconds raise the
		// count to 1, 2 and 3. The tick at 3 seconds sees 3 > 2 and cancels the timer.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
				isVoiceLoading = false;
				mCurrentTime = 0;
				// The local reference lets the task cancel its own timer even after
				// mPlayVoiceTimer has been cleared or replaced.
				final Timer timer = new Timer();
				mPlayVoiceTimer = timer;
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if (mCurrentTime <= mTotalTime - 1) {
							MyHandlerThread.postToMainThread(new Runnable() {
								@Override
								public void run() {
									mCurrentTime ++;
									mRecordTimeTv.setText(StrTime.gettim(mCurrentTime*1000));
								}
							});
						} else {
							timer.cancel();
						}
					}
				}, 0, 1000);
				
				// Background music starts only after the voice has started. With type 0, this only
				// stops any track that is still playing.
				playLocalBgMusic(mBgMusicType);
			}
		});
		// Setting -1 means a later tap on the same item starts playback instead of stopping it.
		// The timer is not cancelled here; it cancels itself once the count reaches mTotalTime.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentPosition = -1;
				if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				if (mRecordIv != null) {
					if (mRecordType == 1) {
						mRecordIv.setImageResource(R.drawable.ic_record_icon);
					} else {
						mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
					}
				}
				if (mBgMusicPlayer.isPlaying()) {
					mBgMusicPlayer.stop();
				}
			}
		});
		
		// The tag is the row position that getView sets on deleteTv. The item is read at tap time,
		// and only the Delete button of the confirmation dialog sends the request.
		mOnDeleteListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mUnSubmitListener != null) {
					mUnSubmitListener.cancel();
				}
				
				final int position = (Integer)v.getTag();
				final ClassNoticeData data = getDataSource().get(position);
				
				if (data != null) {
					
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							try {
								// Both players are stopped right after the request is sent,
								// without waiting for the server's answer.
								API.deleteClassMsg(Utilities.getUtypeInSchool(mContext), data.getMsg_id(), msgType, new CallBack<ResultBase>() {
									@Override
									public void prepare(String url, AjaxParams params) {
										// The loading indicator shown here is dismissed in end(),
										// after either success or failure.
										showCancelableLoadingProgress(mContext, mContext.getString(R.string.delete));
									}

									@Override
									public void success(ResultBase t) {
										Log.i(TAG, "delete message success");

										// The message captured when the dialog opened is removed.
										// Clearing cacheKey keeps the list from being rebuilt from
										// the cached copy that still holds the deleted message.
										getDataSource().remove(data);
										notifyDataSetChanged();

										if (!Util.isNullOrNil(cacheKey)) {
											ApplicationHolder.getInstance().getACache().remove(cacheKey);
										}
							
										Utilities.showShortToast(mContext, mContext.getString(R.string.delete_success));
									}

									@Override
									public void failure(int retCode, AppException e) {
										Log.i(TAG, "delete message failure, %s", e.getErrorMessage());
										Utilities.showShortToast(mContext, mContext.getString(R.string.delete_failure));
									}

									@Override
									public void end() {
										dismissLoadingProgress(mContext);
									}
								});

								if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
									mMediaPlayer.stop();
								}
								if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
									mBgMusicPlayer.stop();
								}

							} catch (Exception e) {
								Log.e(TAG, "ex in deleteClassNotice, %s", e.getMessage());
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					CustomDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		};
		
		// The view is disabled until end() runs, so repeated taps cannot send duplicate
		// confirmations. The handler is updated to "has_read" before the request and rolled back
		// to "unread" on failure, so success needs no further work.
		mUnreadClickListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final int position = (Integer)v.getTag();
				ClassNoticeData data = getDataSource().get(position);
				final int msgId = data.getMsg_id();
				v.setEnabled(false);
				
				mUnreadHandler.onClick(position, "has_read");
				
				API.confirmClassMsg(Utilities.getUtypeInSchool(mContext), msgId, msgType, new CallBack<ResultBase>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress(mContext, "");
					}

					@Override
					public void success(ResultBase t) {
					}

					@Override
					public void failure(int retCode, AppException e) {
						Utilities.showShortToast(mContext, mContext.getString(R.string.confirm_notice_fail) + ": " + e.getErrorMessage());
						mUnreadHandler.onClick(position, "unread");
					}

					@Override
					public void end() {
						v.setEnabled(true);
						dismissLoadingProgress(mContext);
					}
				});
			}
		};
		
		mShowUnreadInfoClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		};
		
		// The tag holds the item, and tag_position holds the index of the tapped image (0 to 2).
		// Without a jump URL, every '|'-separated URL becomes an {attachment, summary} object. The
		// viewer then opens on the tapped index. With a jump URL, only message type 3 opens a web
		// view; other types do nothing.
		mImageViewClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mUnSubmitListener != null) {
					mUnSubmitListener.cancel();
				}
				
				ClassNoticeData data = (ClassNoticeData) v.getTag();
				final int imagePosition = (Integer)v.getTag(R.id.tag_position); 
				
				if (Util.isNullOrNil(data.getJump_url())) {
					String image_url = data.getImage_url();
					// The bar is escaped because split takes a regular expression, where a bare |
					// means alternation.
					final String[] imageUrls = image_url.split("\\|");
					
					if (imageUrls != null && imageUrls.length != 0) {
						JSONArray imageArr = new JSONArray();
						for (int i = 0; i < imageUrls.length; i ++) {
							JSONObject obj = new JSONObject();
							try {
								obj.put("attachment", imageUrls[i]);
								obj.put("summary", "");
								imageArr.put(obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Intent i = new Intent(mContext, PicViewPagerActivity.class);
						i.putExtra("pic_urls", imageArr.toString());
						i.putExtra("position", imagePosition);
						mContext.startActivity(i);
					}
				} else {
					if (msgType == 3) {
						UIUtil.openWebView(mContext, "", data.getJump_url());
					}
				}
			}
		};
	}
	
	public void setmUnSubmitListener(ClassNoticeOrTaskActivity.UnSubmitListener mUnSubmitListener) {
		this.mUnSubmitListener = mUnSubmitListener;
	}
	
	public UnreadHandler getUnreadHandler() {
		return mUnreadHandler;
	}

	public void setUnreadHandler(UnreadHandler unreadHandler) {
		this.mUnreadHandler = unreadHandler;
	}
	
	public void setmIsManager(boolean mIsManager) {
		this.mIsManager = mIsManager;
	}
	
	/**
	 * The tag is the row position. When the item still has unread users and needs homework, this
	 * hands the position to mUnSubmitListener.confirm instead of showing a popup, so that listener
	 * must already be set. Otherwise it shows a popup under the tapped view.
	 */
	private void showPopupWindow(View view) {
		int position = (Integer) view.getTag();
		ClassNoticeData data = getDataSource().get(position);
		if (data != null) {
			if (data.getUnread_count() != 0 && data.isNeedSubimtHomework()) {
				mUnSubmitListener.confirm(position);
			} else {
				View contentView = LayoutInflater.from(mContext).inflate(R.layout.pupopwindow, null);
				TextView tv = (TextView) contentView.findViewById(R.id.pupopwindow_tv);
				String nameArr = "";
				
				// With no unread users, one of two fixed messages is chosen by whether homework is
				// needed. With unread users, only the no-homework case reaches the name list,
				// because the other case returned to confirm above.
				if (data.getUnread_count() == 0) {
					if (data.isNeedSubimtHomework()) {
						nameArr = "所有家长的作业都已上交";
					} else {
						nameArr = "全部家长都已确认";
					}
				} else {
					if (!data.isNeedSubimtHomework()) {
						// Nicknames are preferred over raw user ids. The list is split on commas,
						// each entry is trimmed, and the entries are joined with ", ". Example:
						// "tom , amy" gives "tom, amy, ", and the last two characters are then cut
						// to leave "tom, amy".
						if (!Util.isNullOrNil(data.getUnread_user_nick())) {
							nameArr = data.getUnread_user_nick();
						} else {
							nameArr = Util.nullAsNil(data.getUnread_user());
						}

						String replaceArr = "";
						String[] array = nameArr.split(",");

						if (array != null && array.length != 0) {
							for (int i = 0; i < array.length; i ++) {
								String childStr = array[i];
								if (!Util.isNullOrNil(childStr)) {
									replaceArr = replaceArr + childStr.trim() + ", ";
								}
							}
							
							// 去掉末尾的分隔符
							if (replaceArr.length() >= 2) {
								replaceArr = replaceArr.substring(0, replaceArr.length() - 2);
							}
						}

						nameArr = replaceArr;
					}
				}
				tv.setText(nameArr);

				// The last argument makes the popup focusable. The background drawable lets a
				// touch outside the popup dismiss it.
				PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(view);
			}
		}
	}
	
	@Override
	public void addData(List<ClassNoticeData> data) {
		super.addData(data);
	}
	
	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when items are removed.
		return position;
	}

	/**
	 * Rows are recycled through ViewHolder, so each branch sets visibility, text and listeners in
	 * both directions. Otherwise a reused row would keep the previous item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_notice_1, null);
			viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_class_notice_avatar);
			viewHolder.senderNameTv = (TextView) convertView.findViewById(R.id.item_class_notice_sender_name);
			viewHolder.classNameTv = (TextView) convertView.findViewById(R.id.item_class_notice_class_name);
			viewHolder.sendTimeTv = (TextView) convertView.findViewById(R.id.item_class_notice_sender_time);
			viewHolder.latestIv = (ImageView) convertView.findViewById(R.id.item_class_notice_latest_iv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_class_notice_content);
			viewHolder.readTv = (TextView) convertView.findViewById(R.id.item_class_notice_read_tv);
			
			viewHolder.imageLl = (LinearLayout) convertView.findViewById(R.id.item_class_notice_image_ll);
			viewHolder.imageViews = new ArrayList<ImageView>();
			viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.item_class_notice_image_1));
			viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.item_class_notice_image_2));
			viewHolder.imageViews.add((ImageView) convertView.findViewById(R.id.item_class_notice_image_3));
			
			viewHolder.unreadSumTv = (TextView) convertView.findViewById(R.id.item_class_notice_unread_sum_tv);
			viewHolder.deleteTv = (TextView) convertView.findViewById(R.id.item_class_notice_delete_tv);
			viewHolder.readLl = (RelativeLayout) convertView.findViewById(R.id.item_class_notice_read_ll);
			
			viewHolder.linkLl = (LinearLayout) convertView.findViewById(R.id.item_class_notice_link_ll);
			viewHolder.linkIv = (ImageView) convertView.findViewById(R.id.item_class_notice_link_iv);
			viewHolder.linkTv = (TextView) convertView.findViewById(R.id.item_class_notice_link_tv);
			viewHolder.linkTipTv = (TextView) convertView.findViewById(R.id.item_class_notice_link_tip_tv);
			
			viewHolder.submitHomeworkTv = (TextView) convertView.findViewById(R.id.item_class_notice_submit_homework_tv);
			viewHolder.queryHomeworkTv = (TextView) convertView.findViewById(R.id.item_class_notice_query_homework_tv);
			viewHolder.unfinishedTv = (TextView) convertView.findViewById(R.id.item_class_notice_unfinished_tv);
			viewHolder.submitHomeworkBtn = (Button) convertView.findViewById(R.id.item_class_notice_submit_homework_btn);
			
			viewHolder.soundRl = (RelativeLayout) convertView.findViewById(R.id.item_class_notice_sound_rl);
			viewHolder.canRecordLl = (LinearLayout) convertView.findViewById(R.id.item_class_notice_can_record_ll);
			viewHolder.recordIconIv = (ImageView) convertView.findViewById(R.id.item_record_icon_iv);
			viewHolder.soundTimeTv = (TextView) convertView.findViewById(R.id.item_class_notice_sound_time_tv);
			viewHolder.recordTimeTipTv = (TextView) convertView.findViewById(R.id.item_record_time_tip_tv);
			
			viewHolder.otherSoundRl = (RelativeLayout) convertView.findViewById(R.id.item_class_notice_other_sound_rl);
			viewHolder.otherCanRecordLl = (LinearLayout) convertView.findViewById(R.id.item_class_notice_other_can_record_ll);
			viewHolder.otherRecordIconIv = (ImageView) convertView.findViewById(R.id.item_other_record_icon_iv);
			viewHolder.otherSoundTimeTv = (TextView) convertView.findViewById(R.id.item_class_notice_other_sound_time_tv);
			
			viewHolder.homeworkFinishedLl = (LinearLayout) convertView.findViewById(R.id.item_homework_finished_ll);
			viewHolder.finishedSymbolBtn = (TextView) convertView.findViewById(R.id.item_homework_finished_symbol_btn);
			viewHolder.finishedContentTv = (TextView) convertView.findViewById(R.id.item_homework_finished_content_tv);
			viewHolder.finishedImageSoundLl = (LinearLayout) convertView.findViewById(R.id.item_homework_finished_image_sound_ll);
			viewHolder.finishedImageIv = (ImageView) convertView.findViewById(R.id.item_homework_finished_image_iv);
			viewHolder.finishedSoundIv = (ImageView) convertView.findViewById(R.id.item_homework_finished_sound_iv);
			viewHolder.finishedTimeTv = (TextView) convertView.findViewById(R.id.item_homework_finished_time_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ClassNoticeData data = getDataSource().get(position);
		
		if (data != null) {
			ImageLoader.getInstance().displayImage(Util.nullAsNil(data.getAvatar()), viewHolder.avatarIv, Utilities.getAvatarOptions(true));
			// The nickname is preferred. A sender name longer than 7 characters is cut to its
			// first 7 plus "***", so a 10-character name shows 7 characters and the asterisks.
			if (!Util.isNullOrNil(data.getNick_name())) {
				viewHolder.senderNameTv.setText(Util.nullAsNil(data.getNick_name()));
			} else {
				String name = data.getSender_name();
				if (!Util.isNullOrNil(name)) {
					if (name.length() > 7) {
						name = name.substring(0, 7) + "***";
					}
					viewHolder.senderNameTv.setText(name);
				}
			}
			
			viewHolder.classNameTv.setText(Util.nullAsNil(data.getClass_name()));
			viewHolder.sendTimeTv.setText(Utilities.showDateInfo(data.getSend_time()));
			
			if (data.getIs_latest() == ENUM_IS_LATESET) {
				viewHolder.latestIv.setVisibility(View.VISIBLE);
				if (mMsgType == 3) {
					
				}
			} else {
				viewHolder.latestIv.setVisibility(View.GONE);
				if (mMsgType == 3) {

				}
			}
			
			if (!Util.isNullOrNil(data.getContent())) {
				// The content is rendered as HTML first, and then emoji codes in the same text are
				// replaced on the view.
				viewHolder.contentTv.setText(Html.fromHtml(data.getContent()), null);
				MsgFaceUtils.handlerEmojiText(viewHolder.contentTv, data.getContent(), MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)), 0, 0);
				viewHolder.contentTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contentTv.setVisibility(View.GONE);
			}
			
			// Kept outside the image branch so that a type 3 link card can reuse the first URL as
			// its thumbnail.
			String[] imageUrls = null;
			
			String image_url = data.getImage_url();
			if (!Util.isNullOrNil(image_url)) {
				viewHolder.imageLl.setVisibility(View.VISIBLE);
				imageUrls = image_url.split("\\|");
				
				// At most three image views exist. Five URLs fill all three; two URLs fill the
				// first two, and the loop below hides the third.
				int maxSize = 0;
				if (imageUrls.length > 3) {
					maxSize = 3;
				} else {
					maxSize = imageUrls.length;
				}
				
				int i = 0;
				for (; i < maxSize; i ++) {
					viewHolder.imageViews.get(i).setVisibility(View.VISIBLE);
					if (!Util.isNullOrNil(imageUrls[i])) {
						ImageLoader.getInstance().displayImage(imageUrls[i], viewHolder.imageViews.get(i), Utilities.getOptions());
					} else {
						viewHolder.imageViews.get(i).setImageDrawable(null);
					}
				}
				
				for (i = maxSize; i < 3; i ++) {
					viewHolder.imageViews.get(i).setVisibility(View.GONE);
				}
				
			} else {
				for (int i = 0; i < 3; i ++) {
					viewHolder.imageViews.get(i).setVisibility(View.GONE);
				}
				
				// The image area stays visible when there is a jump URL, even without images.
				if (Util.isNullOrNil(data.getJump_url())) {
					viewHolder.imageLl.setVisibility(View.GONE);
				}
			}
			
			// For type 3, show type 2 replaces the image strip with a link card. The card uses the
			// first image or the app icon as its thumbnail, and the title gives way to
			// jump_url_desc when one is present. The content is then reset as plain text, which
			// overrides the HTML and emoji rendering above.
			if (mMsgType == 3) {
				if (data.getShow_type() == 2) {
					viewHolder.imageLl.setVisibility(View.GONE);
					viewHolder.linkLl.setVisibility(View.VISIBLE);
					if (imageUrls != null && imageUrls.length > 0) {
						ImageLoader.getInstance().displayImage(imageUrls[0], viewHolder.linkIv, Utilities.getOptions());
						viewHolder.linkIv.setVisibility(View.VISIBLE);
					} else {
						viewHolder.linkIv.setImageResource(R.drawable.app_icon_kindergarten);
						viewHolder.linkIv.setVisibility(View.VISIBLE);
					}
					
					viewHolder.linkTv.setText(Util.nullAsNil(data.getTitle()));
					
					if (!Util.isNullOrNil(data.getJump_url_desc())) {
						viewHolder.linkTv.setText(data.getJump_url_desc());
						viewHolder.linkTipTv.setVisibility(View.GONE);
					} else {
						viewHolder.linkTipTv.setVisibility(View.VISIBLE);
					}
					
					if (!Util.isNullOrNil(data.getContent())) {
						viewHolder.contentTv.setText(data.getContent(), null);
						viewHolder.contentTv.setVisibility(View.VISIBLE);
					} else {
						viewHolder.contentTv.setVisibility(View.GONE);
					}
					
					viewHolder.linkLl.setTag(data);
					viewHolder.linkLl.setOnClickListener(this);
				} else if (data.getShow_type() == 4) {
					viewHolder.imageLl.setVisibility(View.VISIBLE);
					viewHolder.linkLl.setVisibility(View.GONE);
					viewHolder.linkTv.setText("");
				}
			} else {
				if (viewHolder.linkLl != null) {
					viewHolder.linkLl.setVisibility(View.GONE);
				}
			}
			
			// Type 1 users see whether they themselves have read the item, based on their uid
			// appearing in unread_user. Other users see the unread count and the names popup, grey
			// when the count is 0 and orange otherwise.
			if (mUtype == 1) {
				if (isClassNoticeUnread(data)) {
					viewHolder.readLl.setTag(position);
					viewHolder.readLl.setOnClickListener(mUnreadClickListener);
					viewHolder.readTv.setText(R.string.confirm_notice);
					viewHolder.readTv.setTextColor(mContext.getResources().getColor(R.color.orange));
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.notice_unread);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.readTv.setCompoundDrawables(drawable, null, null, null);
				} else {
					viewHolder.readLl.setOnClickListener(null);
					viewHolder.readTv.setText(R.string.has_read);
					viewHolder.readTv.setTextColor(mContext.getResources().getColor(R.color.gray));
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.notice_read);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.readTv.setCompoundDrawables(drawable, null, null, null);
				}
				
				viewHolder.unreadSumTv.setVisibility(View.GONE);
				viewHolder.deleteTv.setVisibility(View.GONE);
			} else {
				viewHolder.readLl.setTag(position);
				viewHolder.readLl.setOnClickListener(mShowUnreadInfoClickListener);
				viewHolder.unreadSumTv.setText("" + data.getUnread_count());
				
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.notice_unread);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.readTv.setCompoundDrawables(drawable, null, null, null);
				viewHolder.readTv.setText(R.string.no_confirm);
				viewHolder.readTv.setTextColor(mContext.getResources().getColor(R.color.orange));
				viewHolder.unfinishedTv.setTextColor(mContext.getResources().getColor(R.color.orange));
				
				if (data.getUnread_count() == 0) {
					viewHolder.readTv.setTextColor(mContext.getResources().getColor(R.color.gray));
					viewHolder.unfinishedTv.setTextColor(mContext.getResources().getColor(R.color.gray));
					drawable = mContext.getResources().getDrawable(R.drawable.notice_read);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.readTv.setCompoundDrawables(drawable, null, null, null);
				}
				
				viewHolder.unreadSumTv.setVisibility(View.VISIBLE);
				viewHolder.deleteTv.setVisibility(View.VISIBLE);
			}
			
			// Delete visibility: type 10 messages show it only to user type 3. Other types hide it
			// from user type 1 and show it to managers or to the item's own sender.
			if (mMsgType == 10) {
				viewHolder.readLl.setVisibility(View.GONE);
				if (mUtype == 3) {
					viewHolder.deleteTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.deleteTv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.readLl.setVisibility(View.VISIBLE);
				
				if (mUtype == 1) {
					viewHolder.deleteTv.setVisibility(View.GONE);
				} else {
					if (mIsManager) {
						viewHolder.deleteTv.setVisibility(View.VISIBLE);
					} else {
						if (isSelfMsg(data.getSender())) {
							viewHolder.deleteTv.setVisibility(View.VISIBLE);
						} else {
							viewHolder.deleteTv.setVisibility(View.GONE);
						}
					}
				}
			}
			
			if (mMsgType == 3) {
				viewHolder.readLl.setVisibility(View.GONE);
			}
			
			viewHolder.deleteTv.setTag(position);
			viewHolder.deleteTv.setOnClickListener(mOnDeleteListener);
			
			
			// The image listener is attached only to leading image views that already hold a
			// drawable, and the loop stops at the first empty one.
			for (int i = 0; i < viewHolder.imageViews.size(); i++) {
				if (viewHolder.imageViews.get(i).getDrawable() != null) {
					viewHolder.imageViews.get(i).setTag(data);
					viewHolder.imageViews.get(i).setTag(R.id.tag_position, i);
					viewHolder.imageViews.get(i).setOnClickListener(mImageViewClickListener);
				} else {
					break;
				}
			}
			
			viewHolder.submitHomeworkBtn.setTag(data);
			viewHolder.submitHomeworkBtn.setOnClickListener(this);
			
			viewHolder.readTv.setVisibility(View.VISIBLE);
			viewHolder.homeworkFinishedLl.setVisibility(View.GONE);
			
			// 作业通知，parent
			if (mMsgType == 5 && Utilities.getUtypeInSchool(mContext) == 1 && data.isNeedSubimtHomework()) {
				viewHolder.submitHomeworkTv.setVisibility(View.VISIBLE);
				
				if (isClassNoticeUnread(data)) {
					viewHolder.readLl.setVisibility(View.GONE);
					viewHolder.submitHomeworkTv.setVisibility(View.VISIBLE);
					viewHolder.submitHomeworkBtn.setVisibility(View.VISIBLE);
				} else {
					viewHolder.readLl.setVisibility(View.VISIBLE);
					viewHolder.readTv.setText(R.string.finished_homework);
					viewHolder.submitHomeworkTv.setVisibility(View.GONE);
					viewHolder.submitHomeworkBtn.setVisibility(View.GONE);
					viewHolder.readTv.setVisibility(View.GONE);
					viewHolder.homeworkFinishedLl.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.submitHomeworkTv.setVisibility(View.GONE);
				viewHolder.submitHomeworkBtn.setVisibility(View.GONE);
			}
			
			// 作业通知，园所
			if (mMsgType == 5 && Utilities.getUtypeInSchool(mContext) != 1 && data.isNeedSubimtHomework()) {
				viewHolder.queryHomeworkTv.setVisibility(View.VISIBLE);
				viewHolder.readTv.setVisibility(View.GONE);
				viewHolder.unfinishedTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.queryHomeworkTv.setVisibility(View.GONE);
				viewHolder.readTv.setVisibility(View.VISIBLE);
				viewHolder.unfinishedTv.setVisibility(View.GONE);
			}
			
			viewHolder.queryHomeworkTv.setTag(data);
			viewHolder.queryHomeworkTv.setOnClickListener(this);
			
			// The school branch just above may have made readTv visible again, so this hides it
			// whenever the finished block is showing.
			if (viewHolder.homeworkFinishedLl.getVisibility() == View.VISIBLE) {
				viewHolder.readTv.setVisibility(View.GONE);
			}
			
			ResultHomeworkInfo.HomeworkInfo homework = data.getHomework();
			
			// The finished block shows the homework text, the first of its '|'-separated images,
			// and a sound icon when either voice link exists. Tapping the symbol, the image or the
			// sound icon opens the parent's homework list.
			if (data.getHomework() != null) {
				if (!Util.isNullOrNil(homework.getContent())) {
					viewHolder.finishedContentTv.setText(homework.getContent());
					viewHolder.finishedContentTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.finishedContentTv.setVisibility(View.GONE);
				}
				
				if (Util.isNullOrNil(homework.getImage_url()) && Util.isNullOrNil(homework.getVoice_link()) && Util.isNullOrNil(homework.getVoice_link_bg())) {
					viewHolder.finishedImageSoundLl.setVisibility(View.GONE);
				} else {
					viewHolder.finishedImageSoundLl.setVisibility(View.VISIBLE);
					
					if (!Util.isNullOrNil(homework.getImage_url())) {
						String homeworkImageUrl = homework.getImage_url();
						String[] images = homeworkImageUrl.split("\\|");

						if (images != null && images.length != 0) {
							ImageLoader.getInstance().displayImage(images[0], viewHolder.finishedImageIv, Utilities.getOptions());
							viewHolder.finishedImageIv.setVisibility(View.VISIBLE);
						} else {
							viewHolder.finishedImageIv.setVisibility(View.GONE);
						}
					} else {
						viewHolder.finishedImageIv.setVisibility(View.GONE);
					}
					
					if (Util.isNullOrNil(homework.getVoice_link()) && Util.isNullOrNil(homework.getVoice_link_bg())) {
						viewHolder.finishedSoundIv.setVisibility(View.GONE);
					} else {
						viewHolder.finishedSoundIv.setVisibility(View.VISIBLE);
					}
				}
				viewHolder.finishedTimeTv.setText(Utilities.showDateInfo(homework.getPublish_time()));
				
				viewHolder.finishedSymbolBtn.setTag(data);
				viewHolder.finishedSymbolBtn.setOnClickListener(this);
				viewHolder.finishedImageIv.setTag(data);
				viewHolder.finishedImageIv.setOnClickListener(this);
				viewHolder.finishedSoundIv.setTag(data);
				viewHolder.finishedSoundIv.setOnClickListener(this);
			} else {
				viewHolder.homeworkFinishedLl.setVisibility(View.GONE);
			}
			
			if ((mMsgType == 5 || mMsgType == 1) && !Util.isNullOrNil(data.getVoice_link())) {
				viewHolder.soundRl.setVisibility(View.VISIBLE);
			} else {
				viewHolder.soundRl.setVisibility(View.GONE);
			}
			
			// The voice length arrives in milliseconds and is converted to whole seconds for the
			// bubble width.
			int voiceLength = data.getVoice_length();
			voiceLength = voiceLength / 1000;
			
			// The cast requires the adapter's context to be an Activity.
			DisplayMetrics metric = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;
			
			// The bubble gets 2 dp per second, capped at 180 dp from 90 seconds up. Example: 30000
			// ms gives 30 s, which gives 60 dp; at density 2.0, that is 120.5, and the cast gives
			// 120 px.
			int width = voiceLength <= 90? voiceLength * 2 : 180;  
            width = (int)(width * density + 0.5);      //加0.5是为了四舍五入取整
            LinearLayout.LayoutParams dimens = new LinearLayout.LayoutParams(width, viewHolder.recordTimeTipTv.getLayoutParams().height);
            viewHolder.recordTimeTipTv.setLayoutParams(dimens);
			
			viewHolder.soundTimeTv.setText(StrTime.gettim(data.getVoice_length()));
			// These tags carry the position, the time label, the icon and the record type 1 to
			// dealWithRecordLL. The other record layout below carries type 2.
			viewHolder.canRecordLl.setTag(position);
			viewHolder.canRecordLl.setTag(R.id.tag_item, viewHolder.soundTimeTv);
			viewHolder.canRecordLl.setTag(R.id.tag_item_1, viewHolder.recordIconIv);
			viewHolder.canRecordLl.setTag(R.id.tag_type, 1);
			viewHolder.canRecordLl.setOnClickListener(this);
			
			if (mMsgType == 5 && !Util.isNullOrNil(data.getVoice_link_bg())) {
				viewHolder.otherSoundRl.setVisibility(View.VISIBLE);
			} else {
				viewHolder.otherSoundRl.setVisibility(View.GONE);
			}
			
			viewHolder.otherSoundTimeTv.setText(StrTime.gettim(data.getVoice_length_bg()));
			viewHolder.otherCanRecordLl.setTag(position);
			viewHolder.otherCanRecordLl.setTag(R.id.tag_item, viewHolder.otherSoundTimeTv);
			viewHolder.otherCanRecordLl.setTag(R.id.tag_item_1, viewHolder.otherRecordIconIv);
			viewHolder.otherCanRecordLl.setTag(R.id.tag_type, 2);

			viewHolder.otherCanRecordLl.setOnClickListener(this);
			// Tapping anywhere else on the row only cancels the pending unsubmit state.
			convertView.setOnClickListener(convertViewListener);
		}
		
		return convertView;
	}
	
	/**
	 * Sender ids of 0 or less never count as the current user. Otherwise the stored uid string is
	 * compared with the id's decimal text.
	 */
	private boolean isSelfMsg(int senderId) {
		if (senderId <= 0) {
			return false;
		}
		
		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		return memberInfo.uid.equals("" + senderId);
	}
	
	/**
	 * True only when the current user's uid matches one of the trimmed, comma-separated entries in
	 * unread_user. Example: "12, 34" with uid "34" gives true; a missing list gives false.
	 */
	public boolean isClassNoticeUnread(ClassNoticeData data) {
		
		if (data == null || Util.isNullOrNil(data.getUnread_user())) {
			return false;
		}
		
		String[] unReadUserArray = data.getUnread_user().split(",");
		
		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		for (int i = 0; i < unReadUserArray.length; i++) {
			if (!Util.isNullOrNil(unReadUserArray[i]) && Util.nullAsNil(memberInfo.uid).equals(unReadUserArray[i].trim())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Holds one row's child views so getView can skip repeated findViewById calls. It is stored as
	 * the row view's tag.
	 */
	private class ViewHolder {
		ImageView avatarIv;
		TextView senderNameTv;
		TextView classNameTv;
		TextView sendTimeTv;
		ImageView latestIv;
		TextView contentTv;
		
		LinearLayout imageLl;
		List<ImageView> imageViews;
		
		TextView unreadSumTv;
		TextView deleteTv;
		RelativeLayout readLl;
		TextView readTv;
		
		LinearLayout linkLl;
		ImageView linkIv;
		TextView linkTv;
		TextView linkTipTv;
		
		TextView submitHomeworkTv;
		TextView queryHomeworkTv;
		TextView unfinishedTv;
		Button submitHomeworkBtn;
		
		RelativeLayout soundRl;
		LinearLayout canRecordLl;
		ImageView recordIconIv;
		TextView soundTimeTv;
		TextView recordTimeTipTv;
		RelativeLayout otherSoundRl;
		LinearLayout otherCanRecordLl;
		ImageView otherRecordIconIv;
		TextView otherSoundTimeTv;
		
		LinearLayout homeworkFinishedLl;
		TextView finishedSymbolBtn;
		TextView finishedContentTv;
		LinearLayout finishedImageSoundLl;
		ImageView finishedImageIv;
		ImageView finishedSoundIv;
		TextView finishedTimeTv;
	}
	

	@Override
	public void onClick(View v) {
		// The link card opens the picture viewer for a jump URL ending in .jpg, .JPG, .png or
		// .PNG. Any other ending, including mixed case such as .Jpg, opens a web view.
		if(v.getId() == R.id.item_class_notice_link_ll) {
			
			if (mUnSubmitListener != null) {
				mUnSubmitListener.cancel();
			}
			
			ClassNoticeData data = (ClassNoticeData) v.getTag();
			final String jumpUrl = data.getJump_url();
			
			if (jumpUrl.endsWith(".jpg") || jumpUrl.endsWith(".JPG") || jumpUrl.endsWith(".png") || jumpUrl.endsWith(".PNG")) {
				
				JSONArray imageArr = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("attachment", jumpUrl);
					obj.put("summary", "");
					imageArr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent i = new Intent(mContext, PicViewPagerActivity.class);
				i.putExtra("pic_urls", imageArr.toString());
				i.putExtra("position", 0);
				mContext.startActivity(i);
			} else {
				UIUtil.openWebView(mContext, "", jumpUrl);
			}
		} else if(v.getId() == R.id.item_class_notice_submit_homework_btn) {// 家长提交作业
			
			// The result returns to the Activity under REQUEST_CODE_SUBMIT_HOMEWORK, so the
			// context must be an Activity.
			ClassNoticeData data = (ClassNoticeData) v.getTag();
			
			if (data != null) {
				Intent intent = new Intent(mContext, ParentSubmitHomeworkActivity.class);
				intent.putExtra("item", data);
				((Activity)mContext).startActivityForResult(intent, ClassNoticeOrTaskActivity.REQUEST_CODE_SUBMIT_HOMEWORK);
			}
		} else if (v.getId() == R.id.item_class_notice_query_homework_tv) { // 园所查看作业
			
			if (mUnSubmitListener != null) {
				mUnSubmitListener.cancel();
			}
			
			// Opens the homework list as the school side (is_parent false); the finished-homework
			// branch below opens the same screen with is_parent true.
			ClassNoticeData data = (ClassNoticeData) v.getTag();
			
			if (data != null) {
				Intent intent = new Intent(mContext, HomeworkListActivity.class);
				intent.putExtra("msg_id", data.getMsg_id());
				intent.putExtra("is_parent", false);
				mContext.startActivity(intent);
			}
		} else if (v.getId() == R.id.item_homework_finished_symbol_btn 
				|| v.getId() == R.id.item_homework_finished_image_iv 
				|| v.getId() == R.id.item_homework_finished_sound_iv) { // 查看完成情况
			
			if (mUnSubmitListener != null) {
				mUnSubmitListener.cancel();
			}
			
			ClassNoticeData data = (ClassNoticeData) v.getTag();
			
			if (data != null) {
				Intent intent = new Intent(mContext, HomeworkListActivity.class);
				intent.putExtra("msg_id", data.getMsg_id());
				intent.putExtra("is_parent", true);
				mContext.startActivity(intent);
			}
		} else if(v.getId() == R.id.item_class_notice_can_record_ll) {
			dealWithRecordLL(v, true);
		} else if(v.getId() == R.id.item_class_notice_other_can_record_ll) {
			dealWithRecordLL(v, false);
		}
	}
	
	/**
	 * 点击播放声音
	 */
	private void dealWithRecordLL(View v, boolean isSimpleRecord) {
		
		// Taps are ignored while a recording is still loading. Otherwise any other music is
		// stopped, and the previous row's animation, timer and label are reset. The link, the
		// length and the animation then come from the main or background voice. Tapping the item
		// and type that are already playing stops them; any other tap starts a new load.
		if (v == null) {
			return;
		}
		
		if (mUnSubmitListener != null) {
			mUnSubmitListener.cancel();
		}
		
		if (isVoiceLoading) {
			Utilities.showShortToast(mContext, "获取录音数据中...");
			return;
		}
		
		Utilities.stopPlayMusic(mContext);
		
		resetAndRestore();
		
		mRecordIv = (ImageView) v.getTag(R.id.tag_item_1);
		mRecordTimeTv = (TextView) v.getTag(R.id.tag_item);
		int position = (Integer) v.getTag();
		int recordType = (Integer) v.getTag(R.id.tag_type);
		ClassNoticeData info = getDataSource().get(position);
		String link = "";
		int imgResId = R.drawable.broadcast_animation;
		
		// mTotalTime is set before the play-or-stop decision, so the next resetAndRestore can
		// restore this row's full length label.
		mTotalTime = 0;
		if (isSimpleRecord) {
			link = info.getVoice_link();
			mTotalTime = info.getVoice_length() / 1000;
			imgResId = R.drawable.broadcast_animation;
		} else {
			link = info.getVoice_link_bg();
			mTotalTime = info.getVoice_length_bg() / 1000;
			imgResId = R.drawable.record_animation;
		}
		
		
		if (info != null 
				&& recordType != 0 
				&&(!Util.isNullOrNil(link)) 
				&& mMediaPlayer != null 
				&& mRecordTimeTv != null 
				&& mRecordIv != null) {
			
			mBgMusicType = 0;
			if (!isSimpleRecord) {
				mBgMusicType = info.getBg_music();
			}
			
			mRecordIv.setImageResource(imgResId);
			// The cast relies on both animation resources being frame animations.
			mAnimationDrawable = (AnimationDrawable) mRecordIv.getDrawable();
			if (mMediaPlayer.isPlaying() && mCurrentPosition == position && mRecordType == recordType) {
				try {
					mMediaPlayer.stop();
					mAnimationDrawable.stop();
					
					if (isSimpleRecord) {
						mRecordIv.setImageResource(R.drawable.ic_record_icon);
					} else {
						mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
					}
					
					if (!isSimpleRecord) {
						if (mBgMusicPlayer.isPlaying()) {
							mBgMusicPlayer.stop();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mAnimationDrawable.start();
				playRemoteVoiceInWorker(link, mBgMusicType, info.getMsg_id());
				mCurrentPosition = position;
				mRecordType = recordType;
			}
			
		}
	}

	/**
	 * Restores the last row's icon (by mRecordType) and its full-length label, and cancels the
	 * timer. It does not stop either player; a new load resets mMediaPlayer instead.
	 */
	private void resetAndRestore() {
		
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		
		if (mRecordIv != null) {
			if (mRecordType == 1) {
				mRecordIv.setImageResource(R.drawable.ic_record_icon);
			} else {
				mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
			}
		}
		
		if (mRecordTimeTv != null && mTotalTime != 0) {
			mRecordTimeTv.setText(StrTime.gettim(mTotalTime*1000));
		}
		
		if (mPlayVoiceTimer != null) {
			mPlayVoiceTimer.cancel();
			mPlayVoiceTimer = null;
		}
	}
	
	/**
	 * Records the operation in the app's report map and then sends the report with the given time
	 * cost.
	 */
	private void reportOperate(int functionType, int op, int timeCost, int type) {
		
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}
	

	/**
	 * Set on the worker thread just before prepareAsync. It is cleared in onPrepared, in onError
	 * or when preparation throws. While it is true, taps only show a toast.
	 */
	boolean isVoiceLoading = false;
	
	/**
	 * 播放声音
	 */
	private void playRemoteVoiceInWorker(final String link, final int bgMusicType, int msgId) {

		// op is 13 for type 5 and 12 otherwise. The report is sent before the loading check, on
		// every call.
		int op = 12;
		if (mMsgType == 1) {
			op = 12;
		} else if (mMsgType == 5) {
			op = 13;
		}
		
		reportOperate(10008, op, 0, msgId);
		
		if (isVoiceLoading) {
			Utilities.showShortToast(mContext, "获取录音数据中...");
			return;
		}
		
		Log.d(TAG, "playRemoveVoice %s, %s", link, bgMusicType);
		
		// reset returns the player to its idle state, so a new data source can be set even after
		// stop(). prepareAsync returns at once, and onPrepared starts playback later.
		MyHandlerThread.postToWorker(new Runnable() {

			@Override
			public void run() {
				try {
					isVoiceLoading = true;
					mMediaPlayer.reset();
					mMediaPlayer.setLooping(false);  
					mMediaPlayer.setDataSource(link);
					mMediaPlayer.prepareAsync();

				} catch (Exception e) {
					isVoiceLoading = false;
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A nonzero type stops and releases the current background player. It then creates a new one
	 * from the raw resource, looping at 20% volume on both channels, so mBgMusicPlayer is a new
	 * object after each such call.
	 */
	private void playLocalBgMusic(int bgMusicType) {
		if (bgMusicType == 0) {
			if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
				mBgMusicPlayer.stop();
			}
		} else {
			
			if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
				mBgMusicPlayer.stop();
			}
			
			int resId = getBgMusicResId(bgMusicType);
			if (mBgMusicPlayer != null) {
				mBgMusicPlayer.release();
			}
			mBgMusicPlayer = MediaPlayer.create(mContext , resId);
			mBgMusicPlayer.setLooping(true);
			mBgMusicPlayer.setVolume(0.2f, 0.2f);
			mBgMusicPlayer.start();
		}
	}
	
	/**
	 * Maps types 1 to 8 to the bg1 to bg8 raw resources and returns 0 for any other value.
	 */
	private int getBgMusicResId(int bgMusicType) {
		int resId = 0;
		if (bgMusicType == 1) {
			resId = R.raw.bg1;
		} else if (bgMusicType == 2) {
			resId = R.raw.bg2;
		} else if (bgMusicType == 3) {
			resId = R.raw.bg3;
		} else if (bgMusicType == 4) {
			resId = R.raw.bg4;
		} else if (bgMusicType == 5) {
			resId = R.raw.bg5;
		} else if (bgMusicType == 6) {
			resId = R.raw.bg6;
		} else if (bgMusicType == 7) {
			resId = R.raw.bg7;
		} else if (bgMusicType == 8) {
			resId = R.raw.bg8;
		}
		return resId;
	}
	
	/**
	 * Resets the playing row's UI and stops both players and the timer without releasing them.
	 * mMediaPlayer is reset on its next load, and the background player is recreated, so both can
	 * be used again.
	 */
	public void stopPlayerAndTimer() {
		
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		
		if (mRecordTimeTv != null && mTotalTime != 0) {
			mRecordTimeTv.setText(StrTime.gettim(mTotalTime*1000));
		}
		
		if (mRecordIv != null) {
			if (mRecordType == 1) {
				mRecordIv.setImageResource(R.drawable.ic_record_icon);
			} else {
				mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
			}
		}
		
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		
		if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
			mBgMusicPlayer.stop();
		}
		
		if (mPlayVoiceTimer != null) {
			mPlayVoiceTimer.cancel();
			mPlayVoiceTimer = null;
		}
	}
	
	/**
	 * Frees both players and cancels the timer. Afterwards mMediaPlayer is null, so the guard in
	 * dealWithRecordLL skips any further playback.
	 */
	public void releasePlayerAndTimer() {
		
		if (mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()){ 
                mMediaPlayer.stop(); 
            } 
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (mBgMusicPlayer != null) {
			if(mBgMusicPlayer.isPlaying()){ 
                mBgMusicPlayer.stop(); 
            } 
			mBgMusicPlayer.release();
			mBgMusicPlayer = null;
		}
		
		if (mPlayVoiceTimer != null) {
			mPlayVoiceTimer.cancel();
			mPlayVoiceTimer = null;
		}
		
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
	}
	
	private OnClickListener convertViewListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mUnSubmitListener != null) {
				mUnSubmitListener.cancel();
			}
		}
	};

}
