/*
 * Shows shop rows in a RecyclerView with logo, name, star rating, bucketed distance, address and
 * an activity badge; tapping a row opens ShopCenterActivity with the shop under the "shopInfo"
 * extra. View type 0 builds a shop row and view type 1 an empty-state row, which onBindViewHolder
 * leaves untouched. Every field is set on every bind, including the blank distance and the hidden
 * badge, so recycled rows never show the previous shop's data.
 */
package com.jalsatro.feihuaclient.adapter.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class ShopAdapter extends BaseRecyclerAdapter<ShopListInfo.ShopInfo> {
    private Context context;

    public ShopAdapter(Context context){
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case 0:
                 // The switch body is a single scope, so the view declared here is the same
                 // variable that case 1 assigns.
                 View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoplist_shop,parent,false);
                 holder=new ShopViewHolder(view);
                 break;
            case 1:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoplist_empty,parent,false);
                holder=new ItemViewHolder(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty-state holders fail this check and get no binding; a null entry leaves the row as
        // it was last bound.
        if(holder instanceof ShopViewHolder){
            final ShopListInfo.ShopInfo shop=dataList.get(position);
            if(shop!=null){
                ShopViewHolder shopHolder=(ShopViewHolder)holder;
               // The click listener is replaced on each bind and captures the final shop, so a
               // recycled row opens the shop it currently shows.
               shopHolder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent=new Intent(context,ShopCenterActivity.class);
                       intent.putExtra("shopInfo",shop);
                       context.startActivity(intent);
                   }
               });
                // The cast truncates the score, e.g. 4.7 becomes 4 full stars.
                shopHolder.ratingBar.setRating((int)shop.getScore());
                shopHolder.shopName.setText(shop.getShopName());
                String distanceStr=shop.getDistance();
                // A null or empty distance clears the text, so a recycled row does not keep the
                // previous shop's distance. Non-numeric text makes the parse throw
                // NumberFormatException.
                if(!TextUtils.isEmpty(distanceStr)){
                    // distance is given in meters
                    int meters=(int)Double.valueOf(distanceStr).doubleValue();
                    // Worked buckets: 850 shows "850米"; 2500 passes 2.5 to formatOneDecimal and
                    // appends "km"; 3000 to 4999 shows "< 5km"; 5000 and above shows "> 5km". The
                    // parse truncates, so "999.9" gives 999 and stays in meters.
                    if(meters<1000){
                        shopHolder.distance.setText(meters+"米");
                    }else if(meters<3000){
                        shopHolder.distance.setText(CommonUtils.formatOneDecimal(meters/1000.0)+"km");
                    }else if(meters<5000){
                        shopHolder.distance.setText("< 5km");
                    }else{
                        shopHolder.distance.setText("> 5km");
                    }
                }else{
                    shopHolder.distance.setText("");
                }
                shopHolder.district.setText(shop.getAddress());
                // The URL is the logo base plus the shop's logo file name. The shop_logo_img
                // drawable is shown while the image loads and on failure. Loading goes through the
                // application context, not the adapter's context.
                Glide.with(FeiHuaClientAplicaton.getApplication()).load(ApiUrls.SHOP_LOGO_URL+shop.getLogoPic()).centerCrop().placeholder(R.drawable.shop_logo_img).error(R.drawable.shop_logo_img).into(shopHolder.shopImage);
                // Only the value 1 shows the badge; any other value hides it with GONE, which also
                // resets recycled rows.
                if(shop.getActivity()==1){
                    shopHolder.activityLogo.setVisibility(View.VISIBLE);
                }else{
                    shopHolder.activityLogo.setVisibility(View.GONE);
                }
            }
        }
    }

    class ShopViewHolder extends RecyclerView.ViewHolder{
        ImageView shopImage;
        TextView shopName;
        TextView distance;
        TextView district;
        RatingBar ratingBar;
        ImageView activityLogo;
        public ShopViewHolder(View view){
            super(view);
            shopImage=view.findViewById(R.id.iv_shoplist_shopImage);
            shopName=view.findViewById(R.id.tv_shoplist_shopName);
            ratingBar=view.findViewById(R.id.rating_shoplist_shopInfo);
            district=view.findViewById(R.id.tv_shoplist_district);
            distance=view.findViewById(R.id.tv_shoplist_distance);
            activityLogo=view.findViewById(R.id.iv_shoplist_activityLogo);
        }
    }
}
