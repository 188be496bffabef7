/*
 * Home page payload made of four parts: banners, a worker group, a shop group and a product list.
 * The worker group, its workers and their work types are nested inside this class. Within this
 * file, the nested MasterListInfo and MasterInfo therefore hide the top-level model classes that
 * share those names.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 首页信息 */
public class HomeInfo implements Serializable {
    private List<BannerInfo> bannerList;
    /**
     * The type is the nested HomeInfo.MasterListInfo, not the paged top-level class with the same
     * name.
     */
    private MasterListInfo workerList;
    /**
     * ShopListInfo is not declared or imported here, so it resolves to a class in the model
     * package.
     */
    private ShopListInfo shopList;
    private List<ProductInfo> proList;

    public List<BannerInfo> getBannerList() {
        return bannerList;
    }

    public MasterListInfo getWorkerList() {
        return workerList;
    }

    public ShopListInfo getShopList() {
        return shopList;
    }

    public List<ProductInfo> getProList() {
        return proList;
    }

    public static class MasterListInfo implements Serializable {
        /**
         * Unlike the top-level MasterListInfo, this group has no next-page flag.
         */
        private List<MasterInfo> list;

        public List<MasterInfo> getList() {
            return list;
        }

        public static class MasterInfo implements Serializable {
            private int id;
            private String workerName;
            private String workerPic;
            private List<WorkTypeListInfo> workTypeList;

            public int getId() {
                return id;
            }

            public String getWorkerName() {
                return workerName;
            }

            public String getWorkerPic() {
                return workerPic;
            }

            public List<WorkTypeListInfo> getWorkTypeList() {
                return workTypeList;
            }

            /**
             * Nested three levels deep and holds only a name string, unlike the workTypeName field
             * in the top-level MasterInfo.
             */
            public static class WorkTypeListInfo implements Serializable {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }

    public static class ProductInfo implements Serializable {
        private int productId;
        private String name;
        /**
         * The lowest price is a double, while sale is a plain int.
         */
        private double minPrice;
        private int sale;
        private String pic;

        public int getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public int getSale() {
            return sale;
        }

        public String getPic() {
            return pic;
        }
    }
}
