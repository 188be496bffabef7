/*
 * Click callback that passes a type value along with the clicked view and its position.
 */
package com.jalsatro.feihuaclient.listener;

import android.view.View;

/**
 * 分类条目点击
 */
public interface CategoryClickListener {
    void onItemClick(int type, View view, int position);
}
