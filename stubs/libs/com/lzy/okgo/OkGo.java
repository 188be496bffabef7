/* Stand-in for OkGo 3 (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls. */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 全局配置与请求入口。init 之前用 OkHttp 的默认客户端（默认代理选择，不缓存）。
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    /**
     * OkHttp's default client used here has 10-second timeouts, while the client OkGo builds for
     * itself uses 60 seconds.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    /**
     * Starts at zero, so nothing is retried until setRetryCount is called; OkGo itself starts at
     * three.
     */
    private int retryCount = 0;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** 缓存有效时长（毫秒），-1 表示永不过期 */
    public OkGo setCacheTime(long time) {
        cacheTime = time;
        return this;
    }

    /** 网络失败时的重试次数 */
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** 取消带这个 tag 的全部请求（排队中与执行中），被取消的请求不再回调 */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
