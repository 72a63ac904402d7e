package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds its parameters and passes them with the callback to the inherited request.
 * Results arrive only through cb, and the methods return nothing. JSON-built calls go to API with
 * the encoded string as "r". AjaxParams calls go to OpenAPI with the code in "api".
 */
public class ChildEduAPI<T> extends BaseAPI<T> {

    public static final String TAG = "childedu.ChildEduAPI";

    public void getForumPageData(String fid, String forumType, int page, CallBack<T> cb) {

        // The member info is read from shared preferences on every call, never cached, so a token
        // stored after login applies to the next request.
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        // If any put throws, the keys put before it stay, the exception is only printed, and the
        // request below goes out regardless. Every JSON-built method here follows this pattern.
        try {
            // A null value passed to put removes the key instead of storing null, so a null
            // argument simply leaves that field out of the query.
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("ver", Util.getClientVersion());
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller supplies forumType, so the caller chooses the code passed to getUrlParams.
        // The other methods fix it.
        String par = Utilities.getUrlParams(json, forumType);

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getForum(CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00006");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * startPage is sent as "page" with no adjustment, so the caller's numbering reaches the server
     * unchanged.
     */
    public void getMyPulishTopic(int startPage, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", startPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00081");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getMyFollowTopic(int startPage, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", startPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00082");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getAllTopic(int startPage, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", startPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00085");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getTaskList(CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00083");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getTaskDetail(int taskId, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same code as getTaskList. The only difference is the added "taskId" key.
        String par = Utilities.getUrlParams(json, "00083");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void invitedRequest(CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00087");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void shake(CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00086");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * uid comes from the argument, not from stored member info, and no token is sent.
     */
    public void statistics(String username, String uid, String mac, String type, CallBack<T> cb) {
        JSONObject json = new JSONObject();

        try {
            json.put("username", username);
            json.put("mac", mac);
            json.put("uid", uid);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00088");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getGoodsList(int page, int pagesize, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", page);
            // The pagesize parameter is sent as "pageSize", matching getPointsRecord and
            // getExchangeRecord.
            json.put("pageSize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00090");

        request(ConstantCode.API + "?r=" + par, cb);

        Log.i(TAG, "getGoodsList url = %s,param = %s", ConstantCode.API + "?r=", par);
    }

    public void getGoodsDetail(String sid, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("sid", sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00091");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getPointsRecord(int page, int pagesize, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", page);
            json.put("pageSize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00093");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void getExchangeRecord(int page, int pagesize, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("page", page);
            json.put("pageSize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00094");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void exchange(String sid, int count, String username, String mobile, String address, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("sid", sid);
            // The count is sent as given, together with the contact fields. No range check happens
            // here.
            json.put("count", count);
            json.put("username", username);
            json.put("mobile", mobile);
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00092");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void addressAdd(String txt_username, String txt_tel, String resideprovince, String residecity, String residedist, String txt_address, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("mod", "add");
            // Only this key drops the "txt_" prefix. The tel and address keys keep it.
            json.put("username", txt_username);
            json.put("txt_tel", txt_tel);
            json.put("resideprovince", resideprovince);
            json.put("residecity", residecity);
            json.put("residedist", residedist);
            json.put("txt_address", txt_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "00095" is shared by addressAdd, addressDel and addressList. Only "mod" ("add", "del" or
        // "list") tells them apart, so that value must stay in step with the method.
        String par = Utilities.getUrlParams(json, "00095");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void addressDel(String address_id, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("mod", "del");
            json.put("address_id", address_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00095");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void addressList(CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("mod", "list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00095");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * No uid or token is sent, so this works without stored member info. mod is passed through
     * unchanged and selects the action under "00096", which submitVCode also uses.
     */
    public void phoneCode(String mod, String tel, String code, String password, CallBack<T> cb) {

        JSONObject json = new JSONObject();

        try {
            json.put("mod", mod);
            json.put("tel", tel);
            json.put("code", code);
            json.put("newpwd", password);
            // Concatenating with an empty string sends the version as a string, whereas
            // getForumPageData puts the raw return value.
            json.put("ver", "" + Util.getClientVersion());
            json.put("platform", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00096");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * Shares "00096" with phoneCode and also sends no uid or token. Here the keys are vcode_name
     * and vcode instead of code and newpwd.
     */
    public void submitVCode(String mod, String tel, String vcode_name, String vcode, CallBack<T> cb) {

        JSONObject json = new JSONObject();

        try {
            json.put("mod", mod);
            json.put("tel", tel);
            json.put("vcode_name", vcode_name);
            json.put("vcode", vcode);
            json.put("ver", "" + Util.getClientVersion());
            json.put("platform", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00096");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainList(double latitude, double longitude, String cityCode, String area, String distance, String age, String type, String sort, int startIndex, int count, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            // A NaN or infinite latitude or longitude makes this put throw, so every key after it,
            // down to "per", is left out, yet the request is still sent with the partial object.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("cityCode", cityCode);
            // Parameter names differ from keys: age becomes "age_id", type becomes "type_id",
            // startIndex becomes "start" and count becomes "per". For example, startIndex 20 and
            // count 10 send start 20 and per 10.
            json.put("age_id", age);
            json.put("type_id", type);
            json.put("area", area);
            json.put("distance", distance);
            json.put("sort", sort);
            json.put("start", startIndex);
            json.put("per", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00200");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainDetail(String id, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            // "00201" is shared by trainDetail, trainComment, trainCommentList, trainCollection
            // and trainCourseList. "mod" selects the action. Detail, collection and course send
            // the id as "jg_id"; comment and comment list send it as "id".
            json.put("mod", "user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        Log.e(TAG, "trainDetail url = " + ConstantCode.API + "?r=" + par);
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainComment(String id, int type, int level, String content, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("id", id);
            json.put("type", type);
            json.put("level", level);
            json.put("content", content);
            json.put("mod", "sendComment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainCommentList(String id, int type, int startIndex, int end, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("id", id);
            json.put("start", startIndex);
            // end is sent exactly as given. It is not computed from startIndex and a page size.
            json.put("end", end);
            json.put("mod", "comment");
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainCollection(String id, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("mod", "collection");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainCourseList(String id, int startIndex, int end, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("start", startIndex);
            json.put("end", end);
            json.put("mod", "course");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainCourseDetail(String id, String cid, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("cid", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00204");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainPhotoList(String id, String aid, int startIndex, int end, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            // aid is sent under the key "pid".
            json.put("pid", aid);
            json.put("start", startIndex);
            json.put("end", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00203");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainReport(String id, int type, String content, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("type", type);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00202");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    public void trainArea(String city_id, String city_name, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("city_id", city_id);
            json.put("city_name", city_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00205");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * No uid or token is sent. opt "register" selects the action under "00225", and the version is
     * sent as a string.
     */
    public void schoolRegLogin(String user_id, String user_name, String password, CallBack<T> cb) {

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("user_id", user_id);
        ap.put("user_name", user_name);
        ap.put("password", password);
        ap.put("opt", "register");
        request(ConstantCode.OpenAPI + "?api=00225", ap, cb);
    }

    /**
     * 根据type_id获取视音频、电子阅读
     *
     * @param typeId type
     * @param cb     回调
     */
    public void schoolGetMediaInfo(String typeId, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
        // "00226" is shared with schoolGetMediaTypes. Only opt ("media_info" or "types") tells
        // them apart.
        ap.put("opt", "media_info");
        ap.put("type_id", typeId);
        String url = ConstantCode.OpenAPI + "?api=00226";
        // params carry the token, so only the url is logged
        Log.i(TAG, "schoolGetMediaInfo url = %s", url);
        request(url, ap, cb);
    }

    /**
     * 获取视音频、电子阅读类型
     *
     * @param cb 回调
     */
    public void schoolGetMediaTypes(CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
        ap.put("opt", "types");

        // Only the url is logged here because the params carry the token.
        String url = ConstantCode.OpenAPI + "?api=00226";
        Log.i(TAG, "schoolGetMediaTypes url = %s", url);
        request(url, ap, cb);
    }

    public void schoolGetLinksSubTypes(int typeId, final CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
        ap.put("opt", "get_sub_types");
        // The int typeId is converted to a string before it is added to the params.
        ap.put("type_id", typeId + "");
        String url = ConstantCode.OpenAPI + "?api=00228";
        Log.i(TAG, "schoolGetLinksSubTypes url = %s", url);
        request(url, ap, cb);
    }
}
