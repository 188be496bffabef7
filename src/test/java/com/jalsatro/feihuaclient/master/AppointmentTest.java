/*
 * Books a master through the appointment form against the test server, then reads the stored order
 * back through the server's API. pickAddress and pickTime fill the two required fields, which the
 * form checks address first. The photo is added by answering the photo picker's result. The tests
 * compare the count of ongoing orders before and after to tell whether a booking reached the
 * server, including when the screen is destroyed mid-upload or the login is rejected.
 */
package com.jalsatro.feihuaclient.master;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.AppointmentActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** booking a master (time, address, demand, photos) as a multipart master order. */
@Config(qualifiers = "h1600dp")
public class AppointmentTest extends MasterTestSupport {

    /**
     * The seeded contact's full address as the address list shows it; it must match both the
     * form's label and the stored order.
     */
    private static final String ADDRESS = "浙江省杭州市西湖区文三路200号3幢501室";

    /** Picks the user's (seeded) address in the address list the form opens. */
    private static void pickAddress(AppointmentActivity form) {
        click(form, R.id.linear_appointment_address);
        AddressManageActivity picker = follow(AddressManageActivity.class);
        // Tapping the contact's name picks that address, which the form then shows as ADDRESS.
        tapText(picker, "小明");
        answer(form, picker);
    }

    private static void pickTime(AppointmentActivity form) {
        click(form, R.id.tv_appointment_pickTime);
        // The time dialog is accepted with its default, so the test reads the chosen time from the
        // label instead of fixing one.
        tapInDialog("确定");
    }

    private static JSONArray ongoingOrders() throws Exception {
        // First page of the user's ongoing master orders; the first test takes item 0 as the new
        // booking.
        return model("appWorkerOrder/statusOrderList.app", "source", 0, "type", 1, "pageNum", 1).getJSONArray("list");
    }

    @Test
    public void bookingFromTheMasterPageSendsTimeAddressDemandAndPhoto() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MasterDetailActivity.class).putExtra("masterId", 2);
        MasterDetailActivity detail = launch(MasterDetailActivity.class, open);
        tapText(detail, "预约TA");
        AppointmentActivity form = follow(AppointmentActivity.class);
        pickAddress(form);
        assertEquals(ADDRESS, text(form, R.id.tv_appointment_address));
        pickTime(form);
        String time = text(form, R.id.tv_appointment_pickTime);
        type(form, R.id.et_appointment_demand, "卫生间防水");
        RecyclerView images = form.findViewById(R.id.recycler_appointment_images);
        // The first image cell opens the photo picker.
        images.getChildAt(0).findViewById(R.id.iv_selectedimages_image).performClick();
        // Taking the started intent lets receiveResult match the picker's request code.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo()));
        idle();
        // One returned photo brings the list to two items.
        assertEquals(2, images.getAdapter().getItemCount());

        tapText(form, "确认预约");
        // Sending is asynchronous, so the test waits for the form to finish before checking the
        // toast.
        waitFor(form::isFinishing);
        assertEquals("预约成功", toast());

        JSONObject order = ongoingOrders().getJSONObject(0);
        assertEquals("李师傅", order.getString("workerName"));
        // The stored order time is the label's text with :00 appended.
        assertEquals(time + ":00", order.getString("orderTime"));
        JSONObject held = model("appWorkerOrder/orderDetail.app", "orderId", order.getInt("orderId")).getJSONObject("order");
        assertEquals("小明", held.getString("linkman"));
        assertEquals("13800138000", held.getString("tel"));
        assertEquals(ADDRESS, held.getString("address"));
        assertEquals("卫生间防水", held.getString("demand"));
        // The uploaded photo is stored under the demandPic name and can be downloaded again.
        assertTrue("the photo is served", fetch(ApiUrls.ORDER_DEMAND_IMAGE_URL + held.getString("demandPic")).length > 0);
    }

    @Test
    public void leavingWhileThePhotoIsCompressedStillSendsTheBooking() throws Exception {
        login();
        int before = ongoingOrders().length();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("masterId", 2);
        // Keeping the controller lets the test drive the lifecycle itself after submitting.
        ActivityController<AppointmentActivity> controller = Robolectric.buildActivity(AppointmentActivity.class, open).setup();
        AppointmentActivity form = controller.get();
        pickAddress(form);
        pickTime(form);
        RecyclerView images = form.findViewById(R.id.recycler_appointment_images);
        images.getChildAt(0).findViewById(R.id.iv_selectedimages_image).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo()));
        tapText(form, "确认预约");
        controller.pause().stop().destroy();   // the user leaves during the half-second pause after the photo
        waitForToast("预约成功");
        // The booking still reaches the server: one more order than before.
        assertEquals(before + 1, ongoingOrders().length());
    }

    @Test
    public void theFormAsksForAnAddressThenATimeAndAFailedLoginGoesBackToLogin() throws Exception {
        login();
        int before = ongoingOrders().length();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("masterId", 2);
        AppointmentActivity form = launch(AppointmentActivity.class, open);
        // With nothing filled in, the form asks for the address first and for the time only after
        // that.
        tapText(form, "确认预约");
        assertEquals("请选择地址", toast());
        pickAddress(form);
        tapText(form, "确认预约");
        assertEquals("请选择预约时间", toast());
        pickTime(form);

        server.reset(); // the server no longer knows this login
        tapText(form, "确认预约");
        waitForToast("token校验失败");
        // The rejected login shows a dialog whose button opens the login screen, clears the
        // session and closes the form.
        tapInDialog("重新登录");
        started(LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
        assertTrue(form.isFinishing());
        login();
        // After logging in again the count is unchanged, so the rejected request booked nothing.
        assertEquals(before, ongoingOrders().length());
    }
}
