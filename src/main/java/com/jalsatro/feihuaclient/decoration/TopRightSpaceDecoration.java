/*
 * Puts spacing above and to the right of every item. After the super call zeroes the rect, top and
 * right are the only non-zero sides.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 外边距
 */
public class TopRightSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public TopRightSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.top = spacing;
        outRect.right = spacing;
    }
}
