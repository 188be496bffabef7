/*
 * Creates a new order-list page for a tab position, a fresh instance on each call.
 */
package com.jalsatro.feihuaclient.fragment;

import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.ui.order.FactoryOrderFragment;
import com.jalsatro.feihuaclient.ui.order.OrderTabsFragment;
import com.jalsatro.feihuaclient.ui.order.ShopOrderFragment;

/**
 * 订单页的三个列表：厂家订单、店铺订单、师傅订单
 */
public class OrderListFactory {

    /**
     * Positions 0 to 2 map to three order-list fragments; any other position returns null.
     */
    public static BaseFragment newInstance(int position) {
        switch (position) {
            case 0:
                return new FactoryOrderFragment();
            case 1:
                return new ShopOrderFragment();
            case 2:
                return new OrderTabsFragment();
            default:
                return null;
        }
    }
}
