/*
 * Shows a single-choice list of ProfessionInfo work type names, with the selected row in red and
 * the rest in dark grey. selectedPosition is the shared state: -1 means nothing is chosen, and
 * setSelectedPosition changes it and redraws every row. A tap on the current choice dismisses the
 * popup through PopupUtils. A tap on another row records the new choice and reports it to
 * OnItemClickListener2. Only view type 0 is created.
 */
package com.jalsatro.feihuaclient.adapter.master;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.model.ProfessionInfo;
import com.jalsatro.feihuaclient.utils.PopupUtils;

public class ProfessionAdapter extends BaseRecyclerAdapter<ProfessionInfo> {
    private Context context;
    private OnItemClickListener2 listener;
    /**
     * Index into dataList of the highlighted row. -1 matches no position, so no row is red.
     */
    private int selectedPosition = -1;

    public ProfessionAdapter(Context context) {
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
                // View.inflate with a null root, so the layout root's layout_ params are dropped
                // and RecyclerView supplies defaults.
                View itemView = View.inflate(parent.getContext(), R.layout.item_professon_profession, null);
                holder = new ProfessionHolder(itemView);
                break;
            }

        }
        // Stays null for any view type other than 0.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProfessionHolder) {
            final ProfessionInfo profession = dataList.get(position);
            ProfessionHolder professionHolder = (ProfessionHolder) holder;
            professionHolder.name.setText(profession.getWorkTypeName());
            // The colour comes from selectedPosition at bind time, so a change shows only after
            // the row is rebound.
            if (position == selectedPosition) {
                professionHolder.name.setTextColor(context.getResources().getColor(R.color.tabColorRed));
            } else {
                professionHolder.name.setTextColor(context.getResources().getColor(R.color.color333333));
            }
            professionHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current selection closes the popup instead of reporting the same
                    // item again. The position is the one captured at bind.
                    if (position == selectedPosition) {
                        PopupUtils.dismiss();
                    } else {
                        // Updated before the listener runs, but without notifyDataSetChanged, so
                        // the red highlight moves only when rows rebind, for example after
                        // setSelectedPosition.
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onItemClick(ProfessionAdapter.this, v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the chosen index and rebinds all rows so only the new one turns red. Pass -1 to clear
     * the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    class ProfessionHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ProfessionHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_profession_profession);
        }
    }
}
