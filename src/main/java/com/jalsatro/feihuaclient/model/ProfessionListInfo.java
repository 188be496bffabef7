/*
 * Carries a serializable list of ProfessionInfo items in one field, returned and stored as given,
 * without copying or checks.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

public class ProfessionListInfo implements Serializable {
    private List<ProfessionInfo> list;

    public List<ProfessionInfo> getList() {
        return list;
    }

    public void setList(List<ProfessionInfo> list) {
        this.list = list;
    }
}
