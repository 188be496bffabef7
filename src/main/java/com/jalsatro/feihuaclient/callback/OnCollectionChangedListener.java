/*
 * Carries no details, so listeners reload the whole collection after a change.
 */
package com.jalsatro.feihuaclient.callback;

/**
 * 收藏列表有改动（取消收藏）后回调
 */
public interface OnCollectionChangedListener {
    void onCollectionChanged();
}
