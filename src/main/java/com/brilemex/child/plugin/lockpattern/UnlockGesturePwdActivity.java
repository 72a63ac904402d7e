/*
 * Screen that asks the user to draw a gesture pattern and closes itself once the pattern matches
 * the app-wide lock pattern utilities. Each drawn pattern reaches onPatternDetected through the
 * listener set in onCreate. A wrong pattern of four or more cells counts as a failure, and the
 * fifth failure schedules lockoutRunnable, which disables the view for a 30-second countdown and
 * resets the count when it ends. The failure count, mHandler and mCountdownTimer are shared
 * between the listener and the lockout, and onDestroy drops any pending lockout and timer. Back is
 * handled only when the launching intent set one of two flags.
 */
package com.brilemex.child.plugin.lockpattern;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.R;

import java.util.List;

/**
 * 登录手势密码界面
 */
public class UnlockGesturePwdActivity extends Activity {
	// 定义手势密码视图控件实列
	private LockPatternView mLockPatternView;
	// 错误输入次数
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	// 倒计时
	private CountDownTimer mCountdownTimer = null;
	
	/**
	 * Created with the activity on the main thread, so lockoutRunnable runs there and may update
	 * the views.
	 */
	private Handler mHandler = new Handler();

	// 输错时左右抖动动画
	private Animation mShakeAnim;

	private TextView mHeadTextView;
	
	//是否为视频播放并且视频锁打开
	private boolean isFromVideoPlayActivity = false;
	//是否是进入家长中心
	private boolean isFromParentCenter = false;

	/**
	 * 清空密码点
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			// 清空提示的密码点
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * 手势密码回调函数
	 */
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		/*
		 * 点下手势密码时运行
		 */
		public void onPatternStart() {
			// 移除错误显示密码点的消息队列
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		/*
		 * 清空手势密码时运行
		 */
		public void onPatternCleared() {
			// 移除错误显示密码点的消息队列
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		/*
		 * 添加密码点时运行
		 */
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {

		}

		/*
		 * 输入手势密码时运行
		 */
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}

			if (ApplicationHolder.getInstance().getLockPatternUtils().checkPattern(pattern)) {
				
				// On success no result is set before finishing, so the caller receives the default
				// result code.
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

				//密码验证成功后关闭当前界面
				Utilities.showShortToast(UnlockGesturePwdActivity.this, "解锁成功");
				UnlockGesturePwdActivity.this.finish();

			} else {
				// 显示密码错误点
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Patterns shorter than four cells are refused without counting as a failure, but
				// the five-failure check below still runs.
				if (pattern.size() >= 4) {
					// 错误记录增一
					mFailedPatternAttemptsSinceLastTimeout++;

					// Attempts left: the first failure gives 4, and the fifth gives 0 and adds the
					// 30-second toast. A sixth wrong pattern drawn before the lockout starts gives
					// -1 and leaves the text unchanged.
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;

					if (retry >= 0) {
						if(retry == 0){
							Utilities.showShortToast(UnlockGesturePwdActivity.this,
									"您已5次输错密码，请30秒后再试");
						}
						mHeadTextView.setText("密码错误，还可以再输入"+retry+"次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}

				} // 当用户输入的密码点小于4个时的情况
				else {
					Utilities.showShortToast(UnlockGesturePwdActivity.this,
							"输入长度不够，请重试");
				}

				// 假如输错了5次
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					// 2秒后锁住界面
					mHandler.postDelayed(lockoutRunnable, 2000);
				} else {
					// 手势锁保持2秒后运行mClearPatternRunnable，清空密码点
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
	};

	

	/**
	 * 锁住界面功能模块
	 */
	Runnable lockoutRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();

			// 禁用触摸事件
			mLockPatternView.setEnabled(false);
			// A lockout queued again by a wrong pattern in the 2 seconds replaces the running one.
			if (mCountdownTimer != null) {
				mCountdownTimer.cancel();
			}
			// The timer runs 30001 ms with 1000 ms ticks. With about 30001 ms left the first tick
			// shows 29 seconds. Once fewer than 2000 ms remain, the prompt and white colour
			// return, before onFinish re-enables the view.
			mCountdownTimer = new CountDownTimer(30001, 1000) {
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;

					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				public void onFinish() {
					// 重新启用触摸事件
					mLockPatternView.setEnabled(true);
					// 初始化错误输入密码的次数
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gesturepwd_unlock);

		// 初始化手势密码视图控件
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);

		// 更新密码状态的提示
		mLockPatternView.setOnPatternListener(patternListener);
		// 开启触感反馈（震动）
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		
		// These flags are read only by onBackPressed.
		isFromVideoPlayActivity = getIntent().getBooleanExtra("is_from_video_play_activity", false);
		isFromParentCenter = getIntent().getBooleanExtra("is_from_parent_center", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the queued lockout and cancelling the timer stops them from touching the views
		// after the screen is gone.
		mHandler.removeCallbacks(lockoutRunnable);

		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so without either flag Back does nothing. If both flags are set,
		// the second setResult wins with 1218.
		if(isFromVideoPlayActivity){
			setResult(RESULT_FIRST_USER);
			finish();
		}
		if(isFromParentCenter){
			setResult(1218);
			finish();
		}
	};
	
}
