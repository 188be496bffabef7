/*
 * Carries the single order string a payment step reads.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 大师傅订单支付信息 */
public class PayOrderInfo implements Serializable {
    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }
}
