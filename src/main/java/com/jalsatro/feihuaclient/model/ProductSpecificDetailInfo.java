/*
 * Gives the values for one chosen specification, its itemId, price, stock count and picture, all
 * read-only.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 商品规格详情 */
public class ProductSpecificDetailInfo implements Serializable {
    private int itemId;
    private double price;
    private int stock;
    private String pic;

    public int getItemId() {
        return itemId;
    }

    public double getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public String getPic() {
        return pic;
    }
}
