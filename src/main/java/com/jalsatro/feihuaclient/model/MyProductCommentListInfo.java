/*
 * Holds one page of the user's own product reviews. Each nested ProductCommentInfo pairs the
 * reviewed product's id, name, picture and price with the review text, time and grade, all
 * read-only.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 我的商品评价（分页） */
public class MyProductCommentListInfo implements Serializable {
    private boolean hasNextPage;
    private List<ProductCommentInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ProductCommentInfo> getList() {
        return list;
    }

    public static class ProductCommentInfo implements Serializable {
        private int proId;
        private String proName;
        private String proPic;
        private String commDesc;
        private String commTime;
        private double proPrice;
        /**
         * A float, while ShopCommentListInfo.ShopCommentInfo keeps its grade as a double, so code
         * that shows both kinds of review must convert one of them.
         */
        private float commGrade;

        public int getProId() {
            return proId;
        }

        public String getProName() {
            return proName;
        }

        public String getProPic() {
            return proPic;
        }

        public String getCommDesc() {
            return commDesc;
        }

        public String getCommTime() {
            return commTime;
        }

        public double getProPrice() {
            return proPrice;
        }

        public float getCommGrade() {
            return commGrade;
        }
    }
}
