/*
 * Runs once per process start. attachBaseContext installs MultiDex before other app code runs.
 * onCreate then publishes this instance through static fields, shares it with UserSession, creates
 * a main-thread Handler, starts InitIntentService and initializes the EaseUI chat SDK.
 */
package com.jalsatro.feihuaclient.global;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.jalsatro.feihuaclient.service.InitIntentService;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;

public class FeiHuaClientAplicaton extends Application {

    private static Context appContext;
    public static Handler mainHandler;
    public static Application application;

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        application = this;
        // appContext is set first. If this write is what initializes UserSession, that class's own
        // field initializer already gets a non-null context from getAppContext().
        UserSession.appContext = this;
        // onCreate runs on the main thread, so the no-argument Handler posts to the main looper.
        mainHandler = new Handler();

        InitIntentService.startInit();

        // 初始化环信SDK
        EMOptions options = new EMOptions();
        // 添加好友时需要验证
        options.setAcceptInvitationAlways(false);
        EaseUI.getInstance().init(getApplication(), options);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
