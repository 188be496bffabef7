/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): refresh and load-more call the listeners; only the members this app calls. */
package com.scwang.smartrefresh.layout.constant;

/** 头部/底部的变换方式；Translate：随内容一起平移 */
public enum SpinnerStyle {
    Translate
}
