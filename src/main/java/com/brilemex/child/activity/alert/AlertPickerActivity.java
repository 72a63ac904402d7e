/*
 * Shows a picker screen chosen by an integer "module_code" extra and returns the chosen value to
 * the caller. onCreate reads the intent, and showContent routes the code to an init method. That
 * method sets the title and fills one or two wheels, or the date picker, from fixed arrays, then
 * gives the confirm button a listener that calls setResult(RESULT_OK) and finish. In two-wheel
 * pickers the first wheel's index decides the second wheel's list, kept in step by change and
 * scroll listeners that share mScrolling. A code that matches no case sets up no picker and leaves
 * the confirm button without a listener.
 */
package com.brilemex.child.activity.alert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.adapter.Wheel1Adapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ConstantModel;

import java.util.Calendar;

public class AlertPickerActivity extends BaseActivity {

	private static final String TAG = "AlertPickerActivity";

	private AbstractWheel mWheel1;
	private AbstractWheel mWheel2;
	private DatePicker mDatePicker;
	/**
	 * True while the first wheel is being dragged or flung. Change events in that time skip
	 * rebuilding the second wheel, and the rebuild runs once when scrolling finishes.
	 */
	private boolean mScrolling = false;

	private int mActiveCountry;

	private TextView mTitleTv;
	private Button mConfirmBtn;
	/**
	 * A value of "1" selects the school rank and major lists. Any other value, including null when
	 * the extra is absent, selects the training lists.
	 */
	private String mTeacherType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_picker);

		Intent i = getIntent();
		mTitleTv = (TextView) findViewById(R.id.tv_alert_picker_title);
		mConfirmBtn = (Button) findViewById(R.id.btn_alert_picker);

		// Read before showContent because initRankPicker and initMajorPicker branch on it.
		mTeacherType = i.getStringExtra("teacher_type");

		// A missing extra gives 0, which matches no case, so no picker is set up.
		showContent(i.getIntExtra("module_code", 0));
	}

	@SuppressLint("NewApi")
	private void showContent(int code) {
		// For codes 15 and 13 the order matters: the first-wheel init must run first, because the
		// second-wheel init attaches listeners to mWheel1.
		switch (code) {
		case 6:
		case 11:
			initBirthDatePicker();
			break;
		case 15:
			initProvincePicker();
			initCityPicker();
			break;
		case 9:
		case 12:
			initGradePicker(false);
			break;
		case 79:
			initGradePicker(true);
			break;
		case 13:
			initRankPicker();
			initMajorPicker();
			break;
		case 7:
			mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
			mWheel1.setVisibility(View.VISIBLE);
			mTitleTv.setText(R.string.picker_pregnant_date);

			mWheel1.setViewAdapter(new Wheel1Adapter(this,
					ConstantModel.PREGNANT_PERIOD));

			mConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The returned string is the array element at the wheel index, so the adapter
					// and this lookup must use the same array.
					int currentItem = mWheel1.getCurrentItem();
					Log.e("log", "currentItem:" + currentItem + ",value:"
							+ ConstantModel.PREGNANT_PERIOD[currentItem]);
					Intent intent = new Intent();
					intent.putExtra("pregnant",
							ConstantModel.PREGNANT_PERIOD[currentItem]);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			break;
		// 选择家长身份
		case 1024:
			mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
			mWheel1.setVisibility(View.VISIBLE);
			mTitleTv.setText("请选择家长身份");
			mWheel1.setViewAdapter(new Wheel1Adapter(this,
					ConstantModel.PARENT_IDENTIFY));
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int currentItem = mWheel1.getCurrentItem();
					Log.e("log", "currentItem:" + currentItem + ",value:"
							+ ConstantModel.PARENT_IDENTIFY[currentItem]);
					Intent intent = new Intent();
					intent.putExtra("parent_identify",
							ConstantModel.PARENT_IDENTIFY[currentItem]);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			break;
		// Codes 10001 and 10002 show the total-time list, and 10003 to 10006 show the forbid-time
		// list. Every one of them returns its choice under "parent_center_time_ctrl".
		case 10001:
			initTotalWatcherTime(ConstantModel.TOTAL_WATCHER_TIME, "选择累计观看时间", "parent_center_time_ctrl");
			break;
		case 10002:
			initTotalWatcherTime(ConstantModel.TOTAL_WATCHER_TIME, "选择累计观看时间", "parent_center_time_ctrl");
			break;
		case 10003:
			initTotalWatcherTime(ConstantModel.FORBID_WATCHER_TIME, "选择禁止观看时间", "parent_center_time_ctrl");
			break;
		case 10004:
			initTotalWatcherTime(ConstantModel.FORBID_WATCHER_TIME, "选择禁止观看时间", "parent_center_time_ctrl");
			break;
		case 10005:
			initTotalWatcherTime(ConstantModel.FORBID_WATCHER_TIME, "选择禁止观看时间", "parent_center_time_ctrl");
			break;
		case 10006:
			initTotalWatcherTime(ConstantModel.FORBID_WATCHER_TIME, "选择禁止观看时间", "parent_center_time_ctrl");
			break;
		}
	}

	/**
	 * Shows strings on the first wheel with title s. On confirm it returns strings[currentItem]
	 * under intentKey, so the same array drives both display and lookup.
	 */
	private void initTotalWatcherTime(final String[] strings, String s, final String intentKey) {
		mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
		mWheel1.setVisibility(View.VISIBLE);
		mTitleTv.setText(s);

		mWheel1.setViewAdapter(new Wheel1Adapter(this, strings));

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentItem = mWheel1.getCurrentItem();
				Intent intent = new Intent();
				intent.putExtra(intentKey, strings[currentItem]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initProvincePicker() {
		mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
		mWheel1.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.picker_city);

		mWheel1.setViewAdapter(new Wheel1Adapter(this, ConstantModel.PROVINCE));
	}

	private void initCityPicker() {
		mWheel2 = (AbstractWheel) findViewById(R.id.wheel_alert_picker2);
		mWheel2.setVisibility(View.VISIBLE);

		// The second wheel starts with the list for first-wheel index 0. It is replaced through
		// updateCities when the first wheel moves.
		mWheel2.setViewAdapter(new Wheel1Adapter(this, Utilities.getCity(0)));

		mWheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// A change outside a scroll, such as a tap, rebuilds the city list at once.
				if (!mScrolling) {
					updateCities(mWheel2, Utilities.getCity(mWheel1.getCurrentItem()));
				}
			}
		});

		mWheel1.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				mScrolling = true;
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				mScrolling = false;
				// Rebuilds using only the final index. For example, a fling from 0 to 5 fires
				// several onChanged calls that are all skipped, then one update with getCity(5).
				updateCities(mWheel2, Utilities.getCity(mWheel1.getCurrentItem()));
			}
		});

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentItem1 = mWheel1.getCurrentItem();
				String province = ConstantModel.PROVINCE[currentItem1];

				int currentItem2 = mWheel2.getCurrentItem();
				// Looks the city up in getCity(currentItem1), the same list updateCities last put
				// on the second wheel, so mWheel2's index is read against the list the user saw.
				// Both names are returned together as a String array under "city".
				String city = Utilities.getCity(currentItem1)[currentItem2];

				Log.e("log", "省份：" + province + ",城市：" + city);

				Intent intent = new Intent();
				String[] place = new String[] { province, city };
				intent.putExtra("city", place);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * The same isKindergarten flag picks the adapter array and the lookup array in onClick, so the
	 * returned grade matches the row shown.
	 */
	private void initGradePicker(final boolean isKindergarten) {
		mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
		mWheel1.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.picker_grade);

		if (isKindergarten) {
			mWheel1.setViewAdapter(new Wheel1Adapter(this, ConstantModel.CHILD_GRADE_KINDERGARTEN));
		} else {
			mWheel1.setViewAdapter(new Wheel1Adapter(this, ConstantModel.CHILD_GRADE));
		}

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentItem = mWheel1.getCurrentItem();
				Intent intent = new Intent();
				if (isKindergarten) {
					Log.e("log", "currentItem:" + currentItem + ",value:" + ConstantModel.CHILD_GRADE_KINDERGARTEN[currentItem]);
					intent.putExtra("child_grade", ConstantModel.CHILD_GRADE_KINDERGARTEN[currentItem]);
				} else {
					Log.e("log", "currentItem:" + currentItem + ",value:" + ConstantModel.CHILD_GRADE[currentItem]);
					intent.putExtra("child_grade", ConstantModel.CHILD_GRADE[currentItem]);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initRankPicker() {
		mWheel1 = (AbstractWheel) findViewById(R.id.wheel_alert_picker1);
		mWheel1.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.picker_major);

		// Fills the first wheel only. The confirm listener is set by initMajorPicker, which must
		// be called after this method.
		if ("1".equals(mTeacherType)) {
			mWheel1.setViewAdapter(new Wheel1Adapter(this, ConstantModel.TEACHER_SCHOOL_RANK));
		} else {
			mWheel1.setViewAdapter(new Wheel1Adapter(this, ConstantModel.TEACHER_TRAIN_RANK));
		}
	}

	private void initMajorPicker() {
		mWheel2 = (AbstractWheel) findViewById(R.id.wheel_alert_picker2);
		mWheel2.setVisibility(View.VISIBLE);

		if ("1".equals(mTeacherType)) {
			mWheel2.setViewAdapter(new Wheel1Adapter(this, Utilities.getSchoolMajor(0)));
		} else {
			mWheel2.setViewAdapter(new Wheel1Adapter(this, Utilities.getTrainMajor(0)));
		}

		mWheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (!mScrolling) {
					if ("1".equals(mTeacherType)) {
						updateCities(mWheel2, Utilities.getSchoolMajor(mWheel1.getCurrentItem()));
					} else {
						updateCities(mWheel2, Utilities.getTrainMajor(mWheel1.getCurrentItem()));
					}
				}
			}
		});

		mWheel1.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				mScrolling = true;
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				mScrolling = false;

				if ("1".equals(mTeacherType)) {
					updateCities(mWheel2, Utilities.getSchoolMajor(mWheel1.getCurrentItem()));
				} else {
					updateCities(mWheel2, Utilities.getTrainMajor(mWheel1.getCurrentItem()));
				}

			}
		});

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rank and major are joined with one space, so rank "A" and major "B" return
				// "A B" under "Major".
				String level = "";
				String currentItem = "";
				if ("1".equals(mTeacherType)) {
					level = ConstantModel.TEACHER_SCHOOL_RANK[mWheel1.getCurrentItem()];
					currentItem = Utilities.getSchoolMajor(mWheel1.getCurrentItem())[mWheel2.getCurrentItem()];
				} else {
					level = ConstantModel.TEACHER_TRAIN_RANK[mWheel1.getCurrentItem()];
					currentItem = Utilities.getTrainMajor(mWheel1.getCurrentItem())[mWheel2.getCurrentItem()];
				}
				Log.e("log", "level:" + level + ",currentItem:" + currentItem);
				Intent intent = new Intent();
				intent.putExtra("Major", level + " " + currentItem);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void initBirthDatePicker() {
		mDatePicker = (DatePicker) findViewById(R.id.dp_alert_picker);
		mDatePicker.setVisibility(View.VISIBLE);

		// setCalendarViewShown exists only from API 11, so it is called only when SDK_INT is above
		// 10.
		if (Build.VERSION.SDK_INT > 10) {
			mDatePicker.setCalendarViewShown(false);
		}

		mTitleTv.setText(R.string.picker_date);

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being edited in a picker field before the
				// getters read it.
				mDatePicker.clearFocus();
				int year = mDatePicker.getYear();
				// DatePicker and Calendar months are zero-based, so both get 1 added to compare
				// and return months 1 to 12.
				int month = mDatePicker.getMonth() + 1;
				int day = mDatePicker.getDayOfMonth();

				Calendar c = Calendar.getInstance();
				int year2 = c.get(Calendar.YEAR);
				int month2 = c.get(Calendar.MONTH) + 1;
				int day2 = c.get(Calendar.DAY_OF_MONTH);

				Log.e(TAG, "pick date:" + year + "-" + month + "-" + day);
				Log.e(TAG, "current date:" + year2 + "-" + month2 + "-" + day2);
				// Rejects a later year, then any year more than 100 below the current one. Then,
				// within the current year, it rejects a later month, or the same month with a
				// later day. With current year Y, year Y-100 passes whatever its month, while
				// Y-101 fails. An accepted date is returned as {year, month, day} under
				// "birthdate", with a 1-based month.
				if (year > year2) {
					Utilities.showShortToast(AlertPickerActivity.this, "日期不能大于当前日期，请重新选择");
				} else if ((year2 - year) > 100) {
					Utilities.showShortToast(AlertPickerActivity.this, "选择日期不能大于100年，请重新选择");
				} else if ((year == year2 && month > month2) || (year == year2 && (month == month2 && day > day2))) {
					Utilities.showShortToast(AlertPickerActivity.this, "日期不能大于当前日期，请重新选择");
				} else {
					int[] resultDate = new int[] { year, month, day };
					Intent i = new Intent();
					i.putExtra("birthdate", resultDate);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	/**
	 * Used for both the city and major wheels. Resetting the selection to 0 keeps the old index
	 * from pointing past the end of a shorter new list.
	 */
	private void updateCities(AbstractWheel wheel2, String[] city) {
		wheel2.setViewAdapter(new Wheel1Adapter(this, city));
		wheel2.setCurrentItem(0);
	}

}
