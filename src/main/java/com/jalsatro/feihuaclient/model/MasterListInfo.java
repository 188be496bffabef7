/*
 * One page of top-level MasterInfo entries plus a flag for whether more pages follow.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅列表（分页） */
public class MasterListInfo implements Serializable {
    private boolean hasNextPage;
    private List<MasterInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<MasterInfo> getList() {
        return list;
    }
}
