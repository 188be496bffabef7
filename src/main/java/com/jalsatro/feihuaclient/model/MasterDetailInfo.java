/*
 * Worker detail payload: the worker's profile, a comment list and a list of case pictures, each
 * held in its own nested type. Within this file the nested MasterInfo hides the top-level
 * MasterInfo, so worker refers to the detail profile and its own set of fields.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 大师傅详情 */
public class MasterDetailInfo implements Serializable {
    private MasterInfo worker;
    /**
     * A wrapper object around the list rather than the list itself, and unlike
     * MasterCommentListInfo it has no next-page flag.
     */
    private CommentListInfo commentList;
    private List<MasterCaseInfo> caseList;

    public MasterInfo getWorker() {
        return worker;
    }

    public CommentListInfo getCommentList() {
        return commentList;
    }

    public List<MasterCaseInfo> getCaseList() {
        return caseList;
    }

    public static class MasterInfo implements Serializable {
        private String workerName;
        /**
         * guarantee is an int, while servicePrice and score are doubles; the top-level MasterInfo
         * keeps price and score as strings instead.
         */
        private int guarantee;
        private double servicePrice;
        private int serviceTimes;
        private double score;
        /**
         * A single string here, whereas the other worker models hold their work types as a list.
         */
        private String workerTypeStr;
        private String address;
        private String tel;
        private String workerPic;
        private String serviceInfo;

        public String getWorkerName() {
            return workerName;
        }

        public int getGuarantee() {
            return guarantee;
        }

        public double getServicePrice() {
            return servicePrice;
        }

        public int getServiceTimes() {
            return serviceTimes;
        }

        public double getScore() {
            return score;
        }

        public String getWorkerTypeStr() {
            return workerTypeStr;
        }

        public String getAddress() {
            return address;
        }

        public String getTel() {
            return tel;
        }

        public String getWorkerPic() {
            return workerPic;
        }

        public String getServiceInfo() {
            return serviceInfo;
        }
    }

    public static class CommentListInfo implements Serializable {
        private List<MasterCommentInfo> list;

        public List<MasterCommentInfo> getList() {
            return list;
        }
    }

    public static class MasterCaseInfo implements Serializable {
        /**
         * Each case is a single picture URL string.
         */
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
