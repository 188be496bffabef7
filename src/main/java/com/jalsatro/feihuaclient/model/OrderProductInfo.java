/*
 * Represents one product line in the cart or order confirmation. The catalog values (names,
 * pictures, specification, prices, stock, freight) are only read, while num, choosen and editor
 * are the only fields with setters, letting the client change quantity and track selection and
 * edit mode locally.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 购物车、确认订单中的商品 */
public class OrderProductInfo implements Serializable {
    private int itemId;
    private int productId;
    private String proName;
    private String proPic;
    private String shopName;
    private String shopSign;
    private String field;
    private String color;
    private double itemPrice;
    private int num;
    private int stock;
    private double proFreight;
    /**
     * A stored value only: setNum does not recompute it from itemPrice, num and proFreight, so it
     * keeps whatever it held before the quantity changed.
     */
    private double orderPrice;
    private boolean choosen;
    private boolean editor;

    public int getItemId() {
        return itemId;
    }

    public int getProductId() {
        return productId;
    }

    public String getProName() {
        return proName;
    }

    public String getProPic() {
        return proPic;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopSign() {
        return shopSign;
    }

    public String getField() {
        return field;
    }

    public String getColor() {
        return color;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public int getNum() {
        return num;
    }

    /**
     * Stores the value as given with no range check, so any limit against getStock or a minimum of
     * one is applied by the caller.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public int getStock() {
        return stock;
    }

    public double getProFreight() {
        return proFreight;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public boolean isEditor() {
        return editor;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }
}
