/*
 * Shows a single-choice list of plain String names. A row is red when its index equals
 * selectedPosition and dark grey otherwise. A tap on the current choice dismisses the popup via
 * PopupUtils, and a tap elsewhere stores the index and reports it to the optional
 * OnItemClickListener2. setSelectedPosition redraws every row, and getSelectedPosition exposes the
 * stored index, which is -1 when nothing is chosen.
 */
package com.jalsatro.feihuaclient.adapter.master;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.utils.PopupUtils;

public class ProfessionNameAdapter extends BaseRecyclerAdapter<String> {
    private Context context;
    private OnItemClickListener2 listener;
    /**
     * -1 is the no-selection value and matches no row.
     */
    private int selectedPosition = -1;

    public ProfessionNameAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                // Inflated with a null root and attachToRoot false, so the layout root's layout_
                // params are not applied.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_professon_profession, null, false);
                holder = new ProfessionNameHolder(itemView);
                break;
            }

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProfessionNameHolder) {
            ProfessionNameHolder nameHolder = (ProfessionNameHolder) holder;
            String name = dataList.get(position);
            nameHolder.name.setText(name);
            // The highlight follows selectedPosition at bind time, and rows keep their colour
            // until rebound.
            if (position == selectedPosition) {
                nameHolder.name.setTextColor(context.getResources().getColor(R.color.tabColorRed));
            } else {
                nameHolder.name.setTextColor(context.getResources().getColor(R.color.color333333));
            }
            nameHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row was bound. Tapping the stored choice
                    // closes the popup and does not call the listener.
                    if (position == selectedPosition) {
                        PopupUtils.dismiss();
                    } else {
                        // Stored before the listener runs, so a listener calling
                        // getSelectedPosition sees the new index. Colours refresh only on a later
                        // rebind.
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onItemClick(ProfessionNameAdapter.this, v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the index and calls notifyDataSetChanged, so every visible row recolours.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 until a row is tapped or a value is set.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ProfessionNameHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ProfessionNameHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_profession_profession);
        }
    }
}
