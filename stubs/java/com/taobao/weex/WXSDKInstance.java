// Stand-in for the Weex SDK's WXSDKInstance (the host's API, not served): one page of the host,
// holding the context that it runs in.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
