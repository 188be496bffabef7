/*
 * Shows the user's saved products in a RecyclerView whose rows swipe open to reveal a delete
 * control. Type 0 rows bind a product's name, minimum price and image from dataList. Type 1
 * inflates an empty-state layout that is never bound. Tapping a row opens ProductDetailActivity
 * with its productId. Tapping the revealed delete view posts a removal request through OkGo; on
 * success it tells the listener, collapses open rows and redraws. The adapter is the SwipeListener
 * of every bound row and keeps the rows that open in openItems so they can be closed together.
 */
package com.jalsatro.feihuaclient.adapter.collection;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.callback.OnCollectionChangedListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.MyCollectionInfo;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.ui.widget.SwipeLayout;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCollectionAdapter extends BaseRecyclerAdapter<MyCollectionInfo.CollectionProductInfo> implements SwipeLayout.SwipeListener{

    private Context context;
    /**
     * Told after a successful delete. It may stay null, in which case a delete only collapses rows
     * and redraws.
     */
    private OnCollectionChangedListener listener;
    //打开滑动条目集合
    private List<SwipeLayout> openItems = new ArrayList<>();

    public MyCollectionAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnCollectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // Only view types 0 and 1 create a holder; for any other value the returned holder is
        // null.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycollection_collection, parent, false);
                holder = new CollectionViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycollection_empty, parent, false);
                holder = new ItemViewHolder(v);
                break;
                default:
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Holders of the empty layout fail this check and are left unbound.
        if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
            final MyCollectionInfo.CollectionProductInfo collectionProductInfo = dataList.get(position);
            if(collectionProductInfo != null) {
                collectionViewHolder.titleView.setText(collectionProductInfo.getName());
                // The price becomes text by string concatenation, with no number formatting.
                collectionViewHolder.priceView.setText(collectionProductInfo.getMinPrice() + "");
                // The image URL is the product image base plus getPic(); the same drawable is
                // shown while loading and on failure.
                Glide.with(context)
                        .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + collectionProductInfo.getPic())
                        .error(R.drawable.product_detail_img)
                        .placeholder(R.drawable.product_detail_img)
                        .into(collectionViewHolder.imageView);
                // Every bound row reports its swipes to this adapter, which is how opened rows end
                // up in openItems.
                collectionViewHolder.swipeLayout.setOnSwipeListener(this);
                // position is captured at bind time, and deleteCollection reads dataList at that
                // index when the click happens.
                collectionViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyCollectionAdapter.this.deleteCollection(position);
                    }
                });

                collectionViewHolder.collectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId", collectionProductInfo.getProductId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Sends userId, token and productId to the delete endpoint for the item at position. The reply
     * body is parsed into BaseResponseData, and its message is toasted whether the delete
     * succeeded or not. This method does not change dataList itself; it relies on the listener and
     * a full redraw.
     */
    private void deleteCollection(final int position) {
        final MyCollectionInfo.CollectionProductInfo collectionProductInfo = dataList.get(position);
        if(collectionProductInfo != null) {
            OkGo.<String>post(ApiUrls.DEL_COLLECTION_URL)
                    .params("userId", UserSession.getUserId())
                    .params("token", UserSession.getToken())
                    .params("productId", collectionProductInfo.getProductId())
                    .execute(new ResponseCallback() {
                        @Override
                        public void onResult(Response<String> response) {
                            Type type = new TypeToken<BaseResponseData>(){}.getType();
                            BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), type);
                            // If parsing yields null, nothing is shown and nothing changes.
                            if (baseResponseData != null) {
                                ToastUtils.showShort(baseResponseData.getMessage());
                                if(baseResponseData.isSuccess()) {
                                    if(listener != null) {
                                        listener.onCollectionChanged();
                                    }
                                    // Open rows are collapsed before notifyDataSetChanged rebinds
                                    // every visible row.
                                    MyCollectionAdapter.this.closeOpenItems();
                                    MyCollectionAdapter.this.notifyDataSetChanged();
                                } else {
                                    // On a failed delete, the server message and the context go to
                                    // checkToken.
                                    CommonUtils.checkToken(baseResponseData.getMessage(), context);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {

    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        // The list does not remove duplicates; a layout added twice gets close called on it twice.
        openItems.add(swipeLayout);
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
        // Any row finishing its close collapses every tracked row and then forgets them all. The
        // list therefore holds only rows opened since the last close.
        closeOpenItems();
        openItems.clear();
    }

    /**
     * Animates every tracked row shut with close(true) but leaves the list unchanged; only onClose
     * clears it.
     */
    public void closeOpenItems() {
        if(openItems.size() > 0) {
            Iterator<SwipeLayout> iterator = openItems.iterator();
            while (iterator.hasNext()) {
                SwipeLayout openItem = iterator.next();
                openItem.close(true);
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets data and
     * listeners.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView deleteView;
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        LinearLayout collectionLayout;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe_myCollection_swipe);
            deleteView = itemView.findViewById(R.id.tv_myCollection_delete);
            imageView = itemView.findViewById(R.id.iv_myCollection_image);
            titleView = itemView.findViewById(R.id.tv_myCollection_collectionTitle);
            priceView = itemView.findViewById(R.id.tv_myCollection_price);
            collectionLayout = itemView.findViewById(R.id.linear_myCollection_collection);
        }
    }
}
