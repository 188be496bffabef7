/*
 * Wraps one page of ProductInfo entries and a flag telling whether another page can be requested.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商品列表（分页） */
public class ProductListInfo implements Serializable {
    private boolean hasNextPage;
    private List<ProductInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ProductInfo> getList() {
        return list;
    }
}
