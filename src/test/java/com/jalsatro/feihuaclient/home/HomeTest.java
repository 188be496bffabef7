/*
 * Checks the home page for the default city: the banner, masters, shops and recommended products,
 * the screen each of them opens, and pull-to-refresh. Each tap is checked through the next intent
 * MainActivity started. The banner's page is also launched from its intent, to check its title and
 * the URL its WebView loaded. The last part shrinks the home list, refreshes while rows are
 * scrolled out of view, then scrolls back and checks that every row is bound to its own items.
 */
package com.jalsatro.feihuaclient.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.model.BannerInfo;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.BannerH5Acitivity;
import com.jalsatro.feihuaclient.ui.activity.FactoryListActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterListActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopListActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the home page of a city (banner, masters, shops, recommended products), its rows' screens, refresh. */
public class HomeTest extends HomeTestSupport {

    @Test
    public void homeShowsTheCityAndItsRowsOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class);
        View home = home(main);
        // With no stored choice, home opens on 杭州市.
        assertEquals("杭州市", text(home, R.id.tv_home_location));
        assertEquals(2, banner(home).getAdapter().getCount());
        assertEquals("张师傅", texts(home, R.id.tv_master_name).get(0));
        assertEquals("飞华家具工厂", texts(home, R.id.tv_shop_shopName).get(0));
        assertEquals(Arrays.asList("仿古瓷砖", "强化复合地板", "护眼台灯", "懒人沙发", "智能马桶", "北欧布艺沙发"),
                texts(home, R.id.tv_recommend_name));

        // a banner opens its page, titled with its name
        banner(home).getChildAt(0).performClick();
        Intent page = nextStarted(main);
        // The banner passes itself as the bannerInfo extra; the page takes its title from the
        // banner's name.
        assertEquals("全屋定制节", ((BannerInfo) page.getSerializableExtra("bannerInfo")).getName());
        BannerH5Acitivity h5 = launch(BannerH5Acitivity.class, page);
        assertEquals("全屋定制节", text(h5, R.id.tv_title));
        WebView web = h5.findViewById(R.id.web_bannerh5_content);
        // The WebView loads the banner's page URL.
        assertEquals("http://www.appserver.example:8080/page/banner1.html", shadowOf(web).getLastLoadedUrl());

        // each row opens its screen
        tap(home.findViewById(R.id.tv_master_name));
        Intent master = nextStarted(main);
        assertEquals(MasterDetailActivity.class.getName(), master.getComponent().getClassName());
        // Each tap opens the first item of its row: master id 1, shop id 1 and product id 8.
        assertEquals(1, master.getIntExtra("masterId", 0));
        tap(home.findViewById(R.id.tv_shop_shopName));
        Intent shop = nextStarted(main);
        assertEquals(ShopCenterActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, ((ShopListInfo.ShopInfo) shop.getSerializableExtra("shopInfo")).getId());
        tap(home.findViewById(R.id.tv_recommend_name));
        Intent product = nextStarted(main);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(8, product.getIntExtra("productId", 0));
        // The three category entries start their list screens, checked by class name only.
        home.findViewById(R.id.linear_home_factory).performClick();
        assertEquals(FactoryListActivity.class.getName(), startedClass(main));
        home.findViewById(R.id.linear_home_master).performClick();
        assertEquals(MasterListActivity.class.getName(), startedClass(main));
        home.findViewById(R.id.linear_home_shop).performClick();
        assertEquals(ShopListActivity.class.getName(), startedClass(main));

        // pull to refresh asks again and ends when the answer is shown
        SmartRefreshLayout refresh = home.findViewById(R.id.refresh_home_content);
        assertTrue(refresh.autoRefresh());
        idle();
        // The second true means the first refresh had already finished.
        assertTrue("the first refresh has finished", refresh.autoRefresh());
        idle();
        assertEquals("仿古瓷砖", texts(home, R.id.tv_recommend_name).get(0));
        // a reload while the masters and shops rows are scrolled away above (a list 50 px high); back at the top
        // each row still lists its own items under its title
        RecyclerView rows = home.findViewById(R.id.recycler_home_content);
        // A 50 px list shows only part of a row, so after scrolling to position 3 the master and
        // shop rows are off-screen while the reload binds.
        rows.getLayoutParams().height = 50;
        rows.requestLayout();
        rows.scrollToPosition(3);
        idle();
        assertTrue(refresh.autoRefresh());
        idle();
        // A large negative scroll returns to the top, whatever the content height.
        rows.scrollBy(0, -100000);
        View masters = row(rows, 1);
        View shops = row(rows, 2);
        assertEquals("张师傅", texts(masters, R.id.tv_master_name).get(0));
        // The master row holds no shop items and the shop row no master items, so rebinding during
        // the reload put each row's items in their own place.
        assertEquals(Collections.emptyList(), texts(masters, R.id.tv_shop_shopName));
        assertEquals("飞华家具工厂", texts(shops, R.id.tv_shop_shopName).get(0));
        assertEquals(Collections.emptyList(), texts(shops, R.id.tv_master_name));
    }
}
