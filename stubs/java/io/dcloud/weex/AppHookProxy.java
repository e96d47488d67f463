// Stand-in for DCloud's AppHookProxy (the host's API, not served): the hook that the host calls at
// app start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
