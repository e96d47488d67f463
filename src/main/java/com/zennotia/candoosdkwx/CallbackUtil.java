/*
 * Wraps results for Weex JavaScript callbacks. Each method builds a JSON object holding either a
 * numeric "code" or a string "type", plus "data" only when data is non-null. A null callback is
 * skipped silently. onCallback uses a one-shot invoke, while the keep-alive variants use
 * invokeAndKeepAlive so that one callback can receive a stream of events.
 */
package com.zennotia.candoosdkwx;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CallbackUtil {
    public static void onCallback(int code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            if (data != null) {
                jsonObject.put("data", data);
            }
            callback.invoke(jsonObject);
        }
    }

    public static void onCallback(String ret, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", ret);
            if (data != null) {
                jsonObject.put("data", data);
            }
            callback.invoke(jsonObject);
        }
    }

    public static void onKeepAliveCallback(String ret, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", ret);
            if (data != null) {
                jsonObject.put("data", data);
            }
            callback.invokeAndKeepAlive(jsonObject);
        }
    }

    public static void onKeepAliveCallbacks(String ret, Object data, List<JSCallback> callbacks) {
        // A null or empty list sends nothing, and each listed callback gets the same payload
        // object.
        if (callbacks != null && callbacks.size() > 0) {
            for (JSCallback callback : callbacks) {
                onKeepAliveCallback(ret, data, callback);
            }
        }
    }
}
