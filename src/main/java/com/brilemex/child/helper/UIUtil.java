/*
 * Static Android helpers for the app's screens: they record one analytics report per change of
 * identity, sort JSON rows, show confirm dialogs, and open WebViewActivity with URLs that gain
 * query parameters when the host contains "61learn". Most helpers read the logged-in member and
 * account from shared preferences through Utilities, and some read the application context from
 * ApplicationHolder. They then either start an activity right away or start one from an
 * asynchronous API callback. The media collection helper leaves its fetched result only in the
 * application's ACache, under a key chosen from the type and media type, so callers read the data
 * back from that cache.
 */
package com.brilemex.child.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolRegLogin;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.JsonComparator;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIUtil {

	private static final String TAG = "childedu.UIUtil";

    /**
     * Emotion drawable ids in descending string order of their names (9, 82, 81, 8, ...), so a
     * position in this array maps to the drawable at that slot, not to emotion_N with N equal to
     * the index.
     */
    public static final int[] FACE_RES_INT = {
            R.drawable.emotion_9, R.drawable.emotion_82, R.drawable.emotion_81, R.drawable.emotion_8,
            R.drawable.emotion_77, R.drawable.emotion_76, R.drawable.emotion_75, R.drawable.emotion_74,
            R.drawable.emotion_73, R.drawable.emotion_72, R.drawable.emotion_71, R.drawable.emotion_70,
            R.drawable.emotion_7, R.drawable.emotion_69, R.drawable.emotion_68, R.drawable.emotion_67,
            R.drawable.emotion_66, R.drawable.emotion_65, R.drawable.emotion_64, R.drawable.emotion_63,
            R.drawable.emotion_62, R.drawable.emotion_61, R.drawable.emotion_60, R.drawable.emotion_6,
            R.drawable.emotion_59, R.drawable.emotion_58, R.drawable.emotion_57, R.drawable.emotion_56,
            R.drawable.emotion_55, R.drawable.emotion_54, R.drawable.emotion_53, R.drawable.emotion_52,
            R.drawable.emotion_51, R.drawable.emotion_50, R.drawable.emotion_5, R.drawable.emotion_49,
            R.drawable.emotion_48, R.drawable.emotion_47, R.drawable.emotion_46, R.drawable.emotion_45,
            R.drawable.emotion_44, R.drawable.emotion_43, R.drawable.emotion_42, R.drawable.emotion_41,
            R.drawable.emotion_40, R.drawable.emotion_4, R.drawable.emotion_39, R.drawable.emotion_38,
            R.drawable.emotion_37, R.drawable.emotion_36, R.drawable.emotion_35, R.drawable.emotion_34,
            R.drawable.emotion_33, R.drawable.emotion_32, R.drawable.emotion_31, R.drawable.emotion_30,
            R.drawable.emotion_3, R.drawable.emotion_29, R.drawable.emotion_28, R.drawable.emotion_27,
            R.drawable.emotion_26, R.drawable.emotion_25, R.drawable.emotion_24, R.drawable.emotion_23,
            R.drawable.emotion_22, R.drawable.emotion_21, R.drawable.emotion_20, R.drawable.emotion_2,
            R.drawable.emotion_19, R.drawable.emotion_18, R.drawable.emotion_17, R.drawable.emotion_16,
            R.drawable.emotion_15, R.drawable.emotion_14, R.drawable.emotion_13, R.drawable.emotion_12,
            R.drawable.emotion_11, R.drawable.emotion_10, R.drawable.emotion_1, R.drawable.emotion_0
    };
	


	/**
	 * 统计接口
	 */
	public static void statistics(){
		// The member info is read from the application context rather than a caller's context, so
		// this can run with no screen at hand.
		RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String username = ri.username;
		String uid = ri.uid;
		String address = Util.getLocalMacAddress(ApplicationHolder.getInstance().getContext());
		String type = Util.getMetaValue(ApplicationHolder.getInstance().getContext(), "UMENG_CHANNEL");

    	// Key that decides whether a report is sent: for example "alice+12+<mac>+<channel>". Any
    	// change in username, uid, MAC or channel yields a new string and a new report.
    	String temp_send = username + "+" + uid + "+" + address + "+" + type;
    	// The report is sent only when the key differs from the one stored under "statistics", so
    	// repeated calls with the same identity do nothing but log.
    	if(!temp_send.equals(Utilities.getStringFromSharedPreferences(ApplicationHolder.getInstance().getContext(), "statistics"))){
        	Log.i(TAG, "statistics username[%s], uid[%s], mac[%s], type[%s]", username, uid, address, type);
    		// The key is saved before the request is made and the callbacks are empty, so a
    		// request that fails is not retried until one of the four values changes.
    		Utilities.saveStringToSharedPreferences(ApplicationHolder.getInstance().getContext(), "statistics", temp_send);
    		API.statistics(username, uid, address, type, new CallBack<ResultShake>() {
				@Override
				public void success(ResultShake t) {
				}
				
				@Override
				public void prepare(String url, AjaxParams ap) {
				}
				
				@Override
				public void failure(int errorNo, AppException e) {
				}
				
				@Override
				public void end() {
				}
			});
    	}else{
        	Log.w(TAG, "js671 already statistics username[%s], mac[%s], type[%s]", username, address, type);
    	}
    }

	/**
	 * JSONArray 根据日期排序
	 */
	public static JSONArray sortJsonArrayByDate(JSONArray mJSONArray, String key) {

		// Only elements that are themselves JSONArrays are collected; any other element throws
		// JSONException and is skipped by the continue below, so the result can be shorter than
		// the input.
		List<JSONArray> list = new ArrayList<JSONArray>();

		JSONArray jsonArr = null;
		for (int index = 0; index < mJSONArray.length(); index++) {
			try {
				jsonArr = mJSONArray.getJSONArray(index);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "除了什么错误：" + e.getLocalizedMessage());
				continue;
			}
			list.add(jsonArr);
		}
		Log.e(TAG, "list:" + list);
		// JsonComparator is built with the caller's key, and Collections.sort keeps equal elements
		// in their original order.
		JsonComparator pComparator = new JsonComparator(key);
		Collections.sort(list, pComparator);
		// The input array is left unchanged; the sorted rows go into a new array.
		JSONArray mJSONArray1 = new JSONArray();
		for (int index = 0; index < list.size(); index++) {
			JSONArray jsonObject = list.get(index);
			mJSONArray1.put(jsonObject);
		}
		return mJSONArray1;
	}
	
	public static void showQueryDialog(Context ctx, int strId, final ButtonListener listener) {
		// The dialog is shown only for an Activity context and a nonzero string resource id; in
		// any other case the call returns without a dialog or a callback.
		if (ctx == null || strId == 0 || !(ctx instanceof Activity)) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
		builder.setMessage(strId);
		builder.setTitle("");
		// Each button dismisses the dialog before it calls the listener, and a null listener just
		// closes the dialog.
		builder.setPositiveButton(R.string.agree, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onPositive();
				}
			}
		});
		
		builder.setNegativeButton(R.string.disagree, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(listener != null){
					listener.onNegative();
				}
			}
		});
		CustomDialog dialog = builder.create();
		// With touch-outside cancelling off, a tap beside the dialog does not close it and so
		// calls neither listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 使用webview打开页面
	 */
	public static boolean openWebView(Context context, String url){
		boolean ret = false;
		// This overload adds no parameters and sets an empty title; the URL is passed through as
		// given. It returns false only for a null or empty url.
		if(!com.brilemex.child.sdk.Util.isNullOrNil(url)){
				String openUrl = url;
				Intent i = new Intent(context, WebViewActivity.class);
				Log.i(TAG, "openWebView url = %s", openUrl);
				i.putExtra("url", openUrl);
				i.putExtra("title", "");
				context.startActivity(i);
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns false without opening anything for a null or empty url, or when a page that needs
	 * login is asked for while logged out.
	 */
	public static boolean openWebView(Context context, String title , String url, boolean isNeedChangeTitle){
		boolean ret = false;
		if(!com.brilemex.child.sdk.Util.isNullOrNil(url)){
			boolean isNeedToLogin = false;
			// Login is needed when the whole URL, not just its host, contains "61learn" together
			// with one of the user, flow or check-login path markers.
			if(url.contains("61learn") && (url.contains("user.php") || url.contains("user.html") || url.contains("flow.php") || url.contains("flow.html") || url.contains("61checklogin"))){
				isNeedToLogin = true;
			}
			
			// A logged-out user asking for a login page gets a broadcast, which a registered
			// receiver can use to show its registration prompt, and the method returns false.
			if(Utilities.getLoginStatus(context) || !isNeedToLogin){
				String openUrl = url;
				Intent i = new Intent(context, WebViewActivity.class);
				
				// Parameters are added only when the parsed host contains "61learn"; other URLs
				// reach the web view unchanged.
				if (isLearnHost(url)) {
					RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
					
					// The kid flag is added once, only for kindergarten builds, and only if the
					// URL does not already carry is_kid as a parameter.
					if (com.brilemex.child.sdk.Util.isKindergarten(context) && !openUrl.contains("?is_kid=") && !openUrl.contains("&is_kid=")){
						//添加幼儿园用户标记
						if (!openUrl.contains("?")) {
							openUrl = openUrl + "?is_kid=1";
						}else{
							openUrl = openUrl + "&is_kid=1";
						}
					}
						//添加是否需要去掉标题栏
						if(isNeedChangeTitle){
							if (!openUrl.contains("?")) {
								openUrl = openUrl + "?notitle=1";
							}else{
								openUrl = openUrl + "&notitle=1";
							}
						}
						
						// uid, token and client version are added only when both uid and token are
						// non-empty; otherwise the page opens without member credentials.
						if(!com.brilemex.child.sdk.Util.isNullOrNil(ri.uid) && !com.brilemex.child.sdk.Util.isNullOrNil(ri.token)){
							if (!openUrl.contains("?")) {
								openUrl = openUrl + "?uid=" + ri.uid + "&token=" + ri.token + "&ver=" + com.brilemex.child.sdk.Util.getClientVersion();
							}else{
								openUrl = openUrl + "&uid=" + ri.uid + "&token=" + ri.token + "&ver=" + com.brilemex.child.sdk.Util.getClientVersion();
							}
						}else{
							Log.w(TAG, "memberInfo uid=%s, token=%s, ver=%s", ri.uid, com.brilemex.child.sdk.Util.isNullOrNil(ri.token) ? ri.token : "***", com.brilemex.child.sdk.Util.getClientVersion());
						}
						//添加来源参数
						if (!openUrl.contains("?")) {
							openUrl = openUrl + "?from=app";
						}else{
							openUrl = openUrl + "&from=app";
						}
						// 客户端类型标识
						if (openUrl.endsWith(".php") || openUrl.endsWith(".html") || openUrl.endsWith(".htm") || openUrl.endsWith("/")) {
							if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
								openUrl += "?client_side=2";
							} else {
								openUrl += "?client_side=1";
							}
						} else {
							if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
								openUrl += "&client_side=2";
							} else {
								openUrl += "&client_side=1";
							}
						}
						// 加入utype
						if (openUrl.endsWith(".php") || openUrl.endsWith(".html") || openUrl.endsWith(".htm") || openUrl.endsWith("/")) {
							if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
								openUrl += "?utype=" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext());
							} else {
								openUrl += "?utype=" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext());
							}
						} else {
							if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
								openUrl += "&utype=" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext());
							} else {
								openUrl += "&utype=" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext());
							}
						}
					
				}
				Log.i(TAG, "openWebView url = %s", url);
				// The activity receives the rewritten URL, while the log line above records the
				// caller's original url.
				i.putExtra("url", openUrl);
				i.putExtra("title", title);
				context.startActivity(i);
				ret = true;
			}else{
				context.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				return false;
			}
		}
		return ret;
	}

	/**
	 * Same rewriting as the four-argument overload, but with no login gate, no ver and no utype.
	 * from=app is added together with uid and token, and the share-button flag is passed on as the
	 * is_show_btn extra.
	 */
	public static boolean openWebView(Context context, String title , String url, boolean isNeedChangeTitle, boolean isNeedShowShareBtn){
		boolean ret = false;
		if(!com.brilemex.child.sdk.Util.isNullOrNil(url)){
			String openUrl = url;
			Intent i = new Intent(context, WebViewActivity.class);
			
			if (isLearnHost(url)) {
				RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
				
				if (com.brilemex.child.sdk.Util.isKindergarten(context) && !openUrl.contains("?is_kid=") && !openUrl.contains("&is_kid=")){
					//添加幼儿园用户标记
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?is_kid=1";
					}else{
						openUrl = openUrl + "&is_kid=1";
					}
				}
				//添加是否需要去掉标题栏
				if(isNeedChangeTitle){
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?notitle=1";
					}else{
						openUrl = openUrl + "&notitle=1";
					}
				}
				
				if(!com.brilemex.child.sdk.Util.isNullOrNil(ri.uid) && !com.brilemex.child.sdk.Util.isNullOrNil(ri.token)){
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?uid=" + ri.uid + "&token=" + ri.token + "&from=app";
					}else{
						openUrl = openUrl + "&uid=" + ri.uid + "&token=" + ri.token + "&from=app";
					}
				}else{
					Log.w(TAG, "memberInfo uid=%s, token=%s", ri.uid, com.brilemex.child.sdk.Util.isNullOrNil(ri.token) ? ri.token : "***");
				}
				//添加来源参数
				if (!openUrl.contains("?")) {
					openUrl = openUrl + "?from=app";
				}else{
					openUrl = openUrl + "&from=app";
				}
				// 客户端类型标识
				if (openUrl.endsWith(".php") || openUrl.endsWith(".html") || openUrl.endsWith(".htm") || openUrl.endsWith("/")) {
					if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
						openUrl += "?client_side=2";
					} else {
						openUrl += "?client_side=1";
					}
				} else {
					if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
						openUrl += "&client_side=2";
					} else {
						openUrl += "&client_side=1";
					}
				}				
			}
			Log.i(TAG, "openWebView url = %s", url);
			i.putExtra("url", openUrl);
			i.putExtra("title", title);
			i.putExtra("is_show_btn", isNeedShowShareBtn);
			context.startActivity(i);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Identical to the five-argument overload, plus an is_out_link extra. No login check is made,
	 * so the result is false only for a null or empty url.
	 */
	public static boolean openWebView(Context context, String title , String url, boolean isNeedChangeTitle, boolean isNeedShowShareBtn , boolean isOutLink){
		boolean ret = false;
		if(!com.brilemex.child.sdk.Util.isNullOrNil(url)){
			String openUrl = url;
			Intent i = new Intent(context, WebViewActivity.class);
			
			if (isLearnHost(url)) {
				RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
				
				if (com.brilemex.child.sdk.Util.isKindergarten(context) && !openUrl.contains("?is_kid=") && !openUrl.contains("&is_kid=")){
					//添加幼儿园用户标记
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?is_kid=1";
					}else{
						openUrl = openUrl + "&is_kid=1";
					}
				}
				//添加是否需要去掉标题栏
				if(isNeedChangeTitle){
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?notitle=1";
					}else{
						openUrl = openUrl + "&notitle=1";
					}
				}
				
				if(!com.brilemex.child.sdk.Util.isNullOrNil(ri.uid) && !com.brilemex.child.sdk.Util.isNullOrNil(ri.token)){
					if (!openUrl.contains("?")) {
						openUrl = openUrl + "?uid=" + ri.uid + "&token=" + ri.token + "&from=app";
					}else{
						openUrl = openUrl + "&uid=" + ri.uid + "&token=" + ri.token + "&from=app";
					}
				}else{
					Log.w(TAG, "memberInfo uid=%s, token=%s", ri.uid, com.brilemex.child.sdk.Util.isNullOrNil(ri.token) ? ri.token : "***");
				}
				//添加来源参数
				if (!openUrl.contains("?")) {
					openUrl = openUrl + "?from=app";
				}else{
					openUrl = openUrl + "&from=app";
				}
				// 客户端类型标识
				if (openUrl.endsWith(".php") || openUrl.endsWith(".html") || openUrl.endsWith(".htm") || openUrl.endsWith("/")) {
					if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
						openUrl += "?client_side=2";
					} else {
						openUrl += "?client_side=1";
					}
				} else {
					if (com.brilemex.child.sdk.Util.isKindergarten(context)) {
						openUrl += "&client_side=2";
					} else {
						openUrl += "&client_side=1";
					}
				}				
			}
			Log.i(TAG, "openWebView url = %s", url);
			i.putExtra("url", openUrl);
			i.putExtra("title", title);
			i.putExtra("is_show_btn", isNeedShowShareBtn);
			i.putExtra("is_out_link", isOutLink);
			context.startActivity(i);
			ret = true;
		}
		return ret;
	}
	
	public static boolean openWebView(Context context, String title , String url){
		// Defaults isNeedChangeTitle to true, so learn-host pages get notitle=1 and pass through
		// the login gate.
		return openWebView(context, title, url, true);
	}
	
	/**
	 * Uri.parse of a string with no scheme, such as a bare path, yields a null host, so such URLs
	 * are treated as non-learn. The match ignores case.
	 */
	private static boolean isLearnHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.toLowerCase().contains("61learn");
	}
	
	public static boolean openWebView(Context context, boolean isNeedShowShareBtn , String title , String url){
		// Both boolean-first overloads pass isNeedChangeTitle as false, so notitle is never added
		// through them.
		return openWebView(context, title, url, false, isNeedShowShareBtn);
	}
	
	public static boolean openWebView(Context context, boolean isNeedShowShareBtn , String title , String url , boolean isOutLink){
		return openWebView(context, title, url, false, isNeedShowShareBtn, isOutLink);
	}
	
	/**
	 * 跳转到活动页面
	 * @param isMyActivity 是否跳转到我的活动列表
	 */
	public static void goToVoteActivity(final Context context , View v , final boolean isMyActivity){
		// Nothing happens when the user is logged out. Nothing happens either when the stored
		// account JSON lacks username or password: the JSONException is caught at the end and only
		// printed.
		if(Utilities.getLoginStatus(context)){
			try {
				String account = Utilities.getAccountFromSharedPreferences(context);
				JSONObject accountInfo = new JSONObject(account);
				final String un = accountInfo.getString("username");
				final String pwd = accountInfo.getString("password");
				final RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
				// With a uid the page is opened only after the asynchronous school login answers;
				// without one a plain activity page opens at once, carrying no token.
				if(memberInfo != null && !com.brilemex.child.sdk.Util.isNullOrNil(memberInfo.uid)){
					API.schoolRegLogin(memberInfo.uid , un, pwd , new CallBack<ResultSchoolRegLogin>() {
						@Override
						public void success(ResultSchoolRegLogin t) {
							Log.i(TAG, "schoolRegLogin success");
							// A success reply with no data or an empty token opens nothing, unlike
							// the failure path, which still opens a page.
							if(t.getData() != null && !com.brilemex.child.sdk.Util.isNullOrNil(t.getData().getToken())){
								Intent intent = new Intent(context, WebViewActivity.class);
								intent.putExtra("title", "孩教微校");
								try {
									// The username is URL-encoded because it goes into the query
									// as the name parameter; the token and uid are appended as
									// they are.
									String un_temp = URLEncoder.encode(un, "UTF-8");
									if(isMyActivity){
										String url = ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity&a=my_activity&token=" + t.getData().getToken() + "&uid=" + memberInfo.uid +
										"&name=" + un_temp;
										intent.putExtra("url", url);
									}else{
										String url = ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity&a=index&token=" + t.getData().getToken() + "&uid=" + memberInfo.uid +
										"&name=" + un_temp;
										intent.putExtra("url", url);
									}
									context.startActivity(intent);
								}catch (Exception e) {
									e.printStackTrace();
									intent.putExtra("url", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity&a=index");
									context.startActivity(intent);
								}
							}
						}
						
						@Override
						public void prepare(String url, AjaxParams ap) {
						}
						
						// On login failure the page still opens, without credentials: the
						// my_activity list or the activity home as isMyActivity asks.
						@Override
						public void failure(int errorNo, AppException e) {
							Log.e(TAG, "schoolRegLogin failure");
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("title", "孩教微校");
							if(isMyActivity){
								intent.putExtra("url", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity&a=my_activity");
							}else{
								intent.putExtra("url", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity");
							}
							context.startActivity(intent);
						}
						
						@Override
						public void end() {
						}
					});
				}else{
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("title", "孩教微校");
					intent.putExtra("url", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=newactivity");
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置微校管理url后需要加入utype
	 */
	public static int getUtypeInSchool(Context context){
		// Defaults to 1, which is returned when there is no stored account or when parsing throws.
		int ret = 1;
		try {
			String account = Utilities.getAccountFromSharedPreferences(context);
			if(account != null){
				JSONObject accountInfo = new JSONObject(account);
				UserInfo user = new UserInfo(accountInfo);
				// A parent gives 1. Otherwise a kindergarten leader gives 3, a teacher gives 2,
				// and anyone else gives 1. The leader check comes before the teacher check, so a
				// user who is both gets 3.
				ret = !user.isParent() ? user.isKindergartenLeader() ? 3 : user.isTeacher() ? 2 : 1 : 1;
				return ret;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取带类型的微校地址
	 */
	public static String getSchoolMgrUrl(Context context, String url , int type){
		if(context != null && url != null){
			String ret;
			// For a URL under the message-manager prefix the type number is appended directly
			// before utype. For example, a URL ending in "type=" with type 4 and a teacher account
			// becomes "...type=4&utype=2". Both branches append "&utype", so the URL is expected
			// to carry a query already.
			ret = url.startsWith(ConstantCode.SCHOOL_MSG_MANAGER_URL_PREFIX) ? url + type + "&utype=" + getUtypeInSchool(context) : url + "&utype=" + getUtypeInSchool(context);
			return ret;
		}else{
			// A null context or url gives an empty string, not null.
			return "";
		}
	}
	
	/**
	 * 去掉多余的多媒体信息
	 */
	public static List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> formatMediaInfoData(List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> list){
		// Entries whose msg_id is 0 are removed from the caller's list in place, and that same
		// list is returned; a null list gives null.
		List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> newList;
		if(list == null){
			newList = null;
		}else{
			for(int i = 0 ; i < list.size(); i++){
				int ret = list.get(i).getMsg_id();
				if(ret == 0){
					list.remove(i);
					// Stepping back re-checks the element that shifted into the removed slot. For
					// example, ids [5,0,0,7] lose both zeros and become [5,7].
					i--;
				}
			}
			newList = list;
		}
		return newList;
	}

	/**
	 * 判断缓存，是否需要加载数据
	 * @param b 是否强制更新
	 */
	public static void judgeAndGetMediaCollectionList(final Context mContext ,final int type,final int mediaType,boolean b){
		// Types 3, 4 and 5 are never fetched or cached here.
		if(type==3||type==4||type==5){
			return;
		}
		final String mediaTypeString;
		// Type 2 always means images whatever mediaType is. Otherwise mediaType 1 means audio and
		// any other value means video. The cache key is chosen by the same rule.
		if(type == 2){
			mediaTypeString="image";
		}else{
			if(mediaType==1){
				mediaTypeString="audio";
			}else{
				mediaTypeString="video";
			}
		}
		final String cacheKey;
		if(type == 2){
			cacheKey="cache_image_collection_list";
		}else{
			if(mediaType==1){
				cacheKey="cache_audio_collection_list";
			}else{
				cacheKey= "cache_video_collection_list";
			}
		}
		ResultMediaCollectionList result=null;
		try{
			// A failed cache read is only printed and leaves result null, which leads to a network
			// fetch.
			result=(ResultMediaCollectionList)ApplicationHolder.getInstance().getACache().getAsObject(cacheKey);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A fetch happens when the cache has no entry, when the entry has no data, or when b
		// forces a refresh. Otherwise the method returns and callers use the cached copy.
		if(result==null||result.getData()==null||b){
			API.GetMediaCollectionList(UIUtil.getUtypeInSchool(mContext), type, mediaType, false, new CallBack<ResultMediaCollectionList>() {
				@Override
				public void prepare(String url, AjaxParams ap) {
				}
				
				@Override
				public void success(ResultMediaCollectionList t) {
					if(t==null||t.getData()==null){
						Log.i(TAG, "get "+mediaTypeString+" collection list success, but data null");
						return;
					}else{
						// The reply is cached under the same key with a lifetime of 24*60*60 =
						// 86400, one day when counted in seconds. A reply with no data is logged
						// and not cached.
						ApplicationHolder.getInstance().getACache().put(cacheKey, t, 24*60*60);
					}
				}
				
				@Override
				public void failure(int errorNo, AppException e) {
					Log.e(TAG, "get "+mediaTypeString+" collection list failure; retCode = "+errorNo+" "+e.getErrorMessage());
					// Failures surface to the user only as a toast of the server's error message;
					// the existing cache entry is left as it was.
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}
				
				@Override
				public void end() {
				}
			});
		}
	}
	
	
	
	
	/**
	 * 根据屏幕分辨率调整view的layoutParams
	 * @param width_old 原始图片宽度
	 * @param height_old 原始图片高度
	 */
	public View reSetViewLayoutParams(double width_old, double height_old , View v , Activity activity){
		// The view is resized to full screen width with the image's aspect ratio kept. For
		// example, a 400x300 image on a 1080-pixel-wide screen gives ratio 0.75 and height 810. A
		// width_old of 0 makes the double ratio infinite or NaN, so the height cast is
		// meaningless.
		double ratio = height_old / width_old;
		WindowManager wm2 = activity.getWindowManager();
    	int widthScreen = wm2.getDefaultDisplay().getWidth();
    	// The view's existing layout params are changed in place, so the view must already have
    	// layout params, and the same view is returned for chaining.
    	v.getLayoutParams().width = widthScreen;
    	v.getLayoutParams().height = (int) (widthScreen * ratio);
		return v;
	}
	
	/**
	 * Unlike showQueryDialog, any non-null context is accepted. Only the positive button acts: it
	 * dismisses the dialog and starts the given intent.
	 */
	public static void showDialog(final Context ctx, String title, String positiveText,String negativeText, String msg, final Intent intent) {
		if (ctx == null) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ctx.startActivity(intent);
			}
		});
		builder.setNegativeButton(negativeText, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The negative button only dismisses; no callback reaches the caller.
				dialog.dismiss();
			}
		});
		Dialog m_Dialog = builder.create();
		m_Dialog.show();
	}
}
