/*
 * A worker entry in a paged list, holding display fields and a nested list of work type names.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅列表中的大师傅 */
public class MasterInfo implements Serializable {
    private int id;
    private String name;
    private String workerName;
    private int cou;
    private int serviceTimes;
    /**
     * price, score and distance are strings, so they are shown as received and need parsing before
     * any arithmetic.
     */
    private String price;
    private int guarantee;
    private String score;
    private String distance;
    private String workerPic;
    /**
     * Uses its own nested type with a workTypeName field, unlike HomeInfo's work type, whose field
     * is name.
     */
    private List<WorkerTypeListInfo> workerTypeList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWorkerName() {
        return workerName;
    }

    public int getCou() {
        return cou;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public String getPrice() {
        return price;
    }

    public int getGuarantee() {
        return guarantee;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }

    public String getWorkerPic() {
        return workerPic;
    }

    public List<WorkerTypeListInfo> getWorkerTypeList() {
        return workerTypeList;
    }

    /**
     * A static nested class, so it serializes without an outer MasterInfo instance.
     */
    public static class WorkerTypeListInfo implements Serializable {
        private String workTypeName;

        public String getWorkTypeName() {
            return workTypeName;
        }
    }
}
