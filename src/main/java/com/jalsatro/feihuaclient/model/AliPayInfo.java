/*
 * Read-only pair of the payment order string and the order number, both kept as strings.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 支付宝支付信息 */
public class AliPayInfo implements Serializable {
    private String orderStr;
    private String orderNo;

    public String getOrderStr() {
        return orderStr;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
