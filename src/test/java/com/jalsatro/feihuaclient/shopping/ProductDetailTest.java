/*
 * Tests the product detail screen for product 1 against the test server. It checks the name,
 * prices, sales, shop, banner and detail pictures. The spec sheet, a popup picked by spec and
 * colour, shows that choice's price and stock. Its quantity button raises the amount, and it adds
 * to the cart or builds the order handed to the confirm screen. Collecting toggles on the server.
 * The reviews, the full review list with its filter, the shop and the customer-service chat are
 * reached from the same screen. Guests, an unchosen spec, an out-of-stock choice and a dead
 * session are each refused. An off-shelf product shows a dialog and closes the screen.
 */
package com.jalsatro.feihuaclient.shopping;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.ShopListInfo;
import com.jalsatro.feihuaclient.ui.activity.ChatActivity;
import com.jalsatro.feihuaclient.ui.activity.CommentActivity;
import com.jalsatro.feihuaclient.ui.activity.ConfirmOrderActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopCenterActivity;
import com.jalsatro.feihuaclient.utils.PopupUtils;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** a product's detail, its spec and colour, cart, buy now, collect, reviews and shop. */
@Config(qualifiers = "h1600dp")
public class ProductDetailTest extends AppTestBase {

    private static ProductDetailActivity open(int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
        // The product id travels as an int extra, the same key the collection list sets when it
        // opens a product.
        return launch(ProductDetailActivity.class, intent);
    }

    /** Opens the spec sheet and picks a spec and a colour; returns the sheet. */
    private static View choose(ProductDetailActivity detail, String field, String color) {
        tapText(detail, "请选择规格");
        // The sheet is read from PopupUtils' static popupWindow, so it is the last popup the app
        // opened.
        View sheet = PopupUtils.popupWindow.getContentView();
        tapText(sheet, field);
        tapText(sheet, color);
        return sheet;
    }

    @Test
    public void specCartAndBuyNow() throws Exception {
        login();
        ProductDetailActivity detail = open(1);
        assertEquals("北欧布艺沙发", text(detail, R.id.tv_productDetail_name));
        assertEquals("1999.00", text(detail, R.id.tv_productDetail_price));
        // The old price carries the currency sign, the current price does not.
        assertEquals("￥3999.00", text(detail, R.id.tv_productDetail_oldPrice));
        assertEquals("销量120", text(detail, R.id.tv_productDetail_sales));
        assertEquals("飞华家具工厂", text(detail, R.id.tv_shopName));
        // the main pictures in the banner, the detail pictures below
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner_productDetail_banner)).getChildAt(0))
                .getAdapter().getCount());
        // laid out as the screen shows them, not only held by the adapter
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_productDetail_productDetail)).getChildCount());

        View sheet = choose(detail, "双人位", "米白");
        assertEquals("￥1999.00", text(sheet, R.id.tv_productDetail_price));
        assertEquals("库存:8", text(sheet, R.id.tv_productDetail_stock));
        // Raises the quantity from 1 to 2, which the summary line below shows as X2.
        sheet.findViewById(R.id.iv_productDetail_add).performClick();
        assertEquals("规格:双人位 , 颜色:米白 , 数量:X2", text(detail, R.id.tv_productDetail_selectedSpecific));
        tapText(sheet, "加入购物车");
        assertEquals("加入购物车成功", toast());
        // Item 1004 is product 1's two-seat, off-white choice; the trailing comma keeps the match
        // to this one entry.
        assertTrue(post("appShopOrder/cartsList.app").contains("\"itemId\":1004,\"productId\":1,"));

        tapText(sheet, "立即购买");
        // The order goes to the confirm screen as a JSON string extra, not as separate extras.
        JSONObject order = new JSONObject(started(ConfirmOrderActivity.class).getStringExtra("orderStr"));
        assertEquals(1, order.getInt("payType"));
        // One entry with the chosen item and the quantity of 2 set on the sheet.
        assertEquals("[{\"itemId\":1004,\"num\":2}]", order.getJSONArray("itemList").toString());
    }

    @Test
    public void anAnswerWithoutCommentsStillOffersTheSpecs() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // the detail answer comes without its comment list
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            // Renaming the key leaves the answer without a comment list while the rest still
            // parses.
            String body = answer.body().string().replace("\"commList\":", "\"other\":");
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), body)).build();
        }).build());
        try {
            View sheet = choose(open(1), "双人位", "米白");
            // The stock shows, so the specs were read even though the comments were missing.
            assertEquals("库存:8", text(sheet, R.id.tv_productDetail_stock));
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void collectReviewsShopAndChat() {
        login();
        ProductDetailActivity detail = open(1);
        View collect = detail.findViewById(R.id.tv_productDetail_collect);
        tapText(detail, "收藏");
        assertEquals("收藏成功", toast());
        // The collect button's selected state follows the server's answer, on when collected and
        // off after removal.
        assertTrue(collect.isSelected());
        // The trailing comma keeps ids such as 10 from matching.
        assertTrue(post("appUser/getCollectionList.app", "pageNum", 1).contains("\"productId\":1,"));
        tapText(detail, "收藏");
        assertEquals("已取消收藏", toast());
        assertFalse(collect.isSelected());
        assertTrue(post("appUser/getCollectionList.app", "pageNum", 1).contains("\"list\":[]"));

        assertEquals(Arrays.asList("坐垫有点硬。", "颜色和图片一致，物流快。", "做工很好，坐着很舒服。"),
                texts(detail, R.id.tv_comment_comment));
        // The screen shows the same three reviews as the full list, in the same order.
        tapText(detail, "查看全部评价");
        CommentActivity comments = follow(CommentActivity.class);
        assertEquals(Arrays.asList("坐垫有点硬。", "颜色和图片一致，物流快。", "做工很好，坐着很舒服。"),
                texts(comments, R.id.tv_comment_comment));
        // The bad-review filter leaves only the one matching review.
        tapText(comments, "差评");
        assertEquals(Arrays.asList("坐垫有点硬。"), texts(comments, R.id.tv_comment_comment));

        tapText(detail, "店铺");
        // The shop is passed to its screen as a serialized object, carrying the id and name shown
        // on the detail screen.
        ShopListInfo.ShopInfo shop = (ShopListInfo.ShopInfo) started(ShopCenterActivity.class).getSerializableExtra("shopInfo");
        assertEquals(1, shop.getId());
        assertEquals("飞华家具工厂", shop.getShopName());
        tapText(detail, "客服");
        // Customer service first opens a popup, and its online option starts the chat with the
        // shop's user id.
        tapText(PopupUtils.popupWindow.getContentView(), "在线客服");
        assertEquals("shop1", started(ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void buyingNeedsALoginAChosenSpecAndStock() {
        ProductDetailActivity detail = open(1);
        // Without a login, both buying and collecting show a toast and send the user to the login
        // screen.
        tapText(detail, "加入购物车");
        assertEquals("请先登录", toast());
        started(LoginActivity.class);
        tapText(detail, "收藏");
        assertEquals("请先登录", toast());
        started(LoginActivity.class);

        login();
        tapText(detail, "立即购买");
        // Buying before any spec is chosen is refused with a toast.
        assertEquals("请选择想要购买的产品规格", toast());
        View sheet = choose(detail, "三人位", "米白");
        // The three-seat, off-white choice has no stock, so adding it to the cart is refused and
        // the cart stays empty.
        assertEquals("库存:0", text(sheet, R.id.tv_productDetail_stock));
        tapText(sheet, "加入购物车");
        assertEquals("该商品库存不足", toast());
        assertTrue(post("appShopOrder/cartsList.app").contains("\"cartsList\":[]"));

        // a session the server no longer knows: collecting asks to log in again
        post("appUser/logout.app");
        tapText(detail, "收藏");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        started(LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void anOffShelfProductSaysSoAndCloses() {
        // Product 13 is off the shelf on the test server.
        ProductDetailActivity detail = open(13);
        assertTrue(findText(dialog(), "该商品已下架") != null);
        tapInDialog("确定");
        // Confirming the dialog finishes the detail screen.
        assertTrue(detail.isFinishing());
    }
}
