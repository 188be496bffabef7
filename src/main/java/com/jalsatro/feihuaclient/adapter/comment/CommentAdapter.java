/*
 * Binds a list of MasterCommentInfo records from the inherited dataList to RecyclerView rows.
 * onCreateViewHolder maps view type 0 to a comment row held by CommentHolder and view type 1 to a
 * separate layout in a plain ItemViewHolder. onBindViewHolder fills only CommentHolder rows, so
 * type 1 rows stay as inflated. Each avatar is fetched with Glide from a base URL chosen by the
 * commenter's user type and cropped to a circle.
 */
package com.jalsatro.feihuaclient.adapter.comment;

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
import com.jalsatro.feihuaclient.model.MasterCommentInfo;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

public class CommentAdapter extends BaseRecyclerAdapter<MasterCommentInfo> {
    /**
     * Passed to Glide.with and to CircleCropTransformation on every avatar load, so Glide ties
     * each request to this context's lifecycle.
     */
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than 0 or 1.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                // Inflated against parent with attachToRoot false, so the layout root's own size
                // params apply while RecyclerView does the attaching.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_item, parent, false);
                holder = new CommentHolder(itemView);
                break;
            }
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_empty, parent, false);
                holder = new ItemViewHolder(itemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 1 rows fail this check and are left exactly as inflated.
        if (holder instanceof CommentHolder) {
            MasterCommentInfo comment = dataList.get(position);
            CommentHolder commentHolder = (CommentHolder) holder;
            // A null entry skips every setter, so the recycled row keeps the text and image from
            // its previous binding.
            if (comment != null) {
                commentHolder.content.setText(comment.getCommtDesc());
                commentHolder.userName.setText(comment.getUserName());
                commentHolder.time.setText(comment.getCommtTime());
                commentHolder.rating.setRating(comment.getCommtGrade());
                // User type picks the image host: 1 prefixes SHOP_LOGO_URL and 2 prefixes
                // WORKER_HEAD_URL, each joined to getUserPic(). Other values start no load, so the
                // avatar keeps its prior image. The same user_head_img drawable shows while
                // loading and on failure.
                switch (comment.getUserType()) {
                    case 1:
                        Glide.with(context).load(ApiUrls.SHOP_LOGO_URL + comment.getUserPic()).transform(new CircleCropTransformation(context)).placeholder(R.drawable.user_head_img).error(R.drawable.user_head_img).into(commentHolder.avatar);
                        break;
                    case 2:
                        Glide.with(context).load(ApiUrls.WORKER_HEAD_URL + comment.getUserPic()).transform(new CircleCropTransformation(context)).placeholder(R.drawable.user_head_img).error(R.drawable.user_head_img).into(commentHolder.avatar);
                        break;
                }
            }
        }
    }

    /**
     * Caches the five child views of a comment row once per inflated view, so binding does not
     * repeat findViewById.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView userName;
        private TextView time;
        private TextView content;
        private RatingBar rating;

        public CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_comment_userImage);
            userName = (TextView) itemView.findViewById(R.id.tv_comment_user);
            time = (TextView) itemView.findViewById(R.id.tv_comment_commentTime);
            content = (TextView) itemView.findViewById(R.id.tv_comment_comment);
            rating = (RatingBar) itemView.findViewById(R.id.ratingBar_comment_rating);
        }
    }
}
