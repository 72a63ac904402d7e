/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library is not served by
 * any registry). The callback that a request sender (BaseAPI) answers through: onStart() before
 * the request goes out, then onSuccess(T) with the reply or onFailure(Throwable, int, String)
 * with the error, its HTTP status (or 0 when no reply came) and a message. Each method does
 * nothing by default; CallBack and the screens override the ones they need.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
