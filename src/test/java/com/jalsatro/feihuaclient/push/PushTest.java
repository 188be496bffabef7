/*
 * Tests how a JPush notification reaches the app through the alias bound at login, and what
 * opening it does. Every received push makes the main screen's red point visible, except one with
 * empty extras. Opening a push whose extras have type 4 and a numeric url starts the master order
 * detail for that order. With no screen open, the app is started from the splash instead, and
 * without the order id. Other types, and order pushes whose id cannot be read, start nothing.
 * loginForPush must run before push, because push sends to the alias field it sets.
 */
package com.jalsatro.feihuaclient.push;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowApplication;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** pushes through JPush's broadcasts to MyJpushReceiver (the stand-in's hooks play JPush's service). */
public class PushTest extends AppTestBase {
    /**
     * Extras of an order push: type 4 marks it as an order push and url carries the order id, here
     * 2, which the detail screen then shows.
     */
    private static final String ORDER_PUSH = "{\"type\":\"4\",\"url\":\"2\"}";
    /** The alias the app binds at login (and sends the server): the device id before the user is logged in. */
    private String alias;

    @Test
    public void pushShowsRedPointAndOpenedOrderPushOpensMasterOrder() {
        Activity main = launch(MainActivity.class);
        loginForPush();
        View redPoint = main.findViewById(R.id.view_main_redPoint);
        // The red point starts hidden, so the VISIBLE check below can only come from the push.
        assertEquals(View.GONE, redPoint.getVisibility());

        int id = push(ORDER_PUSH);
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        // openNotification returns true for an id that push returned, so the tap reaches the app's
        // receiver.
        assertTrue(JPushInterface.openNotification(id));
        idle();
        // The app, not the test, starts the detail screen; its intent is then launched so the
        // screen reads the extras the app put in.
        Intent detail = app().getNextStartedActivity();
        assertEquals(MasterOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity order = launch(MasterOrderDetailActivity.class, detail);
        assertEquals("李师傅", text(order, R.id.tv_masterName));
        assertEquals("待竣工", text(order, R.id.tv_masterorderdetail_status));
    }

    @Test
    public void pushesOpenTheOrderOnlyForTypeFourAndStartTheAppWhenNoScreenIsOpen() {
        loginForPush();  // the login screen has finished: no screen is open
        assertTrue(JPushInterface.openNotification(push(ORDER_PUSH)));
        idle();
        Intent start = app().getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // With no screen open, the splash starts the app afresh and the order id is not carried
        // along.
        assertFalse(start.hasExtra("orderId"));

        View redPoint = launch(MainActivity.class).findViewById(R.id.view_main_redPoint);
        // Clears what launching main recorded, so the assertNull at the end sees only activities
        // started by the pushes below.
        app().clearNextStartedActivities();
        // Empty extras: opening this push neither shows the red point nor starts a screen.
        assertTrue(JPushInterface.openNotification(push("")));
        idle();
        assertEquals(View.GONE, redPoint.getVisibility());
        // A type 1 push shows the red point but, not being type 4, opens no order.
        assertTrue(JPushInterface.openNotification(push("{\"type\":\"1\",\"url\":\"3\"}")));
        idle();
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void openedOrderPushWithoutAReadableOrderIdOpensNothing() {
        launch(MainActivity.class);
        loginForPush();
        // Three unreadable order pushes in turn: a non-numeric url, no url at all, and extras that
        // are not JSON but name the keys.
        assertTrue(JPushInterface.openNotification(push("{\"type\":\"4\",\"url\":\"abc\"}")));
        idle();
        assertTrue(JPushInterface.openNotification(push("{\"type\":\"4\"}")));
        idle();
        assertTrue(JPushInterface.openNotification(push("type 4, url 2")));  // plain text naming the keys
        idle();
        // None of the three started a screen; the test also fails if any of them throws.
        assertNull(app().getNextStartedActivity());
    }

    private void loginForPush() {
        // Taken before login(), since the app binds the device id as its alias at login.
        alias = CommonUtils.getDeviceId();
        login();
        // Drops the screens login started, so later getNextStartedActivity calls see only what a
        // push opened.
        app().clearNextStartedActivities();
    }

    /** The push server sends a notification to the logged-in user's alias. */
    private int push(String extras) {
        int id = JPushInterface.pushNotification(alias, "订单提醒", "师傅已完工", extras);
        idle();
        // A positive id means the notification reached the alias; openNotification takes this id.
        assertTrue(id > 0);
        return id;
    }

    private static ShadowApplication app() {
        // The application's shadow records the activities the app starts, which the tests read and
        // clear.
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
