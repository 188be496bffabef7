/*
 * Wraps one page of worker orders with its page number and a flag saying whether another page
 * follows.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅订单列表（分页） */
public class MasterOrderListInfo implements Serializable {
    private int pageNum;
    private boolean hasNextPage;
    /**
     * Null, not empty, when never filled.
     */
    private List<MasterOrderInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<MasterOrderInfo> getList() {
        return list;
    }
}
