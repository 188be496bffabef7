/*
 * Takes no arguments, so listeners must read the address data again themselves.
 */
package com.jalsatro.feihuaclient.callback;

/**
 * 地址被删除或设为默认后回调
 */
public interface OnAddressItemClickListener {
    void onAddressDeleted();
}
