/*
 * Turns a raw JSON string from an afinal AJAX request into a typed entity and sends it to the
 * success or failure hooks of ICallBack. A subclass fixes T, and the constructor reads that type
 * argument so onSuccess and parseResult know what to parse into. onSuccess accepts three response
 * shapes: a "res" block with code 1, a "status" block with success 1, or any non-null status_code.
 * Every other outcome goes to failure with a numeric origin code: 4 for HTTP errors, 7 when
 * success() throws, 8 for parse errors, 9 or 120 for unusable bodies, or the server's own code. In
 * both onSuccess and onFailure, end() is called after the outcome has been reported.
 */
package com.brilemex.child.api.callback;

import android.text.Html;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.LogUtil;

import java.lang.reflect.ParameterizedType;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class CallBack<T> extends AjaxCallBack<String> implements ICallBack<T>{

    private static final String TAG = "childedu.CallBack";

    /**
     * entity class
     */
    private Class<T> mEntityClass;



    private String mResult = "";
    /**
     * Defaults to true. It is only stored and exposed here, for callers that decide whether to
     * cache the response.
     */
    private boolean mShouldCacheResult = true;

    /**
     * need to set the entity class in the constructor
     */
    public CallBack() {
        try {
            // T can only be recovered when the concrete class names it directly, as in new
            // CallBack<Foo>(){}. Without that the cast or index throws, the error is reported
            // through AppException, and mEntityClass stays null.
            ParameterizedType t = (ParameterizedType) this.getClass().getGenericSuperclass();
            // setup the entity class
            mEntityClass = (Class<T>) t.getActualTypeArguments()[0]; // from parent
        } catch (Exception e) {
            e.printStackTrace();
            AppException.unkonw(e);
        }
    }

    /** override the onSuccess method and add success processing */
    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);

        try {
            if(ConstantCode.test){
                LogUtil.v("mdzz","callback result = "+result.toString());
            }

            Log.v(TAG, "result = %s", Html.fromHtml(result.trim()).toString());
            // a leading byte order mark ("\ufeff") blocks the json parsing, so it is stripped first
            T entity = JSON.parseObject(result.replace("\ufeff", ""), mEntityClass);
            if (null != entity) {
                ResultBase base = (ResultBase) entity;

                // The branches are checked in order, so "res" wins over "status". For example,
                // {"res":{"code":1}} reaches success, while {"res":{"code":0,"msg":"m"}} falls to
                // the last branch and becomes failure(0, server(0, "m")).
                if(base.getRes() != null && base.getRes().getCode() == 1){
                    try {
                        // An exception thrown by the subclass's own success handling is turned
                        // into failure 7, so it never escapes into the HTTP library.
                        success(entity);
                    } catch (Exception e) {
                        Log.e(TAG, " exception in getCode() == 1 " + e.getMessage());
                        e.printStackTrace();
                        failure(7, AppException.run(e));
                    }
                }else if(base.getStatus() != null && base.getStatus().getSuccess() == 1){
                    try {
                        success(entity);
                    } catch (Exception e) {
                        Log.e(TAG, " exception in getSuccess() == 1 " + e.getMessage());
                        e.printStackTrace();
                        failure(7, AppException.run(e));
                    }
                }else if(base.getStatus_code() != null){
                    try {
                        success(entity);
                    } catch (Exception e) {
                        Log.e(TAG, " exception in getSuccess() == 1 " + e.getMessage());
                        e.printStackTrace();
                        failure(7, AppException.run(e));
                    }
                }else{
                    Log.w(TAG, "something wrong in OnSuccess %s, %s", mEntityClass.getName(), result);

                    // The failure code comes from whichever block exists. With neither block
                    // present, the fixed code 120 is used.
                    if(base.getRes()!=null)
                        failure(base.getRes().getCode(),AppException.server(base.getRes().getCode(), base.getRes().getMsg()));
                    else if(base.getStatus()!=null)
                        failure(base.getStatus().getError(),AppException.server(base.getStatus().getError(), base.getStatus().getMsg()));
                    else
                        failure(120,AppException.unkonw());
                }
            } else {
                Log.e(TAG, " parseObject get null");
                // When the typed parse yields nothing, the body is parsed again as a plain
                // ResultBase in case it holds only an error block. If that also fails, failure 9
                // is reported.
                ResultBase errorResult = getError(result);
                if(errorResult!=null)
                    failure(errorResult.getRes().getCode(),AppException.server(errorResult.getRes().getCode(), errorResult.getRes().getMsg()));
                else
                    failure(9,AppException.unkonw());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " exception in onSuccess, %s", result);
            failure(8,AppException.json(e));
        }
        end();
    }

    /** override the onFailure method and add failure processing */
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        Log.i(TAG, "failure:" + strMsg);

        // The library's errorNo travels inside the exception, while the failure code is always 4.
        failure(4,AppException.http(errorNo));
        end();
    }

    /**
     * On a parse error this reports failure 8 itself and returns null to the caller.
     */
    private ResultBase getError(String str){
        ResultBase obj = null;
        try {
            obj = JSON.parseObject(str, ResultBase.class);
        }catch (Exception e) {
            e.printStackTrace();
            failure(8,AppException.json(e));
        }
        return obj;
    }

    /** get the result, maybe need to determine if return this value by status code */
    public String getResult() {
        return mResult;
    }

    /**
     * Unlike onSuccess, this does not strip a byte order mark. It returns null for null input or
     * any parse error and never calls the hooks.
     */
    public T parseResult(String result) {

        T t = null;
        try {
            if (result != null )
                t = JSON.parseObject(result, mEntityClass);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ex in parseResult() %s", e.getMessage());
        }
        return t;
    }


    public void setShouldCacheResult(boolean shouldCacheResult) {
        this.mShouldCacheResult = shouldCacheResult;
    }

    public boolean getShouldCacheResult() {
        return mShouldCacheResult;
    }
}
