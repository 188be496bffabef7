/*
 * Exercises the mission side of the app. It covers publishing from the main screen through
 * `EditNewMissionActivity`, the mission lists in the order tab and in `SubmitMissionListActivity`
 * with paging, the mission detail with cancelling, and the bidders list with choosing one. The
 * seeded data hold one mission, number 4, with bids from 张师傅 at 500 and 刘师傅 at 450; extra missions
 * come from `post()` and extra bids from `server.grab`, so that a second page exists. Several
 * tests read the server back through `missions()` and `model()` to check what the UI sent.
 */
package com.jalsatro.feihuaclient.mission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.EditNewMissionActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.PickMissionDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.PickMissionMasterListActivity;
import com.jalsatro.feihuaclient.ui.activity.SubmitMissionListActivity;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** missions: publish, my missions, detail and cancel, bidders, choosing a master. */
public class MissionTest extends MissionTestSupport {

    @Test
    public void publishMissionFromMainScreenShowsItInOrderTab() throws Exception {
        // Contact access is granted and the `Contacts` provider is registered under the contacts
        // authority before launch, so the contact answered later as id 7 can resolve to a phone
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        login();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.activity_main_new_mission);
        EditNewMissionActivity edit = follow(EditNewMissionActivity.class);

        Spinner workTypes = edit.findViewById(R.id.activity_new_mission_spinner);
        // The work types arrive after launch, so the test waits until the spinner has an adapter
        // before reading it.
        waitFor(() -> workTypes.getAdapter() != null);
        assertEquals("请选择工种", workTypes.getSelectedItem());
        assertEquals(5, workTypes.getAdapter().getCount());   // the seed's five, without 全部 and the prompt
        workTypes.setSelection(0);                              // 木工
        idle();
        tapSlowly(edit, R.id.activity_new_mission_time);
        tapInDialog("确定");
        // The picked time is kept from the field, because the server stores it as this text
        // followed by ":00".
        String time = text(edit, R.id.activity_new_mission_time);
        // Confirming the region picker at its initial position gives 浙江省杭州市滨江区.
        tapSlowly(edit, R.id.tv_editNewAddress_selectLocation);
        tapInDialog("确定");
        assertEquals("浙江省杭州市滨江区", text(edit, R.id.tv_editNewAddress_selectLocation));
        type(edit, R.id.et_editnewaddress_receiver, "老王");
        // The contact button starts a pick for a result. Answering with contact 7's URI makes the
        // form fill in the phone from the registered provider.
        tapSlowly(edit, R.id.iv_editNewAddress_openContact);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13700137000", text(edit, R.id.et_editNewAddress_phone));
        type(edit, R.id.et_editnewaddress_detail, "江南大道1号");
        type(edit, R.id.activity_new_mission_edit, "客厅吊顶");
        pickPhoto(edit);
        tapSlowly(edit, R.id.activity_new_mission_btn);

        waitForToast("发布成功");
        JSONObject mission = missions().getJSONArray("list").getJSONObject(0);
        assertEquals("木工", mission.getString("workTypeName"));
        assertEquals(time + ":00", mission.getString("orderTime"));
        waitFor(() -> findText(main, "任务需求：客厅吊顶") != null);   // Main → 订单 → 大师傅 → 任务列表, reloaded
        // After publishing, Main shows page 2 of its pager with both the master radio and the
        // mission-list radio checked.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main_container)).getCurrentItem());
        assertTrue(checked(main, R.id.rbtn_order_master) && checked(main, R.id.rbtn_masterOrder_mission_list));
        View row = row(main, 0);
        assertEquals("施工工种：木工", text(row, R.id.item_pick_mission_shop_name));
        assertEquals("施工地区：浙江省杭州市滨江区江南大道1号", text(row, R.id.item_pick_mission_loction));
        assertEquals("0人抢单", text(row, R.id.pick_mission_people));
        // The server's detail for the new mission holds the phone taken from the contact and a
        // single picture path; the regex allows no comma.
        JSONObject detail = model("appWorkerOrder/orderDetail.app", "orderId", mission.getInt("orderId"));
        assertEquals("13700137000", detail.getJSONObject("order").getString("tel"));
        assertTrue(detail.getJSONObject("order").getString("demandPic").matches("[^,]+"));   // one picture
    }

    /**
     * Without login, publishing is refused and login starts. Once logged in, each tap of publish
     * is refused for the first missing field in form order, and filling that field moves on to the
     * next.
     */
    @Test
    public void publishNeedsLoginAndRefusesMissingFieldsInOrder() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.activity_main_new_mission);
        assertEquals("请先登录", toast());
        started(LoginActivity.class);

        login();
        EditNewMissionActivity edit = launch(EditNewMissionActivity.class);
        Spinner workTypes = edit.findViewById(R.id.activity_new_mission_spinner);
        waitFor(() -> workTypes.getAdapter() != null);
        publishRefused(edit, "请选择工种");
        workTypes.setSelection(1);
        idle();
        publishRefused(edit, "请选择施工时间");
        tapSlowly(edit, R.id.activity_new_mission_time);
        tapInDialog("确定");
        publishRefused(edit, "请填写业主姓名");
        type(edit, R.id.et_editnewaddress_receiver, "老王");
        publishRefused(edit, "联系电话不能为空");
        type(edit, R.id.et_editNewAddress_phone, "13700137000");
        publishRefused(edit, "请选择所在地区");
        tapSlowly(edit, R.id.tv_editNewAddress_selectLocation);
        tapInDialog("确定");
        publishRefused(edit, "请填写详细地址");
        assertEquals(1, missions().getJSONArray("list").length());   // only the seeded one

        // a session the server no longer knows: publishing asks to log in again
        type(edit, R.id.et_editnewaddress_detail, "江南大道1号");
        // The server no longer knows the session, so publishing leads to a dialog. It is waited
        // for, since it appears only after the request returns; confirming it starts login and
        // ends the local session.
        post("appUser/logout.app");
        tapSlowly(edit, R.id.activity_new_mission_btn);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        started(LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
    }

    /**
     * Five added missions plus the seeded one make six, and the order tab shows five. A load-more
     * with the server stopped and the pool cleared fails; the retry brings the sixth row, the
     * seeded mission, so no page is lost.
     */
    @Test
    public void orderTabMissionsPageAgainAfterAFailedLoadMore() throws Exception {
        login();
        for (int i = 1; i <= 5; i++) {   // with the seeded one, six missions: two pages
            post("appWorkerOrder/grabOrder.app", "workTypeId", 2, "addName", "老王", "addMobile", "13700137000",
                    "addAddress", "浙江省杭州市滨江区江南大道1号", "orderTime", "2030-01-01 09:00", "demand", "铺砖" + i, "cityName", "杭州市");
        }
        MainActivity main = openMissions();
        RecyclerView rows = laidOut(main.findViewById(R.id.recycler_pick_mission));
        assertEquals(5, rows.getAdapter().getItemCount());
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_pick_mission);
        int port = server.port();
        server.stop();
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();   // no kept-alive connection either
        try {
            assertTrue(refresh.autoLoadmore());   // fails: no network
            idle();
        } finally {
            server.start(port);
        }
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("任务需求：定做书柜一组", text(laidOut(rows).getChildAt(5), R.id.item_pick_mission_require));
    }

    /**
     * Checks the seeded mission's row and detail, then cancels it from the detail. The server's
     * list becomes empty, and Main's only row becomes the empty tip, which leads to the publish
     * screen.
     */
    @Test
    public void detailShowsTheMissionAndCancellingEmptiesTheList() throws Exception {
        MainActivity main = openMissions();
        View row = row(main, 0);   // the seeded mission 4
        assertEquals("发布时间：2025-03-04 11:00:00", text(row, R.id.pick_mission_date));
        assertEquals("2人抢单", text(row, R.id.pick_mission_people));
        assertEquals("施工工种：木工", text(row, R.id.item_pick_mission_shop_name));
        assertEquals("任务需求：定做书柜一组", text(row, R.id.item_pick_mission_require));
        row.performClick();
        PickMissionDetailActivity detail = follow(PickMissionDetailActivity.class);
        assertEquals("木工", text(detail, R.id.pick_missiondetail_orderPerson));
        assertEquals("小明", text(detail, R.id.pick_missiondetail_customer));
        assertEquals("浙江省杭州市西湖区文三路200号3幢501室", text(detail, R.id.pick_missiondetail_customerAddress));
        assertEquals("2025-03-10 09:00", text(detail, R.id.pick_missiondetail_appointTime));
        assertEquals("2025-03-04 11:00", text(detail, R.id.pick_missiondetail_submit_time));
        assertEquals("定做书柜一组", text(detail, R.id.pick_missiondetail_otherRequest));
        assertEquals("M20250304110000004", text(detail, R.id.pick_missiondetail_missionCode));
        // The detail's bid button counts the two seeded bids, as the row does.
        assertEquals("2人已抢单", text(detail, R.id.pick_missiondetail_btn));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_pick_missiondetail_photos)).getAdapter().getItemCount());

        click(detail, R.id.pick_missiondetail_btn_tip);
        tapInDialog("确定");
        assertEquals("取消成功！", toast());
        assertTrue(detail.isFinishing());
        assertEquals(0, missions().getJSONArray("list").length());
        View empty = row(main, 0);
        assertEquals("暂时没有发布抢单任务\n点击屏幕发布任务", text(empty, R.id.home_noOrde_tip));
        empty.performClick();
        started(EditNewMissionActivity.class);
    }

    /**
     * Opens the bidders of mission 4 from its detail and picks 刘师傅, the second bidder at 450,
     * through his master page. The mission becomes order 4 with that master and price, the mission
     * list empties, and the order tab switches to the ongoing list with that order on top.
     */
    @Test
    public void choosingABidderMakesTheMissionTheirOrder() throws Exception {
        MainActivity main = openMissions();
        row(main, 0).performClick();
        PickMissionDetailActivity detail = follow(PickMissionDetailActivity.class);
        click(detail, R.id.pick_missiondetail_btn);
        PickMissionMasterListActivity bidders =
                follow(PickMissionMasterListActivity.class);
        RecyclerView list = laidOut(bidders.findViewById(R.id.recycler_pick_mission_master_list));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("张师傅", text(list.getChildAt(0), R.id.tv_master_name));
        assertEquals("报价：500元", text(list.getChildAt(0), R.id.tv_master_price));
        assertEquals("刘师傅", text(list.getChildAt(1), R.id.tv_master_name));
        assertEquals("报价：450元", text(list.getChildAt(1), R.id.tv_master_price));

        // A master page opened from a bid shows the bid price and the 选择TA action; confirming it
        // reports success and starts Main.
        list.getChildAt(1).performClick();
        MasterDetailActivity master = follow(MasterDetailActivity.class);
        assertEquals("报价：450元", text(master, R.id.tv_masterdetail_wage));
        assertEquals("选择TA", text(master, R.id.tv_masterdetail_appoint));
        click(master, R.id.tv_masterdetail_appoint);
        tapInDialog("确定");
        assertEquals("选择成功！", toast());
        started(MainActivity.class);
        assertEquals(0, missions().getJSONArray("list").length());
        JSONObject order = model("appWorkerOrder/statusOrderList.app", "source", 0, "type", 1, "pageNum", 1)
                .getJSONArray("list").getJSONObject(0);
        assertEquals(4, order.getInt("orderId"));
        assertEquals("刘师傅", order.getString("workerName"));
        assertEquals("450", order.getString("price"));
        assertTrue(checked(main, R.id.rbtn_masterOrder_ongoing));   // the order tab now shows the ongoing orders
        View first = row(masterOrders(main, 1), 0);
        assertEquals("刘师傅", text(first, R.id.tv_masterName));
        assertEquals("450", text(first, R.id.tv_price));
    }

    /**
     * From `SubmitMissionListActivity`, the newest mission comes first, so 铺砖5 leads the five
     * shown. A load-more that fails while the server is stopped is retried after the restart and
     * brings the sixth, the seeded mission; a third call finds no page.
     */
    @Test
    public void missionListPagesAndAMissionWithoutBidsSaysSo() throws Exception {
        login();
        for (int i = 1; i <= 5; i++) {   // with the seeded one, six missions: two pages
            post("appWorkerOrder/grabOrder.app", "workTypeId", 2, "addName", "老王", "addMobile", "13700137000",
                    "addAddress", "浙江省杭州市滨江区江南大道1号", "orderTime", "2030-01-01 09:00", "demand", "铺砖" + i, "cityName", "杭州市");
        }
        SubmitMissionListActivity list = launch(SubmitMissionListActivity.class);
        RecyclerView rows = laidOut(list.findViewById(R.id.recycler_pick_mission));
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("任务需求：铺砖5", text(rows.getChildAt(0), R.id.item_pick_mission_require));   // newest first
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_pick_mission);
        int port = server.port();
        server.stop();   // the next page fails, and is asked again after
        assertTrue(refresh.autoLoadmore());
        idle();
        server.start(port);
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("任务需求：定做书柜一组", text(laidOut(rows).getChildAt(5), R.id.item_pick_mission_require));
        assertFalse(refresh.autoLoadmore());   // no next page

        // The newest mission was posted with work type id 2, shown as 瓦工. It has no bids, so its
        // bid button only shows a toast and starts nothing.
        rows.getChildAt(0).performClick();
        PickMissionDetailActivity detail = follow(PickMissionDetailActivity.class);
        assertEquals("瓦工", text(detail, R.id.pick_missiondetail_orderPerson));
        assertEquals("0人已抢单", text(detail, R.id.pick_missiondetail_btn));
        click(detail, R.id.pick_missiondetail_btn);
        assertEquals("暂时还没有人抢单", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadMoreOfBiddersIsAskedAgain() throws Exception {
        for (int workerId = 2; workerId <= 5; workerId++) server.grab(4, workerId, "600");   // six bids: two pages
        login();
        // The bidders screen takes the mission id under the "mission" extra. With four added bids,
        // mission 4 has six, and five are shown first.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PickMissionMasterListActivity.class).putExtra("mission", 4);
        PickMissionMasterListActivity bidders = launch(PickMissionMasterListActivity.class, open);
        RecyclerView list = bidders.findViewById(R.id.recycler_pick_mission_master_list);
        assertEquals(5, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = bidders.findViewById(R.id.refresh_pick_mission_master_list);
        int port = server.port();
        server.stop();
        // With the server stopped, this load-more fails; the retry after the restart brings the
        // sixth bid.
        assertTrue(refresh.autoLoadmore());
        idle();
        server.start(port);
        assertTrue(refresh.autoLoadmore());
        idle();
        assertEquals(6, list.getAdapter().getItemCount());
    }

    /** Taps 发布任务 (publish), which the form refuses with this toast. */
    private static void publishRefused(EditNewMissionActivity edit, String message) throws InterruptedException {
        // `toast()` is read right after the tap, so each call checks the refusal caused by this
        // tap.
        tapSlowly(edit, R.id.activity_new_mission_btn);
        assertEquals(message, toast());
    }

    /** Taps the add tile of the photo grid; the picker returns one image of the device. */
    private static void pickPhoto(EditNewMissionActivity edit) throws Exception {
        // At first the grid's child 0 is the add tile. After one photo is returned, the adapter
        // holds two items.
        RecyclerView grid = laidOut(edit.findViewById(R.id.recycler_new_misssion));
        grid.getChildAt(0).findViewById(R.id.iv_missiondetail_pic).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The tile starts the photopicker library's activity. Its result is given by hand as
        // `RESULT_OK`, with the chosen path list under "SELECTED_PHOTOS".
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo()));
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
