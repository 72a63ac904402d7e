package com.brilemex.child.api.callback;

import com.brilemex.child.AppException;

import net.tsz.afinal.http.AjaxParams;

/**
 * A request's callback, or a single no-argument action. A request calls prepare before it is
 * sent, then success with the parsed reply or failure with an error code, then end. An action
 * puts its work in operate. Implementers override the methods that they use.
 */
public interface ICallBack<T> {

    public default void operate() {
    }

    public default void prepare(String url, AjaxParams params) {
    }

    public default void success(T t) {
    }

    public default void failure(int errorNo, AppException e) {
    }

    public default void end() {
    }
}
