/*
 * Holds one page of shop reviews. Each nested ShopCommentInfo has the same fields as
 * ProductCommentListInfo.CommentInfo except that its grade is a double, so code that handles both
 * kinds must convert between float and double grades.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商店评论列表（分页） */
public class ShopCommentListInfo implements Serializable {
    private boolean hasNextPage;
    private List<ShopCommentInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ShopCommentInfo> getList() {
        return list;
    }

    public static class ShopCommentInfo implements Serializable {
        private String orderDesc;
        private String userName;
        private String createTime;
        private String userPic;
        private double grade;

        public String getOrderDesc() {
            return orderDesc;
        }

        public String getUserName() {
            return userName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUserPic() {
            return userPic;
        }

        public double getGrade() {
            return grade;
        }
    }
}
