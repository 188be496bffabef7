/*
 * Base OkGo string callback. Subclasses handle successful responses in onResult, errors show a
 * toast, and every request that finishes hides the shared loading indicator.
 */
package com.jalsatro.feihuaclient.callback;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 所有网络请求共用的回调：成功时交给 onResult，出错时提示网络错误，结束时关闭加载框
 */
public abstract class ResponseCallback extends StringCallback {

    @Override
    public void onSuccess(Response<String> response) {
        onResult(response);
    }

    /** 请求成功，处理返回的数据 */
    public abstract void onResult(Response<String> response);

    @Override
    public void onError(Response<String> response) {
        // Keeps the library's own error handling before adding the toast.
        super.onError(response);
        ToastUtils.showLong("请检查您的网络");
    }

    @Override
    public void onFinish() {
        // Runs after success and after error alike, so the loading indicator is hidden in both
        // cases.
        CommonUtils.hideLoading();
    }
}
