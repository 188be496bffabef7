/*
 * Binds shop entries into the home screen's horizontal shops list. Each row shows the shop's name,
 * address and logo. A tap opens ShopCenterActivity with the whole shop object as an extra. View
 * type 0 inflates a shop row and type 1 an empty placeholder. Which type each position gets, the
 * item count and dataList come from BaseRecyclerAdapter, which HomeAdapter fills through
 * replaceData.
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
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;

public class ShopAdapter extends BaseRecyclerAdapter<ShopListInfo.ShopInfo> {

    private Context context;

    public ShopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 produce a holder; other types return null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View shopView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_shop, parent, false);
                viewHolder = new ShopViewHolder(shopView);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_empty, parent, false);
                viewHolder = new ItemViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only shop rows are bound; placeholders stay as inflated.
        if (holder instanceof ShopViewHolder) {
            ShopViewHolder shopViewHolder = (ShopViewHolder) holder;
            // A null shop leaves the recycled row's previous text, logo and click listener in
            // place.
            final ShopListInfo.ShopInfo shopInfo = dataList.get(position);
            if (shopInfo != null) {
                shopViewHolder.nameView.setText(shopInfo.getShopName());
                shopViewHolder.addressView.setText(shopInfo.getAddress());

                // The logo URL is the shop logo base plus the shop's logo path. The same drawable
                // covers both loading and a failed load.
                String imageUrl = ApiUrls.SHOP_LOGO_URL + shopInfo.getLogoPic();
                Glide.with(context).load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.shop_logo_img)
                        .error(R.drawable.shop_logo_img)
                        .into(shopViewHolder.logoImage);

                shopViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ShopCenterActivity.class);
                        // The whole ShopInfo is put in the intent, which compiles only because it
                        // is Serializable or Parcelable. It is captured as final, so a tap sends
                        // the shop from this bind.
                        intent.putExtra("shopInfo",shopInfo);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView logoImage;
        private TextView nameView;
        private TextView distanceView;
        private TextView addressView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_shop_shop);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_shop_shopImage);
            nameView = (TextView) itemView.findViewById(R.id.tv_shop_shopName);
            distanceView = (TextView) itemView.findViewById(R.id.tv_shop_shopDistance);
            addressView = (TextView) itemView.findViewById(R.id.tv_shop_shopAddress);
        }
    }
}
