/*
 * Passes the adapter as well, so one listener can serve several lists and tell them apart.
 */
package com.jalsatro.feihuaclient.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目点击，带上所在的 adapter
 */
public interface OnItemClickListener2 {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}
