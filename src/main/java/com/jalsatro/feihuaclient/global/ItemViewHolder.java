/*
 * Minimal ViewHolder that only wraps the item view it is given, for adapters that need no extra
 * fields.
 */
package com.jalsatro.feihuaclient.global;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
