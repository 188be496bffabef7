package com.jalsatro.feihuaclient.order;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the cart / order tests: orders made and read on the server, rows of a list, waiting for a toast. */
abstract class OrderTestBase extends AppTestBase {

    static String json(String... keyValues) {
        StringBuilder s = new StringBuilder("{\"userId\":" + UserSession.getUserId() + ",\"token\":\"" + UserSession.getToken() + "\"");
        for (int i = 0; i < keyValues.length; i += 2) s.append(",\"").append(keyValues[i]).append("\":").append(keyValues[i + 1]);
        return s.append('}').toString();
    }

    /** The order's status as the server holds it. */
    static int orderStatus(int orderId) {
        String body = post("appShopOrder/shopOrderDetail.app", "orderId", String.valueOf(orderId));
        return Integer.parseInt(body.replaceAll("(?s).*\"orderStatus\":(\\d+).*", "$1"));
    }

    /** Creates an unpaid order of one item for the logged-in user (address 1) and returns its id. */
    static int newUnpaidOrder(int itemId) {
        post("appShopOrder/payList.app", "jsonStr", json("payType", "1", "addressId", "1",
                "itemList", "[{\"itemId\":" + itemId + ",\"num\":1}]"));
        String list = post("appShopOrder/shopOrderList.app", "pageNum", "1", "type", "1");
        return Integer.parseInt(list.replaceAll("(?s).*?\"orderId\":(\\d+).*", "$1"));
    }

    /** The list's row at position, after a layout pass. */
    static View row(Activity activity, int recyclerId, int position) {
        return row(activity.<RecyclerView>findViewById(recyclerId), position);
    }

    /** Logs the seeded user in and opens Main → 订单 (the factory orders). */
    static Activity openOrders() {
        login();
        Activity main = launch(com.jalsatro.feihuaclient.ui.activity.MainActivity.class);
        openTab(main, 2);
        return main;
    }

    /** Taps the confirm text of the DialogPlus dialog shown last in the activity. */
    static void confirmDialog(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.tv_confirm, found);
        tap(found.get(found.size() - 1));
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
}
