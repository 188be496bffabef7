/*
 * Wraps one page of the worker's tasks with the page number and whether a following page exists.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 我的任务列表（分页） */
public class PickMissionListInfo implements Serializable {
    private int pageNum;
    private boolean hasNextPage;
    private List<PickMissionInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<PickMissionInfo> getList() {
        return list;
    }
}
