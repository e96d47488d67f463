/*
 * Wraps android.util.Log under a single tag. init makes the tag "OCR " plus the package name;
 * otherwise it stays "OCR". error logs a null message as "null".
 */
package com.valmeza.ocr.lib.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志，统一使用一个 tag
 */
public class MyLog {
    private static String tag = "OCR";

    public static void init(Context context) {
        tag = "OCR " + context.getPackageName();
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
