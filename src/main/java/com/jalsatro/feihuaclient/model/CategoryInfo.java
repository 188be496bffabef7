/*
 * A mutable id and name pair with setters, so instances can be filled in code as well as read.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 商品一级分类 */
public class CategoryInfo implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
