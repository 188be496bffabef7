package com.jalsatro.feihuaclient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.feihuaclient.service.InitIntentService;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import feihua.server.FeiHuaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on 127.0.0.1 once, points the app at it through the JVM's proxy settings, resets its
 * state before each test, and runs the start-up service that Robolectric only records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static FeiHuaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new FeiHuaServer();
            server.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void resetServerAndInit() {
        server.reset();
        resetStatics();
        runStartedServices();
    }

    /**
     * A new Application is a new process: clears what the libraries, the stand-ins and the app keep in static fields
     * across Robolectric's tests (a Dexter request still open, EventBus subscribers, the IM login, a paid answer).
     */
    private static void resetStatics() {
        PayTask.setResultStatus("6001");
        setStatic("com.karumi.dexter.Dexter", "instance", null);
        setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        setStatic("com.hyphenate.chat.EMClient", "instance", null);
        setStatic("com.jalsatro.feihuaclient.utils.LocationHelper", "instance", null);
        setStatic("com.jalsatro.feihuaclient.utils.AlipayHelper", "instance", null);
        setStatic("com.jalsatro.feihuaclient.utils.CommonUtils", "loadingDialog", null);
        setStatic("com.jalsatro.feihuaclient.utils.CommonUtils", "forceLogoutDialog", null);
        setStatic("com.jalsatro.feihuaclient.ui.order.OrderTabsFragment$FragmentCache", "cache", new SparseArray<>());
    }

    private static void setStatic(String type, String name, Object value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs InitIntentService as the system would when the app asked for it. */
    protected static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (InitIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(InitIntentService.class, intent).create().handleIntent();
            }
        }
    }

    /** Lets the main looper and the network settle: every request answered and its callback run. */
    public static void idle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int running = OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount();
            quiet = running == 0 ? quiet + 1 : 0;
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Logs the seeded user 13800138000 in through the login screen. */
    protected static void login() {
        Activity login = launch(com.jalsatro.feihuaclient.ui.activity.LoginActivity.class);
        type(login, R.id.et_login_account, "13800138000");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.tv_login_login);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
