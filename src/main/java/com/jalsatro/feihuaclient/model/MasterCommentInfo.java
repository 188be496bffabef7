/*
 * One comment on a worker: who wrote it and when, its grade and text, and the worker's id, name,
 * picture and work types.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅评论 */
public class MasterCommentInfo implements Serializable {
    private String userName;
    private String userPic;
    private int userType;
    /**
     * The grade is a float, so fractional scores are kept as received.
     */
    private float commtGrade;
    private String commtDesc;
    /**
     * The time stays a string and is not parsed here.
     */
    private String commtTime;
    private int workerId;
    private String workerName;
    private String workerPic;
    /**
     * Work types use ProfessionInfo, which resolves to the model package because it is not
     * imported.
     */
    private List<ProfessionInfo> workTypeList;

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public int getUserType() {
        return userType;
    }

    public float getCommtGrade() {
        return commtGrade;
    }

    public String getCommtDesc() {
        return commtDesc;
    }

    public String getCommtTime() {
        return commtTime;
    }

    public int getWorkerId() {
        return workerId;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getWorkerPic() {
        return workerPic;
    }

    public List<ProfessionInfo> getWorkTypeList() {
        return workTypeList;
    }
}
