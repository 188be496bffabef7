/*
 * Robolectric tests that run the shop screens against the test server from AppTestBase and check
 * the texts shown and the extras of the intents started. Each test sets a location, launches
 * ShopListActivity, ShopSearchActivity or a shop page reached through openShop, and moves on by
 * tapping visible texts. Choices shown in a popup are tapped in PopupUtils.popupWindow's content
 * view rather than in the activity. One test stops the server and restarts it on the same port, so
 * that a failed page load can be retried.
 */
package com.jalsatro.feihuaclient.shopping;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.ChatActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MapLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.MyLocationActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopListActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopSearchActivity;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** shops near the location (category, sort), a shop's page (goods, reviews, search, contact, map). */
@Config(qualifiers = "h1600dp")
public class ShopTest extends AppTestBase {

    /**
     * Every shop is opened from the same Hangzhou location. The list therefore holds the three
     * Hangzhou shops checked in the first test, and tapping one name reaches that shop's page.
     */
    private static ShopCenterActivity openShop(String name) {
        locatedAt("浙江省杭州市西湖区北山街道/杭州市");
        ShopListActivity list = launch(ShopListActivity.class);
        tapText(list, name);
        return follow(ShopCenterActivity.class);
    }

    @Test
    public void shopsNearByCategoryAndReviewsThenTheShop() {
        locatedAt("浙江省杭州市西湖区北山街道/杭州市");
        ShopListActivity list = launch(ShopListActivity.class);
        assertEquals("浙江省杭州市西湖区北山街道", text(list, R.id.tv_shoplist_location));
        assertEquals(Arrays.asList("西湖建材门店", "滨江灯饰馆", "飞华家具工厂"), texts(list, R.id.tv_shoplist_shopName));
        // Only the nearest shop gets an exact distance; the other two show "> 5km".
        assertEquals(Arrays.asList("2.1km", "> 5km", "> 5km"), texts(list, R.id.tv_shoplist_distance));
        // Sorting by good reviews reorders the same three shops and puts the factory first.
        tapText(list, "好评优先");
        assertEquals(Arrays.asList("飞华家具工厂", "西湖建材门店", "滨江灯饰馆"), texts(list, R.id.tv_shoplist_shopName));
        tapText(list, "全部");
        // The category list opens in a popup, so the tap goes to the popup's content view.
        tapText(PopupUtils.popupWindow.getContentView(), "灯具");
        // The chosen category replaces the "全部" button's label and filters the list down to the
        // lighting shop.
        assertEquals("灯具", text(list, R.id.rbtn_shoplist_all));
        assertEquals(Arrays.asList("滨江灯饰馆"), texts(list, R.id.tv_shoplist_shopName));

        tapText(list, "滨江灯饰馆");
        ShopCenterActivity shop = follow(ShopCenterActivity.class);
        assertEquals("滨江灯饰馆", text(shop, R.id.tv_shopName));
        // The shop page lists only that shop's goods, here two lamps.
        assertEquals(Arrays.asList("水晶吊灯", "护眼台灯"), texts(shop, R.id.tv_factoryProduct_title));
    }

    @Test
    public void aClosedCityOrNoLocationShowTheirDialogs() {
        // A location in a city with no service raises the not-yet-open dialog instead of a list.
        locatedAt("北京市东城区东华门街道/北京市");
        launch(ShopListActivity.class);
        assertTrue(findText(dialog(), "该城市尚未开通服务，敬请期待") != null);

        // no location: the locate-fail dialog; choosing a place loads the shops near it, cancelling leaves
        locatedAt("");
        ShopListActivity list = launch(ShopListActivity.class);
        tapText(list, "选择位置");
        // "选择位置" starts MyLocationActivity for a result. The test answers in its place with
        // address and city extras, and idle() lets the shop request for the new place finish.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MyLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("address", "浙江省杭州市上城区湖滨街道").putExtra("city", "杭州市"));
        idle();
        assertEquals("浙江省杭州市上城区湖滨街道", text(list, R.id.tv_shoplist_location));
        assertEquals(Arrays.asList("西湖建材门店", "滨江灯饰馆", "飞华家具工厂"), texts(list, R.id.tv_shoplist_shopName));

        locatedAt("");
        list = launch(ShopListActivity.class);
        // Cancelling the locate-fail dialog finishes the list activity.
        tapText(list, "取消");
        assertTrue(list.isFinishing());
    }

    @Test
    public void shopGoodsPageAndReviewsTab() throws Exception {
        // The first page of the factory's goods holds five items.
        ShopCenterActivity shop = openShop("飞华家具工厂");
        assertEquals(5, texts(shop, R.id.tv_factoryProduct_title).size());
        SmartRefreshLayout refresh = shop.findViewById(R.id.smart_shopcenter_refresh);
        // a next page that fails to load is asked for again, not skipped
        int port = server.port();
        // The server is restarted in finally on the same port, so that a failed assertion does not
        // leave later steps without a server.
        server.stop();
        try {
            assertTrue(refresh.autoLoadmore());
            idle();
        } finally {
            server.start(port);
        }
        // The retry fetches the page that failed before. Six titles prove it was not skipped, and
        // the next call starts no load because all six are shown.
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals(6, texts(shop, R.id.tv_factoryProduct_title).size());
        assertFalse(refresh.autoLoadmore());

        tapText(shop, "全部评价");
        assertEquals(Arrays.asList("坐垫有点硬。", "颜色和图片一致，物流快。", "做工很好，坐着很舒服。"),
                texts(shop, R.id.tv_comment_comment));
        tapText(shop, "全部商品");
        tapText(shop, "北欧布艺沙发");
        // Tapping a product starts ProductDetailActivity with that product's id.
        assertEquals(1, started(ProductDetailActivity.class).getIntExtra("productId", -1));
    }

    @Test
    public void aNewSearchWhileMoreIsLoadingShowsOnlyTheNewKeyword() throws Exception {
        ShopSearchActivity search = launch(ShopSearchActivity.class);
        SmartRefreshLayout refresh = search.findViewById(R.id.smart_shopsearch_refresh);
        type(search, R.id.et_shopsearch_searchKeyWord, "沙发");
        click(search, R.id.iv_shopsearch_search);
        assertTrue(refresh.autoLoadmore());
        // the next page of 沙发 is answered but not yet handled when 床 is searched
        while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        type(search, R.id.et_shopsearch_searchKeyWord, "床");
        click(search, R.id.iv_shopsearch_search);
        assertEquals(Arrays.asList("北欧双人床", "儿童上下床", "折叠沙发床", "布艺沙发床", "实木沙发床"),
                texts(search, R.id.tv_factoryProduct_title));
        // Loading more now adds the sixth 床 result.
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals("实木高低床", texts(search, R.id.tv_factoryProduct_title).get(5));
    }

    @Test
    public void shopSearchContactAndMap() {
        ShopCenterActivity shop = openShop("西湖建材门店");
        tapText(shop, "搜索店内商品");
        // The shop id for 西湖建材门店 is 2.
        assertEquals(2, started(ShopSearchActivity.class).getIntExtra("shopId", -1));

        // address on the map (a shop of type 2)
        tapText(shop, "杭州市西湖区文三路100号    [查看地图]");
        Intent map = started(MapLocationActivity.class);
        assertEquals("杭州市西湖区文三路100号", map.getStringExtra("address"));
        assertEquals("西湖建材门店", map.getStringExtra("name"));

        // chat needs a login
        tapText(shop, "联系客服");
        tapText(PopupUtils.popupWindow.getContentView(), "在线客服");
        assertEquals("请先登录", toast());
        started(LoginActivity.class);
        // After logging in, the same popup is tapped again without reopening "联系客服".
        login();
        tapText(PopupUtils.popupWindow.getContentView(), "在线客服");
        // The chat user id is "shop" followed by the shop id.
        assertEquals("shop2", started(ChatActivity.class).getStringExtra("userId"));

        // call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapText(shop, "联系客服");
        tapText(PopupUtils.popupWindow.getContentView(), "0571-88880002");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dash in the shown number is dropped from the tel: URI.
        assertEquals("tel:057188880002", call.getDataString());
    }
}
