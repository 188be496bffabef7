/*
 * Holds the full detail of one product order as read-only values. It covers the product and its
 * field and color, quantity, unit price, freight and total, order number, status and times, the
 * contact, tel and address, shop name and sign, and deliveryName with deliveryNo.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 商品订单详情 */
public class ProductOrderDetailInfo implements Serializable {
    private int productId;
    private int orderStatus;
    private int num;
    private double itemPrice;
    private double proFreight;
    /**
     * A stored value that no method here derives from itemPrice, num and proFreight, so a display
     * should read it rather than recompute it.
     */
    private double orderPrice;
    private String createTime;
    private String deliveryTime;
    private String proName;
    private String proPic;
    private String field;
    private String color;
    private String orderNo;
    /**
     * Spelled linkMan here but linkman in MissionInfo, so any mapping by field name has to match
     * each spelling separately.
     */
    private String linkMan;
    private String tel;
    private String address;
    private String shopName;
    private String shopSign;
    private String deliveryName;
    private String deliveryNo;

    public int getProductId() {
        return productId;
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

    public double getProFreight() {
        return proFreight;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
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

    public String getOrderNo() {
        return orderNo;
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

    public String getShopName() {
        return shopName;
    }

    public String getShopSign() {
        return shopSign;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public String getDeliveryNo() {
        return deliveryNo;
    }
}
