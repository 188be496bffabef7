/*
 * Shows a list of city names taken from the inherited dataList, with a separate empty-state row.
 * onCreateViewHolder maps view type 0 to a city row and type 1 to an empty-layout holder.
 * onBindViewHolder fills only the city rows and forwards each tap to the OnItemClickListener2
 * given through setListener, passing this adapter, the tapped view and the row position.
 */
package com.jalsatro.feihuaclient.citylist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.model.CityListInfo;

public class CityListAdapter extends BaseRecyclerAdapter<CityListInfo.CityInfo>{

    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener2 listener;

    public CityListAdapter() {
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The type number comes from the base class, and any value other than 0 or 1 returns a
        // null holder.
        switch (viewType){
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_citylist_item, parent, false);
                holder = new CityViewHolder(view);
                break;
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_citylist_empty, parent, false);
                holder = new ItemViewHolder(emptyView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Empty-state holders fail this check, so they show their layout as it was inflated.
        if (holder instanceof CityViewHolder){
            CityViewHolder cityViewHolder = (CityViewHolder) holder;
            final CityListInfo.CityInfo cityInfo = dataList.get(position);
            // For a null entry, a recycled row keeps the text and click listener from its previous
            // bind.
            if (cityInfo != null){
                cityViewHolder.cityName.setText(cityInfo.getCityName());
                // A new listener replaces the old one on every bind, so a recycled row reports the
                // position it was bound to last. That position is fixed at bind time, not read
                // when the tap happens.
                cityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read when the tap happens, so a listener set after binding
                        // still receives taps on rows already shown.
                        if (listener != null){
                            listener.onItemClick(CityListAdapter.this, v, position);
                        }
                    }
                });
            }
        }
    }

    class CityViewHolder extends RecyclerView.ViewHolder{
        TextView cityName;
        public CityViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tv_city_cityname);
        }
    }
}
