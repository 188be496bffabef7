/*
 * Reports the spec and the color together as a pair on each callback.
 */
package com.jalsatro.feihuaclient.listener;

/**
 * 商品规格、颜色选择改变
 */
public interface OnTagSelectedListener {
    void onTagSelected(String spec, String color);
}
