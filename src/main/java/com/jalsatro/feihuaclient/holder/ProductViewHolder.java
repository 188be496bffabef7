/*
 * Holds one product row for a RecyclerView. It looks up the image, title, price, sales, comment
 * rate and the enclosing layout once, so an adapter binds them through public fields.
 */
package com.jalsatro.feihuaclient.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;

/**
 * Description:产品列表ViewHolder
 */

public class ProductViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title,price,sales,commentRate;
    public LinearLayout productLayout;
    public ProductViewHolder(View itemView) {
        super(itemView);
        this.image= (ImageView) itemView.findViewById(R.id.iv_factoryProduct_image);
        this.title= (TextView) itemView.findViewById(R.id.tv_factoryProduct_title);
        this.price= (TextView) itemView.findViewById(R.id.tv_factoryProduct_price);
        this.sales= (TextView) itemView.findViewById(R.id.tv_factoryProduct_sales);
        this.commentRate= (TextView) itemView.findViewById(R.id.tv_factoryProduct_commentRate);
        // productLayout gives an adapter the LinearLayout with id linear_factoryProduct_product,
        // for example to attach a click listener to it.
        this.productLayout= (LinearLayout) itemView.findViewById(R.id.linear_factoryProduct_product);
    }
}
