package com.jalsatro.feihuaclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Set;

/**
 * 单选标签流式布局：点击一个标签将其选中（View.setSelected），其余取消，并回调选中的位置。
 */
public class TagFlowLayout extends FlowLayout {

    private TagSelectCallback selectCallback;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(FlowTagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.createView(this, i, adapter.getItem(i));
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tagView);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (selectCallback != null) {
            selectCallback.onTagSelected(Collections.singleton(position));
        }
    }

    public void setOnSelectListener(TagSelectCallback callback) {
        selectCallback = callback;
    }

    public interface TagSelectCallback {
        void onTagSelected(Set<Integer> positions);
    }
}
