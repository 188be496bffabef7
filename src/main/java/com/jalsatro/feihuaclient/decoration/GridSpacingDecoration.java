/*
 * Spaces a two-column grid so the outer edges get spacing and the middle gap also totals spacing.
 * Only the first row gets top spacing.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 表格间隔
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With two columns, positions 0 and 1 form the first row.
        if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
            outRect.top = spacing;
        }
        // Even positions are the left column. With spacing 10, the left item gets 10 outside and 5
        // inside, and the right item 5 inside and 10 outside, making a middle gap of 10. An odd
        // spacing such as 7 gives 3+3=6 through integer division.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.right = spacing / 2;
            outRect.left = spacing;
        } else {
            outRect.right = spacing;
            outRect.left = spacing / 2;
        }
    }
}
