/*
 * Drives login and registration for a given Activity, posting requests with AsyncHttpClientUsage
 * and showing a loading dialog while they run. The doLogin/doReg family fills a JSONObject, and
 * formatAndSubmit adds the api code and posts the whole object as one form field to
 * ConstantCode.API. getJsonDataFromApiServer instead encodes the data into a URL on
 * ConstantCode.BASE_URL and posts with no form body. In getDataFromApi, every response path first
 * dismisses the dialog and then calls exactly one DataResponseCallBack method: success, API
 * failure, server error or network error. One dialog instance is created on first use and reused
 * for every later request on this object.
 */
package com.brilemex.child.business;

import android.app.Activity;
import android.content.DialogInterface;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennotra.kindergarten.ui.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninBusiness {

	public static final String TAG = "childedu.SigninBusiness";
	
	private Activity mContext;
	private LoadingDialog loadingProgress;
	
	public SigninBusiness(Activity context) {
		mContext = context;
	}
	public void getJsonDataFromApiServer(JSONObject jsonData, String op, DataResponseCallBack callBack){
		Log.i(TAG, "getJsonDataFromApiServer apiJson[%s], apiCode[%s]", jsonData.toString(), "" + op);
		String urlParam = Utilities.getUrlParams(jsonData, op);
		// Passing null params means the request carries everything in the URL built by
		// Utilities.getUrlParams.
		getDataFromApi(ConstantCode.BASE_URL + urlParam, null, callBack);
	}
	
	public void doReg(String username, String password, String email, String phone, String alias, DataResponseCallBack callback) {
		showLoadingProgress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", username);
			jsonObject.put("password", password);
			jsonObject.put("email", email);
			jsonObject.put("mobile", phone);
			jsonObject.put("nickname", alias);
			jsonObject.put("ver", Util.getClientVersion());
		} catch (JSONException e) {
			Log.i(TAG, "doReg JSONException %s", e.getMessage());
			e.printStackTrace();
		} 
		// The request is still submitted after a JSONException, possibly without some of the
		// fields.
		formatAndSubmit(jsonObject, "00002", callback);
		
	}


    /**
     * The fields are written into the caller's own object, overwriting any keys of the same name,
     * and formatAndSubmit then adds "api". The caller's object therefore comes back changed.
     */
    public void doRegNew(JSONObject jsonObject,String username, String password, String email, String phone, String alias, DataResponseCallBack callback) {
        showLoadingProgress();
        try {
            jsonObject.put("account", username);
            jsonObject.put("password", password);
            jsonObject.put("email", email);
            jsonObject.put("mobile", phone);
            jsonObject.put("nickname", alias);
            jsonObject.put("ver", Util.getClientVersion());
        } catch (JSONException e) {
            Log.i(TAG, "doReg JSONException %s", e.getMessage());
            e.printStackTrace();
        }
        formatAndSubmit(jsonObject, "00142", callback);

    }


    /**
     * Unlike showLoadingProgress, this does not check whether the activity is finishing.
     * Cancelling the dialog cancels this activity's pending requests through cancelRequests.
     */
    public void showCancelableLoadingProgress() {
		Log.i(TAG, "showCancelableLoadingProgress");
		if (loadingProgress == null) {
			loadingProgress = new LoadingDialog(mContext);
		}
		loadingProgress.setCanceledOnTouchOutside(false);
		String mag = mContext.getApplicationContext().getString(R.string.loading);
		loadingProgress.setMessage(mag);
		loadingProgress.show();
		loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRequests();
			}
		});
	}

	public void doRegCheckEmailCanUse(String value, DataResponseCallBack callback){
		showLoadingProgress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		formatAndSubmit(jsonObject, "00103", callback);
	}
	
	//临时注册
	public void doLinShiReg(String username, String password, String email, DataResponseCallBack callback){
		showLoadingProgress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", username);
			jsonObject.put("password", password);
			jsonObject.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		formatAndSubmit(jsonObject, "00102", callback);
	}
	
	public void doLogin(String account, String password, DataResponseCallBack callback) {
		showLoadingProgress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", account);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		formatAndSubmit(jsonObject, "00001", callback);
	}
	
    
    public void formatAndSubmit(JSONObject myjsonData, String op, DataResponseCallBack callBack) {

	    // the request data may hold a password, so only the api code is logged
	    Log.i(TAG, "formatAndSubmit op=%s", op);
		// the data and api code go as "r" in the posted form, out of the URL that servers and proxies log
		try {
			// If the "api" key cannot be added, the post still goes out without it.
			myjsonData.put("api", op);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getDataFromApi(ConstantCode.API, new RequestParams("r", myjsonData.toString()), callBack);

	}
	
	public void showLoadingProgress() {
		
		// A dialog cannot be shown for a missing or finishing activity, so the call is dropped.
		if(mContext == null || mContext.isFinishing()){
			
			return;
		}
		Log.i(TAG, "showCancelableLoadingProgress");
		if (loadingProgress == null) {
			loadingProgress = new LoadingDialog(mContext);
		}
		loadingProgress.setCanceledOnTouchOutside(false);
		String msg = mContext.getApplicationContext().getString(R.string.loading);
		loadingProgress.setMessage(msg);
		loadingProgress.show();
		// Marking the dialog not cancelable keeps the back key from dismissing it, so it stays up
		// until a response arrives and dismissLoadingProgress runs.
		loadingProgress.setCancelable(false);
		
	}
	
	public void cancelRequests() {
		Log.i(TAG, "cancelRequests");
		AsyncHttpClientUsage.cancelRequests(mContext, true);
	}
	
	public void dismissLoadingProgress() {
		if(mContext == null || mContext.isFinishing()){
			return;
		}
		if (null != loadingProgress && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
		}
		
	}
	
	
	/**
	 * The anonymous handler's failure and success paths all post to the Activity held in mContext.
	 * That Activity is also used for toasts and is passed to the callback.
	 */
	public void getDataFromApi(final String url, RequestParams reqParams, final DataResponseCallBack callback) {
		Log.i(TAG, "getDataFromApi");
		AsyncHttpClientUsage.post(url, reqParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dismissLoadingProgress();
				// Every non-object outcome is funnelled here. A 200 status therefore means the
				// server answered but the body was not a usable JSON object, and it is reported as
				// an API failure rather than a network error.
				if (statusCode == 200) { // request success, but data fail
					Utilities.showShortToast(mContext, mContext.getString(R.string.api_request_fail));
					callback.onApiFailure(mContext);
				} else {
					Utilities.showShortToast(mContext, mContext.getString(R.string.error_network));
					callback.onNetworkError(mContext);
				}
				Log.e(TAG, "onFailure statusCode=%s, err=%s", statusCode, errorResponse == null ? "" : errorResponse.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// An array or plain-text body is not an accepted answer, so even a successful HTTP
				// call is treated as a failure with no error body.
				onFailure(statusCode, headers, null, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				onFailure(statusCode, headers, null, (JSONObject) null);
			}

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dismissLoadingProgress();
                int code = Utilities.getApiCode(response);
                Log.d(TAG, "code = %s, resp = %s", statusCode, response.toString());
                // Code 1 passes the whole response to the callback. Code 0 is a refusal carrying a
                // message. Any other code is a server error.
                if (code == 1) {

                    callback.onSuccess(response);
                } else if (code == 0) {
                    String errMsg = "";
                    try {
                        // If "res" or "msg" is missing, errMsg stays "", no toast is shown, and
                        // onApiFailure still runs with the empty message.
                        errMsg = response.getJSONObject("res").getString("msg");
                        Utilities.showShortToast(mContext, errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onApiFailure(mContext, errMsg);
                } else {
                    Utilities.showShortToast(mContext, mContext.getString(R.string.error_server));
                    callback.onServerError(mContext, response);
                }
            }
		});
	}
	
}
