/*
 * Lists products in a RecyclerView on top of BaseRecyclerAdapter's dataList. View type 0 inflates
 * a product row bound through ProductViewHolder, and type 1 inflates an empty-state row that is
 * never bound. Each product row shows its name, feedback rate, price, sales and main image, and
 * tapping it starts ProductDetailActivity with the product's id as the "productId" extra.
 */
package com.jalsatro.feihuaclient.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.holder.ProductViewHolder;
import com.jalsatro.feihuaclient.model.ProductInfo;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class ProductAdapter extends BaseRecyclerAdapter<ProductInfo> {

    private Context context;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Any view type other than 0 or 1 leaves holder null.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factoryproduct_product, parent, false);
                holder = new ProductViewHolder(view);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factoryproduct_empty, parent, false);
                holder = new ItemViewHolder(emptyView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only product rows are bound; the empty-state row is left as inflated.
        if (holder instanceof ProductViewHolder) {

            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            ProductInfo productInfo = dataList.get(position);

            if (productInfo != null) {

                // Copied to a final local so the click listener keeps this row's id even after the
                // holder is reused for another position.
                final int productId = productInfo.getProductId();

                productViewHolder.title.setText(productInfo.getName());
                // Feedback is truncated to a whole percent, so 97.8 shows as 好评率97%.
                productViewHolder.commentRate.setText("好评率" + (int) productInfo.getFeedback() + "%");
                // The price is shown with two decimals through CommonUtils, without a currency
                // prefix.
                productViewHolder.price.setText(CommonUtils.formatTwoDecimals(productInfo.getPrice()));
                productViewHolder.sales.setText("销量" + productInfo.getSale());
                // Loads the main image from the base URL plus the product's picture path, showing
                // the default product image while loading and if loading fails.
                Glide.with(context).load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + productInfo.getPic()).placeholder(R.drawable
                        .product_detail_img).error(R.drawable.product_detail_img).into(productViewHolder.image);

                // A new listener replaces the old one on every bind, so a recycled row opens the
                // product it currently shows.
                productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId", productId);
                        context.startActivity(intent);

                    }
                });

            }
        }

    }
}
