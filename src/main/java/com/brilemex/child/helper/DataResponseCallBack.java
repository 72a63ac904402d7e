package com.brilemex.child.helper;

import android.content.Context;

import org.json.JSONObject;

/**
 * The answer to one request sent through a business class (SigninBusiness and the like).
 * Each error method hands on to onAllError unless overridden, so a caller that only cares whether
 * the request failed overrides onAllError alone.
 */
public abstract class DataResponseCallBack {

    /** the reply's res.code is 1 */
    public void onSuccess(JSONObject json) {
    }

    /** the request did not go through, or the reply was no JSON */
    public void onNetworkError(Context context) {
        onAllError(context);
    }

    /** the server refused the request */
    public void onApiFailure(Context context) {
        onAllError(context);
    }

    /** the server refused the request with a message */
    public void onApiFailure(Context context, String msg) {
        onApiFailure(context);
    }

    /** the reply held a code that is neither success nor refusal */
    public void onServerError(Context context, JSONObject json) {
        onAllError(context);
    }

    public void onAllError(Context context) {
    }
}
