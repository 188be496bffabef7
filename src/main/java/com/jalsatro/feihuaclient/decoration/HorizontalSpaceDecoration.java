/*
 * Gives each item spacing on its left and right. In a row, the outer edges then get spacing and
 * neighbours sit 2×spacing apart, for example 6 at the ends and 12 between items.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 水平方向间隔
 */
public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public HorizontalSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
