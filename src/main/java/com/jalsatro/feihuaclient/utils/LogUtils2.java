package com.jalsatro.feihuaclient.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils2 {

    private static final String TAG = "FeiHua";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // msg may be null (e.g. an exception's message)
        Log.d(tag, String.valueOf(msg));
    }
}
