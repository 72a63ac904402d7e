package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import net.tsz.afinal.http.AjaxParams;

/**
 * Every request here goes to the same ConstantCode.ShopAPI address with api=00420, and the "op"
 * value picks the server action. Each method reads the stored member info, fills in uid, token and
 * ver, then hands the parameters to a. Any exception thrown while building the parameters, such as
 * an upload file that cannot be opened, is logged and swallowed. In that case the request is not
 * sent and the callback is never called.
 */
public class ChildEduAPI<T> extends BaseAPI<T>{

		/**
		 * 获取动画资源列表
		 * VideoShowHomePage
		 * @param isFromKindergarten
		 * @param typeID
		 * @param pageSize
		 * @param isHomePage
		 * @param callBack
		 */
		public void getDrawVideoResourceListInfo(boolean isFromKindergarten, int typeID, int pageSize, boolean isHomePage, CallBack<T> callBack) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				// from_childedu runs opposite to the flag: true sends "0" and false sends "1".
				// Every method here that sends this key uses the same mapping.
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "VideoShowHomePage");
				// The pageSize argument travels under the "page" key.
				params.put("page", "" + pageSize);
				params.put("platform", "1");
				params.put("token", regInfo.token);
				params.put("type_id", "" + typeID);
				params.put("uid", regInfo.uid);
				params.put("user_name", regInfo.username);
				params.put("ver", "" + Util.getClientVersion());
				
				// The endpoint is the same for every call; only the op value above tells the
				// server which action to run.
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawVideoResourceListInfo url = %s", url);
				a(url, params, callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
			}
		}
		
		/**
		 * 获取多媒体秀页面信息
		 * GetMediaShow
		 * @param showType
		 * @param isFromKindergarten
		 * @param isSelf
		 * @param typeID
		 * @param parentID
		 * @param isLoadMore
		 * @param pageIndex
		 * @param callback
		 */
		public void getMediaShowInfo(int showType, boolean isFromKindergarten,
				boolean isSelf, int typeID, int parentID,
				boolean isLoadMore, int pageIndex, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				// is_self is sent only when true; otherwise the key is absent rather than "0".
				if(isSelf){
					params.put("is_self", "" + 1);
				}
				// Load-more requests carry parent_id and fresh loads carry sub_type_id, never
				// both. The other id argument is not sent.
				if(isLoadMore){
					params.put("parent_id", "" + parentID);
				}else{
					params.put("sub_type_id", "" + typeID);
				}
				params.put("page", "" + pageIndex);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "GetMediaShow");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getMediaShowInfo url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getMediaShowInfo %s", e.getMessage());
			}
		}
		
		/**
		 * 上传多媒体秀信息
		 * AddMediaShow
		 * @param showType
		 * @param isFromKindergarten
		 * @param typeID
		 * @param mediaType
		 * @param shortDesc
		 * @param voiceShortDesc
		 * @param childName
		 * @param schoolName
		 * @param teacherName
		 * @param resourceImagePath
		 * @param targetImagePath
		 * @param voiceSoundPath
		 * @param voiceDuration
		 * @param coverMusicType
		 * @param videoPath
		 * @param videoDuration
		 * @param callback
		 */
		public void uploadMediaShow(int showType, boolean isFromKindergarten,
				int typeID, String mediaType, String shortDesc, String voiceShortDesc,
				String childName, String schoolName, String teacherName,
				String resourceImagePath, String targetImagePath, String voiceSoundPath,
				int voiceDuration, int coverMusicType, String videoPath, int videoDuration, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				params.put("sub_type_id", "" + typeID);
				params.put("type", mediaType);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				// Text fields are added only when non-null and non-empty, so the server sees a
				// missing key rather than an empty value.
				if(!Util.isNullOrNil(shortDesc)){
					params.put("title", shortDesc);
				}
				if(!Util.isNullOrNil(voiceShortDesc)){
					params.put("short_desc", voiceShortDesc);
				}
				if(!Util.isNullOrNil(schoolName)){
					params.put("school_name", schoolName);
				}
				if(!Util.isNullOrNil(childName)){
					params.put("child_name", childName);
				}
				if(!Util.isNullOrNil(teacherName)){
					params.put("teacher", teacherName);
				}
				if(!Util.isNullOrNil(resourceImagePath)){
					// The file is opened here, before anything is sent. A path that cannot be
					// opened throws, and the catch below drops the whole request. The MIME type is
					// fixed at "image/jpg" whatever the file holds.
					params.put("image0", new FileInputStream(new File(resourceImagePath)), resourceImagePath, "image/jpg");
				}
				if(!Util.isNullOrNil(targetImagePath)){
					params.put("image1", new FileInputStream(new File(targetImagePath)), targetImagePath, "image/jpg");
				}
				if(!Util.isNullOrNil(voiceSoundPath)){
					// Declared as "audio/mpeg" regardless of the recorded format.
					params.put("voice0", new FileInputStream(new File(voiceSoundPath)), voiceSoundPath, "audio/mpeg");
				}
				// Zero means not given: a zero voice duration, bg_music type or video duration is
				// left out of the request.
				if(voiceDuration != 0){
					params.put("voice_length", "" + voiceDuration);
				}
				if(coverMusicType != 0){
					params.put("bg_music", "" + coverMusicType);
				}
				if(!Util.isNullOrNil(videoPath)){
					params.put("video0", new FileInputStream(new File(videoPath)), videoPath, "video/mp4");
				}
				if(videoDuration != 0){
					params.put("video_length", "" + videoDuration);
				}
				params.put("op", "AddMediaShow");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in uploadMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 获取多媒体秀学校信息
		 * get_user_school_info
		 * @param showType
		 * @param isFromKindergarten
		 * @param typeID
		 * @param mediaType
		 * @param shortDesc
		 * @param voiceShortDesc
		 * @param childName
		 * @param schoolName
		 * @param teacherName
		 * @param resourceImagePath
		 * @param targetImagePath
		 * @param voiceSoundPath
		 * @param voiceDuration
		 * @param coverMusicType
		 * @param videoPath
		 * @param videoDuration
		 * @param callback
		 */
		public void getMediaShowSchoolInfo(int showType, boolean isFromKindergarten,
				int typeID, String mediaType, String shortDesc, String voiceShortDesc,
				String childName, String schoolName, String teacherName,
				String resourceImagePath, String targetImagePath, String voiceSoundPath,
				int voiceDuration, int coverMusicType, String videoPath, int videoDuration, CallBack<T> callback) {
			// Sends the same fields as uploadMediaShow, including any files, but with op
			// get_user_school_info.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				params.put("sub_type_id", "" + typeID);
				params.put("type", mediaType);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				if(!Util.isNullOrNil(shortDesc)){
					params.put("title", shortDesc);
				}
				if(!Util.isNullOrNil(voiceShortDesc)){
					params.put("short_desc", voiceShortDesc);
				}
				if(!Util.isNullOrNil(schoolName)){
					params.put("school_name", schoolName);
				}
				if(!Util.isNullOrNil(childName)){
					params.put("child_name", childName);
				}
				if(!Util.isNullOrNil(teacherName)){
					params.put("teacher", teacherName);
				}
				if(!Util.isNullOrNil(resourceImagePath)){
					// As in uploadMediaShow, each file is opened here, and an unreadable path
					// drops the request.
					params.put("image0", new FileInputStream(new File(resourceImagePath)), resourceImagePath, "image/jpg");
				}
				if(!Util.isNullOrNil(targetImagePath)){
					params.put("image1", new FileInputStream(new File(targetImagePath)), targetImagePath, "image/jpg");
				}
				if(!Util.isNullOrNil(voiceSoundPath)){
					params.put("voice0", new FileInputStream(new File(voiceSoundPath)), voiceSoundPath, "audio/mpeg");
				}
				if(voiceDuration != 0){
					params.put("voice_length", "" + voiceDuration);
				}
				if(coverMusicType != 0){
					params.put("bg_music", "" + coverMusicType);
				}
				if(!Util.isNullOrNil(videoPath)){
					params.put("video0", new FileInputStream(new File(videoPath)), videoPath, "video/mp4");
				}
				if(videoDuration != 0){
					params.put("video_length", "" + videoDuration);
				}
				params.put("op", "get_user_school_info");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in uploadMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 多媒体秀页面赞
		 * vote
		 * @param showType
		 * @param isFromKindergarten
		 * @param msgID
		 * @param voteType
		 * @param callback
		 */
		public void handlePraiseInMediaShow(int showType, boolean isFromKindergarten,
				int msgID, String voteType, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				// voteType is sent unchanged under vote_type.
				params.put("msg_id", "" + msgID);
				params.put("vote_type", voteType);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "vote");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "handlePraiseInMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in handlePraiseInMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 获取多媒体秀单个资源信息
		 * GetMsgDetail
		 * @param businessType
		 * @param msgID
		 * @param callback
		 */
		public void getMediaInfoInMediaShow(int businessType, int msgID, CallBack<T> callback) {
			// Only uid, token, ver, u_type and msg_id are sent; there is no from_childedu here.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				params.put("op", "GetMsgDetail");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getMediaInfoInMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getMediaInfoInMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 提交评论
		 * comment
		 * @param businessType
		 * @param msgID
		 * @param commentContent
		 * @param callback
		 */
		public void submitCommentInMediaShow(int businessType, int msgID, String commentContent, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				// commentContent is sent unchanged under content.
				params.put("content", commentContent);
				params.put("op", "comment");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "submitCommentInMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in submitCommentInMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 删除多媒体秀信息
		 * DelMediaShow
		 * @param businessType
		 * @param msgID
		 * @param callback
		 */
		public void deleteMediaShow(int businessType, int msgID, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				params.put("op", "DelMediaShow");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "deleteMediaShow url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in deleteMediaShow %s", e.getMessage());
			}
		}
		
		/**
		 * 获取绘本首页资源信息
		 * PicBookShowHomePage
		 * @param businessType
		 * @param typeID
		 * @param pageIndex
		 * @param isHomePage
		 * @param callback
		 */
		public void getDrawBooksIndexData(int businessType, int typeID, int pageIndex, boolean isHomePage, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("page", "" + pageIndex);
				params.put("type_id", "" + typeID);
				// by_time=1 is sent only for the home page; otherwise the key is absent.
				if(isHomePage){
					params.put("by_time", "" + 1);
				}
				params.put("op", "PicBookShowHomePage");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksIndexData url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getDrawBooksIndexData %s", e.getMessage());
			}
		}
		
		/**
		 * 搜索绘本列表信息
		 * SearchPicBook
		 * @param showType
		 * @param personFlag
		 * @param keyWord
		 * @param pageIndex
		 * @param isHomePage
		 * @param callback
		 */
		public void getDrawBooksListData(int showType, String personFlag, String keyWord, int pageIndex, int isHomePage, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				params.put("page", "" + pageIndex);
				// personFlag and keyWord are passed through unchanged under get_personal and
				// keyword.
				params.put("get_personal", personFlag);
				params.put("keyword", keyWord);
				// isHomePage is an int here and is sent as its decimal text under get_all, e.g. 1
				// becomes "1".
				params.put("get_all", "" + isHomePage);
				params.put("op", "SearchPicBook");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksListData url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getDrawBooksListData %s", e.getMessage());
			}
		}
		
		/**
		 * 获取绘本详细
		 * GetPicBookDubbingList
		 * @param businessType
		 * @param isFromKindergarten
		 * @param msgID
		 * @param pageIndex
		 * @param callback
		 */
		public void getDrawBooksDetailData(int businessType, boolean isFromKindergarten, int msgID, int pageIndex, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("page", "" + pageIndex);
				// The msgID selects the picture book, and page selects the page of its dubbing
				// list.
				params.put("msg_id", "" + msgID);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "GetPicBookDubbingList");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksDetailData url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getDrawBooksDetailData %s", e.getMessage());
			}
		}
		
		/**
		 * 获配音详细
		 * GetDubbingDetail
		 * @param businessType
		 * @param msgID
		 * @param callback
		 */
		public void getDubbingImageSoundData(int businessType, int msgID, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				// msgID is sent under the key dubbing_id, not msg_id.
				params.put("dubbing_id", "" + msgID);
				params.put("op", "GetDubbingDetail");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDubbingImageSoundData url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in getDubbingImageSoundData %s", e.getMessage());
			}
		}
		
		/**
		 * 绘本配音上传
		 * UploadDubbing
		 * @param businessType
		 * @param isFromKindergarten
		 * @param msgID
		 * @param totalTime
		 * @param schoolName
		 * @param childName
		 * @param teacherName
		 * @param content
		 * @param voiceList
		 * @param callback
		 */
		public void uploadDrawBooksDubbing(int businessType, boolean isFromKindergarten,
				int msgID, int totalTime, String schoolName, String childName,
				String teacherName, String content, List<ResultImageSoundData.ImageSoundData.ImageAndSound> voiceList, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				// Seconds are sent as milliseconds, e.g. a totalTime of 12 becomes "12000". This
				// is int arithmetic, so a totalTime above 2147483 wraps to a wrong value.
				params.put("total_time", "" + totalTime*1000);
				// Unlike uploadMediaShow, these text fields are sent even when empty.
				params.put("school_name", schoolName);
				params.put("child_name", childName);
				params.put("teacher", teacherName);
				params.put("short_desc", content);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				// A null voiceList sends no voice parts. Null entries and entries with an empty
				// dubbing link are skipped without renumbering the others.
				if (voiceList != null) {
					for (int index = 0; index < voiceList.size(); index++) {
						ResultImageSoundData.ImageSoundData.ImageAndSound imageSoundInof = voiceList.get(index);
						if (imageSoundInof != null && !Util.isNullOrNil(imageSoundInof.getDubbing_link())) {
							// The part name takes the list position, not a running count, so
							// skipped entries leave gaps. With only entries 0 and 2 holding a
							// dubbing link, just voice0 and voice2 are sent.
							params.put("voice" + index, 
									new FileInputStream(new File(imageSoundInof.getDubbing_link())),
									imageSoundInof.getDubbing_link(),
									"audio/mpeg");
						}
					}
				}
				params.put("op", "UploadDubbing");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadDrawBooksDubbing url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in uploadDrawBooksDubbing %s", e.getMessage());
			}
		}
		
		/**
		 * 动画配音上传
		 * UploadVideoDubbing
		 * @param businessType
		 * @param isFromKindergarten
		 * @param msgID
		 * @param totalTime
		 * @param schoolName
		 * @param childName
		 * @param teacherName
		 * @param content
		 * @param totalScore
		 * @param score
		 * @param voiceList
		 * @param callback
		 */
		public void uploadDrawVideoDubbing(int businessType, boolean isFromKindergarten,
				int msgID, int totalTime, String schoolName, String childName,
				String teacherName, String content, int totalScore, String score, List<ResultImageSoundData.ImageSoundData.ImageAndSound> voiceList, CallBack<T> callback) {
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				// Same conversion as the picture book upload: 12 seconds becomes "12000", and
				// values above 2147483 wrap.
				params.put("total_time", "" + totalTime*1000);
				params.put("school_name", schoolName);
				params.put("child_name", childName);
				params.put("teacher", teacherName);
				params.put("short_desc", content);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				if (voiceList != null) {
					for (int index = 0; index < voiceList.size(); index++) {
						ResultImageSoundData.ImageSoundData.ImageAndSound imageSoundInof = voiceList.get(index);
						if (imageSoundInof != null && !Util.isNullOrNil(imageSoundInof.getDubbing_link())) {
							// Part names follow list positions, so skipped entries leave gaps in
							// the voice numbering.
							params.put("voice" + index, 
									new FileInputStream(new File(imageSoundInof.getDubbing_link())),
									imageSoundInof.getDubbing_link(),
									"audio/mpeg");
						}
					}
				}
				params.put("op", "UploadVideoDubbing");
				// totalScore is turned into decimal text, while score is sent exactly as the
				// caller formatted it.
				params.put("total_score", "" + totalScore);
				params.put("score", score);
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadDrawVideoDubbing url = %s", url);
				a(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in uploadDrawBooksDubbing %s", e.getMessage());
			}
		}
}
