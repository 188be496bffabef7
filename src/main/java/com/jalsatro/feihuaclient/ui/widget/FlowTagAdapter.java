package com.jalsatro.feihuaclient.ui.widget;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的适配器：每条数据生成一个标签View。
 */
public abstract class FlowTagAdapter<T> {

    private final List<T> data;

    public FlowTagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View createView(FlowLayout parent, int position, T data);
}
