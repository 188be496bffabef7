/*
 * Cart entry with a description, price, image, color and size that can only be read, plus a count
 * and a selection flag. The count and the flag are the only fields with setters.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 购物车商品（本地） */
public class GoodsInfo implements Serializable {
    private String desc;
    private double price;
    private int count;
    /**
     * Held as an int, unlike the string picture fields of the other models.
     */
    private int goodsImg;
    private String color;
    private String size;
    /**
     * The selection flag defaults to false until setChoosed changes it.
     */
    private boolean choosed;

    public String getDesc() {
        return desc;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGoodsImg() {
        return goodsImg;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
