/* Stand-in for OkGo 3 (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 请求回调，全部在主线程调用：onStart，然后 onSuccess / onCacheSuccess / onError 之一，最后 onFinish。
 */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** 在工作线程把 OkHttp 的响应转换成 T */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
