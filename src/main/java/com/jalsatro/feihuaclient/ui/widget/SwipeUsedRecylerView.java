package com.jalsatro.feihuaclient.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 放置SwipeLayout侧滑条目的RecyclerView：横向拖动交给条目处理（条目拖动时请求父View不拦截），
 * 纵向拖动由列表滚动。
 */
public class SwipeUsedRecylerView extends RecyclerView {

    public SwipeUsedRecylerView(Context context) {
        super(context);
    }

    public SwipeUsedRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeUsedRecylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
