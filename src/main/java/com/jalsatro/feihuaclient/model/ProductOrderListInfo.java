/*
 * Wraps one page of ProductOrderInfo rows and a flag for whether more pages exist; it keeps no
 * page number.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商品订单列表（分页） */
public class ProductOrderListInfo implements Serializable {
    private boolean hasNextPage;
    private List<ProductOrderInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ProductOrderInfo> getList() {
        return list;
    }
}
