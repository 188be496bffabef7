/*
 * Holds one comment row for a RecyclerView. It looks up the avatar, user name, time, text and
 * rating bar once, so an adapter can bind them through the public fields.
 */
package com.jalsatro.feihuaclient.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;

/**
 * Description:评论列表ViewHolder
 */

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView userName,commentTime,content;
    public RatingBar ratingBar;
    public CommentViewHolder(View itemView) {
        super(itemView);
        // These ids must exist in the inflated item layout, or the matching field is null.
        this.avatar= (ImageView) itemView.findViewById(R.id.iv_comment_userImage);
        this.userName= (TextView) itemView.findViewById(R.id.tv_comment_user);
        this.commentTime= (TextView) itemView.findViewById(R.id.tv_comment_commentTime);
        this.content= (TextView) itemView.findViewById(R.id.tv_comment_comment);
        this.ratingBar= (RatingBar) itemView.findViewById(R.id.ratingBar_comment_rating);


    }
}
