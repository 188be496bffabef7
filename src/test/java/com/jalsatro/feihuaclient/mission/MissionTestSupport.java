package com.jalsatro.feihuaclient.mission;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;

import org.json.JSONObject;

/** Helpers of the mission tests: slow taps, the mission list, a contacts provider, the server's view. */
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
        openTab(main, 2);
        click(main, R.id.rbtn_order_master);
        click(main, R.id.rbtn_masterOrder_mission_list);
        return main;
    }

    /** A row of the order tab's mission list (PickMissionFragment), laid out. */
    static View row(MainActivity main, int position) {
        return row(main.<RecyclerView>findViewById(R.id.recycler_pick_mission), position);
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** The user's open missions as the server now holds them (first page). */
    static JSONObject missions() throws Exception {
        return model("appWorkerOrder/userGrab/list.app", "pageNum", 1, "type", 0);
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
