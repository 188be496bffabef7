/*
 * Gives every RecyclerView item the same bottom offset, so consecutive items sit spacing pixels
 * apart and the last item also gets that gap below it.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 底部空隙
 */
public class BottomGapDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public BottomGapDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }

}
