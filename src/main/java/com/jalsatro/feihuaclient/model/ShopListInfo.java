/*
 * Holds one page of shops. Each nested ShopInfo carries id, name, address, score, logo and sign
 * pictures, shopImName, tel, an int shopType, a distance string and an int activity value. Unlike
 * the other model types, ShopInfo has setters for its first nine fields, so client code can build
 * or change a shop entry, while distance and activity stay read-only.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商店列表（分页） */
public class ShopListInfo implements Serializable {
    private boolean hasNextPage;
    private List<ShopInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ShopInfo> getList() {
        return list;
    }

    public static class ShopInfo implements Serializable {
        private int id;
        private String shopName;
        private String address;
        /**
         * A double, the same as ProductDetailInfo.ProductInfo's score.
         */
        private double score;
        private String logoPic;
        private String signPic;
        private String shopImName;
        private String tel;
        private int shopType;
        /**
         * A string, so sorting shops by distance needs parsing rather than numeric comparison.
         */
        private String distance;
        /**
         * An int read as given; this class attaches no meaning to any value.
         */
        private int activity;

        public int getId() {
            return id;
        }

        /**
         * Setters store values as given, with no checks.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getLogoPic() {
            return logoPic;
        }

        public void setLogoPic(String logoPic) {
            this.logoPic = logoPic;
        }

        public String getSignPic() {
            return signPic;
        }

        public void setSignPic(String signPic) {
            this.signPic = signPic;
        }

        public String getShopImName() {
            return shopImName;
        }

        public void setShopImName(String shopImName) {
            this.shopImName = shopImName;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public int getShopType() {
            return shopType;
        }

        public void setShopType(int shopType) {
            this.shopType = shopType;
        }

        public String getDistance() {
            return distance;
        }

        public int getActivity() {
            return activity;
        }
    }
}
