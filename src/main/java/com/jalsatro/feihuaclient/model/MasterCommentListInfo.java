/*
 * One page of worker comments plus a flag for whether another page follows.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅评论列表（分页） */
public class MasterCommentListInfo implements Serializable {
    private boolean hasNextPage;
    private List<MasterCommentInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<MasterCommentInfo> getList() {
        return list;
    }
}
