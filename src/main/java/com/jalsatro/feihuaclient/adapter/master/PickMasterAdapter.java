/*
 * Lists masters for the order id given at construction. Each PickMasterListInfo.PickMasterInfo
 * entry pairs a MasterInfo worker with a price string. View type 0 gets a MasterHolder, and view
 * type 1 an EmptyHolder that binding leaves alone. Binding reads the name, service count,
 * guarantee flag, score, distance, work types and photo from the nested worker, and the quote from
 * the entry. A tap opens MasterDetailActivity with the worker id, the joined work types, the quote
 * and the order id.
 */
package com.jalsatro.feihuaclient.adapter.master;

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

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.model.MasterInfo;
import com.jalsatro.feihuaclient.model.PickMasterListInfo;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;

import java.util.List;

public class PickMasterAdapter extends BaseRecyclerAdapter<PickMasterListInfo.PickMasterInfo> {
    private Context context;
    /**
     * Supplied by the caller and not used in binding. It only travels to the detail screen as the
     * orderId extra.
     */
    private int orderId;

    public PickMasterAdapter(Context context, int orderId) {
        this.context = context;
        this.orderId = orderId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch (viewType) {
            case 0: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_masterlist_master, parent, false);
                holder = new MasterHolder(itemView);
                break;
            }
            case 1: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_masterlist_empty, parent, false);
                holder = new EmptyHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MasterHolder) {
            // Worker data sits one level down in each entry. The price is read from the entry
            // itself, not from the worker.
            final MasterInfo masterInfo = dataList.get(position).getWorker();
            MasterHolder masterHolder = (MasterHolder) holder;
            final String price = dataList.get(position).getPrice();
            masterHolder.name.setText(masterInfo.getWorkerName());
            masterHolder.serviceCount.setText("服务" + masterInfo.getServiceTimes() + "次");
            // The quote is shown as-is between 报价： and 元 with no numeric parsing, so "200" gives
            // 报价：200元.
            masterHolder.price.setText("报价：" + price + "元");
            masterHolder.guaranteeBadge.setVisibility(masterInfo.getGuarantee() == 1 ? View.VISIBLE : View.GONE);
            // The string score is rounded half up to whole stars: 3.5 gives 4 and 3.49 gives 3.
            int scoreInt = Math.round(Float.valueOf(masterInfo.getScore()));
            masterHolder.rating.setRating(scoreInt);
            String distanceStr = masterInfo.getDistance();
            // An empty or null distance skips the label, leaving whatever the recycled row showed
            // before.
            if (!TextUtils.isEmpty(distanceStr)) {
                // Truncated to whole meters and banded as follows. Under 1000 shows 米. From 1000
                // to 2999 it shows km through formatOneDecimal of meters/1000.0, so 2400 passes
                // 2.4. From 3000 to 4999 it shows < 5km, and from 5000 it shows > 5km.
                int distance = (int) Double.valueOf(distanceStr).doubleValue();
                if (distance < 1000) {
                    masterHolder.distance.setText(distance + "米");
                } else if (distance < 3000) {
                    masterHolder.distance.setText(CommonUtils.formatOneDecimal(distance / 1000.0) + "km");
                } else if (distance < 5000) {
                    masterHolder.distance.setText("< 5km");
                } else {
                    masterHolder.distance.setText("> 5km");
                }
            }
            final List<MasterInfo.WorkerTypeListInfo> workerTypeList = masterInfo.getWorkerTypeList();
            final StringBuilder workTypes = new StringBuilder();
            // Dot-joined in list order with no leading dot. trim() on the result only strips outer
            // whitespace.
            for (int i = 0; i < workerTypeList.size(); i++) {
                if (i == 0) {
                    workTypes.append(workerTypeList.get(i).getWorkTypeName());
                } else {
                    workTypes.append("." + workerTypeList.get(i).getWorkTypeName());
                }
            }

            // Tied to the application context rather than an activity. master_head_img appears
            // only if the load fails.
            Glide.with(FeiHuaClientAplicaton.getApplication()).load(ApiUrls.WORKER_HEAD_URL + masterInfo.getWorkerPic()).transform(new CircleCropTransformation(context)).error(R.drawable.master_head_img).into(masterHolder.headImage);
            masterHolder.workType.setText(workTypes.toString().trim());
            masterHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, MasterDetailActivity.class);
                    // The id comes from the worker nested in the tapped entry, read at tap time
                    // with the bind-time position. The price and orderId are passed alongside, so
                    // the detail screen receives the quote and the order.
                    intent.putExtra("masterId", dataList.get(position).getWorker().getId());
                    intent.putExtra("masterWorkerType", workTypes.toString().trim());
                    intent.putExtra("price", price);
                    intent.putExtra("orderId", orderId);
                    ActivityUtils.startActivity(intent);
                }
            });
        }
    }

    /**
     * Eight child views of a master row, resolved once per inflated view.
     */
    class MasterHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RatingBar rating;
        public TextView workType;
        public TextView price;
        public TextView serviceCount;
        private TextView distance;
        private ImageView headImage;
        public TextView guaranteeBadge;

        public MasterHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_master_name);
            rating = (RatingBar) itemView.findViewById(R.id.rating_master_rating);
            workType = (TextView) itemView.findViewById(R.id.tv_master_worktype);
            price = (TextView) itemView.findViewById(R.id.tv_master_price);
            serviceCount = (TextView) itemView.findViewById(R.id.tv_master_serviceCount);
            distance = (TextView) itemView.findViewById(R.id.tv_master_distance);
            headImage = (ImageView) itemView.findViewById(R.id.iv_master_headImage);
            guaranteeBadge = (TextView) itemView.findViewById(R.id.tv_master_id_icon);
        }
    }

    /**
     * No views to bind, so view type 1 rows appear exactly as inflated.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
