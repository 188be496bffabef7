/*
 * Scroll callback that receives the new x and y offsets and the previous ones.
 */
package com.jalsatro.feihuaclient.listener;

/**
 * 滚动监听（MonitoredScrollView 滚动时回调）
 */
public interface StatusBarInitializer {
    void onScrollChanged(int x, int y, int oldx, int oldy);
}
