/* Stand-in for OkGo 3 (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 请求的公共部分：url、tag、参数、缓存模式，以及异步执行与主线程回调。
 * R 是具体请求类型，用于链式调用。
 */
public abstract class Request<T, R extends Request> {

    /** 内存缓存：缓存键 -> {响应体, 存入时间} */
    private static final Map<String, Object[]> CACHE = new HashMap<>();

    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode;
    /** 普通参数，同名参数后者替换前者，值为 null 的不发送 */
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    /** 由子类生成 OkHttp 请求（方法与请求体） */
    protected abstract okhttp3.Request generateRequest();

    /** 异步执行，回调都投递到主线程 */
    public void execute(final Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        final CacheMode mode = cacheMode != null ? cacheMode : okGo.getCacheMode();
        final String cacheKey = url + params;
        final long cacheTime = okGo.getCacheTime();
        runOnMain(() -> callback.onStart(this));
        Call call = okGo.getOkHttpClient().newCall(generateRequest());
        enqueue(call, callback, mode, cacheKey, cacheTime, okGo.getRetryCount());
    }

    private void enqueue(Call call, final Callback<T> callback, final CacheMode mode,
                         final String cacheKey, final long cacheTime, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                // Retries on every IOException, such as a refused connection, while OkGo retries
                // only on socket timeouts.
                if (retriesLeft > 0) {
                    enqueue(call.clone(), callback, mode, cacheKey, cacheTime, retriesLeft - 1);
                    return;
                }
                deliverError(callback, mode, cacheKey, cacheTime, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    // Any non-2xx code is an error here; OkGo treats only 404 and codes of 500 and
                    // up as errors, and passes others, such as 401, to convertResponse and
                    // onSuccess.
                    if (!rawResponse.isSuccessful()) {
                        throw new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                    }
                    T body = callback.convertResponse(rawResponse);
                    if (mode != CacheMode.NO_CACHE) {
                        synchronized (CACHE) {
                            // This cache lives only in process memory and is gone after the app
                            // restarts; OkGo keeps its cache in a database that survives restarts.
                            CACHE.put(cacheKey, new Object[]{body, System.currentTimeMillis()});
                        }
                    }
                    if (call.isCanceled()) {
                        return;
                    }
                    final Response<T> response = Response.success(body, rawResponse);
                    runOnMain(() -> {
                        callback.onSuccess(response);
                        callback.onFinish();
                    });
                } catch (Throwable e) {
                    if (!call.isCanceled()) {
                        deliverError(callback, mode, cacheKey, cacheTime, rawResponse, e);
                    }
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    /** 失败时：REQUEST_FAILED_READ_CACHE 且有未过期缓存则回调 onCacheSuccess，否则 onError */
    @SuppressWarnings("unchecked")
    private void deliverError(final Callback<T> callback, CacheMode mode, String cacheKey, long cacheTime,
                              okhttp3.Response rawResponse, Throwable e) {
        Object[] cached = null;
        if (mode == CacheMode.REQUEST_FAILED_READ_CACHE) {
            synchronized (CACHE) {
                cached = CACHE.get(cacheKey);
            }
            if (cached != null && cacheTime >= 0
                    && System.currentTimeMillis() - (Long) cached[1] > cacheTime) {
                cached = null;
            }
        }
        if (cached != null) {
            final Response<T> response = Response.success((T) cached[0], null);
            runOnMain(() -> {
                callback.onCacheSuccess(response);
                callback.onFinish();
            });
        } else {
            final Response<T> response = Response.error(rawResponse, e);
            runOnMain(() -> {
                callback.onError(response);
                callback.onFinish();
            });
        }
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
