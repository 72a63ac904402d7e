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
import net.tsz.afinal.http.AjaxParams;

/**
 * Each method builds one form request: uid, token and client version first, then the action's own
 * fields, and passes it to a with the caller's callback. Several methods share one api number and
 * differ only in op or opt, so that value, not the url, keeps their actions apart.
 */
public class ChildEduAPI<T> extends BaseAPI<T> {

	/**
	 * 幼儿园视频上传
	 * @param uType 用户类型
	 * @param videoPath 视频路径
	 * @param uniqueId 上传标识
	 */
	public void uploadVideoForKindergarten(int uType, String videoPath, long uniqueId, CallBack<T> cb){
		// This read sits outside the try block, as in every method here, so anything it throws
		// reaches the caller instead of being logged by the catch below.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			// The caller's upload identifier travels as sign, e.g. 1024 becomes "1024".
			params.put("sign", uniqueId + "");
			
			File videoFile = new File(videoPath);
			// The stream is opened here, so a missing file throws FileNotFoundException into the
			// catch; a is then never called and cb gets nothing from this method. Only the bare
			// file name is sent, not the whole path.
			params.put("video0", new FileInputStream(videoFile), videoFile.getName(), "video/mp4");
			
			// Same api number as deleteClassShareImage; op 4 here and op 5 there are the only
			// difference.
			params.put("op", "4");
			
			
			String url = ConstantCode.ShopAPI + "?api=00403";	
			// parameters carry the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "uploadVideoRecordForKindergarten url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadVideoRecordForKindergarten %s", e.getMessage());
		}
	}
	
	public void uploadVideo(int uType, String videoPath, int mVideoShowFlag, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			
			File videoFile = new File(videoPath);
			params.put("video0", new FileInputStream(videoFile), videoFile.getName(), "video/mp4");
			
			// Every call sharing api 00420 differs only in op, e.g. GetTypeList, PraiseDubbing or
			// GetVideoDetail.
			params.put("op", "upload_video");
			
			// Only flags 1 and 2 add app: 1 sends "0" and 2 sends "1". Any other value leaves app
			// out of the request.
			if(mVideoShowFlag == 2){
				params.put("app", "1");
			}else if(mVideoShowFlag == 1){
				params.put("app", "0");
			}
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "uploadVideo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadVideo %s", e.getMessage());
		}
	}
	
	/**
	 * 获取幼儿园列表信息
	 * @param uType 用户类型
	 */
	public void getKindergartenListInfo(int uType,CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			
			// Api 00421 serves both the list (op 1) and switchKindergarten (op 2).
			params.put("op", "1");
			
			String url = ConstantCode.ShopAPI + "?api=00421";	
			Log.i("childedu.ChildEduAPI", "getKindergartenListInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getKindergartenListInfo %s", e.getMessage());
		}
	 }

	/*
	 * 配音赞
	 */
	public void updateMediaShowDubZan(int dubbing_id,int praise_type,CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();  
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("dubbing_id", dubbing_id + "");
			params.put("op", "PraiseDubbing");
			params.put("praise_type", praise_type+"");
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "updateMediaShowDubZan url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in updateMediaShowDubZan %s", e.getMessage());
		}
	}
	
	/**
	 * 切换幼儿园
	 * @param schoolId 幼儿园id
	 */
	public void switchKindergarten(int uType,int schoolId,CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("school_id", schoolId +"");
			params.put("op", "2");
			
			String url = ConstantCode.ShopAPI + "?api=00421";	
			Log.i("childedu.ChildEduAPI", "switchKindergarten url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in switchKindergarten %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取最新的学习资源
	 * @param uType 用户类型（未发送）
	 */
	public void getLatestLearnResource(int uType, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			// Calls to OpenAPI put the action under opt; calls to ShopAPI put it under op.
			params.put("opt", "study_resource_newest");
			
			String url = ConstantCode.OpenAPI + "?api=00229";	
			Log.i("childedu.ChildEduAPI", "getLatestLearnResource url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getLatestLearnResource %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取最新的推荐信息
	 */
	public void getDailyIntroduceData(String opt, int isLimit, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			params.put("is_limit", isLimit + "");
			params.put("opt", opt);
			
			String url = ConstantCode.OpenAPI + "?api=00226";	
			Log.i("childedu.ChildEduAPI", "getDailyIntroduceData url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getDailyIntroduceData %s", e.getMessage());
		}
	}
	/**
	 * 获取主播信息
	 * @param dataPage 数据分页
	 */
	public void getAnchorInfo(String opt, int anchorId, int dataPage, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("anchor_id", anchorId + "");
			// page is sent as given. No lower bound is checked here, so 0 or a negative page goes
			// out unchanged.
			params.put("page", dataPage + "");
			params.put("opt", opt);
			
			String url = ConstantCode.OpenAPI + "?api=00230";	
			Log.i("childedu.ChildEduAPI", "getAnchorInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAnchorInfo %s", e.getMessage());
		}
	}

	/**
	 * 获取主播专辑视频列表信息
	 * @param dataPage 数据分页
	 */
	public void getGoldAnchorAlbumInfo(int albumId, int dataPage, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			// albumId goes out as collection_id. The api number is the same as getAnchorInfo's,
			// but opt is fixed here rather than supplied by the caller.
			params.put("collection_id", albumId + "");
			params.put("page", dataPage + "");
			params.put("opt", "collection_media_list");
			            
			String url = ConstantCode.OpenAPI + "?api=00230";	
			Log.i("childedu.ChildEduAPI", "getGoldAnchorAlbumInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getGoldAnchorAlbumInfo %s", e.getMessage());
		}
	}
	
	/**
	 * 删除班级分享图片
	 * @param usertype 用户类型
	 * @param msgId 班级分享id
	 * @param imageUrls 班级分享的图片的url
	 */
	public void deleteClassShareImage(int usertype, String msgId, String imageUrls, CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		try {
			AjaxParams params = new AjaxParams();
		
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", usertype+"");
			params.put("op", "5");
			params.put("msg_id", msgId);
			// imageUrls goes as a single images_url field; joining several urls into it is left to
			// the caller.
			params.put("images_url", imageUrls);
			
			String url = ConstantCode.ShopAPI + "?api=00403";	
			Log.i("childedu.ChildEduAPI", "deleteClassShareImage url = %s", url);
			a(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassShareImage %s", e.getMessage());
		}
	}
	
	/**
	 * 获取考勤拍照识别照片列表
	 */
	public void getAttendancePhotosInfo(int uType, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			// Api 00601 carries four actions picked by op: 6 lists photos, 4 uploads them, 5
			// syncs, 7 uploads the child avatar.
			params.put("op", "6");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "getAttendancePhotosInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAttendancePhotosInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 上传考勤拍照识别照片，空路径的照片不上传
	 */
	public void uploadAttendancePhotos(int uType, String avatar1, String avatar2, String avatar3, String avatar4, String avatar5, String avatar6,CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			// Each slot is checked on its own, so gaps are allowed: with only avatar1 and avatar3
			// set, the request carries those two fields and no avatar2. If all six are empty, the
			// request still goes out without any photo.
			if(!Util.isNullOrNil(avatar1)){
				// Unlike the video uploads, the full path is sent as the file name. A path that
				// does not exist throws here and drops the whole request, including the photos
				// already added.
				params.put("avatar1", new FileInputStream(avatar1), avatar1, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar2)){
				params.put("avatar2", new FileInputStream(avatar2), avatar2, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar3)){
				params.put("avatar3", new FileInputStream(avatar3), avatar3, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar4)){
				params.put("avatar4", new FileInputStream(avatar4), avatar4, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar5)){
				params.put("avatar5", new FileInputStream(avatar5), avatar5, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar6)){
				params.put("avatar6", new FileInputStream(avatar6), avatar6, "image/jpg");
			}
			
			params.put("op", "4");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "uploadAttendancePhotos url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadAttendancePhotos %s", e.getMessage());
		}
	 }
	
	/**
	 * 同步考勤数据到 Lovi
	 */
	public void syncDataToLovi(int uType, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("op", "5");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "syncDataToLovi url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in syncDataToLovi %s", e.getMessage());
		}
	 }
	
	/**
	 * 媒体库搜索
	 * @param page 页号
	 * @param keyword 搜索关键字
	 */
	public void searchMediaInfo(int page, String keyword, CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("page", page + "");
			// keyword is sent without any check for empty text.
			params.put("keyword", keyword);
			params.put("opt", "search_media");
			
			String url = ConstantCode.OpenAPI + "?api=00226";	
			Log.i("childedu.ChildEduAPI", "searchMediaInfo url = %s", url);
			a(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in searchMediaInfo %s", e.getMessage());
		}
	} 
	
	/**
	 * 商品搜索
	 * @param page 页号
	 * @param keyword 搜索关键字
	 */
	public void searchGoodsInfo(int page, String keyword, CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("page", page + "");
			params.put("keyword", keyword);
			params.put("op", "1");
			
			String url = ConstantCode.ShopAPI + "?api=00422";	
			Log.i("childedu.ChildEduAPI", "searchGoodsInfo url = %s", url);
			a(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in searchGoodsInfo %s", e.getMessage());
		}
	} 
	
	/**
	 * 上传孩子头像
	 * @param uType 用户类型
	 * @param childImage 图片文件路径
	 */
	public void uploadChildImage(int uType, String childImage,CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();   
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			// The file is opened before op is added; a missing file ends the method in the catch,
			// and a is never called.
			params.put("child_avatar", new FileInputStream(childImage), childImage, "image/jpg");    
			
			params.put("op", "7");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "uploadChildImage url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadChildImage %s", e.getMessage());
		}
	} 
	
	/**
	 * 获取视频秀分类列表
	 */
	public void getMediaShowTabInfo(int uType, boolean isFromKindergarten, int showType, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			// showType goes out as parent_id.
			params.put("parent_id", showType + "");
			params.put("op", "GetTypeList");
			// true sends from_childedu "0" and false sends "1". The getDrawVideo methods use the
			// same mapping, so keep them in step.
			if(isFromKindergarten){
				params.put("from_childedu", "0");
			}else{
				params.put("from_childedu", "1");
			}
			
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getMediaShowTabInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取视频秀首页列表，使用固定账号请求
	 */
	public void getDrawVideoListInfo(boolean isFromKindergarten, int parentId, String userName, CallBack<T> cb){
		// No stored member info is read here. uid and token are the fixed values below and only
		// user_name comes from the caller, so nothing depends on a signed-in member.
		try {
			AjaxParams params = new AjaxParams();
			
			params.put("from_childedu", isFromKindergarten?"0":"1");
			params.put("op", "VideoShowHomePage");
			params.put("parent_id", parentId+"");
			params.put("platform", "1");
			params.put("token", "YOUR_TOKEN_HERE");
			params.put("uid", "878346");
			params.put("user_name", userName);
			params.put("ver", Util.getClientVersion() + "");
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getMediaShowTabInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取视频秀视频详情
	 */
	public void getDrawVideoDetailsInfo(boolean isFromKindergarten, int msgId, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			
			params.put("from_childedu", isFromKindergarten?"0":"1");
			params.put("msg_id", msgId+"");
			params.put("op", "GetVideoDetail");
			params.put("platform", "1");
			// Unlike getDrawVideoListInfo, this sends the signed-in member's uid, token and
			// username.
			params.put("token", regInfo.token);
			params.put("uid", regInfo.uid);
			params.put("user_name", regInfo.username);
			params.put("ver", Util.getClientVersion() + "");
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getDrawVideoDetailsInfo url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取用户配音视频详情
	 */
	public void getDrawVideoUserVideoDetail(boolean isFromKindergarten, String dubbingId, CallBack<T> cb){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			
			// dubbingId is passed as the caller's String with no conversion, while
			// updateMediaShowDubZan takes an int id.
			params.put("dubbing_id", dubbingId);
			params.put("from_childedu", isFromKindergarten?"0":"1");
			params.put("op", "UserVideoDubbing");
			params.put("platform", "1");
			params.put("token", regInfo.token);
			params.put("uid", regInfo.uid);
			params.put("user_name", regInfo.username);
			params.put("ver", Util.getClientVersion() + "");
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getDrawVideoUserVideoDetail url = %s", url);
			a(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
}
