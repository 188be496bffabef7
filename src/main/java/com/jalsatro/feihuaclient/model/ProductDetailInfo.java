/*
 * Gathers in one object what a product detail view reads: the collection flag, the shopImName
 * string, a nested ProductInfo with shop data, prices and two picture lists, an embedded
 * ProductCommentListInfo page, and the field and color options. The nested ProductInfo is a
 * different type from the package-level ProductInfo of the same simple name, so code outside must
 * name it ProductDetailInfo.ProductInfo. Every list and object field is null until filled.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 商品详情 */
public class ProductDetailInfo implements Serializable {
    private boolean collection;
    private String shopImName;
    /**
     * Resolves to the nested ProductInfo below, not the package-level one, because a member class
     * shadows a same-named type in the package.
     */
    private ProductInfo product;
    private ProductCommentListInfo commList;
    /**
     * Each option object holds only a name string, so a chosen field or color is identified by its
     * name.
     */
    private List<FieldListInfo> fieldList;
    private List<ColorListInfo> colorList;

    public boolean isCollection() {
        return collection;
    }

    public String getShopImName() {
        return shopImName;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public ProductCommentListInfo getCommList() {
        return commList;
    }

    public List<FieldListInfo> getFieldList() {
        return fieldList;
    }

    public List<ColorListInfo> getColorList() {
        return colorList;
    }

    /**
     * Mixes shop values (id, name, tel, logo, sign, address, type, score) with product values such
     * as name, prices, tagStr, sale and stock; each picture list element wraps one picPath.
     */
    public static class ProductInfo implements Serializable {
        private List<MainPicListInfo> mainPicList;
        private List<DetailPicListInfo> detailPicList;
        private int shopId;
        private String shopName;
        private String address;
        private double score;
        private String shopTel;
        private String shopLogo;
        private String shopSign;
        private String shopAddress;
        private int shopType;
        private String name;
        private double minPrice;
        private double oldPrice;
        private String tagStr;
        private int sale;
        private int stock;
        private String pic;

        public List<MainPicListInfo> getMainPicList() {
            return mainPicList;
        }

        public List<DetailPicListInfo> getDetailPicList() {
            return detailPicList;
        }

        public int getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getAddress() {
            return address;
        }

        public double getScore() {
            return score;
        }

        public String getShopTel() {
            return shopTel;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public String getShopSign() {
            return shopSign;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public int getShopType() {
            return shopType;
        }

        public String getName() {
            return name;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public String getTagStr() {
            return tagStr;
        }

        public int getSale() {
            return sale;
        }

        public int getStock() {
            return stock;
        }

        public String getPic() {
            return pic;
        }

        /**
         * MainPicListInfo and DetailPicListInfo have the same shape but are separate types, so a
         * list of one cannot be passed where the other is expected.
         */
        public static class MainPicListInfo implements Serializable {
            private String picPath;

            public String getPicPath() {
                return picPath;
            }
        }

        public static class DetailPicListInfo implements Serializable {
            private String picPath;

            public String getPicPath() {
                return picPath;
            }
        }
    }

    public static class FieldListInfo implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class ColorListInfo implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
