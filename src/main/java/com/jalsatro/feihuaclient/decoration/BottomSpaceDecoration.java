/*
 * RecyclerView calls getItemOffsets for each child during layout. Setting only outRect.bottom puts
 * spacing below every item, so two neighbours sit spacing apart.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 底部间隔
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public BottomSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
