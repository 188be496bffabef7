/*
 * Covers refunds on seeded order 2, whose work is finished, priced at 800 and done by 李师傅. A
 * refund is applied for through the form, reached either from the order detail or launched
 * directly; its steps are then read in `RefoundDetailActivity`, and the refund is cancelled or
 * taken to the platform. `server.refundStep` moves the refund on the master's side between UI
 * steps, and `refund()` reads the server's record back to check what the client sent.
 */
package com.jalsatro.feihuaclient.masterorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.EditRefoundActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterOrderDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.RefoundDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a refund applied for on a master order, its steps, cancelling it and asking the platform. */
public class RefundTest extends MasterOrderTestSupport {

    /**
     * Passes the step recycler through `laidOut` before any of its rows are read with `row`.
     */
    private static RecyclerView steps(Activity refund) {
        return laidOut(refund.findViewById(R.id.activity_refund_recycler));
    }

    private static View step(Activity refund, int position) {
        return row(steps(refund), position);
    }

    /**
     * The order's refund record as the server holds it. Its "list" gains an entry per step, so
     * after three steps and a cancel, index 3 exists.
     */
    private static JSONObject refund(int orderId) throws Exception {
        return model("appWorkerOrder/userRefund/list.app", "orderId", orderId);
    }

    /**
     * Applies from order 2's detail: the form shows the amount ¥800 and refuses to submit without
     * a reason.
     */
    @Test
    public void applyFromTheDetailThenFollowTheRefundFromTheList() throws Exception {
        login();
        MainActivity main = openOrders();
        tap(row(main, ONGOING, 0));   // order 2, the work is finished
        MasterOrderDetailActivity detail = follow(MasterOrderDetailActivity.class);
        click(detail, R.id.tv_masterorderdetail_refound);
        EditRefoundActivity apply = follow(EditRefoundActivity.class);
        assertEquals("¥800", text(apply, R.id.activity_edit_refound_amount));
        click(apply, R.id.activity_edit_refound_btn);
        assertEquals("请选择退款原因", toast());

        // The reason picker is a drop-down; clicking it opens the popup, and `pickFromDropDown`
        // selects the entry by its text.
        click(apply, R.id.activity_edit_refound_spinner);
        pickFromDropDown("其他原因(请在备注中填写)");
        type(apply, R.id.activity_edit_refound_edit, "瓷砖空鼓");
        // Tapping the first tile of the photo grid starts the picker for a result; its answer is
        // fed back by hand with one photo under "SELECTED_PHOTOS".
        tap(row(apply.<RecyclerView>findViewById(R.id.activity_edit_refound_recycler), 0).findViewById(R.id.iv_missiondetail_pic));
        Intent picker = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo()));
        click(apply, R.id.activity_edit_refound_btn);
        waitForToast("申请提交成功");
        // After submitting, Main is started again and the server's first refund entry holds one
        // picture.
        started(MainActivity.class);
        JSONObject applied = refund(2).getJSONArray("list").getJSONObject(0);
        assertEquals("", applied.getString("reason"));   // the remark carries the reason
        assertEquals(1, applied.getJSONArray("pics").length());

        // After a refresh, order 2's row leads to its refund detail instead of the order detail.
        pull(main, ONGOING).autoRefresh();
        idle();
        tap(row(main, ONGOING, 0));   // a refunding order opens its refund
        RefoundDetailActivity refund = follow(RefoundDetailActivity.class);
        assertEquals("订单号：W20250220100000002", text(refund, R.id.activity_refund_order));
        assertEquals(1, steps(refund).getAdapter().getItemCount());
        View step = step(refund, 0);
        // With the "other reason" entry the reason line stays empty and only the remark is shown.
        assertEquals("退款原因：\n备注：瓷砖空鼓", text(step, R.id.item_refound_detail_status_text));
        assertTrue(text(step, R.id.item_refound_detail_status).startsWith("发起退款申请，待大师傅确认 "));
        assertEquals("退款金额：800元", text(step, R.id.item_refound_detail_amount));
        assertTrue(shown(step, R.id.item_refound_detail_img1));
        // A refund waiting on the master can be cancelled but not yet taken to the platform.
        assertTrue(shown(refund, R.id.activity_refund_cancel_btn));
        assertFalse(shown(refund, R.id.activity_refund_complain_btn));
    }

    /**
     * Launches the form directly, with the amount as the string "800" and `orderId` 2, then picks
     * a listed reason with no remark.
     */
    @Test
    public void aRefusedRefundGoesToThePlatformThenIsCancelled() throws Exception {
        login();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditRefoundActivity.class)
                .putExtra("amount", "800").putExtra("orderId", 2);
        EditRefoundActivity apply = launch(EditRefoundActivity.class, start);
        click(apply, R.id.activity_edit_refound_spinner);
        pickFromDropDown("师傅要求加价");
        click(apply, R.id.activity_edit_refound_btn);
        waitForToast("申请提交成功");
        server.refundStep(2, 3);   // the master refuses

        RefoundDetailActivity refund = launch(RefoundDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefoundDetailActivity.class).putExtra("orderId", 2));
        // The master's refusal adds a second step under the master's name and makes asking the
        // platform possible.
        assertEquals(2, steps(refund).getAdapter().getItemCount());
        assertEquals("退款原因：师傅要求加价\n备注：", text(step(refund, 0), R.id.item_refound_detail_status_text));
        assertEquals("李师傅", text(step(refund, 1), R.id.item_refound_detail_title));
        assertTrue(text(step(refund, 1), R.id.item_refound_detail_status_text).startsWith("大师傅拒绝了退款申请"));
        assertTrue(shown(refund, R.id.activity_refund_cancel_btn));
        assertTrue(shown(refund, R.id.activity_refund_complain_btn));

        // Asking the platform adds a system-notice step and hides the complain button, so it
        // cannot be asked twice.
        click(refund, R.id.activity_refund_complain_btn);
        tapInDialog("确定");
        waitForToast("申请成功！");
        assertEquals(3, steps(refund).getAdapter().getItemCount());
        assertEquals("系统通知", text(step(refund, 2), R.id.item_refound_detail_title));
        assertEquals("您已申请平台介入，请等待平台裁决。", text(step(refund, 2), R.id.item_refound_detail_status_text));
        assertFalse(shown(refund, R.id.activity_refund_complain_btn));

        // Cancelling returns to Main. The server's fourth refund entry has status 0, and the order
        // list with source 0 and type 1 shows order 2 with status 6 and `isRefund` 0.
        click(refund, R.id.activity_refund_cancel_btn);
        tapInDialog("确定");
        waitForToast("取消成功！");
        started(MainActivity.class);
        assertEquals(0, refund(2).getJSONArray("list").getJSONObject(3).getInt("status"));
        assertTrue(post("appWorkerOrder/statusOrderList.app", "source", 0, "type", 1, "pageNum", 1)
                .contains("\"orderId\":2,\"status\":6,\"isRefund\":0"));
    }
}
