/*
 * Shows category names as a list of text rows and tracks one selected index. The selected row's
 * name view is marked selected, and every other row's is cleared. A tap on a name is passed to an
 * optional listener and does not change the selection by itself: the caller picks the new row with
 * setSelectedPosition, which stores the index and rebinds all rows. The rows come from the
 * dataList inherited from BaseRecyclerAdapter.
 */
package com.jalsatro.feihuaclient.adapter.factory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.listener.CategoryClickListener;
import com.jalsatro.feihuaclient.model.CategoryInfo;

public class CategoryAdapter extends BaseRecyclerAdapter<CategoryInfo> {

    /**
     * Starts at 0, so the first row shows as selected before any call. An index outside the data
     * leaves no row selected.
     */
    private int selectedPosition = 0;
    private CategoryClickListener listener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factorylist_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = ((CategoryViewHolder) holder);
            String name = dataList.get(position).getName();
            categoryViewHolder.nameView.setText(name);
            // The bound position is captured per bind, and the listener always receives 0 as its
            // first argument together with the tapped view. A null listener makes the tap do
            // nothing.
            categoryViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(0, v, position);
                    }
                }
            });
            // Both branches are needed because a recycled holder keeps the selected state of the
            // row it showed before.
            if (selectedPosition == position) {
                categoryViewHolder.nameView.setSelected(true);
            } else {
                categoryViewHolder.nameView.setSelected(false);
            }
        }
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full rebind is used so that the previously selected row is cleared as well as the new
        // one marked.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_factorylist_category);
        }
    }
}
