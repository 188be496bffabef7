/*
 * Runs an Alipay payment off the main thread and reports its outcome on it. execute starts a new
 * thread that calls the SDK's blocking payV2 with the order string and reads the resultStatus
 * entry of the answer. It then posts that status to the main looper, where deliver maps it onto
 * one of the four AlipayCallback methods, so the callback runs on the main thread rather than the
 * worker.
 */
package com.jalsatro.feihuaclient.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起 PayTask，结果在主线程交给 AlipayCallback
 */
public class AlipayTask {

    private final Activity activity;
    private final String orderInfo;
    private final AlipayCallback callback;

    public AlipayTask(Activity activity, String orderInfo, AlipayCallback callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    public void execute() {
        // The handler is bound to the main looper rather than the caller's, so execute may be
        // called from any thread and still deliver on the main one.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // payV2 blocks until the pay page returns
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // A missing resultStatus gives null, which equals none of the codes in deliver and so
            // ends as onFailure(0).
            final String resultStatus = result.get("resultStatus");
            mainHandler.post(() -> deliver(resultStatus));
        }).start();
    }

    /**
     * 9000 成功；8000、6004 处理中（结果未知）；6001 用户取消；
     * 其它为失败：4000 -> 1，6002（网络错误）-> 2，5000（重复请求）-> 3，其余 -> 0
     */
    private void deliver(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            callback.onSuccess();
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            callback.onProcessing();
        } else if ("6001".equals(resultStatus)) {
            callback.onCancel();
        } else if ("4000".equals(resultStatus)) {
            callback.onFailure(1);
        } else if ("6002".equals(resultStatus)) {
            callback.onFailure(2);
        } else if ("5000".equals(resultStatus)) {
            callback.onFailure(3);
        } else {
            callback.onFailure(0);
        }
    }

    public interface AlipayCallback {
        void onSuccess();

        void onProcessing();

        void onCancel();

        void onFailure(int state);
    }
}
