/*
 * Tracks a cart shop locally by a string id with two flags, choosed for selection and isEdtor for
 * edit mode, like OrderProductInfo's choosen and editor; id has no setter.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 购物车店铺（本地） */
public class StoreInfo implements Serializable {
    private String id;
    private boolean choosed;
    private boolean isEdtor;

    public String getId() {
        return id;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public boolean isEdtor() {
        return isEdtor;
    }

    public void setIsEdtor(boolean isEdtor) {
        this.isEdtor = isEdtor;
    }
}
