/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): refresh and load-more call the listeners; only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** 加载更多时显示在列表底部的底部 */
public interface RefreshFooter {

    View getView();
}
