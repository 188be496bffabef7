/*
 * Read-only node holding an id, a name and a picture URL string.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 三级分类 */
public class ChildTreeInfo implements Serializable {
    private int id;
    private String name;
    private String picUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
