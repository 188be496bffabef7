/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): refresh and load-more call the listeners; only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** 刷新时显示在列表顶部的头部 */
public interface RefreshHeader {

    View getView();
}
