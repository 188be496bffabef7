/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): refresh and load-more call the listeners; only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** 刷新布局，监听器回调里传回的就是它 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** 是否允许上拉加载更多 */
    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    /** 像用户下拉一样开始刷新：显示头部并调用 OnRefreshListener；正在刷新或加载时返回 false */
    boolean autoRefresh();

    /** 像用户上拉一样开始加载：显示底部并调用 OnLoadmoreListener；不允许加载或正忙时返回 false */
    boolean autoLoadmore();
}
