/*
 * Read-only address record with no setters or constructor, so its fields are filled only through
 * deserialization or reflection.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 收货地址 */
public class AddressInfo implements Serializable {
    private int id;
    private String addName;
    private String addMobile;
    private String addArea;
    private String addAddress;
    /**
     * Held as an int flag rather than a boolean, and getIsDefualt returns it as stored.
     */
    private int isDefualt;

    public int getId() {
        return id;
    }

    public String getAddName() {
        return addName;
    }

    public String getAddMobile() {
        return addMobile;
    }

    public String getAddArea() {
        return addArea;
    }

    public String getAddAddress() {
        return addAddress;
    }

    public int getIsDefualt() {
        return isDefualt;
    }
}
