/*
 * Tests the factory screens: the category tree and a leaf category's product list in each sort
 * order. The first top category's second categories and products are shown without a tap; tapping
 * another top category swaps both lists. A product name opens the list of products in that
 * category, which sorts by good rate by default, then by sales, and by price high to low and, on a
 * second tap, low to high. Paging is checked on the bed category: five a page, a sort or a refresh
 * reloading from page one, a failed page retried, and the sort kept across a pause and restart. A
 * last test edits the server's answer to have no top categories.
 */
package com.jalsatro.feihuaclient.shopping;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.FactoryListActivity;
import com.jalsatro.feihuaclient.ui.activity.FactoryProductActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;

import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** factory categories, a category's tree, a sub-category's products in the chosen order. */
@Config(qualifiers = "h1600dp")
public class FactoryTest extends AppTestBase {

    @Test
    public void categoriesTreeAndSortedProductsThenDetail() {
        FactoryListActivity factories = launch(FactoryListActivity.class);
        // The first top category is selected at launch, so its second categories and their
        // products are shown without a tap.
        assertEquals(Arrays.asList("家具", "建材", "灯具"), texts(factories, R.id.tv_factorylist_category));
        assertEquals(Arrays.asList("客厅家具", "卧室家具"), texts(factories, R.id.tv_factorylist_secondCategory));
        assertEquals(Arrays.asList("沙发", "茶几", "床", "衣柜"), texts(factories, R.id.tv_factorylist_productName));
        // Tapping another top category replaces both the second categories and the products below
        // them.
        tapText(factories, "建材");
        assertEquals(Arrays.asList("地面材料", "卫浴"), texts(factories, R.id.tv_factorylist_secondCategory));
        assertEquals(Arrays.asList("瓷砖", "地板", "马桶"), texts(factories, R.id.tv_factorylist_productName));
        tapText(factories, "家具");
        // Back on the first category, tapping a product name opens that category's product list.
        tapText(factories, "沙发");

        FactoryProductActivity products = follow(FactoryProductActivity.class);
        assertEquals("沙发", text(products, R.id.tv_title));
        // good rate first (the default), then sales, then price high to low and low to high
        assertEquals(Arrays.asList("头层真皮沙发", "北欧布艺沙发", "懒人沙发"), texts(products, R.id.tv_factoryProduct_title));
        assertEquals(Arrays.asList("好评率92%", "好评率89%", "好评率88%"), texts(products, R.id.tv_factoryProduct_commentRate));
        tapText(products, "销量优先");
        assertEquals(Arrays.asList("懒人沙发", "北欧布艺沙发", "头层真皮沙发"), texts(products, R.id.tv_factoryProduct_title));
        assertEquals(Arrays.asList("销量300", "销量120", "销量35"), texts(products, R.id.tv_factoryProduct_sales));
        // The first tap on the price tab sorts high to low: 6999, 1999, 299.
        tapText(products, "价格");
        assertEquals(Arrays.asList("6999.00", "1999.00", "299.00"), texts(products, R.id.tv_factoryProduct_price));
        // A second tap on the same tab reverses to low to high; here that is the same order as by
        // sales.
        tapText(products, "价格");
        assertEquals(Arrays.asList("懒人沙发", "北欧布艺沙发", "头层真皮沙发"), texts(products, R.id.tv_factoryProduct_title));

        tapText(products, "北欧布艺沙发");
        ProductDetailActivity detail = follow(ProductDetailActivity.class);
        assertEquals("北欧布艺沙发", text(detail, R.id.tv_productDetail_name));
    }

    @Test
    public void productsPageAndASortOrARefreshStartsAgainAtPageOne() throws Exception {
        FactoryListActivity factories = launch(FactoryListActivity.class);
        tapText(factories, "床");
        // Built through its own controller, so the test can later pause, stop and restart the same
        // activity.
        ActivityController<FactoryProductActivity> controller = Robolectric.buildActivity(FactoryProductActivity.class,
                started(FactoryProductActivity.class)).setup();
        idle();
        FactoryProductActivity products = controller.get();
        SmartRefreshLayout refresh = products.findViewById(R.id.smart_factoryProduct_refresh);
        // Six beds in all, five on the first page.
        assertEquals(Arrays.asList("儿童上下床", "北欧双人床", "实木沙发床", "布艺沙发床", "实木高低床"),
                texts(products, R.id.tv_factoryProduct_title));
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals("折叠沙发床", texts(products, R.id.tv_factoryProduct_title).get(5));
        // The sixth arrived on page two and no more pages remain.
        assertFalse(refresh.autoLoadmore());

        // A new sort reloads from page one, so only five rows are left.
        tapText(products, "销量优先");
        assertEquals(Arrays.asList("北欧双人床", "儿童上下床", "折叠沙发床", "布艺沙发床", "实木沙发床"),
                texts(products, R.id.tv_factoryProduct_title));
        // a next page that fails to load is asked for again, not skipped
        int port = server.port();
        server.stop();
        try {
            assertTrue(refresh.autoLoadmore());
            idle();
        } finally {
            server.start(port);
        }
        assertTrue(refresh.autoLoadmore());
        idle();
        // Six rows: the retried load appended page two rather than a later page.
        assertEquals(6, texts(products, R.id.tv_factoryProduct_title).size());
        assertTrue(refresh.autoRefresh());
        idle();
        // A refresh drops back to page one's five rows.
        assertEquals(5, texts(products, R.id.tv_factoryProduct_title).size());

        // back from a product, the chosen sort stays
        controller.pause().stop().restart().resume();
        idle();
        // After restart the list still starts with the sales sort's first product.
        assertEquals("北欧双人床", texts(products, R.id.tv_factoryProduct_title).get(0));
    }

    @Test
    public void anEmptyCategoryListLeavesTheScreenEmpty() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // the server answers with no top categories
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            // The body can be read only once, so a new one is built from the edited string. The
            // edit empties topList and moves its old items under an unused key, keeping the JSON
            // valid: "topList":[{...}] becomes "topList":[],"other":[{...}].
            String body = answer.body().string().replace("\"topList\":[", "\"topList\":[],\"other\":[");
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), body)).build();
        }).build());
        try {
            FactoryListActivity factories = launch(FactoryListActivity.class);
            // With no top categories nothing is selected, so both the categories and the products
            // stay empty.
            assertEquals(0, texts(factories, R.id.tv_factorylist_category).size());
            assertEquals(0, texts(factories, R.id.tv_factorylist_productName).size());
        } finally {
            // Restores the original client so other tests get unedited answers.
            OkGo.getInstance().setOkHttpClient(client);
        }
    }
}
