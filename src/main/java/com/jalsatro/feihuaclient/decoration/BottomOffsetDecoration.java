/*
 * Adds spacing pixels under each item, including the last, by setting only the bottom of the
 * offset rect. The other three sides keep what RecyclerView passes in.
 */
package com.jalsatro.feihuaclient.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 底部偏移
 */
public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public BottomOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
