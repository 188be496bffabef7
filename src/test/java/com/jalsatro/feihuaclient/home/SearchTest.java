/*
 * Drives the product search screens end to end. The home page's search box opens a tabbed search
 * page, and both the factory list and a shop's center open the product search page. The helpers
 * search and page let each test type a keyword, submit it with the search icon and read the result
 * titles back. Results arrive one page at a time through the refresh layout's load-more. A search
 * started from a shop returns only that shop's products.
 */
package com.jalsatro.feihuaclient.home;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.FactoryListActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.SearchActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopSearchActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** the home search page; product search by name, paged, in all shops or inside one. */
public class SearchTest extends HomeTestSupport {

    /**
     * Types the keyword first so the icon tap submits exactly what was just typed; the shop test
     * relies on this to run a second and a third search on the same screen.
     */
    private static void search(ShopSearchActivity search, String keyword) {
        type(search, R.id.et_shopsearch_searchKeyWord, keyword);
        click(search, R.id.iv_shopsearch_search);
    }

    private static View page(ShopSearchActivity search) {
        return search.findViewById(R.id.recycler_shopsearch_products);
    }

    @Test
    public void homeSearchPageSwitchesTabsAndOnlyAcknowledgesASearch() {
        MainActivity main = launch(MainActivity.class);
        home(main).findViewById(R.id.relative_home_search).performClick();
        SearchActivity search = launch(SearchActivity.class, nextStarted(main));
        // The factory tab is selected when the page opens; selecting the master tab clears it, so
        // only one tab is selected at a time.
        assertTrue(search.findViewById(R.id.tv_search_factory).isSelected());
        click(search, R.id.tv_search_master);
        assertTrue(search.findViewById(R.id.tv_search_master).isSelected());
        assertFalse(search.findViewById(R.id.tv_search_factory).isSelected());
        TextView input = search.findViewById(R.id.et_search_searchKeyWord);
        input.setText("沙发");
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_search_clear).getVisibility());
        // Submitting from the keyboard shows a toast and opens nothing, which is all this page
        // does with a search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索啦", toast());
        // Clearing empties the field and hides the clear icon, which appeared as soon as the field
        // had text.
        click(search, R.id.iv_search_clear);
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.iv_search_clear).getVisibility());
    }

    @Test
    public void productsByNameInAllShopsArePaged() {
        FactoryListActivity factories = launch(FactoryListActivity.class);
        click(factories, R.id.et_searchKeyWord);
        ShopSearchActivity search = launch(ShopSearchActivity.class, nextStarted(factories));
        search(search, "沙发");
        // The first page holds five products; the sixth matching product is shown only after a
        // load-more.
        assertEquals(Arrays.asList("北欧布艺沙发", "头层真皮沙发", "懒人沙发", "折叠沙发床", "布艺沙发床"),
                texts(page(search), R.id.tv_factoryProduct_title));
        SmartRefreshLayout more = search.findViewById(R.id.smart_shopsearch_refresh);
        // autoLoadmore returns true while another page can be asked for; idle lets that request
        // finish so the sixth title sits at index 5.
        assertTrue(more.autoLoadmore());
        idle();
        assertEquals("实木沙发床", texts(page(search), R.id.tv_factoryProduct_title).get(5));
        assertFalse("no page after the last", more.autoLoadmore());

        // Tapping the first product opens its detail screen with its id, 1 here, in the productId
        // extra.
        tap(page(search).findViewById(R.id.tv_factoryProduct_title));
        Intent detail = nextStarted(search);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("productId", 0));
    }

    @Test
    public void searchInsideAShopFindsOnlyItsProducts() {
        // Shop 4 of type 1 is the shop being searched; its three matches fill a single page, so no
        // load-more follows.
        ShopListInfo.ShopInfo shop = new ShopListInfo.ShopInfo();
        shop.setId(4);
        shop.setShopType(1);
        shop.setShopName("宁波家居工厂");
        ShopCenterActivity center = launch(ShopCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopCenterActivity.class).putExtra("shopInfo", shop));
        click(center, R.id.relative_shopcenter_search);
        ShopSearchActivity search = launch(ShopSearchActivity.class, nextStarted(center));
        search(search, "沙发");
        assertEquals(Arrays.asList("折叠沙发床", "布艺沙发床", "实木沙发床"), texts(page(search), R.id.tv_factoryProduct_title));
        assertFalse(((SmartRefreshLayout) search.findViewById(R.id.smart_shopsearch_refresh)).autoLoadmore());
        search(search, "地板");
        assertEquals("another shop's product is not found here", Collections.emptyList(), texts(page(search), R.id.tv_factoryProduct_title));

        // A keyword of only spaces counts as empty: the screen shows a prompt toast instead of
        // searching.
        search(search, "  ");
        assertEquals("请输入商品关键词哦", toast());
    }
}
