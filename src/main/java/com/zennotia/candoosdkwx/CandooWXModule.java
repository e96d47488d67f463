/*
 * Exposes permission checking and media screens to Weex JavaScript. checkPermission asks
 * PermissionManager for camera, microphone and storage access and reports code 0 or -1 with a
 * message. The module forwards system permission results to that manager so that its pending
 * listener fires. open and openRecordWithClip start YamMediaManager screens and relay every event
 * as a keep-alive callback typed by the event name.
 */
package com.zennotia.candoosdkwx;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.media.YamMediaManager;

public class CandooWXModule extends WXModule {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, a permission request made through checkPermission would never
        // reach its listener, and the JavaScript callback would get no answer.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JSMethod
    public void checkPermission(final JSCallback jsCallback) {
        // When the Weex context is not an Activity, the callback is never invoked at all.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // 权限检查
            Activity act = (Activity) mWXSDKInstance.getContext();
            PermissionManager.getInstance().requestPermissions(act, new PermissionManager.OnPermissionListener() {
                @Override
                public void onCompleted(boolean success, String msg) {
                    CallbackUtil.onCallback(success ? 0 : -1, msg, jsCallback);
                }
            });
        }
    }

    @JSMethod
    public void open(JSONObject json, final JSCallback jsCallback) {
        YamMediaManager.getInstance().open(mWXSDKInstance.getContext(), new YamMediaManager.OnEventListener() {
            @Override
            public void onEvent(String eventType, Object data) {
                // Keep-alive lets one JavaScript callback receive every event of the screen, not
                // just the first.
                CallbackUtil.onKeepAliveCallback(eventType, data, jsCallback);
            }
        });
    }

    @JSMethod
    public void openRecordWithClip(JSONObject params, final JSCallback jsCallback) {
        YamMediaManager.getInstance().openRecordWithClip(mWXSDKInstance.getContext(), params, new YamMediaManager.OnEventListener() {
            @Override
            public void onEvent(String eventType, Object data) {
                CallbackUtil.onKeepAliveCallback(eventType, data, jsCallback);
            }
        });
    }

}
