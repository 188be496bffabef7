/*
 * A read-only order record: status codes, times, a contact block, and the assigned worker's name,
 * phone, picture and id.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 大师傅订单详情 */
public class MasterOrderDetailInfo implements Serializable {
    /**
     * status and isComment are raw ints; this class does not define what their values mean.
     */
    private int status;
    private int isComment;
    /**
     * The price and all the times are strings and are left unparsed.
     */
    private String price;
    private String createTime;
    private String finishTime;
    private String orderNo;
    private String orderTime;
    /**
     * linkMan, tel and address form one contact block, kept separate from the worker fields that
     * follow.
     */
    private String linkMan;
    private String tel;
    private String address;
    private String workerName;
    private String workerTel;
    private String workerPic;
    /**
     * An int, the same type as MasterInfo.getId, so the two can be compared directly.
     */
    private int workerId;

    public int getStatus() {
        return status;
    }

    public int getIsComment() {
        return isComment;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getWorkerTel() {
        return workerTel;
    }

    public String getWorkerPic() {
        return workerPic;
    }

    public int getWorkerId() {
        return workerId;
    }
}
