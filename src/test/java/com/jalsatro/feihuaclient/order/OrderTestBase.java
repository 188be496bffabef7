package com.jalsatro.feihuaclient.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.lzy.okgo.OkGo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the cart / order tests: the user's own calls to the server, rows of a list, waiting for a toast. */
abstract class OrderTestBase extends AppTestBase {

    /** Posts a form to the server as the logged-in user (userId and token added) and returns the body. */
    static String post(String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("userId", String.valueOf(UserSession.getUserId())).add("token", String.valueOf(UserSession.getToken()));
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(ApiUrls.baseUrl + path).post(form.build()).build();
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    static String json(String... keyValues) {
        StringBuilder s = new StringBuilder("{\"userId\":" + UserSession.getUserId() + ",\"token\":\"" + UserSession.getToken() + "\"");
        for (int i = 0; i < keyValues.length; i += 2) s.append(",\"").append(keyValues[i]).append("\":").append(keyValues[i + 1]);
        return s.append('}').toString();
    }

    /** The order's status as the server holds it. */
    static int orderStatus(int orderId) throws IOException {
        String body = post("appShopOrder/shopOrderDetail.app", "orderId", String.valueOf(orderId));
        return Integer.parseInt(body.replaceAll("(?s).*\"orderStatus\":(\\d+).*", "$1"));
    }

    /** Creates an unpaid order of one item for the logged-in user (address 1) and returns its id. */
    static int newUnpaidOrder(int itemId) throws IOException {
        post("appShopOrder/payList.app", "jsonStr", json("payType", "1", "addressId", "1",
                "itemList", "[{\"itemId\":" + itemId + ",\"num\":1}]"));
        String list = post("appShopOrder/shopOrderList.app", "pageNum", "1", "type", "1");
        return Integer.parseInt(list.replaceAll("(?s).*?\"orderId\":(\\d+).*", "$1"));
    }

    /** The list's row at position, after a layout pass. */
    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Logs the seeded user in and opens Main → 订单 (the factory orders). */
    static Activity openOrders() {
        login();
        Activity main = launch(com.jalsatro.feihuaclient.ui.activity.MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(2).performClick();
        idle();
        return main;
    }

    /** The next started activity of this type; others started before it are skipped. */
    static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Taps the confirm text of the DialogPlus dialog shown last in the activity. */
    static void confirmDialog(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.tv_confirm, found);
        clickView(found.get(found.size() - 1));
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    static int rows(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    static void clickView(View view) {
        view.performClick();
        idle();
    }

    /** The latest toast, once it reads expected or after 2 s: the Alipay answer comes back from the helper's own thread. */
    static String toast(String expected) {
        for (long end = System.currentTimeMillis() + 2000; !expected.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
