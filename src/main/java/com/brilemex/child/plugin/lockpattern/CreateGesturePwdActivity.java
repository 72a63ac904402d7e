/*
 * Runs a two-step gesture setup from LockPatternView callbacks. mFirstPattern is null while
 * waiting for the first drawing and holds a copy of it while waiting for the confirmation. A first
 * drawing with fewer than MIN_CELLS cells is rejected, and a second drawing that does not match
 * resets to the first step. Each outcome schedules mClearPatternRunnable on the view to wipe the
 * grid, and starting or clearing a pattern cancels that pending wipe. A match is saved through the
 * application's LockPatternUtils before the screen finishes.
 */
package com.brilemex.child.plugin.lockpattern;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码: the gesture is drawn twice; when both match it is saved and the screen answers
 * RESULT_FIRST_USER to the one that opened it.
 */
public class CreateGesturePwdActivity extends Activity {

    private static final String TAG = "childedu.CreateGesturePwdActivity";

    /**
     * A first drawing of 3 cells shows the red warning, while 4 or more are accepted. The second
     * drawing needs no length check because it must equal the first.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView mLockPatternView;
    private TextView mHeaderText;
    private List<LockPatternView.Cell> mFirstPattern;

    private final Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    private final LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

        // Cancelling the pending wipe keeps it from erasing a pattern the user has just started
        // drawing.
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            if (mFirstPattern == null) {
                if (pattern.size() < MIN_CELLS) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    mHeaderText.setText("至少连接" + MIN_CELLS + "个点，请重试");
                    mHeaderText.setTextColor(Color.RED);
                    mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
                    return;
                }
                // It is kept as its own list so that the later comparison does not depend on the
                // list the view passed in.
                mFirstPattern = new ArrayList<LockPatternView.Cell>(pattern);
                mHeaderText.setText("请再次绘制手势密码");
                mHeaderText.setTextColor(Color.WHITE);
                mLockPatternView.postDelayed(mClearPatternRunnable, 500);
                return;
            }
            // Both drawings are compared as the strings produced by patternToString.
            if (LockPatternUtils.patternToString(mFirstPattern).equals(LockPatternUtils.patternToString(pattern))) {
                Log.i(TAG, "gesture password set");
                ApplicationHolder.getInstance().getLockPatternUtils().saveLockPattern(pattern);
                Toast.makeText(CreateGesturePwdActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
                // result 1 (RESULT_FIRST_USER) is what its openers (settings, parent centre) take as set
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mHeaderText.setText("与上次绘制不一致，请重新绘制");
                mHeaderText.setTextColor(Color.RED);
                // Resetting to null sends the next drawing back through the first-step length
                // check, so the user starts over from the beginning.
                mFirstPattern = null;
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturepwd_create);
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mLockPatternView.setOnPatternListener(mPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }
}
