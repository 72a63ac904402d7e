package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import net.tsz.afinal.http.AjaxParams;

public class ChildEduAPI<T> extends BaseAPI<T> {

	public void getAITeacherSkin(String u_type, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("u_type", u_type);
			String url = "http://www.kidsapp.example/api/aiteacher/skin";
			Log.i("childedu.ChildEduAPI", "getAITeacherSkin url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAITeacherSkin %s", e.getMessage());
		}
	}

	public void getFromNotificationData(String sync_key, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("sync_key", sync_key);
			String url = "http://www.kidsapp.example/api/aiteacher/ai_push";
			Log.i("childedu.ChildEduAPI", "getFromNotificationData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getFromNotificationData %s", e.getMessage());
		}
	}

	public void getAIRobotTalkListData(CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/lexicon_list";
			Log.i("childedu.ChildEduAPI", "getAIRobotTalkListData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAIRobotTalkListData %s", e.getMessage());
		}
	}
	
	public void upLoadAIRobotTalkData(String title, String keyWord, String content, boolean isTextType, 
			boolean isEditMsg, int id, String class_id, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("title", title);
			params.put("class_id", class_id);
			if(isEditMsg)
			{
				params.put("id", ""+id);
			}
			params.put("keyword", keyWord);
			if(isTextType)
			{
				params.put("content", content);
			}
			else
			{
				// only a local audio file is uploaded; an existing remote link is left as it is
				if(!content.startsWith("http")){
					params.put("link", new FileInputStream(new File(content)), content,
						"audio/mpeg");
				}
			}
			String url = "http://www.kidsapp.example/api/child/school_lexicon";
			Log.i("childedu.ChildEduAPI", "upLoadAIRobotTalkData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in upLoadAIRobotTalkData %s", e.getMessage());
		}
	}
	
	public void deleteAIRobotTalkData(int id, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/del_lexicon";
			Log.i("childedu.ChildEduAPI", "deleteAIRobotTalkData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteAIRobotTalkData %s", e.getMessage());
		}
	}
	
	public void getAIChildHabitCreateMsgList(boolean isTeacherWrok, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			if(isTeacherWrok)
			{
				params.put("teacher", "1");
			}
			String url = "http://www.kidsapp.example/api/child/clock_list";
			Log.i("childedu.ChildEduAPI", "getAIChildHabitCreateMsgList url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAIChildHabitCreateMsgList %s", e.getMessage());
		}
	}
	
	public void deleteAIChildHabitCreateMsg(int id, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/del_clock";
			Log.i("childedu.ChildEduAPI", "deleteAIChildHabitCreateMsg url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteAIChildHabitCreateMsg %s", e.getMessage());
		}
	}
	
	public void AddOrEditAIRemind(String title, String time, String content, 
			String repeat, boolean isTeacherWork, boolean isEdit, int id, String class_id, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("title", title);
			params.put("time", time);
			params.put("content", content);
			params.put("repeat", repeat);
			params.put("class_id", class_id);
			if(isTeacherWork)
			{
				params.put("teacher", "1");
			}
			if(isEdit)
			{
				params.put("id", ""+id);
			}
			String url = "http://www.kidsapp.example/api/child/save_clock";
			Log.i("childedu.ChildEduAPI", "AddOrEditAIRemind url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in AddOrEditAIRemind %s", e.getMessage());
		}
	}
	
	public void openOrOffAIChildHabitCreateMsg(int id, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/open_clock";
			Log.i("childedu.ChildEduAPI", "openOrOffAIChildHabitCreateMsg url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in openOrOffAIChildHabitCreateMsg %s", e.getMessage());
		}
	}
	
	public void getRegInterestInfo(CallBack<T> callBack) {
		try {
			request("http://www.kidsapp.example/api/popup/user_like", new AjaxParams(), callBack);
			Log.i("childedu.ChildEduAPI", "getRegInterestInfo url  = %s", "http://www.kidsapp.example/api/popup/user_like");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getRegInterestInfo %s", e.getMessage());
		}
	}

	public void postInterestInfo(String preference, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("preference", preference);
			String url = "http://www.kidsapp.example/api/popup/uppdata_user_like?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "postInterestInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.i("childedu.ChildEduAPI", "exception in postInterestInfo %s", e.getMessage());
		}
	}

	public void postUnLikeReason(String tags, String media_id, int series_id, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("series_id", "" + series_id);
			params.put("media_id", "" + media_id);
			params.put("tags", tags);
			String url = "http://www.kidsapp.example/api/series/add_dislike?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "postUnLikeReason url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.i("childedu.ChildEduAPI", "exception in postUnLikeReason %s", e.getMessage());
		}
	}

	public void getMoreInterestInfo(CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/invite/selectlike?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getMoreInterestInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getMoreInsterestInfo %s", e.getMessage());
		}
	}

	public void getNewGoodsList(CallBack<T> callBack)
	{
		try {
			AjaxParams params = new AjaxParams();
			params.put("ver", ""+Util.getClientVersion());
			String url = "http://www.kidsapp.example/api/user/goods?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getNewGoodsList url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getNewGoodsList %s", e.getMessage());
		}
	}

	public void kindergartenGetHomePagerFunctionIconInfo(CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("state", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/user/app_menu";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "kindergartenGetHomePagerFunctionIconInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in kindergartenGetHomePagerFunctionIconInfo %s", e.getMessage());
		}
	}
	
	public void kindergartenGetHomePagerFunctionCtrlInfo(String agentCode, String schoolId, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("token", regInfo.token);
			params.put("user_name", regInfo.username);
			params.put("platform", "1");
			params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("school_id", "" + schoolId);
			params.put("agent_code", agentCode);
			params.put("channel", "android12.0");
			params.put("devicetype", "xiaomi");
			String url = "http://www.kidsapp.example/api/child/icon_list";
			request(url, params, callBack);
			// params hold the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "kindergartenGetHomePagerFunctionCtrlInfo url = %s", url);
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in kindergartenGetHomePagerFunctionCtrlInfo %s", e.getMessage());
		}
	}
	
	public void setKindergartenHomePagerFunction(String agentCode, String schoolId, String functionId, int status, CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("token", regInfo.token);
			params.put("user_name", regInfo.username);
			params.put("platform", "1");
			params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("school_id", "" + schoolId);
			params.put("status", ""+status);
			params.put("id", functionId);
			params.put("agent_code", agentCode);
			params.put("channel", "android12.0");
			params.put("devicetype", "xiaomi");
			String url = "http://www.kidsapp.example/api/child/icon_update";
			request(url, params, callBack);
			// params hold the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "setKindergartenHomePagerFunction url = %s", url);
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in setKindergartenHomePagerFunction %s", e.getMessage());
		}
	}
	
	public void getKindergartenVideoDownLoadLink(String msg_id, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("msg_id", msg_id);
			params.put("op", "6");
			String url = "http://shop.kidsapp.example/mobile/open/?api=00403";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getKindergartenVideoDownLoadLink url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getKindergartenVideoDownLoadLink %s", e.getMessage());
		}
	}
	
	public void saveUpLoadVideoMask(String watermark, int duration, boolean isFromPubicVideo, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("watermark", watermark);
			if(isFromPubicVideo){
				params.put("duration", String.valueOf(duration));
			}
			String url = "http://www.kidsapp.example/api/user/advertise";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "saveUpLoadVideoMask url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in saveUpLoadVideoMask %s", e.getMessage());
		}
	}
	
	public void getWaterMask(CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/user/get_advertise";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getWaterMask url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getWaterMask %s", e.getMessage());
		}
	}
	
	public void getVideoPlayDislikeData(int msgId, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("media_id", ""+msgId);
			String url = "http://www.kidsapp.example/api/user/is_dislike";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getVideoPlayDislikeData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getVideoPlayDislikeData %s", e.getMessage());
		}
	}
	
	public void addVideoPlayDislikeData(int msgId, boolean isAddDislike, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("media_id", ""+msgId);
			if(isAddDislike){
				params.put("dislike", "1");
			}
			String url = "http://www.kidsapp.example/api/user/dislike";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "addVideoPlayDislikeData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in addVideoPlayDislikeData %s", e.getMessage());
		}
	}
	
	public void getDislikeVideoListData(CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/user/dislike_list";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getDislikeVideoListData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getDislikeVideoListData %s", e.getMessage());
		}
	}
}
