/*
 * Builds and sends the client's requests to its backend services. Most public methods read the
 * signed-in member's uid and token from shared preferences through Utilities, add the fields for
 * one call, pick an endpoint and hand everything to a dispatch method inherited from BaseAPI
 * (request, doRequest, postRequest, post or sendRequest); the result comes back through the
 * caller's CallBack<T>. The older calls put fields into a JSONObject that Utilities.getUrlParams
 * turns into the r query value of ConstantCode.API. The newer ones fill afinal AjaxParams,
 * sometimes with file streams, for ConstantCode.OpenAPI, ConstantCode.ShopAPI or fixed hosts, and
 * choose the server action with an op or opt field. No mutable state is shared, so calls can be
 * made in any order; in the AjaxParams methods an exception before dispatch is logged and the
 * request is dropped, while the JSON methods print a JSONException and still send.
 */
package com.brilemex.child.api;

import android.os.Build;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is never inspected inside this class. It only ties the CallBack<T> each method receives to the
 * response type of whichever BaseAPI dispatch method the callback is forwarded to, so one instance
 * is bound to one result type for all its calls.
 */
public class ChildEduAPI<T> extends BaseAPI<T> {

    /**
     * Log tag used by the first group of request builders. Most later methods write the same text
     * as a literal instead of referring to this constant, so changing the constant alone does not
     * rename those log lines.
     */
    public static final String TAG = "childedu.ChildEduAPI";

    /**
     * Unlike the other JSON builders, this one takes its endpoint code from the caller: forumType
     * is passed as the second argument of getUrlParams, so one method serves several forum
     * listings. The client version, the forum id and the page number are sent together with the
     * credentials.
     */
    public void getForumPageData(String fid, String forumType, int page, CallBack<T> cb) {

        // Only JSONException is caught below, so if this lookup ever returned null, the ri.uid
        // access inside the try would throw a NullPointerException that reaches the caller. The
        // record is read again on every call, so a token stored after a new login is used without
        // recreating this object.
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        // JSONObject.put throws only for a null key or a non-finite double, which these String and
        // int fields cannot produce; a null String value just leaves its key out. If a put did
        // throw, the keys after it would be missing, and the request below would still be sent.
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("ver", Util.getClientVersion());
            json.put("fid", fid);
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getUrlParams receives the filled object and the endpoint code and returns the text
        // placed after ?r=. The encoding itself is done in Utilities, so every JSON-style method
        // here depends on it.
        String par = Utilities.getUrlParams(json, forumType);

        // The URL is the API base, then ?r=, then the encoded text; the whole request travels in
        // that one query value and the callback is handed to BaseAPI.request unchanged.
        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * Sends only uid and token under the fixed code 00006. There is no page, version or forum id,
     * so the request body is the same for every call by the same member.
     */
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
     * Paged topic listing under code 00081. startPage is sent unchanged as page, so whether
     * counting starts at 0 or 1 is up to the caller, and the value goes out as a JSON number.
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

    /**
     * Same shape as getMyPulishTopic, but under code 00082. The three paged topic listings differ
     * only in their endpoint code.
     */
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

    /**
     * Third variant of the paged topic request, under code 00085, again with uid, token and page
     * only.
     */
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

    /**
     * Credentials-only request under code 00083. No version is sent, unlike getForumPageData.
     */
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

    /**
     * Sends code 00083, the same code as getTaskList. The extra taskId key, a JSON number, is the
     * only difference from the getTaskList payload.
     */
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
        String par = Utilities.getUrlParams(json, "00083");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * Credentials-only request under code 00087. Repeated calls send identical payloads for the
     * same member.
     */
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

    /**
     * Credentials-only request under code 00086, built the same way as invitedRequest.
     */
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
     * Does not read the stored member: username, uid, mac and type all come from the caller, so it
     * can run before or without a login. No token is sent, and uid is a String here rather than
     * the stored record's field.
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

    /**
     * Paged goods listing under code 00090. The Java parameter pagesize is sent under the key
     * pageSize; getPointsRecord and getExchangeRecord use the same page and pageSize pair.
     */
    public void getGoodsList(int page, int pagesize, CallBack<T> cb) {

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
        String par = Utilities.getUrlParams(json, "00090");

        request(ConstantCode.API + "?r=" + par, cb);

        // Logging runs after the request has been handed to request, and it records the base URL
        // and the encoded r value as two separate arguments.
        Log.i(TAG, "getGoodsList url = %s,param = %s", ConstantCode.API + "?r=", par);
    }

    /**
     * Fetches a single goods item under code 00091, identified by the sid string as given.
     */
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

    /**
     * Paged record listing under code 00093, with the same page and pageSize keys as getGoodsList.
     */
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

    /**
     * Paged record listing under code 00094, with the same paging pair again.
     */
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

    /**
     * Submits an exchange under code 00092. count is put as an int and so goes out as a JSON
     * number, while the name, mobile and address are strings taken as given.
     */
    public void exchange(String sid, int count, String username, String mobile, String address, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("sid", sid);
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

    /**
     * Code 00095 serves addressAdd, addressDel and addressList, which are told apart by mod (add,
     * del or list). The keys mix styles: username has no prefix while txt_tel and txt_address keep
     * one, so they must stay exactly as written.
     */
    public void addressAdd(String txt_username, String txt_tel, String resideprovince, String residecity, String residedist, String txt_address, CallBack<T> cb) {

        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();

        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("mod", "add");
            json.put("username", txt_username);
            json.put("txt_tel", txt_tel);
            json.put("resideprovince", resideprovince);
            json.put("residecity", residecity);
            json.put("residedist", residedist);
            json.put("txt_address", txt_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00095");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * mod del on code 00095, with the address id passed as a string.
     */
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

    /**
     * mod list on code 00095, with the credentials and nothing else.
     */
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
     * Runs without the stored member, so it works before login. mod selects the server action and
     * the password is sent as newpwd. ver is turned into text with an empty-string prefix here,
     * and platform is fixed at 1.
     */
    public void phoneCode(String mod, String tel, String code, String password, CallBack<T> cb) {

        JSONObject json = new JSONObject();

        try {
            json.put("mod", mod);
            json.put("tel", tel);
            json.put("code", code);
            json.put("newpwd", password);
            json.put("ver", "" + Util.getClientVersion());
            json.put("platform", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00096");

        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * Shares code 00096 with phoneCode and, like it, sends no uid or token. mod and the vcode_name
     * and vcode pair decide the action, with version and platform 1 added.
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

    /**
     * Institution search under code 00200. The double latitude and longitude are the one case in
     * this file where JSONObject.put can throw: a NaN or infinite value raises JSONException, the
     * later keys are not added, and the request is still sent. age and type go out as age_id and
     * type_id, startIndex as start and count as per.
     */
    public void trainList(double latitude, double longitude, String cityCode, String area, String distance, String age, String type, String sort, int startIndex, int count, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("cityCode", cityCode);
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

    /**
     * Code 00201 is shared by trainDetail, trainComment, trainCommentList, trainCollection and
     * trainCourseList, each picking its action through mod; here it is user_info, and the
     * institution id is sent as jg_id.
     */
    public void trainDetail(String id, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("mod", "user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        // Logs the complete request URL, encoded parameters included, at error level before
        // dispatch.
        Log.e(TAG, "trainDetail url = " + ConstantCode.API + "?r=" + par);
        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * mod sendComment on code 00201. The target id goes out under id rather than jg_id, and type
     * and level are JSON numbers while content is a string.
     */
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

    /**
     * mod comment on code 00201. start and end bound the slice of comments requested and are
     * passed through unchanged; type is sent as a number.
     */
    public void trainCommentList(String id, int type, int startIndex, int end, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("id", id);
            json.put("start", startIndex);
            json.put("end", end);
            json.put("mod", "comment");
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00201");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * mod collection on code 00201, with the institution id as jg_id.
     */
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

    /**
     * mod course on code 00201, with the same start and end window as trainCommentList and the id
     * as jg_id.
     */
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

    /**
     * Uses its own code 00204 and sends no mod; cid picks the course within the institution given
     * as jg_id.
     */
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

    /**
     * Code 00203. The album argument aid is sent under the key pid, with a start and end window.
     */
    public void trainPhotoList(String id, String aid, int startIndex, int end, CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ri.uid);
            json.put("token", ri.token);
            json.put("jg_id", id);
            json.put("pid", aid);
            json.put("start", startIndex);
            json.put("end", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String par = Utilities.getUrlParams(json, "00203");
        request(ConstantCode.API + "?r=" + par, cb);
    }

    /**
     * Code 00202, sending a numeric report type and the report text for the institution given as
     * jg_id.
     */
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

    /**
     * Code 00205, sending both the city id and the city name as given.
     */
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
     * First of the AjaxParams builders: the fields go in an AjaxParams object to the
     * three-argument request overload, and the endpoint is chosen by the api query value on
     * ConstantCode.OpenAPI. It reads no stored member; opt register selects the action and ver is
     * forced to text.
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
        // Open API endpoint 00226 serves schoolGetMediaInfo, schoolGetMediaTypes and several later
        // media calls, each choosing its action through opt; here media_info is sent with the
        // caller's type id.
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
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
        // Same endpoint as schoolGetMediaInfo with opt types and no type id; the log records only
        // the URL.
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
        ap.put("opt", "types");

        String url = ConstantCode.OpenAPI + "?api=00226";
        Log.i(TAG, "schoolGetMediaTypes url = %s", url);
        request(url, ap, cb);
    }

    /**
     * Endpoint 00228 with opt get_sub_types. AjaxParams string values are Strings, so the int type
     * id is turned into text with an empty-string suffix, 5 becoming "5".
     */
    public void schoolGetLinksSubTypes(int typeId, final CallBack<T> cb) {
        RegInfo ri = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams ap = new AjaxParams();
        ap.put("ver", "" + Util.getClientVersion());
        ap.put("uid", ri.uid);
        ap.put("token", ri.token);
        ap.put("opt", "get_sub_types");
        ap.put("type_id", typeId + "");
        String url = ConstantCode.OpenAPI + "?api=00228";
        Log.i(TAG, "schoolGetLinksSubTypes url = %s", url);
        request(url, ap, cb);
    }


    /*
     * Request methods for school home pages, categories, media types, forum threads,
     * seller checks, classes, albums and school share messages.
     */
    /**
     * 首页tab功能排序
     * @param ver
     * @param callBack
     */
    public void schoolGetHomePagerShowFunctionItemInfo(int ver, CallBack<T> callBack){
        // Sends to a fixed host instead of ConstantCode.OpenAPI, so changing that constant does
        // not move this call. ver comes from the caller rather than Util.getClientVersion, no
        // token is sent, and dispatch goes through doRequest.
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
        // Same fixed endpoint and fields as schoolGetHomePagerShowFunctionItemInfo plus display,
        // which carries the caller's type value; the log label repeats that method's name.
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
        // position is sent as opt, so the caller names the server action directly on endpoint
        // 00228; the version comes from Util.getClientVersion.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        AjaxParams params = new AjaxParams();
        params.put("ver", Util.getClientVersion() + "");
        params.put("uid", regInfo.uid);
        params.put("token", regInfo.token);
        params.put("opt",position);

        String url = ConstantCode.OpenAPI + "?api=00228";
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
        // position again selects opt, while position_num goes out under the key position. Adding
        // an empty string to a String that is already text only changes null, which becomes the
        // four-letter text null.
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
        // u_type is not a parameter here: it is looked up from the stored school role through
        // Utilities.getUtypeInSchool. mediatype goes out as type_id and the int column as link_id.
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
        // Identical to schoolGetTypeInfoWithMedias apart from more_like set to 1, so both hit
        // endpoint 00226 with opt type_info_with_medias.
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
        // Back to the JSON scheme with code 00136. op is passed straight through, and dispatch
        // uses the two-argument doRequest with only the URL and the callback.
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
        // JSON code 00137 with the forum id, the category id and an int page sent as a JSON
        // number.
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
        // Posts to ShopAPI endpoint 00400, which checkSchoolAgent (op 6) and
        // completeGardenAndAgentCode (op 9) also use. The argument named sex is sent as u_type and
        // sub_opt as teacher_type; gender and the ints are turned into text.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            // This log line runs before the params exist and records the uid, op, code, user name,
            // u_type and child name.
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
            // Util.isNullOrNil guards this key, so a null or empty user name leaves user_name out
            // entirely instead of sending an empty value.
            if(!Util.isNullOrNil(user_name)){
                params.put("user_name", user_name);
            }
            // Concatenation turns a null code into the text null rather than omitting the key.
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
        // ShopAPI endpoint 00401 with u_type taken from the stored school role rather than from
        // the caller, plus version and credentials.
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
        // Fixed-host request; the stored school role is sent under the key state rather than
        // u_type.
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
        // JSON code 00150 carrying uid, token and version; the server's verdict arrives through
        // the callback and this method does nothing with it.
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
        // ShopAPI endpoint 00402 is shared by the album calls here and by sumbitErrorLogFile, each
        // choosing its action by op. Every numeric argument is sent even when zero, so a_type,
        // album_id, class_id and page are always present.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", Util.getClientVersion() + "");
            params.put("op", op + "");
            params.put("u_type",u_type+"");
            // A false is_self sends no key at all, rather than is_self=0.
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
        // title and desc get an empty-string suffix, which turns null into the text null instead
        // of leaving the key out.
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
            // Only op 2 carries a_type and only op 3 carries album_id; for any other op both are
            // left out. Example: op 3 with album_id 17 sends album_id=17 and no a_type.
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
        // op, u_type, album_id, class_id and image_id all go out as text; img_desc gets an
        // empty-string suffix so null becomes the text null.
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
            // Files are attached as File objects under image0, image1 and so on in list order; a
            // null or empty list attaches nothing.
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
        // op is fixed at 6 here, and images_url is passed through exactly as the caller built it.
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

        // ShopAPI endpoint 00403 serves the school share calls: this one sends op 1,
        // editSchoolShareMsg op 2, deleteSchoolShareMsg op 3 and deleteClassShareImage op 5; the
        // kindergarten video record and upload calls also use it.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("op", "1");
            params.put("u_type", u_type+"");
            // is_self appears only when true, the same rule as getAlbum.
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
        // op 2 on 00403. msg_id and class_id are Strings and go out as given, while content gets
        // an empty-string suffix so a null content is sent as the text null.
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
            // Same image0, image1 numbering as addImageToAlbum; a null list adds no files.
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
        // op 3 on 00403 with only the message id and role besides the credentials.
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
        // ShopAPI endpoint 00404 handles class management; createClassInfo, deleteClassInfo,
        // getClassMembers, replaceClassInfo, deleteClassMember and modifyClassName use it with
        // fixed ops, while here op comes from the caller. The grade argument is sent under the key
        // msg_type.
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

        // ShopAPI endpoint 00405 with the ops string passed through and platform fixed at 1.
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
        // The member lookup's result is not stored, and this request carries no uid or token: only
        // the version, the agent code and op 6 go to 00400.
        Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try{
            AjaxParams params = new AjaxParams();
            params.put("ver", Util.getClientVersion() + "");
            params.put("agent_code", agent_code );
            params.put("op","6" );
            String url = ConstantCode.ShopAPI + "?api=00400";
            // The params hold no token here, so the full parameter string is logged alongside the
            // URL.
            Log.i("childedu.ChildEduAPI", "checkSchoolAgent url = %s, params = %s", url, params.getParamString());
            doRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in checkSchoolAgent %s", e.getMessage());
        }



    }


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
		
        // ShopAPI endpoint 00406 is shared with deleteCommentInfo (op 3), handlePraiseInfo
        // (caller's op) and getSecondClassroomUnreadMsg (op 5); this call sends op 1 with the
        // content, user names and a_type.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
	        AjaxParams params = new AjaxParams();
	        params.put("uid", regInfo.uid);
	        params.put("token", regInfo.token);
	        params.put("ver", "" + Util.getClientVersion());
	        params.put("op", "1");
	        
	        params.put("u_type", ""+u_type);
    		params.put("content", content);
    		// msg_type routes one id to exactly one of two keys and sends the other empty: with id
    		// 42, true gives msg_id=42 and img_id empty, false gives msg_id empty and img_id=42.
    		// Both keys are always present.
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
        
        // Same id routing as addComment, but the image side uses the key image_id rather than
        // img_id, and comment_id picks the comment to remove.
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
        
        // op comes from the caller as text. id is already a String, so it is routed to msg_id or
        // img_id without conversion, and a null like_id becomes the text null through the
        // empty-string prefix.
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
        // op 5 on 00406 with just the role besides credentials and version.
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
        // ShopAPI endpoint 00407, op 1, with a_type, u_type, page and from_childedu passed through
        // as given.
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

    /**
     * Open API endpoint 00226 with opt media_detail for a single media id.
     */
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
		// ShopAPI endpoint 00409 with platform fixed at 1 and no other fields beyond credentials
		// and version.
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
		// ShopAPI endpoint 00408 handles the favourites calls below; this one sends op 1 with
		// a_type 3 and the share title, text, link, image and class id as given.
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
		// op 2 and a_type 3 on 00408; which keys follow depends on data_type.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("op", "2");
			params.put("a_type", "3");
			params.put("u_type",u_type+"");
			// Data type 6 is keyed by series_id and series_name and sends no path; every other
			// type uses media_id, media_name and path. Example: data_type 6 with media_id 9 sends
			// series_id=9 and no media_id.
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
			// picture_type is added only for data_type 2; every other type leaves it out.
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

	/**
	 * Sends only uid, token, the caller's op, the dubbing id as media_id and data_type 7; there is
	 * no version, a_type or u_type.
	 */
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

    /**
     * Fixed-host endpoint outside the ConstantCode bases; only credentials and version are sent.
     */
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

    /**
     * Same shape as handleDubCollection but with data_type 8; the log text keeps the
     * handleDubCollection wording.
     */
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
		// op 3 and a_type 3 on 00408. picture_type is always sent, also for data types other than
		// 2.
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
		// Same as GetMediaShowCollectionList but sends media_type in place of picture_type.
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
		// op 4 on 00408. favorite_id is one comma-separated string, so several favourites are
		// removed in a single call.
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
		// ShopAPI endpoint 00410 handles class messages: op 1 here, op 2 for editClassMsg and
		// editTeacherRecommend, op 3 for deleteClassMsg, op 4 for confirmClassMsg and op 5 for
		// AddTeacherRecommend. sys_recommend is passed as given and platform is fixed at 1.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("op", "1");
			params.put("a_type","1");
			params.put("u_type", u_type+"");
            // is_self is added only when isSelf is true.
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
		// op 2 on 00410. send_time is sent only when non-empty, content gets an empty-string
		// suffix and need_submit_homework becomes 1 or 0.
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
			// Photos are attached under numbered keys image0 onward; the voice files and their
			// lengths below use fixed keys instead.
			if (photo_files != null) {
				for(int i = 0;i < photo_files.size();i++) {
					params.put("image"+i, photo_files.get(i));
				}
			}
			// Each simple recording is put under the single key voice0, and each story recording
			// below under voice1.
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


			// bg_music is always sent, including when the type is 0.
			params.put("bg_music",""+bg_music_type);

			// Each simple recording length is put under voice_length and each story length under
			// voice_length_bg, turned into text.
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
		// op 3 on 00410 with the message id and type turned into text.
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
		// op 4 on 00410 with the same three fields as deleteClassMsg.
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



	/**
	 * op 2 on 00410, the same op as editClassMsg; show_type, jump_url and jump_url_desc mark this
	 * payload. url, params and log are declared before the try only to be assigned inside it.
	 */
	public void editTeacherRecommend(int uType, int msgType, int showType, String content, String jumpUrl, String jumpUrlDesc, LinkedList<File> images, String classId, CallBack<T> callback){
		RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String url;
		AjaxParams params;
		String log = "";
		try{
			params = new AjaxParams();
			params.put("uid", memberInfo.uid);
			params.put("token", memberInfo.token);
			params.put("ver", "" + Util.getClientVersion());
			params.put("u_type", "" + uType);
			params.put("op", "2");
			params.put("msg_type", "" + msgType);
			params.put("content", "" + content);
			params.put("show_type", "" + showType);
			params.put("jump_url", jumpUrl);
			params.put("jump_url_desc", jumpUrlDesc);
			params.put("class_id", classId);
			// The unbraced for covers only the put, attaching images as image0, image1 and so on;
			// a null list attaches none.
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
	 * ShopAPI endpoint 00501, op 2, registering a device token and alias. No session token is
	 * sent, only the uid, and platform and device_system are both fixed at 1.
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
		// op 3 on 00501, paged by dataPage, again with the uid but no session token.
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
		
    /**
     * ShopAPI endpoint 00411, op 2, with uid, version and role; no token is sent.
     */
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
    	// op 5 on 00410 with the message id and platform 1.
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
    	// ShopAPI endpoint 00601 is also used by getAttendancePhotosInfo, uploadAttendancePhotos,
    	// syncDataToLovi and uploadChildImage with fixed ops; here op comes from the caller and
    	// u_type from the stored school role.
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
    	// op 7 on the album endpoint 00402, with the album id as text.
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
		// op 8 on 00402, sending the class id, image id and new description as given.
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
    	// op 2 on 00404; classNames is one string and goes out as class_name.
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
    	// op 3 on 00404 with the class id as text.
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
    	// op 4 on 00404, paged by dataPage, for one class.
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
		// op 5 on 00404. targetClassId is sent as class_id and the source class as
		// original_class_id.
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
				// Teachers are sent as identity_type 2 and everyone else as 1, so exactly one
				// value always goes out.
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
		// op 6 on 00404 with the same identity_type rule as replaceClassInfo.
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
				// Same mapping as in replaceClassInfo: 2 for teachers, 1 otherwise.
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
    	// ShopAPI endpoint 00412, op 1; queryTeacherAndClassInfo uses op 2 on the same endpoint.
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
    	// op 2 on 00412 with the same fields as getPermissionInfo.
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
    	// ShopAPI endpoint 00413, op 1. isAdd is already the numeric code listed in the javadoc
    	// and goes out unchanged; no u_type is sent.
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
			params.put("is_add", "" + isAdd);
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
    	// op 2 on 00413 for one teacher and class.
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
			// The boolean becomes 1 when true and 2 when false, the same codes setTeacherRoleToMgr
			// takes as an int.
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
    	// op 3 on 00413 with only the teacher id besides credentials and version.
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
    	// op 7 on 00404. It is put after the other fields, which does not change the set of keys
    	// sent.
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
    	// ShopAPI endpoint 00414, op 1; editSchoolInfo writes through op 2.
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
    	// op 2 on 00414. Changed banners are uploaded as JPEG streams and banner_status reports,
    	// slot by slot, whether each banner exists.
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
			// Slot numbers start at 1, so a path at index 0 goes out as banner1. Null or empty
			// entries are skipped; a path that does not exist throws FileNotFoundException, which
			// the catch logs, and nothing is sent.
			for(int i = 0; i < changeUrlList.size(); i++){
				if(!Util.isNullOrNil(changeUrlList.get(i))){
					params.put("banner" + (i + 1), new FileInputStream(changeUrlList.get(i)), changeUrlList.get(i), "image/jpg");
				}
			}
			// Builds a comma list from urlList: [true, false, true] gives 1,0,1,, and the trailing
			// comma is cut below, leaving 1,0,1.
			String bannerStatus = "";
			for(int i = 0; i < urlList.size(); i++){
				bannerStatus = bannerStatus + (urlList.get(i) ? "1," : "0,");
			}
			// The length check keeps substring from running on an empty list, in which case an
			// empty banner_status is sent.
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



  	public void transferImageToAlbum(int usertype, int imageID, int albumID,CallBack<T> ch) {
		// op 9 on 00402, placing an image into the given album; dispatch goes through postRequest
		// rather than request.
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

  	public void submitHomeworkForParent(int usertype, int msgId, String corrections,
												LinkedList<File> resourceVoice,LinkedList<File> templateVoice,int bg,
												List<Integer> timeList1,List<Integer> timeList2,
												LinkedList<File> imgFiles, CallBack<T> ch) {
		// ShopAPI endpoint 00415 handles homework: op 2 here, op 1 for queryHomeworkList, 3 or 4
		// for correctHomework, 5 for remindParentHomework and 6 for deleteHomeworkInfo. The voice,
		// length and image keys follow the same scheme as editClassMsg.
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
			// corrections is the homework text in this call and goes out as content.
			params.put("content", ""+corrections);
			
			// Each source recording is added under voice0 and each template recording below under
			// voice1.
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
			// bg_music is always sent, including 0.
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
			
			// Images use numbered keys image0 onward, like the other uploads.
			if (imgFiles != null) {
				for (int i=0;i<imgFiles.size();i++) {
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
  	
    public void queryHomeworkList(int usertype,int msgId,CallBack<T> ch) {
		// op 1 on 00415 for the submissions to one message.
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

	public void remindParentHomework(int usertype, int msgId,CallBack<T> ch) {
		// op 5 on 00415 for the given message.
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

  	public void deleteHomeworkInfo(int usertype,int homeworkid,CallBack<T> ch) {
		// op 6 on 00415, keyed by homework_id rather than msg_id.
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
	 * The single homework id goes out under ids, corrections as comments and selectCount as
	 * rating, together with the message id.
	 */
	public void correctHomework(int usertype, int msgId, int homeworkId, String corrections, boolean correct, int selectCount, CallBack<T> ch) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		// op starts at 3 and becomes 4 when correct is true, so correct false sends op=3 and
		// correct true sends op=4.
		int op = 3;
		if (correct) op = 4;
		
		
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("op", ""+op);
			params.put("ver",""+Util.getClientVersion());
			
			params.put("u_type", ""+usertype);
			
			params.put("ids", ""+homeworkId);
			params.put("msg_id", ""+msgId);
			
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
	 * ShopAPI endpoint 00416 with the caller's op and type. The arguments are sent under other
	 * keys: icon as media_id, name as url and times as qr_code.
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
	 * ShopAPI endpoint 00417 handles phone and password changes: op 2 here, op 1 for bindPhone and
	 * op 3 for modifyPassword.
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
  	 * op 1 on 00417 with the number as mobile and the received code as captcha.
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
  	 * op 3 on 00417 with the old password, the new password and the SMS captcha.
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
  	 * ShopAPI endpoint 00418 carrying the caller's data string as one field.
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
  	 * Open API endpoint 00499. Child age, sex, city and province are taken from
  	 * Util.getAdvNeedParam by position 0 to 3; an array shorter than four throws inside the try,
  	 * and the request is dropped.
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
			params.put("platform",""+1);
			
			params.put("child_age", param[0]);
			params.put("child_sex", param[1]);
			params.put("city", param[2]);
			params.put("province", param[3]);
			
			params.put("is_vip", isvip);
			params.put("labels", labels);
			params.put("category", category);
			
			// adtypelist travels under the generic key data.
			params.put("data", adtypelist);
			
			String url = ConstantCode.OpenAPI + "?api=00499";
			
			Log.i("childedu.ChildEduAPI", "getAD url = %s", url);
			postRequest(url, params, ch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAD %s", e.getMessage());
		}
	}
	
  	/**
  	 * op 9 on 00400 with the agent code, code, school name and real name.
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

	/**
	 * Open API endpoint 00228 with opt get_kid_study_resource_page and nothing else besides
	 * credentials and version.
	 */
	public void getLearnResourceData(CallBack<T> callback) {
		AjaxParams params = null;
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			params = new AjaxParams();
			params.put("uid",regInfo.uid);
			params.put("token",regInfo.token);
			params.put("ver",""+Util.getClientVersion());
			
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
	 * op 2 on the share endpoint 00403. The video itself is not attached here; only its link,
	 * length and sign go out, with a JPEG cover read from cover0. app is sent as msg_type and
	 * idArray as class_id.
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
			// new File(null) throws NullPointerException and a missing cover file throws
			// FileNotFoundException; both are caught below and nothing is sent.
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
	 * ShopAPI endpoint 00420 with op send_msg, sending the link, length and a JPEG cover.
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
			// app 2 sends app=1 and app 1 sends app=0; any other value sends no app key.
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
  	 * ShopAPI endpoint 00419, op 1, built only from arguments because nobody is logged in yet.
  	 * stype goes out as real_name, citizen as resideprovince and childnick as child_name.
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
	 * op get_user_msg on 00420, paged.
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
			// app is 1 when Util.isKindergarten returns true for the application context and 0
			// otherwise; unlike uploadVideoRecord a value is always sent.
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
	 * op delete_user_msg on 00420 with the message id as given.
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



	/**
	 * 幼儿园视频上传
	 * @param uType 用户类型
	 * @param videoPath 视频路径
	 * @param uniqueId 上传标识
	 */
	public void uploadVideoForKindergarten(int uType, String videoPath, long uniqueId, CallBack<T> cb){
		// op 4 on 00403, attaching the MP4 as video0; sign carries uniqueId. Dispatch goes through
		// post.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("sign", uniqueId + "");
			
			// Only the file name, not the full path, is given as the upload name; a missing file
			// throws and the upload is not sent.
			File videoFile = new File(videoPath);
			params.put("video0", new FileInputStream(videoFile), videoFile.getName(), "video/mp4");
			
			params.put("op", "4");
			
			
			String url = ConstantCode.ShopAPI + "?api=00403";	
			// parameters carry the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "uploadVideoRecordForKindergarten url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadVideoRecordForKindergarten %s", e.getMessage());
		}
	}
	
	public void uploadVideo(int uType, String videoPath, int mVideoShowFlag, CallBack<T> cb){
		// op upload_video on 00420, attaching the MP4 as video0.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			
			File videoFile = new File(videoPath);
			params.put("video0", new FileInputStream(videoFile), videoFile.getName(), "video/mp4");
			
			params.put("op", "upload_video");
			
			// Same app mapping as uploadVideoRecord: 2 sends 1, 1 sends 0, anything else sends no
			// app key.
			if(mVideoShowFlag == 2){
				params.put("app", "1");
			}else if(mVideoShowFlag == 1){
				params.put("app", "0");
			}
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "uploadVideo url = %s", url);
			post(url, params, cb);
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
		// ShopAPI endpoint 00421, op 1; switchKindergarten uses op 2.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			
			params.put("op", "1");
			
			String url = ConstantCode.ShopAPI + "?api=00421";	
			Log.i("childedu.ChildEduAPI", "getKindergartenListInfo url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getKindergartenListInfo %s", e.getMessage());
		}
	 }

	/*
	 * 配音赞
	 */
	public void updateMediaShowDubZan(int dubbing_id,int praise_type,CallBack<T> cb){
		// op PraiseDubbing on 00420 with praise_type from the caller and no u_type.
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
			post(url, params, cb);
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
		// op 2 on 00421 with the target school id.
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
			post(url, params, cb);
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
		// Open API endpoint 00229 with opt study_resource_newest and credentials only.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("opt", "study_resource_newest");
			
			String url = ConstantCode.OpenAPI + "?api=00229";	
			Log.i("childedu.ChildEduAPI", "getLatestLearnResource url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getLatestLearnResource %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取最新的推荐信息
	 */
	public void getDailyIntroduceData(String opt, int isLimit, CallBack<T> cb){
		// Open API endpoint 00226 with a caller-chosen opt and is_limit turned into text.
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
			post(url, params, cb);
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
		// Open API endpoint 00230 with a caller-chosen opt, the anchor id and a page number.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("anchor_id", anchorId + "");
			params.put("page", dataPage + "");
			params.put("opt", opt);
			
			String url = ConstantCode.OpenAPI + "?api=00230";	
			Log.i("childedu.ChildEduAPI", "getAnchorInfo url = %s", url);
			post(url, params, cb);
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
		// Open API endpoint 00230 with opt collection_media_list; the album id goes out as
		// collection_id.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("collection_id", albumId + "");
			params.put("page", dataPage + "");
			params.put("opt", "collection_media_list");
			            
			String url = ConstantCode.OpenAPI + "?api=00230";	
			Log.i("childedu.ChildEduAPI", "getGoldAnchorAlbumInfo url = %s", url);
			post(url, params, cb);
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
		// op 5 on the share endpoint 00403; imageUrls goes out as images_url.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		try {
			AjaxParams params = new AjaxParams();
		
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", usertype+"");
			params.put("op", "5");
			params.put("msg_id", msgId);
			params.put("images_url", imageUrls);
			
			String url = ConstantCode.ShopAPI + "?api=00403";	
			Log.i("childedu.ChildEduAPI", "deleteClassShareImage url = %s", url);
			post(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteClassShareImage %s", e.getMessage());
		}
	}
	
	/**
	 * 获取考勤拍照识别照片列表
	 */
	public void getAttendancePhotosInfo(int uType, CallBack<T> cb){
		// op 6 on 00601 with credentials, version and role.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("op", "6");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "getAttendancePhotosInfo url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAttendancePhotosInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 上传考勤拍照识别照片，空路径的照片不上传
	 */
	public void uploadAttendancePhotos(int uType, String avatar1, String avatar2, String avatar3, String avatar4, String avatar5, String avatar6,CallBack<T> cb){
		// op 4 on 00601 with up to six photos under avatar1 to avatar6. Each slot keeps its
		// number, so a caller filling only slots 2 and 5 sends avatar2 and avatar5.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// Records each stream opened below so that the catch can close them if a later step
		// throws.
		List<FileInputStream> opened = new LinkedList<FileInputStream>();

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			if(!Util.isNullOrNil(avatar1)){
				// openTracked adds the stream to opened before it reaches params; the full path is
				// also used as the upload file name.
				params.put("avatar1", openTracked(avatar1, opened), avatar1, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar2)){
				params.put("avatar2", openTracked(avatar2, opened), avatar2, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar3)){
				params.put("avatar3", openTracked(avatar3, opened), avatar3, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar4)){
				params.put("avatar4", openTracked(avatar4, opened), avatar4, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar5)){
				params.put("avatar5", openTracked(avatar5, opened), avatar5, "image/jpg");
			}
			if(!Util.isNullOrNil(avatar6)){
				params.put("avatar6", openTracked(avatar6, opened), avatar6, "image/jpg");
			}
			
			params.put("op", "4");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "uploadAttendancePhotos url = %s", url);
			// On the success path this method does not close the streams; they stay with the
			// params handed to post.
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadAttendancePhotos %s", e.getMessage());
			// Closes every tracked stream; close failures are ignored so one bad stream does not
			// stop the rest from closing.
			for (FileInputStream in : opened) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	 }
	
	/**
	 * 同步考勤数据到 Lovi
	 */
	public void syncDataToLovi(int uType, CallBack<T> cb){
		// op 5 on 00601 with credentials, version and role only.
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
			post(url, params, cb);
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
		// Open API endpoint 00226 with opt search_media, paged, sending the keyword as given.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("page", page + "");
			params.put("keyword", keyword);
			params.put("opt", "search_media");
			
			String url = ConstantCode.OpenAPI + "?api=00226";	
			Log.i("childedu.ChildEduAPI", "searchMediaInfo url = %s", url);
			post(url, params, callBack);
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
		// ShopAPI endpoint 00422, op 1, a paged keyword search.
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
			post(url, params, callBack);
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
		// op 7 on 00601, streaming the avatar from childImage with the full path as the file name;
		// a missing file throws and nothing is sent.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();   
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("child_avatar", new FileInputStream(childImage), childImage, "image/jpg");    
			
			params.put("op", "7");
			
			String url = ConstantCode.ShopAPI + "?api=00601";	
			Log.i("childedu.ChildEduAPI", "uploadChildImage url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in uploadChildImage %s", e.getMessage());
		}
	} 
	
	/**
	 * 获取视频秀分类列表
	 */
	public void getMediaShowTabInfo(int uType, boolean isFromKindergarten, int showType, CallBack<T> cb){
		// op GetTypeList on 00420; showType is sent as parent_id.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("token", regInfo.token);
			params.put("ver", Util.getClientVersion() + "");
			
			params.put("u_type", uType + "");
			params.put("parent_id", showType + "");
			params.put("op", "GetTypeList");
			// from_childedu is inverted relative to the argument: true sends 0 and false sends 1.
			// The media-show calls below all use this mapping.
			if(isFromKindergarten){
				params.put("from_childedu", "0");
			}else{
				params.put("from_childedu", "1");
			}
			
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getMediaShowTabInfo url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取视频秀首页列表，使用固定账号请求
	 */
	public void getDrawVideoListInfo(boolean isFromKindergarten, int parentId, String userName, CallBack<T> cb){
		// Reads no stored member: uid and token are fixed values written here, while user_name
		// comes from the caller and platform is 1.
		try {
			AjaxParams params = new AjaxParams();
			
			// Ternary form of the inverted from_childedu mapping.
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
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取视频秀视频详情
	 */
	public void getDrawVideoDetailsInfo(boolean isFromKindergarten, int msgId, CallBack<T> cb){
		// op GetVideoDetail on 00420, using the stored member's uid, token and username.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			
			params.put("from_childedu", isFromKindergarten?"0":"1");
			params.put("msg_id", msgId+"");
			params.put("op", "GetVideoDetail");
			params.put("platform", "1");
			params.put("token", regInfo.token);
			params.put("uid", regInfo.uid);
			params.put("user_name", regInfo.username);
			params.put("ver", Util.getClientVersion() + "");
			
			String url = ConstantCode.ShopAPI + "?api=00420";	
			Log.i("childedu.ChildEduAPI", "getDrawVideoDetailsInfo url = %s", url);
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }
	
	/**
	 * 获取用户配音视频详情
	 */
	public void getDrawVideoUserVideoDetail(boolean isFromKindergarten, String dubbingId, CallBack<T> cb){
		// op UserVideoDubbing on 00420 with dubbingId passed as text.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			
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
			post(url, params, cb);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getMediaShowTabInfo %s", e.getMessage());
		}
	 }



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
			// op VideoShowHomePage on 00420, the op getDrawVideoListInfo uses, but with the
			// signed-in member and a type_id. The argument pageSize is sent under page.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "VideoShowHomePage");
				params.put("page", "" + pageSize);
				params.put("platform", "1");
				params.put("token", regInfo.token);
				params.put("type_id", "" + typeID);
				params.put("uid", regInfo.uid);
				params.put("user_name", regInfo.username);
				params.put("ver", "" + Util.getClientVersion());
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawVideoResourceListInfo url = %s", url);
				post(url, params, callBack);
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
			// op GetMediaShow on 00420; showType is sent as u_type and pageIndex as page.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				// is_self is added only when isSelf is true.
				if(isSelf){
					params.put("is_self", "" + 1);
				}
				// Exactly one of parent_id and sub_type_id is sent: load-more requests use
				// parentID and first loads use typeID.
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
				post(url, params, callback);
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
			// op AddMediaShow on 00420. Every text and file field is optional: empty strings are
			// left out and zero durations or music type are not sent, so a voice-only show carries
			// voice0 and voice_length but no video keys.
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
					// Files are opened as they are added, each with its full path as the upload
					// name; a missing path throws FileNotFoundException, the catch logs it and the
					// request is not sent.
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
				params.put("op", "AddMediaShow");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadMediaShow url = %s", url);
				post(url, params, callback);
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
			// Builds the same optional payload as uploadMediaShow, files included, but with op
			// get_user_school_info; its log lines keep the uploadMediaShow wording.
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
				post(url, params, callback);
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
			// op vote on 00420 with the message id and voteType as given.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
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
				post(url, params, callback);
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
			// op GetMsgDetail on 00420; businessType is sent as u_type.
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
				post(url, params, callback);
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
			// op comment on 00420 with the comment text as content.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				params.put("content", commentContent);
				params.put("op", "comment");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "submitCommentInMediaShow url = %s", url);
				post(url, params, callback);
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
			// op DelMediaShow on 00420 for one message id.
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
				post(url, params, callback);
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
			// op PicBookShowHomePage on 00420, paged by type.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("page", "" + pageIndex);
				params.put("type_id", "" + typeID);
				// by_time=1 is added only for the home page; otherwise the key is absent.
				if(isHomePage){
					params.put("by_time", "" + 1);
				}
				params.put("op", "PicBookShowHomePage");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksIndexData url = %s", url);
				post(url, params, callback);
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
			// op SearchPicBook on 00420. The int isHomePage is sent as get_all and personFlag as
			// get_personal.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + showType);
				params.put("page", "" + pageIndex);
				params.put("get_personal", personFlag);
				params.put("keyword", keyWord);
				params.put("get_all", "" + isHomePage);
				params.put("op", "SearchPicBook");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksListData url = %s", url);
				post(url, params, callback);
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
			// op GetPicBookDubbingList on 00420, paged, with the inverted from_childedu flag.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("page", "" + pageIndex);
				params.put("msg_id", "" + msgID);
				if(isFromKindergarten){
					params.put("from_childedu", "0");
				}else{
					params.put("from_childedu", "1");
				}
				params.put("op", "GetPicBookDubbingList");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDrawBooksDetailData url = %s", url);
				post(url, params, callback);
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
			// op GetDubbingDetail on 00420; msgID is sent under dubbing_id.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("dubbing_id", "" + msgID);
				params.put("op", "GetDubbingDetail");
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "getDubbingImageSoundData url = %s", url);
				post(url, params, callback);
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
			// op UploadDubbing on 00420 with school, child and teacher names and the description
			// as short_desc.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
				// totalTime is multiplied by 1000 before sending, so 12 becomes 12000; the product
				// is an int, so values above 2147483 overflow.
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
				// Voice keys use the list index, so skipped entries leave gaps: with recordings at
				// positions 0 and 2 and a null at 1, voice0 and voice2 are sent.
				if (voiceList != null) {
					for (int index = 0; index < voiceList.size(); index++) {
						ResultImageSoundData.ImageSoundData.ImageAndSound imageSoundInof = voiceList.get(index);
						if (imageSoundInof != null && !Util.isNullOrNil(imageSoundInof.getDubbing_link())) {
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
				post(url, params, callback);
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
			// Same payload as uploadDrawBooksDubbing, including the total_time multiplied by 1000
			// and index-numbered voices, plus total_score and score, with op UploadVideoDubbing.
			RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			try {
				AjaxParams params = new AjaxParams();
				params.put("uid", regInfo.uid);
				params.put("token", regInfo.token);
				params.put("ver", "" + Util.getClientVersion());
				params.put("u_type", "" + businessType);
				params.put("msg_id", "" + msgID);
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
							params.put("voice" + index, 
									new FileInputStream(new File(imageSoundInof.getDubbing_link())),
									imageSoundInof.getDubbing_link(),
									"audio/mpeg");
						}
					}
				}
				params.put("op", "UploadVideoDubbing");
				params.put("total_score", "" + totalScore);
				params.put("score", score);
				
				String url = ConstantCode.ShopAPI + "?api=00420";
				Log.i("childedu.ChildEduAPI", "uploadDrawVideoDubbing url = %s", url);
				post(url, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("childedu.ChildEduAPI", "exception in uploadDrawBooksDubbing %s", e.getMessage());
			}
		}



    public void deleteDrawBooksDubbingMsg(int uType,int dubbingId,CallBack<T> callback){
        
        // op DelDubbing on 00420, dispatched through sendRequest.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("dubbing_id", "" + dubbingId);
            params.put("op", "DelDubbing");
         
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","deleteDrawBooksDubbingMsg url = %s",url);
            
            sendRequest(url,params,callback);  
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteDrawBooksDubbingMsg %s",e.getMessage());
        }
    }

    public void getMedicineOrMailbox(int uType, int mMsgType, int op,int dataPage, CallBack<T> callBack) {
        // ShopAPI endpoint 00423 serves the medicine and mailbox calls; here op and msg_type both
        // come from the caller, paged by dataPage.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("page", ""+dataPage);
            params.put("op", "" + op);
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getMedicineOrMailbox %s",e.getMessage());
        }
    }

    public void uploaMedicineOrMailInfo(int uType, int mMsgType, int sendToType,
            LinkedList<File> images, String content,long time,CallBack<T> callBack) {
        // op 2 on 00423; time is sent as ext_info and sendToType as send_type.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("content", content);
            params.put("send_type", "" + sendToType);
            params.put("ext_info", ""+time);
            
            // Each image is streamed with its own file name, so one missing file aborts the whole
            // request.
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    params.put("image" + i, new FileInputStream(images.get(i)), images.get(i).getName(), "image/jpg");
                }   
            }
            
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","uploaMedicineOrMailInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploaMedicineOrMailInfo %s",e.getMessage());
        }
    }

    public void getMedicineOrMailboxDetailInfo(int uType,int id, int dataPage, CallBack<T> callBack) {
        // op 4 on 00423, paged, for one message id.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + id);
            params.put("page", ""+dataPage);
            params.put("op", "4");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getMedicineOrMailboxDetailInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getMedicineOrMailboxDetailInfo %s",e.getMessage());
        }
    }

    public void replyMedicineOrMailbox(int uType, int msgType, int id,String replyContent, CallBack<T> callBack) {
        // op 2 on 00423 like an upload, with send_type fixed at 3 and msg_id set to the message
        // being answered.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + id);
            params.put("msg_type", "" + msgType);
            params.put("send_type", "3");      
            params.put("content",replyContent);
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","replyMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in replyMedicineOrMailbox %s",e.getMessage());
        }
    }

    public void getActivitiesOrBulletin(int uType, int mMsgType,
            int dataPage, CallBack<T> callBack) {
        // ShopAPI endpoint 00424 selects its action through opt rather than op; this call uses
        // get_msg_list, paged.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("page", "" + dataPage);
            params.put("opt", "get_msg_list");
            
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","getActivitiesOrBulletin url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getActivitiesOrBulletin %s",e.getMessage());
        }
    }

    public void uploadActivitiesOrBulletin(int uType, int mMsgType,
            String title, String content,boolean isFromSchoolPublic,String link,LinkedList<File> images, CallBack<T> callBack) {
        // opt send on 00424, streaming each image with its file name.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_type", "" + mMsgType);
            params.put("title", title);
            params.put("content", content);
            // jump_url is attached only when isFromSchoolPublic is true.
            if(isFromSchoolPublic)
                params.put("jump_url", link);
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    params.put("image" + i, new FileInputStream(images.get(i)), images.get(i).getName(), "image/jpg");
                }   
            }
            
            params.put("opt", "send");
            
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","uploadActivitiesOrBulletin url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadActivitiesOrBulletin %s",e.getMessage());
        }
    }

    public void deleteMedicineOrMailbox(int uType, int msgId,
            CallBack<T> callBack) {
        // op 3 on 00423 for one message id.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + msgId);  
            params.put("op", "3");
           
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","deleteMedicineOrMailbox url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteMedicineOrMailbox %s",e.getMessage());
        }
    }

    public void deleteActivitiesOrBulletin(int uType, int msgId,
            CallBack<T> callBack) {
        // opt delete on 00424 for one message id.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", "" + msgId);
            params.put("opt", "delete");
            String url = ConstantCode.ShopAPI + "?api=00424";
            Log.i("childedu.ChildEduAPI","deleteActivitiesOrBulletin url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in deleteActivitiesOrBulletin %s",e.getMessage());
        }
        
    }

    /*
     * 获取信息通告的显示信息
     * */
    public void getDisplayMsg(int uType, CallBack<T> callBack) {
        // ShopAPI endpoint 00425, op 1; changeDisplayInfo writes with op 2 and
        // updateSettingsInMasterIdentity also posts here.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("op", "1");
            String url = ConstantCode.ShopAPI + "?api=00425";
            Log.i("childedu.ChildEduAPI","getDisplayMsg url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getDisplayMsg %s",e.getMessage());
        }
        
    }
    
    /*
     * 修改信息通告共享信息
     * */
    public void changeDisplayInfo(int uType, boolean isBulletinChecked,
            boolean isMedicineChecked, boolean isRecipeChecked,
            boolean isActivitiesChecked, boolean isMailboxChecked,
            CallBack<T> callBack) {
        // Each of the five flags is always sent as 1 or 0, so every change sends the complete set.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            
            if(isBulletinChecked)
                params.put("is_bulletin_show", "1");
            else
                params.put("is_bulletin_show", "0");
                
            if(isMedicineChecked)
                params.put("is_medicine_show", "1");
            else
                params.put("is_medicine_show", "0");
                
            if(isRecipeChecked)
                params.put("is_recipe_show", "1");
            else
                params.put("is_recipe_show", "0");
                
            if(isActivitiesChecked)
                params.put("is_activities_show", "1");
            else
                params.put("is_activities_show", "0");
                
            if(isMailboxChecked)
                params.put("is_mailbox_show", "1");
            else
                params.put("is_mailbox_show", "0");
                
            params.put("op", "2");
            String url = ConstantCode.ShopAPI + "?api=00425";
            Log.i("childedu.ChildEduAPI","changeDisplayInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in changeDisplayInfo %s",e.getMessage());
        }
        
    }

    public void clearMailboxInfo(int uType,CallBack<T> callBack) {
        // op 5 on 00423 with credentials, version and role.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("op", "5");
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","clearMailboxInfo url = %s",url);
            
            sendRequest(url, params,callBack);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in clearMailboxInfo %s",e.getMessage());
        }
    }

    public void uploadDrawBooksComment(int uType,int dubbingId,String comment,
            LinkedList<File> images, CallBack<T> callBack) {
        // op PicBookComment on 00420; images go in as File objects under image0 onward, not as
        // streams.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("dubbing_id", ""+dubbingId);
            params.put("content", comment);
            
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {                   
                    params.put("image" + i, images.get(i));
                }   
            }
            
            params.put("op", "PicBookComment");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","uploadDrawBooksComment url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadDrawBooksComment %s",e.getMessage());
        }
    }

    public void getDrawBooksDubbingInfoData(int uType, int dubbingId,
           int dataPage, CallBack<T> callBack) {
        // op GetPicBookComment on 00420, paged by dubbing id.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("dubbing_id", ""+dubbingId);
            params.put("page", ""+dataPage);
            
            params.put("op", "GetPicBookComment");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","getDrawBooksDubbingInfoData url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getDrawBooksDubbingInfoData %s",e.getMessage());
        }
    }

    public void unlockMediaResource(int uType, int mediaId,
            CallBack<T> callBack) {
        // Open API endpoint 00231 with opt unlock_by_share for one media id.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("media_id", ""+mediaId);
            params.put("opt", "unlock_by_share");
            String url = ConstantCode.OpenAPI + "?api=00231";
            Log.i("childedu.ChildEduAPI","unlockMediaResource url = %s",url);
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in unlockMediaResource %s",e.getMessage());
        }
    }

    public void getAddresseeListInfo(int uType, CallBack<T> callBack) {
        // op 6 on 00423 with credentials, version and role.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);       
            params.put("op", "6");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","getAddresseeListInfo url = %s",url);
            
            sendRequest(url, params,callBack);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getAddresseeListInfo %s",e.getMessage());
        }
    }

    public void uploadTeacherMailboxInfo(int uType, String content,
            LinkedList<File> micPhotos,String checkedUserIds,int sendType,int msgType, CallBack<T> callBack) {
        // op 2 on 00423; checkedUserIds goes out as receiver_user_id and photos are streamed as in
        // uploaMedicineOrMailInfo.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("content", content);
            params.put("msg_type", ""+msgType);
            params.put("send_type", sendType + "");      
            params.put("receiver_user_id", checkedUserIds);
           
            if (micPhotos != null) {
                for (int i = 0; i < micPhotos.size(); i++) {                   
                    params.put("image" + i, new FileInputStream(micPhotos.get(i)), micPhotos.get(i).getName(), "image/jpg");
                }   
            }
            
            params.put("op", "2");
            
            String url = ConstantCode.ShopAPI + "?api=00423";
            Log.i("childedu.ChildEduAPI","uploadTeacherMailboxInfo url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in uploadTeacherMailboxInfo %s",e.getMessage());
        }
    }

    public void sendGiftInMediaShow(int uType, int msgId, int giftCode,
            int isDubbing,CallBack<T> callBack) {
        // op GiftGiving on 00420 with the gift code and the is_dubbing flag.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", ""+msgId);
            params.put("gift_code", giftCode+"");
            params.put("is_dubbing", isDubbing+"");
            
            params.put("op", "GiftGiving");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","sendGiftInMediaShow url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in sendGiftInMediaShow %s",e.getMessage());
        }
    }

    public void getGiftInfoInMediaShow(int uType, int msgId,int isDubbing, CallBack<T> callBack) {
        // op GetGiftsInfo on 00420 with the same msg_id and is_dubbing pair.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        
        try {
            AjaxParams params = new AjaxParams();//写入接口设定的参数（uid=用户ID,token=通关令牌,ver=接口版本号）
            params.put("uid", regInfo.uid);
            params.put("token", regInfo.token);
            params.put("ver", "" + Util.getClientVersion());
            params.put("u_type", "" + uType);
            params.put("msg_id", ""+msgId);
            params.put("is_dubbing", isDubbing + "");
            
            params.put("op", "GetGiftsInfo");
            
            String url = ConstantCode.ShopAPI + "?api=00420";
            Log.i("childedu.ChildEduAPI","getGiftInfoInMediaShow url = %s",url);
            
            sendRequest(url,params,callBack);   
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI","exception in getGiftInfoInMediaShow %s",e.getMessage());
        }
    }


    // 主身份下的设置项更新，isCheck 为 true 时 op=1，否则 op=2
    public void updateSettingsInMasterIdentity(int utype, int flag, boolean isCheck, CallBack<T> callBack) {
        // The flag travels as setting_value on endpoint 00425.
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
            // paramsForLog masks the token value in the logged text.
            Log.i("childedu.ChildEduAPI", "updateSettingsInMasterIdentity url = %s, params = %s", url, paramsForLog(params));

            request(url, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("childedu.ChildEduAPI", "exception in updateSettingsInMasterIdentity %s", e.getMessage());
        }
    }

    // 获取班级列表信息
    public void getClassListInfo(int utype, int msg_type, CallBack<T> callBack) {
        // op 8 on 00423 with the message type.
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
        // op 9 on 00423 for one class and message type.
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
        // Open API endpoint 00228 with opt get_media_recommend_data.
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
        // op MediaCommentPraise on 00420; the int named praise is sent as comment_id.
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
        // op depends on parent_id, which is itself sent in both cases.
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("parent_id", "" + parent_id);
            // parent_id 33 asks for GetUserPraise; any other value asks for GetUserVote.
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
            // A parent_id equal to MyMediaShowActivity.DUB_MEDIA_SHOW sends GetDubbingComment,
            // anything else MediaShowComment, so this request depends on that constant.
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
        // op GetMediaComment on 00420 for one media id.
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
        // op MediaComment on 00420 with the comment text.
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
        // op DelMediaComment on 00420; deleteMediaCommentInSeriesId uses opt DelMediaComment on
        // Open API 00226 instead.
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
        // ShopAPI endpoint 00426, op 1.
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
        // op 10 on the album endpoint 00402, attaching the zip from LogUtil.getErrorLogZipFileName
        // along with device details.
        RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        try {
            AjaxParams params = new AjaxParams();
            params.put("uid", info.uid);
            params.put("token", info.token);
            params.put("ver", "" + Util.getClientVersion());

            params.put("u_type", utype + "");
            params.put("android_ver", Build.VERSION.RELEASE);
            // Manufacturer is lower-cased and joined to the model with an underscore.
            params.put("phone_type", Build.MANUFACTURER.toLowerCase() + "_" + Build.MODEL);
            params.put("cpu_abi", Build.CPU_ABI);

            // The zip path is looked up twice, for the stream and for the upload name; a missing
            // zip throws and the report is not sent.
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
        // Open API endpoint 00226 with opt SubmitMediaComment. rank is a float, so 4.5f is sent as
        // 4.5 and 4f as 4.0.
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
        // opt GetMediaComment on 00226, paged by series.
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
        // opt DelMediaComment on 00226 for one comment.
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
        // opt getAllSeries on 00226, paged.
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
        // opt getSeriesMedias on 00226 for one series.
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
        // Calls an external text-similarity service instead of the app backend: the two texts go
        // in a JSON body, the access token is appended to the URL, and the result comes back
        // through an AjaxCallBack<String> rather than CallBack<T>.
        try {
            JSONObject obj = new JSONObject();
            obj.put("text_1", text1);
            obj.put("text_2", text2);

            String baseUrl = "https://aip.baidubce.com/rpc/2.0/nlp/v2/simnet?charset=UTF-8&access_token=";
            // The request uses the URL with the token, while the log gets the base URL with *** in
            // its place.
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
        // Fixed host outside ConstantCode; sends uid, stored school role, message and type id,
        // without token or version.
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
        // Same host on the random path; adds the stored username as name and a count num.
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
        // Same index endpoint as getAITeacherAudioLink, with a fixed msg text and start=1.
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
        // The regex replaces the token value only when token is the first key or follows &:
        // uid=5&token=abc&ver=3 becomes uid=5&token=***&ver=3, while access_token=abc is left
        // alone. A null string yields null.
        String paramString = params.getParamString();
        return paramString == null ? null : paramString.replaceAll("(^|&)token=[^&]*", "$1token=***");
    }

    private static FileInputStream openTracked(String path, List<FileInputStream> opened) throws FileNotFoundException {
        // The stream is added to the list only after it opened, so a FileNotFoundException leaves
        // the list unchanged and the caller's cleanup covers exactly the streams that exist.
        FileInputStream in = new FileInputStream(path);
        opened.add(in);
        return in;
    }


	/**
	 * Fixed-host skin endpoint with uid and u_type.
	 */
	public void getAITeacherSkin(String u_type, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("u_type", u_type);
			String url = "http://www.kidsapp.example/api/aiteacher/skin";
			Log.i("childedu.ChildEduAPI", "getAITeacherSkin url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAITeacherSkin %s", e.getMessage());
		}
	}

	/**
	 * Fixed-host ai_push endpoint; sync_key comes from the caller.
	 */
	public void getFromNotificationData(String sync_key, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("sync_key", sync_key);
			String url = "http://www.kidsapp.example/api/aiteacher/ai_push";
			Log.i("childedu.ChildEduAPI", "getFromNotificationData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getFromNotificationData %s", e.getMessage());
		}
	}

	/**
	 * Lists lexicon entries, sending only uid and the stored role.
	 */
	public void getAIRobotTalkListData(CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/lexicon_list";
			Log.i("childedu.ChildEduAPI", "getAIRobotTalkListData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAIRobotTalkListData %s", e.getMessage());
		}
	}
	
	public void upLoadAIRobotTalkData(String title, String keyWord, String content, boolean isTextType, 
			boolean isEditMsg, int id, String class_id, CallBack<T> callBack)
	{
		// Creates or edits a lexicon entry: id is added only when isEditMsg, text content goes as
		// content, and audio content is a path uploaded as link.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("title", title);
			params.put("class_id", class_id);
			if(isEditMsg)
			{
				params.put("id", ""+id);
			}
			params.put("keyword", keyWord);
			// In audio mode content must be non-null; a null path makes startsWith throw
			// NullPointerException, which the catch below logs without sending.
			if(isTextType)
			{
				params.put("content", content);
			}
			else
			{
				// only a local audio file is uploaded; an existing remote link is left as it is
				if(!content.startsWith("http")){
					params.put("link", new FileInputStream(new File(content)), content,
						"audio/mpeg");
				}
			}
			String url = "http://www.kidsapp.example/api/child/school_lexicon";
			Log.i("childedu.ChildEduAPI", "upLoadAIRobotTalkData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in upLoadAIRobotTalkData %s", e.getMessage());
		}
	}
	
	public void deleteAIRobotTalkData(int id, CallBack<T> callBack)
	{
		// Deletes one lexicon entry by id.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/del_lexicon";
			Log.i("childedu.ChildEduAPI", "deleteAIRobotTalkData url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteAIRobotTalkData %s", e.getMessage());
		}
	}
	
	public void getAIChildHabitCreateMsgList(boolean isTeacherWrok, CallBack<T> callBack)
	{
		// teacher=1 is added only for teacher work; otherwise the key is absent.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			if(isTeacherWrok)
			{
				params.put("teacher", "1");
			}
			String url = "http://www.kidsapp.example/api/child/clock_list";
			Log.i("childedu.ChildEduAPI", "getAIChildHabitCreateMsgList url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getAIChildHabitCreateMsgList %s", e.getMessage());
		}
	}
	
	public void deleteAIChildHabitCreateMsg(int id, CallBack<T> callBack)
	{
		// Deletes a reminder by id on del_clock.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/del_clock";
			Log.i("childedu.ChildEduAPI", "deleteAIChildHabitCreateMsg url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in deleteAIChildHabitCreateMsg %s", e.getMessage());
		}
	}
	
	public void AddOrEditAIRemind(String title, String time, String content, 
			String repeat, boolean isTeacherWork, boolean isEdit, int id, String class_id, CallBack<T> callBack)
	{
		// The same save_clock endpoint serves add and edit; id is present only when isEdit, and
		// teacher=1 only for teacher work.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("title", title);
			params.put("time", time);
			params.put("content", content);
			params.put("repeat", repeat);
			params.put("class_id", class_id);
			if(isTeacherWork)
			{
				params.put("teacher", "1");
			}
			if(isEdit)
			{
				params.put("id", ""+id);
			}
			String url = "http://www.kidsapp.example/api/child/save_clock";
			Log.i("childedu.ChildEduAPI", "AddOrEditAIRemind url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in AddOrEditAIRemind %s", e.getMessage());
		}
	}
	
	public void openOrOffAIChildHabitCreateMsg(int id, CallBack<T> callBack)
	{
		// open_clock sends only uid, id and role; no on or off value is sent.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("id", ""+id);
			params.put("u_type", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/child/open_clock";
			Log.i("childedu.ChildEduAPI", "openOrOffAIChildHabitCreateMsg url = %s, params = %s", url, params.getParamString());
			request(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in openOrOffAIChildHabitCreateMsg %s", e.getMessage());
		}
	}
	
	/**
	 * Sends an empty AjaxParams with no member data; the log line runs after dispatch.
	 */
	public void getRegInterestInfo(CallBack<T> callBack) {
		try {
			request("http://www.kidsapp.example/api/popup/user_like", new AjaxParams(), callBack);
			Log.i("childedu.ChildEduAPI", "getRegInterestInfo url  = %s", "http://www.kidsapp.example/api/popup/user_like");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("childedu.ChildEduAPI", "exception in getRegInterestInfo %s", e.getMessage());
		}
	}

	/**
	 * preference is passed through as given; failures are logged at info level without a stack
	 * trace.
	 */
	public void postInterestInfo(String preference, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("preference", preference);
			String url = "http://www.kidsapp.example/api/popup/uppdata_user_like?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "postInterestInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.i("childedu.ChildEduAPI", "exception in postInterestInfo %s", e.getMessage());
		}
	}

	/**
	 * media_id is already a String, but the empty-string prefix turns null into the text null.
	 */
	public void postUnLikeReason(String tags, String media_id, int series_id, CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("series_id", "" + series_id);
			params.put("media_id", "" + media_id);
			params.put("tags", tags);
			String url = "http://www.kidsapp.example/api/series/add_dislike?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "postUnLikeReason url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.i("childedu.ChildEduAPI", "exception in postUnLikeReason %s", e.getMessage());
		}
	}

	/**
	 * Sends uid only to selectlike; failures are logged at verbose level.
	 */
	public void getMoreInterestInfo(CallBack<T> callBack) {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/invite/selectlike?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getMoreInterestInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getMoreInsterestInfo %s", e.getMessage());
		}
	}

	/**
	 * No member lookup; only the version is sent.
	 */
	public void getNewGoodsList(CallBack<T> callBack)
	{
		try {
			AjaxParams params = new AjaxParams();
			params.put("ver", ""+Util.getClientVersion());
			String url = "http://www.kidsapp.example/api/user/goods?";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getNewGoodsList url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getNewGoodsList %s", e.getMessage());
		}
	}

	/**
	 * Like kindergartenGetParentHomePagerFunctionInfo but on another host and without the token:
	 * uid, version and the stored role as state.
	 */
	public void kindergartenGetHomePagerFunctionIconInfo(CallBack<T> callBack)
	{
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("state", ""+Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			String url = "http://www.kidsapp.example/api/user/app_menu";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "kindergartenGetHomePagerFunctionIconInfo url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in kindergartenGetHomePagerFunctionIconInfo %s", e.getMessage());
		}
	}
	
	public void kindergartenGetHomePagerFunctionCtrlInfo(String agentCode, String schoolId, CallBack<T> callBack)
	{
		// Sends the full identity set plus school id and agent code; channel and devicetype are
		// fixed strings written here, not read from the device.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("token", regInfo.token);
			params.put("user_name", regInfo.username);
			params.put("platform", "1");
			params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("school_id", "" + schoolId);
			params.put("agent_code", agentCode);
			params.put("channel", "android12.0");
			params.put("devicetype", "xiaomi");
			String url = "http://www.kidsapp.example/api/child/icon_list";
			request(url, params, callBack);
			// params hold the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "kindergartenGetHomePagerFunctionCtrlInfo url = %s", url);
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in kindergartenGetHomePagerFunctionCtrlInfo %s", e.getMessage());
		}
	}
	
	public void setKindergartenHomePagerFunction(String agentCode, String schoolId, String functionId, int status, CallBack<T> callBack)
	{
		// Same identity fields as kindergartenGetHomePagerFunctionCtrlInfo plus id and status,
		// posted to icon_update.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("ver", ""+Util.getClientVersion());
			params.put("token", regInfo.token);
			params.put("user_name", regInfo.username);
			params.put("platform", "1");
			params.put("u_type", "" + Utilities.getUtypeInSchool(ApplicationHolder.getInstance().getContext()));
			params.put("school_id", "" + schoolId);
			params.put("status", ""+status);
			params.put("id", functionId);
			params.put("agent_code", agentCode);
			params.put("channel", "android12.0");
			params.put("devicetype", "xiaomi");
			String url = "http://www.kidsapp.example/api/child/icon_update";
			request(url, params, callBack);
			// params hold the session token, so only the url is logged
			Log.i("childedu.ChildEduAPI", "setKindergartenHomePagerFunction url = %s", url);
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in setKindergartenHomePagerFunction %s", e.getMessage());
		}
	}
	
	public void getKindergartenVideoDownLoadLink(String msg_id, CallBack<T> callBack) {
		// op 6 on a fixed host path ending in api=00403, written out rather than built from
		// ConstantCode.ShopAPI.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("msg_id", msg_id);
			params.put("op", "6");
			String url = "http://shop.kidsapp.example/mobile/open/?api=00403";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getKindergartenVideoDownLoadLink url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getKindergartenVideoDownLoadLink %s", e.getMessage());
		}
	}
	
	public void saveUpLoadVideoMask(String watermark, int duration, boolean isFromPubicVideo, CallBack<T> callBack) {
		// The watermark text is always sent; duration only for public videos.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("watermark", watermark);
			if(isFromPubicVideo){
				params.put("duration", String.valueOf(duration));
			}
			String url = "http://www.kidsapp.example/api/user/advertise";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "saveUpLoadVideoMask url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in saveUpLoadVideoMask %s", e.getMessage());
		}
	}
	
	public void getWaterMask(CallBack<T> callBack) {
		// Sends uid only to get_advertise.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/user/get_advertise";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getWaterMask url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getWaterMask %s", e.getMessage());
		}
	}
	
	public void getVideoPlayDislikeData(int msgId, CallBack<T> callBack) {
		// msgId is sent as media_id.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("media_id", ""+msgId);
			String url = "http://www.kidsapp.example/api/user/is_dislike";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getVideoPlayDislikeData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getVideoPlayDislikeData %s", e.getMessage());
		}
	}
	
	public void addVideoPlayDislikeData(int msgId, boolean isAddDislike, CallBack<T> callBack) {
		// dislike=1 is added only when isAddDislike is true; otherwise the key is absent.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			params.put("media_id", ""+msgId);
			if(isAddDislike){
				params.put("dislike", "1");
			}
			String url = "http://www.kidsapp.example/api/user/dislike";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "addVideoPlayDislikeData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in addVideoPlayDislikeData %s", e.getMessage());
		}
	}
	
	public void getDislikeVideoListData(CallBack<T> callBack) {
		// Sends uid only to dislike_list.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", regInfo.uid);
			String url = "http://www.kidsapp.example/api/user/dislike_list";
			request(url, params, callBack);
			Log.i("childedu.ChildEduAPI", "getDislikeVideoListData url = %s,param = %s", url, params.getParamString());
		} catch (Exception e) {
			Log.v("childedu.ChildEduAPI", "exception in getDislikeVideoListData %s", e.getMessage());
		}
	}
}
