/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): refresh and load-more call the listeners; only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** 全局默认底部的构建器 */
public interface DefaultRefreshFooterCreater {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
