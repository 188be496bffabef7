/*
 * Model carrying one int index with a plain getter and setter, built on the empty shared base
 * model.
 */
package com.jalsatro.feihuaclient.bean;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * Description:首页实体类
 */

public class IndexBean extends BaseModel {

    /**
     * 编号
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
