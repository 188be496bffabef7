/*
 * Carries one grabbable order: contact name and tel, address, demand text, a single demandPic
 * string, two time strings and the raw int status and source codes, which callers must read
 * themselves. Every field is private and only read through getters; none is written here.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 任务（抢单订单） */
public class MissionInfo implements Serializable {
    private int status;
    private int source;
    private String orderNo;
    private String orderTime;
    private String createTime;
    private String linkman;
    private String tel;
    private String address;
    private String demand;
    private String demandPic;

    public int getStatus() {
        return status;
    }

    public int getSource() {
        return source;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getDemand() {
        return demand;
    }

    public String getDemandPic() {
        return demandPic;
    }
}
