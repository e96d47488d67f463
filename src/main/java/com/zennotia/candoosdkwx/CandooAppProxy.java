/*
 * Application hook for the DCloud runtime; its onCreate does nothing.
 */
package com.zennotia.candoosdkwx;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class CandooAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
    }

}
