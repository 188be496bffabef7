/*
 * Lists the signed-in user's product comments. Type 0 rows show the user's name and circle-cropped
 * avatar from UserSession, together with the comment's grade, text and time and the product's
 * name, price and picture. Type 1 inflates an empty-state layout. Tapping the product area opens
 * ProductDetailActivity with the product id.
 */
package com.jalsatro.feihuaclient.adapter.comment2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.MyProductCommentListInfo;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;

public class ProductCommentAdapter extends BaseRecyclerAdapter<MyProductCommentListInfo.ProductCommentInfo> {

    private Context context;

    public ProductCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // Layouts are inflated from the adapter's context rather than the parent's. View types
        // other than 0 and 1 leave the holder null.
        if(viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_mycomment_productcomment, parent, false);
            holder = new ProductCommentViewHolder(v);
        }
        else if(viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.item_productcomment_empty, parent, false);
            holder = new ItemViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductCommentViewHolder) {
            ProductCommentViewHolder productHolder = (ProductCommentViewHolder) holder;
            final MyProductCommentListInfo.ProductCommentInfo productCommentInfo = dataList.get(position);
            if (productCommentInfo != null) {
                // The user shown is the current session user, whichever row is bound.
                productHolder.userName.setText(UserSession.getUserName());
                productHolder.ratingBar.setRating(productCommentInfo.getCommGrade());
                productHolder.commentText.setText(productCommentInfo.getCommDesc());
                productHolder.productName.setText(productCommentInfo.getProName());
                productHolder.commentTime.setText(productCommentInfo.getCommTime());
                // The price text goes through CommonUtils.formatTwoDecimals, unlike the collection
                // list, which concatenates the raw value.
                productHolder.priceView.setText(CommonUtils.formatTwoDecimals(productCommentInfo.getProPrice()));
                // The user avatar loads from WORKER_HEAD_URL plus the session picture and is
                // cropped round. The product image uses PRODUCT_MAIN_IMAGE_URL and has an error
                // drawable but no placeholder.
                Glide.with(context)
                        .load(ApiUrls.WORKER_HEAD_URL + UserSession.getUserPic())
                        .transform(new CircleCropTransformation(context))
                        .error(R.drawable.user_head_img)
                        .into(productHolder.userImage);
                Glide.with(context)
                        .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + productCommentInfo.getProPic())
                        .error(R.drawable.product_detail_img)
                        .into(productHolder.productImage);

                productHolder.productLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        // The detail screen gets getProId under the extra name productId, the same
                        // extra name the collection list uses.
                        intent.putExtra("productId", productCommentInfo.getProId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Views are looked up once per holder, so binding only sets data and the click listener.
     */
    class ProductCommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView userImage;
        private TextView userName;
        private RatingBar ratingBar;
        private TextView commentTime;
        private TextView commentText;
        private TextView productName;
        private TextView priceView;
        private ImageView productImage;
        private LinearLayout productLayout;


        public ProductCommentViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.iv_productComment_userImage);
            userName = itemView.findViewById(R.id.tv_productComment_user);
            ratingBar = itemView.findViewById(R.id.ratingBar_productComment_rating);
            commentTime = itemView.findViewById(R.id.tv_productComment_commentTime);
            commentText = itemView.findViewById(R.id.tv_productComment_comment);
            productName = itemView.findViewById(R.id.tv_productComment_productName);
            priceView = itemView.findViewById(R.id.tv_productComment_price);
            productImage = itemView.findViewById(R.id.iv_productComment_productImage);
            productLayout = itemView.findViewById(R.id.linear_factoryProduct_product);
        }
    }

}
