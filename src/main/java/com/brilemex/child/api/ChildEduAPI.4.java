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
 * Every method here follows one pattern. It reads the stored member record, builds form params,
 * logs them, and then passes the URL, params and the caller's callback to request(). The api code
 * picks the endpoint and "op" picks the action on it. Several methods share one api code and
 * differ only in op, so changing an op value changes which action the server runs.
 */
public class ChildEduAPI<T> extends BaseAPI<T> {

	public void editTeacherRecommend(int uType, int msgType, int showType, String content, String jumpUrl, String jumpUrlDesc, LinkedList<File> images, String classId, CallBack<T> callback){
		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		// Anything thrown while the params are built is caught here and only logged, including a
		// null member record reaching memberInfo.uid. In that case request() is never reached and
		// the callback gets nothing.
		try{
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			// Api 00410 is shared with AddTeacherRecommend, which sends op 5. Op 2 here is the
			// edit action.
			params.put("op", "2");
			params.put("msg_type", "" + msgType);
			params.put("content", "" + content);
			params.put("show_type", "" + showType);
			params.put("jump_url", jumpUrl);
			params.put("jump_url_desc", jumpUrlDesc);
			params.put("class_id", classId);
			// Images are sent as image0, image1 and so on, in list order. A null or empty list
			// sends no image fields.
			if(images != null){
				for(int i = 0; i < images.size(); i++)
					params.put("image" + i, images.get(i));
			}
			url = ConstantCode.ShopAPI + "?api=00410";

			log = "edit teacher recommend url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI","exception in edit teacher recommend %s", e.getMessage());
		}
	}
	
	/**
	 * Registers the push device token under api 00501 with op 2. getClockPunchMsg reads from the
	 * same api with op 3.
	 */
	public void sendClockPunchInfo(int uType, String umeng_device_token, String alias, String aliasType, CallBack<T> callback){
		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try{
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("op", "2");
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			params.put("device_token", umeng_device_token);
			// platform and device_system are fixed at "1" on every call from this client.
			params.put("platform", "1");
			params.put("device_system", "1");
			params.put("alias", alias); 
			params.put("alias_type", aliasType);
			url = ConstantCode.ShopAPI + "?api=00501";

			log = "send clock punch info url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI","exception in send clock punch info %s",e.getMessage());
		}
	}
	
	// 获取家长打卡数据
	public void getClockPunchMsg(int uType, int dataPage, CallBack<T> callback) {
		RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("op", "3");
			params.put("ver", "" + Util.getClientVersion());
			// dataPage is sent unchanged, so the caller decides which page number comes first.
			params.put("page", "" + dataPage);
			url = ConstantCode.ShopAPI + "?api=00501";

			log = "get clock punch info url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in get clock punch info %s",
					e.getMessage());
		}
	}
		
    public void checkUserFlag(int uType, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("op", "2");
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			url = ConstantCode.ShopAPI + "?api=00411";

			log = "checkUserFlag url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in checkUserFlag %s",
					e.getMessage());
		}
	}
    
    /**
     * 老师把收藏的故事添加到班级空间
     * @param uType
     * @param msgId : 收藏到班级空间的消息id
     * @param callback
     */
    public void AddTeacherRecommend(int uType, int msgId, CallBack<T> callback) {
    	// Uses api 00410 with op 5. msgId names the stored message that is added to the class
    	// space.
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("u_type", "" + uType);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "5");
			params.put("msg_id", "" + msgId);
			params.put("platform", "1");
			url = ConstantCode.ShopAPI + "?api=00410";

			log = "add teacher recommend url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in add teacher recommend %s",
					e.getMessage());
		}
	}
    
    /**
     * @param op 操作类型
     * @param callback
     */
    public void queryHealthyData(int op, CallBack<T> callback){
    	// op is passed through unchecked, so the caller must use a value that api 00601 accepts.
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "" + op);
			// Unlike the other methods, u_type here is not a parameter. It is read from the stored
			// school role at call time, so it follows whatever role is stored.
			params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			url = ConstantCode.ShopAPI + "?api=00601";

			log = "queryHealthyData url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in queryHealthyData %s",
					e.getMessage());
		}
    }
    
    /** 删除班级相册
     * @param uType
     * @param albumId : 班级相册id
     */
    public void deleteClassAlbum(int uType, int albumId, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			// Album deletion and image description update share api 00402 and are told apart by op
			// 7 and op 8.
			params.put("op", "7");
			params.put("u_type", "" + uType);
			params.put("album_id", "" + albumId);
			url = ConstantCode.ShopAPI + "?api=00402";

			log = "deleteClassAlbum url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassAlbum %s",
					e.getMessage());
		}
	}
    
    public void updateImageDesc(int uType, int imageId, int classId,
			String imageDesc, CallBack<T> callback) {
		RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "8");
			params.put("u_type", "" + uType);
			params.put("class_id", "" + classId);
			params.put("image_id", "" + imageId);
			params.put("img_desc", imageDesc);
			url = ConstantCode.ShopAPI + "?api=00402";

			log = "updateImageDesc url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in updateImageDesc %s",
					e.getMessage());
		}
	}
    
    /**创建班级 班级管理
     * @param uType
     * @param classNames
     * @param callback
     */
    public void createClassInfo(int uType, String classNames, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "2");
			params.put("u_type", "" + uType);
			params.put("class_name", classNames);
			// Api 00404 carries the class management actions: op 2 creates a class, 3 deletes it,
			// 4 lists members, 5 moves members, 6 removes members and 7 renames.
			url = ConstantCode.ShopAPI + "?api=00404";

			log = "createClassInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in createClassInfo %s",
					e.getMessage());
		}
	}
    
    /**删除班级
     * @param uType
     * @param classId
     * @param callback
     */
    public void deleteClassInfo(int uType, int classId, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "3");
			params.put("u_type", "" + uType);
			params.put("class_id", "" + classId);
			url = ConstantCode.ShopAPI + "?api=00404";

			log = "deleteClassInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassInfo %s",
					e.getMessage());
		}
	}
    
    
    public void getClassMembers(int uType, int classId, int dataPage, CallBack<T> callback){
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "4");
			params.put("u_type", "" + uType);
			params.put("class_id", "" + classId);
			// dataPage is passed through unchanged, as in getClockPunchMsg.
			params.put("page", "" + dataPage);
			url = ConstantCode.ShopAPI + "?api=00404";

			log = "getClassMemberMsg url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getClassMemberMsg %s",
					e.getMessage());
		}
    }
	
    /**调班换班
     * @param uType
     * @param userIds
     * @param targetClassId
     * @param originalClassId
     * @param isTeacherFlag
     * @param callback
     */
    public void replaceClassInfo(int uType, String userIds, int targetClassId,
            	int originalClassId, boolean isTeacherFlag, CallBack<T> callback) {
		RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("op", "5");
			params.put("u_type", "" + uType);
			params.put("ver", "" + Util.getClientVersion());
			params.put("class_id", "" + targetClassId);
			params.put("original_class_id", "" + originalClassId);
			// 换班或调班的用户id 多个 逗号分隔
			params.put("target_id", userIds);
			// 用户类型
			if(isTeacherFlag){
				params.put("identity_type", "2");
			}else{
				params.put("identity_type", "1");
			}

			url = ConstantCode.ShopAPI + "?api=00404";

			log = "replaceClassInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in replaceClassInfo %s",
					e.getMessage());
		}
	}
    
    
    /**删除班级成员
     * @param uType
     * @param userIds 多个用逗号分隔
     * @param classId
     * @param isTeacherFlag
     * @param callback
     */
    public void deleteClassMember(int uType, String userIds, int classId, boolean isTeacherFlag,
			CallBack<T> callback) {
		RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "6");
			params.put("u_type", "" + uType);
			params.put("class_id", "" + classId);
			// 要删除的用户id 多个
			params.put("target_id", userIds);
			// 用户类型		
			if(isTeacherFlag){
				params.put("identity_type", "2");
			}else{
				params.put("identity_type", "1");
			}
			url = ConstantCode.ShopAPI + "?api=00404";

			log = "deleteClassMember url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassMember %s",
					e.getMessage());
		}
	}

    /**获取班级管理权限
     * @param uType : 用户 类型
     * @param callback
     */
    public void getPermissionInfo(int uType, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "1");
			params.put("u_type", "" + uType);
			// Api 00412 answers two reads: op 1 returns management permissions and op 2 returns
			// the classes this teacher belongs to.
			url = ConstantCode.ShopAPI + "?api=00412";

			log = "getPermissionInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getPermissionInfo %s",
					e.getMessage());
		}
	}
    
    /**获取该用户老师所在班级
     * @param uType : 用户 类型
     * @param callback
     */
    public void queryTeacherAndClassInfo(int uType, CallBack<T> callback) {
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "2");
			params.put("u_type", "" + uType);
			url = ConstantCode.ShopAPI + "?api=00412";

			log = "queryTeacherAndClassInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in queryTeacherAndClassInfo %s",
					e.getMessage());
		}
	}
    
    /**把某老师设置为本班的管理员
     * @param teacherId
     * @param isAdd : 1.添加管理员 2.取消管理员
     */
    public void setTeacherRoleToMgr(int teacherId, int isAdd ,CallBack<T> callback){
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "1");
			params.put("teacher_id", "" + teacherId);
			// isAdd is sent as is. The doc comment gives 1 to add and 2 to remove, and no other
			// value is rejected here.
			params.put("is_add", "" + isAdd);
			// Api 00413 groups admin role changes: op 1 sets or unsets a manager, op 2 changes
			// per-class admin, and op 3 transfers the manager role.
			url = ConstantCode.ShopAPI + "?api=00413";

			log = "setTeacherRoleToMgr url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in setTeacherRoleToMgr %s",
					e.getMessage());
		}
    }
    
    
    public void updateClassAdministration(int uType, int teacherId, int classId, boolean isAdd, CallBack<T> callback){
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "2");
			params.put("teacher_id", "" + teacherId);
			params.put("class_id", "" + classId);
			// The boolean maps onto the is_add codes that setTeacherRoleToMgr takes: true gives
			// "1" and false gives "2".
			if(isAdd){
				params.put("is_add", "1");
			}else{
				params.put("is_add", "2");
			}
			url = ConstantCode.ShopAPI + "?api=00413";

			log = "updateClassAdministration url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in updateClassAdministration %s",
					e.getMessage());
		}
    }
    
    /**
     * 转让管理员
     * @param teacherId
     * @param callback
     */
    public void transferManager(int uType, int teacherId, CallBack<T> callback){
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "3");
			params.put("teacher_id", "" + teacherId);
			url = ConstantCode.ShopAPI + "?api=00413";

			log = "transferManager url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in transferManager %s",
					e.getMessage());
		}
    }
    
    public void modifyClassName(int uType, int classId, String className, CallBack<T> callback){
    	RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			params.put("class_id", "" + classId);
			params.put("class_name", className);
			params.put("op", "7");
			url = ConstantCode.ShopAPI + "?api=00404";

			log = "modifyClassName url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in modifyClassName %s",
					e.getMessage());
		}
    }
    
    public void getSchoolInfo(int uType, CallBack<T> callback){
    	RegInfo memberInfo = Utilities
				.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			params.put("op", "1");
			// Api 00414 with op 1 reads school info. editSchoolInfo writes it with op 2.
			url = ConstantCode.ShopAPI + "?api=00414";

			log = "getSchoolInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getSchoolInfo %s",
					e.getMessage());
		}
    }
    /**
     * @param uType : 用户 类型
     * @param schoolId IN 学校流水号
     * @param name IN 学校名称
     * @param address IN 学校地址
     * @param phone IN 学校电话
     * @param intro IN 学校介绍
     * @param province IN 省
     * @param city IN 市
     * @param changeUrlList IN 学校banner列表
     * @param urlList IN 学校banner列表当前是否存在 true 存在 false不存在
     * @param callback
     */
    public void editSchoolInfo(int uType, int schoolId, String name, String address, String phone, String intro,
    		String province, String city, List<String> changeUrlList, List<Boolean> urlList, CallBack<T> callback){
    	RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try {
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			params.put("school_id", "" + schoolId);
			params.put("name", name);
			params.put("address", address);
			params.put("intro", intro);
			params.put("phone", phone);
			params.put("province", province);
			params.put("city", city);
			// Banner fields are numbered from 1 by list position. Null or empty entries are
			// skipped without renumbering, so ["", "b.jpg"] sends only banner2. A path that cannot
			// be opened, or a null list, throws, and then nothing is sent.
			for(int i = 0; i < changeUrlList.size(); i++){
				if(!Util.isNullOrNil(changeUrlList.get(i))){
					// Each banner is uploaded as a stream, with its path as the file name and
					// "image/jpg" as the content type.
					params.put("banner" + (i + 1), new FileInputStream(changeUrlList.get(i)), changeUrlList.get(i), "image/jpg");
				}
			}
			// banner_status holds one flag per slot, joined by commas, so [true, false, true]
			// becomes "1,0,1". It is built from urlList independently of changeUrlList, so both
			// lists must index the same slots.
			String bannerStatus = "";
			for(int i = 0; i < urlList.size(); i++){
				bannerStatus = bannerStatus + (urlList.get(i) ? "1," : "0,");
			}
			// The trailing comma is trimmed only when at least one flag was added, so an empty
			// urlList sends "".
			if(bannerStatus.length() > 0){
				bannerStatus = bannerStatus.substring(0, bannerStatus.length()-1);
			}
			
			
			params.put("banner_status", bannerStatus);
			params.put("op", "2");
			url = ConstantCode.ShopAPI + "?api=00414";

			log = "editSchoolInfo url = %s, params = %s";
			Log.i("childedu.ChildEduAPI", log, url, params.getParamString());
			request(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in editSchoolInfo %s",
					e.getMessage());
		}
    }
}
