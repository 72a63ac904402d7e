/*
 * Enforces a daily play-time limit. getTimeData totals today's minutes from learn_record for four
 * category ids. When time control is on, JudgePlayTimeIsCanPlay compares that total with a weekday
 * or weekend limit from the account preferences. If the total is over the limit it opens the
 * parent centre screen and returns false; otherwise it returns true.
 */
package com.brilemex.child.util;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JudgeUtil {
	
	public static int getTimeData(Context mActivity) {
		MyDatabaseDao mMDDao;
		int mTotalPlayTime = 0;
		mMDDao = new MyDatabaseDao(mActivity);
		String tableName = "learn_record";
		String[] columns = { "parent_type_id",
				"sum(play_time)" };
		String groupBy = "parent_type_id";
		// One row per parent_type_id. Index 0 is the type id and index 1 is the play_time summed
		// over today's rows of learn_record (add_time in local time), in seconds.
		List<List<Object>> list = mMDDao.queryRecords(
				DBConstants.DB_USER_SEPERATE, tableName, columns,
				"date(add_time / 1000, 'unixepoch', 'localtime') = date('now', 'localtime')", null,
				groupBy, null, null);

		if (list != null) {
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					List<Object> childList = list.get(i);
					if (childList != null) {
						// 播放时长换算成分钟，向上取整
						int playTime = (int) Math.ceil(Double
								.parseDouble(Util.nullAsNil(childList.get(1))) / 60);
						// Each group's seconds are rounded up to whole minutes and never count as
						// zero: 61 s gives 2, 60 s gives 1 and 0 s gives 1.
						if(playTime == 0){
							playTime  = 1;
						}
						// Only parent_type_id 1, 19, 7 and 13 add to the total; every other group
						// is skipped.
						if (Integer.parseInt(Util.nullAsNil(childList.get(0))) == 1) {
							mTotalPlayTime += playTime;
						} else if (Integer.parseInt(Util.nullAsNil(childList
								.get(0))) == 19) {
							mTotalPlayTime += playTime;
						} else if (Integer.parseInt(Util.nullAsNil(childList
								.get(0))) == 7) {
							mTotalPlayTime += playTime;
						} else if (Integer.parseInt(Util.nullAsNil(childList
								.get(0))) == 13) {
							mTotalPlayTime += playTime;
						}
					}
				}
			}
		}
		return mTotalPlayTime;
	}
	
	/**
	 * 获取今天是星期几
	 */
	public static int getWeekOfDay(long currentTime) {
		// Returns Calendar.DAY_OF_WEEK for the current clock in the default time zone, where 1 is
		// Sunday and 7 is Saturday.
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		return (calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	public static  boolean JudgePlayTimeIsCanPlay(Context context) {
		boolean isCanRead = true ;
		// With time control off, the method returns true without querying the database.
		if(Utilities.getBooleanFromAccountSharedPreferences(context, "sp_key_time_ctrl")){
			int week = getWeekOfDay(System.currentTimeMillis());
			Log.i("mdzz", "JudgePlayTimeIsCanPlay: " + week);
			if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
				// Saturday and Sunday use sp_key_total_time_2 and weekdays use
				// sp_key_total_time_1. Both are compared with getTimeData's minute total.
				int todayCanPlayTime = Utilities.getIntFromAccountSharedPreferences(context, "sp_key_total_time_2");
				int hadPlayTime  = getTimeData(context);
				// Only a total strictly above the limit blocks play: with a limit of 30 and 30
				// minutes played, play is still allowed.
				if(hadPlayTime > todayCanPlayTime){
					isCanRead = false;
				}
			}else{
				int todayCanPlayTime = Utilities.getIntFromAccountSharedPreferences(context, "sp_key_total_time_1");
				int hadPlayTime  = getTimeData(context);
				if(hadPlayTime > todayCanPlayTime){
					isCanRead = false;
				}
				Log.i("mdzz", "hadPlayTime:"+hadPlayTime+"todayCanPlayTime: " + todayCanPlayTime);
			}
			if(!isCanRead) {			
				// The parent centre is started from the given context each time play is refused,
				// before false is returned.
				Intent intent = new Intent(context,ParentCenterActivity.class);
				context.startActivity(intent);
			}
		}
		return isCanRead;		
	}
}
