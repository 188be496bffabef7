/* Stand-in for the JPush SDK 3.x (cn.jpush.android.api.JPushInterface): the push service can't be had here; this
   keeps the alias set on the device, and pushNotification/openNotification let a test or run deliver a push as
   JPush's service would: the JPush broadcasts, with their extras, to this app's receivers. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";

    private static Context sContext;
    private static boolean sDebug;
    private static String sAlias;
    private static int sNextNotificationId = 1;
    /** 已送达的通知 id -> 其广播 */
    private static final Map<Integer, Intent> NOTIFICATIONS = new HashMap<>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        if (sDebug) {
            Log.d(TAG, "init " + sContext.getPackageName());
        }
    }

    /** sequence 为原 SDK 回调结果时带回的序号；这里设置即时生效 */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        if (sDebug) {
            Log.d(TAG, "setAlias " + sequence + " " + alias);
        }
    }

    /**
     * Not in JPush: the push server's side. Delivers a notification to the device whose alias is {@code alias}:
     * when init has run and the alias is the one set, broadcasts ACTION_NOTIFICATION_RECEIVED with the title,
     * alert and extras (a JSON string) to this app's receivers.
     *
     * @return the notification id (for openNotification), or 0 when nothing was delivered
     */
    public static synchronized int pushNotification(String alias, String title, String alert, String extras) {
        if (sContext == null || sAlias == null || !sAlias.equals(alias)) {
            return 0;
        }
        int id = sNextNotificationId++;
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extras);
        NOTIFICATIONS.put(id, intent);
        send(intent);
        return id;
    }

    /** Not in JPush: the user taps a delivered notification; broadcasts ACTION_NOTIFICATION_OPENED with its extras. */
    public static synchronized boolean openNotification(int notificationId) {
        Intent received = NOTIFICATIONS.remove(notificationId);
        if (received == null) {
            return false;
        }
        Intent intent = new Intent(received);
        intent.setAction(ACTION_NOTIFICATION_OPENED);
        send(intent);
        return true;
    }

    /** 与原 SDK 一样发给本应用、category 为包名 */
    private static void send(Intent intent) {
        String packageName = sContext.getPackageName();
        intent.addCategory(packageName);
        intent.setPackage(packageName);
        sContext.sendBroadcast(intent);
    }
}
