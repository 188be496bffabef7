/*
 * Wraps a serializable list of ParentTreeInfo entries in treeList, handed in and out unchanged by
 * its getter and setter.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

public class FactoryTreeListInfo implements Serializable {
    private List<ParentTreeInfo> treeList;

    public List<ParentTreeInfo> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<ParentTreeInfo> treeList) {
        this.treeList = treeList;
    }
}
