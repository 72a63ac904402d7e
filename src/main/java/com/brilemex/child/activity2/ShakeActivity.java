/*
 * Listens to the accelerometer only while the screen is in the foreground. When the acceleration
 * magnitude minus gravity passes the threshold, it calls API.shake and shows the server's message
 * or the error text. mIsAsking allows one request at a time: it is set before the call and cleared
 * in end().
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 摇一摇: a shake of the phone asks the server for the day's reward (api 00086) and shows its answer.
 */
public class ShakeActivity extends NewBaseActivity implements SensorEventListener {

	private static final String TAG = "childedu.ShakeActivity";
	/** acceleration beyond gravity, in m/s², that counts as a shake */
	private static final float SHAKE_THRESHOLD = 15f;

	private SensorManager mSensorManager;
	private TextView mResultTv;
	/**
	 * True from the moment a shake is detected until the request's end(); shakes in between are
	 * ignored.
	 */
	private boolean mIsAsking;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_shake;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.shake_title);
		mResultTv = (TextView) findViewById(R.id.shake_result_tv);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means no readings, and so no requests,
		// arrive while the screen is paused.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The magnitude is taken over all three axes: readings (0, 0, 26) give 26 − 9.81 ≈ 16.2,
		// above 15, so it counts; a phone at rest gives about 0.
		if (!mIsAsking && Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > SHAKE_THRESHOLD) {
			mIsAsking = true;
			API.shake(new CallBack<ResultShake>() {
				@Override
				public void prepare(String url, AjaxParams params) {
				}

				@Override
				public void success(ResultShake t) {
					// A response with no res part clears the text instead of failing.
					mResultTv.setText(t.getRes() != null ? t.getRes().getMsg() : "");
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "shake failure %s", e.getErrorMessage());
					mResultTv.setText(e.getErrorMessage());
				}

				@Override
				public void end() {
					// Clearing the flag in end() lets the next shake ask again once this request
					// is over.
					mIsAsking = false;
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
