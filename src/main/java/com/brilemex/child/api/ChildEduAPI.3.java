package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import net.tsz.afinal.http.AjaxParams;

public class ChildEduAPI<T> extends BaseAPI<T> {

	/**
	 * 添加评论信息
	 *@Title: addComment
	 *@param u_type  1表示家长，2表示幼儿园长，3表示老师
	 *@param username 用户名
	 *@param receiver_user_name 对家长回复的老师名(老师方面回复的话,不填)
	 *@param msg_type 记录 类型 (true表示说说类型，false表示图片类型)
	 *@param id 
	 *@param content      评论内容
	 *@param a_type 1表示园长，2表示老师，3表示家长
	 *@param callBack
	 */
	public void addComment(int u_type,String username,String receiver_user_name, boolean msg_type, int id, String content, int a_type, CallBack<T> callBack) {
		
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
	        AjaxParams params = new AjaxParams();
	        params.put("uid", regInfo.uid);
	        params.put("token", regInfo.token);
	        params.put("ver", "" + Util.getClientVersion());
	        params.put("op", "1");
	        
	        params.put("u_type", ""+u_type);
    		params.put("content", content);
    		params.put("msg_id", msg_type ? "" + id : "");
    		params.put("img_id", msg_type ? "" : "" + id);
            params.put("user_name", username);
            params.put("receiver_user_name", receiver_user_name);
            params.put("a_type", "" + a_type);
	        
	        String Url = ConstantCode.ShopAPI + "?api=00406";
	        
	        Log.i("childedu.ChildEduAPI", "addComment url = %s, params = %s", Url, params.getParamString());

	        request(Url, params, callBack);
	        
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in addComment %s", ex.getMessage());
		}
	}

    /**
     * 删除评论信息
     *@Title: deleteCommentInfo
     *@param u_type  1表示家长，2表示幼儿园长，3表示老师
     *@param username 用户名
     *@param msg_type 记录 类型 (true表示说说类型，false表示图片类型)
     *@param id 
     *@param comment_id
     *@param callBack
     */
    public void deleteCommentInfo(int u_type,String username, boolean msg_type, int id, int comment_id , CallBack<T> callBack) {
        
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "3");

            params.put("u_type", ""+u_type);
            params.put("msg_id", msg_type ? "" + id : "");
            params.put("image_id", msg_type ? "" : "" + id);
            params.put("comment_id", "" + comment_id);
            params.put("user_name", username);
            params.put("ver", "" + Util.getClientVersion());
            
            String Url = ConstantCode.ShopAPI + "?api=00406";
            
            Log.i("childedu.ChildEduAPI", "deleteCommentInfo url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in deleteCommentInfo %s", ex.getMessage());
        }
    }

	/**
	 * 点赞或取消点赞
	 *@Title: handlePraiseInfo
	 *@param u_type   1表示家长，2表示幼儿园长，3表示老师
	 *@param op  2：取消赞;1:赞
	 *@param msg_type 记录 类型 (true表示说说类型，false表示图片类型)
	 *@param like_id 
	 *@param id 
	 *@param callBack
	 */
	public void handlePraiseInfo(int u_type,String username,String op,boolean msg_type, String like_id, String id, CallBack<T> callBack) {
        
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", op);

            params.put("u_type", ""+u_type);
            params.put("msg_id", msg_type ? id : "");
            params.put("img_id", msg_type ? "" : id);
            params.put("like_id", "" + like_id);
            params.put("user_name", username);
            params.put("ver", "" + Util.getClientVersion());
            
            String Url = ConstantCode.ShopAPI + "?api=00406";
            
            Log.i("childedu.ChildEduAPI", "handlePraiseInfo url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in handlePraiseInfo %s", ex.getMessage());
        }
    }
	
	/**
	 * 获取二级课堂未读消息的总数和最新一条消息的内容
	 * @param callBack
	 */
	public void getSecondClassroomUnreadMsg(int u_type,CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "5");
            params.put("u_type", ""+u_type);
            params.put("ver", "" + Util.getClientVersion());

            String Url = ConstantCode.ShopAPI + "?api=00406";

            Log.i("childedu.ChildEduAPI", "getSecondClassroomUnreadMsg url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getSecondClassroomUnreadMsg %s", ex.getMessage());
        }
    }
	
	/**
	 * 获取每日推荐消息列表
	 * @param callBack
	 */
	public void getDailyMsg(int a_type,int u_type,String from_childedu, int page, CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "1");
            params.put("a_type", ""+a_type);
            params.put("u_type", ""+u_type);
            params.put("page", "" + page);
            params.put("ver", "" + Util.getClientVersion());
            params.put("from_childedu", from_childedu);
            String Url = ConstantCode.ShopAPI + "?api=00407";

            Log.i("childedu.ChildEduAPI", "getDailyMsg url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getDailyMsg %s", ex.getMessage());
        }
    }

    public void getMediaInfo(String media_id,CallBack<T> callBack){
    	RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
    	
    	try {
            AjaxParams params = new AjaxParams();
            params.put("ver", "" + Util.getClientVersion());
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("opt", "media_detail");
            params.put("media_id", media_id);
            
            String Url = ConstantCode.OpenAPI + "?api=00226";

            Log.i("childedu.ChildEduAPI", "getMediaInfo url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getMediaInfo %s", ex.getMessage());
        }
    	
    }


	/**
	 * 获取首页发现页广告位
	 *@Title: getFirstScreenAd
	 *@param callBack
	 */
	public void getFirstScreenAd(CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("ver", "" + Util.getClientVersion());
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("platform", "1");

			String Url = ConstantCode.ShopAPI + "?api=00409";

			Log.i("childedu.ChildEduAPI", "getFirstScreenAd url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getFirstScreenAd %s", ex.getMessage());
		}
	}

	/*
	 *Title: teacherRecommend
	 *Description: 提交老师推荐
	 */
	public void teacherRecommend(int u_type, String ShareTitle, String ShareContent, String ShareUrl, String ShareImg, String class_id, CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", "" + Util.getClientVersion());
			params.put("token", regInfo.token);
			params.put("op", "1");
			params.put("a_type", "3");
			params.put("u_type",u_type +"");
			params.put("ShareTitle", ShareTitle);
			params.put("ShareContent", ShareContent);
			params.put("ShareUrl", ShareUrl);
			params.put("ShareImg", ShareImg);
			params.put("class_id", class_id);

			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "teacher recommend url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in teacher recommend: %s", ex.getMessage());
		}
	}

	/**
	 * 设置是否收藏或者取消收藏
	 *@param data_type 收藏类型 1：美文美诗；2：图画书； 3：名家讲堂; 4: 亲子互动; 5: 图画讲故事; 6: 视频系列课, 7: 配音课程; 8: 配画课程
	 *@param picture_type 图画书的图片类型(仅data_type为2时上传)
	 *@param media_id 课件Id(data_type为6时为系列Id)
	 *@param media_name 课程名称
	 *@param is_audio 是否是语音 (0:视频，1：音频)
	 *@param image_url 课程相应的图片url
	 *@param path 收藏文件相应的路径
	 *@param callBack
	 */
	public void handleCollection(int u_type, int data_type, int picture_type, String media_id, String media_name, int is_audio,String image_url,String path,CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("op", "2");
			params.put("a_type", "3");
			params.put("u_type",u_type+"");
			if(data_type == 6){ // 如果是六类课程
				params.put("series_id", media_id);
			}else{
				params.put("media_id", media_id);
				params.put("path", path);
			}
			params.put("ver", "" + Util.getClientVersion());
			if(data_type == 6){ // 如果是六类课程
				params.put("series_name", media_name);
			}else{
				params.put("media_name", media_name);
			}
			if(data_type == 2){ // 只有图画书（2）才有此参数
				params.put("picture_type", "" + picture_type);
			}
			params.put("is_audio", is_audio+"");
			params.put("image_url", image_url);
			params.put("data_type", "" + data_type);

			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "handle collection url = %s, params = %s, media_name = %s, is_audio = %s", Url, params.getParamString(), media_name, is_audio);

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in teacher recommend: %s", ex.getMessage());
		}
	}

	public void handleDubCollection(String op, int dubbing_id , CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("op", "" + op);
			params.put("media_id", dubbing_id + "");
			params.put("data_type", "7");

			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "handle collection url = %s, params = %s, dubbing_id = %s", Url, params.getParamString(), dubbing_id);

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in handleDubCollection: %s", ex.getMessage());
		}
	}

    public void getInviteFriendShareImageInfo(CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            String Url = "http://www.kids-edu.example/api/invite/getimage";

            Log.i("childedu.ChildEduAPI", "getInviteFriendShareImageInfo url = %s, params = %s", Url, params.getParamString());

            request(Url, params, callBack);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getInviteFriendShareImageInfo: %s", ex.getMessage());
        }
    }

    public void handleDrawVideoCollection(String op, int dubbing_id , CallBack<T> callBack) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "" + op);
            params.put("media_id", dubbing_id + "");
            params.put("data_type", "8");

            String Url = ConstantCode.ShopAPI + "?api=00408";

            Log.i("childedu.ChildEduAPI", "handle collection url = %s, params = %s, dubbing_id = %s", Url, params.getParamString(), dubbing_id);

            request(Url, params, callBack);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in handleDubCollection: %s", ex.getMessage());
        }
    }

	/**
	 *@Title: GetMediaShowCollectionList
	 *@param u_type 用户类型;1:家长；2：园长；3：老师
	 *@param data_type 收藏类型 1：美文美诗；2：图画书； 3：名家讲堂; 4: 亲子互动; 5: 图画讲故事; 6: 视频系列课, 7: 配音课, 8 配画课
	 *@param picture_type 图片类型
	 *@param callBack
	 */
	public void GetMediaShowCollectionList(int u_type, int data_type,int picture_type,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "3");
			params.put("a_type","3");
			params.put("u_type", u_type+"");
			params.put("data_type", data_type + "");
			params.put("picture_type", picture_type + "");


			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "media collection list url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in media collection list %s", ex.getMessage());
		}
	}

	/**
	 *@Title: GetMediaCollectionList
	 *@param u_type 用户类型;1:家长；2：园长；3：老师
	 *@param data_type 收藏类型 1：美文美诗；2：图画书； 3：名家讲堂; 4: 亲子互动; 5: 图画讲故事; 6: 视频系列课, 7: 配音课, 8 配画课
	 *@param media_type 媒体类型
	 *@param callBack
	 */
	public void GetMediaCollectionList(int u_type, int data_type,int media_type,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "3");
			params.put("a_type","3");
			params.put("u_type", u_type+"");
			params.put("data_type",data_type + "");
			params.put("media_type",media_type+"");


			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "media dubbing collection list url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in media collection list %s", ex.getMessage());
		}
	}

	/**
	 *@Title: patchDeleteCollection
	 *@param u_type 用户类型;1:家长；2：园长；3：老师
	 *@param favorite_id 收藏id,以,区分
	 *@param data_type 收藏类型
	 *@param callBack
	 */
	public void patchDeleteCollection(int u_type,String favorite_id,int data_type,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "4");
			params.put("a_type","3");
			params.put("u_type", u_type+"");
			params.put("favorite_id", favorite_id);
			params.put("data_type", data_type + "");

			String Url = ConstantCode.ShopAPI + "?api=00408";

			Log.i("childedu.ChildEduAPI", "patch delete collection url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in media collection list %s", ex.getMessage());
		}
	}

	/**
	 * 拉取班级信息
	 *@param msg_type 读取信息类型
	 *@param page 翻页数值
	 *@param callBack
	 */
	public void classMsgOp(int u_type, boolean isSelf ,int msg_type ,int class_id ,String sys_recommend, int page, CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "1");
			params.put("a_type","1");
			params.put("u_type", u_type+"");
            if(isSelf){
                params.put("is_self","1");
            }
            params.put("page",""+ page);
			params.put("platform", "1");
			params.put("msg_type",""+msg_type);
            params.put("class_id",""+class_id);
			params.put("sys_recommend",sys_recommend); //是否是系统推荐

			String Url = ConstantCode.ShopAPI + "?api=00410";

			Log.i("childedu.ChildEduAPI", "classMsgOp url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in classMsgOp %s", ex.getMessage());
		}
	}

	/**
	 * 编辑班级通知
	 */
	public void editClassMsg(int u_type , int msg_type, String title ,String send_time, String content, LinkedList<File> photo_files, String class_id,boolean need_submit_homework, LinkedList<File> simpleVoice,LinkedList<File> storyVoice,int bg_music_type,List<Integer> simpleRecordTimeList,List<Integer> storyRecordTimeList,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "2");
			params.put("u_type", u_type +"");
			if(!Util.isNullOrNil(send_time)){
				Log.i("mdzz","send_time:"+send_time);
				params.put("send_time",send_time);
			}

			params.put("msg_type", "" + msg_type);

			params.put("content",""+content);
			params.put("class_id",class_id);
			String need_submit_homework_string = need_submit_homework ? "1": "0";
			params.put("need_submit_homework", need_submit_homework_string);
			if (photo_files != null) {
				for(int i = 0;i < photo_files.size();i++) {
					params.put("image"+i, photo_files.get(i));
				}
			}
			if (simpleVoice != null) {
				for(int i = 0;i < simpleVoice.size();i++) {
					params.put("voice0",simpleVoice.get(i));
				}
			}
			if (storyVoice != null) {
				for(int i = 0;i < storyVoice.size();i++) {
					params.put("voice1",storyVoice.get(i));
				}
			}


			params.put("bg_music",""+bg_music_type);

			if (simpleRecordTimeList != null) {
				for(int i = 0;i < simpleRecordTimeList.size();i++) {
					params.put("voice_length",""+ String.valueOf(simpleRecordTimeList.get(i)));
				}
			}
			if (storyRecordTimeList != null) {
				for(int i = 0;i < storyRecordTimeList.size();i++) {
					params.put("voice_length_bg",""+ String.valueOf(storyRecordTimeList.get(i)));
				}
			}

			String Url = ConstantCode.ShopAPI + "?api=00410";

			Log.i("childedu.ChildEduAPI", "editClassMsg url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in editClassMsg %s", ex.getMessage());
		}
	}

	/**
	 * 删除班级通知
	 * @param user_type 用户类型;1:家长；2：园长；3：老师（发的那个人）
	 * @param msg_id 删除信息id
	 * @param msg_type 删除类型
	 */
	public void deleteClassMsg(int user_type ,int msg_id, int msg_type ,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "3");
			params.put("u_type", "" + user_type);
			params.put("msg_type", "" + msg_type);
			params.put("msg_id", "" + msg_id);

			String Url = ConstantCode.ShopAPI + "?api=00410";

			Log.i("childedu.ChildEduAPI", "deleteClassMsg url = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassMsg %s", ex.getMessage());
		}
	}


	/**
	 * parent confirmClassMsg
	 * @param user_type 用户类型
	 * @param msg_id 信息id
	 * @param msg_type 信息类型
	 * @param callBack callBack
	 */
	public void confirmClassMsg(int user_type ,int msg_id, int msg_type ,CallBack<T> callBack){
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "4");
			params.put("u_type", "" + user_type);
			params.put("msg_id", "" + msg_id);
			params.put("msg_type", "" + msg_type);

			String Url = ConstantCode.ShopAPI + "?api=00410";

			Log.i("childedu.ChildEduAPI", "parent confirmClassMsgurl = %s, params = %s", Url, params.getParamString());

			request(Url, params, callBack);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in parent confirmClassMsg %s", ex.getMessage());
		}
	}
}
