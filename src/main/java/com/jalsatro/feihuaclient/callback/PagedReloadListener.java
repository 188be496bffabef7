/*
 * Takes no arguments; implementers decide how much of the list to reload.
 */
package com.jalsatro.feihuaclient.callback;

/**
 * 订单状态改变后重新加载列表
 */
public interface PagedReloadListener {
    void onReload();
}
