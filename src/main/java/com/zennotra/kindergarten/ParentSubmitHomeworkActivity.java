/*
 * Collects a parent's answer to the class notice passed in the "item" extra and submits it through
 * API.submitHomeworkForParent: free text, photos, at most one simple recording, and one story
 * recording with a background-music choice. Photos and recordings arrive through onActivityResult
 * from picker and recorder screens. Each one adds a row to the grid or a voice list and a File to
 * the matching list; recordings also add a millisecond duration to a parallel time list. One
 * shared MediaPlayer plays any recording, while mRecordIv, mRecordTimeTv, mAnimationDrawable and a
 * per-second Timer follow whichever row is current. Views and listeners exist only when the extra
 * is present.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentSubmitHomeworkActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.ParentSubmitHomeworkActivity";
	/**
	 * Both recorder screens use this one request code; the result's record_type extra, not the
	 * code, tells a simple recording (1) from a story recording.
	 */
	private static final int REQUEST_CODE_RECORD = 567;

	private Context mContext;
	private ResultClassNotice.ClassNoticeData mClassNoticeData;
	private EditText mContentEt;
	private GridLayout mGridLayout;
	private LinearLayout mVoiceSimpleLL, mVoiceMusicLL;
	/**
	 * Scaled copies of the chosen photos, kept in the same order as their tiles in mGridLayout.
	 */
	private LinkedList<File> mImages = new LinkedList<File>();
	private View.OnClickListener mImageDeleteListener;
	private View.OnClickListener mImageViewListener;
	/**
	 * Passed to the album picker as max_count, together with the current image count.
	 */
	private int maxCount = 3;

	// Record
	private MediaPlayer mediaPlayer;
	private AnimationDrawable mAnimationDrawable;
	private View.OnClickListener mBroadcastListener;
	private TextView mRecordTimeTv;
	private ImageView mRecordIv;
	private Timer mRecordTimer;
	/**
	 * Length in seconds of the recording most recently added or tapped; startPlayer refuses to
	 * play when it is 0, and the tick timer counts up to it.
	 */
	private int recordTotalTime;
	private View.OnClickListener mSoundDeleteListener;
	/**
	 * Background-music choice sent with the submission; it is set from a recorder result and put
	 * back to 0 when the story recording is deleted.
	 */
	private int mBgMusicType = 0;
	/**
	 * Seconds elapsed in the current playback, advanced on the main thread by the tick timer.
	 */
	private int playrecordTime = 0;
	/**
	 * Durations in milliseconds, parallel to the file lists below; entries are removed by value,
	 * using the Integer tagged on each delete button.
	 */
	private List<Integer> mSimpleRecordTimeList = new ArrayList<Integer>();
	private List<Integer> mStoryRecordTimeList = new ArrayList<Integer>();
	private LinkedList<File> mSimpleRecordFileList = new LinkedList<File>();
	private LinkedList<File> mStoryRecordFileList = new LinkedList<File>();
	/**
	 * Also remembers which kind was played last, so a second tap on that kind while it plays stops
	 * it instead of restarting it; resetAnimationAndIv picks the resting icon from it.
	 */
	private int recordType = 0;// 0 ,null 1，简单 语音，2 背景 语音

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_parent_sumbit_homework;
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.do_homework);
		mContext = this;
		// Without the notice item, no views are bound and no listeners are set, so the screen
		// stays inert; onDestroy copes with this because mediaPlayer stays null.
		mClassNoticeData = (ResultClassNotice.ClassNoticeData) getIntent().getSerializableExtra("item");

		if (mClassNoticeData != null) {
			mContentEt = (EditText) findViewById(R.id.parent_submit_homework_content_et);
			mGridLayout = (GridLayout) findViewById(R.id.parent_submit_homework_gl);
			mVoiceSimpleLL = (LinearLayout) findViewById(R.id.parent_submit_homework_voice_simple_ll);
			mVoiceMusicLL = (LinearLayout) findViewById(R.id.parent_submit_homework_voice_music_ll);
			// One player is reused for every recording row and released in onDestroy.
			mediaPlayer = new MediaPlayer();
			addListener();
		}
	};

	private void addListener() {
		// The header submit button, both record buttons and the add-photo button all route to this
		// activity's onClick, which dispatches by view id.
		setHeaderRightButton(R.string.submit, 0, this);
		findViewById(R.id.parent_submit_homework_voice_create_ll).setOnClickListener(this);
		findViewById(R.id.parent_submit_homework_click_record_tv).setOnClickListener(this);
		findViewById(R.id.parent_submit_homework_add_image_tv).setOnClickListener(this);
		// Deleting a tile reads the scaled file path from the button's plain tag and the tile view
		// from tag_item, then removes the first matching file from the grid, the list and the
		// disk.
		mImageDeleteListener = new View.OnClickListener() {

			public void onClick(View v) {
				String path = (String) v.getTag();
				View view = (View) v.getTag(R.id.tag_item);

				if (Util.isNullOrNil(path) || mImages == null || mGridLayout == null || view == null) {
					return;
				}

				for (int t = 0; t < mImages.size(); t++) {
					File file = mImages.get(t);
					String imagePath = file.getAbsolutePath();
					if (imagePath.equals(path)) {
						mGridLayout.removeView(view);
						mImages.remove(t);
						file.delete();
						mGridLayout.invalidate();
						break;
					}
				}
			}
		};
		// Opening a tile sends every current image as a JSON array of attachment/summary objects
		// plus the tapped index, so the pager starts on that image and treats all of them as local
		// files.
		mImageViewListener = new View.OnClickListener() {

			public void onClick(View v) {
				String path = (String) v.getTag();
				if (Util.isNullOrNil(path) || mImages == null) {

					return;
				}

				int index = -1;
				try {
					for (int t = 0; t < mImages.size(); t++) {
						File file = mImages.get(t);
						String imagePath = file.getAbsolutePath();
						if (imagePath.equals(path)) {
							index = t;
							break;
						}
					}

					if (index != -1 && mImages.size() > 0) {
						JSONArray imageArr = new JSONArray();
						for (int i = 0; i < mImages.size(); i++) {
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
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// Reads the row, path, type and millisecond duration from the delete button's tags, which
		// are set in onActivityResult. The local recordType shadows the field of the same name.
		mSoundDeleteListener = new View.OnClickListener() {

			public void onClick(View v) {
				final View view = (View) v.getTag(R.id.tag_view);
				final String soundPath = (String) v.getTag(R.id.tag_item);
				final int recordType = (Integer) v.getTag(R.id.tag_item_1);
				final Integer timeInteger = (Integer) v.getTag(R.id.tag_position);

				if (mVoiceSimpleLL == null || view == null || Util.isNullOrNil(soundPath) || mediaPlayer == null) {
					return;
				}

				// If the player is running, on whichever row, deletion waits for confirmation and
				// then also stops playback, the tick timer and the animation; when the player is
				// idle, the row is removed at once.
				if (mediaPlayer.isPlaying()) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(mContext.getString(R.string.delete_record_tips));
					builder.setTitle("");
					builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (recordType == 1) {
								for (int i = 0; i < mSimpleRecordFileList.size(); i++) {
									if (mSimpleRecordFileList.get(i).getAbsolutePath().equals(soundPath)) {
										mVoiceSimpleLL.removeView(view);
										mSimpleRecordFileList.get(i).delete();
										mSimpleRecordFileList.remove(i);
										mSimpleRecordTimeList.remove(timeInteger);
										break;
									}
								}
							}
							if (recordType == 2) {
								for (int i = 0; i < mStoryRecordFileList.size(); i++) {
									if (mStoryRecordFileList.get(i).getAbsolutePath().equals(soundPath)) {
										mVoiceMusicLL.removeView(view);
										mStoryRecordFileList.get(i).delete();
										mStoryRecordFileList.remove(i);
										mStoryRecordTimeList.remove(timeInteger);
										// Deleting the story recording also clears its
										// background-music choice, so a later submission without a
										// story sends 0.
										mBgMusicType = 0;
										break;
									}
								}
							}
							mediaPlayer.stop();
							if (mRecordTimer != null) {
								mRecordTimer.cancel();
								mRecordTimer = null;
							}
							resetAnimationAndIv();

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
				} else {
					if (recordType == 1) {
						for (int i = 0; i < mSimpleRecordFileList.size(); i++) {
							if (mSimpleRecordFileList.get(i).getAbsolutePath().equals(soundPath)) {
								mVoiceSimpleLL.removeView(view);
								mSimpleRecordFileList.get(i).delete();
								mSimpleRecordFileList.remove(i);
								mSimpleRecordTimeList.remove(timeInteger);
								break;
							}
						}
					}

					if (recordType == 2) {
						for (int i = 0; i < mStoryRecordFileList.size(); i++) {
							if (mStoryRecordFileList.get(i).getAbsolutePath().equals(soundPath)) {
								mVoiceMusicLL.removeView(view);
								mStoryRecordFileList.get(i).delete();
								mStoryRecordFileList.remove(i);
								mStoryRecordTimeList.remove(timeInteger);
								mBgMusicType = 0;
								break;
							}
						}
					}
				}
			}
		};

		// Play/stop toggle for a recording row. resetAnimationAndIv runs first, while mRecordIv
		// and mRecordTimeTv still point at the previous row, so that row returns to rest before
		// the fields switch to the tapped one.
		mBroadcastListener = new View.OnClickListener() {
			public void onClick(View v) {
				resetAnimationAndIv();
				int type = (Integer) v.getTag(R.id.tag_type);
				String path = (String) v.getTag();
				recordTotalTime = (Integer) v.getTag(R.id.tag_position);
				mRecordTimeTv = (TextView) v.getTag(R.id.tag_item);
				mRecordIv = (ImageView) v.getTag(R.id.tag_item_1);

				// A different kind, or an idle player, starts the tapped recording; tapping the
				// same kind again while it plays stops playback, the animation and the timer.
				if (recordType != type || !mediaPlayer.isPlaying()) {
					startPlayer(path, type);
					recordType = type;
				} else {
					mediaPlayer.stop();
					if (mAnimationDrawable != null) {
						mAnimationDrawable.stop();
					}
					if (mRecordTimer != null) {
						mRecordTimer.cancel();
						mRecordTimer = null;
					}
				}
			}
		};

		// When playback ends on its own, the current row's icon and duration label are restored.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				resetAnimationAndIv();
			}
		});
	}

	/**
	 * Brings the current row back to rest: it stops any running animation, shows the resting icon
	 * for recordType (1 gets ic_record_icon, anything else ic_record_playing_5) and resets the
	 * label to the full length.
	 */
	private void resetAnimationAndIv() {
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		if (mRecordIv != null) {
			if (recordType == 1) {
				mRecordIv.setImageResource(R.drawable.ic_record_icon);
			} else {
				mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
			}
		}
		if (mRecordTimeTv != null && recordTotalTime != 0) {
			mRecordTimeTv.setText(StrTime.gettim(recordTotalTime * 1000));
		}
	}

	private void startPlayer(String path, int type) {
		// Needs a path, a non-zero length and a bound label; mRecordIv is set by the same tap that
		// sets the label.
		if (Util.isNullOrNil(path) || recordTotalTime == 0 || mRecordTimeTv == null || mediaPlayer == null) {
			return;
		}

		try {
			// Stops a running playback and its timer before the player is reused; reset() then
			// returns the player to the idle state, where setDataSource is accepted.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				if (mRecordTimer != null) {
					mRecordTimer.cancel();
					mRecordTimer = null;
				}
				resetAnimationAndIv();
				mRecordTimeTv.setText(StrTime.gettim(recordTotalTime * 1000));
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(false);
			// The prepare is synchronous, so start() follows immediately. Any failure is only
			// logged, and the animation below is skipped.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Type 1 uses the broadcast animation and the others use the record animation; the
		// drawable is cast to AnimationDrawable, so both resources must be animation lists.
		if (type == 1) {
			mRecordIv.setImageResource(R.drawable.broadcast_animation);
		} else {
			mRecordIv.setImageResource(R.drawable.record_animation);
		}

		mAnimationDrawable = (AnimationDrawable) mRecordIv.getDrawable();
		mAnimationDrawable.start();
		playrecordTime = 0;
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		// Ticks at once and then every second on a timer thread, posting each label update to the
		// main thread. With a 3-second recording the label shows 1, 2 and 3 seconds, and the tick
		// after the counter reaches 3 cancels the timer.
		final Timer timer = new Timer();
		mRecordTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (playrecordTime <= (recordTotalTime - 1)) {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							playrecordTime++;
							mRecordTimeTv.setText(StrTime.gettim(playrecordTime * 1000));
						}
					});
				} else {
					timer.cancel();
				}
			}
		}, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		// Releases the player and cancels the tick timer, so no further ticks are scheduled once
		// the screen ends.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		int resId = v.getId();
		// Each recorder opens only while its list is empty, which limits the answer to one story
		// recording and one simple recording.
		if (resId == R.id.parent_submit_homework_voice_create_ll) {
			// 讲故事
			if (mStoryRecordFileList.size() >= 1) {
				Utilities.showShortToast(mContext, R.string.one_story_record_tip);
			} else {
				Intent intent = new Intent(mContext, HomeworkRecordingActivity.class);
				startActivityForResult(intent, REQUEST_CODE_RECORD);
			}
		} else if (resId == R.id.parent_submit_homework_click_record_tv) {
			// 点读
			if (mSimpleRecordFileList.size() >= 1) {
				Utilities.showShortToast(mContext, R.string.one_record_tip);
			} else {
				Intent intent = new Intent(mContext, SimpleRecordActivity.class);
				startActivityForResult(intent, REQUEST_CODE_RECORD);
			}
		} else if (resId == R.id.header_common_right_btn) {
			// Submission needs at least one photo, non-empty trimmed text, or a recording; text
			// containing an underscore is refused with a toast before any request is made.
			if ((mImages != null && mImages.size() > 0)
					|| !Util.isNullOrNil(mContentEt.getText().toString().trim())
					|| (mSimpleRecordFileList.size() + mStoryRecordFileList.size() > 0)) {

				if (mContentEt.getText().toString().trim().contains("_")) {
					Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
				} else {
					// Files, durations and the music choice go to the API together. On success
					// only the scaled photos are deleted from disk, RESULT_OK is set and the
					// screen closes; on failure every list stays as it was for another attempt.
					API.submitHomeworkForParent(Utilities.getUtypeInSchool(mContext),
							mClassNoticeData.getMsg_id(), mContentEt.getText().toString().trim(),
							mSimpleRecordFileList, mStoryRecordFileList, mBgMusicType, mSimpleRecordTimeList,
							mStoryRecordTimeList, mImages, new CallBack<ResultBase>() {

								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress();
								}

								@Override
								public void success(ResultBase result) {
									Log.v(TAG, "submitHomeworkForParent success");
									Utilities.showShortToast(mContext, R.string.upload_success);
									deleteTempFiles();
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.v(TAG, "submitHomeworkForParent fail, code = %s, errorMsg = %s",
											e.getCode(), e.getErrorMessage());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress();
								}

							});
				}
			} else {
				Utilities.showShortToast(mContext, R.string.please_choose_one_choice_1);
			}
		} else if (resId == R.id.parent_submit_homework_add_image_tv) {
			jump2AlbumActivity();
		}
	}

	private void jump2AlbumActivity() {
		// Module code 3 and request code 3 route the album result to the case 3 branch of
		// onActivityResult.
		int imageCount = mImages == null ? 0 : mImages.size();
		Intent intent = new Intent(mContext, AlertButtonActivity.class);
		intent.putExtra("module_code", 3);
		intent.putExtra("count", imageCount);
		intent.putExtra("max_count", maxCount);
		startActivityForResult(intent, 3);
	}

	private void deleteTempFiles() {
		if (mImages != null) {
			for (int i = 0; i < mImages.size(); i++) {
				File file = mImages.get(i);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Running suffix for scaled photo file names, so each pick writes a new upload_picN.jpg
	 * instead of overwriting an earlier tile's file; it only grows, even after a delete.
	 */
	private int mMaxIndex = 0;

	/**
	 * Handles album picks (request 3) and recordings; any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 3:
					Uri originalUri = data.getData();
					Log.i(TAG, "onActivityResult pick photo originalUri = " + originalUri);
					int mode = data.getIntExtra("avatar", 0);
					// Mode 4 returns one path and orientation in the extras bundle; mode 5 returns
					// parallel lists, and missing or mismatched lists drop the whole batch. For
					// example, with mMaxIndex at 2 and three photos, files 2, 3 and 4 are written
					// and mMaxIndex becomes 5.
					if (mode == 4) {
						Bundle bundle = data.getExtras();
						String picPath = bundle.getString("img_path");
						int orientation = bundle.getInt("orientation");
						handleAddOneImage(picPath, orientation, mMaxIndex);
						mMaxIndex++;
					} else if (mode == 5) {
						ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
						ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
						if (picPaths == null || picOrientations == null || picPaths.size() != picOrientations.size()) {
							break;
						}
						for (int i = 0; i < picPaths.size(); i++) {
							handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex + i);
						}
						mMaxIndex += picPaths.size();
					}
					break;
				case REQUEST_CODE_RECORD:
					recordTotalTime = data.getIntExtra("position", 0);
					// Durations are kept in milliseconds, and this same Integer is tagged on the
					// delete button so the list entry can be removed by value later.
					Integer timeInteger = new Integer(recordTotalTime * 1000);
					String recordPath = data.getStringExtra("key_path");
					// Only a story recording carries bg_music; a simple one keeps the story's choice.
					mBgMusicType = data.getIntExtra("bg_music", mBgMusicType);
					int type = data.getIntExtra("record_type", 0);
					final View recordView;
					// A simple recording's bar is 2dp wide per second, capped at 180dp from 90
					// seconds up. A 30-second clip gets 60dp, which at density 2.0 becomes
					// (int)(120 + 0.5) = 120 pixels; a 120-second clip stays at 180dp, or 360
					// pixels.
					if (type == 1) {
						mSimpleRecordTimeList.add(timeInteger);
						mSimpleRecordFileList.add(new File(recordPath));
						recordView = LayoutInflater.from(mContext).inflate(R.layout.item_record, mVoiceSimpleLL,
								false);
						TextView recordTipTv = (TextView) recordView.findViewById(R.id.item_record_time_tip_tv);
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						float density = dm.density;
						int width = 0;
						if (recordTotalTime <= 90) {
							width = recordTotalTime * 2;
						} else {
							width = 180;
						}
						width = (int) (width * density + 0.5);
						LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(width,
								recordTipTv.getLayoutParams().height);
						recordTipTv.setLayoutParams(LayoutParams);
					} else {
						mStoryRecordTimeList.add(timeInteger);
						mStoryRecordFileList.add(new File(recordPath));
						recordView = LayoutInflater.from(mContext).inflate(R.layout.item_record_with_bg_music,
								mVoiceMusicLL, false);
					}
					// The new row's label becomes the current one, so the playback fields describe
					// the last added recording until another row is tapped.
					mRecordTimeTv = (TextView) recordView.findViewById(R.id.item_record_time_tv);
					ImageView deleteIv = (ImageView) recordView.findViewById(R.id.item_record_delete_iv);
					ImageView recordIconIv = (ImageView) recordView.findViewById(R.id.item_record_icon_iv);
					LinearLayout soundLL = (LinearLayout) recordView.findViewById(R.id.item_record_sound_ll);

					mRecordTimeTv.setText(StrTime.gettim(recordTotalTime * 1000));
					// The delete-button tags carry path, row, type and millisecond duration for
					// mSoundDeleteListener; the play area below carries path, seconds, label, icon
					// and type for mBroadcastListener.
					deleteIv.setTag(R.id.tag_item, recordPath);
					deleteIv.setTag(R.id.tag_view, recordView);
					deleteIv.setTag(R.id.tag_item_1, type);
					deleteIv.setTag(R.id.tag_position, timeInteger);
					deleteIv.setOnClickListener(mSoundDeleteListener);
					soundLL.setTag(recordPath);
					soundLL.setTag(R.id.tag_position, recordTotalTime);
					soundLL.setTag(R.id.tag_item, mRecordTimeTv);
					soundLL.setTag(R.id.tag_item_1, recordIconIv);
					soundLL.setTag(R.id.tag_type, type);
					soundLL.setOnClickListener(mBroadcastListener);
					if (type == 1) {
						mVoiceSimpleLL.addView(recordView);
					} else {
						mVoiceMusicLL.addView(recordView);
					}

					break;

				default:
					break;
			}

		}
	}

	/**
	 * Builds the output path on external storage when it is mounted, otherwise under the app's
	 * files directory, in an upload_images folder that gets a no-media file. Scaling runs on a
	 * worker thread, and a tile is built on the main thread only when a non-empty bitmap results.
	 */
	private void handleAddOneImage(String picPath, final int orientation, int picIndex) {
		File mFileDir; // 存放拍照或者选择图片生成的文件的目录
		String outputPicPath = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String mPath = this.getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists())
				mFileDir.mkdirs();
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		} else {
			String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if (!mFileDir.exists())
				mFileDir.mkdirs();
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
		}
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		final String path = outputPicPath;
		MyHandlerThread.postToWorker(new Runnable() {
			@Override
			public void run() {
				// Writes a scaled copy of the picked picture to path with its orientation applied;
				// a null result or zero row bytes shows a failure toast and adds nothing.
				final Bitmap bm = Utilities.createBitmapFile(picPath, path, 680, 720, orientation);
				Log.e(TAG, "outputPicPath ：" + path);
				if (bm == null) {
					Utilities.showShortToast(mContext, R.string.class_album_not_selected_image);
				} else if (bm.getRowBytes() == 0) {
					Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
				} else {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							View v = getLayoutInflater().inflate(R.layout.item_upload_album_image, mGridLayout,
									false);

							ImageView imageView = (ImageView) v.findViewById(R.id.album_image_iv);
							ImageView deleteIv = (ImageView) v.findViewById(R.id.item_upload_album_image_delete_iv);
							RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.item_upload_album_image_rl);
							deleteIv.setVisibility(View.VISIBLE);

							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);
							float density = dm.density;
							// At density 3.0 the 95dp tile is (int)(285 + 0.5) = 285 pixels on
							// each side.
							int width = (int) (95 * density + 0.5); // 95dp 转换为像素
							int height = (int) (95 * density + 0.5); // 95dp 转换为像素
							RelativeLayout.LayoutParams RLayoutParams = new RelativeLayout.LayoutParams(width, height);
							imageView.setLayoutParams(RLayoutParams);

							LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(width, height);
							rl.setLayoutParams(LayoutParams);

							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setImageBitmap(bm);
							deleteIv.setTag(path);
							deleteIv.setTag(R.id.tag_item, v);
							deleteIv.setOnClickListener(mImageDeleteListener);

							v.setTag(path);
							v.setOnClickListener(mImageViewListener);
							// Inserting at mImages.size() just before the file is appended keeps
							// each tile at the same index as its file.
							mGridLayout.addView(v, mImages.size());
							mImages.add(new File(path));
						}
					});
				}
			}
		});
	}

	// 根据按键，修改媒体音量
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream with the system volume UI and are consumed here;
		// every other key goes to the superclass.
		boolean flag = false;
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
