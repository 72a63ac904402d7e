package com.brilemex.child.business;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennotra.kindergarten.ui.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各业务类的共同部分：带 uid 和 token 的请求数据，向接口发请求（可先读缓存），结果交给
 * DataResponseCallBack；加载框的显示与取消。
 */
public class BaseBusiness {

    public static final String TAG = "childedu.BaseBusiness";

    private static final String CACHE_KEY_PREFIX = "cache_api_";

    protected Context mContext;
    private LoadingDialog loadingProgress;

    public BaseBusiness(Context context) {
        mContext = context;
    }

    /**
     * 带当前账号 uid 和 token 的请求数据。
     */
    public static JSONObject getBaseJsonObject(Context context) {
        JSONObject jsonData = new JSONObject();
        String accountStr = Utilities.getAccountFromSharedPreferences(context);
        try {
            if (accountStr != null && accountStr.length() > 0) {
                JSONObject account = new JSONObject(accountStr);
                jsonData.put("uid", account.optString("uid"));
                jsonData.put("token", account.optString("token"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getBaseJsonObject fail, %s", e.getMessage());
        }
        return jsonData;
    }

    public JSONObject getBaseJsonObject() {
        return getBaseJsonObject(mContext);
    }

    public void getJsonDataFromApiServer(JSONObject jsonData, String op, DataResponseCallBack callBack) {
        Log.i(TAG, "getJsonDataFromApiServer op=%s", op);
        String urlParam = Utilities.getUrlParams(jsonData, op);
        requestApi(ConstantCode.BASE_URL + urlParam, null, null, callBack);
    }

    /**
     * isNetWorkFirst 为 false 且有缓存时先把缓存交给 callBack，再请求网络；请求成功后更新缓存。
     * 网络失败而有缓存时用缓存。
     */
    public void getJsonDataWithCache(JSONObject jsonData, String op, final boolean isNetWorkFirst,
            final DataResponseCallBack callBack) {
        String urlParam = Utilities.getUrlParams(jsonData, op);
        final String cacheKey = CACHE_KEY_PREFIX + op + "_" + jsonData.toString().hashCode();
        final JSONObject cached = ApplicationHolder.getInstance().getACache().getAsJSONObject(cacheKey);
        Log.i(TAG, "getJsonDataWithCache op=%s, cached=%s", op, cached != null);
        if (!isNetWorkFirst && cached != null) {
            callBack.onSuccess(cached);
        }
        requestApi(ConstantCode.BASE_URL + urlParam, null, cacheKey, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                callBack.onSuccess(json);
            }

            @Override
            public void onNetworkError(Context context) {
                if (cached != null) {
                    if (isNetWorkFirst) {
                        callBack.onSuccess(cached);
                    }
                } else {
                    callBack.onNetworkError(context);
                }
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                callBack.onApiFailure(context, msg);
            }

            @Override
            public void onApiFailure(Context context) {
                callBack.onApiFailure(context);
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                callBack.onServerError(context, json);
            }
        });
    }

    /**
     * 请求完整的地址，回应不按接口的 res.code 判断，原样交给 onSuccess。
     */
    public void getDataFromUrl(String url, final DataResponseCallBack callBack) {
        Log.i(TAG, "getDataFromUrl %s", url);
        AsyncHttpClientUsage.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "getDataFromUrl fail, status=%s", statusCode);
                callBack.onNetworkError(mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "getDataFromUrl fail, status=%s", statusCode);
                callBack.onNetworkError(mContext);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.e(TAG, "getDataFromUrl fail, status=%s", statusCode);
                callBack.onNetworkError(mContext);
            }
        });
    }

    /**
     * 以表单（可带文件）提交到接口地址。
     */
    public void postDataToApi(String url, RequestParams params, DataResponseCallBack callBack) {
        Log.i(TAG, "postDataToApi");
        requestApi(url, params == null ? new RequestParams() : params, null, callBack);
    }

    /**
     * params 为 null 时发 GET，否则发 POST。res.code 为 1 时成功（有 cacheKey 时存入缓存）。
     */
    private void requestApi(String url, RequestParams params, final String cacheKey,
            final DataResponseCallBack callBack) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dismissLoadingProgress();
                int code = Utilities.getApiCode(response);
                if (code == 1) {
                    if (cacheKey != null) {
                        ApplicationHolder.getInstance().getACache().put(cacheKey, response);
                    }
                    callBack.onSuccess(response);
                } else if (code == 0) {
                    String errMsg = "";
                    try {
                        errMsg = response.getJSONObject("res").getString("msg");
                        Utilities.showShortToast(mContext, errMsg);
                    } catch (JSONException e) {
                        Log.e(TAG, "no res.msg, %s", e.getMessage());
                    }
                    callBack.onApiFailure(mContext, errMsg);
                } else {
                    Utilities.showShortToast(mContext, mContext.getString(R.string.error_server));
                    callBack.onServerError(mContext, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onRequestFailure(statusCode, callBack);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onRequestFailure(statusCode, callBack);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onRequestFailure(statusCode, callBack);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                onRequestFailure(statusCode, callBack);
            }
        };
        if (params == null) {
            AsyncHttpClientUsage.get(url, null, handler);
        } else {
            AsyncHttpClientUsage.post(url, params, handler);
        }
    }

    private void onRequestFailure(int statusCode, DataResponseCallBack callBack) {
        dismissLoadingProgress();
        Log.e(TAG, "request fail, status=%s", statusCode);
        if (statusCode == 200) {
            Utilities.showShortToast(mContext, mContext.getString(R.string.api_request_fail));
            callBack.onApiFailure(mContext);
        } else {
            Utilities.showShortToast(mContext, mContext.getString(R.string.error_network));
            callBack.onNetworkError(mContext);
        }
    }

    public void showCancelableLoadingProgress() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        if (loadingProgress == null) {
            loadingProgress = new LoadingDialog(mContext);
        }
        loadingProgress.setCanceledOnTouchOutside(false);
        loadingProgress.setMessage(mContext.getString(R.string.loading));
        loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequests();
            }
        });
        loadingProgress.show();
    }

    public void dismissLoadingProgress() {
        if (loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismiss();
        }
    }

    public void cancelRequests() {
        Log.i(TAG, "cancelRequests");
        AsyncHttpClientUsage.cancelRequests(mContext, true);
    }
}
