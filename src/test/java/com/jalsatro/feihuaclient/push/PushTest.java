package com.jalsatro.feihuaclient.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalsatro.feihuaclient.AppTestBase;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.ui.activity.MainActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterOrderDetailActivity;
import com.jalsatro.feihuaclient.ui.activity.SplashActivity;
import com.jalsatro.feihuaclient.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: pushes through JPush's broadcasts to MyJpushReceiver (the stand-in's hooks play JPush's service). */
public class PushTest extends AppTestBase {
    private static final String ORDER_PUSH = "{\"type\":\"4\",\"url\":\"2\"}";

    @Test
    public void pushShowsRedPointAndOpenedOrderPushOpensMasterOrder() {
        Activity main = launch(MainActivity.class);
        login();
        View redPoint = main.findViewById(R.id.view_main_redPoint);
        assertEquals(View.GONE, redPoint.getVisibility());

        int id = JPushInterface.pushNotification(CommonUtils.getDeviceId(), "订单提醒", "师傅已完工", ORDER_PUSH);
        idle();
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        shadowOf(app()).clearNextStartedActivities();
        JPushInterface.openNotification(id);
        idle();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(MasterOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity order = launch(MasterOrderDetailActivity.class, detail);
        assertEquals("李师傅", text(order.getWindow().getDecorView(), R.id.tv_masterName));
        assertEquals("待竣工", text(order.getWindow().getDecorView(), R.id.tv_masterorderdetail_status));
    }

    @Test
    public void pushWithoutExtrasOrOfAnotherTypeOpensNothing() {
        Activity main = launch(MainActivity.class);
        login();
        View redPoint = main.findViewById(R.id.view_main_redPoint);
        shadowOf(app()).clearNextStartedActivities();
        JPushInterface.openNotification(JPushInterface.pushNotification(CommonUtils.getDeviceId(), "公告", "新品上架", ""));
        idle();
        assertEquals(View.GONE, redPoint.getVisibility());

        JPushInterface.openNotification(JPushInterface.pushNotification(CommonUtils.getDeviceId(), "订单提醒", "已发货",
                "{\"type\":\"1\",\"url\":\"3\"}"));
        idle();
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void openedOrderPushWithTheAppClosedStartsTheApp() {
        login();  // the login screen has finished: no screen is open
        shadowOf(app()).clearNextStartedActivities();
        JPushInterface.openNotification(JPushInterface.pushNotification(CommonUtils.getDeviceId(), "订单提醒", "师傅已完工", ORDER_PUSH));
        idle();
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(start.hasExtra("orderId"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
