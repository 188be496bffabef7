/*
 * Holds one page of the user's saved products, each a nested CollectionProductInfo with id, name,
 * lowest price and picture; hasNextPage tells a caller whether to ask for more.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.List;

/** 我的收藏（分页） */
public class MyCollectionInfo implements Serializable {
    private boolean hasNextPage;
    private List<CollectionProductInfo> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<CollectionProductInfo> getList() {
        return list;
    }

    public static class CollectionProductInfo implements Serializable {
        private int productId;
        private String name;
        /**
         * A double, so adding prices can show binary rounding such as 0.1 + 0.2 giving
         * 0.30000000000000004.
         */
        private double minPrice;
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

        public String getPic() {
            return pic;
        }
    }
}
