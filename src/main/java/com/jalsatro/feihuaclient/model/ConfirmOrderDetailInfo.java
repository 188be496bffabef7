/*
 * Groups the address list, the product list, and the price and freight totals for one order
 * confirmation.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 确认订单 */
public class ConfirmOrderDetailInfo implements Serializable {
    private List<AddressInfo> addressList;
    private List<OrderProductInfo> productList;
    /**
     * Totals are stored as received; nothing in this class adds up the product prices.
     */
    private double totalPrice;
    private double totalFreight;

    public List<AddressInfo> getAddressList() {
        return addressList;
    }

    public List<OrderProductInfo> getProductList() {
        return productList;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getTotalFreight() {
        return totalFreight;
    }
}
