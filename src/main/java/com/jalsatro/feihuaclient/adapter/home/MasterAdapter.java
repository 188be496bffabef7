/*
 * Binds master entries into the home screen's horizontal masters list. Each row shows the master's
 * name, their work-type names joined with dots, and a circular head image. A tap opens
 * MasterDetailActivity with the master's id and the same joined string. View type 0 inflates a
 * full master row and type 1 an empty placeholder. The type for each position, the item count and
 * dataList all come from BaseRecyclerAdapter, and HomeAdapter fills them through replaceData.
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
import com.jalsatro.feihuaclient.model.HomeInfo;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

import java.util.List;

public class MasterAdapter extends BaseRecyclerAdapter<HomeInfo.MasterListInfo.MasterInfo> {

    private Context context;

    public MasterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View masterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_master, parent, false);
                viewHolder = new MasterViewHolder(masterView);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_empty, parent, false);
                viewHolder = new ItemViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders from type 1 need no data, so only master rows are bound.
        if (holder instanceof MasterViewHolder) {
            MasterViewHolder masterViewHolder = (MasterViewHolder) holder;
            // A null entry leaves the recycled row's previous content and click listener in place.
            final HomeInfo.MasterListInfo.MasterInfo masterInfo = dataList.get(position);

            if (masterInfo != null) {

                masterViewHolder.nameView.setText(masterInfo.getWorkerName());

                List<HomeInfo.MasterListInfo.MasterInfo.WorkTypeListInfo> workTypeList = masterInfo.getWorkTypeList();
                final StringBuilder skillsBuilder = new StringBuilder();
                // The names are joined with "." and no separator is placed before the first. For
                // example, "Plumber" and "Electrician" give "Plumber.Electrician". An empty
                // work-type list gives an empty string, and the list itself must be non-null.
                for (int i = 0; i < workTypeList.size(); i++) {
                    if (i == 0) {
                        skillsBuilder.append(workTypeList.get(i).getName());
                    } else {
                        skillsBuilder.append(".").append(workTypeList.get(i).getName());
                    }
                }

                // trim only drops leading and trailing whitespace. Dots inside the string stay as
                // they are.
                masterViewHolder.skillsView.setText(skillsBuilder.toString().trim());

                // The head image URL is the worker head base URL plus the master's picture path.
                String imageUrl = ApiUrls.WORKER_HEAD_URL + masterInfo.getWorkerPic();
                // The image is cropped and then given the circle transformation. The same
                // placeholder drawable is shown while loading and on failure.
                Glide.with(context).load(imageUrl)
                        .centerCrop()
                        .transform(new CircleCropTransformation(context))
                        .placeholder(R.drawable.master_head_img)
                        .error(R.drawable.master_head_img)
                        .into(masterViewHolder.headImage);

                masterViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,MasterDetailActivity.class);
                        intent.putExtra("masterId",masterInfo.getId());
                        // The skills extra reuses the string built during this bind, so the detail
                        // screen receives exactly the text shown in the row.
                        intent.putExtra("masterWorkerType", skillsBuilder.toString().trim());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    class MasterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView headImage;
        private TextView nameView;
        private TextView skillsView;

        public MasterViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_master_master);
            headImage = (ImageView) itemView.findViewById(R.id.iv_master_headImage);
            nameView = (TextView) itemView.findViewById(R.id.tv_master_name);
            skillsView = (TextView) itemView.findViewById(R.id.tv_master_skills);
        }
    }
}
