/*
 * Pairs a work type id with its display name, both read-only.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/** 工种 */
public class ProfessionInfo implements Serializable {
    private int workTypeId;
    private String workTypeName;

    public int getWorkTypeId() {
        return workTypeId;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }
}
