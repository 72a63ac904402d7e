package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import java.util.ArrayList;

public class MediaPlayerActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	class ProgeressThread extends Thread{

		@Override
		public void run() {

			// The loop ends once the activity is finishing or isProgressRunning is cleared. Each
			// tick otherwise takes about 100 ms because of the sleep below.
			while(!isFinishing() && isProgressRunning) {
				try {
				if(mIsPlayingAD) {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							// Play mode 2, the default, keeps the header ad hidden even while an
							// ad plays.
							if(mPlayMode != 2) {
								mHeaderADRL.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							mHeaderADRL.setVisibility(View.GONE);
						}
					});
				}
					
				if(MediaApplication.getInstance(mContext).getPlayer() != null) {
				if(MediaApplication.getInstance(mContext).isPlayerPlaying()){
                    Log.i("childedu.MediaPlayerActivity", "isPlaying, update play progress %s", currentIndex);

					final int thisDuration;
					int	lastPosition = currentIndex;
					thisDuration = MediaApplication.getInstance(mContext).getPlayer().getDuration() / 1000;

					// currentIndex holds milliseconds, while thisDuration holds seconds.
					currentIndex = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							mDulationTv.setText(StrTime.getTime(MediaApplication.getInstance(mContext).getPlayer().getDuration()));
							// thisDuration is in seconds and currentIndex in milliseconds, so the
							// countdown is whole seconds left. For example, a 15000 ms clip at
							// 4200 ms gives 15 - 4 = 11. Once it drops below zero, the header ad
							// is hidden.
							if(thisDuration - currentIndex/1000 >= 0) {	
								mHeaderADSecTv.setText((thisDuration - currentIndex / 1000) + "");
							} else {
								mHeaderADRL.setVisibility(View.GONE);
							}
						}
					});
					
					// Progress counts as advancing only if the position moved since the last tick.
					// For example, 5000 ms and then 5100 ms clears the loading view and enables
					// the play button. An equal or smaller position shows loading instead.
					if(currentIndex > lastPosition) {
						MyHandlerThread.postToMainThread(new Runnable() {
							
							@Override
							public void run() {
								clearLoading();
								mPlayIb.setEnabled(true);
							}
						});
						
					} else {
						MyHandlerThread.postToMainThread(new Runnable() {
							
							@Override
							public void run() {
								startLoading(true);
							}
						});
						
					}

						mSeekBarUpdateHandler.sendEmptyMessage(20);
					}
					else {
						// 未在播放但曾经播放过：更新进度并显示播放按钮
						if(!MusicPlayerService.mHasNeverPlay) {
							currentIndex = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
							// A negative position is clamped to 0, so the seek bar never receives
							// a value below zero.
							if (currentIndex < 0)
								currentIndex = 0;
							mIsPlaying = false;
							mSeekBarUpdateHandler.sendEmptyMessage(20);

							MyHandlerThread.postToMainThread(new Runnable() {

								@Override
								public void run() {
									mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
								}
							});
						}
				}
				}
				
				
				// The getAnimation() check keeps the thumbnail animation from being restarted on
				// every tick while one is attached.
				if(mThumbIv.isShown() && mThumbIv.getAnimation() == null && MediaApplication.getInstance(mContext).isPlayerPlaying()) {
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							startThumbIvAnimation();
						}
					});	
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
			}
			super.run();
		}
		
	}
	private int mClickOrAutoType;
	private int mPlayMode = 2;
	private int mTempPosition;
	ResultSchoolMediaInfo.Data mediaData;
	private ResultSchoolMediaInfo.Data mTempMediaData;

	private boolean mIsFromMediaShow = false;
	/**
	 * 当前播放位置（毫秒）
	 */
	int currentIndex;
	private int mPosition;

	private SeekBar mSeekBar;
	/**
	 * 总时长
	 */
	private TextView mDulationTv;
	private ImageButton mPlayIb;
	private RelativeLayout mHeaderADRL;
	private TextView mHeaderADSecTv;
	private boolean mIsPlayingAD = false;
	boolean isProgressRunning = true;
	public static Context mContext;
	private ImageView mThumbIv;
	private ViewGroup mOtherContainerVg;
	AudioManager audioManager;

	/**
	 * 睡眠时间
	 */
	public static int mSleeptime;

	public boolean mIsPlaying = false;

    /**
     * Only types 1 to 4 do anything. Types 1 and 2 also reset the play amount and restart the
     * sleep timer. They differ only in the request argument outside play mode 1. Entries that came
     * from the media show also reload gift data.
     */
    private void doMediaOperation(boolean forceRefresh) {
        if (mClickOrAutoType == 1) {
            updateUnlockData();
            if (mPlayMode != 1) {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(2, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(2, forceRefresh);
                    getGiftData(forceRefresh);
                }
            } else {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(3, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(3, forceRefresh);
                    getGiftData(forceRefresh);
                }
            }

            MediaApplication.mAudioPlayAmount = 0;
            startTimerOrSetAmountText();
        } else if (mClickOrAutoType == 2) {
            updateUnlockData();
            if (mPlayMode != 1) {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(1, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(1, forceRefresh);
                    getGiftData(forceRefresh);
                }
            } else {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(3, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(3, forceRefresh);
                    getGiftData(forceRefresh);
                }
            }

            MediaApplication.mAudioPlayAmount = 0;
            startTimerOrSetAmountText();
        } else if (mClickOrAutoType == 3) {
            updateUnlockData();
            if (!mIsFromMediaShow) {
                getMediaDataInfo(1, forceRefresh);
            } else {
                getMediaInfoFromMediaShow(1, forceRefresh);
                getGiftData(forceRefresh);
            }
        } else if (mClickOrAutoType == 4){
            updateUnlockData();
            if (!mIsFromMediaShow) {
                getMediaDataInfo(3, forceRefresh);
            } else {
                getMediaInfoFromMediaShow(3, forceRefresh);
                getGiftData(forceRefresh);
            }
        }
    }

	/**
	 * This requires mTempMediaData to be non-null and mTempPosition to be a valid index into the
	 * music list. The entry is marked unlocked and written back, and the play position is reset to
	 * it.
	 */
	private void updateUnlockData() {
		mPosition = mTempPosition;
		mediaData = mTempMediaData;
		mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
		mediaData.setLocked(0);

		ArrayList<ResultSchoolMediaInfo.Data> list =
				MediaApplication.getInstance(mContext).getMusics();
		list.set(mPosition, mediaData);
		MediaApplication.getInstance(mContext).setMediaListAndPlayPos(list, mPosition);
	}

	/**
	 * Any failure while reading the stored member info yields an empty uid.
	 */
	private String getUid() {
		String uid = "";
		try {
			RegInfo reg = Utilities
					.getMemberInfoFromSharedPreferences(ApplicationHolder
							.getInstance().getContext());
			uid = reg.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

    private void closeVolume(){
    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }
    private void openVolume(){
    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    /**
     * 接收vip状态和媒体购买状态更新的Receiver（强制刷新）
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // A VIP or purchase change forces a refresh, while a plain unlock does not.
                doMediaOperation(true);
            }
        }

    }

	/**
	 * 接收解锁的Receiver（不强制刷新）
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                doMediaOperation(false);
            }
		}

	}

	static Handler exitHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MediaApplication.getInstance(mContext).exit();
		};
	};

	public static class MyThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					// mSleeptime is in minutes, so 30 gives a 1,800,000 ms wait. It is read again
					// on every pass, and after each wait an exit message is sent and the loop
					// starts over.
					Thread.sleep(mSleeptime * 60000);
					android.os.Message message = new android.os.Message();
					message.what = 1;
					exitHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * 睡眠模式接收器
	 */
	private class SleepModeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.AUDIO_SLEEP_MODE_SETTING")) {
				startTimerOrSetAmountText();
			}
		}
	}

	private class LoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("childedu.action.END_LOAD")) {
				clearLoading();
				mPlayIb.setEnabled(true);
				// A missing error extra counts as success.
				if(!intent.getBooleanExtra("is_media_error", false)) {

					mIsPlaying = true;
					mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
					// mediaData must already be set when the end-of-load broadcast arrives.
					if(!mediaData.isAudio()) {
						mThumbIv.setVisibility(View.GONE);
					}else {
						// 显示音乐图标
						mThumbIv.setVisibility(View.VISIBLE);
					}
					mOtherContainerVg.setVisibility(View.GONE);
					
				} else {
					mIsPlaying = false;
					mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
					mSeekBar.setSecondaryProgress(0);
					mOtherContainerVg.setVisibility(View.VISIBLE);
				}
			}

		}

	}

}
