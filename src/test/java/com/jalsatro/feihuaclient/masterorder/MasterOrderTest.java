/*
 * Drives the user's master-order screens under Robolectric against the shared `server`: each test
 * logs in, opens the order tab's ongoing or finished list or launches the order detail straight
 * from an order id, taps through the UI, then checks what the views show and what the server now
 * holds through `order()`. The seeded data give fixed expectations: order 1 priced at 300 with
 * 张师傅, order 2 with its work finished under 李师傅, and one finished order under 王师傅. The test that
 * stops the server restarts it on the same port in a `finally` block, so the later requests still
 * reach it.
 */
package com.jalsatro.feihuaclient.masterorder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterCommentActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterOrderDetailActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** master orders in the order tab, their detail, pay, cancel, confirm completion and review. */
public class MasterOrderTest extends MasterOrderTestSupport {

    /**
     * Opens the detail straight from an intent carrying the id under "orderId", without going
     * through the list; the id need not exist, as the `detail(99)` case below shows.
     */
    private static MasterOrderDetailActivity detail(int orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterOrderDetailActivity.class).putExtra("orderId", orderId);
        return launch(MasterOrderDetailActivity.class, intent);
    }

    /**
     * The ongoing list shows order 2 above order 1. The test switches to the finished list and
     * back, then opens order 1's detail by tapping the whole row rather than its action.
     */
    @Test
    public void ongoingAndFinishedListsAndTheDetailOfAnOrder() {
        login();
        MainActivity main = openOrders();
        assertEquals(2, masterOrders(main, ONGOING).getAdapter().getItemCount());
        View done = row(main, ONGOING, 0);     // order 2, 李师傅, work finished: confirm
        assertEquals("李师傅", text(done, R.id.tv_masterName));
        assertTrue(shown(done, R.id.tv_nextMove));
        View priced = row(main, ONGOING, 1);   // order 1, 张师傅, priced: pay
        assertEquals("张师傅", text(priced, R.id.tv_masterName));
        // The list shows the bare price "300", while the detail below shows it as "总计:￥300".
        assertEquals("300", text(priced, R.id.tv_price));
        assertEquals("2025-03-03 09:00:00", text(priced, R.id.tv_serviceTime));
        assertTrue(shown(priced, R.id.tv_nextMove));

        click(main, R.id.rbtn_masterOrder_finish);
        assertEquals(1, masterOrders(main, FINISHED).getAdapter().getItemCount());
        assertEquals("王师傅", text(row(main, FINISHED, 0), R.id.tv_masterName));
        assertTrue(shown(row(main, FINISHED, 0), R.id.tv_nextMove));   // not reviewed yet

        // Tapping the row itself, not its `tv_nextMove` action, opens `MasterOrderDetailActivity`
        // for that order.
        click(main, R.id.rbtn_masterOrder_ongoing);
        tap(row(main, ONGOING, 1));
        MasterOrderDetailActivity detail = follow(MasterOrderDetailActivity.class);
        assertEquals("待支付", text(detail, R.id.tv_masterorderdetail_status));
        assertEquals("支付完成后大师傅开始施工", text(detail, R.id.tv_masterorderdetail_statusWarn));
        assertEquals("小明", text(detail, R.id.tv_masterorderdetail_userName));
        assertEquals("浙江省杭州市西湖区文三路200号3幢501室", text(detail, R.id.tv_masterorderdetail_address));
        assertEquals("W20250301090000001", text(detail, R.id.tv_masterorderdetail_orderNo));
        assertEquals("总计:￥300", text(detail, R.id.tv_masterorderdetail_price));
        assertEquals("付款", text(detail, R.id.tv_masterorderdetail_nextMove));
        // An unpaid, priced order offers a cancel but no refund.
        assertTrue(shown(detail, R.id.tv_masterorderdetail_cancel));
        assertFalse(shown(detail, R.id.tv_masterorderdetail_refound));

        // The master block starts the master's page with `masterId` 1, the master of order 1.
        click(detail, R.id.linear_masterorderdetail_master);
        assertEquals(1, started(MasterDetailActivity.class).getIntExtra("masterId", -1));
    }

    /**
     * Checks the detail's status text, action and side buttons for each of the other states:
     * finished work, completed, closed by the master, and an id the server does not know.
     */
    @Test
    public void detailActionsFollowTheStatus() {
        login();
        // With the work finished, the action becomes confirming completion, a refund may be asked
        // for, and cancelling is gone.
        MasterOrderDetailActivity finished = detail(2);
        assertEquals("待竣工", text(finished, R.id.tv_masterorderdetail_status));
        assertEquals("等待您确认验收,2025-03-15 17:00:00后自动确认验收", text(finished, R.id.tv_masterorderdetail_statusWarn));
        assertEquals("确认完工", text(finished, R.id.tv_masterorderdetail_nextMove));
        assertTrue(shown(finished, R.id.tv_masterorderdetail_refound));
        assertFalse(shown(finished, R.id.tv_masterorderdetail_cancel));

        // Order 3 is already completed, so its action starts the review screen with the order id
        // and the master's image name; no refund is offered.
        MasterOrderDetailActivity completed = detail(3);
        assertEquals("已竣工", text(completed, R.id.tv_masterorderdetail_status));
        assertFalse(shown(completed, R.id.tv_masterorderdetail_refound));
        click(completed, R.id.tv_masterorderdetail_nextMove);   // 评价
        Intent review = started(MasterCommentActivity.class);
        assertEquals(3, review.getIntExtra("orderId", -1));
        assertEquals("purple.png", review.getStringExtra("masterImage"));

        server.workerOrderStatus(1, 0, null);   // the master closes the priced order
        MasterOrderDetailActivity closed = detail(1);
        // A closed order shows no action, no cancel and no price.
        assertEquals("已关闭", text(closed, R.id.tv_masterorderdetail_status));
        assertFalse(shown(closed, R.id.tv_masterorderdetail_nextMove));
        assertFalse(shown(closed, R.id.tv_masterorderdetail_cancel));
        assertFalse(shown(closed, R.id.tv_masterorderdetail_price));

        MasterOrderDetailActivity unknown = detail(99);   // no such order: no detail arrives
        // No detail has been loaded, so tapping the master block is expected to start no activity
        // at all.
        click(unknown, R.id.linear_masterorderdetail_master);
        assertNull(nextStarted(unknown));
    }

    @Test
    public void payByAlipayFromTheDetail() throws Exception {
        // Alipay is made to answer "9000" before anything runs; the unpaid test below sets nothing
        // and gets the cancelled-payment toast instead.
        PayTask.setResultStatus("9000");
        login();
        MasterOrderDetailActivity detail = detail(1);
        // The action opens a choice; "去支付" opens the payment dialog showing the price 300, and
        // "确认支付" pays without picking another method.
        click(detail, R.id.tv_masterorderdetail_nextMove);
        tapText(detail, "去支付");
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("300", text(payment.getWindow().getDecorView(), R.id.dialog_pay_price));
        tapInDialog("确认支付");
        // A successful payment closes the detail.
        waitFor(detail::isFinishing);
        server.paid(server.lastPayNo());   // Alipay's notify to the server
        // Once the notify has been applied, the server reports status 5 for order 1.
        assertEquals(5, order(1).getInt("status"));
    }

    /**
     * When Alipay does not answer with success, the payment counts as cancelled: a toast, the
     * detail stays open and the order keeps status 4. Cancelling the order and confirming with
     * "确定" then closes the detail and brings the status to 0.
     */
    @Test
    public void unpaidAlipayAnswerKeepsTheOrderWhichIsThenCancelled() throws Exception {
        login();
        MasterOrderDetailActivity detail = detail(1);
        click(detail, R.id.tv_masterorderdetail_nextMove);
        tapText(detail, "去支付");
        tapInDialog("确认支付");
        waitForToast("您已取消支付...");
        assertFalse(detail.isFinishing());
        assertEquals(4, order(1).getInt("status"));

        click(detail, R.id.tv_masterorderdetail_cancel);
        tapText(detail, "确定");
        assertTrue(detail.isFinishing());
        assertEquals(0, order(1).getInt("status"));
    }

    /**
     * Pays order 1 from the list row's action. Choosing 微信支付 ends in a toast and leaves status 4.
     * After the master closes the order, a second attempt is refused with a toast saying it cannot
     * be paid.
     */
    @Test
    public void wechatIsMissingAndAnOrderTheMasterClosedIsNotPaid() throws Exception {
        login();
        MainActivity main = openOrders();
        tap(row(main, ONGOING, 1).findViewById(R.id.tv_nextMove));   // order 1: pay from the list
        tapText(main, "去支付");
        tapInDialog("微信支付");
        tapInDialog("确认支付");
        waitForToast("未安装微信或微信版本过低");
        assertEquals(4, order(1).getInt("status"));

        server.workerOrderStatus(1, 0, null);   // meanwhile the master closes it
        tap(row(main, ONGOING, 1).findViewById(R.id.tv_nextMove));
        tapText(main, "去支付");
        tapInDialog("确认支付");
        waitForToast("该订单当前不能支付");
    }

    /**
     * `book()` adds a third ongoing order with master 1. It lands at the top, has no price yet,
     * and its row action cancels it after "确定". It then heads the finished list with no action,
     * ahead of the earlier finished order.
     */
    @Test
    public void aBookedOrderIsCancelledFromTheList() throws Exception {
        login();
        book("更换水龙头");
        MainActivity main = openOrders();
        assertEquals(3, masterOrders(main, ONGOING).getAdapter().getItemCount());
        View booked = row(main, ONGOING, 0);
        assertEquals("张师傅", text(booked, R.id.tv_masterName));
        assertFalse(shown(booked, R.id.tv_price));
        tap(booked.findViewById(R.id.tv_nextMove));
        tapText(main, "确定");
        assertEquals(2, masterOrders(main, ONGOING).getAdapter().getItemCount());
        assertEquals("李师傅", text(row(main, ONGOING, 0), R.id.tv_masterName));

        click(main, R.id.rbtn_masterOrder_finish);
        assertEquals(2, masterOrders(main, FINISHED).getAdapter().getItemCount());
        View cancelled = row(main, FINISHED, 0);
        assertEquals("张师傅", text(cancelled, R.id.tv_masterName));
        assertFalse(shown(cancelled, R.id.tv_nextMove));
    }

    /**
     * Confirms order 2 through the dialog's 确认完工: the detail closes and the server reports status
     * 7. The order then sits at position 1 of the finished list, with its action leading to the
     * review.
     */
    @Test
    public void confirmCompletionThenReviewTheMaster() throws Exception {
        login();
        MainActivity main = openOrders();
        tap(row(main, ONGOING, 0));
        MasterOrderDetailActivity detail = follow(MasterOrderDetailActivity.class);
        click(detail, R.id.tv_masterorderdetail_nextMove);
        click(detail, R.id.tv_confirm);   // the dialog's 确认完工
        assertTrue(detail.isFinishing());
        assertEquals(7, order(2).getInt("status"));

        click(main, R.id.rbtn_masterOrder_finish);
        assertEquals(2, masterOrders(main, FINISHED).getAdapter().getItemCount());
        View completed = row(main, FINISHED, 1);
        assertEquals("李师傅", text(completed, R.id.tv_masterName));
        tap(completed.findViewById(R.id.tv_nextMove));
        MasterCommentActivity review = follow(MasterCommentActivity.class);
        // Submitting without a rating is refused with a toast. Submitting again with a rating of 4
        // and a comment succeeds and closes the review screen.
        click(review, R.id.tv_right);
        assertEquals("请选择评分", toast());
        ((RatingBar) review.findViewById(R.id.rating_mastercomment_rate)).setRating(4);
        type(review, R.id.et_mastercomment_comment, "铺得很平整");
        click(review, R.id.tv_right);
        assertEquals("评价成功", toast());
        assertTrue(review.isFinishing());
        // The comment list fetched with source 2 must hold both the text and the grade, which
        // shows the review reached the server.
        String mine = post("appComment/workerCommentList.app", "source", 2, "pageNum", 1);
        assertTrue(mine, mine.contains("铺得很平整") && mine.contains("\"commtGrade\":4"));

        // `autoRefresh` reloads the finished list, so the reviewed order's row loses its action.
        pull(main, FINISHED).autoRefresh();
        idle();
        assertFalse(shown(row(main, FINISHED, 1), R.id.tv_nextMove));
    }

    /**
     * Four more bookings plus the two seeded ongoing orders make six, and the first load shows
     * five. Order 1 is therefore left for the second page.
     */
    @Test
    public void theListPagesAndADeadTokenAsksToLogInAgain() throws Exception {
        login();
        for (int i = 0; i < 4; i++) {
            post("appWorkerOrder/order.app", "workerId", 1, "addName", "小明", "addMobile", "13800138000",
                    "addAddress", "浙江省杭州市西湖区文三路200号", "orderTime", "2025-04-0" + (i + 1) + " 09:00", "demand", "");
        }
        MainActivity main = openOrders();
        assertEquals(5, masterOrders(main, ONGOING).getAdapter().getItemCount());
        int port = server.port();
        // Stopping the server and evicting the pooled connections makes sure the first load-more
        // really fails instead of reusing an open socket.
        server.stop();
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();   // no kept-alive connection either
        try {
            assertTrue(pull(main, ONGOING).autoLoadmore());   // fails: no network
            idle();
        } finally {
            // The server restarts on the same port even when the assertion fails, so the rest of
            // the test can still reach it.
            server.start(port);
        }
        // The retry brings the sixth row, so the failed attempt did not use up page 2. Had it
        // counted, this call would have asked for page 3 and found nothing.
        assertTrue(pull(main, ONGOING).autoLoadmore());
        idle();
        assertEquals(6, masterOrders(main, ONGOING).getAdapter().getItemCount());
        assertEquals("张师傅", text(row(main, ONGOING, 5), R.id.tv_masterName));   // the oldest, order 1

        post("appUser/logout.app");   // the token is no longer live
        // Paying now fails the token check. Confirming the dialog that follows starts login and
        // ends the local session.
        tap(row(main, ONGOING, 5).findViewById(R.id.tv_nextMove));
        tapText(main, "去支付");
        tapInDialog("确认支付");
        waitForToast("token校验失败");
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.tv_confirm).performClick();
        idle();
        started(LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
    }
}
