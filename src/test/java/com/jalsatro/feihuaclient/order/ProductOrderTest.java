/*
 * Tests product orders from the order tab's factory and shop lists through OrderDetailActivity to
 * writing a review in ProductCommentActivity, against the seeded test server. An order is moved
 * through its server statuses, 1 while unpaid, 0 once cancelled, 4 after receipt is confirmed and
 * 5 after the review, and each step is checked both on screen and with orderStatus. Actions that
 * ask first are confirmed with confirmDialog, which taps the last shown confirm view, and payment
 * goes through the PayTask stub, whose result status a test can set. The paging test stops and
 * restarts the server and reloads the shop list to check failed and overlapping loads.
 */
package com.jalsatro.feihuaclient.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.OrderDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.ProductCommentActivity;
import com.jalsatro.feihuaclient.ui.order.ShopOrderFragment;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** product orders in the order tab, their detail and its actions, writing a review. */
public class ProductOrderTest extends OrderTestBase {
    /**
     * Ids of the two order lists, shown under the factory and the shop radio buttons.
     */
    private static final int FACTORY = R.id.recycler_factoryOrder_orders, SHOP = R.id.recycler_shopOrder_orders;

    /**
     * Opens an order's detail with its id as the orderId extra, the extra the list rows also pass.
     */
    private static OrderDetailActivity detail(int orderId) {
        return launch(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId));
    }

    @Test
    public void tabsListOrdersByShopTypeAndStatusAndOpenTheDetail() {
        Activity main = openOrders();
        assertEquals(1, rows(main, FACTORY));   // seed order 1, 实木茶几 from the factory, shipped
        View row = row(main, FACTORY, 0);
        assertEquals("实木茶几", text(row, R.id.tv_productName));
        assertEquals("1.2米", text(row, R.id.tv_productField));
        // The row shows the whole order: item 1299 plus 50 freight, as the detail below confirms.
        assertEquals("1349.00", text(row, R.id.tv_productorder_price));

        click(main, R.id.rbtn_order_shop);
        // The shop tab holds both seeded shop orders, each in its own row.
        assertEquals(2, rows(main, SHOP));
        assertEquals("护眼台灯", text(row(main, SHOP, 0), R.id.tv_productName));
        assertEquals("仿古瓷砖", text(row(main, SHOP, 1), R.id.tv_productName));
        // The waiting-for-comment filter keeps only the order already received.
        click(main, R.id.rbtn_shopOrder_waitingForComment);
        assertEquals(1, rows(main, SHOP));
        assertEquals("仿古瓷砖", text(row(main, SHOP, 0), R.id.tv_productName));

        click(main, R.id.rbtn_order_factory);
        tap(row(main, FACTORY, 0));
        // follow launches the activity the tap started, so the detail gets the row's orderId.
        Activity detail = follow(OrderDetailActivity.class);
        assertEquals("卖家已发货", text(detail, R.id.tv_orderdetail_orderStatus));
        String warn = text(detail, R.id.tv_orderdetail_orderStatusWarn);   // shipped 2025-03-02 + 12 days
        assertTrue(warn, warn.startsWith("2025-03-14") && warn.endsWith("后自动确认收货"));
        assertEquals("顺丰速运  SF1000000001", text(detail, R.id.tv_orderdetail_logistic));
        assertEquals("小明", text(detail, R.id.tv_orderdetail_receiver));
        assertEquals("浙江省杭州市西湖区文三路200号3幢501室", text(detail, R.id.tv_orderdetail_address));
        assertEquals("规格:1.2米", text(detail, R.id.tv_productField));
        assertEquals("￥1299.00", text(detail, R.id.tv_productPrice));
        assertEquals("￥50.00", text(detail, R.id.tv_confirmorder_freight));
        // Total = price 1299 + freight 50 = 1349.00.
        assertEquals("1349.00", text(detail, R.id.tv_confirmorder_price));
        assertEquals("20250301100000001", text(detail, R.id.tv_orderdetail_orderNo));
        assertEquals("确认收货", text(detail, R.id.tv_orderdetail_nextAction));
        // A shipped order offers no cancel.
        assertFalse(shown(detail, R.id.tv_orderdetail_cancelOrder));

        // a refund goes through the platform: 申请退款 offers to call it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The refund dialog offers a contact view; with CALL_PHONE granted, tapping it starts a
        // call intent.
        click(detail, R.id.tv_orderdetail_applyRefund);
        tap(detail.findViewById(R.id.tv_mine_contactus));
        assertEquals("tel:4000000000", nextStarted(detail).getDataString());
    }

    @Test
    public void detailConfirmsReceiptThenTheReviewIsWritten() throws Exception {
        login();
        Activity detail = detail(1);
        // On a shipped order the next action confirms receipt, but only after the dialog.
        click(detail, R.id.tv_orderdetail_nextAction);
        confirmDialog(detail);
        waitForToast("确认收货成功");
        assertEquals(4, orderStatus(1));
        assertEquals("交易完成", text(detail, R.id.tv_orderdetail_orderStatus));
        // A completed order's next action turns into writing the review.
        assertEquals("去评价", text(detail, R.id.tv_orderdetail_nextAction));

        click(detail, R.id.tv_orderdetail_nextAction);
        Activity review = follow(ProductCommentActivity.class);
        assertEquals("实木茶几", text(review, R.id.tv_productName));
        assertEquals("颜色:原木色", text(review, R.id.tv_productColor));
        // The review screen gets name, colour, count and price from the order the detail passed.
        assertEquals("X1", text(review, R.id.tv_productCount));
        assertEquals("￥1299.00", text(review, R.id.tv_productPrice));
        assertEquals("发布", text(review, R.id.tv_right));
        ((RatingBar) review.findViewById(R.id.rating_productcomment_rate)).setRating(4);
        type(review, R.id.et_productcomment_comment, "茶几很结实");
        click(review, R.id.tv_right);
        waitForToast("评价成功");
        assertTrue(review.isFinishing());
        // Sending the review moves the order from 4 to 5.
        assertEquals(5, orderStatus(1));
        // The new text shows up in the product's reviews, so the review reached the server.
        assertTrue(post("appCusIndex/productComment.app", "productId", "4", "type", "1", "pageNum", "1")
                .contains("\"orderDesc\":\"茶几很结实\""));
        assertFalse("reviewed: nothing left to do", shown(detail(1), R.id.tv_orderdetail_nextAction));
    }

    @Test
    public void unpaidOrderPaysUnpaidCancelsAndFindsItClosed() throws Exception {
        login();
        // The second unpaid order is kept for the case where it is closed on the server while its
        // detail is open.
        int first = newUnpaidOrder(3001), second = newUnpaidOrder(3002);
        Activity detail = detail(first);
        assertEquals("等待买家付款", text(detail, R.id.tv_orderdetail_orderStatus));
        assertTrue(text(detail, R.id.tv_orderdetail_orderStatusWarn).endsWith("后订单自动关闭"));
        assertEquals("去付款", text(detail, R.id.tv_orderdetail_nextAction));
        // No shipment yet, so the logistics line shows its placeholder.
        assertEquals("暂无物流信息", text(detail, R.id.tv_orderdetail_logistic));

        click(detail, R.id.tv_orderdetail_nextAction);
        confirmDialog(detail);
        waitForToast("取消支付");   // Alipay answers unpaid
        // An unpaid answer leaves the order at status 1 and the screen unchanged.
        assertEquals(1, orderStatus(first));
        assertEquals("等待买家付款", text(detail, R.id.tv_orderdetail_orderStatus));
        PayTask.setResultStatus("6002");   // Alipay's network error: the user is told it failed
        click(detail, R.id.tv_orderdetail_nextAction);
        confirmDialog(detail);
        waitForToast("支付失败");
        // A failed payment also leaves the order unpaid.
        assertEquals(1, orderStatus(first));

        click(detail, R.id.tv_orderdetail_cancelOrder);
        confirmDialog(detail);
        waitForToast("订单已取消");
        // Cancelling sets status 0 and the detail then offers no actions.
        assertEquals(0, orderStatus(first));
        assertEquals("订单已取消", text(detail, R.id.tv_orderdetail_orderStatus));
        assertFalse(shown(detail, R.id.tv_orderdetail_nextAction));
        assertFalse(shown(detail, R.id.tv_orderdetail_cancelOrder));

        // closed elsewhere while the detail still offers to pay: the message shows and the detail reloads
        Activity stale = detail(second);
        // Cancelled on the server after the detail loaded, so the screen still offers to pay.
        post("appShopOrder/cancelOrder.app", "orderId", "" + second);
        click(stale, R.id.tv_orderdetail_nextAction);
        confirmDialog(stale);
        waitForToast("该订单已被商家关闭");
        assertEquals("订单已取消", text(stale, R.id.tv_orderdetail_orderStatus));
    }

    @Test
    public void listRowsPayUnpaidConfirmReceiptAndOpenTheReview() throws Exception {
        login();
        int unpaid = newUnpaidOrder(3001);
        Activity main = openOrders();
        assertEquals(2, rows(main, FACTORY));   // the new unpaid order first, then seed order 1 (shipped)
        // On the unpaid row the action button pays, behind a confirm dialog.
        tap(row(main, FACTORY, 0).findViewById(R.id.tv_productorder_action));
        confirmDialog(main);
        waitForToast("");   // the list's pay answers leave the toast text empty
        // The stub answered unpaid, so the order stays at 1.
        assertEquals(1, orderStatus(unpaid));

        // Row 1 is seed order 1, shipped, so its action confirms receipt.
        tap(row(main, FACTORY, 1).findViewById(R.id.tv_productorder_action));
        confirmDialog(main);
        waitForToast("确认收货成功");
        assertEquals(4, orderStatus(1));
        // Once received, the same button starts the review screen; started returns that intent so
        // its extras can be checked.
        tap(row(main, FACTORY, 1).findViewById(R.id.tv_productorder_action));
        Intent review = started(ProductCommentActivity.class);
        assertEquals(1, review.getIntExtra("orderId", -1));
        assertEquals("实木茶几", review.getStringExtra("productName"));
        assertEquals(1299.0, review.getDoubleExtra("productPrice", 0), 0);
    }

    @Test
    public void listPagesFiltersAndShowsEmpty() throws Exception {
        login();
        // Five new unpaid orders plus seed order 1 make six factory orders.
        for (int i = 0; i < 5; i++) newUnpaidOrder(3001);
        Activity main = openOrders();
        // The first page holds five rows.
        assertEquals(5, rows(main, FACTORY));
        ((SmartRefreshLayout) main.findViewById(R.id.smart_factoryorder_refresh)).autoLoadmore();
        idle();
        assertEquals(6, rows(main, FACTORY));
        assertEquals("实木茶几", text(row(main, FACTORY, 5), R.id.tv_productName));

        click(main, R.id.rbtn_factoryOrder_waitingForComment);
        RecyclerView list = main.findViewById(FACTORY);
        assertEquals(1, list.getAdapter().getItemCount());
        // With no orders the adapter keeps one row of view type 1, the empty row.
        assertEquals("no orders: the empty row", 1, list.getAdapter().getItemViewType(0));

        for (int i = 0; i < 4; i++) newUnpaidOrder(12001);   // with the two seeded, six shop orders
        click(main, R.id.rbtn_order_shop);
        // Six shop orders, but again five on the first page.
        assertEquals(5, rows(main, SHOP));
        SmartRefreshLayout shop = main.findViewById(R.id.smart_shoporder_refresh);
        int port = server.port();
        // Stopping the server and evicting pooled connections makes the next load fail for real.
        server.stop();
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();   // no kept-alive connection either
        try {
            assertTrue(shop.autoLoadmore());   // fails: no network
            idle();
        } finally {
            // Restarted in finally on the same port, so the client and later steps reach it again.
            server.start(port);
        }
        assertTrue(shop.autoLoadmore());
        idle();
        // The retried load still brings the sixth order, so the failed load did not skip a page.
        assertEquals(6, rows(main, SHOP));

        ShopOrderFragment orders = shopOrders(((FragmentActivity) main).getSupportFragmentManager().getFragments());
        // onOrderChanged reloads the list from page 1.
        orders.onOrderChanged();
        idle();
        assertTrue(shop.autoLoadmore());
        orders.onOrderChanged();   // page 1 again before page 2 answers
        idle();
        // After both answers the list holds page 1's five rows, not page 2 added on top.
        assertEquals(5, rows(main, SHOP));
        assertTrue(shop.autoLoadmore());
        idle();
        // The next load more again brings page 2, so paging restarted from page 1.
        assertEquals(6, rows(main, SHOP));
    }

    /**
     * Searches fragments depth first, through each child fragment manager, and returns null when
     * none is a ShopOrderFragment.
     */
    private static ShopOrderFragment shopOrders(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof ShopOrderFragment) return (ShopOrderFragment) f;
            ShopOrderFragment inner = shopOrders(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }
}
