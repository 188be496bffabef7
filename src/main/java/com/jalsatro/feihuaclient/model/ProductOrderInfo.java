/*
 * Summarizes one product order for a list row: order id and status, quantity, unit and total
 * prices, product name, picture, field and color, and shop name and sign. It is a slimmer form of
 * ProductOrderDetailInfo and is keyed by orderId, where the detail type has orderNo and productId
 * instead.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 商品订单 */
public class ProductOrderInfo implements Serializable {
    private int orderId;
    private int orderStatus;
    private int num;
    private double itemPrice;
    private double orderPrice;
    private String proName;
    private String proPic;
    private String field;
    private String color;
    private String shopName;
    private String shopSign;

    public int getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getNum() {
        return num;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public String getProName() {
        return proName;
    }

    public String getProPic() {
        return proPic;
    }

    public String getField() {
        return field;
    }

    public String getColor() {
        return color;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopSign() {
        return shopSign;
    }
}
