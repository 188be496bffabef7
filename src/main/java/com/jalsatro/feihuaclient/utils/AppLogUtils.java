package com.jalsatro.feihuaclient.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class AppLogUtils {

    private static final String TAG = "FeiHuaApp";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
