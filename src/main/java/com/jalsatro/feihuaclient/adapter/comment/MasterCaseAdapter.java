/*
 * Shows a master's case images, one MasterDetailInfo.MasterCaseInfo per row from the inherited
 * dataList, and reports image taps to an optional OnItemClickListener2. View type 0 gets a
 * CaseHolder with a single ImageView. View type 1 gets a plain ItemViewHolder that binding skips.
 * Each image URL is WORKER_CASE_IMAGE_URL followed by the case's picUrl, loaded by Glide with a
 * center crop.
 */
package com.jalsatro.feihuaclient.adapter.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.model.MasterDetailInfo;

public class MasterCaseAdapter extends BaseRecyclerAdapter<MasterDetailInfo.MasterCaseInfo> {
    public Context context;
    /**
     * Optional. Taps are ignored while it is null, and it can be set before or after binding
     * because the click handler reads it at tap time.
     */
    private OnItemClickListener2 listener;

    public MasterCaseAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch (viewType) {
            case 0: {
                // Inflated with a null root, so the layout root's own layout_ params are not
                // applied and RecyclerView gives the row default params.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_masterdetail_servicecase, null);
                holder = new CaseHolder(itemView);
                break;
            }
            case 1: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_masterdetail_empty, null);
                holder = new ItemViewHolder(itemView);

                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CaseHolder) {
            CaseHolder caseHolder = (CaseHolder) holder;
            MasterDetailInfo.MasterCaseInfo masterCaseInfo = dataList.get(position);
            if (masterCaseInfo != null) {
                // product_detail_img shows both while the image loads and when the load fails.
                Glide.with(context).load(ApiUrls.WORKER_CASE_IMAGE_URL + masterCaseInfo.getPicUrl()).centerCrop().placeholder(R.drawable.product_detail_img).error(R.drawable.product_detail_img).into(caseHolder.image);

                // A new listener replaces the old one on each bind and captures the position given
                // to this bind call. The adapter itself is passed along with the tapped view and
                // that position.
                caseHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(MasterCaseAdapter.this, v, position);
                        }
                    }
                });
            }
        }
    }

    class CaseHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public CaseHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_masterdetail_case);
        }
    }
}
