/*
 * Represents one product in a list: id, name, double feedback and price, sale count and picture.
 * Unlike ProductDetailInfo's nested type of the same name, it carries no shop data.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 商品列表中的商品 */
public class ProductInfo implements Serializable {
    private int productId;
    private String name;
    private double feedback;
    private double price;
    private int sale;
    private String pic;

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public double getFeedback() {
        return feedback;
    }

    public double getPrice() {
        return price;
    }

    public int getSale() {
        return sale;
    }

    public String getPic() {
        return pic;
    }
}
