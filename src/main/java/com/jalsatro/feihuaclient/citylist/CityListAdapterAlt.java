/*
 * Renders city names from the inherited dataList in a RecyclerView, with an empty-state row
 * alongside them. View type 0 inflates item_citylist_item into a CityItemViewHolder, and type 1
 * inflates item_citylist_empty into a plain ItemViewHolder. Binding sets the city name on item
 * rows and sends taps to the OnItemClickListener2 from setListener, along with this adapter, the
 * view and the position.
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

public class CityListAdapterAlt extends BaseRecyclerAdapter<CityListInfo.CityInfo>{

    /**
     * Optional. While it is null, row taps do nothing.
     */
    private OnItemClickListener2 listener;

    public CityListAdapterAlt() {
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The base class supplies viewType, and a value outside 0 and 1 leaves holder null.
        switch (viewType){
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_citylist_item, parent, false);
                holder = new CityItemViewHolder(view);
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
        // Empty-state rows skip binding entirely.
        if (holder instanceof CityItemViewHolder){
            CityItemViewHolder cityViewHolder = (CityItemViewHolder) holder;
            final CityListInfo.CityInfo cityInfo = dataList.get(position);
            // If the entry is null, nothing is rebound, so a reused row still shows the previous
            // city and keeps its old click handler.
            if (cityInfo != null){
                cityViewHolder.cityName.setText(cityInfo.getCityName());
                // The position captured here is the one passed on a tap, even if the list changes
                // before the row is bound again.
                cityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check runs on each tap rather than at bind time, so calling
                        // setListener later takes effect for existing rows.
                        if (listener != null){
                            listener.onItemClick(CityListAdapterAlt.this, v, position);
                        }
                    }
                });
            }
        }
    }

    class CityItemViewHolder extends RecyclerView.ViewHolder{
        TextView cityName;
        public CityItemViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tv_city_cityname);
        }
    }
}
