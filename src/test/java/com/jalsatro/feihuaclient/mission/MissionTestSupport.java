package com.jalsatro.feihuaclient.mission;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.order.MasterOrderFragment;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the mission tests: slow taps, texts on screen and in dialogs, the server's view. */
abstract class MissionTestSupport extends AppTestBase {

    /** The publish screen takes one tap a second (isFastClick, on the wall clock). */
    static void tapSlowly(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1000);
        click(activity, id);
    }

    /** Logs the seeded user in and opens Main → 订单 → 大师傅 → 任务列表. */
    static MainActivity openMissions() {
        login();
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(2).performClick();
        idle();
        click(main, R.id.rbtn_order_master);
        click(main, R.id.rbtn_masterOrder_mission_list);
        return main;
    }

    /** A row of the order tab's mission list (PickMissionFragment), laid out. */
    static View row(MainActivity main, int position) {
        return laidOut(main.findViewById(R.id.recycler_pick_mission)).getLayoutManager().findViewByPosition(position);
    }

    /** The first row of the order tab's ongoing master orders (MasterOrderFragment of type 1), laid out. */
    static View ongoingRow(FragmentActivity main) {
        RecyclerView list = ongoing(main.getSupportFragmentManager().getFragments());
        return laidOut(list).getLayoutManager().findViewByPosition(0);
    }

    private static RecyclerView ongoing(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof MasterOrderFragment && f.getArguments().getInt("type") == 1) {
                return f.getView().findViewById(R.id.recycler_masterOrder_orders);
            }
            RecyclerView inner = ongoing(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The shown TextView whose text is exactly this, or null. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static void tapInDialog(String text) {
        TextView view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        view.performClick();
        idle();
    }

    /** The next started activity of this type; those of other types before it are skipped. */
    static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Waits (up to 10 s) for what the app does on its own threads (photo compression, the work type list). */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idleFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An image file on the device, as the photo picker returns it. */
    static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "demand.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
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

    /** The user's open missions as the server now holds them (E49, first page). */
    static JSONObject missions() throws Exception {
        return post("appWorkerOrder/userGrab/list.app", "pageNum", 1, "type", 0).getJSONObject("model");
    }

    /** A contacts provider with one contact (_ID 7) whose number is written "137-0013 7000". */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.Contacts._ID});
            cursor.addRow(new Object[]{phones ? "137-0013 7000" : "7"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
