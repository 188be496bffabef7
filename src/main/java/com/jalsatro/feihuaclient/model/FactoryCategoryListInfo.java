/*
 * Holds a serializable list of CategoryInfo entries in topList, read and written only through its
 * plain getter and setter.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

public class FactoryCategoryListInfo implements Serializable {
    private List<CategoryInfo> topList;

    public List<CategoryInfo> getTopList() {
        return topList;
    }

    public void setTopList(List<CategoryInfo> topList) {
        this.topList = topList;
    }
}
