/*
 * Renders the product lines of an order on the order-confirmation screen from the base adapter's
 * dataList. Each row shows the shop name and logo, the product name and image, unit price,
 * quantity, freight, order total, spec, colour and a formatted item-count string. Images are
 * fetched with Glide by appending the server-supplied file name to a fixed base URL, and a bundled
 * drawable is shown when loading fails. Only view type 0 produces a holder.
 */
package com.jalsatro.feihuaclient.adapter.confirmorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.OrderProductInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class OrderProductAdapter extends BaseRecyclerAdapter<OrderProductInfo> {
    /**
     * Used to start Glide requests and to read the goods-amount string resource.
     */
    private Context context;

    public OrderProductAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returned as null for any viewType other than 0.
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_confirmorder_order, parent, false);
                holder = new OrderProductViewHolder(itemView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderProductViewHolder) {
            OrderProductViewHolder orderProductHolder = (OrderProductViewHolder) holder;
            OrderProductInfo orderProductInfo = dataList.get(position);
            if (orderProductInfo != null) {
                orderProductHolder.shopNameView.setText(orderProductInfo.getShopName());
                orderProductHolder.productNameView.setText(orderProductInfo.getProName());
                // Prefixes the fullwidth yen sign, so an item price of 12.5 shows as "￥" plus the
                // two-decimal text from formatTwoDecimals; freight below is formatted the same
                // way.
                orderProductHolder.priceView.setText("\uffe5"+CommonUtils.formatTwoDecimals(orderProductInfo.getItemPrice()));
                // A quantity of 3 displays as "x3".
                orderProductHolder.countView.setText("x" + orderProductInfo.getNum());
                orderProductHolder.freightView.setText("\uffe5"+CommonUtils.formatTwoDecimals(orderProductInfo.getProFreight()));
                // The order total is set as the bare two-decimal number, without the currency
                // prefix used for price and freight.
                orderProductHolder.totalPriceView.setText(CommonUtils.formatTwoDecimals(orderProductInfo.getOrderPrice()));
                orderProductHolder.specView.setText("规格:" + orderProductInfo.getField());
                orderProductHolder.colorView.setText("颜色:" + orderProductInfo.getColor());
                // The product image URL is the base URL with getProPic() appended directly, so the
                // base must already end where the file name begins.
                Glide.with(context).load(ApiUrls.PRODUCT_MAIN_IMAGE_URL+orderProductInfo.getProPic())
                        .error(R.drawable.product_detail_img)
                        .into(orderProductHolder.productImageView);
                Glide.with(context).load(ApiUrls.SHOP_LOGO_URL+orderProductInfo.getShopSign())
                        .error(R.drawable.shop_logo_img)
                        .into(orderProductHolder.shopLogoView);
                // The goodsAmount resource is formatted with the quantity as its only argument.
                String amountString = context.getResources().getString(R.string.goodsAmount,orderProductInfo.getNum());
                orderProductHolder.amountView.setText(amountString);
            }
        }
    }

    /**
     * Holds the row's child views, looked up once in the constructor.
     */
    class OrderProductViewHolder extends RecyclerView.ViewHolder {
        public TextView shopNameView;
        public TextView productNameView;
        public TextView priceView;
        public TextView countView;
        public TextView freightView;
        public TextView totalPriceView;
        public ImageView shopLogoView;
        public ImageView productImageView;
        public TextView specView;
        public TextView colorView;
        public TextView amountView;

        public OrderProductViewHolder(View itemView) {
            super(itemView);
            shopNameView = (TextView) itemView.findViewById(R.id.tv_confirmorder_shopName);
            productNameView = (TextView) itemView.findViewById(R.id.tv_productName);
            priceView = (TextView) itemView.findViewById(R.id.tv_productPrice);
            countView = (TextView) itemView.findViewById(R.id.tv_productCount);
            freightView = (TextView) itemView.findViewById(R.id.tv_confirmorder_freight);
            totalPriceView = (TextView) itemView.findViewById(R.id.tv_confirmorder_price);
            shopLogoView = (ImageView) itemView.findViewById(R.id.iv_confirmorder_shopLogo);
            productImageView = (ImageView) itemView.findViewById(R.id.iv_productImage);
            specView = (TextView) itemView.findViewById(R.id.tv_productField);
            colorView = (TextView) itemView.findViewById(R.id.tv_productColor);
            amountView = (TextView) itemView.findViewById(R.id.tv_confirmorder_amountString);
        }
    }
}
