/*
 * Sends profile changes and avatar uploads to the API server. editInfo starts from
 * getBaseJsonObject, adds the profile JSON and an optional nickname, and passes the result to
 * getJsonDataFromApiServer with the edit operation code. An avatar upload turns the same base JSON
 * plus a source tag into the request address through Utilities.getUrlParams on BASE_URL. It sends
 * the image file as the "avatar" part of RequestParams through postDataToApi. Both paths report
 * back through the DataResponseCallBack.
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 注册与个人资料：修改资料，上传头像。
 */
public class RegBusiness extends BaseBusiness {

    public static final String TAG = "childedu.RegBusiness";

    /** 修改个人资料 */
    private static final String OP_EDIT_INFO = "00007";
    /** 上传头像 */
    private static final String OP_UPLOAD_AVATAR = "00008";

    public RegBusiness(Context context) {
        super(context);
    }

    /**
     * 提交资料 userinfo；nickname 不为空时一并修改昵称。
     */
    public void editInfo(JSONObject userinfo, String nickname, DataResponseCallBack callBack) {
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("userinfo", userinfo);
            // Null and empty both leave the nickname key out of the request; a JSON error is only
            // logged and the request is still sent.
            if (nickname != null && nickname.length() > 0) {
                jsonData.put("nickname", nickname);
            }
        } catch (JSONException e) {
            Log.e(TAG, "editInfo fail, %s", e.getMessage());
        }
        getJsonDataFromApiServer(jsonData, OP_EDIT_INFO, callBack);
    }

    public void editInfo(JSONObject userinfo, DataResponseCallBack callBack) {
        // An empty nickname means only userinfo is sent.
        editInfo(userinfo, "", callBack);
    }

    public void uploadCameraAvatar(String path, DataResponseCallBack callBack) {
        uploadAvatar(path, "camera", callBack);
    }

    public void uploadGalleryAvatar(String path, DataResponseCallBack callBack) {
        uploadAvatar(path, "gallery", callBack);
    }

    private void uploadAvatar(String path, String source, DataResponseCallBack callBack) {
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("source", source);
        } catch (JSONException e) {
            Log.e(TAG, "uploadAvatar fail, %s", e.getMessage());
        }
        RequestParams params = new RequestParams();
        try {
            // A missing file fails here before any request is made: the callback gets onApiFailure
            // with mContext and nothing is posted.
            params.put("avatar", new File(path));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "avatar file missing %s", path);
            callBack.onApiFailure(mContext);
            return;
        }
        postDataToApi(ConstantCode.BASE_URL + Utilities.getUrlParams(jsonData, OP_UPLOAD_AVATAR), params, callBack);
    }
}
