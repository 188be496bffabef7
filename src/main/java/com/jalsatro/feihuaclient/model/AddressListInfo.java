/*
 * Wraps the address list; the getter returns the stored list itself, which is null if it was never
 * set.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 地址列表 */
public class AddressListInfo implements Serializable {
    private List<AddressInfo> addressList;

    public List<AddressInfo> getAddressList() {
        return addressList;
    }
}
