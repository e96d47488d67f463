package com.zennotia;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JS callback that keeps every event that it gets, in order. As in Weex, a one-shot invoke lets
 * the callback go: released is then true, and what came after it would not reach JS.
 */
public class RecordingCallback implements JSCallback {
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean released;

    @Override
    public void invoke(Object data) {
        events.add((JSONObject) data);
        released = true;
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        events.add((JSONObject) data);
    }
}
