/*
 * Spaces a run of items so the outer edges match the inner gaps. Every item gets doubled top and
 * bottom offsets, and only the first and last adapter positions get a doubled outer side.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * top和bottom用spacing*2，首尾子布局的外侧用spacing*2，其余左右用spacing
 */
public class GridEdgeDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridEdgeDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = 2 * spacing;
        outRect.bottom = 2 * spacing;
        // With spacing 5, the first item gets left 10 and right 5. Each neighbour adds 5, so inner
        // gaps are 10, the same as the outer edge.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = 2 * spacing;
        } else {
            outRect.left = spacing;
        }
        // state.getItemCount() is the count for this layout pass. With one item, position 0 is
        // also the last, so both of its sides get 2×spacing.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = 2 * spacing;
        } else {
            outRect.right = spacing;
        }
    }
}
