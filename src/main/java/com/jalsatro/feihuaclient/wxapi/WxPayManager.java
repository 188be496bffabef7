/*
 * Keeps one process-wide WeChat API object and turns a payment order from the server into a PayReq
 * sent to WeChat. init must run before getInstance, which returns null until then, and a second
 * init replaces the earlier instance. pay itself calls only onFailure; nothing here calls
 * onSuccess or onCancel.
 */
package com.jalsatro.feihuaclient.wxapi;

import android.content.Context;

import com.jalsatro.feihuaclient.model.PayOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：把后台返回的支付参数交给微信
 */
public class WxPayManager {

    private static WxPayManager instance;

    private final IWXAPI api;

    private WxPayManager(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
    }

    public static void init(Context context, String appId) {
        instance = new WxPayManager(context, appId);
    }

    public static WxPayManager getInstance() {
        return instance;
    }

    /**
     * 调起微信支付。orderStr 是微信 APP 支付参数的 JSON：appid、partnerid、prepayid、noncestr、timestamp、package、sign。
     * 失败时 state：1 未安装微信，2 支付参数无效，3 调起微信失败
     */
    public void pay(PayOrderInfo payOrder, WxPayCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onFailure(1);
            return;
        }
        PayReq req = new PayReq();
        try {
            // Malformed JSON or any of the seven keys missing throws JSONException, which gives
            // state 2 with nothing sent to WeChat.
            JSONObject json = new JSONObject(payOrder.getOrderStr());
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            callback.onFailure(2);
            return;
        }
        // When sendReq returns true, pay returns without calling the callback at all.
        if (!api.sendReq(req)) {
            callback.onFailure(3);
        }
    }

    public interface WxPayCallback {
        void onSuccess();

        void onCancel();

        void onFailure(int state);
    }
}
