/*
 * Implementers reload their own data whenever refreshData is called.
 */
package com.jalsatro.feihuaclient.callback;

/**
 * 会话列表变化后通知页面刷新
 */
public interface FragmentLifecycle {
    void refreshData();
}
