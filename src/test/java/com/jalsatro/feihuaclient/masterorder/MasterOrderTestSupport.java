package com.jalsatro.feihuaclient.masterorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.AppointmentActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.order.MasterOrderFragment;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the master order and refund tests: the order tab's lists, tapping texts, the server's view. */
abstract class MasterOrderTestSupport extends AppTestBase {
    static final int ONGOING = 1, FINISHED = 2;

    /** Opens Main → 订单 → 大师傅 (the ongoing list) for the logged-in user. */
    static MainActivity openOrders() {
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(2).performClick();
        idle();
        click(main, R.id.rbtn_order_master);
        return main;
    }

    /** The list of one MasterOrderFragment (type 1 ongoing, 2 finished), laid out. */
    static RecyclerView orders(FragmentActivity main, int type) {
        RecyclerView list = find(main.getSupportFragmentManager().getFragments(), type);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static RecyclerView find(List<Fragment> fragments, int type) {
        for (Fragment f : fragments) {
            if (f instanceof MasterOrderFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_masterOrder_orders);
            }
            RecyclerView inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The refresh layout around that list: the user's pull down / pull up. */
    static SmartRefreshLayout pull(FragmentActivity main, int type) {
        return (SmartRefreshLayout) orders(main, type).getParent();
    }

    static View row(FragmentActivity main, int type, int position) {
        return orders(main, type).getLayoutManager().findViewByPosition(position);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The shown TextView whose text is exactly this, or null. */
    static TextView findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a text in the activity (its DialogPlus dialogs live there too). */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
    }

    /** Taps a text in the latest real dialog (the payment dialog, the confirm dialogs). */
    static void tapInDialog(String text) {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The next started activity of this type; those of other types before it are skipped. */
    static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Waits (up to 5 s) for what the app does on its own threads (Alipay, photo compression). */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idleFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts a form to the server as the logged-in user (userId and token added) and returns the parsed body. */
    static JSONObject post(String path, Object... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder()
                .add("userId", String.valueOf(UserSession.getUserId())).add("token", String.valueOf(UserSession.getToken()));
        for (int i = 0; i < keyValues.length; i += 2) form.add((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        Request request = new Request.Builder().url(ApiUrls.baseUrl + path).post(form.build()).build();
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Books master 1 through the booking screen: an address picked from the user's list, the picker's time. */
    static void book(String demand) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("masterId", 1);
        AppointmentActivity appointment = launch(AppointmentActivity.class, start);
        click(appointment, R.id.linear_appointment_address);
        Intent pick = shadowOf(appointment).getNextStartedActivityForResult().intent;
        AddressManageActivity picker = launch(AddressManageActivity.class, pick);
        RecyclerView addresses = picker.findViewById(R.id.recycler_addressManage_addresses);
        addresses.measure(0, 0);
        addresses.layout(0, 0, 1080, 4000);
        tap(addresses.getLayoutManager().findViewByPosition(0));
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

    /** A small picture on the device, as the photo picker would return it. */
    static ArrayList<String> photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "refund.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
    }

    /** The worker order as the server now holds it (E55). */
    static JSONObject order(int orderId) throws Exception {
        return post("appWorkerOrder/workerOrderDetail.app", "orderId", orderId).getJSONObject("model");
    }
}
