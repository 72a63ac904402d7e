package com.brilemex.child;

/**
 * The failure that a request callback hands on (no answer, a refusal by the server, an answer
 * that could not be read or handled): its code and the message to show.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mCode;
    private final String mErrorMessage;

    private AppException(int code, String errorMessage, Exception cause) {
        super(errorMessage, cause);
        mCode = code;
        mErrorMessage = errorMessage;
    }

    public int getCode() {
        return mCode;
    }

    /** The text to show to the user. */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** The request did not get an answer; code is the HTTP status or error number. */
    public static AppException http(int code) {
        return new AppException(code, "网络连接失败，请检查网络后重试", null);
    }

    /** The server answered with a failure: its code and its message. */
    public static AppException server(int code, String msg) {
        return new AppException(code, msg == null ? "服务器返回错误" : msg, null);
    }

    /** The answer could not be parsed. */
    public static AppException json(Exception e) {
        return new AppException(0, "数据解析错误", e);
    }

    /** The handling of an answer failed. */
    public static AppException run(Exception e) {
        return new AppException(0, "数据处理出错", e);
    }

    public static AppException unkonw() {
        return new AppException(0, "未知错误", null);
    }

    public static AppException unkonw(Exception e) {
        return new AppException(0, "未知错误", e);
    }
}
