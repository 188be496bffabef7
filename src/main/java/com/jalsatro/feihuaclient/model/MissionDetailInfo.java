/*
 * Bundles the details of one mission: a grab count, work type name, grab price, shop name and
 * phone, and the nested MissionInfo order. Each field is set and read through plain accessors with
 * no checks.
 */
package com.jalsatro.feihuaclient.model;

public class MissionDetailInfo {
    private int grabCount;
    private String workTypeName;
    /**
     * The price is kept as a String, so any arithmetic on it needs parsing by the caller.
     */
    private String grabPrice;
    private String shopName;
    private String shopTel;
    private MissionInfo order;

    public int getGrabCount() {
        return grabCount;
    }

    public void setGrabCount(int grabCount) {
        this.grabCount = grabCount;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getGrabPrice() {
        return grabPrice;
    }

    public void setGrabPrice(String grabPrice) {
        this.grabPrice = grabPrice;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopTel() {
        return shopTel;
    }

    public void setShopTel(String shopTel) {
        this.shopTel = shopTel;
    }

    public MissionInfo getOrder() {
        return order;
    }

    public void setOrder(MissionInfo order) {
        this.order = order;
    }
}
