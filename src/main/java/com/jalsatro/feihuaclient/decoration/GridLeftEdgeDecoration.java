/*
 * Spaces a four-column grid. Every item gets top and right spacing, and only positions that are
 * multiples of 4 also get left spacing, so the outer edges and the column gaps come out equal.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每行4个，每行第一个item左侧需要spacing，所有item需要top和right spacing
 */
public class GridLeftEdgeDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridLeftEdgeDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Needs a span count of 4, so that positions 0, 4, 8 and so on start rows. With spacing 8,
        // each column gap is 8 (one item's right plus 0 on the next item's left), matching both
        // outer edges. The super call zeroed the rect, so bottom stays 0.
        if (parent.getChildAdapterPosition(view) % 4 == 0) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
        } else {
            outRect.top = spacing;
            outRect.right = spacing;
        }
    }
}
