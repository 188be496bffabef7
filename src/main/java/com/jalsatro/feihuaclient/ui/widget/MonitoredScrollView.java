package com.jalsatro.feihuaclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalsatro.feihuaclient.listener.StatusBarInitializer;

/**
 * 可以监听滚动位置变化的ScrollView。
 */
public class MonitoredScrollView extends ScrollView {

    private StatusBarInitializer onScrollViewListener;

    public MonitoredScrollView(Context context) {
        super(context);
    }

    public MonitoredScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoredScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(StatusBarInitializer listener) {
        onScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
