/*
 * Runs one-time app setup on the IntentService worker thread when started through startInit with
 * the "INIT" action; any other or empty action does nothing. It configures the shared OkGo HTTP
 * client with timeouts, persistent cookies and cache rules. It then initialises GlobalConfig, sets
 * SmartRefreshLayout's default header and footer creators, and initialises the Blankj utility
 * library and JPush. These calls set global singletons or static defaults, so they affect every
 * later request and refresh layout in the process.
 */
package com.jalsatro.feihuaclient.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.GlobalConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

/**
 * 应用程序初始化
 */
public class InitIntentService extends IntentService {
    /**
     * Must equal the action that startInit puts on its intent; onHandleIntent compares against it.
     */
    private final String actionName = "INIT";

    public InitIntentService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (TextUtils.equals(actionName, action)) {
                //初始化OKgo
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
                loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                loggingInterceptor.setColorLevel(Level.INFO);
                // Read, write and connect each time out after 60000 ms, that is 60 seconds.
                builder.readTimeout(60000, TimeUnit.MILLISECONDS);
                builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
                builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
                // SPCookieStore keeps cookies in SharedPreferences, so they outlive a process
                // restart.
                builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));
                // REQUEST_FAILED_READ_CACHE hits the network first and reads the cache only when
                // the request fails. Cache time -1 keeps entries without expiry, and retry count 0
                // sends each request once.
                OkGo.getInstance().init(FeiHuaClientAplicaton.getApplication())
                        .setOkHttpClient(builder.build())
                        .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                        .setCacheTime(-1)
                        .setRetryCount(0);

                GlobalConfig.getInstance().init(FeiHuaClientAplicaton.getAppContext());
                //设置全局的Header构建器(下拉刷新)
                SmartRefreshLayout.setDefaultRefreshHeaderCreater((context, layout) -> new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate));
                // Static defaults, used by SmartRefreshLayout instances created after this point;
                // Translate moves the content along as the header or footer slides in.
                SmartRefreshLayout.setDefaultRefreshFooterCreater((context, layout) -> new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate));

                Utils.init(FeiHuaClientAplicaton.getApplication());
                JPushInterface.setDebugMode(false);
                // Debug mode is set before init so JPush starts with its debug logging already
                // off.
                JPushInterface.init(FeiHuaClientAplicaton.getAppContext());
            }
        }
    }

    /**
     * 开始初始化
     */
    public static void startInit() {
        // Uses the application context so callers need no Activity; the work itself runs later,
        // off the main thread, in onHandleIntent.
        Intent intent = new Intent(FeiHuaClientAplicaton.getAppContext(), InitIntentService.class);
        intent.setAction("INIT");
        FeiHuaClientAplicaton.getAppContext().startService(intent);
    }
}
