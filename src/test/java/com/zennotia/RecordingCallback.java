package com.zennotia;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A JS callback that keeps every event that it gets, in order. */
public class RecordingCallback implements JSCallback {
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void invoke(Object data) {
        events.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        events.add((JSONObject) data);
    }
}
