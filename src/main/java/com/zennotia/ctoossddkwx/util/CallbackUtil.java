/*
 * Builds the JSON replies sent to Weex script callbacks and delivers them, either once or keeping
 * the callback alive for later calls. Each reply is a JSONObject with a numeric code or a string
 * type, and it includes data only when data is non-null. A null callback turns every method here
 * into a no-op.
 */
package com.zennotia.ctoossddkwx.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CallbackUtil {

    /**
     * Data is attached unconverted; for example, onCallback(0, null, cb) sends {"code":0}.
     */
    public static void onCallback(int code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject resp = new JSONObject();
            resp.put("code", code);
            if (data != null) {
                resp.put("data", data);
            }
            callback.invoke(resp);
        }
    }

    public static void onCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject resp = new JSONObject();
            resp.put("type", type);
            if (data != null) {
                resp.put("data", data);
            }
            callback.invoke(resp);
        }
    }


    /**
     * invokeAndKeepAlive leaves the callback usable, so the same script function can receive a
     * series of typed events, unlike the one-shot invoke used above.
     */
    public static void onKeepAliveCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject resp = new JSONObject();
            resp.put("type", type);
            if (data != null) {
                resp.put("data", data);
            }
            callback.invokeAndKeepAlive(resp);
        }
    }

    /**
     * Each callback receives the same type and data. A null or empty list sends nothing.
     */
    public static void onKeepAliveCallbacks(String type,Object data, List<JSCallback> callbacks) {
        if (callbacks != null && callbacks.size() > 0) {
            for (JSCallback callback : callbacks) {
                onKeepAliveCallback(type,data, callback);
            }
        }
    }
}
