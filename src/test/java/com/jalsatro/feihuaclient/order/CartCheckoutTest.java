/*
 * Drives the cart, confirm-order and pay-success screens under Robolectric against the test
 * server, then reads back through post what the server now holds. Each test except the pay-success
 * one logs in and seeds cart lines or addresses on the server before launching a screen, because a
 * screen loads its data when it opens. Screens started by a tap are reached by launching the
 * intent nextStarted returns, so their extras are the ones the app built. Cart totals asserted
 * here follow from the seeded prices and quantities. The last test shows that a session the server
 * has dropped sends the user to login.
 */
package com.jalsatro.feihuaclient.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.ConfirmOrderActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.PaySuccessActivity;
import com.jalsatro.feihuaclient.ui.activity.ShoppingCartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the cart, confirm order and Alipay (which answers unpaid), the pay-success page. */
public class CartCheckoutTest extends OrderTestBase {
    /**
     * Id of the cart's list; rows and row in OrderTestBase cast it to RecyclerView.
     */
    private static final int LIST = R.id.exListView;

    /**
     * Seeds a cart line straight on the server, so a cart launched afterwards loads it; both
     * values go as form strings.
     */
    private static void addToCart(int itemId, int num) throws Exception {
        post("appShopOrder/addCarts.app", "itemId", String.valueOf(itemId), "num", String.valueOf(num));
    }

    @Test
    public void cartSelectsChangesQuantityDeletesAndSyncsOnLeaving() throws Exception {
        login();
        addToCart(3001, 1);   // 懒人沙发 299, 飞华家具工厂
        addToCart(12001, 2);  // 护眼台灯 199, 滨江灯饰馆
        Activity cart = launch(ShoppingCartActivity.class);
        assertEquals(2, rows(cart, LIST));
        assertEquals("飞华家具工厂", text(row(cart, LIST, 0), R.id.tv_shoppingcart_shopName));
        assertEquals("滨江灯饰馆", text(row(cart, LIST, 1), R.id.tv_shoppingcart_shopName));

        // Ticking the first shop selects its one line, 299 × 1, giving ￥299.00.
        tap(row(cart, LIST, 0).findViewById(R.id.checkbox_shoppingcart_productSelect));
        assertEquals("总计(不含运费)：￥299.00", text(cart, R.id.tv_shoppingcart_orderPrice));
        tap(row(cart, LIST, 0).findViewById(R.id.btn_shoppingcart_edit));
        // In edit mode the plus raises the sofa to 2, so the total becomes 299 × 2 = 598.
        tap(row(cart, LIST, 0).findViewById(R.id.iv_shoppingcart_add));
        assertEquals("2", text(row(cart, LIST, 0), R.id.et_shoppingart_num));
        assertEquals("总计(不含运费)：￥598.00", text(cart, R.id.tv_shoppingcart_orderPrice));
        // Select all adds the lamp line: 598 + 199 × 2 = 996.
        click(cart, R.id.linear_shoppingcart_selectAll);
        assertEquals("总计(不含运费)：￥996.00", text(cart, R.id.tv_shoppingcart_orderPrice));

        // edit mode: untick all, tick the lamp, delete it
        click(cart, R.id.tv_right);
        assertEquals("删除", text(cart, R.id.tv_shoppingcart_payOrDelete));
        // With every line ticked, select all now unticks them all, so after the next tap only the
        // lamp is chosen.
        click(cart, R.id.linear_shoppingcart_selectAll);
        tap(row(cart, LIST, 1).findViewById(R.id.checkbox_shoppingcart_productSelect));
        click(cart, R.id.tv_shoppingcart_payOrDelete);
        waitForToast("删除成功");
        assertEquals(1, rows(cart, LIST));
        // the delete reloads the cart: a quantity changed on this screen is only sent when leaving
        assertEquals("1", text(row(cart, LIST, 0), R.id.et_shoppingart_num));
        // Raises the sofa to 2 on screen only; the check after leaving shows the value reached the
        // server.
        tap(row(cart, LIST, 0).findViewById(R.id.iv_shoppingcart_add));

        // leaving sends the quantities
        cart.onBackPressed();
        // Lets the sync request sent on back finish before the cart is read from the server.
        idle();
        assertTrue(cart.isFinishing());
        String lines = post("appShopOrder/cartsList.app");
        // The body is the failure message; all three parts hold only if the quantity was sent and
        // the lamp stayed deleted.
        assertTrue(lines, lines.contains("\"itemId\":3001") && lines.contains("\"num\":2") && !lines.contains("12001"));
    }

    @Test
    public void checkoutConfirmsWithPickedAddressAndAlipayAnswersUnpaid() throws Exception {
        login();
        addToCart(12001, 2);
        // Adds a second, non-default address, so confirm opens with the seeded default and shows
        // the new one only once it is picked.
        post("appAddress/editAddress.app", "addName", "小红", "addMobile", "13700137000", "addArea", "浙江省杭州市滨江区",
                "addAddress", "江南大道1号", "isDefualt", "0");
        Activity cart = launch(ShoppingCartActivity.class);
        click(cart, R.id.linear_shoppingcart_selectAll);
        click(cart, R.id.tv_shoppingcart_payOrDelete);
        // Outside edit mode the bottom button starts ConfirmOrderActivity; launching that same
        // intent keeps the chosen lines it carries.
        Activity confirm = launch(ConfirmOrderActivity.class, nextStarted(cart));
        assertEquals("小明", text(confirm, R.id.tv_confirmorder_receiver));
        assertEquals("￥408.00", text(confirm, R.id.tv_confirmorder_totalPrice));  // 199 x 2 + 10 freight

        click(confirm, R.id.linear_confirmorder_addressDetail);
        Intent pick = nextStarted(confirm);
        Activity addresses = launch(AddressManageActivity.class, pick);
        // Row 1 is the address added above; row 0 holds the seeded default.
        tap(row(addresses, R.id.recycler_addressManage_addresses, 1));
        // Robolectric does not deliver results between activities, so the picker's result intent
        // is handed to confirm together with the request intent.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("小红", text(confirm, R.id.tv_confirmorder_receiver));

        click(confirm, R.id.tv_confirorder_pay);
        // The Alipay stub answers unpaid: confirm closes, yet the order already exists on the
        // server.
        waitForToast("支付取消");
        assertTrue(confirm.isFinishing());
        String unpaid = post("appShopOrder/shopOrderList.app", "pageNum", "1", "type", "1");
        // The regex keeps the digits of the first orderId in the body; (?s) lets dots cross line
        // breaks and the lazy .*? stops at the first match, so ...,"orderId":42,... gives 42.
        int orderId = Integer.parseInt(unpaid.replaceAll("(?s).*?\"orderId\":(\\d+).*", "$1"));
        assertTrue(post("appShopOrder/shopOrderDetail.app", "orderId", "" + orderId).contains("\"linkMan\":\"小红\""));
        assertEquals(1, orderStatus(orderId));
        // The ordered line leaves the cart although payment did not go through.
        assertFalse(post("appShopOrder/cartsList.app").contains("12001"));
    }

    @Test
    public void paySuccessPageShowsOrderNumberAndAmount() {
        // totalAmount is a double, so the page prints it as ￥408.0, not with two decimals.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("orderNo", "P20250301").putExtra("totalAmount", 408.0);
        Activity page = launch(PaySuccessActivity.class, intent);
        assertEquals("P20250301", text(page, R.id.tv_paysuccess_orderNo));
        assertEquals("￥408.0", text(page, R.id.tv_paysuccess_amount));
        // Without these extras the page closes at once.
        assertTrue(launch(PaySuccessActivity.class).isFinishing());
    }

    @Test
    public void cartRulesEmptyCartNothingChosenAndStock() throws Exception {
        login();
        Activity empty = launch(ShoppingCartActivity.class);
        // An empty cart hides the bottom bar and the edit switch.
        assertEquals(View.GONE, empty.findViewById(R.id.linear_shoppingcart_bottomInfo).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tv_right).getVisibility());

        // The quantity equals the stock, so one more add is refused.
        addToCart(2001, 5);  // 头层真皮沙发, stock 5
        Activity cart = launch(ShoppingCartActivity.class);
        // Nothing is ticked, so checkout is refused with a toast.
        click(cart, R.id.tv_shoppingcart_payOrDelete);
        waitForToast("您尚未选择任何商品");
        tap(row(cart, LIST, 0).findViewById(R.id.btn_shoppingcart_edit));
        tap(row(cart, LIST, 0).findViewById(R.id.iv_shoppingcart_add));
        waitForToast("已经达到最大库存");
        // In edit mode with nothing ticked, delete is refused too.
        click(cart, R.id.tv_right);
        click(cart, R.id.tv_shoppingcart_payOrDelete);
        waitForToast("请选择想要删除的商品");
    }

    @Test
    public void confirmOrderWithoutAddressRefusesToPay() throws Exception {
        login();
        // Sets status 0 on address 1, after which confirm finds no address to preselect.
        post("appAddress/editAddress.app", "addressId", "1", "status", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("orderStr", json("payType", "1", "itemList", "[{\"itemId\":3001,\"num\":1}]"));
        Activity confirm = launch(ConfirmOrderActivity.class, intent);
        assertEquals("请选择收货地址", text(confirm, R.id.tv_confirmorder_address));
        click(confirm, R.id.tv_confirorder_pay);
        waitForToast("您尚未选择收货地址");
        // An empty unpaid list shows no order was created.
        assertTrue(post("appShopOrder/shopOrderList.app", "pageNum", "1", "type", "1").contains("\"list\":[]"));
    }

    @Test
    public void staleTokenShowsForcedLogoutAndOpensLogin() {
        login();
        server.reset();  // the server forgets the session
        Activity cart = launch(ShoppingCartActivity.class);
        // The forced-logout dialog comes up over the cart; confirming it opens login and ends the
        // session.
        tap(dialog().findViewById(R.id.tv_confirm));
        assertEquals(LoginActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
    }
}
