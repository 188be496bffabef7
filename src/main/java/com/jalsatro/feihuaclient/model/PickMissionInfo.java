/*
 * Describes one task in the worker's own task list: order id, createTime and orderTime strings,
 * the work type name, demand text, address, and grabCount, an int the client only reads.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 我的任务 */
public class PickMissionInfo implements Serializable {
    private int orderId;
    private String createTime;
    private String workTypeName;
    private String orderTime;
    private String demand;
    private String address;
    private int grabCount;

    public int getOrderId() {
        return orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getDemand() {
        return demand;
    }

    public String getAddress() {
        return address;
    }

    public int getGrabCount() {
        return grabCount;
    }
}
