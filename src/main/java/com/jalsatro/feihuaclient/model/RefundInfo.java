/*
 * Holds a refund's header (order number, price string, name, worker picture) and its progress
 * steps as a list of RefoundItemInfo, which is null if never filled.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 退款详情 */
public class RefundInfo implements Serializable {
    private String orderNo;
    private String price;
    private String name;
    private String workerPic;
    private List<RefoundItemInfo> list;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getWorkerPic() {
        return workerPic;
    }

    public List<RefoundItemInfo> getList() {
        return list;
    }
}
