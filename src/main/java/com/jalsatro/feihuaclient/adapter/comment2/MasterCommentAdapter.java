/*
 * Lists the signed-in user's comments on workers. Each type 0 row shows the user's own name and
 * circle-cropped avatar from UserSession, next to the comment's grade, text and time and the
 * worker's name and picture. Type 1 inflates an empty-state layout. Tapping the worker area joins
 * the worker's work type names into one string and opens MasterDetailActivity with the worker id
 * and that string.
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
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.MasterCommentInfo;
import com.jalsatro.feihuaclient.model.ProfessionInfo;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

import java.util.List;

public class MasterCommentAdapter extends BaseRecyclerAdapter<MasterCommentInfo>{

    private Context context;

    public MasterCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // Only view types 0 and 1 create a holder; any other value returns null.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycomment_mastercomment, parent, false);
                holder = new MasterCommentViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycomment_empty, parent, false);
                holder = new EmptyViewHolder(v);
                break;
                default:
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof MasterCommentViewHolder) {
            MasterCommentViewHolder masterHolder = (MasterCommentViewHolder) holder;
            final MasterCommentInfo masterCommentInfo = dataList.get(position);
            if (masterCommentInfo != null) {
                // The name and avatar come from UserSession, not from the comment, so every row
                // shows the same current user.
                masterHolder.userName.setText(UserSession.getUserName());
                masterHolder.ratingBar.setRating(masterCommentInfo.getCommtGrade());
                masterHolder.commentText.setText(masterCommentInfo.getCommtDesc());
                masterHolder.masterName.setText(masterCommentInfo.getWorkerName());
                masterHolder.commentTime.setText(masterCommentInfo.getCommtTime());
                // Both avatars use WORKER_HEAD_URL as their base. Only the user's avatar is
                // cropped to a circle, and neither has a placeholder while loading.
                Glide.with(context)
                        .load(ApiUrls.WORKER_HEAD_URL + UserSession.getUserPic())
                        .transform(new CircleCropTransformation(context))
                        .error(R.drawable.user_head_img)
                        .into(masterHolder.userImage);
                Glide.with(context)
                        .load(ApiUrls.WORKER_HEAD_URL + masterCommentInfo.getWorkerPic())
                        .error(R.drawable.user_head_img)
                        .into(masterHolder.masterImage);

                masterHolder.masterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The work type names are joined with dots. A list of A, B and C gives
                        // "A.B.C", a single entry gives just its name, and an empty list gives an
                        // empty string.
                        List<ProfessionInfo> workTypeList = masterCommentInfo.getWorkTypeList();
                        StringBuilder masterWorkType = new StringBuilder();
                        for (int i = 0; i < workTypeList.size(); i++) {
                            if(i == 0) {
                                masterWorkType.append(workTypeList.get(i).getWorkTypeName());
                            } else {
                                masterWorkType.append("." + workTypeList.get(i).getWorkTypeName());
                            }
                        }
                        Intent intent = new Intent(context, MasterDetailActivity.class);
                        intent.putExtra("masterId", masterCommentInfo.getWorkerId());
                        // trim strips whitespace only at the two ends of the joined string, not
                        // around the dots.
                        intent.putExtra("masterWorkerType", masterWorkType.toString().trim());
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    //普通条目View
    class MasterCommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView userImage;
        public TextView userName;
        public RatingBar ratingBar;
        public TextView commentText;
        public ImageView masterImage;
        private TextView commentTime;
        private TextView masterName;
        private LinearLayout masterLayout;

        public MasterCommentViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.iv_comment_userImage);
            userName = itemView.findViewById(R.id.tv_comment_user);
            ratingBar = itemView.findViewById(R.id.ratingBar_comment_rating);
            commentText = itemView.findViewById(R.id.tv_comment_comment);
            masterImage = itemView.findViewById(R.id.iv_comment_masterImage);
            commentTime = itemView.findViewById(R.id.tv_comment_commentTime);
            masterName = itemView.findViewById(R.id.tv_comment_masterName);
            masterLayout = itemView.findViewById(R.id.linear_mastercomment_master);
        }
    }

    /**
     * Holder for the empty layout; it has no views to look up and the bind step skips it.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
