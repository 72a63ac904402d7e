package com.brilemex.child.api;

import android.os.Build;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import org.json.JSONObject;

public class ChildEduAPI<T> extends BaseAPI<T> {

    // 主身份下的设置项更新，isCheck 为 true 时 op=1，否则 op=2
    public void updateSettingsInMasterIdentity(int utype, int flag, boolean isCheck, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + utype);
            params.put("setting_value", "" + flag);
            if (isCheck) {
                params.put("op", "1");
            } else {
                params.put("op", "2");
            }

            String url = ConstantCode.ShopAPI + "?api=00425";
            Log.i("childedu.ChildEduAPI", "updateSettingsInMasterIdentity url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in updateSettingsInMasterIdentity %s", e.getMessage());
        }
    }

    // 获取班级列表信息
    public void getClassListInfo(int utype, int msg_type, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + utype);
            params.put("msg_type", "" + msg_type);
            params.put("op", "8");

            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI", "getClassListInfo url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getClassListInfo %s", e.getMessage());
        }
    }

    // 获取班级成员列表信息
    public void getClassMemberInfo(int utype, int class_id, int msg_type, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + utype);
            params.put("op", "9");
            params.put("class_id", "" + class_id);
            params.put("msg_type", "" + msg_type);

            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI", "getClassMemberInfo url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getClassMemberInfo %s", e.getMessage());
        }
    }

    // 获取相关推荐视频信息
    public void getRecommendMediaData(int u_type, int media_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + u_type);
            params.put("media_id", "" + media_id);
            params.put("opt", "get_media_recommend_data");

            String url = ConstantCode.OpenAPI + "?api=00228";
            Log.i("childedu.ChildEduAPI", "getRecommendMediaData url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getRecommendMediaData %s", e.getMessage());
        }
    }

    // 相关推荐视频评论点赞
    public void praiseHandleInRecommendMedia(int u_type, int media_id, int praise, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + u_type);
            params.put("media_id", "" + media_id);
            params.put("comment_id", "" + praise);
            params.put("op", "MediaCommentPraise");

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "praiseHandleInRecommendMedia url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in praiseHandleInRecommendMedia %s", e.getMessage());
        }
    }

    // 获取配音赞数或展示赞数
    public void getMediaShowZan(int parent_id, int page, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("parent_id", "" + parent_id);
            if (parent_id == 33) {
                params.put("op", "GetUserPraise");
            } else {
                params.put("op", "GetUserVote");
            }
            params.put("page", "" + page);

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "getMediaShowZan url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getMediaShowZan %s", e.getMessage());
        }
    }

    /**
     * 获取配音评论或展示评论
     */
    public void getMediaShowComment(int parent_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("parent_id", "" + parent_id);
            if (parent_id == MyMediaShowActivity.DUB_MEDIA_SHOW) {
                params.put("op", "GetDubbingComment");
            } else {
                params.put("op", "MediaShowComment");
            }

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "getMediaShowComment url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getMediaShowComment %s", e.getMessage());
        }
    }

    // 获取相关推荐视频的评论信息
    public void getRecommendMediaCommentInfo(int u_type, int media_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + u_type);
            params.put("media_id", "" + media_id);
            params.put("op", "GetMediaComment");

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "getRecommendMediaCommentInfo url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getRecommendMediaCommentInfo %s", e.getMessage());
        }
    }
    
    // 相关推荐视频中评论
    public void commentInRecommendMedia(int u_type, int media_id, String content, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + u_type);
            params.put("content", content);
            params.put("media_id", "" + media_id);
            params.put("op", "MediaComment");

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "commentInRecommendMedia url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in commentInRecommendMedia %s", e.getMessage());
        }
    }

    public void deleteMediaComment(int u_type, int media_id, int comment_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + u_type);
            params.put("media_id", "" + media_id);
            params.put("comment_id", "" + comment_id);
            params.put("op", "DelMediaComment");

            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI", "deleteMediaComment url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in deleteMediaComment %s", e.getMessage());
        }
    }

    // vip会员与说明信息获取
    public void getVipMemberIntro(int utype, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + utype);
            params.put("op", "1");

            String url = ConstantCode.ShopAPI + "?api=00426";
            Log.i("childedu.ChildEduAPI", "getVipMemberIntro url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getVipMemberIntro %s", e.getMessage());
        }
    }

    // 文件错误日志反馈
    public void sumbitErrorLogFile(int utype, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", utype + "");
            params.put("android_ver", Build.VERSION.RELEASE);
            params.put("phone_type", Build.MANUFACTURER.toLowerCase() + "_" + Build.MODEL);
            params.put("cpu_abi", Build.CPU_ABI);

            params.put("File", new FileInputStream(new File(LogUtil.getErrorLogZipFileName())), LogUtil.getErrorLogZipFileName(), "application/zip");
            params.put("op", "10");

            String url = ConstantCode.ShopAPI + "?api=00402";
            Log.i("childedu.ChildEduAPI", "sumbitErrorLogFile url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in sumbitErrorLogFile %s", e.getMessage());
        }
    }

    // 课程详情提交评论
    public void submitCommentInCurriculum(int uType, int series_id, float rank, String content, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + uType);
            params.put("series_id", "" + series_id);
            params.put("content", content);
            params.put("rank", "" + rank);
            params.put("opt", "SubmitMediaComment");

            String url = ConstantCode.OpenAPI + "?api=00226";
            Log.i("childedu.ChildEduAPI", "submitCommentInCurriculum url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in submitCommentInCurriculum %s", e.getMessage());
        }
    }

    // 获取一个视频类别的评论信息
    public void getMediaCommentsInASeriesId(int uType, int series_id, int data_page, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", "" + uType);
            params.put("series_id", "" + series_id);
            params.put("page", "" + data_page);
            params.put("opt", "GetMediaComment");

            String url = ConstantCode.OpenAPI + "?api=00226";
            Log.i("childedu.ChildEduAPI", "getMediaCommentsInATypeId url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getMediaCommentsInATypeId %s", e.getMessage());
        }
    }

    // 删除一个视频类别的评论
    public void deleteMediaCommentInSeriesId(int u_type, int series_id, int comment_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            // 数据参数
            params.put("u_type", "" + u_type);
            params.put("series_id", "" + series_id);
            params.put("comment_id", "" + comment_id);
            params.put("opt", "DelMediaComment");

            String url = ConstantCode.OpenAPI + "?api=00226";
            Log.i("childedu.ChildEduAPI", "deleteMediaCommentInATypeId url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in deleteMediaCommentInATypeId %s", e.getMessage());
        }
    }

    // 获取所有的视频类型
    public void getAllMediaSeriesInfo(int uType, int dataPage, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            // 数据参数
            params.put("u_type", "" + uType);
            params.put("page", "" + dataPage);
            params.put("opt", "getAllSeries");

            String url = ConstantCode.OpenAPI + "?api=00226";
            Log.i("childedu.ChildEduAPI", "getAllMediaSeriesInfo url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAllMediaSeriesInfo %s", e.getMessage());
        }
    }

    /**
     * 获取指定视频类型所有视频的详细信息
     */
    public void getSeriesDetailInfo(int uType, int series_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            // 数据参数
            params.put("u_type", "" + uType);
            params.put("series_id", "" + series_id);
            params.put("opt", "getSeriesMedias");

            String url = ConstantCode.OpenAPI + "?api=00226";
            Log.i("childedu.ChildEduAPI", "getSeriesDetailInfo url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getSeriesDetailInfo %s", e.getMessage());
        }
    }

    // 配音评分：比较两段文本的相似度
    public void getDubbingScore(String text1, String text2, String authToken, AjaxCallBack<String> callBack) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("text_1", text1);
            obj.put("text_2", text2);

            String baseUrl = "https://aip.baidubce.com/rpc/2.0/nlp/v2/simnet?charset=UTF-8&access_token=";
            String url = baseUrl + authToken;
            // 日志中不输出 access_token
            Log.i("childedu.ChildEduAPI", "getDubbingScore url = %s, params = %s", baseUrl + "***", obj.toString());

            request(url, obj, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getDubbingScore %s", e.getMessage());
        }
    }

    // AI老师：获取回复音频链接
    public void getAITeacherAudioLink(String type_id, String msg, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));

            params.put("msg", msg);
            params.put("type_id", type_id);

            String url = "http://www.eduhost.example/api/aiteacher/index";
            Log.i("childedu.ChildEduAPI", "getAITeacherAudioLink url = %s, params = %s", url, params.getParamString());

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAITeacherAudioLink %s", e.getMessage());
        }
    }

    // AI老师：自动随机请求信息
    public void AITeacherAutoRequestInfo(String type_id, int num, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));

            params.put("name", info.username);
            params.put("num", "" + num);
            params.put("type_id", type_id);

            String url = "http://www.eduhost.example/api/aiteacher/random";
            Log.i("childedu.ChildEduAPI", "AITeacherAutoRequestInfo url = %s, params = %s", url, params.getParamString());

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in AITeacherAutoRequestInfo %s", e.getMessage());
        }
    }

    // AI老师：获取功能信息
    public void getAITeacherFunctionInfo(String type_id, CallBack<T> callBack) {
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));

            params.put("msg", "hahha");
            params.put("start", "1");
            params.put("type_id", type_id);

            String url = "http://www.eduhost.example/api/aiteacher/index";
            Log.i("childedu.ChildEduAPI", "getAITeacherFunctionInfo url = %s, params = %s", url, params.getParamString());

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAITeacherFunctionInfo %s", e.getMessage());
        }
    }

    // 日志中不输出 token
    private static String paramsForLog(AjaxParams params) {
        String paramString = params.getParamString();
        return paramString == null ? null : paramString.replaceAll("(^|&)token=[^&]*", "$1token=***");
    }
}
