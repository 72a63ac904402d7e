package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import net.tsz.afinal.http.AjaxParams;

/**
 * Client for the ShopAPI and OpenAPI endpoints. Each method builds AjaxParams, mostly uid, token
 * and ver from the stored member info plus an "op" selector, and posts them with the caller's
 * callback. Any exception while building the params is logged and swallowed before postRequest
 * runs, so the callback then receives nothing.
 */
public class ChildEduAPI<T> extends BaseAPI<T> {

  	/**
  	 * Posts to api=00402 with op 9. completeGardenAndAgentCode also uses op 9, but on api=00400,
  	 * so the endpoint tells them apart.
  	 */
  	public void transferImageToAlbum(int usertype, int imageID, int albumID,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+usertype);
			params.put("image_id", ""+imageID);
			params.put("album_id", ""+albumID);
			params.put("op", "9");
			
			String url = ConstantCode.ShopAPI + "?api=00402";
			
			Log.i("childedu.ChildEduAPI", "transferImageToAlbum url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in transferImageToAlbum %s", e.getMessage());
		}
	}

  	/**
  	 * Posts to api=00415 with op 2. Voice files, voice lengths and images are optional. A null
  	 * list adds no field for it.
  	 */
  	public void submitHomeworkForParent(int usertype, int msgId, String corrections,
												LinkedList<File> resourceVoice,LinkedList<File> templateVoice,int bg,
												List<Integer> timeList1,List<Integer> timeList2,
												LinkedList<File> imgFiles, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("op", "2");
			
			params.put("u_type", ""+usertype);
			params.put("msg_id", ""+msgId);
			// Prefixing "" turns a null corrections into the text "null".
			params.put("content", ""+corrections);
			
			if (resourceVoice != null) {
				for (int i=0;i<resourceVoice.size();i++) {
					params.put("voice0",resourceVoice.get(i));
				}
			}
			
			if (templateVoice != null) {
				for (int i=0;i<templateVoice.size();i++) {
					params.put("voice1",templateVoice.get(i));
				}
			}
			params.put("bg_music",""+bg);
			
			if (timeList1 != null) {
				for (int i=0;i<timeList1.size();i++) {
					params.put("voice_length",""+String.valueOf(timeList1.get(i)));
				}
			}
			
			if (timeList2 != null) {
				for (int i=0;i<timeList2.size();i++) {
					params.put("voice_length_bg",""+String.valueOf(timeList2.get(i)));
				}
			}
			
			if (imgFiles != null) {
				for (int i=0;i<imgFiles.size();i++) {
					// Images are keyed by position, so three files go out as image0, image1 and
					// image2.
					params.put("image"+i, imgFiles.get(i));
				}
			}
			
			String url = ConstantCode.ShopAPI + "?api=00415";
			
			Log.i("childedu.ChildEduAPI", "submitHomeworkForParent url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in submitHomeworkForParent %s", e.getMessage());
		}
	}
  	
    /**
     * Posts op 1 on api=00415 for the given msg_id.
     */
    public void queryHomeworkList(int usertype,int msgId,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("op", "1");
			
			params.put("u_type", ""+usertype);
			params.put("msg_id", ""+msgId);
			
			String url = ConstantCode.ShopAPI + "?api=00415";
			
			Log.i("childedu.ChildEduAPI", "queryHomeworkList url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in queryHomeworkList %s", e.getMessage());
		}
	}

	/**
	 * Posts op 5 on api=00415 for the given msg_id.
	 */
	public void remindParentHomework(int usertype, int msgId,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("op", "5");
			
			params.put("u_type", ""+usertype);
			params.put("msg_id", ""+msgId);
			
			String url = ConstantCode.ShopAPI + "?api=00415";
			
			Log.i("childedu.ChildEduAPI", "remindParentHomework url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in remindParentHomework %s", e.getMessage());
		}
	}

  	/**
  	 * Posts op 6 on api=00415 and identifies the item by homework_id rather than msg_id.
  	 */
  	public void deleteHomeworkInfo(int usertype,int homeworkid,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("op", "6");
			params.put("ver",""+Util.getClientVersion());
			
			params.put("u_type", ""+usertype);
			params.put("homework_id", ""+homeworkid);
			
			String url = ConstantCode.ShopAPI + "?api=00415";
			
			Log.i("childedu.ChildEduAPI", "deleteHomeworkInfo url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteHomeworkInfo %s", e.getMessage());
		}
	}

	/**
	 * Shares api=00415 with query (op 1), submit (op 2), remind (op 5) and delete (op 6). Here op
	 * is 4 when correct is true, otherwise 3.
	 */
	public void correctHomework(int usertype, int msgId, int homeworkId, String corrections, boolean correct, int selectCount, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		int op = 3;
		if (correct) op = 4;
		
		
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("op", ""+op);
			params.put("ver",""+Util.getClientVersion());
			
			params.put("u_type", ""+usertype);
			
			// The single homework id goes out under the plural key "ids".
			params.put("ids", ""+homeworkId);
			params.put("msg_id", ""+msgId);
			
			// Passed as is, unlike submitHomeworkForParent, which prefixes "" and so turns a null
			// into the text "null".
			params.put("comments", corrections);
			params.put("rating", ""+selectCount);
			
			String url = ConstantCode.ShopAPI + "?api=00415";
			
			Log.i("childedu.ChildEduAPI", "correctHomework url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in correctHomework %s", e.getMessage());
		}
	}

	/**
	 * The argument names do not match the keys: icon is sent as media_id, name as url and times as
	 * qr_code. The caller supplies op.
	 */
	public void uploadScanResult(int op, int type, int icon, String name, String times, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("op", ""+op);
			params.put("ver",""+Util.getClientVersion());
			
			params.put("type",""+type);

			params.put("media_id",""+icon);
			params.put("url",name);
			params.put("qr_code",times);
			
			String url = ConstantCode.ShopAPI + "?api=00416";
			
			Log.i("childedu.ChildEduAPI", "uploadScanResult url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadScanResult %s", e.getMessage());
		}
	}

	/**
	 * api=00417 groups phone and account actions: bind (op 1), SMS code (op 2), password change
	 * (op 3).
	 */
	public void getSmsCode(int utype, String mobile,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+utype);
			params.put("op", "2");
			params.put("mobile", mobile);
			
			String url = ConstantCode.ShopAPI + "?api=00417";
			
			Log.i("childedu.ChildEduAPI", "getSmsCode url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getSmsCode %s", e.getMessage());
		}
	}

  	/**
  	 * The captcha is the SMS code obtained through getSmsCode.
  	 */
  	public void bindPhone(int usertype, String phone,String sms,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+usertype);
			params.put("op", "1");
			
			params.put("mobile", phone);
			params.put("captcha", sms);
			
			String url = ConstantCode.ShopAPI + "?api=00417";
			
			Log.i("childedu.ChildEduAPI", "bindPhone url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in bindPhone %s", e.getMessage());
		}
	}

  	/**
  	 * Sends the old password, the new one and an SMS captcha together under op 3.
  	 */
  	public void modifyPassword(int usertype, String old,String newpwd,String sms,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+usertype);
			params.put("op", "3");
			
			params.put("password", old);
			params.put("new_password",newpwd);
			params.put("captcha", sms);
			
			String url = ConstantCode.ShopAPI + "?api=00417";
			
			Log.i("childedu.ChildEduAPI", "modifyPassword url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in modifyPassword %s", e.getMessage());
		}
	}

  	/**
  	 * data is sent as given. There is no op or u_type field on api=00418.
  	 */
  	public void reportStatisticsData(String data,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			
			params.put("data", data);
			
			String url = ConstantCode.ShopAPI + "?api=00418";
			
			Log.i("childedu.ChildEduAPI", "reportStatisticsData url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in reportStatisticsData %s", e.getMessage());
		}
	}

  	/**
  	 * Posts to api=00499. adtypelist is sent under the key "data".
  	 */
  	public void getAD(String isvip, String labels, String category,String adtypelist,CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		//请求广告可能需要的参数
		String[] param = com.brilemex.child.sdk.Util.getAdvNeedParam();
		
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			// Always "1" for this client.
			params.put("platform",""+1);
			
			// Indices 0 to 3 must hold child age, sex, city and province. A shorter array throws
			// here and is caught, so no request is sent.
			params.put("child_age", param[0]);
			params.put("child_sex", param[1]);
			params.put("city", param[2]);
			params.put("province", param[3]);
			
			params.put("is_vip", isvip);
			params.put("labels", labels);
			params.put("category", category);
			
			params.put("data", adtypelist);
			
			// Posts to OpenAPI, not ShopAPI.
			String url = ConstantCode.OpenAPI + "?api=00499";
			
			Log.i("childedu.ChildEduAPI", "getAD url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAD %s", e.getMessage());
		}
	}
	
  	/**
  	 * Sends school and agent codes with the real name under op 9 on api=00400.
  	 */
  	public void completeGardenAndAgentCode(int utype, String agent_code, String code, String school_name, String realname, CallBack<T> callback) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			
			params.put("u_type", ""+utype);
			
			params.put("agent_code", agent_code);
			params.put("code", code);
			params.put("school_name", school_name);
			params.put("real_name", realname);
			
			params.put("op", "9");
			
			String url = ConstantCode.ShopAPI + "?api=00400";
			
			Log.i("childedu.ChildEduAPI", "completeGardenAndAgentCode url = %s", url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in completeGardenAndAgentCode %s", e.getMessage());
		}
	}

	public void getLearnResourceData(CallBack<T> callback) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			
			// This endpoint takes the selector under "opt", not "op", and no op is added.
			params.put("opt", "get_kid_study_resource_page");
			
			String url = ConstantCode.OpenAPI + "?api=00228";
			
			Log.i("childedu.ChildEduAPI", "getLearnResourceData url = %s", url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getLearnResourceData %s", e.getMessage());
		}
	}

	/**
	 * Posts to api=00403 with op 2. app goes out as msg_type and idArray as class_id.
	 */
	public void uploadVideoRecordForKindergarten(int utype, long sign, int app, String content, String idArray, int time, String link, String cover0, CallBack<T> callback) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+utype);
			params.put("msg_type", ""+app);
			params.put("content", ""+content);
			params.put("class_id", idArray);
			params.put("video_length", ""+time);
			params.put("video_link", link);
			params.put("sign", ""+sign);
			// cover0 must name a readable file. Otherwise FileNotFoundException is caught and
			// nothing is posted.
			File file = new File(cover0);
			params.put("cover0", new FileInputStream(file),file.getName(),"image/jpeg");
			
			params.put("op", "2");
			
			String url = ConstantCode.ShopAPI + "?api=00403";
			
			Log.i("childedu.ChildEduAPI", "uploadVideoRecordForKindergarten url = %s", url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadVideoRecordForKindergarten %s", e.getMessage());
		}
	}

	/**
	 * Posts to api=00420, which also serves getVideoShowMsg and deleteVideoShowMsg, told apart by
	 * string ops.
	 */
	public void uploadVideoRecord(int utype, String content, int time, String link,String cover0,int app,CallBack<T> callback) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+utype);
			params.put("content", ""+content);
			params.put("video_length", ""+time);
			params.put("video_link", link);
			File file = new File(cover0);
			params.put("cover0", new FileInputStream(file),file.getName(),"image/jpeg");
			
			params.put("op", "send_msg");
			// Maps app 2 to "1" and app 1 to "0", the same "1"/"0" values getVideoShowMsg sends
			// for kindergarten or not. Any other value leaves "app" out entirely.
			if (app == 2) {
				params.put("app", "1");
			} else if (app == 1) {
				params.put("app", "0");
			}
			
			String url = ConstantCode.ShopAPI + "?api=00420";
			
			Log.i("childedu.ChildEduAPI", "uploadVideoRecord url = %s", url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadVideoRecord %s", e.getMessage());
		}
	}

  	/**
  	 * The only method here that reads no stored member info and sends no uid or token.
  	 */
  	public void registerNewAccount(int usertype, String accnt, String pwd, String email, String phone, String stype, String nickname, String code, String citizen, String city, String regtype, int gender, String childnick, int childgender, String schoolName,CallBack<T> ch) {
		AjaxParams params = null;
		try {
			params = new AjaxParams();
			params.put("ver",""+Util.getClientVersion());
			params.put("u_type", ""+usertype);
			params.put("account", accnt);
			params.put("password", pwd);
			
			params.put("email", email);
			params.put("mobile", phone);
			// stype is sent as real_name and citizen as resideprovince.
			params.put("real_name", stype);
			params.put("nick_name", nickname);
			
			params.put("code", code);
			params.put("resideprovince", citizen);
			params.put("residecity",city);
			params.put("regtype",regtype);
			
			params.put("gender", ""+gender);
			params.put("child_name", childnick);
			params.put("child_gender",""+childgender);
			params.put("school_name",schoolName);
			
			params.put("op", "1");
			
			String url = ConstantCode.ShopAPI + "?api=00419";
			
			Log.i("childedu.ChildEduAPI", "registerNewAccount url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in registerNewAccount %s", e.getMessage());
		}
	}
	
	/**
	 * page is sent as given.
	 */
	public void getVideoShowMsg(int page, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			
			params.put("ver",""+Util.getClientVersion());
			params.put("page",""+page);
			
			params.put("op", "get_user_msg");
			// The app flag comes from the device's kindergarten setting, not from a caller
			// argument.
			if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())) {
				params.put("app", "1");
			} else {
				params.put("app", "0");
			}
			
			String url = ConstantCode.ShopAPI + "?api=00420";
			
			Log.i("childedu.ChildEduAPI", "getVideoShowMsg url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getVideoShowMsg %s", e.getMessage());
		}
	}

	/**
	 * msgId is a String here, unlike the int ids in the homework calls.
	 */
	public void deleteVideoShowMsg(String msgId, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			
			params.put("ver",""+Util.getClientVersion());
			params.put("msg_id",msgId);
			
			params.put("op", "delete_user_msg");
			
			String url = ConstantCode.ShopAPI + "?api=00420";
			
			Log.i("childedu.ChildEduAPI", "deleteVideoShowMsg url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteVideoShowMsg %s", e.getMessage());
		}
	}
}
