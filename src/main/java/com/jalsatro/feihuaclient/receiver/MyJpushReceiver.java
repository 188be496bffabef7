/*
 * Reacts to JPush broadcasts that carry a non-empty extras payload. Each such broadcast posts a
 * fresh OrderBean on the default EventBus. When the broadcast reports an opened notification whose
 * "type" field is "4", it opens MasterOrderDetailActivity for the numeric id in the "url" field.
 * If no activity is on top, it relaunches the app instead.
 */
package com.jalsatro.feihuaclient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.jalsatro.feihuaclient.bean.OrderBean;
import com.jalsatro.feihuaclient.ui.activity.MasterOrderDetailActivity;
import com.jalsatro.feihuaclient.utils.JsonParser;

import org.greenrobot.eventbus.EventBus;

public class MyJpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        // Posted before the action check, so every JPush action with extras triggers it, not only
        // opened notifications.
        EventBus.getDefault().post(new OrderBean());
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String orderId = JsonParser.getStringField(extras, "url");
            String orderType = JsonParser.getStringField(extras, "type");
            if ("4".equals(orderType)) {
                Activity topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    Intent orderIntent = new Intent(context, MasterOrderDetailActivity.class);
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Integer.valueOf turns "12" into 12, while null or text such as "abc"
                        // throws and lands in the catch below.
                        orderIntent.putExtra("orderId", Integer.valueOf(orderId));
                    } catch (NumberFormatException e) {
                        // A missing or non-numeric order id names no order, so nothing is opened.
                        return;
                    }
                    context.startActivity(orderIntent);
                } else {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.jalsatro.feihuaclient");
                    // CLEAR_TOP with NEW_TASK brings the app up through its launcher entry rather
                    // than stacking a second copy on an existing task.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }
        }
    }


}
