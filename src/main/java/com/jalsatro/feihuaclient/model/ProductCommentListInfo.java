/*
 * Holds one page of reviews of a product. Each nested CommentInfo carries the review text,
 * reviewer name and picture, time and a float grade; ProductDetailInfo embeds this type as its
 * commList.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商品评论列表（分页） */
public class ProductCommentListInfo implements Serializable {
    private boolean hasNextPage;
    private List<CommentInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<CommentInfo> getList() {
        return list;
    }

    public static class CommentInfo implements Serializable {
        private String orderDesc;
        private String userName;
        private String createTime;
        private String userPic;
        private float grade;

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

        public float getGrade() {
            return grade;
        }
    }
}
