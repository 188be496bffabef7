/*
 * Shows a product's detail pictures, one per row, each loaded by Glide into a RatioImageView. Each
 * image URL is ApiUrls.PRODUCT_DETAIL_IMAGE_URL followed by the item's picPath from the inherited
 * dataList. The product_detail_img drawable is shown while an image loads and again after a failed
 * load.
 */
package com.jalsatro.feihuaclient.productdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.ProductDetailInfo;
import com.jalsatro.feihuaclient.ui.widget.RatioImageView;

public class DetailPicAdapter extends BaseRecyclerAdapter<ProductDetailInfo.ProductInfo.DetailPicListInfo>{

    /**
     * Kept from the constructor so that Glide.with can be called during binding.
     */
    private Context context;

    public DetailPicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Other type values return a null holder.
        switch (viewType){
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_productdetail_detail, parent, false);
                holder = new DetailPicViewHolder(view);
                break;
            case 1:
                // This type inflates the same detail layout but wraps it in a plain
                // ItemViewHolder. Binding skips that holder, so the row shows the layout without a
                // loaded picture.
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_productdetail_detail, parent, false);
                holder = new ItemViewHolder(emptyView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only DetailPicViewHolder rows receive an image.
        if (holder instanceof DetailPicViewHolder){
            DetailPicViewHolder picViewHolder = (DetailPicViewHolder) holder;
            ProductDetailInfo.ProductInfo.DetailPicListInfo detailPicListInfo = dataList.get(position);
            // A null entry starts no load, so a recycled row keeps the picture it showed before.
            if (detailPicListInfo != null){
                String picPath = detailPicListInfo.getPicPath();
                Glide.with(context).load(ApiUrls.PRODUCT_DETAIL_IMAGE_URL + picPath)
                        .placeholder(R.drawable.product_detail_img)
                        .error(R.drawable.product_detail_img)
                        .into(picViewHolder.detailImage);
            }
        }
    }

    class DetailPicViewHolder extends RecyclerView.ViewHolder{
        /**
         * Found once in the constructor and filled on every bind.
         */
        public RatioImageView detailImage;
        public DetailPicViewHolder(View itemView) {
            super(itemView);
            detailImage = itemView.findViewById(R.id.iv_productDetail_detail);
        }
    }

}
