/*
 * Parent settings screen that stores viewing limits in per-account shared preferences and redraws
 * them from there. Each control writes its own preference as it changes, so leaving the screen
 * needs no separate save step. Time limits come back from a picker activity keyed by request codes
 * 10001–10006. The play count is set either with plus and minus buttons or with four switches that
 * turn each other off, and both paths share the playCount field. If the gesture lock is on,
 * onCreate opens the unlock screen first. onActivityResult then handles the picker,
 * gesture-creation and exit results.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.activity.setting.EyeProtectModeSettingActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVideoDislikeListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.RecentPlayActivity;
import com.brilemex.child.plugin.lockpattern.CreateGesturePwdActivity;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.view.SwitchButton;

import net.tsz.afinal.http.AjaxParams;

/**
 * Each switch listener and click handler writes its preference as soon as it fires;
 * onActivityResult applies the values returned by the launched activities.
 */
public class ParentCenterActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * The time views show minutes for the two total limits and whole hours for the two forbidden
     * ranges; forbidSizeTv shows the server count of disliked videos.
     */
    private TextView totalWatcherTimeTv1, forbidSizeTv, totalWatcherTimeTv2, forbidTimeTv1, forbidTimeTv2, forbidTimeTv3, forbidTimeTv4;
    private SwitchButton timeCtrlSb, playCountCtrlSb1, playCountCtrlSb2, playCountCtrlSb3, protectEyesSb, playCountCtrlSb4, setGestureSb, countCtrlSb;
    /**
     * Request code for the unlock screen. onActivityResult has no case for it, so only its result
     * code matters.
     */
    private final int parentCenterRequestCode = 4112;
    private LinearLayout time_ctrl_content_rl, countCtrlLl, playSettingLl;
    private TextView playCountTv;
    private EditText mPlayCountEt;
    /**
     * Custom play count shown by the plus and minus controls. Each preset switch resets it to 0
     * when turned on, and restoring saved state sets it only when the stored value matches no
     * preset.
     */
    private int playCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("家长中心");
        // The field initializer further down runs at construction, before onCreate, so this
        // assignment is the value that addListener later sees.
        gestureLockEnabled = getPrivacySettingStatus("preferences_privacy_gesture");
        if (gestureLockEnabled) {
            Intent intent = new Intent(this, UnlockGesturePwdActivity.class);
            intent.putExtra("is_from_parent_center", true);
            // The rest of onCreate still builds the screen under the unlock activity; a 1218
            // result from it lands in onActivityResult and closes this screen.
            startActivityForResult(intent, parentCenterRequestCode);
        }
        // Settings are already persisted by each control, so the header button only has to close
        // the screen.
        setHeaderRightButton("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order matters: initView fills the fields the other two use, and initUIBySavedState
        // runs before addListener, so its setChecked calls happen while no change listener is
        // attached yet and write nothing back.
        initView();
        initUIBySavedState();
        addListener();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_parent_center;
    }

    /**
     * Looks up every view once and keeps it in a field; any later method that touches a view
     * relies on this having run.
     */
    private void initView() {
        forbidSizeTv = (TextView) findViewById(R.id.forbid_play_size_tv);
        playCountTv = (TextView) findViewById(R.id.play_count_tv);
        mPlayCountEt = (EditText) findViewById(R.id.play_count_et);

        totalWatcherTimeTv1 = (TextView) findViewById(R.id.parent_center_total_watcher_time1_tv);
        totalWatcherTimeTv2 = (TextView) findViewById(R.id.parent_center_total_watcher_time2_tv);
        forbidTimeTv1 = (TextView) findViewById(R.id.parent_center_forbid_time1_tv);
        forbidTimeTv2 = (TextView) findViewById(R.id.parent_center_forbid_time2_tv);
        forbidTimeTv3 = (TextView) findViewById(R.id.parent_center_forbid_time3_tv);
        forbidTimeTv4 = (TextView) findViewById(R.id.parent_center_forbid_time4_tv);
        timeCtrlSb = (SwitchButton) findViewById(R.id.parent_center_time_ctrl_sb);
        playCountCtrlSb1 = (SwitchButton) findViewById(R.id.parent_center_play_count_sb1);
        playCountCtrlSb1.setEnableEffect(false);
        playCountCtrlSb2 = (SwitchButton) findViewById(R.id.parent_center_play_count_sb2);
        playCountCtrlSb2.setEnableEffect(false);
        playCountCtrlSb3 = (SwitchButton) findViewById(R.id.parent_center_play_count_sb3);
        playCountCtrlSb3.setEnableEffect(false);
        playCountCtrlSb4 = (SwitchButton) findViewById(R.id.parent_center_play_count_sb4);
        playCountCtrlSb4.setEnableEffect(false);
        protectEyesSb = (SwitchButton) findViewById(R.id.parent_center_protect_eyes_sb);
        playSettingLl = (LinearLayout) findViewById(R.id.play_setting_ll);
        setGestureSb = (SwitchButton) findViewById(R.id.set_gesture_sb);
        time_ctrl_content_rl = (LinearLayout) findViewById(R.id.time_ctrl_content_rl);
        countCtrlLl = (LinearLayout) findViewById(R.id.count_trl_ll);
        countCtrlSb = (SwitchButton) findViewById(R.id.parent_center_play_count_ctrl_sb);
        countCtrlSb.setEnableEffect(false);
    }

    private void addListener() {
        // The disliked-video request is started through MyHandlerThread.postToWorker instead of
        // being called directly here.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                getForbidPlayVideoData();
            }
        });

        // Minus button: does nothing at 0, so the count never goes negative. Otherwise it lowers
        // playCount, shows it in both views and writes it under the int key and the long key.
        findViewById(R.id.play_count_remove_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: playCount 4 goes to 3, and 3 is written to both keys. On the next
                // restore a stored 3 matches a preset and turns on playCountCtrlSb2, so a custom
                // 3, 5 or 7 cannot be told apart from a preset.
                if (playCount > 0) {
                    playCount--;
                    mPlayCountEt.setText("" + playCount);
                    playCountTv.setText(String.valueOf(playCount));
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", playCount);
                    Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                            "preference_video_play_max_amount_key", playCount);

                    // Turns off any preset switch that is still on, so the screen no longer shows
                    // a preset next to the custom count.
                    if (playCountCtrlSb1.isChecked()) {
                        playCountCtrlSb1.setChecked(false);
                    }

                    if (playCountCtrlSb2.isChecked()) {
                        playCountCtrlSb2.setChecked(false);
                    }

                    if (playCountCtrlSb3.isChecked()) {
                        playCountCtrlSb3.setChecked(false);
                    }

                    if (playCountCtrlSb4.isChecked()) {
                        playCountCtrlSb4.setChecked(false);
                    }
                }
            }
        });

        // Plus button: no upper bound is checked. Like the minus button, it writes the new count
        // to both keys and turns off the presets.
        findViewById(R.id.play_count_add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playCount++;
                mPlayCountEt.setText("" + playCount);
                playCountTv.setText(String.valueOf(playCount));
                Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", playCount);
                Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                        "preference_video_play_max_amount_key", playCount);

                if (playCountCtrlSb1.isChecked()) {
                    playCountCtrlSb1.setChecked(false);
                }

                if (playCountCtrlSb2.isChecked()) {
                    playCountCtrlSb2.setChecked(false);
                }

                if (playCountCtrlSb3.isChecked()) {
                    playCountCtrlSb3.setChecked(false);
                }

                if (playCountCtrlSb4.isChecked()) {
                    playCountCtrlSb4.setChecked(false);
                }
            }
        });

        // All these views route to onClick, which tells them apart by view id.
        findViewById(R.id.parent_center_protect_eyes_ll).setOnClickListener(this);
        totalWatcherTimeTv1.setOnClickListener(this);
        totalWatcherTimeTv2.setOnClickListener(this);
        forbidTimeTv1.setOnClickListener(this);
        forbidTimeTv2.setOnClickListener(this);
        forbidTimeTv3.setOnClickListener(this);
        forbidTimeTv4.setOnClickListener(this);
        playSettingLl.setOnClickListener(this);

        // The switch state is saved and also decides whether the time-limit panel is shown.
        timeCtrlSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Utilities.saveBooleanToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_time_ctrl", isChecked);
                if (isChecked) {
                    time_ctrl_content_rl.setVisibility(View.VISIBLE);
                } else {
                    time_ctrl_content_rl.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern for the play-count panel, under its own boolean key.
        countCtrlSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Utilities.saveBooleanToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_ctrl", isChecked);
                if (isChecked) {
                    countCtrlLl.setVisibility(View.VISIBLE);
                } else {
                    countCtrlLl.setVisibility(View.GONE);
                }
            }
        });

        // Preset switches: turning one on resets the custom count to 0, stores its limit under
        // both keys and turns the other three off. Turning any preset off writes 7 to the int key
        // only and leaves the long key alone.
        playCountCtrlSb1.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    playCount = 0;
                    mPlayCountEt.setText("" + playCount);
                    playCountTv.setText(String.valueOf(playCount));
                    // This preset stores Integer.MAX_VALUE in both keys; the long key receives it
                    // widened to a long.
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", Integer.MAX_VALUE);
                    playCountCtrlSb2.setChecked(false);
                    playCountCtrlSb3.setChecked(false);
                    playCountCtrlSb4.setChecked(false);
                    Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                            "preference_video_play_max_amount_key", Integer.MAX_VALUE);
                } else {
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 7);
                }
            }
        });

        // Preset with limit 3.
        playCountCtrlSb2.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    playCount = 0;
                    mPlayCountEt.setText("" + playCount);
                    playCountTv.setText(String.valueOf(playCount));
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 3);
                    playCountCtrlSb1.setChecked(false);
                    playCountCtrlSb3.setChecked(false);
                    playCountCtrlSb4.setChecked(false);
                    Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                            "preference_video_play_max_amount_key", 3);
                } else {
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 7);
                }
            }
        });

        // Preset with limit 5.
        playCountCtrlSb3.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    playCount = 0;
                    mPlayCountEt.setText("" + playCount);
                    playCountTv.setText(String.valueOf(playCount));
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 5);
                    playCountCtrlSb2.setChecked(false);
                    playCountCtrlSb1.setChecked(false);
                    playCountCtrlSb4.setChecked(false);
                    Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                            "preference_video_play_max_amount_key", 5);
                } else {
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 7);
                }
            }
        });

        // Preset with limit 7. Its off branch writes the same 7 as its on branch.
        playCountCtrlSb4.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    playCount = 0;
                    mPlayCountEt.setText("" + playCount);
                    playCountTv.setText(String.valueOf(playCount));
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 7);
                    playCountCtrlSb2.setChecked(false);
                    playCountCtrlSb3.setChecked(false);
                    playCountCtrlSb1.setChecked(false);
                    Utilities.saveLongToAccountSharedPreferences(ParentCenterActivity.this,
                            "preference_video_play_max_amount_key", 7);
                } else {
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_play_count_5", 7);
                }
            }
        });

        // Only the boolean is saved here; the eye-protection settings screen opens from the row
        // click in onClick.
        protectEyesSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Utilities.saveBooleanToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_protect_eyes", isChecked);
            }
        });

        // The switch is checked before its listener is attached, so restoring the state does not
        // call switchGesture and open the gesture-creation screen again.
        if (gestureLockEnabled)
            setGestureSb.setChecked(true);
        setGestureSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                switchGesture(isChecked);
            }
        });
    }

    /**
     * Reads each saved preference and sets the matching switch, visibility or text. It must run
     * before addListener, as explained in onCreate.
     */
    private void initUIBySavedState() {
        boolean  timeCtrlIsOpen = Utilities.getBooleanFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_time_ctrl");
        if (timeCtrlIsOpen) {
            timeCtrlSb.setChecked(true);
            time_ctrl_content_rl.setVisibility(View.VISIBLE);
        } else {
            time_ctrl_content_rl.setVisibility(View.GONE);
        }

        boolean  playCountIsOpen = Utilities.getBooleanFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_play_count_ctrl");
        if (playCountIsOpen) {
            countCtrlSb.setChecked(true);
            countCtrlLl.setVisibility(View.VISIBLE);
        } else {
            // Unlike the time switch, this switch is also set to false explicitly when its saved
            // value is off.
            countCtrlSb.setChecked(false);
            countCtrlLl.setVisibility(View.GONE);
        }

        // Total limits are stored as plain minute counts and shown with the minutes suffix, for
        // example 30 becomes "30分钟".
        int totalTime1 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_total_time_1");
        totalWatcherTimeTv1.setText(totalTime1 + "分钟");

        int totalTime2 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_total_time_2");
        totalWatcherTimeTv2.setText(totalTime2 + "分钟");

        // 禁止观看时间
        int forbidTime1 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_forbid_time_1");
        // Start hours show as "H:00" and end hours as "--H:00". For example, a saved start of 21
        // and end of 7 show "21:00" and "--7:00".
        forbidTimeTv1.setText(forbidTime1 + ":00");

        int forbidTime2 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_forbid_time_2");
        forbidTimeTv2.setText("--" + forbidTime2 + ":00");

        int forbidTime3 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_forbid_time_3");
        forbidTimeTv3.setText(forbidTime3 + ":00");

        int forbidTime4 = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_forbid_time_4");
        forbidTimeTv4.setText("--" + forbidTime4 + ":00");

        // 播放设置
        int play = Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_play_count_5");
        // Maps the stored int back to a switch: MAX_VALUE turns on sb1, 3 sb2, 5 sb3 and 7 sb4.
        // Any other value is treated as a custom count. In the preset cases playCount stays 0.
        switch (play) {
            case Integer.MAX_VALUE:
                playCountCtrlSb1.setChecked(true);
                break;
            case 3:
                playCountCtrlSb2.setChecked(true);
                break;
            case 5:
                playCountCtrlSb3.setChecked(true);
                break;
            case 7:
                playCountCtrlSb4.setChecked(true);
                break;
            default:
                // Only playCountTv is updated here; mPlayCountEt keeps its layout text until plus
                // or minus is pressed.
                playCount = play;
                playCountTv.setText(String.valueOf(play));
                break;
        }
        boolean isProtectEyes = Utilities.getBooleanFromAccountSharedPreferences(ParentCenterActivity.this,"sp_key_protect_eyes");
        if (isProtectEyes)
            protectEyesSb.setChecked(true);
    }

    /**
     * Loads the disliked-video list and shows its size. prepare shows a cancelable loading dialog
     * and end dismisses it, so end is expected to follow every prepare.
     */
    private void getForbidPlayVideoData() {
        API.getDislikeVideoListData(new CallBack<ResultVideoDislikeListInfo>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultVideoDislikeListInfo resultInfo) {
                Log.i("mdzz", "getForbidPlayVideoData success");
                // A null data object or video list leaves the old text in place. An empty list
                // shows a count of 0.
                if (resultInfo.getData() != null && resultInfo.getData().getVideo() != null) {
                    int size = resultInfo.getData().getVideo().size();
                    if (forbidSizeTv != null) {
                        forbidSizeTv.setText("已有" + size + "部");
                    }
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.i("mdzz", "getForbidPlayVideoData failure: " + e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    /**
     * The six time views each map to a distinct request code, and onActivityResult uses the same
     * code to decide which preference to update.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.parent_center_total_watcher_time1_tv) {
            selectTotalTime(10001);
        } else if (view.getId() == R.id.parent_center_total_watcher_time2_tv) {
            selectTotalTime(10002);
        } else if (view.getId() == R.id.parent_center_forbid_time1_tv) {
            selectTotalTime(10003);
        } else if (view.getId() == R.id.parent_center_forbid_time2_tv) {
            selectTotalTime(10004);
        } else if (view.getId() == R.id.parent_center_forbid_time3_tv) {
            selectTotalTime(10005);
        } else if (view.getId() == R.id.parent_center_forbid_time4_tv) {
            selectTotalTime(10006);
        } else if (view.getId() == R.id.parent_center_protect_eyes_ll) {
            Intent intent = new Intent(this, EyeProtectModeSettingActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.play_setting_ll) {
            Intent intent = new Intent(this, RecentPlayActivity.class);
            intent.putExtra("is_from_kindergarten", true);
            intent.putExtra("is_from_parent_center", true);
            startActivity(intent);
        }
    }

    /**
     * The same code is sent as the module_code extra and used as the request code, so the picker
     * gets it both ways and the result comes back under it.
     */
    private void selectTotalTime(int requestCode) {
        Intent intent = new Intent(this, AlertPickerActivity.class);
        intent.putExtra("module_code", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Turning the switch on does not enable the lock yet; it opens gesture creation with code 37,
     * and the preference becomes true only when that returns result code 1. Turning it off clears
     * the preference at once.
     */
    private void switchGesture(boolean isChecked) {
        String key = "preferences_privacy_gesture";
        if (isChecked) {
            Intent intent = new Intent(this, CreateGesturePwdActivity.class);
            intent.putExtra("module_code", 37);
            startActivityForResult(intent, 37);
        } else {
            setPrivacySettingStatus(key, false);
        }
    }

    private void setPrivacySettingStatus(String key, boolean status) {
        Utilities.saveBooleanToAccountSharedPreferences(ParentCenterActivity.this, key, status);
    }

    private boolean getPrivacySettingStatus(String key) {
        return Utilities.getBooleanFromAccountSharedPreferences(ParentCenterActivity.this, key);
    }

    /**
     * Reads a stored int. onActivityResult uses it to compare a newly picked hour against the
     * other end of the same range.
     */
    private int getSaveValue(String key) {
        return Utilities.getIntFromAccountSharedPreferences(ParentCenterActivity.this, key);
    }

    /**
     * Read again at the start of onCreate and used in addListener to set the initial switch state.
     */
    boolean gestureLockEnabled = false;

    /**
     * There are three branches by result code: RESULT_OK with data, 1, and 1218. Any other result
     * code, or RESULT_OK with null data, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 37:
                    // Gesture creation returning RESULT_OK unchecks the switch; the switch stays
                    // on only when the result is 1, handled below.
                    setGestureSb.setChecked(false);
                    break;
                case 10001:
                    String time1 = data.getStringExtra("parent_center_time_ctrl");
                    totalWatcherTimeTv1.setText(time1 + "分钟");
                    // Integer.valueOf throws NumberFormatException if the extra is null or not
                    // numeric, so the picker must return a digit string under this key.
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_total_time_1", Integer.valueOf(time1));
                    break;
                case 10002:
                    String time2 = data.getStringExtra("parent_center_time_ctrl");
                    totalWatcherTimeTv2.setText(time2 + "分钟");
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_total_time_2", Integer.valueOf(time2));
                    break;
                case 10003:
                    String time3 = data.getStringExtra("parent_center_time_ctrl");
                    int time31 = Integer.valueOf(time3);
                    // A start hour of 24 is stored as 0. For example, picking 24 shows "0:00".
                    if (time31 == 24) {
                        time31 = 0;
                    }
                    forbidTimeTv1.setText(time31 + ":00");
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_1", time31);

                    // Keeps the end hour after the start: a start of 22 with a saved end of 20
                    // moves the end to 23. A start of 23 gives an end of 24.
                    if (time31 > getSaveValue("sp_key_forbid_time_2")) {
                        forbidTimeTv2.setText("--" + (time31 + 1) + ":00");
                        Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_2", time31+1);
                    }
                    break;
                case 10004:
                    String time4 = data.getStringExtra("parent_center_time_ctrl");
                    int time41 = Integer.valueOf(time4);
                    // An end hour of 0 is stored as 24, so midnight counts as the end of the day
                    // rather than its start.
                    if (time41 == 0) {
                        time41 = 24;
                    }
                    forbidTimeTv2.setText("--" + time41 + ":00");
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_2", time41);

                    // Keeps the start hour before the end: an end of 6 with a saved start of 8
                    // moves the start to 5.
                    if (time41 < getSaveValue("sp_key_forbid_time_1")) {
                        forbidTimeTv1.setText((time41 - 1) + ":00");
                        Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_1", time41 - 1);
                    }
                    break;
                // Same rules as 10003, applied to the second range's start.
                case 10005:
                    String time5 = data.getStringExtra("parent_center_time_ctrl");
                    int time51 = Integer.valueOf(time5);
                    if (time51 == 24) {
                        time51 = 0;
                    }
                    forbidTimeTv3.setText(time51 + ":00");
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_3", time51);

                    if (time51 > getSaveValue("sp_key_forbid_time_4")) {
                        forbidTimeTv4.setText("--" + (time51 + 1) + ":00");
                        Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_4", time51+1);
                    }
                    break;
                // Same rules as 10004, applied to the second range's end.
                case 10006:
                    String time6 = data.getStringExtra("parent_center_time_ctrl");
                    int time61 = Integer.valueOf(time6);
                    if (time61 == 0) {
                        time61 = 24;
                    }
                    forbidTimeTv4.setText("--" + time61 + ":00");
                    Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_4", time61);

                    if (time61 < getSaveValue("sp_key_forbid_time_3")) {
                        forbidTimeTv3.setText((time61 - 1) + ":00");
                        Utilities.saveIntToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_forbid_time_3", time61 - 1);
                    }
                    break;
            }
            // This runs after any RESULT_OK with data, whatever the request code, including 37. It
            // turns time control on in both the switch and the preference.
            timeCtrlSb.setChecked(true);
            Utilities.saveBooleanToAccountSharedPreferences(ParentCenterActivity.this, "sp_key_time_ctrl", true);
        } else if (resultCode == 1) {
            if (requestCode == 37) {
                setGestureSb.setChecked(true);
                setPrivacySettingStatus("preferences_privacy_gesture", true);

            }
        } else if (resultCode == 1218) {
            finish();
        }
    }

}
