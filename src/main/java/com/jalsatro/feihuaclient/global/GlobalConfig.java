/*
 * A singleton created eagerly that keeps the application context once init has been called.
 */
package com.jalsatro.feihuaclient.global;

import android.content.Context;

/**
 * 全局配置，应用启动时由 InitIntentService 初始化
 */
public class GlobalConfig {

    private static final GlobalConfig instance = new GlobalConfig();

    private Context context;

    public static GlobalConfig getInstance() {
        return instance;
    }

    private GlobalConfig() {
    }

    public void init(Context context) {
        // Stores the application context rather than the one passed in, so an Activity passed here
        // is not retained.
        this.context = context.getApplicationContext();
    }
}
