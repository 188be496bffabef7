/*
 * Holds the shopping cart as a serializable list of OrderProductInfo entries in cartsList, passed
 * through unchanged by its getter and setter.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartListInfo implements Serializable {
    private List<OrderProductInfo> cartsList;

    public List<OrderProductInfo> getCartsList() {
        return cartsList;
    }

    public void setCartsList(List<OrderProductInfo> cartsList) {
        this.cartsList = cartsList;
    }
}
