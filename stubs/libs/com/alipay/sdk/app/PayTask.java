/* Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing can't be had here; every payment answers
   unpaid, resultStatus "6001" (user cancelled), unless a test itself calls setResultStatus("9000"). Only the members
   this app calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Not in the SDK: lets a test choose the answer of later payments, e.g. "9000" paid, "4000" failed. */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    /** Answers at once, with resultStatus, result and memo as the SDK gives them. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = sResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        switch (status) {
            case "9000":
                result.put("memo", "");
                result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
                break;
            case "6001":
                result.put("memo", "用户中途取消");
                result.put("result", "");
                break;
            default:
                result.put("memo", "订单支付失败");
                result.put("result", "");
                break;
        }
        return result;
    }
}
