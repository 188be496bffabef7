/*
 * Renders shop comments in a RecyclerView, reading items from dataList provided by
 * BaseRecyclerAdapter. View type 0 inflates a comment row bound through CommentViewHolder, and
 * type 1 inflates an empty-state row wrapped in a plain ItemViewHolder that is never bound. A
 * comment row shows text, user name, time, a star rating and a round avatar loaded with Glide.
 */
package com.jalsatro.feihuaclient.adapter.list;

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
import com.jalsatro.feihuaclient.holder.CommentViewHolder;
import com.jalsatro.feihuaclient.model.ShopCommentListInfo;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

public class CommentAdapter extends BaseRecyclerAdapter<ShopCommentListInfo.ShopCommentInfo> {

    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Any view type other than 0 or 1 leaves holder null.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_item, parent, false);
                holder = new CommentViewHolder(view);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_empty, parent, false);
                holder = new ItemViewHolder(emptyView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only comment rows are bound; the empty-state row has no data to show.
        if (holder instanceof CommentViewHolder) {

            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;

            ShopCommentListInfo.ShopCommentInfo commentInfo = dataList.get(position);

            // A null entry in dataList leaves the row showing whatever it was last bound with.
            if (commentInfo != null) {
                commentViewHolder.content.setText(commentInfo.getOrderDesc());
                commentViewHolder.userName.setText(commentInfo.getUserName());
                commentViewHolder.commentTime.setText(commentInfo.getCreateTime());
                // The grade is truncated to a whole number before setRating, so 4.5 shows as 4
                // stars.
                commentViewHolder.ratingBar.setRating((int)commentInfo.getGrade());

                // The avatar URL is the base URL plus the user's picture path. The default head
                // image covers both loading and failure, and CircleCropTransformation crops the
                // loaded image to a circle.
                Glide.with(context).load(ApiUrls.WORKER_HEAD_URL + commentInfo.getUserPic()).transform(new CircleCropTransformation(context)).placeholder(R.drawable.user_head_img).error(R.drawable.user_head_img).into(commentViewHolder.avatar);
            }
        }

    }


}
