/*
 * Drives the address screens under Robolectric: a logged-in user opens the address list from the
 * Mine tab, then adds, edits, sets as default, deletes and picks entries. openList builds the list
 * with a controller and keeps it, so returnTo can stop and restart it; this is how a change saved
 * on the form shows up in the list. The tests then read rows by position. The form's refusals are
 * checked in the order it reports them. A small contacts provider, registered in the test, feeds
 * the pick-a-contact flow.
 */
package com.jalsatro.feihuaclient.address;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.AppointmentActivity;
import com.jalsatro.feihuaclient.ui.activity.EditNewAddressActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTestBase {

    /**
     * The address the list shows for the account's one existing entry. The list and the
     * appointment prefill are both compared against it, so it must match the data the logged-in
     * account starts with.
     */
    private static final String SEEDED = "浙江省杭州市西湖区文三路200号3幢501室";

    /** Mine tab → 地址管理, as the user opens the list. */
    private ActivityController<AddressManageActivity> openList() {
        // Login comes first, so every screen opened afterwards sees a session.
        login();
        MainActivity main = launch(MainActivity.class);
        openTab(main, 3);
        click(main, R.id.tv_mine_addressmanage);
        // The intent that MainActivity started is replayed into a controller built here rather
        // than through launch. Callers need this controller to pause, stop and restart the list
        // later.
        ActivityController<AddressManageActivity> list =
                Robolectric.buildActivity(AddressManageActivity.class, nextStarted(main)).setup();
        idle();
        return list;
    }

    /** The list goes to the background while another screen is used, then comes back (onStart reloads). */
    private static void returnTo(ActivityController<?> list) {
        // Stop and restart make onStart run again, which reloads the rows. Without them the list
        // would keep its stale rows. idle lets the reload's queued work finish before anything is
        // read.
        list.pause().stop();
        list.restart().resume();
        idle();
    }

    private static RecyclerView rows(Activity list) {
        // Rows are taken from the laid-out RecyclerView, so a position maps to a bound child view.
        return laidOut(list.findViewById(R.id.recycler_addressManage_addresses));
    }

    private static View row(Activity list, int position) {
        return row(rows(list), position);
    }

    /** Confirms the region picker's current choice (the screen's preset 浙江省/杭州市/滨江区). */
    private static void confirmRegion(Activity screen, int regionViewId) {
        // The dialog opens on its preset, so 确定 always gives 浙江省/杭州市/滨江区. That is why new entries
        // read 浙江省杭州市滨江区 plus the detail.
        click(screen, regionViewId);
        tapInDialog("确定");
    }

    /** Taps 保存 (save) on the form and checks the toast it shows. */
    private static void save(EditNewAddressActivity edit, String expectedToast) {
        // The form's save button uses the same view id as the list's add button.
        click(edit, R.id.tv_addressmanage_addNewAddress);
        assertEquals(expectedToast, toast());
    }

    /** 添加新地址 from the list, filled and saved. */
    private static void addAddress(ActivityController<AddressManageActivity> list, String name, String detail, boolean asDefault) {
        // The form is opened from the intent the list itself started, so it is in add mode.
        list.get().findViewById(R.id.tv_addressmanage_addNewAddress).performClick();
        EditNewAddressActivity edit = launch(EditNewAddressActivity.class, nextStarted(list.get()));
        type(edit, R.id.et_editnewaddress_receiver, name);
        type(edit, R.id.et_editNewAddress_phone, "13900001111");
        confirmRegion(edit, R.id.tv_editNewAddress_selectLocation);
        type(edit, R.id.et_editnewaddress_detail, detail);
        // One click on the switch marks the new entry as default. Without the click it is saved as
        // not default.
        if (asDefault) click(edit, R.id.iv_editNewAddress_switch);
        save(edit, "地址添加成功");
        // A successful save finishes the form. returnTo then brings the list back, and it reloads
        // with the new entry.
        assertTrue(edit.isFinishing());
        returnTo(list);
    }

    @Test
    public void listShowsTheUsersAddressesWithTheDefaultMarked() {
        AddressManageActivity list = openList().get();
        // One row only: the account starts with just the seeded address.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("小明", text(row, R.id.tv_addressmanage_name));
        assertEquals("13800138000", text(row, R.id.tv_addressmanage_number));
        assertEquals(SEEDED, text(row, R.id.tv_addressmanage_address));
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox_addressmanage_setDefault)).isChecked());
        // Opening the list stores its default entry in UserSession; that entry has id 1.
        assertEquals(1, UserSession.getDefaultAddress().getId());
    }

    @Test
    public void addAndEditAnAddress() {
        ActivityController<AddressManageActivity> list = openList();
        addAddress(list, "小红", "江南大道1号", true);
        // the new default comes first, the old one is no longer default
        assertEquals(2, rows(list.get()).getAdapter().getItemCount());
        View first = row(list.get(), 0);
        assertEquals("小红", text(first, R.id.tv_addressmanage_name));
        // The region picked through confirmRegion (滨江区) is prefixed to the typed detail.
        assertEquals("浙江省杭州市滨江区江南大道1号", text(first, R.id.tv_addressmanage_address));
        assertTrue(((CheckBox) first.findViewById(R.id.checkbox_addressmanage_setDefault)).isChecked());
        assertFalse(((CheckBox) row(list.get(), 1).findViewById(R.id.checkbox_addressmanage_setDefault)).isChecked());

        // The old entry is now row 1, pushed down by the new default.
        row(list.get(), 1).findViewById(R.id.tv_addressmanage_edit).performClick();
        EditNewAddressActivity edit = launch(EditNewAddressActivity.class, nextStarted(list.get()));
        // The edit form is the same screen with a different title, prefilled with the entry's
        // stored region rather than the picker's preset.
        assertEquals("编辑地址", text(edit.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("浙江省杭州市西湖区", text(edit.getWindow().getDecorView(), R.id.tv_editNewAddress_selectLocation));
        type(edit, R.id.et_editnewaddress_detail, "文三路300号");
        // Saving an edit is checked by the form finishing, not by a toast.
        click(edit, R.id.tv_addressmanage_addNewAddress);
        assertTrue(edit.isFinishing());
        returnTo(list);
        // Only the detail changed; the region stays 西湖区 from the stored entry.
        assertEquals("浙江省杭州市西湖区文三路300号", text(row(list.get(), 1), R.id.tv_addressmanage_address));
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() {
        login();
        // Launched with no extras, the form is in add mode.
        EditNewAddressActivity edit = launch(EditNewAddressActivity.class);
        assertEquals("添加地址", text(edit.getWindow().getDecorView(), R.id.tv_title));
        save(edit, "请填写收货人");
        // A receiver of only spaces is refused like an empty one, so the check ignores blanks.
        type(edit, R.id.et_editnewaddress_receiver, "  ");
        save(edit, "请填写收货人");
        type(edit, R.id.et_editnewaddress_receiver, "小红");
        // Each field filled moves the refusal on to the next check: receiver, then phone, then
        // region, then detail.
        save(edit, "联系电话不能为空");
        type(edit, R.id.et_editNewAddress_phone, "13900001111");
        save(edit, "请选择所在地区");
        confirmRegion(edit, R.id.tv_editNewAddress_selectLocation);
        save(edit, "请填写详细地址");
        // Every save was refused, so the form is still open.
        assertFalse(edit.isFinishing());
    }

    /** A contacts provider with one contact, 小李, whose number is written "139-0000 2222". */
    public static class Contacts extends ContentProvider {
        /**
         * Answers two kinds of query. A phone-table query returns the formatted number only when
         * its first selection argument is contact id 7. Any other query, such as the lookup of the
         * picked contact's URI, returns one row with _ID 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // This assumes the phone query passes the contact id as its first selection
                // argument; args must not be null here.
                if ("7".equals(args[0])) phones.addRow(new Object[]{"139-0000 2222"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            contact.addRow(new Object[]{"7"});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactButtonFillsThePhoneOfThePickedContact() {
        // READ_CONTACTS is granted and the provider registered before the form launches, so its
        // contact queries reach Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        login();
        EditNewAddressActivity edit = launch(EditNewAddressActivity.class);
        click(edit, R.id.iv_editNewAddress_openContact);
        // The contact picker is never launched; the test takes its intent and replies for it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in id 7, the one id the provider answers for.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Dashes and spaces are stripped from the stored number: "139-0000 2222" becomes
        // 13900002222.
        assertEquals("13900002222", text(edit.getWindow().getDecorView(), R.id.et_editNewAddress_phone));
    }

    @Test
    public void setDefaultAndDeleteFromTheList() {
        ActivityController<AddressManageActivity> list = openList();
        addAddress(list, "小红", "江南大道1号", false);
        // set the new one (second row) as default: the list reloads and the session follows it
        row(list.get(), 1).findViewById(R.id.linear_addressmanage_setDefault).performClick();
        idle();
        assertEquals("设置成功", toast());
        // After the reload the new default comes first and is checked.
        assertEquals("小红", text(row(list.get(), 0), R.id.tv_addressmanage_name));
        assertTrue(((CheckBox) row(list.get(), 0).findViewById(R.id.checkbox_addressmanage_setDefault)).isChecked());
        assertEquals("小红", UserSession.getDefaultAddress().getAddName());
        // delete the old one
        row(list.get(), 1).findViewById(R.id.tv_addressmanage_delete).performClick();
        idle();
        assertEquals("删除成功", toast());
        // Only the new default is left.
        assertEquals(1, rows(list.get()).getAdapter().getItemCount());
        assertEquals("小红", text(row(list.get(), 0), R.id.tv_addressmanage_name));
    }

    @Test
    public void pickFromAppointmentReturnsTheTappedAddress() {
        ActivityController<AddressManageActivity> list = openList();
        addAddress(list, "小红", "江南大道1号", false);
        // masterId 1 is given because the appointment screen is opened for a master.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("masterId", 1);
        AppointmentActivity appointment = launch(AppointmentActivity.class, start);
        // the session default (bound in the list) prefills the form
        assertEquals(SEEDED, text(appointment.getWindow().getDecorView(), R.id.tv_appointment_address));
        click(appointment, R.id.linear_appointment_address);
        Intent pick = shadowOf(appointment).getNextStartedActivityForResult().intent;
        // The appointment asks for an address with action PICK_ADDRESS. Launching the list with
        // that intent puts it in pick mode.
        assertEquals("PICK_ADDRESS", pick.getAction());
        AddressManageActivity picker = launch(AddressManageActivity.class, pick);
        // Row 1 is the new entry that is not default. In pick mode, tapping it finishes the list
        // and returns that entry as the addressInfo extra.
        row(picker, 1).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("小红", ((AddressInfo) result.getSerializableExtra("addressInfo")).getAddName());
        // The picker's result is handed to the appointment by hand, with its own result code and
        // intent.
        shadowOf(appointment).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        assertEquals("小红", text(appointment.getWindow().getDecorView(), R.id.tv_appointment_receiver));
        assertEquals("浙江省杭州市滨江区江南大道1号", text(appointment.getWindow().getDecorView(), R.id.tv_appointment_address));

        // opened from Mine (no action) a tap does not close the list
        row(list.get(), 0).performClick();
        // Launched without the pick action, the list stays open after the tap.
        assertFalse(list.get().isFinishing());
    }
}
