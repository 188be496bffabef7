/*
 * Maps a tab position to a page, creating a new fragment on each call.
 */
package com.jalsatro.feihuaclient.factory;

import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.ui.home.HomeFragment;
import com.jalsatro.feihuaclient.ui.home.MessageFragment;
import com.jalsatro.feihuaclient.ui.home.MineFragment;
import com.jalsatro.feihuaclient.ui.home.OrderFragment;

/**
 * 主页面的四个页面，顺序与底部切换按钮一致：首页、消息、订单、我的
 */
public class FragmentFactory {

    public static BaseFragment getFragment(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MessageFragment();
            case 2:
                return new OrderFragment();
            case 3:
                return new MineFragment();
            default:
                // A position outside 0 to 3 returns null rather than throwing.
                return null;
        }
    }
}
