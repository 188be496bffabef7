package com.jalsatro.feihuaclient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.service.InitIntentService;
import com.jalsatro.feihuaclient.ui.order.MasterOrderFragment;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import feihua.server.FeiHuaServer;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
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

    /** The next started activity of this type; those of other types before it are skipped. */
    protected static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Launches the next started activity of this type, as the system would. */
    protected static <T extends Activity> T follow(Class<T> type) {
        return launch(type, started(type));
    }

    /** Taps the main screen's tab at index (0 home, 1 messages, 2 orders, 3 mine). */
    protected static void openTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.linear_main_switchers)).getChildAt(index).performClick();
        idle();
    }

    /** The shown TextView whose text is exactly this, or null. */
    protected static TextView findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view (or, when it does not listen for clicks, the nearest ancestor that does), as a user would. */
    protected static void tap(View view) {
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps the shown text under root. */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        tap(view);
    }

    /** Taps a shown text in the activity (its DialogPlus dialogs live there too). */
    protected static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** The window of the last dialog shown. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a text in the last dialog shown (pickers, confirmations, payment). */
    protected static void tapInDialog(String text) {
        tapText(dialog(), text);
    }

    /** Whether the view with this id under root is shown. */
    protected static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    protected static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the shown TextViews with this id under view, in screen order. */
    protected static List<String> texts(View view, int id) {
        List<String> into = new ArrayList<>();
        collectTexts(view, id, into);
        return into;
    }

    protected static List<String> texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id);
    }

    private static void collectTexts(View view, int id, List<String> into) {
        if (!view.isShown()) return;
        if (view.getId() == id && view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), id, into);
        }
    }

    /** The list after a layout pass on a 1080 x 4000 screen, so that its rows exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The list's row at position, after a layout pass. */
    protected static View row(RecyclerView list, int position) {
        return laidOut(list).getLayoutManager().findViewByPosition(position);
    }

    /** The list of the order tab's MasterOrderFragment of this type (1 ongoing, 2 finished), laid out. */
    protected static RecyclerView masterOrders(FragmentActivity main, int type) {
        return laidOut(masterOrders(main.getSupportFragmentManager().getFragments(), type));
    }

    private static RecyclerView masterOrders(List<Fragment> fragments, int type) {
        for (Fragment f : fragments) {
            if (f instanceof MasterOrderFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_masterOrder_orders);
            }
            RecyclerView inner = masterOrders(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The latest toast's text. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (up to 10 s) for what the app does on its own threads (Alipay, photo compression, a list's answer). */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idleFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Posts a form to the server as the logged-in user (userId and token added) and returns the body. */
    protected static String post(String path, Object... keyValues) {
        FormBody.Builder form = new FormBody.Builder()
                .add("userId", String.valueOf(UserSession.getUserId())).add("token", String.valueOf(UserSession.getToken()));
        for (int i = 0; i < keyValues.length; i += 2) form.add((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        Request request = new Request.Builder().url(ApiUrls.baseUrl + path).post(form.build()).build();
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts as post does and returns the answer's model. */
    protected static JSONObject model(String path, Object... keyValues) throws JSONException {
        return new JSONObject(post(path, keyValues)).getJSONObject("model");
    }

    /** A small picture on the device, as the photo picker returns it: the list of its one path. */
    protected static ArrayList<String> photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
    }

    /** A saved setting, as SpUtils keeps it ("" when there is none). */
    protected static String saved(String key) {
        return (String) SpUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    /** What MainActivity saves from the device location: the place, "/", the city. */
    protected static void locatedAt(String location) {
        SpUtils.put(RuntimeEnvironment.getApplication(), "location", location);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
