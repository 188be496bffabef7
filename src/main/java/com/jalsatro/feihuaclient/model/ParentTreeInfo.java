/*
 * Holds a category name with its child categories in son, a list that stays null until filled.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 二级分类及其子分类 */
public class ParentTreeInfo implements Serializable {
    private String name;
    private List<ChildTreeInfo> son;

    public String getName() {
        return name;
    }

    public List<ChildTreeInfo> getSon() {
        return son;
    }
}
