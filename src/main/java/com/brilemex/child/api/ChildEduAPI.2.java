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
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods for school home pages, categories, media types, forum threads,
 * seller checks, classes, albums and school share messages.
 */
public class ChildEduAPI<T> extends BaseAPI<T> {
    /**
     * 首页tab功能排序
     * @param ver
     * @param callBack
     */
    public void schoolGetHomePagerShowFunctionItemInfo(int ver, CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams params = new AjaxParams();
        String url = "http://school.kidedu.example/open/mobile_api/?api=00232";
        params.put("ver", ver + "");
        params.put("uid", regInfo.uid);
        Log.i("childedu.ChildEduAPI", "schoolGetHomePagerShowFunctionItemInfo url = %s", url);
        doRequest(url, params, callBack);
    }
    /**
     *  返回顶部导航栏
     * @param ver 版本
     * @param callBack 回调
     * @param type 分类的值
     */
    public void schoolGetKidFragmentLearnResourceTopTab(int ver, CallBack<T> callBack,int type){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams params = new AjaxParams();
        String url = "http://school.kidedu.example/open/mobile_api/?api=00232";
        params.put("ver", ver + "");
        params.put("display", type + "");
        params.put("uid", regInfo.uid);
        Log.i("childedu.ChildEduAPI", "schoolGetHomePagerShowFunctionItemInfo url = %s", url);
        doRequest(url, params, callBack);
    }

    /**
     * 获取首页信息
     * @param callBack
     */
    public void schoolGetHomePageData(CallBack<T> callBack, String position){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams params = new AjaxParams();
        params.put("ver", Util.getClientVersion() + "");
        params.put("uid", regInfo.uid);
        params.put("token", regInfo.token);
        params.put("opt",position);

        String url = ConstantCode.OpenAPI + "?api=002288";
        Log.i("childedu.ChildEduAPI", "schoolGetHomePageData url = %s", url);
        doRequest(url, params, callBack);
    }

    /**
     * 返回 分类 固定的数据
     * @param callBack
     * @param position 需要获取的类型
     * @param position_num 页数
     */
    public void schoolGetCategoryPageDataByType(CallBack<T> callBack,String position,String position_num){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        AjaxParams params = new AjaxParams();
        params.put("ver", Util.getClientVersion() + "");
        params.put("uid", regInfo.uid);
        params.put("token", regInfo.token);
        params.put("opt", position);
        params.put("position", position_num + "");

        String url = ConstantCode.OpenAPI + "?api=00228";
        Log.i("childedu.ChildEduAPI", "schoolGetCategoryPageDataByName url = %s", url);
        doRequest(url, params, callBack);
    }

    /**
     * 分类栏目各个类型的数据
     * @param mediatype mediatype类型
     * @param type 栏目
     * @param callBack
     */
    public void schoolGetTypeInfoWithMedias(String mediatype,int type, CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        AjaxParams params = new AjaxParams();
        params.put("ver", Util.getClientVersion()+"");
        params.put("uid", regInfo.uid);
        params.put("token", regInfo.token);
        params.put("u_type", Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext())+"");
        params.put("opt", "type_info_with_medias");
        params.put("type_id", mediatype);
        params.put("link_id", type + "");
        String url = ConstantCode.OpenAPI + "?api=00226";
        Log.i("childedu.ChildEduAPI", "schoolGetTypeInfoWithMedias url = %s", url);
        doRequest(url, params, callBack);
    }


    /**
     * 栏目 更多
     * @param mediatype  mediatype类型
     * @param type
     * @param callBack
     */
    public void schoolGetTypeInfoWithMediasMoreLike(String mediatype,int type,CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        AjaxParams params = new AjaxParams();
        params.put("ver", Util.getClientVersion()+"");
        params.put("uid", regInfo.uid);
        params.put("token", regInfo.token);
        params.put("u_type", Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext())+"");
        params.put("opt", "type_info_with_medias");
        params.put("type_id", mediatype);
        params.put("link_id", type + "");
        params.put("more_like", "1");

        String url = ConstantCode.OpenAPI + "?api=00226";
        Log.i("childedu.ChildEduAPI", "schoolGetTypeInfoWithMediasMoreLike  url = %s", url);
        doRequest(url, params, callBack);
    }


    /**
     * 获取家园分类列表信息
     * @param fid 版块号
     * @param callBack
     */
    public void getForumThreadClass(String fid, CallBack<T> callBack,String op){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", regInfo.uid);
            json.put("token", regInfo.token);
            json.put("fid", fid);
            json.put("op",op);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = Utilities.getUrlParams(json,"00136");
        doRequest(ConstantCode.API + "?r=" + params, callBack);
    }


    /**
     * 获取分类中的帖子
     * @param fid 板块ID
     * @param typeid 分类ID
     * @param page 页数
     * @param callBack
     */
    public void getForumThreadClassThreads(String fid, String typeid, int page, CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", regInfo.uid);
            json.put("token", regInfo.token);
            json.put("fid", fid);
            json.put("typeid", typeid);
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = Utilities.getUrlParams(json,"00137");
        doRequest(ConstantCode.API + "?r=" + params, callBack);
    }

    /**
     * 检测校园营销考核
     */
    public void opSellerInfo(int opt, String code, String user_name, int sex,String child_name, int gender, int sub_opt, String real_name, String phone, String school_name, CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            Log.i("childedu.ChildEduAPI", "opSellerInfo uid=%s, op=%s, code=%s, userName=%s, utype=%s, childName=%s"
                    ,regInfo.uid, opt, code, user_name, sex, child_name);
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", opt + "");
            params.put("u_type", sex + "");
            params.put("child_name", child_name);
            params.put("gender", gender + "");
            params.put("teacher_type", sub_opt + "");
            params.put("real_name", real_name);
            params.put("school_name", school_name);
            params.put("phone", phone);
            if(!Util.isNullOrNil(user_name)){
                params.put("user_name", user_name);
            }
            params.put("code", code + "");
            params.put("ver", Util.getClientVersion() + "");

            String url = ConstantCode.ShopAPI + "?api=00400";
            Log.i("childedu.ChildEduAPI", "checkSellerInfo url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in checkSellerInfo %s", e.getMessage());
        }
    }

    /**
     * 获取班级信息
     */
    public void getClassMsg(CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("u_type", Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()) + "");
            params.put("ver", Util.getClientVersion() + "");

            String url = ConstantCode.ShopAPI + "?api=00401";
            Log.i("childedu.ChildEduAPI", "getClassMsg url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getClassMsg %s", e.getMessage());
        }
    }

    /**
     * 获取家长模式首页功能
     * @param callBack
     */
    public void kindergartenGetParentHomePagerFunctionInfo(CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("state", Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()) + "");
            params.put("ver", Util.getClientVersion() + "");

            String url = "http://www.kidedu.example/api/child/app_menu";
            Log.i("childedu.ChildEduAPI", "kindergartenGetParentHomePagerFunctionInfo url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in kindergartenGetParentHomePagerFunctionInfo %s", e.getMessage());
        }
    }

    /**
     * 检测Token
     * @param callBack
     */
    public void checkToken(CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", regInfo.uid);
            json.put("token", regInfo.token);
            json.put("ver", Util.getClientVersion() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = Utilities.getUrlParams(json,"00150");
        doRequest(ConstantCode.API + "?r=" + params, callBack);
    }

    /**
     *获取相册信息
     * @param op 操作码
     * @param u_type 用户类型
     * @param is_self 为true时传is_self=1，表示查看自己创建的
     * @param a_type 相册类型
     * @param album_id 相册id
     * @param page 分页
     * @param class_id 班级id
     * @param callBack
     */
    public void getAlbum(int op, int u_type, boolean is_self, int a_type,int album_id,int page,int class_id, CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", Util.getClientVersion() + "");
            params.put("op", op + "");
            params.put("u_type",u_type+"");
            if(is_self){
                params.put("is_self", 1 + "");
            }
            params.put("a_type", a_type+"");
            params.put("album_id",album_id+"");
            params.put("class_id",class_id+"");
            params.put("page", page + "");

            String url = ConstantCode.ShopAPI + "?api=00402";
            Log.i("childedu.ChildEduAPI", "getAlbum url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAlbum %s", e.getMessage());
        }
    }

    /**
     * 添加/修改相册
     * @param op 操作码，为2时传a_type，为3时传album_id
     * @param u_type 用户类型
     * @param a_type 相册类型
     * @param album_id 相册id
     * @param class_id 班级id
     * @param title 相册名称
     * @param desc 描述
     * @param callBack
     */
    public void editAlbum(int op, int u_type, int a_type,int album_id,int class_id,String title,String desc,CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", op + "");
            params.put("u_type",u_type+"");
            params.put("title",title + "");
            params.put("album_desc",desc + "");
            params.put("class_id",class_id+"");
            params.put("ver", Util.getClientVersion() + "");
            if(op==2) {
                params.put("a_type", a_type + "");
            }else if(op==3){
                params.put("album_id",album_id+"");
            }

            String url = ConstantCode.ShopAPI + "?api=00402";
            Log.i("childedu.ChildEduAPI", "getAlbum url = %s", url);
            Log.i("childedu.ChildEduAPI", "getAlbum url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAlbum %s", e.getMessage());
        }
    }

    /**
     * 添加图片到相册
     * @param class_id 班级id
     * @param op 操作码
     * @param u_type 用户类型
     * @param album_id 相册id
     * @param image_id 图片id
     * @param is_collect 不发送
     * @param collect_id 不发送
     * @param img_desc 图片描述
     * @param images 图片，第二张图片的字段名为image1，以此类推
     * @param callBack
     */
    public void addImageToAlbum(int class_id,int op, int u_type, int album_id,int image_id,boolean is_collect, String collect_id, String img_desc,LinkedList<File> images,CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", op + "");
            params.put("u_type",u_type+"");
            params.put("album_id",album_id+"");
            params.put("class_id",class_id+"");
            params.put("img_desc",img_desc + "");
            params.put("image_id",image_id + "");
            params.put("ver", Util.getClientVersion() + "");
            if (images != null) {
                for(int i=0; i<images.size(); i++){
                    params.put("image" + i, images.get(i));
                }
            }
            String url = ConstantCode.ShopAPI + "?api=00402";
            Log.i("childedu.ChildEduAPI", "getAlbum url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getAlbum %s", e.getMessage());
        }
    }

    /**
     * 从相册删除图片（操作码 6）
     * @param u_type 用户类型
     * @param image_id 图片id
     * @param class_id 班级id
     * @param images_url 图片地址
     * @param callBack
     */
    public void deleteAlbumImage(int u_type,int image_id,int class_id,String images_url,CallBack<T> callBack){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "6");
            params.put("u_type",u_type+"");
            params.put("image_id",image_id+"");
            params.put("images_url",images_url);
            params.put("class_id",class_id+"");
            params.put("ver", Util.getClientVersion() + "");

            String url = ConstantCode.ShopAPI + "?api=00402";
            Log.i("childedu.ChildEduAPI", "dedeleteAlbumImagel url = %s", url);
            doRequest(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in dedeleteAlbumImagel %s", e.getMessage());
        }
    }

    /**
     * 获取校园分享信息
     * @param u_type 用户类型
     * @param is_self 为true时传is_self=1，表示查看自己创建的
     * @param class_id 班级Id
     * @param msg_type 类型
     * @param page
     */
    public void getSchoolShareMsg(int u_type,boolean is_self,int class_id,int msg_type,int page,CallBack<T> callback){

        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "1");
            params.put("u_type", u_type+"");
            if(is_self){
                params.put("is_self", 1 + "");
            }
            params.put("class_id", class_id + "");
            params.put("msg_type", msg_type + "");
            params.put("page", page + "");
            params.put("ver", Util.getClientVersion() + "");

            String url = ConstantCode.ShopAPI + "?api=00403";
            Log.i("childedu.ChildEduAPI", "getSchoolShareMsg url = %s", url);
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in getSchoolShareMsg %s", e.getMessage());
        }

    }

    /**
     * 编辑校园分享
     * @param u_type 用户类型
     * @param msg_id 校园分享id
     * @param msg_type 类型
     * @param title 校园分享标题
     * @param content 校园分享内容
     * @param images 校园分享图片
     * @param class_id 班级id
     */
    public void editSchoolShareMsg(int u_type,String msg_id,int msg_type,String title,String content,LinkedList<File> images,String class_id,CallBack<T> callback){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "2");
            params.put("u_type",u_type+"");
            params.put("msg_id",msg_id);
            params.put("msg_type",msg_type+"");
            params.put("title",title);
            params.put("content",content + "");
            params.put("class_id", class_id);
            params.put("ver", Util.getClientVersion() + "");
            if (images != null) {
                for(int i=0; i<images.size(); i++){
                    params.put("image" + i, images.get(i));
                }
            }
            String url = ConstantCode.ShopAPI + "?api=00403";
            Log.i("childedu.ChildEduAPI", "editSchoolShareMsg url = %s", url);
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in editSchoolShareMsg %s", e.getMessage());
        }
    }

    /**
     *
     * @param u_type 用户类型
     * @param msg_id 消息id
     * @param callback 回调函数
     */
    public void deleteSchoolShareMsg(int u_type,String msg_id,CallBack<T> callback){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "3");
            params.put("u_type", u_type + "");
            params.put("msg_id", msg_id);
            params.put("ver", Util.getClientVersion() + "");

            String url = ConstantCode.ShopAPI + "?api=00403";
            Log.i("childedu.ChildEduAPI", "deleteSchoolShareMsg url = %s", url);
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in deleteSchoolShareMsg %s", e.getMessage());
        }

    }

    /**
     *
     * @param op 操作码
     * @param u_type 用户类型
     * @param grade 年级编号
     * @param graduate_year 毕业年份，为0时不发送
     * @param callback 回调函数
     */
    public void schoolClassOp(int op,int u_type,int grade, int graduate_year,CallBack<T> callback){
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", op+"");
            params.put("u_type", u_type + "");
            params.put("msg_type",grade+"");
            params.put("ver", Util.getClientVersion() + "");
            if(graduate_year!=0){
                params.put("graduated", graduate_year + "");
            }

            String url = ConstantCode.ShopAPI + "?api=00404";
            Log.i("childedu.ChildEduAPI", "schoolClassOp url = %s", url);
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in schoolClassOp %s", e.getMessage());
        }

    }


    /**
     * 数据同步
     * @param ops 类型
     * @param callback 回调函数
     */
    public void dailySyncCheck(String ops,CallBack<T> callback){

        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", Util.getClientVersion() + "");
            params.put("platform", "1");
            params.put("ops", ops );

            String url = ConstantCode.ShopAPI + "?api=00405";
            Log.i("childedu.ChildEduAPI", "dailySyncCheck url = %s", url);
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in dailySyncCheck %s", e.getMessage());
        }

    }


    /**
     * 检测校园营销码是否有效
     * @param agent_code 销售码
     */
    public void checkSchoolAgent(String agent_code,CallBack<T> callback){
        Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("ver", Util.getClientVersion() + "");
            params.put("agent_code", agent_code );
            params.put("op","6" );
            String url = ConstantCode.ShopAPI + "?api=00400";
            Log.i("childedu.ChildEduAPI", "checkSchoolAgent url = %s, params = %s", url, params.getParamString());
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in checkSchoolAgent %s", e.getMessage());
        }



    }


}
