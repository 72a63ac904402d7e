/*
 * Builds request payloads for the signed-in user's own data, member profiles, private messages,
 * notifications, follows, favourites and related lists, then hands each one to the BaseBusiness
 * transport. Most methods start from getBaseJsonObject() and add their own fields.
 * getMemberPostedList and getFollowList instead build a fresh object with the uid and token read
 * from shared preferences. Lists that a screen may show offline go through getJsonDataWithCache
 * with the caller's network-first flag; actions and live lists go through
 * getJsonDataFromApiServer. The system-notice methods skip JSON entirely and call getDataFromUrl
 * with a query-string URL on ConstantCode.NEW_NOTIFY_MESSAGE. Several methods share an api code
 * and differ only in fields: "00012" takes op "del" to delete and op "update" to list, and "00013"
 * lists with a page or deletes with op "del".
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBusiness extends BaseBusiness {

	public final String TAG = "MineBusiness";
	private Context mContext;

	public MineBusiness(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * @todo 获取用户自己的信息
	 * @param isNetWorkFirst
	 * @param callBack
	 */
	public void getMineProfile(boolean isNetWorkFirst, DataResponseCallBack callBack) {
		// Here the try also wraps the send, so a JSONException means no request goes out. In most
		// other methods the request is still sent with whatever fields were added before the
		// exception.
		try {
			JSONObject jsonData = getBaseJsonObject();
			jsonData.put("get_mine", 1);
			getJsonDataWithCache(jsonData, "00010", isNetWorkFirst, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This uses the same api code as getMineProfile. The get_mine flag is added only when
	 * isGetMine is true, so the same endpoint can return another member's profile alone.
	 */
	public void getMemberProfile(String uId, String quid, boolean isNetWorkFirst, boolean isGetMine, DataResponseCallBack callBack) {
		try {
			JSONObject jsonData = getBaseJsonObject();
			jsonData.put("uid", uId);
			jsonData.put("quid", quid);
			if (isGetMine)
				jsonData.put("get_mine", 1);
			getJsonDataWithCache(jsonData, "00010", isNetWorkFirst, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMemberPostedList(String uId, String type, int page, boolean isNetWorkFirst,
		DataResponseCallBack callBack) {
		// The token is read straight from the stored RegInfo rather than taken from
		// getBaseJsonObject, so it reflects whatever the preferences hold at call time.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("uid", uId);
			jsonData.put("token", Utilities.getMemberInfoFromSharedPreferences(mContext).token);
			jsonData.put("type", type);
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(jsonData, "00031", isNetWorkFirst, callBack);
	}

	public void sendPrivateMessage(String touid, String message, DataResponseCallBack callBack) {
		// The cancelable progress comes from BaseBusiness and is shown before the send, so the
		// user can abandon the message while it is in flight.
		showCancelableLoadingProgress();
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("touid", touid);
			jsonData.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00014", callBack);
	}

	public void getPmList(int page, boolean isNetWorkFirst, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(jsonData, "00013", isNetWorkFirst, callBack);
	}

	public void delNotifysInfo(String nids, DataResponseCallBack callback) {
		JSONObject jsonObject = getBaseJsonObject();
		try {
			jsonObject.put("nids", nids);
			// "00012" with op "del" deletes notifications, while getNotifyList sends op "update"
			// with a page to the same code.
			jsonObject.put("op", "del");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00012", callback);
	}

	public void delPmsInfo(String pmids, DataResponseCallBack callback) {
		JSONObject jsonObject = getBaseJsonObject();
		try {
			jsonObject.put("pmids", pmids);
			jsonObject.put("op", "del");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same code as getPmList. Adding op "del" with the id list turns the list request into a
		// delete.
		getJsonDataFromApiServer(jsonObject, "00013", callback);
	}

	public void getPmDetail(String toUid, int page, boolean isNetWorkFirst, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
			jsonData.put("touid", toUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(jsonData, "00061", isNetWorkFirst, callBack);
	}

	public void getFeed(int page, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00117", callBack);
	}

	public void getTeacherInfo(int page, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00118", callBack);
	}

	public void getFollowList(String uId, String doType, int page, String fuid, DataResponseCallBack callBack) {
		JSONObject jsonData = new JSONObject();
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
		try {
			jsonData.put("uid", uId);
			jsonData.put("token", regInfo.token);
			jsonData.put("do", doType);
			jsonData.put("page", page);
			// With the Android JSONObject, putting a null value removes the key, so a null fuid
			// leaves no "fuid" field in the payload.
			jsonData.put("fuid",fuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00027", callBack);
	}

	public void doBlackList(String bUid, String Type, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("buid", bUid);
			jsonData.put("action", Type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00017", callBack);
	}

	public void getFavList(int page, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00033", callBack);
	}

	public void getLikeList(int page, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00067", callBack);
	}

	public void getMineAlert(DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		getJsonDataFromApiServer(jsonData, "00045", callBack);
	}

	/**
	 * 获取好友动态
	 * @param callBack
	 */
	public void getFriendFeed(DataResponseCallBack callBack){
		JSONObject jsonData = getBaseJsonObject();
		getJsonDataFromApiServer(jsonData,"00064",callBack);
	}

	public void getNotifyList(int page, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
			jsonData.put("op", "update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00012", callBack);
	}

	/*
	 * 新消息通知
	 */
	public void newGetNotifyList(int page,String channel,String devicetype,DataResponseCallBack callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// The values are concatenated into the query exactly as given, for example page 2 yields
		// "page=2&uid=...&token=...". The member info comes from the application context, not
		// mContext.
		String params = "page=" + page+"&uid="+regInfo.uid+"&token="+regInfo.token+"&channel="+channel+"&devicetype="+devicetype+"&ver="+ Util.getClientVersion();
		String url = ConstantCode.NEW_NOTIFY_MESSAGE + "/api/notice/index?" + params;
		getDataFromUrl(url, callBack);
	}


	public void setMessageHadRead(String msgID,DataResponseCallBack callBack){
		// Read and delete for system notices differ only in the path segment, and the id is
		// appended as given.
		String url = ConstantCode.NEW_NOTIFY_MESSAGE + "/api/notice/read?id=" + msgID;
		getDataFromUrl(url, callBack);
	}

	public void delSystemMessage(String msgID,DataResponseCallBack callBack){
		String url = ConstantCode.NEW_NOTIFY_MESSAGE + "/api/notice/del?id=" + msgID;
		getDataFromUrl(url, callBack);
	}

	public void getDeleNotifyList(int page, String tid, DataResponseCallBack callBack) {
		JSONObject jsonData = getBaseJsonObject();
		try {
			jsonData.put("page", page);
			jsonData.put("op", "update");
			// Compared with getNotifyList, the extra "id" field narrows the same "00012" update
			// request to one entry.
			jsonData.put("id", tid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonData, "00012", callBack);
	}

	public void getMineGallery(boolean isNetworkFirst, DataResponseCallBack callBack){
		JSONObject jsonData = getBaseJsonObject();
		getJsonDataWithCache(jsonData, "00062", isNetworkFirst, callBack);
	}

	public void checkDayLoginPush(DataResponseCallBack callBack){
		JSONObject jsonData = getBaseJsonObject();
		getJsonDataFromApiServer(jsonData, "00141", callBack);
	}

	public void test(DataResponseCallBack callBack){
		JSONObject jsonData = getBaseJsonObject();
		getJsonDataFromApiServer(jsonData, "00006", callBack);
	}
	
	
	/**
	 * The api code comes from the caller, so one method serves several search endpoints. page is
	 * sent as a string.
	 */
	public void getTeacherParentInfo(String page, String requestCode, String keyword, String city, DataResponseCallBack dataResponseCallBack){
	    JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("page", page);
            // Empty or null filters are left out of the payload rather than sent as blanks. The
            // city is sent under the key "area".
            if (keyword != null && !keyword.equals("")) {
                jsonObject.put("keyword", keyword);
            } 

            if (city != null && !city.equals("")) {
                jsonObject.put("area", city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getJsonDataFromApiServer(jsonObject, requestCode, dataResponseCallBack);
	    
	}
}
