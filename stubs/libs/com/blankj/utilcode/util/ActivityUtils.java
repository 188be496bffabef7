/* Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util.ActivityUtils): top activity from the list Utils
   keeps; only the members this app calls. */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** 最上层(最后 resume)且未 finish 的 activity，没有则 null */
    public static Activity getTopActivity() {
        Utils.getApp();
        synchronized (Utils.ACTIVITY_LIST) {
            for (int i = Utils.ACTIVITY_LIST.size() - 1; i >= 0; i--) {
                Activity activity = Utils.ACTIVITY_LIST.get(i);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** 从最上层 activity 启动，没有时从 Application 以新任务启动 */
    public static boolean startActivity(Intent intent) {
        Context context = getTopActivity();
        if (context == null) {
            context = Utils.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
