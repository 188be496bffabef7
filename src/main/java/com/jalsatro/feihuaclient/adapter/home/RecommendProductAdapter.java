/*
 * Binds recommended products into the home screen's two-column grid. Each cell shows the name, a
 * price label, a sales label and a main image. Tapping anywhere on the cell opens
 * ProductDetailActivity with the product id. View type 0 inflates a product cell and type 1 an
 * empty placeholder. Which type each position gets, the item count and dataList come from
 * BaseRecyclerAdapter, which HomeAdapter fills through replaceData.
 */
package com.jalsatro.feihuaclient.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.HomeInfo;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class RecommendProductAdapter extends BaseRecyclerAdapter<HomeInfo.ProductInfo> {

    private Context context;

    public RecommendProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 produce a holder; any other type returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View recommendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_recommend, parent, false);
                viewHolder = new RecommendProductViewHolder(recommendView);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_empty, parent, false);
                viewHolder = new ItemViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders carry no data and are left as inflated.
        if (holder instanceof RecommendProductViewHolder) {
            RecommendProductViewHolder productViewHolder = (RecommendProductViewHolder) holder;
            // A null product leaves the recycled cell's previous content and click listener
            // unchanged.
            final HomeInfo.ProductInfo productInfo = dataList.get(position);
            if (productInfo != null) {
                productViewHolder.nameView.setText(productInfo.getName());
                // The price text is a yuan sign followed by the minimum price as formatted by
                // CommonUtils. The sales text is a fixed label followed directly by the sale
                // count, with no space between them.
                productViewHolder.priceView.setText("￥" + CommonUtils.formatTwoDecimals(productInfo.getMinPrice()));
                productViewHolder.salesView.setText("销量" + productInfo.getSale());
                // The image URL is the product main-image base plus the product's picture path.
                // The same drawable is used as the placeholder and on error.
                String imageUrl = ApiUrls.PRODUCT_MAIN_IMAGE_URL + productInfo.getPic();
                Glide.with(context).load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.product_detail_img)
                        .error(R.drawable.product_detail_img)
                        .into(productViewHolder.imageView);

                // The listener is set on the holder's root view, so the whole cell responds to
                // taps. The product is captured as final so the tap uses the item from this bind.
                productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId",productInfo.getProductId());
                        context.startActivity(intent);
                    }
                });

            }
        }
    }

    class RecommendProductViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;
        private TextView salesView;

        public RecommendProductViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_recommend_recommend);
            imageView = (ImageView) itemView.findViewById(R.id.iv_recommend_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_recommend_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_recommend_price);
            salesView = (TextView) itemView.findViewById(R.id.tv_recommend_sales);
        }
    }
}
