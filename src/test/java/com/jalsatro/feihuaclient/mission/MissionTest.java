package com.jalsatro.feihuaclient.mission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.EditNewMissionActivity;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Missions (issue 13): publish, my missions, detail and cancel, bidders, choose a master. */
public class MissionTest extends AppTestBase {

    @Test
    public void publishMissionFromMainScreenShowsItInOrderTab() throws Exception {
        login();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.activity_main_new_mission);
        EditNewMissionActivity edit = launch(EditNewMissionActivity.class, nextStarted(main));

        selectWorkType(edit, "木工");
        click(edit, R.id.activity_new_mission_time);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        idleFor(1100);
        click(edit, R.id.tv_editNewAddress_selectLocation);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        type(edit, R.id.et_editnewaddress_receiver, "老王");
        type(edit, R.id.et_editNewAddress_phone, "13700137000");
        type(edit, R.id.et_editnewaddress_detail, "江南大道1号");
        type(edit, R.id.activity_new_mission_edit, "客厅吊顶");
        Intent photos = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photo());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, photos);
        idleFor(1100);
        click(edit, R.id.activity_new_mission_btn);

        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> findText(main.getWindow().getDecorView(), "任务需求：客厅吊顶") != null);
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, "施工工种：木工"));
        assertNotNull(findText(root, "施工地区：浙江省杭州市滨江区江南大道1号"));
    }

    // ---------------------------------------------------------------- helpers

    private static void selectWorkType(Activity activity, String name) {
        Spinner spinner = activity.findViewById(R.id.activity_new_mission_spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    private static ArrayList<String> photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "demand.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(file.getAbsolutePath());
        return list;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        findText(root, text).performClick();
        idle();
    }
}
