// Stand-in for the Weex SDK's WXModule (the host's API, not served): the base of a module that the
// host makes, hands its page instance and forwards the page's permission results to.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
