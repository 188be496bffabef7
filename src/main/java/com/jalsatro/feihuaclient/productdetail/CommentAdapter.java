/*
 * Renders product comments, each showing the reviewer's avatar, name, time, text and star rating,
 * plus an empty-state row. View type 0 creates a CommentViewHolder and type 1 creates an
 * ItemViewHolder for the empty layout. Binding fills only comment rows, using entries from the
 * inherited dataList. The Context given to the constructor is kept for the Glide image loads.
 */
package com.jalsatro.feihuaclient.productdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.ProductCommentListInfo;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

public class CommentAdapter extends BaseRecyclerAdapter<ProductCommentListInfo.CommentInfo>{

    /**
     * Glide and CircleCropTransformation use this context rather than the parent view's context,
     * so it must still be usable whenever a row binds.
     */
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 0 and 1 get a holder, and any other value returns null.
        switch (viewType){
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
        // The empty-state holder is left as inflated.
        if (holder instanceof CommentViewHolder){
            ProductCommentListInfo.CommentInfo commentInfo = dataList.get(position);
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // With a null entry, a recycled row keeps the previous comment's text, rating and
            // avatar.
            if (commentInfo != null){
                commentViewHolder.comment.setText(commentInfo.getOrderDesc());
                commentViewHolder.userName.setText(commentInfo.getUserName());
                commentViewHolder.commentTime.setText(commentInfo.getCreateTime());
                commentViewHolder.rating.setRating(commentInfo.getGrade());
                // The avatar URL is ApiUrls.WORKER_HEAD_URL followed by the user's picture name.
                // The loaded image is cropped to a circle, and user_head_img is shown if the load
                // fails.
                Glide.with(context).load(ApiUrls.WORKER_HEAD_URL + commentInfo.getUserPic()).transform(new CircleCropTransformation(context))
                        .error(R.drawable.user_head_img).into(commentViewHolder.userImage);
            }
        }
    }

    /**
     * Looks up all five views once when the row is created, so binding only sets their content.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder{

        private ImageView userImage;
        private TextView userName;
        private TextView commentTime;
        private TextView comment;
        private RatingBar rating;
        public CommentViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.iv_comment_userImage);
            userName = itemView.findViewById(R.id.tv_comment_user);
            commentTime = itemView.findViewById(R.id.tv_comment_commentTime);
            comment = itemView.findViewById(R.id.tv_comment_comment);
            rating = itemView.findViewById(R.id.ratingBar_comment_rating);
        }
    }

}
