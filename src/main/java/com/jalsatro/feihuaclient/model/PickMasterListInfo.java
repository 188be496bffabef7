/*
 * Holds one page of workers who grabbed an order; each nested PickMasterInfo pairs a MasterInfo
 * worker with a price kept as a string, both read-only.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 抢单大师傅列表（分页） */
public class PickMasterListInfo implements Serializable {
    private boolean hasNextPage;
    private List<PickMasterInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<PickMasterInfo> getList() {
        return list;
    }

    public static class PickMasterInfo implements Serializable {
        private MasterInfo worker;
        private String price;

        public MasterInfo getWorker() {
            return worker;
        }

        public String getPrice() {
            return price;
        }
    }
}
