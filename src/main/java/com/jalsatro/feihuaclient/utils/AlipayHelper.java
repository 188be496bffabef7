/*
 * Runs an Alipay payment on a background thread and reports the outcome to a caller callback
 * through a Handler. pay stores the activity, order string and callback in the shared singleton,
 * then starts a thread running PayRunnable. PayRunnable calls PayTask.payV2 and posts the result
 * map as message 1. The handler wraps that map in PayResult and maps its status onto one of the
 * callback's three methods. Because these fields are shared, a result reaches whichever callback
 * the most recent pay call stored.
 */
package com.jalsatro.feihuaclient.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 阿里支付工具类
 */
public class AlipayHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AlipayHelper instance;
    private Activity activity;
    private String orderInfo;
    private PayCallback callback;

    /**
     * The first null check avoids locking once the instance exists. The second check, made inside
     * the lock, stops two threads that both saw null from each building an instance.
     */
    public static AlipayHelper getInstance() {
        if (instance == null) {
            synchronized (AlipayHelper.class) {
                if (instance == null) {
                    instance = new AlipayHelper();
                }
            }
        }
        return instance;
    }

    /**
     *
     *
     * @param orderInfo 订单信息(后台返回)
     * @param callback 支付成功、失败、取消的回调
     */
    public void pay(Activity activity, String orderInfo, PayCallback callback) {
        // These fields are read later by PayRunnable on its own thread and by the handler, and
        // each pay call overwrites them.
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
        // payV2 blocks until the Alipay flow returns, so it runs on a new thread started for each
        // call.
        Runnable payRunnable = new PayRunnable();
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private AlipayHelper() {

    }


    // 必须异步调用
     class PayRunnable implements Runnable {
        @Override
        public void run() {
            // With a null order string nothing is posted, so no callback method is ever called.
            if(orderInfo != null) {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                //得到支付宝支付的数据结果，交给handler处理
                Message msg = new Message();
                // 1 is the only code handleMessage acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    }



    /**
     * Handler() binds to the looper of the thread that constructs this singleton, so the callbacks
     * run on that thread, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only 9000 reaches onSuccess and 6001 onCancel; 4000 and any other status
                    // (pending, network error, unknown) reach onFailure.
                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        callback.onSuccess();
                    } else if (TextUtils.equals(resultStatus, "4000")) {//支付失败
                        callback.onFailure();
                    } else if(TextUtils.equals(resultStatus, "6001")) {//支付取消
                        callback.onCancel();
                    } else {
                        callback.onFailure();
                    }
                    break;
                }
            }

        }
    };

    /**
     * One of these is called once for each payV2 result that reaches the handler.
     */
    public interface PayCallback {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

}
