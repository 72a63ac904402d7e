/*
 * Backend stand-in (package stub.server, test code only): one reply. JSON replies carry the shape
 * that the app's CallBack and SigninBusiness read: {"res":{"code":1,"msg":...}, ...} for success,
 * code 0 with the message for a refusal.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

public final class Reply {

    final int status;
    final String contentType;
    private final byte[] mBytes;
    private final JSONObject mJson;

    private Reply(int status, String contentType, byte[] bytes, JSONObject json) {
        this.status = status;
        this.contentType = contentType;
        mBytes = bytes;
        mJson = json;
    }

    /** success: {"res":{"code":1,"msg":msg}}; add the data with with() */
    public static Reply ok(String msg) {
        return json(200, res(1, msg));
    }

    /** a refusal with the server's message: {"res":{"code":0,"msg":msg}} */
    public static Reply refuse(String msg) {
        return refuse(0, msg);
    }

    public static Reply refuse(int code, String msg) {
        return json(200, res(code, msg));
    }

    /** success in the other shape the app reads: {"status":{"success":1,"error":0,"msg":msg}} */
    public static Reply status(String msg) {
        JSONObject status = new JSONObject(true);
        status.put("success", 1);
        status.put("error", 0);
        status.put("msg", msg);
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        return json(200, o);
    }

    /** any JSON object as it is */
    public static Reply json(JSONObject o) {
        return json(200, o);
    }

    public static Reply notFound(String what) {
        return json(404, res(0, "stand-in: " + what));
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes, null);
    }

    /** adds key: value to a JSON reply; value may be a JSONObject, a list or a plain value */
    public Reply with(String key, Object value) {
        mJson.put(key, value);
        return this;
    }

    public JSONObject json() {
        return mJson;
    }

    byte[] body() {
        if (mJson != null) {
            return JSON.toJSONString(mJson, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        return mBytes;
    }

    private static Reply json(int status, JSONObject o) {
        return new Reply(status, "application/json; charset=utf-8", null, o);
    }

    private static JSONObject res(int code, String msg) {
        JSONObject res = new JSONObject(true);
        res.put("code", code);
        res.put("msg", msg);
        JSONObject o = new JSONObject(true);
        o.put("res", res);
        return o;
    }
}
