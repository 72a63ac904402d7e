package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.sdk.Log;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 论坛：广告、搜索热词、版块帖子列表、发帖、上传图片、点赞。
 */
public class ForumBusiness extends BaseBusiness {

    public static final String TAG = "childedu.ForumBusiness";

    private static final String OP_FORUM_AD = "00020";
    private static final String OP_SEARCH_KEYWORD = "00021";
    private static final String OP_POST = "00022";
    private static final String OP_UPLOAD_IMAGE = "00023";
    private static final String OP_SUB_FORUM = "00024";
    private static final String OP_SUB_FORUM_WITH_PIC = "00025";
    private static final String OP_LIKE_POST = "00026";

    public ForumBusiness(Context context) {
        super(context);
    }

    public void getForumAd(DataResponseCallBack callBack) {
        getJsonDataFromApiServer(getBaseJsonObject(), OP_FORUM_AD, callBack);
    }

    public void getSearchKeyword(DataResponseCallBack callBack) {
        getJsonDataFromApiServer(getBaseJsonObject(), OP_SEARCH_KEYWORD, callBack);
    }

    public void getSubForumData(ApiSubForum apiSubForum, boolean isNetWorkFirst, DataResponseCallBack callBack) {
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("fid", apiSubForum.fid);
            jsonData.put("filter", apiSubForum.filter);
            jsonData.put("page", apiSubForum.page);
        } catch (JSONException e) {
            Log.e(TAG, "getSubForumData fail, %s", e.getMessage());
        }
        getJsonDataWithCache(jsonData, OP_SUB_FORUM, isNetWorkFirst, callBack);
    }

    /**
     * 版块中带图片的帖子，按 orderby（如 "lastpost"）排序。
     */
    public void getSubForumDataWithPic(String fid, String orderby, int page, boolean isNetWorkFirst,
            DataResponseCallBack callBack) {
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("fid", fid);
            jsonData.put("orderby", orderby);
            jsonData.put("page", page);
        } catch (JSONException e) {
            Log.e(TAG, "getSubForumDataWithPic fail, %s", e.getMessage());
        }
        getJsonDataWithCache(jsonData, OP_SUB_FORUM_WITH_PIC, isNetWorkFirst, callBack);
    }

    public void doPost(ForumPost post, DataResponseCallBack callBack) {
        showCancelableLoadingProgress();
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("fid", post.fid);
            jsonData.put("subject", post.subject);
            jsonData.put("message", post.message);
        } catch (JSONException e) {
            Log.e(TAG, "doPost fail, %s", e.getMessage());
        }
        getJsonDataFromApiServer(jsonData, OP_POST, callBack);
    }

    public void doLikePost(String authorId, String tid, DataResponseCallBack callBack) {
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("authorid", authorId);
            jsonData.put("tid", tid);
        } catch (JSONException e) {
            Log.e(TAG, "doLikePost fail, %s", e.getMessage());
        }
        getJsonDataFromApiServer(jsonData, OP_LIKE_POST, callBack);
    }

    /**
     * 上传一张图片，回应的 inf.aid 是它的附件 id。
     */
    public void uploadGalleryFile(String path, DataResponseCallBack callBack) {
        uploadGalleryFiles(path, 0, callBack);
    }

    /**
     * 上传第 index 张图片。
     */
    public void uploadGalleryFiles(String path, int index, DataResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("Filedata", new File(path));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "image file missing %s", path);
            callBack.onApiFailure(mContext);
            return;
        }
        JSONObject jsonData = getBaseJsonObject();
        try {
            jsonData.put("index", index);
        } catch (JSONException e) {
            Log.e(TAG, "uploadGalleryFiles fail, %s", e.getMessage());
        }
        postDataToApi(ConstantCode.BASE_URL + Utilities.getUrlParams(jsonData, OP_UPLOAD_IMAGE), params, callBack);
    }

    /**
     * 一次上传多张图片。
     */
    public void uploadGalleryFiles(List<String> paths, DataResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            for (int i = 0; i < paths.size(); i++) {
                params.put("Filedata" + i, new File(paths.get(i)));
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "image file missing, %s", e.getMessage());
            callBack.onApiFailure(mContext);
            return;
        }
        postDataToApi(ConstantCode.BASE_URL + Utilities.getUrlParams(getBaseJsonObject(), OP_UPLOAD_IMAGE),
                params, callBack);
    }
}
