/*
 * Holds one worker order as read-only values, with int ids and flags and string price and time.
 * Nothing here assigns a field, so each keeps its Java default (0 or null) until Java
 * deserialization or another reflective filler sets it.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 大师傅订单 */
public class MasterOrderInfo implements Serializable {
    private int orderId;
    private int status;
    private int isRefund;
    private int isComment;
    private String workerName;
    private String price;
    private String orderTime;
    private String workerPic;

    public int getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public int getIsComment() {
        return isComment;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getWorkerPic() {
        return workerPic;
    }
}
