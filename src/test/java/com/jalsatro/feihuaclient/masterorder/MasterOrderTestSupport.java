package com.jalsatro.feihuaclient.masterorder;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.AppointmentActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the master order and refund tests: the order tab's lists, booking, the drop-down, the server's view. */
abstract class MasterOrderTestSupport extends AppTestBase {
    static final int ONGOING = 1, FINISHED = 2;

    /** Opens Main → 订单 → 大师傅 (the ongoing list) for the logged-in user. */
    static MainActivity openOrders() {
        MainActivity main = launch(MainActivity.class);
        openTab(main, 2);
        click(main, R.id.rbtn_order_master);
        return main;
    }

    /** The refresh layout around a master order list: the user's pull down / pull up. */
    static SmartRefreshLayout pull(FragmentActivity main, int type) {
        return (SmartRefreshLayout) masterOrders(main, type).getParent();
    }

    static View row(FragmentActivity main, int type, int position) {
        return row(masterOrders(main, type), position);
    }

    /** Books master 1 through the booking screen: an address picked from the user's list, the picker's time. */
    static void book(String demand) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("masterId", 1);
        AppointmentActivity appointment = launch(AppointmentActivity.class, start);
        click(appointment, R.id.linear_appointment_address);
        Intent pick = shadowOf(appointment).getNextStartedActivityForResult().intent;
        AddressManageActivity picker = launch(AddressManageActivity.class, pick);
        tap(row(picker.<RecyclerView>findViewById(R.id.recycler_addressManage_addresses), 0));
        shadowOf(appointment).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        click(appointment, R.id.tv_appointment_pickTime);
        tapInDialog("确定");
        type(appointment, R.id.et_appointment_demand, demand);
        click(appointment, R.id.tv_appointment_confirm);
        waitForToast("预约成功");
    }

    /** Picks an entry of the drop-down list opened last (NiceSpinner); Robolectric only records the popup. */
    static void pickFromDropDown(String item) {
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListAdapter items = ReflectionHelpers.getField(popup, "mAdapter");
        AdapterView.OnItemClickListener listener = ReflectionHelpers.getField(popup, "mItemClickListener");
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItem(i)))) listener.onItemClick(null, null, i, i);
        }
        idle();
    }

    /** The worker order as the server now holds it. */
    static JSONObject order(int orderId) throws Exception {
        return model("appWorkerOrder/workerOrderDetail.app", "orderId", orderId);
    }
}
