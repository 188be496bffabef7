/*
 * No order is passed, so listeners fetch the current state again after the change.
 */
package com.jalsatro.feihuaclient.callback;

/**
 * 订单状态改变（取消、付款、确认收货）后回调
 */
public interface OrderChangeListener {
    void onOrderChanged();
}
